/*
 * Binds a list of string maps to rows with a main text and an optional second text. Each call
 * inflates a fresh row, so hiding or padding one row never leaks into another.
 */
package com.jalnotor.street3d.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.street3d.R;

import java.util.List;
import java.util.Map;

public class SetTextAdapter extends BaseAdapter {
    Context context;
    List<Map<String, String>> items;

    public SetTextAdapter(Context context, List<Map<String, String>> list) {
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
        View row = LayoutInflater.from(this.context).inflate(R.layout.my_set_list_item, null);
        TextView textView = (TextView) row.findViewById(R.id.ItemText);
        TextView otherTextView = (TextView) row.findViewById(R.id.ItemTextOther);
        Map<String, String> map = this.items.get(position);
        textView.setText(map.get("ItemText"));
        // A missing or null ItemTextOther hides the second text. Any non-null value is shown.
        if (map.get("ItemTextOther") == null) {
            otherTextView.setVisibility(View.GONE);
        } else {
            otherTextView.setText(map.get("ItemTextOther").toString());
            otherTextView.setVisibility(View.VISIBLE);
        }
        // Rows whose group is the string 1 get a 20-pixel bottom padding. setPadding also zeroes
        // the other three sides, replacing any padding set in the layout.
        if (map.get("group") != null && map.get("group").toString().equals("1")) {
            row.findViewById(R.id.item_content_layout).setPadding(0, 0, 0, 20);
        }
        return row;
    }
}
