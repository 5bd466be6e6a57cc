/*
 * A grey header with an icon, a tip text and a progress bar that switches between a pull tip, a
 * release tip and a loading spinner as the offset crosses headerHeight and a refresh starts and
 * ends. setParent places it above the container's top, so translating it by the offset pulls it
 * into view.
 */
package com.belrenex.views.refresh.header;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.R;

public class DefaultHeader extends BaseHeaderView {
	private int headerHeight;
	private ProgressBar progressBar;
	private ImageView tipIcon;
	private TextView tipText;
	private int state;
	private Context context;
	/**
	 * Last offset from updateOffset, compared with headerHeight by triggerRefresh and
	 * isRefreshTriggered.
	 */
	private float currentOffset;

	public DefaultHeader(@NonNull Context context) {
		this(context, null);
	}

	public DefaultHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DefaultHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		setBackgroundColor(Color.parseColor("#eeeeee"));
		this.context = context;
		// Pixel height from the default_header dimension, used as every offset threshold in this
		// class.
		headerHeight = this.context.getResources().getDimensionPixelSize(R.dimen.default_header);
		// The states used are 1 (pulling), 2 (release to refresh) and 3 (refreshing).
		state = 1;
		View headerRoot = LayoutInflater.from(context).inflate(R.layout.header_default, this, false);
		// Fixes the inflated layout at headerHeight tall, the same distance the negative margin in
		// setParent hides.
		addView(headerRoot, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		progressBar = headerRoot.findViewById(R.id.pb_loading);
		tipIcon = headerRoot.findViewById(R.id.iv_tip);
		tipText = headerRoot.findViewById(R.id.tv_tip);
	}

	@Override
	public void updateOffset(float offset) {
		currentOffset = offset;
		if (canTranslation) setTranslationY(offset);
		// Once triggerRefresh sets 3, later offsets only move the view until finishRefresh.
		if (state == 3) return;
		// A zero or negative offset resets to pulling with the pull tip, unless a refresh is
		// running.
		if (offset <= 0) {
			state = 1;
			showTip(R.string.pull_refresh);
		}
		// Pulling down past the header height moves 1 to 2, and coming back returns to 1.
		if (state == 1 && offset >= headerHeight) {
			state = 2;
			showTip(R.string.release_refresh);
		}
		// Example with headerHeight 60: offsets 30, 65, 50 give states 1, 2, 1, and a release at
		// 65 makes triggerRefresh return true.
		if (state == 2 && offset < headerHeight) {
			state = 1;
			showTip(R.string.pull_refresh);
		}
	}

	/**
	 * Hiding the progress bar here lets finishRefresh put back the icon and tip shown while
	 * pulling.
	 */
	private void showTip(int textId) {
		tipIcon.setVisibility(VISIBLE);
		tipText.setText(context.getResources().getString(textId));
		progressBar.setVisibility(GONE);
	}

	@Override
	public boolean isRefreshTriggered() {
		// An exact float match, true only when the settle animation ends at headerHeight.
		return state == 3 && currentOffset == headerHeight;
	}

	@Override
	public void setParent(ViewGroup parent) {
		// Wrap-content height, so the header takes its child's fixed headerHeight.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		// The negative margin puts the header just above the parent's top edge until it is
		// translated down.
		params.topMargin = -headerHeight;
		parent.addView(this, params);
	}

	@Override
	public boolean triggerRefresh() {
		// A release at or beyond the full header height starts refreshing.
		if ((state == 2 || state == 3) && (currentOffset >= headerHeight)) {
			state = 3;
			tipIcon.setVisibility(GONE);
			tipText.setText(context.getResources().getString(R.string.loading));
			progressBar.setVisibility(VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public void finishRefresh() {
		// Resets only the state and tip; the translation stays until the next updateOffset.
		state = 1;
		showTip(R.string.pull_refresh);
	}

	@Override
	public int getHeaderHeight() {
		return headerHeight;
	}
}
