/*
 * Single-method hook that lets the caller withhold a touch move from child views based on its
 * start and current points.
 */
package unnamed;

/**
 * Asked by BounceLayout on every move: true when the move, from the down point to the current
 * point, is not forwarded to the children and the layout may pull.
 */
public interface EventForwardingHelper {
    boolean notForwarding(float downX, float downY, float currentX, float currentY);
}
