/*
 * Plain ScrollView with only the constructor that layout inflation uses, so it can be placed in
 * XML and adds no behaviour.
 */
package com.dortanor.yuanqiutianxia.ui.vrec;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BottomScrollView extends ScrollView {

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
