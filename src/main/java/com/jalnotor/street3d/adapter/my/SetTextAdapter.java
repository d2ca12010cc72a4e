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

/**
 * Lists rows of a label plus an optional second text, built from maps with "ItemText" and optional
 * "ItemTextOther" and "group".
 */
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
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.my_set_list_item, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.ItemText);
        TextView textView2 = (TextView) inflate.findViewById(R.id.ItemTextOther);
        Map<String, String> map = this.items.get(i);
        textView.setText(map.get("ItemText"));
        // A missing "ItemTextOther" hides the second text with GONE, so it also takes no space in
        // the row.
        if (map.get("ItemTextOther") == null) {
            textView2.setVisibility(View.GONE);
        } else {
            textView2.setText(map.get("ItemTextOther").toString());
            textView2.setVisibility(View.VISIBLE);
        }
        // Only the text "1" adds 20 pixels of bottom padding. This also sets the other three sides
        // to 0.
        if (map.get("group") != null && map.get("group").toString().equals("1")) {
            inflate.findViewById(R.id.item_content_layout).setPadding(0, 0, 0, 20);
        }
        return inflate;
    }
}
