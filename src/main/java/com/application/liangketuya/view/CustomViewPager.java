/*
 * Sizes the pager to its current page. Pages register their root view by index, and onMeasure
 * measures the current one with unbounded height, then fixes the pager to exactly that height.
 * When no view is registered for the current index, the parent's height spec is passed on
 * unchanged.
 */
package com.application.liangketuya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager as tall as its current page. Each page registers its view under its index.
 */
public class CustomViewPager extends ViewPager {
    /**
     * Keys are page indexes; registering again for the same index replaces the earlier view.
     */
    private final Map<Integer, View> objects = new HashMap<>();

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(View view, int position) {
        objects.put(position, view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View view = objects.get(getCurrentItem());
        if (view != null) {
            // UNSPECIFIED lets the page report its full content height rather than the space
            // offered. For example, a page whose rows total 900 px measures 900 even inside a 600
            // px slot.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // EXACTLY then forces the pager itself to that measured height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
