/*
 * Caches the views of a top-level comment row: author icon and name, time, like label, reply link,
 * comment text and comment count. Each public field is assigned once in the constructor from the
 * row passed in. findViewById returns null for any id the inflated layout lacks, so binding code
 * relies on the matching row layout.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;

public class NewsCommetViewHolder extends RecyclerView.ViewHolder{

      public ImageView authorIcon;
      public TextView authorName;
      public TextView newsTime;
      public TextView likeText;
      public TextView commentContent;
      public TextView commentCount;
      public TextView reply;

    public NewsCommetViewHolder(View itemView) {
        super(itemView);
        authorIcon = (ImageView) itemView.findViewById(R.id.iv_author_icon);
        authorName = (TextView) itemView.findViewById(R.id.tv_author_name);
        newsTime = (TextView) itemView.findViewById(R.id.tv_news_time);
        likeText = (TextView) itemView.findViewById(R.id.tv_like);
        reply = (TextView) itemView.findViewById(R.id.tv_reply);
        commentContent = (TextView) itemView.findViewById(R.id.tv_comment_content);
        commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
    }
}
