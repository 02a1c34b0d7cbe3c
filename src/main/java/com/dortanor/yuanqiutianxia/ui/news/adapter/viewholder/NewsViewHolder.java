/*
 * Caches the views of a text-only news row: title, author, creation time and delete action, looked
 * up once from the row passed in. Unlike the picture rows, it has no image and no tv_obvious
 * label.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;

public class NewsViewHolder extends RecyclerView.ViewHolder{

    public TextView title;
    public TextView author;
    public TextView createTime;
    public TextView delete;

    public NewsViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        author = (TextView) itemView.findViewById(R.id.tv_author);
        createTime = (TextView) itemView.findViewById(R.id.tv_create_time);
        delete = (TextView) itemView.findViewById(R.id.item_delete);
    }
}
