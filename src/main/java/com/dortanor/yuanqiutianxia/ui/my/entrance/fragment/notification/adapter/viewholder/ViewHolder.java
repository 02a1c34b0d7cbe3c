/*
 * Caches the content and date text views of one notice row, found by id once when the row is
 * created, so the adapter's bind step can fill them directly.
 */
package com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.notification.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;

public class ViewHolder extends RecyclerView.ViewHolder {

    public TextView contentText,dateText;

    public ViewHolder(View itemView) {
        super(itemView);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        dateText = (TextView) itemView.findViewById(R.id.tv_date);

    }
}
