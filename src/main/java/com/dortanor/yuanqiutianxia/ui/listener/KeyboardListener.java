/*
 * Global layout listener that reports when the bottom edge of the window's visible frame moves, as
 * it does when a soft keyboard opens or closes. Subclasses implement onHeightChanged, and an
 * instance reports only while it is registered on a ViewTreeObserver.
 */
package com.dortanor.yuanqiutianxia.ui.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 窗口可见高度变化时回调；rootHeight - visibleHeight 即软键盘高度
 */
public abstract class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View decorView;
    /**
     * It starts at 0, so the first layout pass with a nonzero bottom is reported.
     */
    private int lastVisibleHeight;

    public KeyboardListener(View decorView) {
        this.decorView = decorView;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Layout passes that leave the bottom where it was are ignored, so only real changes reach
        // the subclass.
        if (rect.bottom != lastVisibleHeight) {
            lastVisibleHeight = rect.bottom;
            onHeightChanged(rect.bottom, decorView.getRootView().getHeight());
        }
    }

    public abstract void onHeightChanged(int visibleHeight, int rootHeight);
}
