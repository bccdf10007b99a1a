/*
 * Callback for showing or hiding an indeterminate progress indicator, optionally animated.
 */
package net.zalsatia.imbus.application;

public interface IndeterminateProgress {
    void setIndeterminateProgressVisibility(boolean visibility, boolean animate);
}
