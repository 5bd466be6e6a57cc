/*
 * Hosts a single BounceLayout that fills this frame and passes the scroll checker, forwarding
 * helper and callback setters straight through to it. The inner layout does all the touch handling
 * and scrolling; this class holds no state of its own besides that child.
 */
package com.belrenex.views.refresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.BounceCallback;
import unnamed.EventForwardingHelper;
import unnamed.ScrollChecker;

public class BounceHolderLayout extends FrameLayout {

	private BounceLayout bounceLayout;

	public BounceHolderLayout(@NonNull Context context) {
		this(context, null);
	}

	public BounceHolderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BounceHolderLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		// The inner layout is built with the same attributes and style as this holder, then added
		// at full width and height so it covers the whole frame.
		bounceLayout=new BounceLayout(context,attrs,defStyleAttr);
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(bounceLayout,params);
	}

	/**
	 * Only passes the helper on; BounceLayout handles touches as a plain FrameLayout until this
	 * helper and the scroll checker are set.
	 */
	public void setEventForwardingHelper(EventForwardingHelper forwardingHelper) {
		bounceLayout.setEventForwardingHelper(forwardingHelper);
	}

	/**
	 * contentView is the view the checker is asked about when BounceLayout decides whether it may
	 * still scroll.
	 */
	public void setScrollChecker(ScrollChecker scrollChecker, View contentView) {
		bounceLayout.setScrollChecker(scrollChecker, contentView);
	}

	public void setRefreshCallBack(BounceCallback callBack) {
		bounceLayout.setBounceCallBack(callBack);
	}
}
