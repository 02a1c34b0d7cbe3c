/*
 * Lays out a conversation as chat bubbles, putting messages sent by the signed-in user in one
 * layout and all other messages in a second. The user is read from shared preferences once in the
 * constructor. getItemViewType compares each message's originator id with that user's id to choose
 * type 1 or 2, and onCreateViewHolder and onBindViewHolder follow that choice. Every row's long
 * press goes to the adapter, which forwards the pressed view to an optional
 * OnItemLongClickListener; getMessage lets the caller map a position back to its message.
 */
package com.dortanor.yuanqiutianxia.ui.personal.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener{
    private Context context;
    /**
     * Read once in the constructor; the view type of every row and the avatar of the user's own
     * messages both come from this object.
     */
    User user;
    /**
     * Starts as an empty list so getItemCount and addMessages work before setMessages is called;
     * setMessages then replaces it with the caller's list object.
     */
    private List<MessageList> messages = new ArrayList<>();
    private LayoutInflater inflater = null;
    private RecyclerView recyclerView = null;
    private SharedPreferencesUtil preferences;
    private OnItemLongClickListener longClickListener = null;
    public MessageAdapter(Context context, RecyclerView recyclerView) {
        super();
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
        preferences = SharedPreferencesUtil.getInstance(context, "YQTX");
        user = preferences.getUser();
    }
    /**
     * Returns the message at an adapter position; the position has to be within the current list.
     */
    public MessageList getMessage(int position){
        return messages.get(position);
    }
    public void setLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setMessages(List<MessageList> messages) {
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    public void addMessages(List<MessageList> data) {
        // Appends to whatever list is current and redraws every row.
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
    public int getItemViewType(int position) {
         // Type 1 marks messages whose originator is the signed-in user and type 2 all others. For
         // example, with user id "7", a message with originator id "7" gets type 1 and the "me"
         // layout.
         if (messages.get(position).getOriginatorId().equals(user.getId())){
             return 1;
         }else {
             return 2;
         }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Messages from the user use the qipaolan bubble with white text and the user's own stored
        // photo as a round avatar.
        if (holder instanceof MeViewHolder && messages.size() > 0){
            ((MeViewHolder)holder).contentView.setText(messages.get(position).getContent());
            ((MeViewHolder)holder).contentView.setBackgroundResource(R.mipmap.qipaolan);
            ((MeViewHolder)holder).contentView.setTextColor(Color.WHITE);
            // The stored creation time is parsed with the full date-time pattern into a long, then
            // DateUtil.getTimeAgo turns it into display text, receiving "yyyy-MM-dd" as its format
            // argument.
            Long timeLong = DateUtil.parseTime("yyyy-MM-dd HH:mm:ss",messages.get(position).getCreateTime());
            String timeStr = DateUtil.getTimeAgo("yyyy-MM-dd",timeLong);
            ((MeViewHolder)holder).timeView.setText(timeStr);
            Glide.with(context).load(user.getPhoto())
                    .asBitmap().placeholder(R.color.status_bg_loading).dontAnimate()
                    .error(android.R.drawable.stat_notify_error)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .transform(new CircleTransformation(context)).into(((MeViewHolder)holder).headView);
        }else if(holder instanceof ContentViewHolder && messages.size() > 0){
            ((ContentViewHolder)holder).contentView.setText(messages.get(position).getContent());
            ((ContentViewHolder)holder).contentView.setBackgroundResource(R.mipmap.qipaohui);
            ((ContentViewHolder)holder).contentView.setTextColor(Color.BLACK);
            // Same two-step time formatting as for the user's own messages.
            Long timeLong = DateUtil.parseTime("yyyy-MM-dd HH:mm:ss",messages.get(position).getCreateTime());
            String timeStr = DateUtil.getTimeAgo("yyyy-MM-dd",timeLong);
            ((ContentViewHolder)holder).timeView.setText(timeStr);
            // For messages not sent by the user, the avatar depends on the reply id: if it equals
            // the user's id the originator's photo is shown, otherwise the reply party's photo.
            // With user id "7" and reply id "7", getOphoto is loaded.
            if (messages.get(position).getReplyId().equals(user.getId())){
                Glide.with(context).load(messages.get(position).getOphoto())
                        .asBitmap().placeholder(R.color.status_bg_loading).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate().error(android.R.drawable.stat_notify_error)
                        .transform(new CircleTransformation(context)).into(((ContentViewHolder)holder).headView);
            }else{
                Glide.with(context).load(messages.get(position).getReplyphoto())
                        .asBitmap().placeholder(R.color.status_bg_loading).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate().error(android.R.drawable.stat_notify_error)
                        .transform(new CircleTransformation(context)).into(((ContentViewHolder)holder).headView);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        if (viewType == 1){
            itemView = inflater.inflate(R.layout.item_message_me, parent, false);
            // Both row types send long presses to this adapter, so the single listener sees
            // presses on either layout.
            itemView.setOnLongClickListener(this);
            holder = new  MeViewHolder(itemView);
        }else{
            itemView = inflater.inflate(R.layout.item_message_content, parent, false);
            itemView.setOnLongClickListener(this);
            holder = new ContentViewHolder(itemView);
        }

        return holder;
    }
    @Override
    public boolean onLongClick(View v) {
        if (null != longClickListener) {
            longClickListener.onItemLongClick(v);
        }
        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click is delivered after it.
        return true;
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(View view);
    }
    /**
     * Holder for the user's own messages; both holder classes look up the same three view ids,
     * each in its own layout.
     */
    private class MeViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;
        private TextView timeView;
        private ImageView headView;
        public MeViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            headView = (ImageView) itemView.findViewById(R.id.iv_head);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder  {
        private TextView contentView;
        private TextView timeView;
        private ImageView headView;
        public ContentViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            headView = (ImageView) itemView.findViewById(R.id.iv_head);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
