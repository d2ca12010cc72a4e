package com.jalnotor.street3d.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.street3d.R;
import com.jalnotor.street3d.entity.RechargeSetting;
import com.jalnotor.street3d.util.StringUtils;

import java.util.List;

/**
 * Shows recharge plans. The highlighted row comes from each setting's isSelected(), so changing
 * the selection means updating the settings and refreshing the adapter.
 */
public class RechargeAdapter extends BaseAdapter {
    Context context;
    OnItemSelectListener listener;
    List<RechargeSetting> settings;

    public interface OnItemSelectListener {
        void onItemSelected(int i, String str);
    }

    public RechargeAdapter(Context context, List<RechargeSetting> list) {
        this.context = context;
        this.settings = list;
    }

    public void setListener(OnItemSelectListener onItemSelectListener) {
        this.listener = onItemSelectListener;
    }

    /**
     * Caches the child views of an inflated row so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView actualPriceTv;
        TextView dayPriceTv;
        TextView originalPriceTv;
        TextView remarkTv;
        ImageView selectImage;
        TextView settingCodeTv;
        TextView tagTv;

        ViewHolder() {
        }
    }

    @Override
    public int getCount() {
        return this.settings.size();
    }

    @Override
    public Object getItem(int i) {
        return this.settings.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RechargeSetting rechargeSetting = this.settings.get(i);
        ViewHolder viewHolder2;
        View inflate;
        // A recycled row already carries its holder in the tag, set when it was first inflated
        // below.
        if (view == null) {
            viewHolder2 = new ViewHolder();
            inflate = LayoutInflater.from(this.context).inflate(R.layout.member_recharge_item, (ViewGroup) null);
            viewHolder2.actualPriceTv = (TextView) inflate.findViewById(R.id.actual_price_tv);
            viewHolder2.originalPriceTv = (TextView) inflate.findViewById(R.id.original_price_tv);
            viewHolder2.dayPriceTv = (TextView) inflate.findViewById(R.id.day_price_tv);
            viewHolder2.settingCodeTv = (TextView) inflate.findViewById(R.id.setting_code_tv);
            viewHolder2.remarkTv = (TextView) inflate.findViewById(R.id.remark_tv);
            viewHolder2.tagTv = (TextView) inflate.findViewById(R.id.tag_tv);
            viewHolder2.selectImage = (ImageView) inflate.findViewById(R.id.select_image);
            inflate.setTag(viewHolder2);
        } else {
            ViewHolder viewHolder3 = (ViewHolder) view.getTag();
            inflate = view;
            viewHolder2 = viewHolder3;
        }
        // The actual, original and day prices must all be non-null, or toString() throws.
        String string = this.context.getString(R.string.rmb);
        viewHolder2.actualPriceTv.setText(string + rechargeSetting.getActualPrice().toString());
        viewHolder2.originalPriceTv.setText(string + rechargeSetting.getOriginalPrice().toString());
        // A day price whose text is "0.5" shows as 仅0.5元/天.
        viewHolder2.dayPriceTv.setText("仅" + rechargeSetting.getDayPrice().toString() + "元/天");
        viewHolder2.settingCodeTv.setText(rechargeSetting.getNameApp());
        viewHolder2.remarkTv.setText(rechargeSetting.getTag1());
        viewHolder2.tagTv.setText(rechargeSetting.getTag());
        // Both branches set visibility because a recycled row would otherwise keep the previous
        // item's state.
        if (StringUtils.isEmpty(rechargeSetting.getTag())) {
            viewHolder2.tagTv.setVisibility(View.GONE);
        } else {
            viewHolder2.tagTv.setVisibility(View.VISIBLE);
        }
        // Strike-through for the original price
        viewHolder2.originalPriceTv.getPaint().setFlags(16);
        // setFlags replaces the whole flag set and drops anti-aliasing, so anti-aliasing is
        // switched back on after it.
        viewHolder2.originalPriceTv.getPaint().setAntiAlias(true);
        // Every branch sets background, colours and icon, so a recycled row never keeps another
        // item's highlight.
        if (rechargeSetting.isSelected()) {
            inflate.setBackgroundResource(R.drawable.recharge_item_bg);
            viewHolder2.actualPriceTv.setTextColor(this.context.getResources().getColor(R.color.recharge_color_end));
            viewHolder2.originalPriceTv.setTextColor(this.context.getResources().getColor(R.color.recharge_color_end));
            viewHolder2.selectImage.setImageResource(R.drawable.ic_re_xuanzhong);
        } else {
            inflate.setBackgroundResource(R.color.transparent);
            viewHolder2.actualPriceTv.setTextColor(this.context.getResources().getColor(R.color.white));
            viewHolder2.originalPriceTv.setTextColor(this.context.getResources().getColor(R.color.white));
            viewHolder2.selectImage.setImageResource(R.drawable.ic_re_no_xuanzhong);
        }
        return inflate;
    }
}
