/*
 * City feed built on FeedAdapter. setData replaces the list with a full refresh, and addData
 * appends with an insert notice. Clicks arrive as positions through OnItemClickListener, which
 * adds nothing to ItemListener.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dortanor.yuanqiutianxia.ui.vrec.entity.City;

import java.util.List;

public class CityAdapter extends FeedAdapter<City> {

    public CityAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Writes the package-private field that FeedAdapter's click handler reads; it must be set
        // before the first tap.
        this.listener = listener;
    }

    public void setData(List<City> data) {
        setItems(data);
    }

    public void addData(List<City> data) {
        addItems(data);
    }

    public interface OnItemClickListener extends ItemListener {
    }
}
