/*
 * Shows a list of ScenicSpot entries as RecyclerView rows. onCreateViewHolder inflates one item
 * layout, the holder caches its title, root and poster views, and onBindViewHolder fills them,
 * passing the poster URL and a stub drawable to the shared ImageLoader. A click on a row's root
 * layout goes through onItemClicked to the listener set with setOnItemClickListener, together with
 * the row's current layout position. While no listener is set, clicks are ignored.
 */
package com.jalnotor.street3d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.infrastructure.net.ImageLoader;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.entity.ScenicSpot;

import java.util.List;

public class ScenicSpotAdapter extends RecyclerView.Adapter<ScenicSpotAdapter.ScenicSpotViewHolder> {

    Context context;
    List<ScenicSpot> spots;
    private final ImageLoader imageLoader;

    public class ScenicSpotViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ConstraintLayout rootView;
        ImageView posterView;

        public ScenicSpotViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.textView);
            rootView = itemView.findViewById(R.id.rootview);
            posterView = itemView.findViewById(R.id.shapeable_iv);

        }
    }

    public ScenicSpotAdapter(Context context, List<ScenicSpot> spots) {
        this.context = context;
        this.spots = spots;
        // The loader is fetched once here and reused for every bind.
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ScenicSpotViewHolder holder, int position) {
        ScenicSpot spot= spots.get(position);
        String title = spot.getTitle();
        String posterUrl = spot.getPoster();

        imageLoader.load(posterUrl, holder.posterView, R.drawable.icon_stub);
        holder.titleView.setText(title);
        // A new click listener is set on each bind and captures the holder rather than the
        // position, so a recycled row reports its current item.
        holder.rootView.setOnClickListener(view -> onItemClicked(holder, view));
    }
  private void onItemClicked(ScenicSpotViewHolder holder, View view) {
        if ( itemClickListener != null ) {
            // The position is read at click time, so it stays correct after items above this row
            // are added or removed without a full rebind.
            final int position = holder.getLayoutPosition();
            itemClickListener.onItemClick(holder.itemView,position);
        }
    }
    @NonNull
    @Override
    public ScenicSpotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.street3d_tab_one_item, parent, false);
        return new ScenicSpotViewHolder(view);
    }

    /**
     * Item点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    private OnItemClickListener itemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return spots.size();
    }
}
