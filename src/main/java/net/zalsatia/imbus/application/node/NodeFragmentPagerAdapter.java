/*
 * Supplies a three-tab pager for nodes: nearest, favourite and all. getCount fixes the tab count
 * at 3, and getPageTitle and getItem map the same positions 0, 1 and 2 to a localized title and a
 * new fragment, so the three methods must be kept in step when a tab is added or reordered.
 */
package net.zalsatia.imbus.application.node;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.zalsatia.imbus.application.R;
import net.zalsatia.imbus.application.node.all.AllNodesFragment;
import net.zalsatia.imbus.application.node.favourite.FavouriteNodesFragment;
import net.zalsatia.imbus.application.node.nearest.NearestNodesFragment;

public class NodeFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private FragmentManager fm;

    public NodeFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The context is checked at construction because getPageTitle resolves its string
        // resources through it.
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null.");
        }
        this.context = context;
        this.fm = fm;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.node_tab_title_nearest);
            case 1:
                return context.getString(R.string.node_tab_title_favourite);
            case 2:
                return context.getString(R.string.node_tab_title_all);
        }
        return super.getPageTitle(position);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new NearestNodesFragment();
            case 1:
                return new FavouriteNodesFragment();
            case 2:
                return new AllNodesFragment();
        }
        // Positions outside 0 to 2 yield null; getCount keeps the pager from asking for them.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
