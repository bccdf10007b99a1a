package net.zalsatia.imbus.application.favourite;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.ImbusSettings;
import net.zalsatia.imbus.application.ImbusSharedPreferences;
import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.SmartTimetableFileManager;
import net.zalsatia.imbus.application.direction.RouteDirectionsActivity;
import net.zalsatia.imbus.application.util.StringCollectionSerializer;
import net.zalsatia.smarttimetable2.model.Route;

/** A fragment to show a list of the user's favourite routes.
 * It basically contains a {@link android.widget.ListView} showing the favourite routes.
 * This fragment populates the ListView field in a separate thread.
 * In order to get feedback of the population we use an {@link android.database.DataSetObserver}. */
public class FavouriteRoutesFragment extends Fragment {
    private ListView listViewFavouriteRoutes; // a list of favourite routes
	
	/**
	 * Backing list of the adapter; list positions, context menu ids and indexes here all line up.
	 */
	private List<Route> routes = new ArrayList<Route>();
	/**
	 * Titles of the favourite routes as stored in preferences.
	 */
	private Set<String> favouriteRoutes;
	private FavouriteRouteAdapter favouriteRouteAdapter; // the adapter which provides the list view
	// with data
	private ImbusSettings settings;
    private ImbusSharedPreferences sharedPreferences;
	private Thread thread; // the thread where the list view fields are being populated
	private final StringCollectionSerializer stringCollectionSerializer
            = new StringCollectionSerializer();
	/**
	 * Single slot; a new registration replaces the previous observer.
	 */
	private DataSetObserver observer;
	
	public static final String TAG = "routes"; // the tag of the fragment

	/** Creates an instance of the fragment. */
	public static FavouriteRoutesFragment create() {
		return new FavouriteRoutesFragment();
	}

    /** Registers an observer for the data in the route list. */
	public void registerDataSetObserver(DataSetObserver observer) {
		this.observer = observer;
	}

    /** Unregisters an observer for the data in the route list. */
	public void unregisterDataSetObserver() {
		this.observer = null;
	}

    /** Shows a {@link Toast} telling that there are no favourite routes. */
	public void showNoFavouriteRoutesToast() {
		Toast.makeText(getActivity(), R.string.favourite_no_favourite_routes, Toast.LENGTH_SHORT).show();
	}

    /** Gets the number of items. */
	public int getItemCount() {
		// Precondition: onCreateView has already created the adapter.
		return favouriteRouteAdapter.getCount();
	}

    /** Gets a value indicating if the fragment's list is filled with routes. */
	public boolean areItemsLoaded() {
		// True once the fill thread has finished for any reason; false until onCreateView has
		// started it.
		return thread != null && thread.getState() == Thread.State.TERMINATED;
	}

    /** Removes the favourite route which is on the given position. */
	public void removeFavouriteRoute(int positionIndex) {
		// Throws if positionIndex is outside the list.
		Route route = routes.get(positionIndex);
		
		if (route != null) {
			String toastFormat = getString(R.string.favourite_route_removed_toast_text);
			Toast.makeText(this.getActivity(), String.format(toastFormat, route.getTitle()),
                    Toast.LENGTH_SHORT).show();

			// Favourites are keyed by title, although the click handler opens a route by its id.
			favouriteRoutes.remove(route.getTitle());
			// Notifies observers, so the activity can react when the list becomes empty.
			favouriteRouteAdapter.remove(route);
			// The complete remaining set replaces the stored value.
			String text = stringCollectionSerializer.serialize(favouriteRoutes);
			sharedPreferences.setFavouriteRoutes(text);
		}
	}
	
	/** Called when the fragment is created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        sharedPreferences = new ImbusSharedPreferences(getActivity());
        settings = new ImbusSettings(getActivity());
        // deserialize fills this set in place, so it must exist first.
        favouriteRoutes = new HashSet<String>();
		String stringSet = sharedPreferences.getFavouriteRoutes();
		stringCollectionSerializer.deserialize(stringSet, favouriteRoutes);
	}

	/** Called to have the fragment instantiate its user interface view. */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favourite_routes_fragment, container, false);

		favouriteRouteAdapter = new FavouriteRouteAdapter(getActivity(), R.layout.favourite_route_row,
                this.routes);
		
		// Relays adapter changes to whatever observer the pager adapter registered.
		favouriteRouteAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				onFavouriteRouteListChanged();
			}
		});
		
		this.listViewFavouriteRoutes = (ListView) view.findViewById(R.id.listViewFavouriteRoutes);
		this.listViewFavouriteRoutes.setAdapter(this.favouriteRouteAdapter);

        AdapterView.OnItemClickListener routeListItemClickListener =
                (adapterView, v, position, id) ->
                onRouteListItemClick(adapterView, v, position, id);

        listViewFavouriteRoutes.setOnItemClickListener(routeListItemClickListener);

		// Bound to the main looper because onCreateView runs on the main thread.
		Handler handler = new Handler();
        String timetableUrl = settings.getTimetableDirectory();
		SmartTimetableFileManager fileManager = new SmartTimetableFileManager(timetableUrl);
		String timetableFilePath = fileManager.getTimetableFile();

		// The activity's onCreateContextMenu chooses the menu by the view's tag.
		getActivity().registerForContextMenu(this.listViewFavouriteRoutes);

		FillFavouriteRoutesRunnable fillFavouriteRoutesRunnable =
                new FillFavouriteRoutesRunnable(getActivity(), favouriteRouteAdapter, favouriteRoutes, handler,
                timetableFilePath);

		this.thread = new Thread(fillFavouriteRoutesRunnable);
		// Lowest priority so filling the list does not slow the UI.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
		
		return view;
	}

	/** Called when the fragment is going to be destroyed. */
	public void onDestroy() {
		if (this.thread != null) {
			// Interrupt is only a request; the runnable decides when to stop.
			this.thread.interrupt();
		}

		super.onDestroy();
	}

	/** Called when the fragment is being detached from its activity. */
	public void onDetach() {
		// Uses getActivity before super.onDetach detaches the fragment.
		this.getActivity().unregisterForContextMenu(listViewFavouriteRoutes);

		super.onDetach();
	}
	
	private void onFavouriteRouteListChanged() {
		ImbusLog.d(this, "onFavouriteRouteListChanged()");
		
		if (this.observer != null) {
			this.observer.onChanged(); // call observer handler method
		}
	}

	private void onRouteListItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// Position maps straight into routes because the adapter shows that list.
		Route route = routes.get(position);

		if (route != null) {
			RouteDirectionsActivity.startActivity(getActivity(), route.getId(), route.getTitle());
		}
	}
}
