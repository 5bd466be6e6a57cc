/*
 * Abstract FrameLayout for pull-to-refresh headers; subclasses hold the refresh state and update
 * their own views from the calls they receive.
 */
package com.belrenex.views.refresh.header;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Header contract for BounceLayout: updateOffset gets the pull offset, triggerRefresh is asked on
 * release, isRefreshTriggered is checked while the settle animation runs, and finishRefresh ends
 * a refresh.
 */
public abstract class BaseHeaderView extends FrameLayout {

	/**
	 * Read by subclasses such as DefaultHeader, which move the view by the offset only while it is
	 * true.
	 */
	protected boolean canTranslation = true;

	public BaseHeaderView(@NonNull Context context) {
		this(context, null);
	}

	public BaseHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setCanTranslation(boolean canTranslation) {
		this.canTranslation = canTranslation;
	}

	/**
	 * @param offset positive value appear when pull down
	 */
	public abstract void updateOffset(float offset);

	public abstract boolean isRefreshTriggered();

	public abstract boolean triggerRefresh();

	public abstract void finishRefresh();

	/**
	 * The offset threshold; DefaultHeader returns its default_header dimension in pixels.
	 */
	public abstract int getHeaderHeight();

	/**
	 * Lets the header add itself to the container with layout params it chooses.
	 */
	public abstract void setParent(ViewGroup parent);
}
