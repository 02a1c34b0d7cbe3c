/*
 * Caches one row of a search list: a text label and a delete icon.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;

public class SearchViewHolder extends RecyclerView.ViewHolder{

  public TextView text;
  public ImageView deleteIcon;

    public SearchViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.nsc_text);
        // Each new row starts with its label unselected and its delete icon GONE, so binding code
        // must show the icon wherever it is wanted.
        text.setSelected(false);
        deleteIcon = (ImageView) itemView.findViewById(R.id.nsc_del);
        deleteIcon.setVisibility(View.GONE);
    }
}
