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
import net.zalsatia.imbus.application.noderoutedirection.NodeRouteDirectionActivity;
import net.zalsatia.imbus.application.util.StringCollectionSerializer;
import net.zalsatia.smarttimetable2.model.NodeLabel;

/** A fragment to show a list of the user's favourite node labels.
 * It basically contains a {@link android.widget.ListView} showing the favourite node labels.
 * This fragment populates the ListView field in a separate thread.
 * In order to get feedback of the population we use an {@link android.database.DataSetObserver}. */
public class FavouriteNodesFragment extends Fragment {
	private ListView listViewFavouriteNodes; // a list of favourite node labels
	
	/**
	 * This list is passed to the adapter as its backing list, so positions in the list view index
	 * straight into it.
	 */
	private List<NodeLabel> nodeLabels = new ArrayList<NodeLabel>();
	/**
	 * Texts of the favourite node labels, loaded once in onCreate and written back whole after
	 * each removal.
	 */
	private Set<String> favouriteNodeLabels;
	private FavouriteNodeLabelAdapter favouriteNodeLabelAdapter;
    private ImbusSettings settings;
    private ImbusSharedPreferences sharedPreferences;
	private Thread thread;
	private final StringCollectionSerializer stringCollectionSerializer = new StringCollectionSerializer();
	/**
	 * Only one observer is kept; registering another replaces it.
	 */
	private DataSetObserver observer;
	
	public static final String TAG = "nodes"; // Tag of the fragment.

	/** Creates an instance of the fragment. */
	public static FavouriteNodesFragment create() {
		return new FavouriteNodesFragment();
	}

    /** Registers an observer for the data in the node label list. */
	public void registerDataSetObserver(DataSetObserver observer) {
		this.observer = observer;
	}

    /** Unregisters an observer for the data in the node label list. */
	public void unregisterDataSetObserver() {
		this.observer = null;
	}

    /** Shows a {@link Toast} telling that there are no favourite nodes. */
	public void showNoFavouriteNodesToast() {
		Toast.makeText(getActivity(), R.string.favourite_no_favourite_node_labels, Toast.LENGTH_SHORT).show();
	}

    /** Gets the number of items. */
	public int getItemCount() {
		// Valid only after onCreateView has created the adapter.
		return favouriteNodeLabelAdapter.getCount();
	}

    /** Gets a value indicating if the fragment's list is filled with nodes. */
	public boolean areItemsLoaded() {
		// True once the fill thread has ended, also if it stopped early; false before onCreateView
		// starts it, so an empty list while loading is not taken as empty.
		return thread != null && thread.getState() == Thread.State.TERMINATED;
	}

    /** Removes the favourite node label which is on the given position from the adapter. */
	public void removeFavouriteNodeLabel(int positionIndex) {
		// positionIndex must lie within the list, otherwise get throws.
		NodeLabel nodeLabel = nodeLabels.get(positionIndex);

		if (nodeLabel != null) {
			String nodeLabelText = nodeLabel.getText();
			String toastFormat = this.getString(R.string.favourite_node_removed_toast_text);
			
			Toast.makeText(this.getActivity(), String.format(toastFormat, nodeLabelText),
					Toast.LENGTH_SHORT).show();

			// The favourite set is keyed by text, not by node label id.
			favouriteNodeLabels.remove(nodeLabelText);
			// With ArrayAdapter's default setting this notifies observers, which may show the "no
			// favourites" toast when the last item goes.
			favouriteNodeLabelAdapter.remove(nodeLabel);
			// The whole remaining set is serialized and saved, so preferences match the set after
			// every removal.
			String text = stringCollectionSerializer.serialize(favouriteNodeLabels);
			sharedPreferences.setFavouriteNodeLabels(text);
		}
	}

	/** Called when the fragment is created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        sharedPreferences = new ImbusSharedPreferences(getActivity());
        settings = new ImbusSettings(getActivity());
        // Created empty before deserialize adds the saved entries into it.
        favouriteNodeLabels = new HashSet<String>();

		String stringSet = sharedPreferences.getFavouriteNodeLabels();
		stringCollectionSerializer.deserialize(stringSet, favouriteNodeLabels);
	}

	/** Called to have the fragment instantiate its user interface view. */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favourite_nodes_fragment, container, false);

		favouriteNodeLabelAdapter = new FavouriteNodeLabelAdapter(getActivity(), R.layout.
				favourite_node_row, this.nodeLabels);
		
		// Forwards every adapter change to the fragment's single registered observer.
		DataSetObserver favouriteNodeLabelListObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				onFavouriteNodeLabelListChanged();
			}
		};
		
		favouriteNodeLabelAdapter.registerDataSetObserver(favouriteNodeLabelListObserver);

		listViewFavouriteNodes = (ListView)view.findViewById(R.id.listViewFavouriteNodes);
		listViewFavouriteNodes.setAdapter(favouriteNodeLabelAdapter);

        AdapterView.OnItemClickListener nodeLabelListItemClickListener =
                (adapterView, v, position, id) ->
                onNodeLabelListItemClick(adapterView, v, position, id);

        listViewFavouriteNodes.setOnItemClickListener(nodeLabelListItemClickListener);
		
		// Created on the main thread, so work posted through it by the fill runnable runs there.
		Handler handler = new Handler();
        String timetableUrl = settings.getTimetableDirectory();
		SmartTimetableFileManager fileManager = new SmartTimetableFileManager(timetableUrl);
		final String timetableFilePath = fileManager.getTimetableFile();

		// The activity picks which context menu to show from the long-pressed view's tag.
		this.getActivity().registerForContextMenu(listViewFavouriteNodes);

		FillFavouriteNodesRunnable fillFavouriteNodesRunnable =
				new FillFavouriteNodesRunnable(getActivity(), favouriteNodeLabelAdapter,
                        favouriteNodeLabels, handler, timetableFilePath);

		// Each onCreateView starts a new thread, and areItemsLoaded reflects only the latest one.
		thread = new Thread(fillFavouriteNodesRunnable);
		// Minimum priority keeps the loading from competing with the UI thread.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start(); // start populating

		return view;
	}

	/** Called when the fragment is going to be destroyed. */
	public void onDestroy() {
		if (thread != null) {
			// Interrupt only requests a stop; the runnable has to notice it.
			thread.interrupt();
		}

		super.onDestroy();
	}

	/** Called when the fragment is being detached from its activity. */
	public void onDetach() {
		// Done before super.onDetach while getActivity still returns the activity.
		this.getActivity().unregisterForContextMenu(listViewFavouriteNodes);

		super.onDetach();
	}
	
	private void onFavouriteNodeLabelListChanged() {
		ImbusLog.d(this, "onFavouriteNodeLabelListChanged()");
		
		if (observer != null) {
			observer.onChanged(); // call observer handler method
		}
	}

	private void onNodeLabelListItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// Position indexes the adapter's backing list directly.
		NodeLabel nodeLabel = nodeLabels.get(position);

		if (nodeLabel != null) {
			NodeRouteDirectionActivity
					.startActivity(getActivity(), nodeLabel.getId(), nodeLabel.getText());
		}
	}
}
