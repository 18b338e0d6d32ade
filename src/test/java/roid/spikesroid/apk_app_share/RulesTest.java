/*
 * Robolectric tests of the rules that AppBackupManager, the adapters and the helpers follow.
 * entry() builds an app entry string in the field layout these tests feed to AppBackupManager: the
 * name, a one-digit flag joined to the APK path, the package name, then fixed trailing fields,
 * each separated by its own marker. The tests check which field a list or grid row shows for each
 * view and sort mode, how size sorting orders ties, and the fallback for an unknown sorting
 * preference. They also check the user-app filter and its result when nothing matches, Wi-Fi
 * detection without a mobile radio, and how both fragments format byte counts.
 */
package roid.spikesroid.apk_app_share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The rules the jobs rest on: entry fields, sorting, the user-app filter and sizes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static String entry(String name, String flagAndPath, String packageName) {
        // The trailing fields are the same for every entry, so only the name, the flag and path,
        // and the package differ. The flag is the character just before the path, as in "0" +
        // "/data/app/n.apk".
        return name + "*!@" + flagAndPath + "**" + packageName + "***Jan 01, 2020@1.00 Kb*@1.0*@@1";
    }

    @Test
    public void rowsShowTheEntryFieldsThatTheViewAndSortOrderPick() throws Exception {
        MainActivity activity = Device.start();
        File apk = new File(Device.app().getDataDir(), "app/com.example.calculator.apk");
        // The expected date comes from the APK's own modification time in MMM dd, yyyy form, so
        // the test does not depend on when the file was written.
        String date = new SimpleDateFormat("MMM dd, yyyy").format(new Date(apk.lastModified()));

        ((ListView) activity.drawerLayout.getChildAt(1)).performItemClick(null, 4, 4);
        Device.settle();
        android.view.View row = activity.appAdapterTab0.getView(InstalledTabTest.CALCULATOR, null, activity.listViewTab0);
        assertEquals("Calculator", ((TextView) row.findViewById(R.id.filename)).getText().toString());
        assertEquals("v7.0", ((TextView) row.findViewById(R.id.filedetails)).getText().toString());
        assertEquals(date + " (" + InstalledTabTest.kb(apk) + ")", ((TextView) row.findViewById(R.id.apkSize)).getText().toString());

        // In grid view (viewMode 2), filedetails holds one field picked by sortMode: 1 gives the
        // date, 2 the version and 3 the size.
        activity.viewMode = 2;
        String[] shown = {date, "v7.0", InstalledTabTest.kb(apk)};
        for (int sortMode = 1; sortMode <= 3; sortMode++) {
            activity.sortMode = sortMode;
            // Rows are built straight from the adapter with nothing re-sorted, so only the shown
            // field changes.
            row = activity.appAdapterTab0.getView(InstalledTabTest.CALCULATOR, null, activity.gridViewTab0);
            assertEquals(shown[sortMode - 1], ((TextView) row.findViewById(R.id.filedetails)).getText().toString());
        }
    }

    @Test
    public void sizeSortPutsTiesInReverseInputOrder() throws Exception {
        MainActivity activity = Device.start();
        File dir = Device.app().getDataDir();
        String[] entries = new String[3];
        // A, B and C get 5, 3 and 5 bytes. B is the smallest, and the tie between A and C comes
        // out C before A, the reverse of their input order.
        int[] sizes = {5, 3, 5};
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "s" + i);
            Files.write(file.toPath(), new byte[sizes[i]]);
            // After flag 0 comes the file's real path, so the size is read from the file on disk.
            entries[i] = entry("ABC".substring(i, i + 1), "0" + file.getPath(), "p" + i);
        }
        String[] expected = {entries[1], entries[2], entries[0]};

        assertArrayEquals(expected, new AppBackupManager(activity, activity).sortApps(entries, 1, 0));
    }

    @Test
    public void unknownSortingPreferenceFallsBackToNameWithParityDirection() throws Exception {
        MainActivity activity = Device.start();
        String[] entries = {entry("b", "0/x", "p"), entry("C", "0/y", "q"), entry("a", "0/z", "r")};

        // 8 lies outside prefs 1 to 6, and the result C, b, a is name order reversed with case
        // ignored. That matches pref 4, which is also even and also sorts by name in descending
        // order.
        activity.prefsEditor.putString("sorting_pref", "8").commit();
        assertEquals(java.util.Arrays.asList("C", "b", "a"), Device.names(new AppBackupManager(activity, activity).sortByPreference(entries)));
    }

    @Test
    public void filterKeepsUserAppsAndGivesOneEmptyEntryWhenNoneMatch() throws Exception {
        MainActivity activity = Device.start();
        AppBackupManager manager = new AppBackupManager(activity, activity);
        String user = entry("Notes", "0/data/app/n.apk", "n");
        String system = entry("Phone", "1/system/app/p.apk", "p");

        // The system entry (flag 1) is dropped and the user entry (flag 0) is kept.
        assertArrayEquals(new String[] {user}, manager.filterNonSystem(new String[] {system, user}));
        // When nothing is left, the result is a one-element array holding "", not an empty array.
        assertArrayEquals(new String[] {""}, manager.filterNonSystem(new String[] {system}));
    }

    @Test
    public void wifiIsFoundOnADeviceWithNoMobileRadio() {
        ConnectivityManager manager = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The mobile slot is null, as on a Wi-Fi-only device, so getConnectionType has to work
        // without mobile network info.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(wifi);

        assertEquals(2, new ConnectivityHelper(Device.app()).getConnectionType());
    }

    @Test
    public void sizesAreShownInKbMbOrGb() throws Exception {
        MainActivity activity = Device.start();
        // At the boundaries, 1023 bytes rounds to 1.00 Kb and 1048575 stays in Kb as 1024.00,
        // while exactly 1048576 and 1073741824 move up to Mb and Gb.
        long[] bytes = {1023, 1048575, 1048576, 1073741824L};
        String[] shown = {"1.00 Kb", "1024.00 Kb", "1.00 Mb", "1.00 Gb"};

        for (int i = 0; i < bytes.length; i++) {
            assertEquals(shown[i], activity.installedFragment.formatSize(bytes[i]));
            // Both fragments have to give the same text for the same byte count.
            assertEquals(shown[i], activity.archivedFragment.formatSize(bytes[i]));
        }
    }
}
