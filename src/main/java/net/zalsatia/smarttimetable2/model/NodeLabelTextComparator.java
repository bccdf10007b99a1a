/*
 * Orders node labels by their text using the given Collator, so a sort follows the collator's
 * rules rather than raw character codes.
 */
package net.zalsatia.smarttimetable2.model;

import java.text.Collator;
import java.util.Comparator;

/**
 * Compares node label entities by their texts using the provided collator.
 *
 */
public class NodeLabelTextComparator implements Comparator<NodeLabel> {
	
	private Collator collator;
	
	public NodeLabelTextComparator(Collator collator) {
		// Rejecting null here lets compare use the collator without checking it.
		if (collator == null)
			throw new NullPointerException("The collator argument must be not null.");
		this.collator = collator;
	}

	@Override
	public int compare(NodeLabel nodeLabel1, NodeLabel nodeLabel2) {
		String text1 = nodeLabel1 != null ? nodeLabel1.getText() : null; 
		String text2 = nodeLabel2 != null ? nodeLabel2.getText() : null;
		return collator.compare(text1, text2);
	}
}
