/*
 * Shows a list of BdPoiResultItem in the platform two-line row, with the name above the address.
 * The constructor keeps the caller's list reference, so the page edits that same list in place.
 */
package com.jalnotor.street3d.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.street3d.entity.baidu.BdPoiResultItem;

import java.util.List;

/**
 * 搜索结果（或历史）列表：每行第一行是地点名称，第二行是地址。列表由页面持有，改动后
 * notifyDataSetChanged。
 */
public class SearchResultAdapter extends BaseAdapter {
    private final Context context;
    private final List<BdPoiResultItem> items;

    public SearchResultAdapter(Context context, List<BdPoiResultItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when the list passes one and inflates a new row only otherwise;
        // attachToRoot is false because the list attaches the row itself.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, viewGroup, false);
        }
        BdPoiResultItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getAddress());
        return view;
    }
}
