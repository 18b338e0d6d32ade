/*
 * Tests the archive tab against real files in the external ApkAppShare/Backup folder. Each file is
 * a copy of the resource APK target/app.ap_, so every backup carries this app's own label and
 * package. Each test starts the app through Device.start and switches to tabs[1]. It then drives
 * the grid with direct item clicks, the selection bar buttons and the long-press dialog. Results
 * are read from the started intents, the dialogs, the files left on disk and allAppsTab1.
 */
package roid.spikesroid.apk_app_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The archive tab: its long-press menu, deleting and sharing a selection, and its sort orders. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTabTest {

    /** Two backups on the device (copies of the resource APK), then the app opened on its archive tab. */
    static MainActivity startOnArchive() throws Exception {
        // The files are put in place before Device.start, so they already exist when the app first
        // loads its lists.
        File folder = InstalledTabTest.backupFolder();
        folder.mkdirs();
        for (String name : new String[] {"Calculator-7.apk", "Notes-3.apk"}) {
            Files.copy(new File("target/app.ap_").toPath(), new File(folder, name).toPath());
        }
        MainActivity activity = Device.start();
        activity.tabs[1].performClick();
        return activity;
    }

    static void tap(MainActivity activity, int position) {
        // position serves as both the row position and the id, and the view argument is null.
        activity.gridViewTab1.performItemClick(null, position, position);
    }

    static void press(MainActivity activity, int id) {
        activity.archivedFragment.rootView.findViewById(id).performClick();
        // settle runs whatever the click queued on the main looper, background work included,
        // before the test checks anything.
        Device.settle();
    }

    static String path(MainActivity activity, int position) {
        String entry = activity.allAppsTab1[position];
        // The + 3 skips the marker's three characters, so "App Share*!@/x/Notes-3.apk**..." yields
        // "/x/Notes-3.apk".
        return entry.substring(entry.indexOf("*!@") + 3, entry.indexOf("**"));
    }

    @Test
    public void longPressMenuInstallsShowsInfoAndSearchesTheStore() throws Exception {
        MainActivity activity = startOnArchive();
        assertEquals(1, activity.currentTab);
        assertEquals(2, activity.allAppsTab1.length);

        // Menu row 0 installs the backup: it starts a VIEW intent with the APK MIME type and a
        // provider content URI that ends in the backup's file name.
        InstalledTabTest.longPressMenu(activity.gridViewTab1, 0, 0);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://roid.spikesroid.apk_app_share.provider/external/ApkAppShare/Backup/" + new File(path(activity, 0)).getName(), install.getDataString());

        // Row 3 opens an info dialog. The name reads App Share because the backup is a copy of
        // this app's APK, which also explains the package in the store links below.
        InstalledTabTest.longPressMenu(activity.gridViewTab1, 0, 3);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("App Share", ((TextView) info.findViewById(R.id.name)).getText().toString());
        assertEquals("Path: " + path(activity, 0), ((TextView) info.findViewById(R.id.path)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.size)).getText().toString().endsWith(" Kb"));

        // Row 4 looks the package up in the store.
        InstalledTabTest.longPressMenu(activity.gridViewTab1, 0, 4);
        assertEquals("market://details?id=roid.spikesroid.apk_app_share", shadowOf(activity).getNextStartedActivity().getDataString());

        // Row 2 shares. Choosing appLink sends a text with the store link, inside a chooser whose
        // EXTRA_INTENT holds it.
        InstalledTabTest.longPressMenu(activity.gridViewTab1, 0, 2);
        InstalledTabTest.dialogClick(R.id.appLink);
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=roid.spikesroid.apk_app_share"));

        // The path is read first, because row 1 removes both the file and its entry from
        // allAppsTab1.
        String deleted = path(activity, 0);
        InstalledTabTest.longPressMenu(activity.gridViewTab1, 0, 1);
        assertFalse(new File(deleted).exists());
        assertEquals(1, activity.allAppsTab1.length);
    }

    @Test
    public void aFileThatIsNoApkIsLeftOutOfTheArchive() throws Exception {
        InstalledTabTest.backupFolder().mkdirs();
        // The text file sits beside the two APKs but must not count as a backup.
        assertTrue(new File(InstalledTabTest.backupFolder(), "notes.txt").createNewFile());
        MainActivity activity = startOnArchive();

        assertEquals(2, activity.allAppsTab1.length);
        assertEquals(2, activity.gridViewTab1.getAdapter().getCount());
    }

    @Test
    public void selectAndShareSendsTheBackupsAsAttachments() throws Exception {
        MainActivity activity = startOnArchive();

        tap(activity, 0);
        tap(activity, 1);
        press(activity, R.id.share);
        InstalledTabTest.dialogClick(R.id.appApk);

        // Sharing goes through a chooser started for result. The actual SEND intent is its
        // EXTRA_INTENT, with one content URI per selected backup.
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).toString().startsWith("content://roid.spikesroid.apk_app_share.provider/external/ApkAppShare/Backup/"));
        // Once the share starts, the selection bar hides again.
        assertEquals(View.INVISIBLE, activity.selectionBarTab1.getVisibility());
    }

    @Test
    public void selectAndDeleteRemovesTheBackups() throws Exception {
        MainActivity activity = startOnArchive();

        tap(activity, 0);
        tap(activity, 1);
        press(activity, R.id.unInstall);

        // Both files are gone from disk, and the tab's list is empty.
        assertEquals(0, InstalledTabTest.backupFolder().list().length);
        assertEquals(0, activity.allAppsTab1.length);
        assertEquals(View.INVISIBLE, activity.selectionBarTab1.getVisibility());
    }

    @Test
    public void selectedSizeIsTheBackupsRealTotal() throws Exception {
        MainActivity activity = startOnArchive();

        tap(activity, 0);
        // The title is the count, three spaces, then the size in Kb with two decimals, as kb()
        // builds it from the file length.
        assertEquals("1 selected   (" + InstalledTabTest.kb(new File(path(activity, 0))) + ")", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void leavingSelectionModeClearsTheArchiveSelection() throws Exception {
        MainActivity activity = startOnArchive();

        tap(activity, 0);
        tap(activity, 1);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.INVISIBLE, activity.selectionBarTab1.getVisibility());
        assertEquals(0, activity.selectedItemsTab1.size());
        assertNull(activity.selectedIndicesTab1);

        // A new tap after leaving selection mode starts a fresh selection of one item, so nothing
        // of the cleared selection carries over.
        tap(activity, 1);
        assertEquals(View.VISIBLE, activity.selectionBarTab1.getVisibility());
        assertEquals(1, activity.selectedItemsTab1.size());
    }

    @Test
    public void dateAndSizeOrdersSortTheBackups() throws Exception {
        File folder = InstalledTabTest.backupFolder();
        folder.mkdirs();
        // name, size in KB, age in days
        int[][] backups = {{'A', 60, 5}, {'B', 30, 50}, {'C', 5, 20}};
        for (int[] backup : backups) {
            File apk = new File(folder, (char) backup[0] + ".apk");
            // The resource APK with an incompressible entry of the given size added.
            try (ZipFile source = new ZipFile("target/app.ap_"); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
                for (ZipEntry entry : Collections.list(source.entries())) {
                    ZipEntry copy = new ZipEntry(entry);
                    // A copied entry keeps its stored compressed size. Resetting it to -1 lets
                    // ZipOutputStream recompute it; otherwise it throws a ZipException when the
                    // newly deflated size differs.
                    copy.setCompressedSize(-1);
                    out.putNextEntry(copy);
                    source.getInputStream(entry).transferTo(out);
                }
                byte[] padding = new byte[backup[1] * 1024];
                // Random bytes barely compress, so each file grows by about its padding (60, 30 or
                // 5 KB). Seeding with the size keeps runs repeatable.
                new Random(backup[1]).nextBytes(padding);
                out.putNextEntry(new ZipEntry("padding"));
                out.write(padding);
            }
            // Ages in days become milliseconds, making B (50 days) the oldest, then C (20), then A
            // (5).
            apk.setLastModified(System.currentTimeMillis() - backup[2] * 86400000L);
        }
        MainActivity activity = Device.start();
        activity.tabs[1].performClick();

        // sorting_pref: 1 oldest first, 2 newest first, 5 smallest first, 6 largest first.
        String[][] expected = {{"1", "BCA"}, {"2", "ACB"}, {"5", "CBA"}, {"6", "ABC"}};
        // Traced: oldest first gives B C A, and newest first reverses that to A C B. Smallest
        // first gives C (5 KB), B (30), A (60), and largest first gives A B C.
        for (String[] order : expected) {
            // Menu ids are 10 plus the sorting_pref value, as MainActivity builds them.
            shadowOf(activity).clickMenuItem(10 + Integer.parseInt(order[0]));
            Device.settle();
            String shown = "";
            for (int i = 0; i < activity.allAppsTab1.length; i++) {
                shown += new File(path(activity, i)).getName().charAt(0);
            }
            assertEquals("sorting_pref " + order[0], order[1], shown);
        }
    }
}
