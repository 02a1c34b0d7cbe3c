/*
 * Builds a horizontal row holding an icon, a name label and a value text by inflating custom_chit
 * into this LinearLayout, then styles it from the CustomImageText XML attributes. The icon, name
 * and name size come from layout XML once, at construction, and only the value text can be changed
 * later through setTv_text.
 */
package com.dortanor.yuanqiutianxia.ui.my.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.utils.Logger;

public class CustomHorizontalImageText extends LinearLayout {

    private LayoutInflater inflater;
    private ImageView iconView;
    private TextView nameView;
    private TextView textView;

    public CustomHorizontalImageText(Context context) {
        this(context, null);
    }

    public CustomHorizontalImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomHorizontalImageText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // In the layout editor nothing is inflated and every view field stays null, which is why
        // setTv_text checks for null.
        if (!isInEditMode()) {
            inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.custom_chit, this);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            textView = (TextView) view.findViewById(R.id.tv_text);
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomImageText);
            // A resource id of 0 means the attribute was not set, so the icon is left without a
            // background.
            int backgroundId = array.getResourceId(R.styleable.CustomImageText_chit_a_icon, 0);
            String name = array.getString(R.styleable.CustomImageText_chit_d_name);
            if (backgroundId != 0) {
                iconView.setBackgroundResource(backgroundId);
            }
            if (name != null && !name.equals("")) {
                nameView.setText(name);
            }
            // getDimension already converts to pixels, so the size is applied as PX to avoid
            // scaling it twice; for example, 14sp with a scaled density of 2 arrives as 28f and is
            // set as 28px.
            float size = array.getDimension(R.styleable.CustomImageText_chit_e_name_size, 0);
            Logger.logInfo("CHIT", "dimension = " + size);
            if (size != 0 && size != 0f) {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            array.recycle();
        }
    }

    /**
     * Sets the value text. It does nothing when the views were never inflated, as in the layout
     * editor.
     */
    public void setTv_text(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
