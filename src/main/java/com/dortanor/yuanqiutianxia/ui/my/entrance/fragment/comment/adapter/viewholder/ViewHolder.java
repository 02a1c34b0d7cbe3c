package com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.comment.adapter.viewholder;

import android.support.v7.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    protected ViewHolder() {
        super(null);
    }
}
