/*
 * Caches the views of a news row with three pictures. It uses the same ids as the single-image
 * holder for title, tv_obvious, author, time, first image and delete. It adds iv_img1 and iv_img2
 * for the second and third pictures, so its layout must contain all three image views.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;

public class NewsImg3ViewHolder extends RecyclerView.ViewHolder{

    public TextView title;
    public TextView obvious;
    public TextView author;
    public TextView createTime;
    public ImageView image;
    public ImageView image1;
    public ImageView image2;
    public TextView delete;


    public NewsImg3ViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        obvious = (TextView) itemView.findViewById(R.id.tv_obvious);
        author = (TextView) itemView.findViewById(R.id.tv_author);
        createTime = (TextView) itemView.findViewById(R.id.tv_create_time);
        image = (ImageView) itemView.findViewById(R.id.iv_img);
        image1 = (ImageView) itemView.findViewById(R.id.iv_img1);
        image2 = (ImageView) itemView.findViewById(R.id.iv_img2);
        delete = (TextView) itemView.findViewById(R.id.item_delete);
    }
}
