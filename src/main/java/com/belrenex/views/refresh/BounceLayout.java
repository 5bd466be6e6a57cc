/*
 * Turns vertical drags into a damped pull once the content view can no longer scroll in the drag
 * direction. The pull offset scrolls this layout and is fed to an optional header and footer. On
 * release, a Scroller animates back to zero or to rest at the header or footer height. While that
 * animation runs, computeScroll asks the header or footer whether it is triggered and then calls
 * startRefresh or startLoadingMore once. The forwarding helper, scroll checker and content view
 * must all be set before any of this runs. Until then, touches behave as in a plain FrameLayout.
 * finishRefresh ends a refresh and scrolls back.
 */
package com.belrenex.views.refresh;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.belrenex.views.refresh.footer.BaseFooterView;
import com.belrenex.views.refresh.header.BaseHeaderView;

import unnamed.BounceCallback;
import unnamed.EventForwardingHelper;
import unnamed.ScrollChecker;

public class BounceLayout extends FrameLayout {
	private int touchSlop;
	/**
	 * 阻尼系数
	 */
	private float dampingCoefficient = 3.5f;
	/**
	 * 下拉距离
	 */
	private float pullOffset;
	private float currentY;
	private float lastY;
	private float initialY;
	private float downY;
	private float downX;
	/**
	 * Set in onSizeChanged; pullOffset divided by this gives the ratio that makes damping grow as
	 * the pull gets longer.
	 */
	private float viewHeight;
	private Scroller scroller;
	private ScrollChecker scrollChecker;
	private EventForwardingHelper eventForwardingHelper;
	private View contentView;
	private BaseHeaderView headerView;
	private BounceCallback bounceCallback;
	private BaseFooterView footerView;
	/**
	 * Keeps the start callbacks from firing twice for one pull; finishRefresh clears it.
	 */
	private boolean refreshTriggered;
	/**
	 * Set when a move of the current gesture was not handled by this layout,
	 * so the following moves are passed on to the children.
	 */
	private boolean forwardDisabled;
	private boolean forwardDefault = true;
	private boolean disallowBounce;
	/**
	 * A pointer index, not a pointer id, passed to getY to read the finger that drives the pull.
	 */
	private int activePointer;
	/**
	 * Makes the next move take its lastY from the new pointer, so switching fingers adds no jump
	 * to the offset; applyPull clears it.
	 */
	private boolean pointerChanged;
	/**
	 * True from the first applied pull until release or finishRefresh; it keeps moves on the pull
	 * path and makes computeScroll skip its work.
	 */
	private boolean pulling;

	public BounceLayout(@NonNull Context context) {
		this(context, null);
	}

	public BounceLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BounceLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initScroller(context, attrs, defStyleAttr);
	}

	private void initScroller(Context context, AttributeSet attrs, int defStyleAttr) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any of the three missing means no bounce handling at all.
		if (eventForwardingHelper == null || scrollChecker == null || contentView == null) return super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				forwardDisabled = false;
				activePointer = 0;
				downY = ev.getY();
				downX = ev.getX();
				initialY = ev.getY();
				lastY = downY;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				activePointer = ev.getActionIndex();
				lastY = ev.getY(activePointer);
				pointerChanged = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// lastY is updated on every branch below, so each move adds only the distance
				// since the previous event.
				currentY = ev.getY(activePointer);
				if (pointerChanged) {
					lastY = currentY;
				}
				if ((eventForwardingHelper.notForwarding(downX, downY, ev.getX(), ev.getY())
						&& !forwardDisabled)
						|| pulling) {
					if (canBounce(ev.getY(activePointer))) {
						lastY = currentY;
						return super.dispatchTouchEvent(ev);
					}
					applyPull(ev);
					lastY = currentY;
					return true;
				}
				// forwardDefault is true here, so after one forwarded move the rest of the gesture
				// goes to the children until the next down.
				forwardDisabled = forwardDefault;
				lastY = currentY;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				pointerChanged = true;
				if (ev.getPointerCount() == 2) {
					activePointer = 0;
					// Leaving two pointers means one remains, so pull tracking goes back to index
					// 0; pointerChanged makes the next move take lastY from it.
					lastY = initialY;
					break;
				}
				if (activePointer == ev.getActionIndex()) {
					activePointer = 0;
					lastY = initialY;
					break;
				}
				activePointer = ev.getPointerCount() - 1 - 1;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				pulling = false;
				forwardDisabled = false;
				if (headerView != null && headerView.triggerRefresh()) {
					if (disallowBounce) {
						if (!refreshTriggered) {
							bounceCallback.startRefresh();
							refreshTriggered = true;
						}
						break;
					}
					// Ends with the header fully shown: with scrollY -300 and header height 150,
					// dy is 150 and the scroll stops at -150.
					scroller.startScroll(0, getScrollY(), 0, -(getScrollY() + headerView.getHeaderHeight()), 500);
					invalidate();
					break;
				} else if (footerView != null && footerView.triggerLoad()) {
					if (disallowBounce) {
						if (!refreshTriggered) {
							bounceCallback.startLoadingMore();
							refreshTriggered = true;
						}
						break;
					}
					// Ends with the footer fully shown: with scrollY 200 and footer height 120, dy
					// is -80 and the scroll stops at 120.
					scroller.startScroll(0, getScrollY(), 0, -(getScrollY() - footerView.getFooterHeight()), 500);
					invalidate();
					break;
				}
				scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 500);
				invalidate();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action!=MotionEvent.ACTION_CANCEL&&action!=MotionEvent.ACTION_UP){
			return super.onInterceptTouchEvent(ev);
		}
		// Intercepting the up or cancel after a pull makes the children receive ACTION_CANCEL
		// instead of the original event.
		if (pullOffset != 0){
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * @param currentY current active pointer's Y coordinates
	 */
	private boolean canBounce(float currentY) {
		// Despite its name, true means this layout should not pull and the event goes to the
		// children. False means applyPull runs.
		boolean pullDown = lastY < currentY;
		// Already scrolled by a pull, so the pull keeps going in either direction.
		if (getScrollY() != 0) return false;
		if (pullDown && scrollChecker.isScrollToTop(contentView)) return false;
		if (!pullDown && scrollChecker.isScrollToBottom(contentView)) return false;
		if (lastY == currentY) return false;
		// With bounce disallowed the offset still grows, since nothing is scrolled; a pull already
		// under way continues.
		if (disallowBounce && pullOffset != 0) return false;
		return true;
	}

	/**
	 * Adds the damped move distance to the pull offset and updates header and footer.
	 */
	private void applyPull(MotionEvent ev) {
		pulling = true;
		float deta = currentY - lastY;
		// Worked example with viewHeight 1000, coefficient 3.5 and a move of 35: at offset 0
		// damping is 1 and the step is 10; at offset 500 damping is 2 and the step is 5.
		float offsetRatio = Math.abs(pullOffset / viewHeight);
		if (offsetRatio == 1) offsetRatio = Integer.MIN_VALUE;
		float damping = 1 / (1 - offsetRatio);
		deta = deta / (dampingCoefficient * damping);
		// A step that would carry the offset across zero stops it at zero instead. For example,
		// offset 4 with a step of -6 gives 0, not -2.
		if (pullOffset * (deta + pullOffset) < 0) {
			pullOffset = 0;
		} else pullOffset += deta;
		if (!disallowBounce) {
			// Positive offset (pulling down) scrolls the content down, showing the area above it
			// where the header sits.
			scrollTo(0, (int) -pullOffset);
		}
		pointerChanged = false;
		if (headerView != null) {
			headerView.updateOffset(pullOffset);
		}
		if (footerView != null) {
			footerView.updateOffset(pullOffset);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clickable views consume ACTION_DOWN, so the later moves of the gesture keep arriving
		// through dispatchTouchEvent.
		setClickable(true);
		for (int i = 0; i < getChildCount(); i++) {
			if (!getChildAt(i).isClickable()) getChildAt(i).setClickable(true);
		}
		viewHeight = h;
	}

	@Override
	public void computeScroll() {
		// While pulling, including after a refresh or load has started, the settle animation is
		// held until finishRefresh clears the flag.
		if (pulling) return;
		if (scroller.computeScrollOffset()) {
			// pullOffset mirrors the animated scroll so the header and footer follow the settle
			// animation.
			pullOffset = -scroller.getCurrY();
			scrollTo(0, scroller.getCurrY());
			invalidate();
			if (headerView != null) {
				headerView.updateOffset(pullOffset);
				if (headerView.isRefreshTriggered() && !refreshTriggered) {
					bounceCallback.startRefresh();
					// Setting pulling freezes the scroll where the trigger happened until
					// finishRefresh.
					pulling = true;
					refreshTriggered = true;
				}
			}
			if (footerView != null) {
				footerView.updateOffset(pullOffset);
				if (footerView.isLoadTriggered() && !refreshTriggered) {
					bounceCallback.startLoadingMore();
					pulling = true;
					refreshTriggered = true;
				}
			}
		}
	}

	public void setScrollChecker(ScrollChecker scrollChecker, View contentView) {
		this.scrollChecker = scrollChecker;
		this.contentView = contentView;
	}

	public void setEventForwardingHelper(EventForwardingHelper eventForwardingHelper) {
		this.eventForwardingHelper = eventForwardingHelper;
	}

	public void setHeaderView(BaseHeaderView headerView, ViewGroup parent) {
		this.headerView = headerView;
		if (this.headerView != null) {
			headerView.setParent(parent);
			if (disallowBounce){
				headerView.setCanTranslation(false);
			}
		}
	}

	public void setFooterView(BaseFooterView footerView, ViewGroup parent) {
		this.footerView = footerView;
		if (this.footerView != null) {
			footerView.setParent(parent);
			if (disallowBounce){
				footerView.setCanTranslation(false);
			}
		}
	}

	public void setBounceCallBack(BounceCallback callBack) {
		this.bounceCallback = callBack;
	}

	public void finishRefresh(){
		// headerView must have been set, since it is used without a null check.
		headerView.finishRefresh();
		refreshTriggered =false;
		pulling = false;
		if (disallowBounce){
			pullOffset = 0;
			headerView.updateOffset(0);
		}else {
			// Waits 800 ms, then scrolls back to zero over 300 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
					invalidate();
				}
			},800);
		}
	}

	public void setDampingCoefficient(float dampingCoefficient) {
		this.dampingCoefficient = dampingCoefficient;
	}

	/**
	 * When true the content is not scrolled while pulling, and a header or footer set afterwards
	 * has its translation disabled.
	 */
	public void setDisallowBounce(boolean disallowBounce) {
		this.disallowBounce = disallowBounce;
	}
}
