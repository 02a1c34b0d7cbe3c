/*
 * Caches four text views of one list row, looked up once by id when the row view is created, so
 * binding code can set name, content, origin and date text without searching the layout again.
 */
package com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.comment.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;

public class ViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText,contentText,originText,dateText;

    public ViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        originText = (TextView) itemView.findViewById(R.id.tv_origin);
        dateText = (TextView) itemView.findViewById(R.id.tv_date);
    }
}
