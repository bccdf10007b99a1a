/*
 * Wraps each route direction in a view row, keeping the input order. The list is sized from the
 * input, so a null input list throws.
 */
package net.zalsatia.imbus.application.direction;

import java.util.ArrayList;
import java.util.List;

import net.zalsatia.smarttimetable2.model.RouteDirection;

public class DirectionViewItemBuilder {

    public static List<DirectionViewRow> build(List<RouteDirection> items) {
        List<DirectionViewRow> directionItems = new ArrayList<DirectionViewRow>(items.size());

        for(RouteDirection item : items) {
            DirectionViewRow directionItem = new DirectionViewRow(item);
            directionItems.add(directionItem);
        }

        return directionItems;
    }
}
