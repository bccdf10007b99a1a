/*
 * Converts timetable node labels into view rows, copying their fields and leaving distance and
 * formatted distance null.
 */
package net.zalsatia.imbus.application.node;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.smarttimetable2.model.NodeLabel;

public class NodeLabelViewRowBuilder {

    public NodeLabelViewRow build(NodeLabel nodeLabel) {
        if (nodeLabel == null) {
            return null;
        }
        Location location = null;
        // A location is made only when both coordinates are present; otherwise the row has none.
        if (nodeLabel.getLocationLatitude() != null && nodeLabel.getLocationLongitude() != null) {
            location = new Location("imbus");
            location.setLatitude(nodeLabel.getLocationLatitude());
            location.setLongitude(nodeLabel.getLocationLongitude());
        }

        return new NodeLabelViewRow(nodeLabel.getId(), nodeLabel.getText(), nodeLabel.getItemOrder(), nodeLabel.getFirstCharIndex(),
                location, null, null);
    }

    public List<NodeLabelViewRow> build(Iterable<NodeLabel> nodeLabels) {
        List<NodeLabelViewRow> r = new ArrayList<>();
        for(NodeLabel nl: nodeLabels) {
            // A null label becomes a null entry, so list positions stay aligned with the input
            // order.
            r.add(build(nl));
        }
        return r;
    }
}
