/*
 * Shows a list of ScreenLive entries as RecyclerView rows, each with a poster, a title and a live
 * badge icon. onCreateViewHolder inflates the live item layout, the holder caches the four views,
 * and onBindViewHolder fills them. The poster URL goes to the shared ImageLoader with a stub
 * drawable, while the badge drawable is loaded through Glide. Row clicks reach the listener set
 * via setOnItemClickListener with the row's current layout position, and are dropped while no
 * listener is set.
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

import com.bumptech.glide.Glide;
import com.infrastructure.net.ImageLoader;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.entity.ScreenLive;

import java.util.List;

public class ScreenLiveAdapter extends RecyclerView.Adapter<ScreenLiveAdapter.ScreenLiveViewHolder> {

    Context context;
    List<ScreenLive> items;
    private final ImageLoader imageLoader;

    public class ScreenLiveViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ConstraintLayout rootView;
        ImageView posterView;
        ImageView liveIconView;

        public ScreenLiveViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.textView);
            rootView = itemView.findViewById(R.id.rootview);
            posterView = itemView.findViewById(R.id.shapeable_iv);
            liveIconView = itemView.findViewById(R.id.liveing_iv);
        }
    }

    public ScreenLiveAdapter(Context context, List<ScreenLive> items) {
        this.context = context;
        this.items = items;
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ScreenLiveViewHolder holder, int position) {
        ScreenLive item = items.get(position);
        String title = item.getTitle();
        String posterUrl = item.getPoster();

        imageLoader.load(posterUrl, holder.posterView, R.drawable.icon_stub);
        holder.titleView.setText(title);
        // The listener captures the holder, so the position is looked up only when the row is
        // clicked.
        holder.rootView.setOnClickListener(view -> onItemClicked(holder, view));
        // The same badge drawable is requested through Glide on every bind, scoped to the
        // adapter's context rather than to the row.
        Glide.with(context).load(R.drawable.liveing).into(holder.liveIconView);
    }

    private void onItemClicked(ScreenLiveViewHolder holder, View view) {
        if ( itemClickListener != null ) {
            // getLayoutPosition gives where the row sits now, which can differ from the position
            // it was bound at if items have moved since.
            final int position = holder.getLayoutPosition();
            itemClickListener.onItemClick(holder.itemView,position);
        }
    }

    @NonNull
    @Override
    public ScreenLiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.street3d_tab_live_item, parent, false);
        return new ScreenLiveViewHolder(view);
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
        return items.size();
    }
}
