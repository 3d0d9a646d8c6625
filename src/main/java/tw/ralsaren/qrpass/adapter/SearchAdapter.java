/*
 * Shows GetData records as SearchCell rows: the id, a shortened name, a one-line detail, and a
 * check mark when RegiTime is positive. setAllDatas copies the given elements into this adapter's
 * own list. getView builds a new cell on every call and does not reuse convertView.
 */
package tw.ralsaren.qrpass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.view.SearchCell;

public class SearchAdapter extends ABaseAdapter {
    public SearchAdapter(Context context) {
        super(context);
    }

    public ArrayList<GetData> allDatas = new ArrayList<>();

    public void setAllDatas(ArrayList<GetData> allDatas) {
        this.allDatas.clear();
        this.allDatas.addAll(allDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allDatas.size();
    }

    @Override
    public GetData getItem(int position) {
        return allDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchCell cell = new SearchCell(context);
        AbsListView.LayoutParams abl = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(192 * ratioX));
        cell.setLayoutParams(abl);

        GetData data = getItem(position);
        // A null or empty column is replaced with "" on the GetData object itself, so the list's
        // records keep no nulls after they are shown.
        if (TextUtils.isEmpty(data.COL1))
        {
            data.COL1 = "";
        }
        cell.idText.setText(data.COL1);

        if (TextUtils.isEmpty(data.COL2))
        {
            data.COL2 = "";
        }
        String name = data.COL2;
        // A name over 20 characters becomes its first 17 plus "...", 20 characters in all. A
        // 25-character name shows 17 characters and the ellipsis.
        if (data.COL2.length() > 20)
        {
            name = data.COL2.substring(0, 17) + "...";
        }

        cell.nameText.setText(name);

        if (TextUtils.isEmpty(data.COL3))
        {
            data.COL3 = "";
        }
        // Each newline becomes one space, so the length stays the same. A detail over 30
        // characters is cut to 27 plus "...".
        String detail = data.COL3.replace("\n", " ");
        if (data.COL3.length() > 30)
        {
            detail = detail.substring(0, 27) + "...";
        }
        cell.detailText.setText(detail);

        boolean isCheck = false;
        if (data.RegiTime > 0)
        {
            isCheck = true;
        }
        cell.imgCheck.setVisibility(isCheck ? View.VISIBLE : View.GONE);

        return cell;
    }
}
