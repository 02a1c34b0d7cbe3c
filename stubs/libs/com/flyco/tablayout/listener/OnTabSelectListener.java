// Stand-in for FlycoTabLayout's tab listener: onTabSelect(int) = a tab was selected, onTabReselect(int) = the
// current tab was tapped again.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
