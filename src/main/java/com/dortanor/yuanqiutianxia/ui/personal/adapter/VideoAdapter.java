/*
 * Binds a list of VideoArticle items to rows of one video layout that show title, creation time
 * and first cover image. Each holder catches clicks on its row, converts the row to an adapter
 * position through the RecyclerView given to the constructor and reports that position through
 * OnItemClickListener when one is set.
 */
package com.dortanor.yuanqiutianxia.ui.personal.adapter;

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
import com.dortanor.yuanqiutianxia.ui.personal.entity.VideoArticle;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Starts empty so getItemCount and addVideos work before setVideos; setVideos replaces it with
     * the caller's list object.
     */
    private List<VideoArticle> videos = new ArrayList<>();
    private LayoutInflater inflater = null;
    private OnItemClickListener listener;

    public VideoAdapter(Context context, RecyclerView recyclerView) {
        super();
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setVideos(List<VideoArticle> videos) {
        this.videos = videos;
        this.notifyDataSetChanged();
    }

    public void addVideos(List<VideoArticle> data) {
        // Appends to the current list and redraws every row.
        if (videos != null) {
            this.videos.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VideoViewHolder) holder).titleView.setText(videos.get(position).getTitle());
        ((VideoViewHolder) holder).createTimeView.setText(videos.get(position).getCreatetime());
        // Only cover1 is shown; while it loads the placeholder colour is drawn, and a failed load
        // shows the platform error icon.
        Glide.with(context).load(videos.get(position).getCover1())
                .asBitmap().fitCenter()
                .error(android.R.drawable.stat_notify_error)
                .placeholder(R.color.status_bg_loading).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate().into(((VideoViewHolder) holder).coverView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_news_video, parent, false);
        return new VideoViewHolder(view);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView authorView;
        private TextView createTimeView;
        private ImageView coverView;

        /**
         * Views are looked up once per holder and reused on every bind; the click listener is
         * attached here, so rebinding does not attach it again.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            createTimeView = (TextView) itemView.findViewById(R.id.tv_create_time);
            coverView = (ImageView) itemView.findViewById(R.id.iv_video_img);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != VideoAdapter.this.listener) {
                // The position is looked up when the tap happens, so it matches the item currently
                // bound to the recycled row; it is RecyclerView.NO_POSITION (-1) if the row is
                // being removed.
                final int position = VideoAdapter.this.recyclerView.getChildAdapterPosition(v);
                VideoAdapter.this.listener.onItemClick(position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
