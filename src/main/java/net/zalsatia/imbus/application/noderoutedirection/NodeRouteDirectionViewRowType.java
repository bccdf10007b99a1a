/*
 * Two row kinds whose values double as adapter view type indexes, so they must stay within 0 to
 * getViewTypeCount minus one.
 */
package net.zalsatia.imbus.application.noderoutedirection;

public enum NodeRouteDirectionViewRowType {
    ITEM_VIEW_TYPE_ROUTE(0),
    ITEM_VIEW_TYPE_DIRECTION(1);

    private int value;

    private NodeRouteDirectionViewRowType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
