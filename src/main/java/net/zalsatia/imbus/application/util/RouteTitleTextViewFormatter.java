/*
 * Sets a route title's text colour from colour lists fixed at construction, choosing by whether
 * the route is active.
 */
package net.zalsatia.imbus.application.util;

import android.content.res.ColorStateList;
import android.widget.TextView;

public class RouteTitleTextViewFormatter {

    private ColorStateList primaryColorStateList;
    private ColorStateList secondaryColorStateList;
    private ColorStateList tertiaryColorStateList;

    public RouteTitleTextViewFormatter(final ColorStateList primaryColorStateList,
                                       final ColorStateList secondaryColorStateList,
                                       final ColorStateList tertiaryColorStateList) {
        this.primaryColorStateList = primaryColorStateList;
        this.secondaryColorStateList = secondaryColorStateList;
        this.tertiaryColorStateList = tertiaryColorStateList;
    }

    /**
     * Only the text colour changes, so text and visibility stay as the caller set them; a null
     * view throws NullPointerException.
     */
    public void updateTextView(TextView textView, boolean active) {
        if (active) {
            textView.setTextColor(primaryColorStateList);
        } else {
            textView.setTextColor(secondaryColorStateList);
        }
    }

    public ColorStateList getPrimaryColorStateList() {
        return primaryColorStateList;
    }

    public ColorStateList getSecondaryColorStateList() {
        return secondaryColorStateList;
    }

    public ColorStateList getTertiaryColorStateList() {
        return tertiaryColorStateList;
    }
}
