/*
 * Adapter for a list of notices, with each row showing the title, content and creation time. It
 * keeps the RecyclerView it serves so that a clicked row view can be turned into an adapter
 * position, which is passed to AdapterClickListener.
 */
package com.dortanor.yuanqiutianxia.ui.my.workmanage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.entity.Notice;

import java.util.ArrayList;
import java.util.List;

// 公告列表
public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Starts empty, so getItemCount is 0 before setData. setData then swaps in the caller's list,
     * and addData appends to that list.
     */
    private List<Notice> notices = new ArrayList<>();
    private AdapterClickListener listener;

    public NoticeAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setOnItemClickListener(AdapterClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<Notice> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    public void addData(List<Notice> data) {
        notices.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeViewHolder noticeHolder = (NoticeViewHolder) holder;
        noticeHolder.titleView.setText(notices.get(position).getTitle());
        noticeHolder.contentView.setText(notices.get(position).getContent());
        noticeHolder.timeView.setText(notices.get(position).getCreatetime());
    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView contentView;
        private TextView timeView;

        NoticeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            // One listener is set per holder when it is created. The position is looked up on each
            // click, so it stays correct after the holder is rebound.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) when the view is no
            // longer bound. The listener must be set before any row is tapped.
            listener.onItemClick(recyclerView.getChildAdapterPosition(v));
        }
    }

    public interface AdapterClickListener {
        /**
         * position is an index into the current notices list.
         */
        void onItemClick(int position);
    }
}
