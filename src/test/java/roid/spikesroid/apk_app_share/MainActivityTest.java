/*
 * Robolectric tests that start MainActivity through Device.start() and check what the screen
 * shows: the two tab labels, the user-app list and the action bar subtitle, and the drawer rows
 * that switch between user apps and all apps, grid and list, or open FancySettings. They also
 * check that the home button and an edge drag toggle the drawer, that the six sorting menu items
 * reorder the list, that search filters and highlights, and that select-all works. The drawer
 * helper treats the DrawerLayout's second child as the drawer list and clicks a row by position.
 * It then calls Device.settle() so the assertions see the result.
 */
package roid.spikesroid.apk_app_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The start, the drawer and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Row positions used by these tests are 0 settings, 1 user apps, 2 all apps, 3 grid and 4
     * list, as the assertions below show.
     */
    static void drawer(MainActivity activity, int position) {
        // Child 1 is taken as the drawer list, so this cast fails if the layout puts its children
        // in another order.
        ListView drawer = (ListView) activity.drawerLayout.getChildAt(1);
        drawer.performItemClick(null, position, position);
        Device.settle();
    }

    @Test
    public void startShowsTwoTabsAndTheUserApps() throws Exception {
        MainActivity activity = Device.start();

        assertEquals("INSTALLED", activity.tabs[0].getText().toString());
        assertEquals("ARCHIVED", activity.tabs[1].getText().toString());
        // The four sample user apps come back in alphabetical order, and Phone is absent until All
        // Apps is chosen.
        assertEquals(Arrays.asList("App Share", "Calculator", "Camera Plus", "Notes"), Device.names(activity.allAppsTab0));
        assertEquals("User Apps (4)", activity.getActionBar().getSubtitle().toString());
        assertEquals(View.VISIBLE, activity.gridViewTab0.getVisibility());
        assertEquals(4, activity.gridViewTab0.getAdapter().getCount());
    }

    @Test
    public void drawerSwitchesUserAndAllAppsAndGridAndList() throws Exception {
        MainActivity activity = Device.start();

        drawer(activity, 2);
        // All Apps adds one entry, Phone, to the four user apps.
        assertEquals("All Apps (5)", activity.getActionBar().getSubtitle().toString());
        assertTrue(Device.names(activity.allAppsTab0).contains("Phone"));
        drawer(activity, 1);
        assertEquals("User Apps (4)", activity.getActionBar().getSubtitle().toString());

        // Row 4 switches both tabs to list view at once, since tab 1's list becomes visible as
        // well.
        drawer(activity, 4);
        assertEquals(View.VISIBLE, activity.listViewTab0.getVisibility());
        assertEquals(View.GONE, activity.gridViewTab0.getVisibility());
        assertEquals(View.VISIBLE, activity.listViewTab1.getVisibility());
        drawer(activity, 3);
        assertEquals(View.VISIBLE, activity.gridViewTab0.getVisibility());
        // Row 3 hides tab 1's list again, so the grid or list choice always applies to both tabs
        // together.
        assertEquals(View.GONE, activity.listViewTab1.getVisibility());

        drawer(activity, 0);
        // Row 0 changes no view; the FancySettings launch is read back from the shadow's queue of
        // started activities.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(FancySettings.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void homeOpensAndClosesTheDrawer() throws Exception {
        MainActivity activity = Device.start();
        View drawer = activity.drawerLayout.getChildAt(1);

        // Two clicks on the home item open the drawer and then close it, and visibility is the
        // state being checked.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, drawer.getVisibility());
    }

    private static void edgeDrag(MainActivity activity) {
        // The gesture runs at mid-height: down at x 2 on the left edge, a move to x 200, and an up
        // at 200, all at time 0.
        float y = activity.drawerLayout.getHeight() / 2f;
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 2}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            // Events go straight into the DrawerLayout, not through the activity.
            activity.drawerLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], y, 0));
        }
    }

    @Test
    public void edgeDragOpensTheDrawerOnceASelectionEnds() throws Exception {
        MainActivity activity = Device.start();
        View drawer = activity.drawerLayout.getChildAt(1);

        // The first tap on Calculator starts a selection, and while it lasts the edge drag leaves
        // the drawer GONE.
        InstalledTabTest.tap(activity, InstalledTabTest.CALCULATOR);
        edgeDrag(activity);
        assertEquals(View.GONE, drawer.getVisibility());
        // A second tap on the same row ends the selection, and the same drag then opens the
        // drawer.
        InstalledTabTest.tap(activity, InstalledTabTest.CALCULATOR);
        edgeDrag(activity);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        drawer(activity, 0);
        assertEquals(FancySettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachSortOrderReordersTheList() throws Exception {
        Device.installSamples();
        // The three extra apps have real APK files, so the sorting reads actual file sizes and
        // modification times.
        File dir = new File(Device.app().getDataDir(), "sized");
        dir.mkdirs();
        // name, size, modified: the three orders differ.
        Object[][] apps = {{"Beta", 300, 1000L}, {"Alpha", 100, 3000L}, {"Gamma", 200, 2000L}};
        for (Object[] app : apps) {
            File apk = new File(dir, app[0] + ".apk");
            // The files are 300000, 100000 and 200000 bytes for Beta, Alpha and Gamma.
            java.nio.file.Files.write(apk.toPath(), new byte[(Integer) app[1] * 1000]);
            // Seconds are scaled to milliseconds: Beta 1e9, Gamma 2e9, Alpha 3e9, so from oldest
            // to newest the order is Beta, Gamma, Alpha.
            apk.setLastModified((Long) app[2] * 1000000L);
            Device.install("com.sized." + app[0], (String) app[0], 1, true, apk);
        }
        MainActivity activity = Device.start();
        drawer(activity, 2);

        String[][] expected = {
                {"Beta", "Gamma", "Alpha"}, {"Alpha", "Gamma", "Beta"},
                {"Alpha", "Beta", "Gamma"}, {"Gamma", "Beta", "Alpha"},
                {"Alpha", "Gamma", "Beta"}, {"Beta", "Gamma", "Alpha"}};
        // Menu ids are 10 + pref. Each pair of prefs shares sortMode (pref + 1) / 2 in opposite
        // directions: prefs 1 and 2 sort by size (Beta 300 first, then Alpha 100 first), 3 and 4
        // by name, and 5 and 6 by date (newest Alpha first, then oldest Beta first).
        for (int pref = 1; pref <= 6; pref++) {
            shadowOf(activity).clickMenuItem(10 + pref);
            Device.settle();
            java.util.List<String> names = Device.names(activity.allAppsTab0);
            // Only the three sized apps are kept, so where the sample apps fall does not affect
            // the check.
            names.retainAll(Arrays.asList("Alpha", "Beta", "Gamma"));
            assertEquals("sorting_pref " + pref, Arrays.asList(expected[pref - 1]), names);
            assertEquals((pref + 1) / 2, activity.sortMode);
        }
    }

    @Test
    public void searchNarrowsAndHighlightsAndCollapsingRestores() throws Exception {
        MainActivity activity = Device.start();

        activity.searchMenuItem.expandActionView();
        ((SearchView) activity.searchMenuItem.getActionView()).setQuery("CAM", false);
        Device.settle();
        // Upper-case CAM still matches Camera Plus, so matching ignores case.
        assertEquals(Arrays.asList("Camera Plus"), Device.names(activity.allAppsTab0));
        TextView name = activity.gridViewTab0.getChildAt(0).findViewById(R.id.filename);
        Spanned text = (Spanned) name.getText();
        // The highlight is a colour span over the matched letters: start 0, end 3 for the three
        // letters of CAM.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, text.getSpanStart(span));
        assertEquals(3, text.getSpanEnd(span));

        // Collapsing the search restores all four apps and resets searchQuery to the empty string.
        activity.searchMenuItem.collapseActionView();
        Device.settle();
        assertEquals(4, activity.allAppsTab0.length);
        assertEquals("", activity.searchQuery);
    }

    @Test
    public void selectAllSelectsEveryRowAndASecondPressClears() throws Exception {
        MainActivity activity = Device.start();

        // Menu item 3 toggles select-all on tab 0.
        shadowOf(activity).clickMenuItem(3);
        assertEquals(4, activity.selectedItemsTab0.size());
        assertEquals(View.VISIBLE, activity.selectionBarTab0.getVisibility());
        // While a selection is active, the title shows the count and the sorting item is hidden.
        assertTrue(activity.getActionBar().getTitle().toString().startsWith("4 selected   ("));
        assertFalse(activity.sortingMenuItem.isVisible());

        shadowOf(activity).clickMenuItem(3);
        assertEquals(0, activity.selectedItemsTab0.size());
        // Clearing sets the index array to null rather than an empty array, and the bar becomes
        // INVISIBLE, not GONE.
        assertNull(activity.selectedIndicesTab0);
        assertEquals(View.INVISIBLE, activity.selectionBarTab0.getVisibility());
        assertEquals("User Apps (4)", activity.getActionBar().getSubtitle().toString());
    }
}
