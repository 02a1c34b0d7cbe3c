/*
 * Shows a list of image strings as tiles of equal height, each loaded with Glide. setData replaces
 * the list and redraws everything. A tile's height is fixed once, when its view is created, not on
 * each bind.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortanor.yuanqiutianxia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集九宫格
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private Context context;
    private RecyclerView recyclerView;
    private List<String> images = new ArrayList<>();

    public ImageAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setData(List<String> images) {
        // Stores the caller's list, not a copy.
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vrec_image, parent, false);
        // Each tile is a third of the screen width tall, whatever the RecyclerView's own width: a
        // 1080 px wide screen gives 360 px tiles. getLayoutParams is non-null here because the
        // view was inflated against parent without being attached.
        view.getLayoutParams().height = recyclerView.getResources().getDisplayMetrics().widthPixels / 3;
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Centre-cropped to fill the tile and cached on disk in source form, with a solid
        // placeholder and no fade-in animation.
        Glide.with(context).load(images.get(position))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.color.status_bg_loading)
                .dontAnimate()
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}
