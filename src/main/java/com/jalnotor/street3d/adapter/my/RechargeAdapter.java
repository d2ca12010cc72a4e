/*
 * Shows recharge plans as list rows, one per RechargeSetting, with price, struck-through original
 * price, per-day price, name, remark and an optional tag. Rows are recycled through a ViewHolder
 * kept in the row tag, so getView rewrites every text and every state-dependent style on each
 * call. A row's highlight follows the setting's own isSelected flag.
 */
package com.jalnotor.street3d.adapter.my;

import android.content.Context;
import android.graphics.Paint;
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
     * Caches a row's child views once per inflated row, so recycled rows skip the findViewById
     * lookups.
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
    public Object getItem(int position) {
        return this.settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeSetting rechargeSetting = this.settings.get(position);
        ViewHolder holder;
        View row;
        // A null convertView means there is no row to recycle, so a row is inflated and its holder
        // is attached as the tag. Otherwise the holder stored there earlier is read back.
        if (convertView == null) {
            holder = new ViewHolder();
            row = LayoutInflater.from(this.context).inflate(R.layout.member_recharge_item, null);
            holder.actualPriceTv = (TextView) row.findViewById(R.id.actual_price_tv);
            holder.originalPriceTv = (TextView) row.findViewById(R.id.original_price_tv);
            holder.dayPriceTv = (TextView) row.findViewById(R.id.day_price_tv);
            holder.settingCodeTv = (TextView) row.findViewById(R.id.setting_code_tv);
            holder.remarkTv = (TextView) row.findViewById(R.id.remark_tv);
            holder.tagTv = (TextView) row.findViewById(R.id.tag_tv);
            holder.selectImage = (ImageView) row.findViewById(R.id.select_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            row = convertView;
        }
        // Each price is prefixed with the R.string.rmb text as is. With a prefix P and an actual
        // price of 30, the row shows P30.
        String rmb = this.context.getString(R.string.rmb);
        holder.actualPriceTv.setText(rmb + rechargeSetting.getActualPrice().toString());
        holder.originalPriceTv.setText(rmb + rechargeSetting.getOriginalPrice().toString());
        // The per-day price is placed between a fixed prefix and suffix.
        holder.dayPriceTv.setText("仅" + rechargeSetting.getDayPrice().toString() + "元/天");
        holder.settingCodeTv.setText(rechargeSetting.getNameApp());
        holder.remarkTv.setText(rechargeSetting.getTag1());
        holder.tagTv.setText(rechargeSetting.getTag());
        // Visibility is set in both branches because a recycled row may still carry the tag state
        // of the setting shown before.
        if (StringUtils.isEmpty(rechargeSetting.getTag())) {
            holder.tagTv.setVisibility(View.GONE);
        } else {
            holder.tagTv.setVisibility(View.VISIBLE);
        }
        // Strike-through for the original price
        holder.originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // setFlags replaces all paint flags with the strike-through flag alone, so antialiasing
        // has to be switched back on afterwards.
        holder.originalPriceTv.getPaint().setAntiAlias(true);
        // Selected rows get the highlight background, recharge_color_end prices and the checked
        // icon. Unselected rows reset all of these to transparent, white and the unchecked icon,
        // because a recycled row may come from a selected one.
        if (rechargeSetting.isSelected()) {
            row.setBackgroundResource(R.drawable.recharge_item_bg);
            holder.actualPriceTv.setTextColor(this.context.getResources().getColor(R.color.recharge_color_end));
            holder.originalPriceTv.setTextColor(this.context.getResources().getColor(R.color.recharge_color_end));
            holder.selectImage.setImageResource(R.drawable.ic_re_xuanzhong);
        } else {
            row.setBackgroundResource(R.color.transparent);
            holder.actualPriceTv.setTextColor(this.context.getResources().getColor(R.color.white));
            holder.originalPriceTv.setTextColor(this.context.getResources().getColor(R.color.white));
            holder.selectImage.setImageResource(R.drawable.ic_re_no_xuanzhong);
        }
        return row;
    }
}
