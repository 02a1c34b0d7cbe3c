// Stand-in for FlycoTabLayout's SlidingTabLayout (not served by the registry): a horizontal strip of TextView tabs
// bound to a ViewPager; tapping a tab turns the pager, turning the pager marks the tab.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    private float tabWidth;
    private OnTabSelectListener listener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Width of each tab, in dp. */
    public void setTabWidth(float tabWidth) {
        this.tabWidth = tabWidth;
    }

    /**
     * Unlike FlycoTabLayout, which throws IllegalStateException for a null ViewPager or adapter,
     * empty titles or a title count unequal to the adapter's, this stub checks none; an unset tab
     * width gives zero-wide tabs, where the library wraps them to content.
     */
    public void setViewPager(ViewPager vp, String[] titles) {
        viewPager = vp;
        tabsContainer.removeAllViews();
        int width = (int) (tabWidth * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager.getCurrentItem() != position) {
                        viewPager.setCurrentItem(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        markTab(vp.getCurrentItem());
    }

    public void setCurrentTab(int currentTab) {
        viewPager.setCurrentItem(currentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void markTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            // Fixed colours here; the library reads them from attributes.
            tab.setTextColor(i == position ? Color.WHITE : 0xAAFFFFFF);
        }
    }
}
