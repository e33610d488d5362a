/*
 * Shows a navigation list of four items under an image header and reports the chosen list position
 * to the host activity through NavigationDrawerCallbacks. The host must implement that interface,
 * and it must call setUp with a DrawerLayout before menu selections or configuration changes reach
 * actionBarToggle, which only setUp creates. The selection lives in currentPosition: it is
 * restored from a saved Bundle, re-applied to the list when the view is built, and written back by
 * onSaveInstanceState(). A boolean in the default SharedPreferences records the first time the
 * drawer listener's onDrawerOpened(View) runs while isAdded() is true, after which setUp stops
 * calling drawerLayout.openDrawer.
 */
package ru.velrevan.rcsetup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	/**
	 * Position 1 is the first NavItem, because the non-selectable header added in
	 * onCreateView takes list position 0, so the four items sit at positions 1 to 4.
	 */
	private int currentPosition = 1;
	/**
	 * Set when the fragment is rebuilt from a saved Bundle; it keeps setUp from calling
	 * drawerLayout.openDrawer even when userLearnedDrawer is still false.
	 */
	private boolean fromSavedInstanceState;
	private boolean userLearnedDrawer;
	private NavigationDrawerCallbacks callbacks;
	private ActionBarDrawerToggle actionBarToggle;
	private DrawerLayout drawerLayout;
	private View fragmentContainerView;
	private ListView drawerListView;
	private ImageView headerImage;

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);
	}

	private ActionBar getActionBar() {
		return ((AppCompatActivity) getActivity())
				.getSupportActionBar();
	}

	/**
	 * Every step is null-guarded because onCreate also calls this, and the list, layout and
	 * callbacks are assigned only in onCreateView, setUp and onAttach;
	 * currentPosition is stored regardless, so a later view build can check that row.
	 */
	private void selectItem(int position) {
		currentPosition = position;
		if (drawerListView != null) {
			drawerListView.setItemChecked(position, true);
		}
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(fragmentContainerView);
		}
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		drawerListView = (ListView) inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);
		drawerListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						selectItem(position);
					}
				});
		
		headerImage = (ImageView)	inflater.inflate(R.layout.item_nav_img, container, false);
				
		// Passing false for isSelectable keeps the header from being chosen while still shifting
		// every NavItem one position down.
		drawerListView.addHeaderView(headerImage, null, false);
		
		
		// The path comes from the private RCSETUPCONFIG preferences; when CONFIG_NAVIMAGE is unset
		// the path is null and loadHeaderImage loads nothing.
		loadHeaderImage(getActivity().getSharedPreferences("RCSETUPCONFIG", Context.MODE_PRIVATE).getString("CONFIG_NAVIMAGE", null));
		
		List<NavItem> navItems = new ArrayList<NavItem>();
		navItems.add(new NavItem(R.drawable.ic_navi_car, R.string.title_mychassis));
		navItems.add(new NavItem(R.drawable.ic_navi_notes, R.string.title_notes));
		navItems.add(new NavItem(R.drawable.ic_navi_settings, R.string.title_settings));
		navItems.add(new NavItem(R.drawable.ic_navi_info, R.string.title_about));
		NavItemAdapter adapter = new NavItemAdapter(getActionBar().getThemedContext(),R.layout.item_nav, navItems);
		
		drawerListView.setAdapter(adapter);
		// Re-applies a position chosen before the list existed; a restored 3, for example, checks
		// the second NavItem.
		drawerListView.setItemChecked(currentPosition, true);
		return drawerListView;
	}
	
	 public void setUp(int fragmentId, DrawerLayout drawerLayout) {
	        fragmentContainerView = getActivity().findViewById(fragmentId);
	        this.drawerLayout = drawerLayout;
	        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	        ActionBar actionBar = getActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setHomeButtonEnabled(true);
	        actionBarToggle = new ActionBarDrawerToggle(
	                getActivity(),
	                this.drawerLayout,
	                0,
	                0
	        ) {
	            @Override
	            public void onDrawerOpened(View drawerView) {
	                super.onDrawerOpened(drawerView);
	                // Both listener overrides return early while isAdded() is false, leaving the
	                // learned flag and supportInvalidateOptionsMenu untouched.
	                if (!NavigationDrawerFragment.this.isAdded()) {
	                    return;
	                }
	                // The flag guards the write, so only the first qualifying call stores the
	                // preference.
	                if (!userLearnedDrawer) {
	                    userLearnedDrawer = true;
	                    SharedPreferences sp = PreferenceManager
	                            .getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
	                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true)
	                            .apply();
	                }
	                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
	            }

	            @Override
	            public void onDrawerClosed(View drawerView) {
	                super.onDrawerClosed(drawerView);
	                if (!NavigationDrawerFragment.this.isAdded()) {
	                    return;
	                }
	                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
	            }
	        };
	        // Open the drawer until the user has opened it once himself
	        if (!userLearnedDrawer && !fromSavedInstanceState) {
	            this.drawerLayout.openDrawer(fragmentContainerView);
	        }
	        // syncState() is posted to the layout's message queue instead of being called directly, so
	        // it runs after setUp has returned.
	        this.drawerLayout.post(new Runnable() {
	            @Override
	            public void run() {
	                actionBarToggle.syncState();
	            }
	        });
	        this.drawerLayout.setDrawerListener(actionBarToggle);
	    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Rethrows with a message naming the required interface, so a host that lacks it fails
		// here rather than at the first selection.
		try {
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

		// Bundle.getInt yields 0 when the key is absent, which is the header row;
		// onSaveInstanceState always writes the key, so a Bundle saved there carries the real
		// selection.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
			fromSavedInstanceState = true;
		}
		selectItem(currentPosition);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// setupActionBar runs only when setUp has supplied a layout and isDrawerOpen reports true.
		if (drawerLayout != null && isDrawerOpen()) {
			setupActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Does nothing until the header view exists or when no path is set; the image is loaded at 280
	 * dp converted to pixels.
	 */
	public void loadHeaderImage(String path) {
		if(path!=null && headerImage!=null) {
			SetupDatabase.loadImage(path, headerImage, SetupDatabase.dpToPx(280));
		}	
	}

	public boolean isDrawerOpen() {
		return drawerLayout != null
				&& drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// actionBarToggle exists only after setUp; the toggle gets first claim on the item before
		// the base class.
		if (actionBarToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference makes selectItem stop notifying the host.
		callbacks = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the selection under the same key that onCreate reads back.
		outState.putInt(STATE_SELECTED_POSITION, currentPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Like onOptionsItemSelected, this relies on setUp having set actionBarToggle.
		actionBarToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives the raw list position with the header counted, so 1 means the first item.
	 */
	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}
}
