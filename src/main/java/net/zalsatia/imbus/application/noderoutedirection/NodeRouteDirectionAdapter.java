/*
 * Feeds a ListView with a flat list of two kinds of rows: route headers and the direction rows
 * below them, each kind with its own layout. The update worker builds the list, and
 * NodeRouteDirectionAdapterSetItemsRunnable swaps it in on the UI thread. Recycled views stay
 * matched to their layout because getItemViewType returns the row type's value out of
 * getViewTypeCount's two. The three text formatters are made once from the same three theme color
 * lists.
 */
package net.zalsatia.imbus.application.noderoutedirection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.model.DepartureDateTime;
import net.zalsatia.imbus.application.route.RouteBackTextViewFormatter;
import net.zalsatia.imbus.application.util.DepartureTextViewFormatter;
import net.zalsatia.imbus.application.util.RouteTitleTextViewFormatter;
import net.zalsatia.imbus.application.util.RouteValidityTextViewFormatter;
import net.zalsatia.smarttimetable2.model.Route;

public class NodeRouteDirectionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, with room for 128 rows, so getCount is 0 until the first update; setItems
     * later replaces the whole list object.
     */
    private List<NodeRouteDirectionViewRow> items;
    private DepartureTextViewFormatter departureTextViewFormatter;
    private RouteTitleTextViewFormatter routeTitleTextViewFormatter;
    private RouteValidityTextViewFormatter routeValidityTextViewFormatter;

    public NodeRouteDirectionAdapter(Context context) {
        super();

        this.context = context;
        this.items = new ArrayList<NodeRouteDirectionViewRow>(128);

        // The primary, secondary and tertiary text colors are passed alike to all three
        // formatters, which pick among them per row.
        ColorStateList primaryText = ContextCompat.getColorStateList(this.context, R.color.primary_text);
        ColorStateList secondaryText = ContextCompat.getColorStateList(this.context, R.color.secondary_text);
        ColorStateList tertiaryText = ContextCompat.getColorStateList(this.context, R.color.tertiary_text);

        this.departureTextViewFormatter = new DepartureTextViewFormatter(primaryText, secondaryText, tertiaryText);
        this.routeTitleTextViewFormatter = new RouteTitleTextViewFormatter(primaryText, secondaryText, tertiaryText);
        this.routeValidityTextViewFormatter = new RouteValidityTextViewFormatter(primaryText, secondaryText, tertiaryText);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is reused as is; ListView only hands back a view made for the
        // same view type, so it has the right layout.
        View view = convertView;
        NodeRouteDirectionViewRow item = this.items.get(position);
        NodeRouteDirectionViewRowType itemViewType = item.getRowType();

        if (NodeRouteDirectionViewRowType.ITEM_VIEW_TYPE_ROUTE == itemViewType) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent, the row layout's own root layout_* attributes are ignored
                // and the ListView supplies default layout params.
                view = inflater.inflate(R.layout.node_route_direction_route_row, null);
            }
            if (item != null) {
                Route route = item.getRoute();
                TextView back = view.findViewById(R.id.TextViewNodeRouteDirectionViewRowRouteBack);
                // The route header's back view is styled from the route category, and the title
                // and validity text from the validity flags the builder set.
                RouteBackTextViewFormatter.updateTextView(this.context, back, route.getCategory());

                TextView title = view.findViewById(R.id.TextViewNodeRouteDirectionViewRowRouteTitle);
                title.setText(route.getTitle());
                routeTitleTextViewFormatter.updateTextView(title, item.isRouteValid());

                TextView validity = view.findViewById(R.id.TextViewNodeRouteDirectionViewRowRouteValidity);
                // Validity text shows when the builder marked it visible, meaning the route is out
                // of date or another route shares its title.
                routeValidityTextViewFormatter.updateTextView(
                    validity,
                    item.isRouteValidityVisible(),
                    route.getValidFrom(),
                    route.getValidTo(),
                    item.isRouteValid()
                );
            }
        }
        else if (NodeRouteDirectionViewRowType.ITEM_VIEW_TYPE_DIRECTION == itemViewType) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.nodetimetable_item_row, null);
            }
            if (item != null) {
                TextView title = view.findViewById(R.id.TextViewNodeTimetableTitle);
                // Direction titles get a "» " prefix so they read as children of the route header
                // above.
                title.setText("\u00BB " + item.getNodeTimetableViewRow().getRouteDirectionTitle());

                TextView departure1 = view.findViewById(R.id.TextViewNodeTimetableDeparture1);
                TextView departure2 = view.findViewById(R.id.TextViewNodeTimetableDeparture2);
                // The worker attaches this object to every direction row before posting the list;
                // the departure time inside it may be null when none was found.
                DepartureDateTime departureDateTime = item.getDepartureDateTime();
                this.departureTextViewFormatter.updateTextViews(departureDateTime, departure1, departure2);
            }
        }
        return view;
    }

    @Override
    public  int getItemViewType(int position) {
        // Row type values 0 and 1 serve as view type indexes, so any new row type also needs a
        // higher count below.
        return this.items.get(position).getRowType().value();
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only swaps the reference and does not notify; callers run on the UI thread and must call
     * notifyDataSetChanged, or the ListView keeps a stale count.
     */
    public void setItems(List<NodeRouteDirectionViewRow> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int index) {
        return this.items.get(index);
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public long getItemId(int index) {
        // The id is just the position, so ids are not stable across list updates.
        return index;
    }
}
