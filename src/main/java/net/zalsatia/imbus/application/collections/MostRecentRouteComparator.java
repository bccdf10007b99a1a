/*
 * Orders routes by how each route's validity range compares with one fixed date-time. The sign of
 * DateRange.compareTo places each route in one of three buckets, and a lookup table ranks the
 * buckets against each other.
 */
package net.zalsatia.imbus.application.collections;

import java.util.Comparator;

import net.zalsatia.smarttimetable2.model.DateRange;
import net.zalsatia.smarttimetable2.model.DateTime;
import net.zalsatia.smarttimetable2.model.Route;

public class MostRecentRouteComparator implements Comparator<Route> {
    private DateTime dateTime;

    public MostRecentRouteComparator(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public int compare(Route lhs, Route rhs) {
        if(lhs == null) {
            throw new NullPointerException("Route argument must be not null.");
        } else if(rhs == null) {
            throw new NullPointerException("Route argument must be not null.");
        }

        int lhsCompareResult = DateRange.compareTo(lhs.getValidFrom(), lhs.getValidTo(), dateTime);
        int rhsCompareResult = DateRange.compareTo(rhs.getValidFrom(), rhs.getValidTo(), dateTime);

        int lhsCompareIndex;
        if(lhsCompareResult > 0) {
            lhsCompareIndex = 2;
        } else if(lhsCompareResult < 0) {
            lhsCompareIndex = 0;
        } else {
            lhsCompareIndex = 1;
        }

        int rhsCompareIndex;
        if(rhsCompareResult > 0) {
            rhsCompareIndex = 2;
        } else if(rhsCompareResult < 0) {
            rhsCompareIndex = 0;
        } else {
            rhsCompareIndex = 1;
        }

        // The row is the left route's bucket and the column is the right route's bucket. Example:
        // lhs result 0 (index 1) against rhs result -3 (index 0) reads resultArray[1][0] = -1, so
        // lhs sorts first. Buckets therefore rank zero, then negative, then positive, and two
        // routes in the same bucket compare as equal.
        return resultArray[lhsCompareIndex][rhsCompareIndex];
    }

    private static final int[][] resultArray = new int[][] {
            new int[] { 0, 1,-1},
            new int[] {-1, 0,-1},
            new int[] { 1, 1, 0},
    };
}
