/*
 * Callback receiving the NodeTimetableItem the user clicked in a list.
 */
package net.zalsatia.imbus.application.direction;

public interface OnNodeTimetableItemClick {
    void onNodeTimetableItemClick(NodeTimetableItem item);
}
