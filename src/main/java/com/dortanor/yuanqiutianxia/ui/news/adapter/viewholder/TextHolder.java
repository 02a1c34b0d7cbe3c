/*
 * Plain holder of a single TextView, not a RecyclerView.ViewHolder; the code that creates it
 * assigns the field.
 */
package com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder;

import android.widget.TextView;

public class TextHolder{

    public TextView text;
}
