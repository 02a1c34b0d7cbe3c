/*
 * Adapts a list of comment replies for a RecyclerView: one comment row per entry, with a "pull up
 * to load more" footer added only when more than nine comments are loaded. Callers supply the list
 * with setComments, add further pages with appendComments, and move the footer between its idle
 * and loading text with setLoadState. Tapping a row's reply view passes the bound NewsComment to
 * the OnCommentClickListener. Long-pressing a comment's text copies it to the clipboard.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.CommentChildViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.callback.OnCommentClickListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.NewsComment;
import com.dortanor.yuanqiutianxia.ui.news.view.FooterViewHolder;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.ui.view.ToastUtils;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;

import java.util.List;

/**
 * 资讯评论回复详情页面
 */
public class CommentDetailAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<NewsComment> comments; // 新闻评论列表
    /**
     * Only 0 and 1 change the footer text. Any other value leaves the footer showing the text it
     * was last bound with.
     */
    private int loadState = 0; // 底部“加载更多”的当前状态，0-未加载状态，1-正在加载状态

    private Handler handler; // UI线程消息处理器

    private RecyclerView.ViewHolder headerHolder; // headerView

    private OnCommentClickListener listener; // 设置回复的监听器

    public CommentDetailAdapter(Context context) {
        this.context = context;
        this.handler = new Handler();
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // A full refresh is used so the footer row rebinds with the new state text.
        this.notifyDataSetChanged();
    }

    public void setListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    // 加载下一页评论
    public void appendComments(List comments) {
        // This does nothing until setComments has supplied a list. The new page is added to that
        // same list object, so the caller's list grows as well.
        if (this.comments != null) {
            this.comments.addAll(comments);
            this.notifyDataSetChanged();
        }
    }

    public void setComments(List<NewsComment> comments) {
        // The reference is stored, not copied. Later changes the caller makes to this list show up
        // on the next refresh.
        this.comments = comments;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer takes one extra slot only above nine comments. For example, 10 comments give
        // 11 items with the footer at position 10, while 9 comments give 9 items and no footer.
        return comments != null ? (comments.size() > 9 ? comments.size() + 1 : comments.size()) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // This must agree with getItemCount: the last position is the footer exactly when the
        // count is over nine. Every other position is a comment row.
        return position + 1 == getItemCount() && getItemCount() > 9 ? -30000 : -20000;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // 评论
        if (holder instanceof CommentChildViewHolder) {
            NewsComment comment;
            // When a header holder is set, position 0 belongs to it, so comment rows are shifted
            // back by one.
            if (headerHolder != null) {
                comment = comments.get(position - 1);
            } else {
                comment = comments.get(position);
            }

            final CommentChildViewHolder childHolder = (CommentChildViewHolder)holder;
            // The tag carries the comment to onClick, which casts it back.
            childHolder.reply.setTag(comment);

            childHolder.authorIcon.setTag(UrlUtil.getKey(comment.getPhoto()));
            ImageUtils.loadImage(context, childHolder.authorIcon, CustomShapeView.Shape.CIRCULAR, comment.getPhoto());
            childHolder.authorName.setText(comment.getUsername());
            childHolder.newsTime.setText(comment.getRtime());
            // 点赞数
            childHolder.likeText.setText(comment.getFavor());

            childHolder.commentContent.setText(comment.getContent());

            childHolder.reply.setOnClickListener(this);

            // The listener is set again on every bind, so a recycled row always copies its current
            // text.
            childHolder.commentContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 复制文本至剪贴板
                    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(childHolder.commentContent.getText().toString().trim());
                    ToastUtils.show(context, "内容已复制", 1000);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }
        // 底部视图“上拉加载更多”
        else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder)holder;

            switch (loadState) {
                case 0:
                    footerHolder.loadMoreText.setText("上拉加载更多");
                    break;

                case 1:
                    footerHolder.loadMoreText.setText("正在加载…");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        NewsComment comment = (NewsComment)v.getTag();
        // The listener must be set before any reply is tapped, because it is called without a null
        // check.
        listener.onCommentClick(v, comment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // “上拉加载更多”footer view
        if (viewType == -30000) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false);
            holder = new FooterViewHolder(view);
        }
        // header view
        else if (viewType == -10000) {
            // The header type does not inflate anything. It hands back the single stored
            // headerHolder instance.
            holder = headerHolder;
        }
        // 评论
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_comment, parent, false);
            holder = new CommentChildViewHolder(view);
        }

        return holder;
    }
}
