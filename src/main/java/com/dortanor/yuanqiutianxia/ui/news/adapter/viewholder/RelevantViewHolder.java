/*
 * Holds a nested RecyclerView found by rv_relevant, so one row of the outer list can show a
 * scrolling list of its own.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortanor.yuanqiutianxia.R;

public class RelevantViewHolder extends RecyclerView.ViewHolder{

    public RecyclerView relevantList;

    public RelevantViewHolder(View itemView) {
        super(itemView);
        relevantList = (RecyclerView) itemView.findViewById(R.id.rv_relevant);
    }
}
