/*
 * Shows a list of strings as fixed-height, centered, single-line white TextView rows, with two
 * blank rows added before and after the real entries. The list stays empty until setData is
 * called. Row views are reused whenever the list passes one back through convertView, so each bind
 * must set the text again.
 */
package tw.ralsaren.qrpass.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewDialogAdapter extends ABaseAdapter {

    public ListViewDialogAdapter(Context context) {
        super(context);
    }

    ArrayList<String> data = new ArrayList<>();

    /**
     * Replaces all entries and adds two empty strings at each end. Three strings give a count of
     * seven, with the real ones at positions 2 to 4.
     */
    public void setData(ArrayList<String> datas)
    {
        this.data.clear();
        this.data.add("");
        this.data.add("");
        this.data.addAll(datas);
        this.data.add("");
        this.data.add("");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null)
        {
            text = new TextView(context);
            // Row height and text size scale with ratioX. With ratioX 1.5 a row is 157 px tall
            // (157.5 cut to int) and the text is 99 px.
            AbsListView.LayoutParams abl = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(105*ratioX));
            text.setLayoutParams(abl);

            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(66*ratioX));
            text.setTextColor(Color.WHITE);
            text.setSingleLine();
            text.setMaxLines(1);
        }
        else
        {
            text = (TextView)convertView;
        }

        String item = getItem(position);

        text.setTag(position);
        if (!TextUtils.isEmpty(item))
        {
            text.setText(item);
        }
        else
        {
            text.setText("");
        }
        return text;
    }
}
