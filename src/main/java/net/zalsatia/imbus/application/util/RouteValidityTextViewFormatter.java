/*
 * Shows or hides a route's validity period in one TextView. When visible, the dates are formatted
 * by DateRangeFormatter and coloured secondary for an active route or tertiary otherwise. When
 * hidden, the view becomes INVISIBLE, which keeps its layout space, and its previous text and
 * colour remain.
 */
package net.zalsatia.imbus.application.util;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import net.zalsatia.imbus.application.text.DateRangeFormatter;
import net.zalsatia.smarttimetable2.model.DateTime;

public class RouteValidityTextViewFormatter {

    private ColorStateList primaryColorStateList;
    private ColorStateList secondaryColorStateList;
    private ColorStateList tertiaryColorStateList;

    public RouteValidityTextViewFormatter(final ColorStateList primaryColorStateList,
                                          final ColorStateList secondaryColorStateList,
                                          final ColorStateList tertiaryColorStateList) {
        this.primaryColorStateList = primaryColorStateList;
        this.secondaryColorStateList = secondaryColorStateList;
        this.tertiaryColorStateList = tertiaryColorStateList;
    }

    /**
     * validFrom and validTo are read only when visible is true, so a hiding call never passes them
     * to the formatter.
     */
    public void updateTextView(TextView textViewValidity, boolean visible, DateTime validFrom, DateTime validTo, boolean active) {
        if (visible) {
            String textValidity = DateRangeFormatter.format(validFrom, validTo);
            textViewValidity.setText(textValidity);
            if (active) {
                textViewValidity.setTextColor(secondaryColorStateList);
            } else {
                textViewValidity.setTextColor(tertiaryColorStateList);
            }
            textViewValidity.setVisibility(View.VISIBLE);
        } else {
            textViewValidity.setVisibility(View.INVISIBLE);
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
