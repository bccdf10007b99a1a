/*
 * Matches routes whose title equals the stored title, calling equals on the route's own title. A
 * null route never matches.
 */
package net.zalsatia.imbus.application.collections;

import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.util.Predicate;

public class RouteTitleEqualsPredicate implements Predicate<Route> {

    private String title;

    public RouteTitleEqualsPredicate(String title) {
        this.title = title;
    }

    @Override
    public boolean match(Route item) {
        if(item != null) {
            return item.getTitle().equals(title);
        }

        return false;
    }
}
