/*
 * Two callbacks for list rows: one receives a position and the row object, the other the view that
 * was clicked and the row object.
 */
package com.dortanor.yuanqiutianxia.ui.listener;

import android.view.View;

/**
 * 列表条目的操作回调，含义由各适配器约定
 */
public interface ItemActionListener {
    void onItemAction(int position, Object data);

    void onViewAction(View view, Object data);
}
