/*
 * Lists a user's own articles as rows with a title and a status label. setData swaps in the
 * caller's list and addData appends to it, and both redraw every row. onBindViewHolder builds each
 * label from the News top and status strings. Both click targets go to a single
 * ItemActionListener, which must be set before the first tap.
 */
package com.dortanor.yuanqiutianxia.ui.my.workmanage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.News;

import java.util.ArrayList;
import java.util.List;

// 作品列表：点击 -> onViewAction(view, news)，更多 -> onItemAction(position, news)
public class WorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // status: 0 已发表, 1 审核中, 2 草稿, 3 已撤回
    private static final String[] STATUS = {"已发表", "审核中", "草稿", "已撤回"};

    private Context context;
    private RecyclerView recyclerView;
    private List<News> works = new ArrayList<>();
    private ItemActionListener listener;

    public WorkAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public News getItem(int position) {
        return works.get(position);
    }

    public void setData(List<News> works) {
        // Keeps the caller's list itself rather than a copy, so a later addData appends into that
        // same list object.
        this.works = works;
        notifyDataSetChanged();
    }

    public void addData(List<News> data) {
        works.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_work, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        News news = works.get(position);
        WorkViewHolder workHolder = (WorkViewHolder) holder;
        workHolder.titleView.setText(news.getTitle());
        // status must be a decimal index from 0 to 3 into STATUS, or parseInt or the array lookup
        // throws. Example: top "1" and status "2" gives "置顶 草稿". Any other top value drops the
        // prefix.
        workHolder.statusView.setText(("1".equals(news.getTop()) ? "置顶 " : "") + STATUS[Integer.parseInt(news.getStatus())]);
    }

    private class WorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView statusView;
        private ImageView moreView;

        WorkViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            moreView = (ImageView) itemView.findViewById(R.id.iv_more);
            itemView.setOnClickListener(this);
            moreView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it still matches the row after items are
            // added to the list.
            int position = getAdapterPosition();
            // The row and the more icon share this handler, so the identity of the clicked view
            // decides which callback runs.
            if (v == moreView) {
                listener.onItemAction(position, works.get(position));
            } else {
                listener.onViewAction(v, works.get(position));
            }
        }
    }
}
