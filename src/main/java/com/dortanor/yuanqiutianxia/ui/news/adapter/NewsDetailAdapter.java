/*
 * Adapts a news detail screen to a RecyclerView. It shows an optional content header at position
 * 0, an optional related-items holder at position 1, then comment rows, and finally a loading
 * footer when more than nine comments exist. The header and related holders are built by the
 * caller and passed in through addHeaderView and addRelevantView, and the adapter returns those
 * same instances instead of inflating layouts. toggleHeaderVisible drops or restores both leading
 * slots together, and comment positions are shifted by headerCount whenever the header is visible.
 * Reply taps go to the OnCommentClickListener, and long-pressing a comment copies its text.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsCommetViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.NewsDetailHeaderViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.RelevantViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.callback.OnCommentClickListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.NewsComment;
import com.dortanor.yuanqiutianxia.ui.news.view.FooterViewHolder;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.ui.view.ToastUtils;
import com.dortanor.yuanqiutianxia.utils.DateUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;

import java.util.List;

/**
 * 资讯详情
 */
public class NewsDetailAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<NewsComment> comments; // 新闻评论列表
    private int loadState = 0; // 底部“加载更多”的当前状态，0-未加载状态，1-正在加载状态

    private ForegroundColorSpan highlightSpan; // 高亮跨度级别
    private UnderlineSpan underlineSpan; // 下划线跨度级别
    private Handler handler; // UI线程消息处理器

    private NewsDetailHeaderViewHolder headerHolder; // headerView

    private RelevantViewHolder relevantHolder; // 相关推荐视图

    /**
     * Each call to addHeaderView or addRelevantView adds one. With both added it is 2, so comments
     * start at position 2.
     */
    private int headerCount = 0; // headers头部数量。1 --> NewsDetailHeaderViewHolder, 2 --> RelevantViewHolder
    /**
     * When this is false, the header and related slots are both left out of the count and the
     * positions, even though the holders are kept.
     */
    private boolean headerVisible = false; // headerView是否可见

    private OnCommentClickListener listener; // 设置回复的监听器
    /**
     * When nonzero, this replaces the full-height layout of the header view. When zero, the header
     * fills its parent.
     */
    private float webHeight; // webview高度

    public NewsDetailAdapter(Context context) {
        this.context = context;
        this.handler = new Handler();
        this.highlightSpan = new ForegroundColorSpan(Color.BLUE);
        this.underlineSpan = new UnderlineSpan();
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        this.notifyDataSetChanged();
    }

    public void addHeaderView(NewsDetailHeaderViewHolder headerHolder) {
        this.headerVisible = true;
        this.headerCount++;
        this.headerHolder = headerHolder;
        // addHeaderView should be called before addRelevantView: the related slot is only shown
        // when a header is present and visible, and it is inserted at position 1 just after the
        // header.
        this.notifyItemInserted(0);
        Log.e("addHeaderView", "addHeaderView");
    }

    public void addRelevantView(RelevantViewHolder relevantHolder) {
        this.headerCount++;
        this.relevantHolder = relevantHolder;
        this.notifyItemInserted(1);
    }

    public void setListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    // 加载下一页评论
    public void appendComments(List comments) {
        if (this.comments != null) {
            // This does nothing until setComments has supplied a list, and it adds into that same
            // list object.
            this.comments.addAll(comments);
            this.notifyDataSetChanged();
        }
    }

    public void setComments(List<NewsComment> comments) {
        this.comments = comments;
        this.notifyDataSetChanged();
    }

    public boolean toggleHeaderVisible() {
        if (headerVisible) {
            headerVisible = false;
        } else {
            headerVisible = true;
        }
        // A full refresh is needed because hiding removes one or two leading rows and moves every
        // comment row.
        this.notifyDataSetChanged();
        return headerVisible;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    @Override
    public int getItemCount() {
        if (comments != null) {
            // For example, with 12 comments and headerCount 2 while visible, there are 15 items:
            // header 0, related 1, comments 2 to 13, footer 14. Hidden, the same data gives 13
            // items.
            return headerHolder != null && headerVisible ? (comments.size() > 9 ? comments.size() + headerCount + 1 : comments.size() + headerCount) : (comments.size() > 9 ? comments.size() + 1 : comments.size());
        } else {
            if (headerHolder != null && headerVisible) {
                Log.e("getItemCount", "addHeaderView = 1");
                // Before any comments arrive, only the header slots are shown, provided the header
                // is visible.
                return headerCount;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The header layout only applies when a header holder exists and is visible. Otherwise
        // positions map straight to comments.
        if (headerHolder != null && headerVisible) {
            if (position == 0) {
                type = -10000;
            } else if (headerCount > 1 && position == 1) {
                type = -40000;
            } else if (position + 1 == getItemCount() && comments.size() > 9) {
                type = -30000;
            } else {
                type = -20000;
            }
        } else {
            if (position + 1 == getItemCount() && getItemCount() > 9) {
                type = -30000;
            } else {
                type = -20000;
            }
        }

        return type;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        //content 部分
        if (holder instanceof NewsDetailHeaderViewHolder) {
            // The header and related holders are bound by the caller, so nothing is set on them
            // here.
            Logger.log("webHeight : " + webHeight + "screenHeight : " + ImageUtils.getScreenHeight(context));

        } else if (holder instanceof RelevantViewHolder) {

        }
        // 评论
        else if (holder instanceof NewsCommetViewHolder) {
            NewsComment comment;
            if (headerHolder != null && headerVisible) {
                // Subtracting headerCount maps position 2 to comment 0 when both leading slots are
                // shown.
                comment = comments.get(position - headerCount);
            } else {
                comment = comments.get(position);
            }

            final NewsCommetViewHolder commentHolder = (NewsCommetViewHolder)holder;
            commentHolder.itemView.setTag(comment);
            commentHolder.authorIcon.setTag(UrlUtil.getKey(comment.getPhoto()));
            ImageUtils.loadImage(context, commentHolder.authorIcon, CustomShapeView.Shape.CIRCULAR, comment.getPhoto());
            commentHolder.authorName.setText(comment.getUsername());
            commentHolder.newsTime.setText(comment.getRtime());
            // parseTime reads rtime as "yyyy-MM-dd HH:mm:ss". The relative time is followed by two
            // spaces and the reply count.
            String meta = DateUtil.getTimeAgo("yyyy-MM-dd", DateUtil.parseTime("yyyy-MM-dd HH:mm:ss", comment.getRtime())) + "  " + comment.getCommentnum() + " 条回复";
            commentHolder.commentCount.setText(new SpannableString(meta));
            commentHolder.likeText.setText(comment.getCommentnum());
            commentHolder.commentContent.setText(comment.getContent());
            // 点赞不显示
            commentHolder.likeText.setVisibility(View.GONE);
            commentHolder.reply.setTag(comment);
            commentHolder.reply.setOnClickListener(this);

            // 长按操作copy文本
            commentHolder.commentContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 复制文本至剪贴板
                    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(commentHolder.commentContent.getText().toString().trim());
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
        // The listener must be set before a reply is tapped, because it is called without a null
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
            //设置铺满屏幕
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The header keeps its full-parent size unless a web height has been recorded.
            if (webHeight != 0) {
                params.height = (int)webHeight;
            }
            headerHolder.itemView.setLayoutParams(params);
            headerHolder.itemView.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            holder = headerHolder;
        }
        // 相关推荐
        else if (viewType == -40000) {
            // Like the header, this returns the single holder supplied by addRelevantView.
            holder = relevantHolder;
        }
        // 评论
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_comment, parent, false);
            holder = new NewsCommetViewHolder(view);
        }

        return holder;
    }
}
