/*
 * Builds a vertical tile that shows either an icon or a number above a name label, inflated from
 * custom_cvit and styled from the CustomImageText attributes. The constructor reads both the
 * normal and the selected icon ids and keeps them in fields. setSelected later uses them to swap
 * the icon and the name color. setTv_value switches the tile between its icon mode and its number
 * mode at runtime.
 */
package com.dortanor.yuanqiutianxia.ui.my.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;

public class CustomVerticalImageText extends LinearLayout {
    private LayoutInflater inflater;
    private ImageView iconView;
    private TextView valueView;
    private TextView nameView;
    /**
     * Both ids are 0 when the attribute is absent; setSelected relies on these values after
     * construction.
     */
    private int unselectedIconRes = 0, selectedIconRes = 0;

    public CustomVerticalImageText(Context context) {
        this(context, null);
    }

    public CustomVerticalImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomVerticalImageText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        if (!isInEditMode()) {
            inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.custom_cvit, this);
            iconView = (ImageView) view.findViewById(R.id.iv_cvit_icon);
            valueView = (TextView) view.findViewById(R.id.tv_cvit_value);
            nameView = (TextView) view.findViewById(R.id.tv_cvit_name);
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomImageText);
            String valueText = array.getString(R.styleable.CustomImageText_chit_c_value);
            String nameText = array.getString(R.styleable.CustomImageText_chit_d_name);
            unselectedIconRes = array.getResourceId(R.styleable.CustomImageText_chit_a_icon, 0);
            selectedIconRes = array.getResourceId(R.styleable.CustomImageText_chit_b_selected_icon, 0);
            // This makes the same choice setSelected makes: the selected icon when the view is
            // selected and one exists, and otherwise the normal icon if one was given.
            if (isSelected() && selectedIconRes != 0) {
                iconView.setBackgroundResource(selectedIconRes);
            } else if (unselectedIconRes != 0) {
                iconView.setBackgroundResource(unselectedIconRes);
            }
            // The icon and the value never show together: a non-empty value hides the icon, and an
            // empty or missing value shows the icon.
            if (TextUtils.isEmpty(valueText)) {
                iconView.setVisibility(View.VISIBLE);
                valueView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.GONE);
                valueView.setVisibility(View.VISIBLE);
                valueView.setText(valueText);
            }
            // The name color is set only when a name was given, using the same two colors
            // setSelected switches between.
            if (nameText != null && !nameText.equals("")) {
                if (isSelected()){
                    nameView.setTextColor(getResources().getColor(R.color.hm_text_sel));
                }else {
                    nameView.setTextColor(getResources().getColor(R.color.text_black6));
                }
                nameView.setText(nameText);
            }
            float size = array.getDimension(R.styleable.CustomImageText_chit_e_name_size, 0);
            if (size != 0 && size != 0f) {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            array.recycle();
        }
    }

    /**
     * Calls super first so the view's selected state is updated, then restyles the icon and the
     * name to match it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            nameView.setTextColor(getResources().getColor(R.color.hm_text_sel));
            // A selected tile with no selected icon keeps its normal icon; for example,
            // selectedIconRes 0 and unselectedIconRes R falls back to R.
            iconView.setBackgroundResource(selectedIconRes != 0 ? selectedIconRes : unselectedIconRes);
        } else {
            // If no normal icon was given this passes 0, which removes the background.
            iconView.setBackgroundResource(unselectedIconRes);
            nameView.setTextColor(getResources().getColor(R.color.text_black6));
        }
    }

    /**
     * An empty or null value puts the tile back in icon mode and leaves "0" as hidden text; any
     * other value replaces the icon with that text.
     */
    public void setTv_value(String value) {
        if (TextUtils.isEmpty(value)) {
            valueView.setText("0");
            valueView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }else{
            valueView.setText(value);
            valueView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        }
    }
}
