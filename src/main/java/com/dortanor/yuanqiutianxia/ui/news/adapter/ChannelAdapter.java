/*
 * Backs an AdapterView with the channels returned by ChannelCache, plus one padding entry appended
 * at the end whose name is two ideographic spaces. getView inflates item_hm only when no recycled
 * view is passed in, and keeps the TextHolder in the view's tag so later calls skip the lookups.
 * The text view's own tag holds the bound Channel, so click handlers can read it back. setChannels
 * replaces the contents in place, which drops the padding entry unless the caller's list already
 * contains one.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.TextHolder;
import com.dortanor.yuanqiutianxia.ui.news.channel.ChannelCache;
import com.dortanor.yuanqiutianxia.ui.news.entity.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    Context context;
    List<Channel> channels;



    public ChannelAdapter(Context context) {

	this.context = context;
	channels = new ArrayList<Channel>();
    // The list created on the previous line is replaced here, so the padding entry below is added
    // to whatever list ChannelCache returns.
    channels = ChannelCache.getChannels(context);
    // 末尾的空白填充项
	Channel channel = new Channel();
	channel.setFieldId("");
	channel.setChannel("1");
	channel.setFieldName("\u3000\u3000");
	channels.add(channel);
   
    }

    public Channel getChannel(int position) {
	// A null list gives null; an out-of-range position throws IndexOutOfBoundsException from the
	// list.
	return channels != null ? channels.get(position) : null;
    }

    public List<Channel> getChannels() {
	return channels;
    }

    public void setChannels(List<Channel> channels) {
	// Copies into the existing list rather than keeping the caller's, and does nothing if either
	// list is null; it does not notify, so the caller must refresh the view.
	if (this.channels != null && channels != null) {
	    this.channels.clear();
	    this.channels.addAll(channels);
	}
    }

    @Override
    public int getCount() {
	return channels != null ? channels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
	return getChannel(position);
    }

    @Override
    public long getItemId(int position) {
	// Every item reports id 0, so ids cannot tell rows apart.
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	Channel channel = getChannel(position);
	TextHolder holder = null;
	if (convertView == null) {
	    convertView = LayoutInflater.from(context).inflate(R.layout.item_hm, null);
	    holder = new TextHolder();
	    holder.text = (TextView) convertView.findViewById(R.id.hm_name);
	    convertView.setTag(holder);
	} else {
	    holder = (TextHolder) convertView.getTag();
	}
	holder.text.setTag(channel);
	// Size is set on every bind, so recycled views always end up at 17dip whatever state they were
	// left in.
	holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

	holder.text.setText(channel.getFieldName());
	return convertView;

    }

}
