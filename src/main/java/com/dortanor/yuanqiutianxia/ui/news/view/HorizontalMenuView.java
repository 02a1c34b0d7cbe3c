/*
 * A horizontally scrolling strip of channel tabs. The scroll view's first child must be a
 * LinearLayout. setAdapter or populateMenu fills it with one view per adapter item; each view is
 * tagged with a TextHolder, whose text view is in turn tagged with its Channel. Tapping a tab
 * deselects all tabs, selects the tapped one at 18dp and passes its Channel to the listener.
 * setSelectedChannelById does the same by id and may scroll the tab into view. menuLayout is
 * re-read from getChildAt(0) in several places, and clearSelection relies on one of those having
 * run first.
 */
package com.dortanor.yuanqiutianxia.ui.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dortanor.yuanqiutianxia.ui.news.adapter.ChannelAdapter;
import com.dortanor.yuanqiutianxia.ui.news.adapter.viewholder.TextHolder;
import com.dortanor.yuanqiutianxia.ui.news.callback.OnChannelClickListener;
import com.dortanor.yuanqiutianxia.ui.news.entity.Channel;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;

public class HorizontalMenuView extends HorizontalScrollView implements View.OnClickListener{

    LinearLayout menuLayout;
    Context context;

    private ChannelAdapter adapter;
    /**
     * Read once at construction; used for the tabs-per-screen estimate and the scroll check in
     * setSelectedChannelById.
     */
    private int screenWidth;
    /**
     * Briefly holds screenWidth / childWidth, then is overwritten with the adapter count and used
     * as the loop bound.
     */
    private int countOneScreen;
    /**
     * Zero until setAdapter measures the first tab; the pair is measured only once per view.
     */
    private int childWidth;
    private int childHeight;

    OnChannelClickListener listener;

    public HorizontalMenuView(Context context) {
        this(context,null);
    }

    public HorizontalMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalMenuView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        screenWidth = ImageUtils.getScreenWidth(context);
    }

    /**
     * Rebuilds every tab from the stored adapter without selecting any of them. It does nothing
     * until setAdapter has stored an adapter.
     */
    public void populateMenu(){
        if (adapter != null){
            menuLayout = (LinearLayout) getChildAt(0);
            if (menuLayout.getChildCount() > 0) menuLayout.removeAllViews();
            countOneScreen = adapter.getCount();

            for (int i = 0;i < countOneScreen; i++){
                View view = adapter.getView(i, null, menuLayout);
                view.setOnClickListener(this);
                menuLayout.addView(view);
            }
        }
    }

    /**
     * 清除所有选项
     */
    public void clearSelection(){
        // Resets every tab to unselected at 17dp. menuLayout must already be set, and every child
        // must carry a TextHolder tag.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            TextHolder holder = (TextHolder) menuLayout.getChildAt(i).getTag();
            holder.text.setSelected(false);
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            TextHolder holder = (TextHolder) v.getTag();
            Channel info = (Channel) holder.text.getTag();
            // Channels with an empty field id are ignored: the selection does not change and the
            // listener is not called.
            if (!TextUtils.isEmpty(info.getFieldId())){
                clearSelection();
                holder.text.setSelected(true);
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                listener.onChannelClick(info);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caching the child on each measure pass sets menuLayout even if setAdapter was never
        // called.
        menuLayout = (LinearLayout) getChildAt(0);
        }

    public void setAdapter(ChannelAdapter adapter){
        // A null or empty adapter is ignored entirely, so the previous adapter and tabs stay in
        // place.
        if(adapter != null && adapter.getCount() > 0){
            this.adapter = adapter;
            menuLayout = (LinearLayout) getChildAt(0);
            if(menuLayout.getChildCount() >0)
                menuLayout.removeAllViews();
            // The first tab is built on its own so it can be pre-selected and measured before the
            // others are added.
            View view = adapter.getView(0, null, menuLayout);
            if(view != null){
                view.setOnClickListener(this);
                TextHolder holder = (TextHolder) view.getTag();
                holder.text.setSelected(true);
                menuLayout.addView(view);
                // UNSPECIFIED specs let the tab take its natural size. For example, with
                // screenWidth 1080 and childWidth 200, countOneScreen is briefly 5.
                if(childWidth == 0 && childHeight == 0){
                    int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                    view.measure(w,h);
                    childHeight = view.getMeasuredHeight();
                    childWidth = view.getMeasuredWidth();
                    Logger.logInfo("HorizontalMenuView", view.getMeasuredWidth() + "," + view.getMeasuredHeight());
                    childHeight = view.getMeasuredHeight();
                    countOneScreen = screenWidth /childWidth;
                    Logger.logInfo("HorizontalMenuView","mScreenWitdh = "+screenWidth+" ,mCountOneScreen = "+countOneScreen+" ,mChildWidth = "+childWidth+", horizontalMenuAdapter.getCount() = "+adapter.getCount());
                }

                // Tab 0 already exists, so the loop adds indices 1 to count-1.
                countOneScreen = adapter.getCount();
                for (int i = 1;i < countOneScreen; i++){
                    View v = adapter.getView(i, null, menuLayout);
                    v.setOnClickListener(this);
                    menuLayout.addView(v);
                }

            }
        }
    }

    /**
     * With no listener set, onClick does nothing at all, not even change the selection.
     */
    public void setOnChannelClickListener(OnChannelClickListener listener){
        this.listener = listener;
    }

    /**
     * 通过频道id 设置被选中的频道
     * @param id
     */
    public void setSelectedChannelById(String id){
        // id must not be null because equals is called on it. The matching tab is selected at 18dp
        // and every other tab is reset to 17dp.
        if (menuLayout != null){
            for (int i = 0; i < menuLayout.getChildCount(); i++) {
                View view = menuLayout.getChildAt(i);
                TextHolder holder = (TextHolder) view.getTag();
                Channel info = (Channel) holder.text.getTag();
                if (id.equals(info.getFieldId())){
                    holder.text.setSelected(true);
                    holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    Logger.logInfo("HorizontalMenuView", "mScreenWitdh = " + screenWidth + " ,getScrollX() = " + HorizontalMenuView.this.getScrollX() + " ,v.getLeft()+v.getWidth() = " + (view.getLeft() + view.getWidth()));
                    // && binds tighter than ||. The view therefore scrolls when scrollX is past
                    // the tab's right edge, or when the right edge is beyond scrollX and also past
                    // screenWidth minus 60dp. For example, with scrollX 0, right edge 1000, screen
                    // 1080 and 60dp = 180px, 1000 > 900 and the strip scrolls to the tab's left
                    // edge.
                    if (getScrollX() > view.getLeft() + view.getWidth()
                            || getScrollX()< view.getLeft() + view.getWidth()
                            && (view.getLeft() + view.getWidth()) > (screenWidth - ImageUtils.dpToPx(context,60))){
                        scrollTo(view.getLeft(), 0);
                    }
                }else {
                    holder.text.setSelected(false);
                    holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                }
            }
        }
    }
}
