/*
 * Maps a route category string to a colour resource, resolved through ContextCompat for the given
 * context.
 */
package net.zalsatia.imbus.application.route;

import android.content.Context;

import androidx.core.content.ContextCompat;

import net.zalsatia.imbus.application.R;

public class RouteCategoryColor {
    public static int getColor(Context context, String routeCategory) {
        if ("bus".equals(routeCategory)) {
            return ContextCompat.getColor(context, R.color.bus_color);
        }

        if ("tram".equals(routeCategory)) {
            return ContextCompat.getColor(context, R.color.tram_color);
        }

        if ("night-bus".equals(routeCategory)) {
            return ContextCompat.getColor(context, R.color.nightbus_color);
        }

        // Reached for null and any unmatched string, since equals is called on the literals; only
        // bus, tram and night-bus have their own colours.
        return ContextCompat.getColor(context, R.color.unknown_color);
    }
}
