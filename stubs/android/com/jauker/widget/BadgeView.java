/*
 * Stand-in for the BadgeView library, which no registry serves: a count label in the target view.
 */
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BadgeView extends TextView {
    public BadgeView(Context context) {
        super(context);
        setBackgroundColor(Color.RED);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setVisibility(View.GONE);
    }

    public void setTargetView(View target) {
        if (getParent() == null) {
            ((ViewGroup) target).addView(this);
        }
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
