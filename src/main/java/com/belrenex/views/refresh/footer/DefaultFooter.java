/*
 * Default footer that is placed just below the parent's bottom edge and slides into view as the
 * offset goes negative. It switches between state 5 and state 6 as the pull crosses its own
 * height. A release beyond that height moves it to state 7, which shows a progress bar and stops
 * further state changes in updateOffset.
 */
package com.belrenex.views.refresh.footer;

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

public class DefaultFooter extends BaseFooterView {
	private int footerHeight;
	private ProgressBar progressBar;
	private ImageView tipIcon;
	private TextView tipText;
	private int state;
	private Context context;
	private float currentOffset;

	public DefaultFooter(@NonNull Context context) {
		this(context, null);
	}

	public DefaultFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DefaultFooter(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		setBackgroundColor(Color.parseColor("#eeeeee"));
		this.context = context;
		// The height is read from a dimension resource and sets the root height, the negative
		// bottom margin and the trigger distance.
		footerHeight = this.context.getResources().getDimensionPixelSize(R.dimen.default_footer);
		state = 5;
		View footerRoot = LayoutInflater.from(context).inflate(R.layout.footer_default, this, false);
		addView(footerRoot, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		progressBar = footerRoot.findViewById(R.id.pb_loading);
		tipIcon = footerRoot.findViewById(R.id.iv_tip);
		tipText = footerRoot.findViewById(R.id.tv_tip);
	}

	@Override
	public void updateOffset(float offset) {
		currentOffset=offset;
		if (canTranslation)setTranslationY(offset);
		// In state 7 only the translation follows the offset.
		if (state == 7) return;
		if (offset >= 0) {
			state = 5;
			tipIcon.setVisibility(GONE);
			tipText.setText(context.getResources().getString(R.string.load_more));
			progressBar.setVisibility(GONE);
		}
		// Reaching exactly -footerHeight (say -120 with a 120 px height) sets state 6, but the
		// check below turns it straight back to 5; -130 stays at 6.
		if (state == 5 && offset <= -footerHeight) {
			state = 6;
			tipIcon.setVisibility(GONE);
			tipText.setText(context.getResources().getString(R.string.load_more));
			progressBar.setVisibility(GONE);
		}
		if (state == 6 && offset >= -footerHeight) {
			state = 5;
			tipIcon.setVisibility(GONE);
			tipText.setText(context.getResources().getString(R.string.load_more));
			progressBar.setVisibility(GONE);
		}
	}

	@Override
	public boolean isLoadTriggered() {
		// The exact match holds where BounceLayout's release scroll comes to rest, at scrollY
		// equal to the footer height, which gives an offset of -footerHeight.
		return state==7&& currentOffset ==-footerHeight;
	}

	@Override
	public void setParent(ViewGroup parent) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		// The negative margin puts the footer just below the parent's bottom edge until it is
		// translated.
		params.bottomMargin = -footerHeight;
		parent.addView(this, params);
	}

	@Override
	public boolean triggerLoad() {
		// Only a footer already in state 6 or 7 and pulled at least its own height can start
		// loading.
		if ((state==6||state==7)&&(currentOffset <=-footerHeight)){
			state = 7;
			tipIcon.setVisibility(GONE);
			tipText.setText(context.getResources().getString(R.string.loading));
			progressBar.setVisibility(VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public int getFooterHeight() {
		return footerHeight;
	}
}
