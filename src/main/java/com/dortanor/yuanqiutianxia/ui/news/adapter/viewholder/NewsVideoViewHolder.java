/*
 * Caches the views of a news row for a video item. It has the same title, tv_obvious, author, time
 * and delete views as the picture rows. Its single image view is found by iv_video_img rather than
 * iv_img, so video layouts need that distinct id.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;

public class NewsVideoViewHolder extends RecyclerView.ViewHolder{

    public TextView title;
    public TextView obvious;
    public TextView author;
    public TextView createTime;
    public ImageView videoImage;
    public TextView delete;

    public NewsVideoViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        obvious = (TextView) itemView.findViewById(R.id.tv_obvious);
        author = (TextView) itemView.findViewById(R.id.tv_author);
        createTime = (TextView) itemView.findViewById(R.id.tv_create_time);
        videoImage = (ImageView) itemView.findViewById(R.id.iv_video_img);
        delete = (TextView) itemView.findViewById(R.id.item_delete);
    }
}
