/*
 * Caches the views of a video news detail row: title, author icon and name, praise, follow, time,
 * like, reply and comment text and count. Each is looked up once in the constructor, so binding
 * code can read fields instead of searching the view tree every time a row is bound.
 */
package com.dortanor.yuanqiutianxia.ui.news.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;

public class VideoNewsDetailHolder extends RecyclerView.ViewHolder{
    public TextView title;
    public ImageView authorIcon;
    public TextView authorName;
    public TextView praise;
    public TextView follow;
    public TextView newsTime;
    public TextView like;
    public TextView reply;
    public TextView commentContent;
    public TextView commentCount;

    /**
     * Any field is null if the inflated layout lacks its id, because findViewById returns null in
     * that case.
     */
    public VideoNewsDetailHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.tv_title);
        authorIcon = (ImageView) itemView.findViewById(R.id.iv_author_icon);
        authorName = (TextView) itemView.findViewById(R.id.tv_author_name);
        praise = (TextView) itemView.findViewById(R.id.tv_praise);
        follow = (TextView) itemView.findViewById(R.id.tv_follow);
        newsTime = (TextView) itemView.findViewById(R.id.tv_news_time);
        like = (TextView) itemView.findViewById(R.id.tv_like);
        reply = (TextView) itemView.findViewById(R.id.tv_reply);
        commentContent = (TextView) itemView.findViewById(R.id.tv_comment_content);
        commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
    }
}
