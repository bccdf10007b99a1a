/*
 * Supplies a ViewPager with one RouteDirectionFragment per DirectionViewRow and uses each
 * direction's title as its tab label. Each fragment is created from the route title and the
 * direction's id and title, so the fragment gets its timetable data through other channels. A null
 * list is treated as zero pages.
 */
package net.zalsatia.imbus.application.direction;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import net.zalsatia.imbus.application.ImbusLog;

public class RouteDirectionsFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private String routeTitle;
    private List<DirectionViewRow> directions;

    public RouteDirectionsFragmentPagerAdapter(Context context, FragmentManager fragmentManager, String routeTitle, List<DirectionViewRow> directions) {
        super(fragmentManager);
        ImbusLog.d(this, "RouteDirectionsFragmentPagerAdapter.ctor()");

        if(context == null) {
            throw new NullPointerException("Argument 'context' must be non-null.");
        }

        this.context = context;
        this.routeTitle = routeTitle;
        this.directions = directions;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With a null list, getCount returns 0, so no position is requested.
        return directions != null ? directions.get(position).getDirection().getTitle() : null;
    }

    @Override
    public int getCount() {
        return directions != null ? directions.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        ImbusLog.d(this, String.format("RouteDirectionsFragmentPagerAdapter.getItem(position=%d)", position));

        // FragmentPagerAdapter calls getItem only when it has no fragment for that position yet,
        // so a new fragment is built here each time that happens.
        DirectionViewRow direction = directions.get(position);
        String directionId = direction.getDirection().getId();
        String directionTitle = direction.getDirection().getTitle();

        return RouteDirectionFragment.create(routeTitle, directionId, directionTitle);
    }
}
