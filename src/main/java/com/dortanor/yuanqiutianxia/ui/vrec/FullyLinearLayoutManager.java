/*
 * Has only the one-argument constructor, so it is always vertical and always has auto-measure
 * switched on.
 */
package com.dortanor.yuanqiutianxia.ui.vrec;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 嵌套时按全部子项测量高度的LinearLayoutManager（25.x 起由自动测量完成）
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
