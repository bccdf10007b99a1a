/*
 * Hosts two swipeable pages, favourite routes at index 0 and favourite nodes at index 1, with tabs
 * tagged by each fragment's TAG. A change to either fragment's list passes from its adapter to the
 * fragment's observer, then to a wrapper created by the pager adapter, then to the activity's
 * observer, which is set in onStart and cleared in onStop. When the changed list is on the
 * selected tab, has finished loading and is empty, a toast says there are no favourites; selecting
 * a tab makes the same check. Context menu items remove a favourite through the fragment found in
 * the fragment manager.
 */
package net.zalsatia.imbus.application.favourite;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.R;

/** An activity for showing the user's favourite routes and stops. */
public class FavouritesActivity extends AppCompatActivity {
	private FavouritesFragmentPagerAdapter fragmentPagerAdapter;
	/**
	 * Tag of the selected tab, one of the two fragment TAG values; it is read when a list changes
	 * so that only the visible page can show its empty-list toast.
	 */
	private Object currentTabTag;
	
	/** 
	 * Called when the activity is created. 
	 * The method is called by the Android framework when the activity instance is created 
	 * under the control of the operating system.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.favourites_activity);

		ViewPager viewPager = findViewById(R.id.pagerFavourites);
		fragmentPagerAdapter = new FavouritesFragmentPagerAdapter(this);
		viewPager.setAdapter(fragmentPagerAdapter);
		
		TabLayout tabLayout = findViewById(R.id.tabLayoutFavourites);
		tabLayout.setupWithViewPager(viewPager);
		
		// Tabs exist only after setupWithViewPager, in pager order, so tab 0 gets the routes tag
		// and tab 1 the nodes tag to match the page indices.
		tabLayout.getTabAt(0).setTag(FavouriteRoutesFragment.TAG);
		tabLayout.getTabAt(1).setTag(FavouriteNodesFragment.TAG);
		// The pager starts on page 0, so the routes tab counts as selected until a tab selection
		// arrives.
		currentTabTag = tabLayout.getTabAt(0).getTag(); 
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			public void onTabSelected(TabLayout.Tab tab) {
				FavouritesActivity.this.onTabSelected(tab);
			}
			
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbarFavourites);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
	}

	/** Called when the activity is starting. */
	protected void onStart() {
		// The pager adapter's wrappers read these fields at each list change, so fragments created
		// before this call still reach the activity.
		fragmentPagerAdapter.registerRouteListObserver(new DataSetObserver() {
			public void onChanged() {
				onFavouriteRouteListChanged();
				
				super.onChanged();
			}
		});
		
		fragmentPagerAdapter.registerNodeListObserver(new DataSetObserver() {
			public void onChanged() {
				onFavouriteNodeListChanged();
				
				super.onChanged();
			}
		});		
		
		super.onStart();
	}

	public boolean onSupportNavigateUp() {
		this.finish();
		return true;
	}

	/**
	 * Both fragments register their list views for context menus with this activity, so the menu
	 * is chosen by the tag of the pressed view; a view whose tag matches neither TAG gets no
	 * items.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater menuInflater = getMenuInflater();
		
		if (FavouriteRoutesFragment.TAG.equals(v.getTag())) {
			menuInflater.inflate(R.menu.favourite_route_context_menu, menu);
		}
		else if (FavouriteNodesFragment.TAG.equals(v.getTag())) {
			menuInflater.inflate(R.menu.favourite_node_label_context_menu, menu);
		}
	}

	/** Called when a context menu item is clicked. */
	public boolean onContextItemSelected(MenuItem item) {
		// ArrayAdapter reports each item's position as its id, so info.id cast to int is the row
		// index passed to the remove methods.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ImbusLog.d(this, String.format("onContextItemSelected(): info.id=%d; item.itemId=%d", info.id, item.getItemId()));

        switch (item.getItemId()) {
        case R.id.contextMenuItemRemoveFavouriteRoute:
        	FavouriteRoutesFragment routesFragment = getFavouriteRoutesFragment();
        	routesFragment.removeFavouriteRoute((int)info.id);
        	return true;
        case R.id.contextMenuItemRemoveFavouriteNodeLabel:
        	FavouriteNodesFragment nodesFragment = getFavouriteNodesFragment();
        	nodesFragment.removeFavouriteNodeLabel((int)info.id);
        	return true;
        default:
        	return super.onContextItemSelected(item);
        }
	}

	/** Called just before the activity becomes no longer visible. */
	protected void onStop() {
		// With both observers cleared, list changes made while stopped show no toast.
		fragmentPagerAdapter.unregisterRouteListObserver();
		fragmentPagerAdapter.unregisterNodeListObserver();
		
		super.onStop();
	}
	
	private void onTabSelected(TabLayout.Tab tab) {
		currentTabTag = tab.getTag();
		
		if (FavouriteRoutesFragment.TAG.equals(tab.getTag())) {
			FavouriteRoutesFragment fragment = getFavouriteRoutesFragment();
			// The fragment is null before the pager has created it, and areItemsLoaded is false
			// until its filling thread has ended, so no toast shows for a list that is still
			// loading.
			if (fragment != null && fragment.areItemsLoaded() && fragment.getItemCount() == 0) {
				fragment.showNoFavouriteRoutesToast();
			}
		}
		else if (FavouriteNodesFragment.TAG.equals(tab.getTag())) {			
			FavouriteNodesFragment fragment = getFavouriteNodesFragment();
			if (fragment != null && fragment.areItemsLoaded() && fragment.getItemCount() == 0) {
				fragment.showNoFavouriteNodesToast();
			}
		}
	}
	
	private void onFavouriteRouteListChanged() {
		// A change to the list on the hidden tab is ignored here; its emptiness is checked again
		// when that tab is selected.
		if (FavouriteRoutesFragment.TAG.equals(currentTabTag)) {
			FavouriteRoutesFragment fragment = getFavouriteRoutesFragment();
			if (fragment.areItemsLoaded() && fragment.getItemCount() == 0) {
				fragment.showNoFavouriteRoutesToast();
			}
		}
	}
	
	private void onFavouriteNodeListChanged() {
		if (FavouriteNodesFragment.TAG.equals(currentTabTag)) {
			FavouriteNodesFragment fragment = getFavouriteNodesFragment();
			
			if (fragment.areItemsLoaded() && fragment.getItemCount() == 0) {
				fragment.showNoFavouriteNodesToast();
			}
		}
	}
	
	private FavouriteRoutesFragment getFavouriteRoutesFragment() {
		// Searches the fragments the manager currently holds and returns the first routes
		// fragment, or null when none is attached.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		
		for (Fragment fragment : fragments) {
			if (fragment instanceof FavouriteRoutesFragment) {
				return (FavouriteRoutesFragment)fragment;
			}
		}
		
		return null;
	}
	
	private FavouriteNodesFragment getFavouriteNodesFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		
		for (Fragment fragment : fragments) {
			if (fragment instanceof FavouriteNodesFragment) {
				return (FavouriteNodesFragment)fragment;
			}
		}
		
		return null;
	}
	
	/**
	 * Supplies the two pages and forwards each page fragment's list changes to the observer the
	 * activity has registered, if any.
	 */
	public class FavouritesFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Must stay equal to the number of page indices handled by getItem and getPageTitle.
		 */
		final int PAGE_COUNT = 2;
		
		private static final int FAVOURITE_ROUTES_PAGE_INDEX = 0;
		private static final int FAVOURITE_NODES_PAGE_INDEX = 1;
		
		private Context context;

		private DataSetObserver routeListObserver;
		private DataSetObserver nodeListObserver;
		
		/** Initializes a new FavouritesFragmentPagerAdapter instance. */
		public FavouritesFragmentPagerAdapter(Context context) {
			// The class is inner, not static, so it can reach the enclosing activity's fragment
			// manager.
			super(getSupportFragmentManager());
			ImbusLog.d(this, "FavouritesFragmentPagerAdapter.ctor()");
			
			if (context == null) {
				throw new NullPointerException("Argument 'context' must be non-null.");
			}
			
			this.context = context;
		}
		
		/** Registers an observer for the data in the route list. */
		public void registerRouteListObserver(DataSetObserver observer) {
			this.routeListObserver = observer;
		}
		
		/** Unregisters an observer for the data in the route list. */
		public void unregisterRouteListObserver() {
			this.routeListObserver = null;
		}
		
		/** Registers an observer for the data in the node list. */
		public void registerNodeListObserver(DataSetObserver observer) {
			this.nodeListObserver = observer;
		}
		
		/** Unregisters an observer for the data in the node list. */
		public void unregisterNodeListObserver() {
			this.nodeListObserver = null;
		}
		
		@Override
        public CharSequence getPageTitle(int position) {
            switch(position) {
            case FAVOURITE_ROUTES_PAGE_INDEX:
            	return context.getString(R.string.routes);
            case FAVOURITE_NODES_PAGE_INDEX:
            	return context.getString(R.string.nodes);
            }

            // Positions outside the two pages have no title.
            return null;
        }
		
		/**
		 * FragmentPagerAdapter calls this only for a position that has no fragment yet; other
		 * positions give null, but getCount keeps positions at 0 and 1.
		 */
		@Override
		public Fragment getItem(int position) {
			ImbusLog.d(this, String.format("FavouritesFragmentPagerAdapter.getItem(position=%d)",
                    position));

			switch (position) {
			case FAVOURITE_ROUTES_PAGE_INDEX:
				return createFavouriteRoutesFragment();
			case FAVOURITE_NODES_PAGE_INDEX:
				return createFavouriteNodesFragment();
			default:
				return null;
			}
		}
		
		private FavouriteRoutesFragment createFavouriteRoutesFragment() {
			FavouriteRoutesFragment fragment = FavouriteRoutesFragment.create();
			
			// The wrapper looks up routeListObserver at each change rather than capturing it, so
			// it follows the activity's register and unregister calls.
			fragment.registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					if (routeListObserver != null) {
						routeListObserver.onChanged();
					}
					
					super.onChanged();
				}
			});

			return fragment;
		}

		private FavouriteNodesFragment createFavouriteNodesFragment() {
			FavouriteNodesFragment fragment = FavouriteNodesFragment.create();
			
			fragment.registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					if (nodeListObserver != null) {
						nodeListObserver.onChanged();
					}
					
					super.onChanged();
				}
			});			

			return fragment;
		}
		
		@Override
		public int getCount() { 
			return PAGE_COUNT; 
		}
	}
}
