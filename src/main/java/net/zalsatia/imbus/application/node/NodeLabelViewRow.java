/*
 * Holds one node label for list display: identity, text, ordering values and an optional location
 * are fixed at construction, while the distance and its formatted text can be set later.
 */
package net.zalsatia.imbus.application.node;

import android.location.Location;

public class NodeLabelViewRow {
    private String id;
    private String text;
    private int itemOrder;
    private int firstCharIndex;
    private Location location;
    /**
     * Null means no distance is known; NodeLabelAdapter then hides the distance block.
     */
    private Float distance;
    /**
     * Shown as is by NodeLabelAdapter; the two distance fields are set separately, so callers
     * should update them together.
     */
    private String formattedDistance;

    public NodeLabelViewRow(String id, String text, int itemOrder,
                            int firstCharIndex, Location location, Float distance, String formattedDistance) {
        this.id = id;
        this.text = text;
        this.itemOrder = itemOrder;
        this.firstCharIndex = firstCharIndex;
        this.location = location;
        this.distance = distance;
        this.formattedDistance = formattedDistance;
    }

    public String getId() {
        return id;
    }
    public String getText() {
        return text;
    }
    public int getItemOrder() {
        return itemOrder;
    }
    public int getFirstCharIndex() {
        return firstCharIndex;
    }
    public Location getLocation() {
        return location;
    }
    public Float getDistance() {
        return distance;
    }
    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public String getFormattedDistance() {
        return formattedDistance;
    }

    public void setFormattedDistance(String formattedDistance) {
        this.formattedDistance = formattedDistance;
    }
}
