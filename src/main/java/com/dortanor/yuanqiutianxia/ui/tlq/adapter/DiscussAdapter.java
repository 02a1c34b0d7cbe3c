/*
 * Lists discussion titles, one text row per News. setNews swaps in the caller's list and addNews
 * appends to it, and each redraws all rows. A tap finds the row's position through the
 * RecyclerView and passes the matching News to the ItemActionListener. A long press hands only the
 * row view to the ItemClickListener, so that receiver has to work out the item itself. Both
 * listeners must be set before the first touch.
 */
package com.dortanor.yuanqiutianxia.ui.tlq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.News;

import java.util.ArrayList;
import java.util.List;

// 讨论列表：点击 -> onViewAction(view, news)，长按 -> ItemClickListener.onItemClick(itemView)
public class DiscussAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private RecyclerView recyclerView;
    private List<News> news = new ArrayList<>();
    private ItemActionListener listener;
    private ItemClickListener itemClickListener;

    public DiscussAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public News getItem(int position) {
        return news.get(position);
    }

    public void setNews(List<News> news) {
        // Stores the given list by reference, so addNews later grows that same list.
        this.news = news;
        notifyDataSetChanged();
    }

    public void addNews(List<News> data) {
        news.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscussViewHolder(LayoutInflater.from(context).inflate(R.layout.item_discuss, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DiscussViewHolder) holder).titleView.setText(news.get(position).getTitle());
    }

    private class DiscussViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleView;

        DiscussViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getChildAdapterPosition maps the tapped row view back to its current adapter index
            // at click time, so the lookup stays correct after rows are added.
            listener.onViewAction(v, news.get(recyclerView.getChildAdapterPosition(v)));
        }

        @Override
        public boolean onLongClick(View v) {
            itemClickListener.onItemClick(v);
            // Returning true consumes the long press, so the same gesture does not also fire
            // onClick.
            return true;
        }
    }

    /**
     * Receives only the long-pressed row view; no position or News is passed.
     */
    public interface ItemClickListener {
        void onItemClick(View itemView);
    }
}
