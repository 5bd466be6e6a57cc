/*
 * Default ScrollChecker that works on any View by asking it whether it can scroll further.
 */
package unnamed;

import android.view.View;

/**
 * Edges of any scrolling view, read through canScrollVertically.
 */
public class ContentScrollChecker implements ScrollChecker {
    @Override
    public boolean isScrollToTop(View contentView) {
        // Direction -1 is up and 1 is down.
        return !contentView.canScrollVertically(-1);
    }

    @Override
    public boolean isScrollToBottom(View contentView) {
        return !contentView.canScrollVertically(1);
    }
}
