/*
 * RecyclerView adapter for a channel grid used either to pick a channel (TYPE.select) or to add
 * channels (TYPE.add). Its list always ends with a trailing entry that is never shown, because
 * getItemCount returns size minus one, and addChannel inserts before that entry so it stays last.
 * A single onClick serves both the name text and the delete icon, reading the Channel from the
 * view's tag. Outside edit mode a name tap either reports a selection and records selectedId, or
 * reports a removal and drops the channel. In edit mode the delete icon removes the channel and
 * reports "delSel" or "del". setListener must be called before swapChannels or a delete tap, which
 * use the listener without a null check.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.SearchViewHolder;
import com.dortanor.yuanqiutianxia.ui.news.callback.ChannelActionListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.Channel;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter implements
	View.OnClickListener {

    private Context context;
    private boolean editMode = false;
    private List<Channel> channels;
    private SharedPreferencesUtil preferences;
    private ChannelActionListener listener;
    /**
     * Field id of the currently selected channel; bindViewHolder calls equals on it, so it must
     * not be null.
     */
    private String selectedId;
    private TYPE type;

    public enum TYPE {
	add, select
    }

    public SearchAdapter(Context context, TYPE type, String selectedId) {
	preferences = SharedPreferencesUtil.getInstance(context, "YQTX");
	channels = new ArrayList<Channel>();
	this.type = type;
	this.context = context;
	this.selectedId = selectedId;
    }

    /**
     * Matches by field id, not by object; an empty list makes every channel count as new.
     */
    private boolean isNewChannel(Channel item) {

	boolean result = true;
	for (Channel channel : channels) {
	    if (channel.getFieldId().equals(item.getFieldId())) {
		result = false;
		break;
	    }
	}
	return result;
    }

    public SearchViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
	View v = LayoutInflater.from(context).inflate(R.layout.item_news_search_channel, parent, false);
	return new SearchViewHolder(v);

    }

    public List<Channel> getChannels() {
	return channels;
    }

    /**
     * Position is an index into the full list, and the trailing hidden entry is included.
     */
    public void removeChannel(int position) {
	channels.remove(position);
	notifyDataSetChanged();
    }

    public void swapChannels(int from, int to) {
		// Targets 0–2 are redirected to 3, so nothing can be moved into the first three cells. For
		// example, swapChannels(5, 1) swaps positions 5 and 3. Only the target is clamped; the
		// source is not.
		if (to == 0 || to == 1 || to == 2) {
			to = 3;
		}

	Collections.swap(channels, from, to);
	notifyItemMoved(from, to);

	listener.onRefresh();
    }

    public void bindViewHolder(final SearchViewHolder viewHolder,
                               final int position) {
	final Channel searchChannel = channels.get(position);
	viewHolder.text.setTag(searchChannel);
	viewHolder.text.setText(searchChannel.getFieldName());
	viewHolder.text.setOnClickListener(this);
	viewHolder.deleteIcon.setTag(searchChannel);
	viewHolder.deleteIcon.setOnClickListener(this);
	// The delete icon shows only in edit mode, and never for the five fixed ids listed here, so
	// those channels cannot be deleted from the grid.
	if (editMode && !(searchChannel.getFieldId().equals("interesting") || searchChannel.getFieldId().equals("hotNews") || searchChannel.getFieldId().equals("recommend") || searchChannel.getFieldId().equals("hotspot") || searchChannel.getFieldId().equals("video"))) {
	    viewHolder.deleteIcon.setVisibility(View.VISIBLE);
	} else {
	    viewHolder.deleteIcon.setVisibility(View.GONE);
	}
	if(selectedId.equals(searchChannel.getFieldId())){
	    viewHolder.text.setSelected(true);
	}else{
	    viewHolder.text.setSelected(false);
	}
    }

    public void setListener(ChannelActionListener listener) {
	this.listener = listener;
    }

    public void addChannel(Channel channel) {
	if (isNewChannel(channel)) {
	    if(channels.size()>0){
		// Inserting at size - 1 keeps the hidden trailer last. With 3 visible plus the trailer
		// (size 4), the new channel goes to index 3 and getItemCount becomes 4, so the notify
		// below targets index 3. In an empty list the new channel itself becomes the hidden entry.
		channels.add(channels.size() -1, channel);
	    }else{
		channels.add(channel);
	    }
	    notifyItemInserted(getItemCount() - 1);
	}
    }

    public void setChannels(List<Channel> channels) {
	// Does not notify; callers must refresh after replacing the contents.
	this.channels.clear();
	this.channels.addAll(channels);
    }

    public void enableEditMode() {
	editMode = true;
	notifyDataSetChanged();
    }

    public void disableEditMode() {
	editMode = false;
	notifyDataSetChanged();
    }

    /**
     * Because the trailer is always last, visible positions 0..size-2 map directly to list
     * indexes.
     */
    @Override
    public int getItemCount() {
	//不显示添加出来的最后一个频道
	return channels != null ? channels.size() - 1 : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	bindViewHolder((SearchViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
	// The tag is the Channel stored in bindViewHolder for both the text and the delete icon.
	Channel clicked = (Channel) v.getTag();
	Log.e("SearchAdapter", "c   id = " + clicked.getFieldId() + " , name = " + clicked.getFieldName() + " , localtion = " + channels.indexOf(clicked));
	switch (v.getId()) {
	    //频道名
	    case R.id.nsc_text:
		if (!editMode) {
		    if (type == TYPE.select) {
			if (listener != null) {
			    listener.onChannelSelected(clicked);
			    // selectedId changes without a notify, so the highlight moves only when rows are
			    // bound again.
			    selectedId = clicked.getFieldId();
			}
		    } else {
			if (listener != null) {
			    listener.onChannelRemoved(clicked);
			    // Breaking right after the removal stops the for-each from advancing over the
			    // modified list, which would throw ConcurrentModificationException.
			    for (Channel channel : channels) {
				if (channel.getFieldId().equals(clicked.getFieldId())) {
				    Log.e("SearchAdapter", "channel id = " + channel.getFieldId() + " , name = " + channel.getFieldName() + " , localtion = " + channels.indexOf(channel));
				    channels.remove(channels.indexOf(channel));
				    break;
				}
			    }
			    notifyDataSetChanged();
			}
		    }
		}
		break;
	    //删除按钮
	    case R.id.nsc_del:
		if (editMode) {
		    for (Channel channel : channels) {
			if (channel.getFieldId().equals(clicked.getFieldId())) {
			    Log.e("SearchAdapter", "Del id = " + channel.getFieldId() + " , name = " + channel.getFieldName() + " , localtion = " + channels.indexOf(channel));
			    channels.remove(channels.indexOf(channel));
			    // Deleting the currently selected channel is reported as "delSel" so the listener
			    // can tell it apart from an ordinary "del".
			    if (clicked.getFieldId().equals(selectedId)) {
				listener.onChannelChanged("delSel", channel);
			    } else {
				listener.onChannelChanged("del", channel);
			    }
			    break;
			}
		    }
		    notifyDataSetChanged();
		}
		break;
	}

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	return inflateViewHolder(parent, viewType);
    }

}
