/*
 * Feeds a list view from a list of maps, one row per map, each showing an image resource and a
 * text label. Every getView call inflates a new row and binds the map at that position, so no
 * state from an earlier row carries over.
 */
package com.jalnotor.street3d.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.street3d.R;

import java.util.List;
import java.util.Map;

public class ImageTextAdapter extends BaseAdapter {
    Context context;
    List<Map<String, Object>> items;

    public ImageTextAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(this.context).inflate(R.layout.my_list_item, null);
        ImageView imageView = (ImageView) row.findViewById(R.id.ItemImage);
        TextView textView = (TextView) row.findViewById(R.id.ItemText);
        Map<String, Object> map = this.items.get(position);
        // The ItemImage value goes through toString and Integer.valueOf, so an Integer or a
        // numeric String both work. A missing key throws NullPointerException and a non-numeric
        // value throws NumberFormatException.
        imageView.setImageResource(Integer.valueOf(map.get("ItemImage").toString()).intValue());
        textView.setText(map.get("ItemText").toString());
        if (map.get("group") != null && map.get("group").toString().equals("1")) {
            row.findViewById(R.id.item_content_layout).setPadding(0, 0, 0, 12);
        }
        return row;
    }
}
