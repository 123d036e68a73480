// Stand-in for the vendor support library's SettingsItem: a title line over a subtitle line (title from android:title).
package com.realsil.sdk.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsItem extends LinearLayout {
    private final TextView mTitle;
    private final TextView mSubTitle;

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextSize(16);
        addView(mTitle);
        mSubTitle = new TextView(context);
        mSubTitle.setTextSize(14);
        mSubTitle.setVisibility(View.GONE);
        addView(mSubTitle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        mTitle.setText(a.getText(0));
        a.recycle();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** A null subtitle hides the line. */
    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
        mSubTitle.setVisibility(subTitle == null ? View.GONE : View.VISIBLE);
    }

    public void setSubTitle(int resId) {
        setSubTitle(getContext().getString(resId));
    }
}
