/*
 * Plain JUnit tests of how versions of one route are arranged. RouteViewItemListBuilder.build puts
 * the version valid at `now` first and the other versions with the same title after it as child
 * rows. RouteListUtils.removeChilds instead drops those other versions from a list in place. Three
 * fixture routes share the title "130" with different validity; `other` has a title of its own and
 * null bounds.
 */
package net.zalsatia.imbus.application.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.zalsatia.imbus.application.util.RouteListUtils;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.Route;
import net.zalsatia.smarttimetable2.sqlite.SQLiteRoute;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Versions of a route: the one in force now comes first, the others follow it as its child rows. */
public class RouteViewItemListBuilderTest {

    private final DateTime now = new DateTime(2024, 6, 1);
    private final Route expired = route("1", "130", new DateTime(2023, 1, 1), new DateTime(2024, 1, 1));
    private final Route current = route("2", "130", new DateTime(2024, 1, 1), new DateTime(2024, 12, 31));
    private final Route future = route("3", "130", new DateTime(2025, 1, 1), null);
    private final Route other = route("4", "199", null, null);

    @Test
    public void currentVersionLeadsItsTitleGroup() {
        // The input order is deliberately scrambled. The output is current (2) as parent, then
        // expired (1) and future (3) as its children, then other (4) leading its own group.
        List<RouteViewRow> rows = RouteViewItemListBuilder.build(Arrays.asList(future, other, expired, current), now);

        assertEquals(Arrays.asList("2", "1", "3", "4"), ids(rows));
        assertFalse(rows.get(0).isChild());
        assertTrue(rows.get(1).isChild());
        assertTrue(rows.get(2).isChild());
        assertFalse(rows.get(3).isChild());
    }

    @Test
    public void favouriteRoutesKeepOnlyTheCurrentVersion() {
        // The list is copied into an ArrayList because removeChilds removes from it. A list from
        // Arrays.asList would throw on removal.
        List<Route> routes = new ArrayList<>(Arrays.asList(expired, future, other, current));
        RouteListUtils.removeChilds(routes, now);
        // Only the version in force survives for title "130", and the survivors keep their input
        // order, so other stays before current.
        assertEquals(Arrays.asList(other, current), routes);
    }

    private static List<String> ids(List<RouteViewRow> rows) {
        List<String> ids = new ArrayList<>();
        for (RouteViewRow row : rows) {
            ids.add(row.getRoute().getId());
        }
        return ids;
    }

    /**
     * The id is reused as the last constructor argument, parsed to an int. The other fields are
     * fixed, so the tests differ only in title and validity.
     */
    private static Route route(String id, String title, DateTime validFrom, DateTime validTo) {
        return new SQLiteRoute(id, "bus", "ZTM-GDA", title, "", validFrom, validTo, Integer.parseInt(id));
    }
}
