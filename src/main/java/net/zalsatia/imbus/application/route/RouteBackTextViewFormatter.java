/*
 * Sets a text view's background to its route category colour, and clears the background for
 * categories RouteCategory does not recognise. A null view is ignored.
 */
package net.zalsatia.imbus.application.route;

import android.content.Context;
import android.widget.TextView;

import net.zalsatia.smarttimetable2.model.RouteCategory;

public class RouteBackTextViewFormatter {
    public static void updateTextView(Context context, TextView textView, String category) {
        if (textView != null) {
            if (RouteCategory.isKnown(category)) {
                int color = RouteCategoryColor.getColor(context, category);
                textView.setBackgroundColor(color);
            } else {
                textView.setBackgroundDrawable(null);
            }
        }
    }
}
