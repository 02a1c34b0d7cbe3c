/*
 * Discovery feed built on FeedAdapter. setData replaces the list with a full refresh, and
 * appendData appends with a range-insert notice. Taps reach DiscoveryItemListener as positions
 * only.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dortanor.yuanqiutianxia.ui.vrec.entity.Discovery;

import java.util.List;

public class DiscoveryAdapter extends FeedAdapter<Discovery> {

    public DiscoveryAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public void setItemListener(DiscoveryItemListener listener) {
        // Fills FeedAdapter's shared listener field, which must be non-null before any card is
        // tapped.
        this.listener = listener;
    }

    public void setData(List<Discovery> data) {
        setItems(data);
    }

    public void appendData(List<Discovery> data) {
        addItems(data);
    }

    public interface DiscoveryItemListener extends ItemListener {
    }
}
