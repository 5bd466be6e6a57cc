/*
 * A ViewPager whose swiping can be switched off. When `scrollEnabled` is false, both touch hooks
 * report the event as unhandled without calling the pager. An IllegalArgumentException thrown by
 * the pager's own touch handling is caught and treated as unhandled too.
 */
package com.alrilio.downloader.videodownloader.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean scrollEnabled = true;// true:可滑动 false:禁止滑动

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Short-circuit evaluation means the pager never sees the event while scrolling is
            // disabled.
            return scrollEnabled && super.onInterceptTouchEvent(event);

        } catch (IllegalArgumentException e) {
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Same gate as above, so a disabled pager also ignores drags that it had not
            // intercepted.
            return scrollEnabled && super.onTouchEvent(event);

        } catch (IllegalArgumentException e) {
            return false;
        }
    }

}
