/*
 * Renders route view rows in a list, each with a title, description, validity period and favourite
 * checkbox. Child rows get a secondary title colour, hide their description and keep only the
 * space of the checkbox. notifyDataSetChanged rebuilds a count of rows per title, and getView
 * reads it to decide whether the validity period is shown. The counts are therefore only correct
 * after the list has been notified of its latest contents. Checkbox clicks are forwarded with the
 * row's route to the registered listener.
 */
package net.zalsatia.imbus.application.route;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.text.DateRangeFormatter;
import net.zalsatia.smarttimetable2.model.DateRange;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.Route;

public class RouteAdapter extends ArrayAdapter<RouteViewRow> {
    /**
     * The same list instance is handed to the ArrayAdapter superclass, so edits made through
     * getRoutes are seen by both.
     */
    private List<RouteViewRow> routes;
    private OnRouteCheckedChangedListener onRouteCheckedChangedListener;
    /**
     * Favourite route titles, shared by reference with the screen that updates them when
     * checkboxes change.
     */
    private Set<String> favouriteRoutes;
    /**
     * Rows per title, refilled only in notifyDataSetChanged. It stays empty until the first
     * notify, and while empty no validity is shown.
     */
    private HashMap<String, Integer> routeTitleCountMap = new HashMap<>();
    private ColorStateList primaryColorStateList;
    private ColorStateList secondaryColorStateList;
    private ColorStateList tertiaryColorStateList;
    /**
     * Captured once at construction, so validity reflects the time the adapter was created rather
     * than the time a row is drawn.
     */
    private DateTime now;

    public RouteAdapter(Context context,
                        int textViewResourceId,
                        List<RouteViewRow> routes,
                        Set<String> favouriteRoutes) {
        super(context, textViewResourceId, routes);

        this.routes = routes;
        this.favouriteRoutes = favouriteRoutes;
        primaryColorStateList = ContextCompat.getColorStateList(context, R.color.primary_text);
        secondaryColorStateList = ContextCompat.getColorStateList(context, R.color.secondary_text);
        tertiaryColorStateList = ContextCompat.getColorStateList(context, R.color.tertiary_text);

        now = DateTime.now();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RouteViewRow viewRow = routes.get(position);
        Route route = viewRow.getRoute();
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.route_row, null);
        }

        if (route != null) {
            // Zero is treated as now lying inside the route's valid period; any other value means
            // outside it.
            int validity = DateRange.compareTo(route.getValidFrom(), route.getValidTo(), now);
            TextView titleTextView = (TextView)v.findViewById(R.id.TextViewRouteRowTitle);
            TextView descriptionTextView = (TextView)v.findViewById(R.id.TextViewRouteRowDescription);
            TextView validityTextView = (TextView)v.findViewById(R.id.TextViewRouteRowValidity);
            CheckBox favouriteCheckBox = (CheckBox)v.findViewById(R.id.CheckBoxFavouriteRoute);

            int descriptionVisibility = viewRow.isChild() ? View.GONE : View.VISIBLE;
            // INVISIBLE keeps the checkbox's space in the layout, whereas GONE drops the
            // description's space entirely.
            int favouriteVisibility = viewRow.isChild() ? View.INVISIBLE : View.VISIBLE;
            descriptionTextView.setVisibility(descriptionVisibility);
            favouriteCheckBox.setVisibility(favouriteVisibility);

            ColorStateList titleFontColorStateList = viewRow.isChild()
                    ? secondaryColorStateList
                    : primaryColorStateList;
            ColorStateList validityColorStateList
                    = validity == 0 ? secondaryColorStateList
                                    : tertiaryColorStateList;

            titleTextView.setTextColor(titleFontColorStateList);

            // Colorize the route validity only if more than one route with the specified title exists or the current date is outside the specified period.
            boolean colorizeValidity = false;
            String title = route.getTitle();
            if (title != null && routeTitleCountMap.containsKey(title)) {
                Integer count = routeTitleCountMap.get(title);
                // For example, two routes titled 5 give a count of 2, so both show their validity.
                // A lone route shows its validity only when now is outside its range.
                colorizeValidity = count != null && (count > 1 || validity != 0);
            }
            // The colour is only set when the validity is shown, so a hidden validity view keeps
            // whatever colour it had before.
            if (colorizeValidity) {
                validityTextView.setTextColor(validityColorStateList);
            }
            validityTextView.setVisibility(colorizeValidity ? View.VISIBLE : View.INVISIBLE);

            if (titleTextView != null) {
                titleTextView.setText(route.getTitle());
            }

            if (descriptionTextView != null) {
                descriptionTextView.setText(route.getDescription());
            }

            if (validityTextView != null) {
                validityTextView.setText(DateRangeFormatter.format(
                        route.getValidFrom(),
                        route.getValidTo()));
            }

            // Favourites are keyed by title, so every route sharing a title shares the checked
            // state.
            boolean isFavoriteRoute = favouriteRoutes.contains(route.getTitle());

            if (favouriteCheckBox != null) {
                favouriteCheckBox.setChecked(isFavoriteRoute);
                // The row is stored on the checkbox and read back at click time, so a recycled
                // view reports the row it currently shows.
                favouriteCheckBox.setTag(viewRow);
                // A new listener is attached on each bind. The checkbox has already toggled when
                // onClick runs, so isChecked is the new state.
                favouriteCheckBox.setOnClickListener(_v -> {
                    CheckBox checkbox = (CheckBox)_v;
                    Route _route = ((RouteViewRow)checkbox.getTag()).getRoute();
                    boolean isChecked = checkbox.isChecked();
                    if (onRouteCheckedChangedListener != null) {
                        onRouteCheckedChangedListener.onRouteCheckedChanged(_route, isChecked);
                    }
                });
            }
        }

        return v;
    }

    /**
     * Returns the live backing list; callers that change it must call notifyDataSetChanged, which
     * also refreshes the title counts.
     */
    public List<RouteViewRow> getRoutes() {
        return routes;
    }

    public void setOnFavouriteRouteCheckedChangedListener(OnRouteCheckedChangedListener listener) {
        onRouteCheckedChangedListener = listener;
    }

    public OnRouteCheckedChangedListener getOnFavouriteRouteCheckedChangedListener() {
        return onRouteCheckedChangedListener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Counts are rebuilt from scratch each time; for example, rows titled A, A and B give A=2
        // and B=1.
        routeTitleCountMap.clear();
        for (RouteViewRow routeViewRow : routes) {
            String title = routeViewRow.getRoute().getTitle();
            if (routeTitleCountMap.containsKey(title)) {
                routeTitleCountMap.put(title, routeTitleCountMap.get(title) + 1);
            } else {
                routeTitleCountMap.put(title, 1);
            }
        }

        // The counts are updated before the superclass triggers redraws, so getView sees the new
        // values.
        super.notifyDataSetChanged();
    }
}
