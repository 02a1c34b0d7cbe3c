/*
 * RecyclerView adapter for comment notices, where each row shows the user name, the comment, the
 * original content and the time. Once the list holds more than 9 items, a footer row is appended
 * whose text follows footerState. setData replaces the list, addData appends to it, and every
 * change redraws the whole list.
 */
package com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.comment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.comment.adapter.viewholder.ViewHolder;
import com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.comment.entity.CommentMsg;
import com.dortanor.yuanqiutianxia.ui.news.view.FooterViewHolder;

import java.util.List;

// 评论通知列表
public class CommentAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * Null until setData is called, and addData does nothing before then. Afterwards addData
     * appends straight into the list that was handed to setData.
     */
    private List<CommentMsg> data;
    // 0: idle, 1: loading
    private int footerState = 0;
    private Context context;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public int getFooterState() {
        return footerState;
    }

    public void setFooterState(int footerState) {
        this.footerState = footerState;
        notifyDataSetChanged();
    }

    /**
     * Elements must be CommentMsg, since onBindViewHolder reads them as that type.
     */
    public void addData(List data){
        if (this.data != null){
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setData(List<CommentMsg> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer adds one row only past 9 items: 10 items give 11 rows, 9 items give 9, and
        // null gives 0.
        return data != null?  data.size() > 9? data.size() + 1 : data.size() : 0;
    }

    // -30000: footer, -20000: comment item
    @Override
    public int getItemViewType(int position) {
        // With 10 items, position 10 is the footer (-30000) and positions 0 to 9 are comments. At
        // 9 items or fewer, every position is a comment.
        return position + 1 == getItemCount() && getItemCount() > 9? -30000 : -20000;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            CommentMsg msg = data.get(position);
            viewHolder.nameText.setText(msg.getUsername());
            viewHolder.contentText.setText(msg.getContent());
            viewHolder.originText.setText(msg.getOnelevelcontent());
            viewHolder.dateText.setText(msg.getRtime());
        }else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Any state other than 0 or 1 leaves whatever text the recycled footer already shows.
            switch (footerState) {
                case 0:
                    footerHolder.loadMoreText.setText("上拉加载更多");
                    break;
                case 1:
                    footerHolder.loadMoreText.setText("正在加载…");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == -30000) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false);
            viewHolder = new FooterViewHolder(v);
        } else{
            View v = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            // Row clicks are routed to this adapter's onClick.
            viewHolder = new ViewHolder(v);viewHolder.itemView.setOnClickListener(this);
        }
        return viewHolder;
    }

    @Override
    public void onClick(View v) {

    }
}
