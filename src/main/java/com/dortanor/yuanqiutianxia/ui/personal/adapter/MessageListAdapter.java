/*
 * Shows one row per MessageList item in a single layout, with a name, a round avatar, a relative
 * time and the message text. The name and avatar come either from the originator or from the reply
 * party, depending on whether the message's reply id equals the id of the user that the
 * constructor reads from shared preferences. Taps are turned into an adapter position through the
 * RecyclerView passed to the constructor and sent to OnItemClickListener. Long presses send the
 * pressed view to ItemLongClickListener.
 */
package com.dortanor.yuanqiutianxia.ui.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.ui.personal.entity.MessageList;
import com.dortanor.yuanqiutianxia.ui.vrec.CircleTransformation;
import com.dortanor.yuanqiutianxia.utils.DateUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {
    private Context context;
    /**
     * Read once in the constructor from the same preferences name MessageAdapter uses; every row's
     * choice of name and avatar compares against this user's id.
     */
    User user;
    /**
     * Starts empty so getItemCount and addMessages work before setMessages; setMessages swaps in
     * the caller's list object.
     */
    private List<MessageList> messages = new ArrayList<>();
    private LayoutInflater inflater = null;
    private RecyclerView recyclerView = null;
    private SharedPreferencesUtil preferences;
    private OnItemClickListener clickListener;
    private ItemLongClickListener longClickListener = null;

    public MessageListAdapter(Context context, RecyclerView recyclerView) {
        super();
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
        preferences = SharedPreferencesUtil.getInstance(context, "YQTX");
        user = preferences.getUser();
    }

    public MessageList getMessage(int position) {
        return messages.get(position);
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setMessages(List<MessageList> messages) {
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the current list and redraws all rows.
     */
    public void addMessages(List<MessageList> data) {
        if (messages != null) {
            this.messages.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // When the reply id equals the user's id the row shows the originator's nickname and
        // photo, otherwise the reply party's. With user id "7": reply id "7" shows getOnickname
        // and getOphoto, and reply id "9" shows getReplynickname and getReplyphoto.
        if (messages.get(position).getReplyId().equals(user.getId())) {
            ((ListViewHolder) holder).nameView.setText(messages.get(position).getOnickname());
            Glide.with(context).load(messages.get(position).getOphoto())
                    .asBitmap().placeholder(R.color.status_bg_loading).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).error(android.R.drawable.stat_notify_error)
                    .transform(new CircleTransformation(context)).into(((ListViewHolder) holder).headView);
        } else {
            ((ListViewHolder) holder).nameView.setText(messages.get(position).getReplynickname());
            Glide.with(context).load(messages.get(position).getReplyphoto())
                    .asBitmap().placeholder(R.color.status_bg_loading).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate().error(android.R.drawable.stat_notify_error)
                    .transform(new CircleTransformation(context)).into(((ListViewHolder) holder).headView);
        }
        // The creation time is parsed with the full date-time pattern, then DateUtil.getTimeAgo
        // formats it with "yyyy-MM-dd" passed as its format argument.
        Long timeLong = DateUtil.parseTime("yyyy-MM-dd HH:mm:ss", messages.get(position).getCreateTime());
        String timeStr = DateUtil.getTimeAgo("yyyy-MM-dd", timeLong);
        ((ListViewHolder) holder).timeView.setText(timeStr);
        ((ListViewHolder) holder).contentView.setText(messages.get(position).getContent());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        // Every row uses the same layout, so viewType is not consulted.
        itemView = inflater.inflate(R.layout.item_list_message, parent, false);
        // Only the long press is wired here; the ordinary click is wired in the ListViewHolder
        // constructor.
        itemView.setOnLongClickListener(this);
        holder = new ListViewHolder(itemView);
        return holder;
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != longClickListener) {
            longClickListener.onItemLongClick(v);
        }
        // Returning true consumes the long press whether or not a listener is set, so the row's
        // click handler does not also fire.
        return true;
    }


    /**
     * Receives the adapter position of the tapped row, which getMessage can turn back into its
     * MessageList.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view);
    }

    private class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private ImageView headView;

        public ListViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            headView = (ImageView) itemView.findViewById(R.id.iv_head);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != MessageListAdapter.this.clickListener) {
                // getChildAdapterPosition resolves the row view to its adapter position at tap
                // time, so recycled rows report their current item; it returns
                // RecyclerView.NO_POSITION (-1) for a row whose item is being removed.
                final int position = MessageListAdapter.this.recyclerView.getChildAdapterPosition(v);
                MessageListAdapter.this.clickListener.onItemClick(position);
            }
        }
    }
}
