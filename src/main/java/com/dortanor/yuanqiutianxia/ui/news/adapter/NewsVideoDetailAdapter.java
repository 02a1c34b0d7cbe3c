/*
 * Lists a video article's comments in a RecyclerView, optionally preceded by a detail header at
 * position 0 and a related-items row at position 1, and followed by a load-more footer once there
 * are more than 9 comments. The header and related holders are built outside and passed in through
 * addHeaderView and addRelevantHolder. onCreateViewHolder hands those same holders back for their
 * view types instead of inflating. getItemCount, getItemViewType and onBindViewHolder share one
 * layout rule: while the header is visible, the first extraViewCount positions are extra rows and
 * comment indices are shifted by that amount.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter;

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
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.RelevantViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.callback.OnCommentClickListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.NewsComment;
import com.dortanor.yuanqiutianxia.ui.news.view.FooterViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.view.VideoNewsDetailHolder;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;
import com.dortanor.yuanqiutianxia.utils.DateUtil;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.UrlUtil;

import java.util.List;

public class NewsVideoDetailAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<NewsComment> comments;
    private Handler handler;
    private VideoNewsDetailHolder headerHolder;

    private ForegroundColorSpan highlightSpan;
    private UnderlineSpan underlineSpan;

    private OnCommentClickListener listener;

    /**
     * Counts the header plus the related row once each is added; it enters the layout only while
     * headerVisible is true.
     */
    private int extraViewCount = 0; // 除了评论外的额外Item数（Header + 相关推荐）
    private boolean headerVisible = false;
    private RelevantViewHolder relevantHolder;
    /**
     * Footer text state: 0 and 1 each select a text in onBindViewHolder, and any other value
     * leaves the text unchanged.
     */
    private int loadState = 0;

    public NewsVideoDetailAdapter(Context context) {
        this.context = context;
        handler = new Handler();

        // 视频详情高亮颜色
        highlightSpan = new ForegroundColorSpan(Color.BLUE);
        underlineSpan = new UnderlineSpan();
    }

    @Override
    public int getItemViewType(int position) {
        // Worked layout: with the header and related row added (extraViewCount 2) and 12 comments
        // there are 15 items, so position 0 is the header, 1 the related row, 2 to 13 the comments
        // and 14 the footer.
        int type = -30000;
        if (headerHolder != null && headerVisible) {
            if (position == 0) {
                type = -10000;
            } else if (extraViewCount > 1 && position == 1) {
                type = -40000;
            } else if (position + 1 == getItemCount() && comments.size() > 9) {
                type = -30000;
            } else {
                type = -20000;
            }
        } else {
            // With the header hidden there is no offset, so the footer check can use the item
            // count, which exceeds 9 only when there are 10 or more comments.
            if (position + 1 == getItemCount() && getItemCount() > 9) {
                type = -30000;
            } else {
                type = -20000;
            }
        }
        return type;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int state) {
        this.loadState = state;
        // A full refresh rebinds the footer so that the new text appears.
        notifyDataSetChanged();
    }

    public void addRelevantHolder(RelevantViewHolder holder){
        extraViewCount++;
        this.relevantHolder = holder;
        // Notifies an insertion at position 1, directly below the header.
        notifyItemInserted(1);
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    public void addHeaderView(VideoNewsDetailHolder holder) {
        headerVisible = true;
        extraViewCount++;
        this.headerHolder = holder;
        notifyItemInserted(0);
        Log.e("addHeaderView", "addHeaderView");
    }

    /**
     * Appends only after setComments has supplied a list; before that the new items are dropped.
     * Items go into the same list object that was passed to setComments.
     */
    public void addComments(List comments) {
        if (this.comments != null) {
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    public void setComments(List<NewsComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * 切换头部出现与隐藏状态
     *
     * @return 切换后头部是否显示
     */
    public boolean toggleHeader() {
        // Hiding the header also hides the related row, because both are counted through
        // extraViewCount only while headerVisible is true.
        if (headerVisible) {
            headerVisible = false;
        } else {
            headerVisible = true;
        }
        notifyDataSetChanged();
        return headerVisible;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (comments != null) {
            if (headerHolder != null && headerVisible) {
                if (comments.size() > 9) {
                    // The footer adds one row once there are more than 9 comments.
                    count = comments.size() + extraViewCount + 1; // 上拉加载 Footer +1
                } else {
                    count = comments.size() + extraViewCount;
                }
            } else {
                if (comments.size() > 9) {
                    count = comments.size() + 1;
                } else {
                    count = comments.size();
                }
            }
        } else {
            // Without comments, only the extra rows are shown, and only while the header is
            // visible; otherwise the list is empty.
            if (headerHolder != null && headerVisible) {
                Log.e("getItemCount", "addHeaderView = 1");
                count = extraViewCount;
            }
        }

        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsCommetViewHolder) {
            NewsComment comment = null;
            if (headerHolder != null && headerVisible) {
                // Skips the header and related rows: with extraViewCount 2, position 2 binds
                // comment 0.
                comment = comments.get(position - extraViewCount);
            } else {
                comment = comments.get(position);
            }
            NewsCommetViewHolder tempHolder = (NewsCommetViewHolder) holder;
            tempHolder.itemView.setTag(comment);
            tempHolder.authorIcon.setTag(UrlUtil.getKey(comment.getPhoto()));
            ImageUtils.loadImage(context, tempHolder.authorIcon, CustomShapeView.Shape.CIRCULAR, comment.getPhoto());
            tempHolder.authorName.setText(comment.getUsername());
            tempHolder.newsTime.setText(comment.getRtime());

            // Builds the meta line from a relative time, worked out from rtime in "yyyy-MM-dd
            // HH:mm:ss" form, followed by two spaces and the reply count.
            String meta = DateUtil.getTimeAgo("yyyy-MM-dd", DateUtil.parseTime("yyyy-MM-dd HH:mm:ss", comment.getRtime())) + "  " + comment.getCommentnum() + " 条回复";
            tempHolder.commentCount.setText(new SpannableString(meta));
            tempHolder.likeText.setText(comment.getCommentnum());
            tempHolder.commentContent.setText(comment.getContent());
            tempHolder.likeText.setVisibility(View.GONE);

            // The comment stored on the reply button lets onClick hand the right comment to the
            // listener, which must be set before any reply is tapped.
            tempHolder.reply.setTag(comment); // 设置回复tag
            tempHolder.reply.setOnClickListener(this);
        } else if (holder instanceof RelevantViewHolder) {
            // 相关推荐不在此绑定
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder tempHolder = (FooterViewHolder) holder;
            switch (loadState) {
                case 0:
                    tempHolder.loadMoreText.setText("上拉加载更多");
                    break;
                case 1:
                    tempHolder.loadMoreText.setText("正在加载…");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        NewsComment comment = (NewsComment) v.getTag();
        listener.onCommentClick(v, comment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == -30000) { // Footer
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false);
            holder = new FooterViewHolder(view);
        } else if (viewType == -10000) { // 视频详情Header
            // The header and related rows reuse the externally supplied holders instead of
            // inflating a new view.
            holder = headerHolder;
        } else if (viewType == -40000) { // 相关推荐 Header
            holder = relevantHolder;
        } else { // 评论
            View view = LayoutInflater.from(context).inflate(R.layout.item_news_comment, parent, false);
            holder = new NewsCommetViewHolder(view);
        }
        return holder;
    }
}
