/*
 * Shows comments with a round avatar, a nickname, a time line built by DateUtil and the comment
 * text. setData swaps in the caller's list and addData appends to it, and both redraw everything.
 * getData hands back that same live list. A tap on any row passes only the row view to
 * OnItemClickListener, which must be set before the first tap.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.vrec.CircleTransformation;
import com.dortanor.yuanqiutianxia.ui.vrec.entity.VrecComment;
import com.dortanor.yuanqiutianxia.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微拍评论列表
 */
public class VrecCommentAdapter extends RecyclerView.Adapter<VrecCommentAdapter.CommentViewHolder> {

    private Context context;
    private List<VrecComment> comments = new ArrayList<>();
    private OnItemClickListener listener;

    public VrecCommentAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<VrecComment> getData() {
        // Returns the internal list itself, not a copy. Edits made through it show on screen after
        // the next notify call.
        return comments;
    }

    public void setData(List<VrecComment> data) {
        comments = data;
        notifyDataSetChanged();
    }

    public void addData(List<VrecComment> data) {
        // Appends to whatever list setData last stored, which is the caller's own object.
        comments.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vrec_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        VrecComment comment = comments.get(position);
        Glide.with(context).load(comment.getPhoto()).transform(new CircleTransformation(context)).into(holder.headView);
        holder.nicknameText.setText(comment.getNickname());
        // createtime must be a whole-number string, or Long.parseLong throws during binding. The
        // number and the pattern yyyy-MM-dd go to DateUtil.getTimeAgo, which returns the text
        // shown.
        holder.timeText.setText(DateUtil.getTimeAgo("yyyy-MM-dd", Long.parseLong(comment.getCreatetime())));
        holder.contentText.setText(comment.getContent());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView headView;
        private TextView nicknameText, timeText, contentText;

        CommentViewHolder(View itemView) {
            super(itemView);
            headView = (ImageView) itemView.findViewById(R.id.iv_head);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the view is passed on, so a receiver that needs the comment must map the view
            // back to a position itself.
            listener.onItemClick(v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}
