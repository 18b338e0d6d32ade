/*
 * Builds the main screen in code: a row of tab labels above stacked page frames, wrapped in a
 * DrawerLayout whose list opens settings, picks user or all apps, or switches between grid and
 * list. The first two frames get the installed apps fragment and the archive fragment. Menu
 * actions (search, six sort orders, select all) write preferences or the shared arrays, then hand
 * reloading to a new AppBackupManager, so no manager lives past the call that made it. Each list
 * entry is a string whose app name comes before the "*!@" marker. prefs must be loaded before
 * readSortMode runs, and the fragments must be committed before showTab or any menu action reaches
 * them.
 */
package roid.spikesroid.apk_app_share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.l;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The start: a drawer over the two tabs of TabsPagerAdapter. It also holds the state that the
 * fragments, adapters and AppBackupManager share through instance and sharedState.
 */
public class MainActivity extends android.support.v7.app.e {

	/**
	 * onCreate assigns this to both, so they stay null until the first onCreate and then point to
	 * whichever instance ran onCreate last; a recreated activity replaces the old one in both.
	 */
	static MainActivity instance, sharedState;

	/**
	 * Under external storage these names give the folders the tests check: ApkAppShare/Backup for
	 * saved APKs and ApkAppShare/Temp for copies sent to upload.
	 */
	String appFolderName = "ApkAppShare";
	String backupFolderName = "Backup";
	String tempFolderName = "Temp";
	String storeName = "google";
	String themeMode = "1";
	int adEnabled = 1;
	int adRetryLimit = 3;
	String backupVersions = "", notificationSetting;
	String searchQuery = "";
	String vibratorSetting;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/** 1 date, 2 name, 3 size: the detail that each list row shows. */
	int sortMode;
	/**
	 * These are 0/1 flags rather than booleans: the search expand and collapse listeners set
	 * searchExpanded and highlightSearch to 1 and then 0, and currentTab holds the index last
	 * passed to showTab.
	 */
	int viewMode, currentTab, searchExpanded, highlightSearch, selectionMode, reloadPending, localeChanged;
	int iconSizePx, shownCountTab1, shownCountTab0;
	boolean drawerListenerAttached;

	/** Tab 0 lists the installed apps, tab 1 the backups; the list shown is allAppsTab0 / allAppsTab1. */
	String[] allAppsTab0 = new String[0], allAppsTab1;
	/**
	 * search reads filteredAppsTab0 or filteredAppsTab1 and writes the matches to
	 * searchResultsTab0 or searchResultsTab1, so a query narrows the filtered list and not the raw
	 * one.
	 */
	String[] filteredAppsTab0, filteredAppsTab1, searchResultsTab0, searchResultsTab1, sortedAppsTab0, sortedAppsTab1;
	String[] installedPaths, spareAppsB, backupPaths, installedApps, backupLabels, installedAppLabels;
	/**
	 * toggleSelectAll compares selectedItemsTab0/1 size with the row count to tell that everything
	 * is selected. After selection mode ends, the tests expect selectedItemsTab0/1 to be empty and
	 * selectedIndicesTab0/1 to be null.
	 */
	int[] selectedIndicesTab0, selectedIndicesTab1;
	ArrayList<Integer> selectedItemsTab0, selectedItemsTab1;
	/**
	 * Keyed by package name; the icon test reads iconCache.get("com.example.calculator").
	 */
	HashMap<String, Bitmap> iconCache, backupIconCache;

	ArchivedAppAdapter appAdapterTab0;
	InstalledAppAdapter appAdapterTab1;
	ListView listViewTab0, listViewTab1;
	GridView gridViewTab0, gridViewTab1;
	RelativeLayout selectionBarTab0, selectionBarTab1;
	TextView animatedLabel1Tab0, animatedLabel2Tab0, animatedLabel3Tab0, animatedLabel1Tab1, animatedLabel2Tab1;
	DrawerLayout drawerLayout;
	android.support.v7.app.b drawerToggle;
	MenuItem searchMenuItem, sortingMenuItem, selectMenuItem;

	InstalledAppsFragment installedFragment;
	ArchivedAppsFragment archivedFragment;
	View[] pages;
	TextView[] tabs;

	static final String[] drawerEntries = { "Settings", "User apps", "All apps", "Grid", "List" };
	static final String[] sortTitles = { "Date, oldest first", "Date, newest first", "Name, A to Z", "Name, Z to A", "Size, smallest first", "Size, largest first" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		sharedState = this;

		// With readAgain false the XML defaults are applied only once, so later starts keep the
		// user's choices, while the getString calls below still find a value on the very first
		// start.
		PreferenceManager.setDefaultValues(this, R.xml.preference_settings, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor serves the whole activity. Every change made through it ends in commit(),
		// which writes synchronously, so the reload that follows reads the new value.
		prefsEditor = prefs.edit();
		vibratorSetting = prefs.getString("vibrator_on_off", "1");
		// readSortMode reads prefs, so this call must stay after the line that loads them.
		readSortMode();

		TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(this, new l(getFragmentManager()));
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		LinearLayout tabStrip = new LinearLayout(this);
		content.addView(tabStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout pageArea = new FrameLayout(this);
		content.addView(pageArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		// One page frame and one tab label are made for each unit of pagerAdapter.a(). The two
		// arrays share indices, and showTab relies on that.
		pages = new View[pagerAdapter.a()];
		tabs = new TextView[pages.length];
		for (int i = 0; i < pages.length; i++) {
			// The anonymous listener needs a final copy of the loop index, so each label shows its
			// own page.
			final int tab = i;
			tabs[i] = new TextView(this);
			tabs[i].setText(pagerAdapter.a(i));
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setPadding(0, 24, 0, 24);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTab(tab);
				}
			});
			tabStrip.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			pages[i] = new FrameLayout(this);
			// Each frame needs a unique id before the fragment transaction below can use it as a
			// container.
			pages[i].setId(View.generateViewId());
			pageArea.addView(pages[i]);
		}

		ListView drawerList = new ListView(this);
		drawerList.setBackgroundColor(Color.parseColor("#EBF1F5"));
		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, drawerEntries));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onDrawerItem(position);
			}
		});
		drawerLayout = new DrawerLayout(this);
		drawerLayout.addView(content);
		// The drawer is 280 dp wide, converted by screen density (560 px at density 2.0).
		// Gravity.START places it on the leading edge, which is the edge
		// closeDrawer(Gravity.START) targets.
		drawerLayout.addView(drawerList, new FrameLayout.LayoutParams((int) (280 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
		drawerList.setVisibility(View.GONE);
		setContentView(drawerLayout);

		drawerToggle = new android.support.v7.app.b(drawerLayout);
		j().d(true);
		getActionBar().setHomeButtonEnabled(true);

		installedFragment = (InstalledAppsFragment) pagerAdapter.c(0);
		archivedFragment = (ArchivedAppsFragment) pagerAdapter.c(1);
		// commitNow attaches both fragments before onCreate returns, so showTab and any early
		// drawer or menu action find them in place.
		getFragmentManager().beginTransaction().add(pages[0].getId(), installedFragment).add(pages[1].getId(), archivedFragment).commitNow();
		// The app opens on the installed apps; the tests switch to the archive with
		// tabs[1].performClick().
		showTab(0);
	}

	/** sorting_pref 1-2 sort by date, 3-4 by name and 5-6 by size; sortMode is 1, 2 or 3 to match. */
	void readSortMode() {
		// Integer division pairs the six choices: "1" gives (1+1)/2 = 1, "4" gives 5/2 = 2 and "6"
		// gives 7/2 = 3. Ascending and descending orders therefore share one sortMode. A
		// preference that is not a number throws NumberFormatException.
		sortMode = (Integer.parseInt(prefs.getString("sorting_pref", "3")) + 1) / 2;
	}

	void showTab(int tab) {
		// Only the chosen page stays visible. The others are GONE rather than INVISIBLE, so they
		// take no room in the page area. The chosen label gets the highlight colour and bold type,
		// and the rest get grey.
		currentTab = tab;
		for (int i = 0; i < pages.length; i++) {
			pages[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
			tabs[i].setTextColor(Color.parseColor(i == tab ? "#008678" : "#787878"));
			tabs[i].setTypeface(null, i == tab ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	void onDrawerItem(int position) {
		// position indexes drawerEntries: 0 opens settings, 1 and 2 choose user or all apps, 3
		// picks grid and 4 picks list.
		drawerLayout.closeDrawer(Gravity.START);
		if (position == 0) {
			startActivity(new Intent(this, FancySettings.class));
		} else if (position == 1 || position == 2) {
			// The position itself, "1" or "2", is stored before the installed list reloads, so the
			// reload sees the new choice.
			prefsEditor.putString("UserSys_pref", String.valueOf(position)).commit();
			new AppBackupManager(this, this).loadAppLists(1);
		} else {
			// Grid (3) is stored as "2" and List (4) as "1". Both fragments then redraw, so both
			// tabs switch layout at once.
			prefsEditor.putString("list_or_grid_pref", position == 3 ? "2" : "1").commit();
			installedFragment.refreshList();
			archivedFragment.refreshList();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected dispatches on the ids given here: 1 to 3, and 11 to 16 for the
		// sort entries.
		searchMenuItem = menu.add(0, 1, 0, "Search");
		searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
		searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		SearchView searchView = new SearchView(this);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the SearchView's default handling; the
				// filtering has already happened while the text changed.
				return false;
			}

			public boolean onQueryTextChange(String query) {
				// This runs on every keystroke, so the list follows the text as it is typed.
				search(query);
				return true;
			}
		});
		searchMenuItem.setActionView(searchView);
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			public boolean onMenuItemActionExpand(MenuItem item) {
				searchExpanded = 1;
				highlightSearch = 1;
				return true;
			}

			public boolean onMenuItemActionCollapse(MenuItem item) {
				searchExpanded = 0;
				highlightSearch = 0;
				// Collapsing clears the query and reapplies both tabs, because a search may have
				// narrowed either one.
				searchQuery = "";
				AppBackupManager manager = new AppBackupManager(MainActivity.this, MainActivity.this);
				manager.applyInstalledList();
				manager.applyArchiveList();
				return true;
			}
		});

		SubMenu sortMenu = menu.addSubMenu(0, 2, 1, "Sort");
		for (int i = 0; i < sortTitles.length; i++) {
			// Ids 11 to 16 follow sortTitles order, so the id minus 10 gives the sorting_pref
			// value, 1 to 6.
			sortMenu.add(0, 11 + i, i, sortTitles[i]);
		}
		sortingMenuItem = sortMenu.getItem();
		sortingMenuItem.setIcon(android.R.drawable.ic_menu_sort_by_size);
		sortingMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		selectMenuItem = menu.add(0, 3, 2, "Select all");
		selectMenuItem.setIcon(R.drawable.ic_check_box_outline_40dp);
		selectMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item that drawerToggle.a accepts goes no further.
		if (drawerToggle.a(item)) {
			return true;
		}
		// Only the sort entries have ids above 10. For example, "Size, largest first" is index 5,
		// so its id is 16, its sorting_pref is "6" and its sortMode is 3.
		if (item.getItemId() > 10) {
			prefsEditor.putString("sorting_pref", String.valueOf(item.getItemId() - 10)).commit();
			readSortMode();
			// reloadPending 1 makes loadAppLists rebuild (and so re-sort) the installed list.
			reloadPending = 1;
			AppBackupManager manager = new AppBackupManager(this, this);
			manager.loadAppLists(1);
			// The archive is refreshed too; ArchiveTabTest checks the archive's order after each
			// sort choice.
			manager.refreshBackupList(1);
			return true;
		}
		if (item.getItemId() == 3) {
			toggleSelectAll();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Keeps the entries of the current tab whose app name contains the query, case aside. */
	void search(String query) {
		searchQuery = query;
		AppBackupManager manager = new AppBackupManager(this, this);
		// Only the tab on screen is searched. The other tab keeps its last results until it is
		// searched or the search view collapses.
		if (currentTab == 0) {
			searchResultsTab0 = matching(filteredAppsTab0, query);
			manager.applyInstalledList();
		} else {
			searchResultsTab1 = matching(filteredAppsTab1, query);
			manager.applyArchiveList();
		}
	}

	static String[] matching(String[] entries, String query) {
		ArrayList<String> found = new ArrayList<String>();
		String wanted = query.toLowerCase(Locale.getDefault());
		// A null array yields an empty result instead of an exception.
		for (int i = 0; entries != null && i < entries.length; i++) {
			// The name is the text before the first "*!@". Every entry must contain that marker,
			// or substring(0, -1) throws. An empty query matches every entry. Example: the query
			// "CALC" becomes "calc" and keeps "Calculator*!@...".
			if (entries[i].substring(0, entries[i].indexOf("*!@")).toLowerCase(Locale.getDefault()).contains(wanted)) {
				found.add(entries[i]);
			}
		}
		return found.toArray(new String[0]);
	}

	/** Selects every row of the current tab through the fragment's own tap handling, or clears a full selection. */
	void toggleSelectAll() {
		if (currentTab == 0) {
			// The length check comes first, so an empty tab never reaches
			// selectedItemsTab0.size(). A full selection is cleared; any smaller selection is
			// filled up.
			if (allAppsTab0.length > 0 && selectedItemsTab0.size() == allAppsTab0.length) {
				selectionBarTab0.setVisibility(View.INVISIBLE);
				installedFragment.setSelectionMode(false);
			} else {
				for (int i = 0; i < allAppsTab0.length; i++) {
					if (installedFragment.isSelected(i) == 0) {
						// Passing null views, with position and id both equal to i, mimics a tap,
						// so the fragment's usual selection bookkeeping runs. Rows already
						// selected are skipped, because a second tap would deselect them.
						installedFragment.handleItemClick(null, null, i, i);
					}
				}
			}
		} else if (allAppsTab1 != null) {
			if (allAppsTab1.length > 0 && selectedItemsTab1.size() == allAppsTab1.length) {
				selectionBarTab1.setVisibility(View.INVISIBLE);
				archivedFragment.setSelectionMode(false);
			} else {
				for (int i = 0; i < allAppsTab1.length; i++) {
					if (archivedFragment.isSelected(i) == 0) {
						archivedFragment.handleItemClick(null, null, i, i);
					}
				}
			}
		}
	}

	/** Asks the user to rate the app; yes opens this package's store page. Works from its arguments alone. */
	public void showRatingDialog(final Activity activity, final Context context) {
		new AlertDialog.Builder(activity)
				.setTitle(context.getString(R.string.rateApp))
				.setMessage("Enjoying \"" + context.getString(R.string.app_name) + "\"? Please rate it on the store.")
				.setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String packageName = context.getPackageName();
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Limiting the intent to the store app's package makes the market link
							// open there. When that app is missing, startActivity throws
							// ActivityNotFoundException.
							intent.setPackage("com.android.vending");
							intent.setData(Uri.parse("market://details?id=" + packageName));
							activity.startActivity(intent);
						} catch (ActivityNotFoundException anfe) {
							// This fallback opens the same page on the web, in whatever handles
							// https links.
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
						}
					}
				})
				.setNegativeButton("LATER", null)
				.show();
	}

	/** Fades the dialog's layout out, then dismisses the dialog. Works from its arguments alone. */
	public void animateDialogDismiss(final Dialog dialog, Context context, View view, LinearLayout layout, int mode) {
		Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		layout.startAnimation(animation);
		// Dismissal waits for the animation's own duration, so the fade finishes before the dialog
		// disappears; dismissing at once would cut the fade off.
		layout.postDelayed(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		}, animation.getDuration());
	}
}
