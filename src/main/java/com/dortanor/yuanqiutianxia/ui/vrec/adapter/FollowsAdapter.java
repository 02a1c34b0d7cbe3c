/*
 * Adapts Follows entries on top of FeedAdapter under typed names: setData, appendData and
 * setItemListener forward to the inherited setItems, addItems and listener field, and
 * FollowsItemListener adds nothing to ItemListener.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dortanor.yuanqiutianxia.ui.vrec.entity.Follows;

import java.util.List;

public class FollowsAdapter extends FeedAdapter<Follows> {

    public FollowsAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public void setItemListener(FollowsItemListener listener) {
        this.listener = listener;
    }

    public void setData(List<Follows> data) {
        setItems(data);
    }

    public void appendData(List<Follows> data) {
        addItems(data);
    }

    public interface FollowsItemListener extends ItemListener {
    }
}
