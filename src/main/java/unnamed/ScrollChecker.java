/*
 * Pair of checks that say, per content view, whether it can scroll no further toward the top or
 * the bottom.
 */
package unnamed;

import android.view.View;

/**
 * Tells BounceLayout whether its content view is at an edge, so a pull may start there.
 */
public interface ScrollChecker {
    boolean isScrollToTop(View contentView);

    boolean isScrollToBottom(View contentView);
}
