package net.zalsatia.imbus.application.favourite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.zalsatia.imbus.application.R;
import net.zalsatia.smarttimetable2.model.Route;

/** An adapter for a collection of {@link Route}s. */
public class FavouriteRouteAdapter extends ArrayAdapter<Route> {
	/**
	 * Same list the superclass holds, so ArrayAdapter's add and remove are visible here.
	 */
	private final List<Route> routes;
	/**
	 * Rebuilt on every change: titles "1", "2", "1" give 1=2, 2=1.
	 */
	private HashMap<String, Integer> routeTitleCountMap = new HashMap<String, Integer>();
	
	public FavouriteRouteAdapter(Context context, int textViewResourceId, List<Route> routes) {
		super(context, textViewResourceId, routes);
		this.routes = routes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read from the shared backing list, which ArrayAdapter's add and remove keep current.
		Route route = this.routes.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.
					LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.favourite_route_row, null);
		}

		if (route != null) {
			// Both text views are optional; a row layout missing one still shows the other.
			TextView textViewTitle = (TextView)convertView.findViewById(R.id.TextViewFavouriteRouteRowTitle);
			TextView textViewDescription = (TextView)convertView.findViewById(R.id.TextViewFavouriteRouteRowDescription);

			if (textViewTitle != null) { // Will be null only if the selected resource is a layout
				// not containing a TextView with ...
				textViewTitle.setText(route.getTitle());
			}
			if (textViewDescription != null) { // Will be null only if the selected resource is
				// a layout not containing a TextView with ...
				textViewDescription.setText(route.getDescription());
			}
		}

		return convertView;
	}

    /** Gets a {@link List<Route>} of routes. */
	public List<Route> getRoutes() {
		return routes;
	}

	/** Counts the route titles and calls notifyDataSetChanged() on {@link android.widget.BaseAdapter}. */
	@Override
	public void notifyDataSetChanged() {
		routeTitleCountMap.clear();

		for (Route route : routes) {
			String routeTitle = route.getTitle();
			if (routeTitleCountMap.containsKey(routeTitle)) {
				int count = routeTitleCountMap.get(routeTitle) + 1;
				routeTitleCountMap.put(routeTitle, count);
			}
			else {
				routeTitleCountMap.put(routeTitle, 1);
			}
		}
		
		// Called after counting so observers see up-to-date title counts.
		super.notifyDataSetChanged();
	}
}
