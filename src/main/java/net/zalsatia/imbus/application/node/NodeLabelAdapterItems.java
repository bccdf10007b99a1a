/*
 * Holds the adapter's rows together with a section index built once in the constructor; later
 * changes to the rows list are not reflected in the index.
 */
package net.zalsatia.imbus.application.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NodeLabelAdapterItems {
    private List<NodeLabelViewRow> rows;
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    public NodeLabelAdapterItems(List<NodeLabelViewRow> rows) {
        if (rows == null) {
            throw new NullPointerException("Argument 'rows' must be not null.");
        }
        this.rows = rows;
        rebuildSections();
    }

    public List<NodeLabelViewRow> getItems() {
        return rows;
    }

    public String[] getSections() {
        return sections;
    }

    public HashMap<String, Integer> getAlphaIndexer() {
        return alphaIndexer;
    }

    /**
     * Walks the rows in order and records each new upper-cased first character with the index
     * where it first appears, e.g. texts Apple, avenue, Bridge give sections [A, B] mapped to 0
     * and 2. Every row's text must be non-null and non-empty.
     */
    private void rebuildSections() {
        alphaIndexer = new HashMap<>(40);
        ArrayList<String> sections = new ArrayList<>(40);
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            String firstChar = rows.get(i).getText().substring(0, 1).toUpperCase();
            if (!alphaIndexer.containsKey(firstChar)) {
                alphaIndexer.put(firstChar, i);
                sections.add(firstChar);
            }
        }
        this.sections = new String[sections.size()];
        sections.toArray(this.sections);
    }
}
