/*
 * Callback that receives both the tapped view and the NewsComment it belongs to.
 */
package com.dortanor.yuanqiutianxia.ui.news.callback;

import android.view.View;

import com.dortanor.yuanqiutianxia.ui.news.entity.NewsComment;

/**
 * 评论“回复”按钮回调
 */
public interface OnCommentClickListener {
    void onCommentClick(View v, NewsComment comment);
}
