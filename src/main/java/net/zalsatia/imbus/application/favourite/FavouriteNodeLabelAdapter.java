/*
 * Shows each NodeLabel of a list in a row inflated from favourite_node_row, writing its text into
 * the row's title TextView. The list passed to the constructor is kept and indexed directly by
 * getView. notifyDataSetChanged rebuilds a map from each label text to the number of labels
 * carrying it, then tells the base adapter's observers.
 */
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
import net.zalsatia.smarttimetable2.model.NodeLabel;

/** An adapter for a list of {@link NodeLabel}s. */
public class FavouriteNodeLabelAdapter extends ArrayAdapter<NodeLabel> {
	private final List<NodeLabel> nodeLabels;
	/**
	 * Maps each label text to its count in nodeLabels and is rebuilt on every
	 * notifyDataSetChanged; for texts "A", "B", "A" it holds A=2 and B=1.
	 */
	private HashMap<String, Integer> nodeLabelCountMap = new HashMap<String, Integer>();
	
	public FavouriteNodeLabelAdapter(Context context, int textViewResourceId, List<NodeLabel> nodeLabels) {
		super(context, textViewResourceId, nodeLabels);
		// The check comes after super because Java requires the superclass constructor call first,
		// so a null list still ends construction with a NullPointerException.
		if (nodeLabels == null) {
			throw new NullPointerException();
		}
		this.nodeLabels = nodeLabels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NodeLabel nodeLabel = nodeLabels.get(position);

		// A recycled row is reused as it is, and a row is inflated only when the list view has
		// none to give.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.
					LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.favourite_node_row, null);
		}

		if (nodeLabel != null) {
			TextView textViewNodeLabel = (TextView)convertView.findViewById(R.id.TextViewFavouriteNodeRowTitle);

			if (textViewNodeLabel != null) { // Will be null only if the selected resource
				// is a layout not containing a TextView with ...
				textViewNodeLabel.setText(nodeLabel.getText());
			}
		}

		return convertView;
	}

    /** Gets a {@link List<NodeLabel>} of node labels. */
	public List<NodeLabel> getNodeLabels() {
		return nodeLabels;
	}

	@Override
	public void notifyDataSetChanged() {
		// Cleared first so that counts from an earlier call are not added to the current ones.
		nodeLabelCountMap.clear();

		for (NodeLabel nodeLabel : nodeLabels) {
			String nodeLabelText = nodeLabel.getText();
			if (nodeLabelCountMap.containsKey(nodeLabelText)) {
				int count = nodeLabelCountMap.get(nodeLabelText) + 1;
				nodeLabelCountMap.put(nodeLabelText, count);
			}
			else {
				nodeLabelCountMap.put(nodeLabelText, 1);
			}
		}
		
		super.notifyDataSetChanged();
	}
}
