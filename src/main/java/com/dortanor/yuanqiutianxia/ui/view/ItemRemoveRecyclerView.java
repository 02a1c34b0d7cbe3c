/*
 * A RecyclerView whose rows slide left to reveal a delete view at their right edge; the row's
 * itemView is scrolled horizontally between 0 and the delete view's width. onInterceptTouchEvent
 * does the gesture work. On DOWN it picks the row under the finger, or closes the row that is
 * already open. On MOVE it drags the row and keeps the parent from intercepting. On UP it settles
 * the row open or closed by velocity or by the halfway point. A Scroller animates the settle
 * through computeScroll, which also turns OPENING or CLOSING into OPENED or CLOSED. Nothing
 * happens until setEnableMenu(true), and the rows must contain the view id given to
 * setItem_delete.
 */
package com.dortanor.yuanqiutianxia.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 列表项可以左右滑动删除项的RecyclerView
 */
public class ItemRemoveRecyclerView extends RecyclerView {
    private Context context;
    // 存储菜单删除View的Id
    private int deleteViewId;
    // 是否开启菜单
    private boolean menuEnabled = false;
    private int itemPosition;
    private View itemView;
    private TextView deleteTextView;
    /**
     * Width of the row's delete view, read on DOWN; it is the scroll offset at which the row
     * counts as fully open.
     */
    private int deleteWidth;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private boolean isSwiping;
    private boolean dragging;
    /**
     * Coordinates of the previous handled event, updated after each one, so dx on MOVE is the
     * change since the last event: a finger moving from x=300 to x=290 gives dx=10, which scrolls
     * the row 10 px further open.
     */
    private int downX;
    private int downY;
    private final static int MENU_CLOSED = 0;
    private final static int MENU_CLOSING = 1;
    private final static int MENU_OPENING = 2;
    private final static int MENU_OPENED = 3;
    private int menuState;
    /**
     * Set on UP so that computeScroll finalizes the menu state once, after the Scroller finishes.
     */
    private boolean needsSettle;
    private ItemRemoveListener listener;

    public interface ItemRemoveListener {
    }

    public ItemRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public ItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.scroller = new Scroller(context, new LinearInterpolator());

        this.velocityTracker = VelocityTracker.obtain();
    }

    public boolean isMenuOpen() {
        // Any positive offset counts as open, including a row that is partly dragged.
        return this.itemView != null && this.itemView.getScrollX() > 0;
    }

    public void closeMenu() {
        System.out.println("3、 DEL Button Click~! " + itemView.getScrollX());
        // Animates from the current offset back to 0 over 200 ms; an item must already have been
        // picked by a DOWN, because itemView is not null-checked.
        this.scroller.startScroll(this.itemView.getScrollX(), 0, -this.itemView.getScrollX(), 0, 200);
        invalidate();
        this.menuState = MENU_CLOSED;
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            // Moves the row to the Scroller's position on every frame; invalidate keeps
            // computeScroll running until the animation ends.
            this.itemView.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            invalidate();
        } else if (this.needsSettle) {
            needsSettle = false;
            if (this.menuState == MENU_CLOSING) {
                this.menuState = MENU_CLOSED;
            }
            if (this.menuState == MENU_OPENING) {
                this.menuState = MENU_OPENED;
            }
        }
    }

    public int getItem_delete() {
        return deleteViewId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tracker is recycled here and obtained again in onAttachedToWindow if the view is
        // re-attached.
        this.velocityTracker.recycle();
        this.velocityTracker = null;
        super.onDetachedFromWindow();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean shouldIntercept = false;
        if (menuEnabled) {
            this.velocityTracker.addMovement(e);
            int x = (int) e.getX();
            int y = (int) e.getY();

            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // If a swipe was still in progress, the parent keeps out of this gesture too.
                    getParent().requestDisallowInterceptTouchEvent(this.isSwiping);
                    if (this.menuState == MENU_CLOSED) {
                        View findChildViewUnderCoordinate = findChildViewUnder(x, y);
                        if (findChildViewUnderCoordinate != null) {
                            ViewHolder viewHolder = getChildViewHolder(findChildViewUnderCoordinate);
                            this.itemView = viewHolder.itemView;
                            this.itemView.setClickable(true);
                            this.itemPosition = viewHolder.getAdapterPosition();
                            this.deleteTextView = this.itemView.findViewById(getItem_delete());
                            // getItem_delete must name a view inside every row, because its width
                            // is read without a null check.
                            this.deleteWidth = this.deleteTextView.getWidth();
                            break;
                        }
                        return false;
                    }
                    if (this.menuState == MENU_OPENED) {
                        // Closes the open row from its current offset, and the DOWN is not
                        // intercepted.
                        this.scroller.startScroll(this.itemView.getScrollX(), 0, -this.deleteWidth, 0, 200);
                        invalidate();
                        this.menuState = MENU_CLOSED;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    int dx = this.downX - x;
                    int dy = this.downY - y;
                    // Swiping starts only when the upward travel since the last event is under 80
                    // px and the finger is on the right half of the row, or when the row is
                    // already partly open.
                    if ((dy < 80 && x >= this.itemView.getWidth() / 2) || this.itemView.getScrollX() > 0) {
                        this.isSwiping = true;
                        int orginScrollX = this.itemView.getScrollX();
                        if (Math.abs(dx) > Math.abs(dy)) {
                            // Clamps the offset to the range 0..deleteWidth: with a width of 200,
                            // an offset of 190 and dx of 15, the sum 205 snaps to 200 and the menu
                            // counts as opened.
                            if (orginScrollX + dx <= 0) {
                                this.itemView.scrollTo(0, 0);
                                return true;
                            } else if (orginScrollX + dx >= this.deleteWidth) {
                                this.itemView.scrollTo(this.deleteWidth, 0);
                                this.menuState = MENU_OPENED;   // 拦截后松开不再经过这里，直接记为已打开
                                return true;
                            } else {
                                this.itemView.scrollBy(dx, 0);
                            }
                        }
                    } else {
                        this.isSwiping = false;
                    }
                    // While swiping, the parent is asked not to take the gesture.
                    getParent().requestDisallowInterceptTouchEvent(this.isSwiping);
                    return false;
                case MotionEvent.ACTION_UP:// 松开
                    // Units of 1000 give velocities in pixels per second.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = this.velocityTracker.getXVelocity();
                    float velocityY = this.velocityTracker.getYVelocity();
                    int scrollDx = 0;
                    boolean mMenuOpenRequested = false;
                    int scrollToX = this.itemView.getScrollX();
                    // A slow (at most 100 px/s) or mostly vertical release uses position: with
                    // deleteWidth 200, the row opens at an offset of 100 or more. Otherwise a fast
                    // leftward fling (negative velocity) opens and a fast rightward one closes.
                    if (Math.abs(velocityX) <= 100.0f || Math.abs(velocityX) <= Math.abs(velocityY)) {
                        if (scrollToX >= this.deleteWidth / 2) {
                            mMenuOpenRequested = true;
                        } else if (scrollToX < this.deleteWidth / 2) {
                            mMenuOpenRequested = false;
                        }
                    } else if (velocityX <= -100.0f) {
                        mMenuOpenRequested = true;
                    } else if (velocityX > 100.0f) {
                        mMenuOpenRequested = false;
                    }
                    if (mMenuOpenRequested) {
                        // The settle covers the rest of the distance, e.g. an offset of 120 with
                        // width 200 scrolls another 80 px over 200 ms.
                        scrollDx = this.deleteWidth - scrollToX;
                        this.menuState = MENU_OPENING;
                    } else {
                        scrollDx = -scrollToX;
                        this.menuState = MENU_CLOSING;
                    }
                    this.scroller.startScroll(scrollToX, 0, scrollDx, 0, 200);
                    this.needsSettle = true;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Releases the parent and clears the tracker so the next gesture starts from
                    // fresh samples.
                    this.velocityTracker.clear();

                    break;
            }
            this.downX = x;
            this.downY = y;
            // RecyclerView still decides on its own interception, so vertical list scrolling keeps
            // working.
            shouldIntercept = super.onInterceptTouchEvent(e);
        } else {
            return super.onInterceptTouchEvent(e);
        }
        return shouldIntercept;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        this.dragging = state == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN is consumed unless a row has been picked and is fully closed, in which case
                // normal RecyclerView handling runs.
                if (this.itemView != null && this.itemView.getScrollX() == 0) {
                    break;
                }
                return true;
        }
        return super.onTouchEvent(e);
    }

    public void setEnableMenu(boolean enableMenu) {
        menuEnabled = enableMenu;
    }

    public void setItem_delete(int itemDelete) {
        deleteViewId = itemDelete;
    }

    public void setListener(ItemRemoveListener listener) {
        this.listener = listener;
    }
}
