/*
 * Defines the footer contract BounceLayout drives. The footer gets the pull offset on pull and
 * settle steps, is asked through triggerLoad on release, and is checked with isLoadTriggered while
 * the settle animation runs. Its height is where that animation stops.
 */
package com.belrenex.views.refresh.footer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseFooterView extends FrameLayout {

	/**
	 * BounceLayout sets this to false when bounce is disallowed.
	 */
	protected boolean canTranslation = true;

	public BaseFooterView(@NonNull Context context) {
		this(context, null);
	}

	public BaseFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setCanTranslation(boolean canTranslation) {
		this.canTranslation = canTranslation;
	}

	/**
	 * @param offset negative value appear when slide up
	 */
	public abstract void updateOffset(float offset);

	public abstract boolean isLoadTriggered();

	public abstract boolean triggerLoad();

	public abstract int getFooterHeight();

	public abstract void setParent(ViewGroup parent);
}
