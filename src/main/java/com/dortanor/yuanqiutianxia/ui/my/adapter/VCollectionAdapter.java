/*
 * Shows VrecCollection entries as rows with an optional intro text and a cover image loaded by
 * Glide, and reports taps by adapter position. Each row's holder listens for its own clicks and
 * asks the stored RecyclerView for the tapped view's position. For that to work, the adapter must
 * be given the same RecyclerView it is attached to.
 */
package com.dortanor.yuanqiutianxia.ui.my.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.my.entity.VrecCollection;

import java.util.ArrayList;
import java.util.List;

public class VCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced wholesale by setItems. getItemCount and addItems both tolerate a null list.
     */
    private List<VrecCollection> items = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    private LayoutInflater inflater = null;
    private OnItemClickListener itemClickListener;

    public VCollectionAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
    }

    /**
     * No bounds check is made; positions come from onItemClick or from the caller.
     */
    public VrecCollection getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<VrecCollection> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<VrecCollection> list) {
        if (items != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String name = items.get(position).getVideointroduction();
        // String.valueOf turns a null intro into "null", so both a missing intro and the literal
        // text "null" hide the view. Otherwise the view is made visible again, since a recycled
        // row may have hidden it.
        if (String.valueOf(name).equals("null")) {
            ((CollectionViewHolder) holder).introView.setVisibility(View.GONE);
        } else {
            ((CollectionViewHolder) holder).introView.setText(name);
            ((CollectionViewHolder) holder).introView.setVisibility(View.VISIBLE);
        }

        // Loads the cover as a bitmap and keeps the downloaded source on disk. The image is fitted
        // inside the view, with a loading-colour placeholder and a system error icon. dontAnimate
        // skips the transition when recycled rows are rebound.
        Glide.with(context)
                .load(items.get(position).getCover())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .error(android.R.drawable.stat_notify_error)
                .placeholder(R.color.status_bg_loading)
                .dontAnimate()
                .into(((CollectionViewHolder) holder).coverView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_collection, parent, false);
        return new CollectionViewHolder(view);
    }


    class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView introView;
        private ImageView coverView;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            introView = (TextView) itemView.findViewById(R.id.tv_id);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // Looks up the position at click time instead of capturing it at bind time, so it
                // stays current after inserts. RecyclerView returns NO_POSITION (-1) for a view no
                // longer bound to an item.
                int position = recyclerView.getChildAdapterPosition(view);
                itemClickListener.onItemClick(position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
