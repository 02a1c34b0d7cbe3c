/*
 * Binds Discovery items, or any subtype, into feed cards with a cover, a round avatar, a nickname
 * and an optional intro. The city, discovery and follows adapters extend it and add only typed
 * setters. They fill it through setItems, which swaps the list and redraws everything, or
 * addItems, which appends and reports only the new range. Each card gets its click handler once
 * when the view is made. The handler turns the tapped view into a position for the shared
 * listener.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.vrec.CircleTransformation;
import com.dortanor.yuanqiutianxia.ui.vrec.entity.Discovery;

import java.util.ArrayList;
import java.util.List;

/**
 * 微拍三个列表（关注、发现、同城）共用的两列瀑布流
 */
public class FeedAdapter<T extends Discovery> extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

    private Context context;
    private RecyclerView recyclerView;
    private List<T> items = new ArrayList<>();
    /**
     * Package-private so subclass setters can assign it. It must be non-null before any card is
     * tapped.
     */
    ItemListener listener;

    FeedAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    void setItems(List<T> data) {
        // Keeps the caller's list, so a later addItems appends to that same object.
        items = data;
        notifyDataSetChanged();
    }

    void addItems(List<T> data) {
        int start = items.size();
        items.addAll(data);
        // Reports only the new range. Example: with 20 items and 10 added, start is 20 and rows 20
        // to 29 are inserted.
        notifyItemRangeInserted(start, data.size());
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vrec_feed, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time rather than captured at creation, because
                // a view is reused for different rows.
                listener.onItemClick(recyclerView.getChildAdapterPosition(v));
            }
        });
        return new FeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        T item = items.get(position);
        // The cover is centre-cropped and cached on disk in its source form. It shows a solid
        // placeholder while loading and appears with no fade animation.
        Glide.with(context).load(item.getCover())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.color.status_bg_loading)
                .dontAnimate()
                .into(holder.coverView);
        // The avatar goes through CircleTransformation, so it shows as a round image.
        Glide.with(context).load(item.getPhoto()).transform(new CircleTransformation(context)).into(holder.headView);
        holder.nicknameText.setText(item.getNickname());
        // Visibility is set in both branches because a recycled card may still carry the state of
        // its previous item. GONE also frees the space the intro would take.
        if (TextUtils.isEmpty(item.getVideointroduction())) {
            holder.introText.setVisibility(View.GONE);
        } else {
            holder.introText.setVisibility(View.VISIBLE);
            holder.introText.setText(item.getVideointroduction());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class FeedViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView, headView;
        private TextView introText, nicknameText;

        FeedViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            headView = (ImageView) itemView.findViewById(R.id.iv_head);
            introText = (TextView) itemView.findViewById(R.id.tv_intro);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
        }
    }

    public interface ItemListener {
        void onItemClick(int position);
    }
}
