/*
 * Holds a RecyclerView footer row and looks up its loadMore text view once, when the holder is
 * created.
 */
package com.dortanor.yuanqiutianxia.ui.news.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;

public class FooterViewHolder extends RecyclerView.ViewHolder{

    public TextView loadMoreText;
    public FooterViewHolder(View itemView) {
        super(itemView);
        loadMoreText = (TextView) itemView.findViewById(R.id.loadMore);
    }
}
