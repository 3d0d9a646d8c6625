/*
 * Shows SearchDetail items as SearchDetailCell rows with a title, a detail, a phone view shown
 * only when isTele is set, and an optional tap action. Rows are reused through convertView, so
 * every bind sets each field again, including the click listener.
 */
package tw.ralsaren.qrpass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import tw.ralsaren.qrpass.object.SearchDetail;
import tw.ralsaren.qrpass.view.SearchDetailCell;

public class SearchDetailAdapter extends ABaseAdapter {
    public SearchDetailAdapter(Context context) {
        super(context);
    }

    ArrayList<SearchDetail> datas = new ArrayList<>();

    /**
     * Copies the given items into this adapter's own list, replacing the old ones, then asks the
     * list to redraw.
     */
    public void setDatas(ArrayList<SearchDetail> datas)
    {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public SearchDetail getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchDetailCell cell;
        if (convertView == null)
        {
            cell = new SearchDetailCell(context);
            // Row height follows the content here, unlike the fixed ratioX-scaled rows of the
            // other adapters.
            AbsListView.LayoutParams abl = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cell.setLayoutParams(abl);
        }
        else
        {
            cell = (SearchDetailCell)convertView;
        }

        // The item is final so the listener below can capture this row's item. clickRun runs on
        // the UI thread when the row is tapped.
        final SearchDetail item = getItem(position);
        cell.titleText.setText(item.title);
        cell.detailText.setText(item.detail);
        cell.phoneView.setVisibility(item.isTele ? View.VISIBLE : View.GONE);
        if (item.clickRun != null)
        {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.clickRun.run();
                }
            });
        }
        else
        {
            // a recycled cell must not keep the previous item's listener
            cell.setOnClickListener(null);
        }

        return cell;
    }
}
