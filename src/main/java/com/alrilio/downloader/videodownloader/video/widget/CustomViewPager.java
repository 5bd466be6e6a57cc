package com.alrilio.downloader.videodownloader.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * When false, touches are neither intercepted nor handled, so the pager cannot be swiped.
     */
    private boolean scanScrollEnabled = true;// ture:可滑动 false:禁止滑动

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.scanScrollEnabled = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return scanScrollEnabled && super.onInterceptTouchEvent(event);

        } catch (IllegalArgumentException e) {
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return scanScrollEnabled && super.onTouchEvent(event);

        } catch (IllegalArgumentException e) {
            return false;
        }
    }

}
