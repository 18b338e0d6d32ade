/*
 * Tests the installed apps tab with Device's samples. The grid shows this app and the three user
 * samples, sorted by name; Phone is flagged as a system app and left out, which is why the
 * subtitle reads User Apps (4). Tests select rows by clicking grid items directly, press the
 * selection bar buttons, answer option dialogs by clicking views in the latest dialog, and settle
 * the main looper after each step. Outcomes are read from started intents, toasts, dialogs, files
 * under external storage and the activity's shared fields.
 */
package roid.spikesroid.apk_app_share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The installed tab: selection, backup, Drive upload, share, uninstall and the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class InstalledTabTest {
    // Positions in the user list: App Share, Calculator, Camera Plus, Notes.
    static final int OWN = 0, CALCULATOR = 1, NOTES = 3;

    static void tap(MainActivity activity, int position) {
        // This takes the same click path as a user tap; the null view is accepted, and position
        // doubles as the id.
        activity.gridViewTab0.performItemClick(null, position, position);
    }

    static void press(MainActivity activity, int id) {
        activity.installedFragment.rootView.findViewById(id).performClick();
        Device.settle();
    }

    static void dialogClick(int id) {
        // This always acts on the most recently shown dialog, so each call must follow the action
        // that opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Device.settle();
    }

    static void longPressMenu(AdapterView<?> grid, int position, int item) {
        // The long-click listener is called directly rather than simulating a touch; then the
        // given row of the dialog's list is clicked.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        menu.performItemClick(null, item, item);
        Device.settle();
    }

    static String kb(File file) {
        // Mirrors the app's size text: the length divided by 1024, with two decimals, so 2048
        // bytes gives "2.00 Kb".
        return String.format("%.2f", file.length() / 1024f) + " Kb";
    }

    static File backupFolder() {
        // Matches MainActivity's appFolderName and backupFolderName under external storage.
        return new File(Environment.getExternalStorageDirectory(), "ApkAppShare/Backup");
    }

    @Test
    public void tapSelectsTapAgainDeselectsAndHomeLeavesSelection() throws Exception {
        MainActivity activity = Device.start();
        File apk = new File(Device.app().getDataDir(), "app/com.example.calculator.apk");

        tap(activity, CALCULATOR);
        assertEquals(View.VISIBLE, activity.selectionBarTab0.getVisibility());
        // Selecting shows the bar and puts the count and the app's APK size into the title.
        assertEquals("1 selected   (" + kb(apk) + ")", activity.getActionBar().getTitle().toString());
        tap(activity, CALCULATOR);
        assertEquals(View.INVISIBLE, activity.selectionBarTab0.getVisibility());
        // Deselecting the last row hides the bar, and the subtitle returns to the user app count.
        assertEquals("User Apps (4)", activity.getActionBar().getSubtitle().toString());

        tap(activity, NOTES);
        // Home leaves selection mode: the bar hides, the item list empties and the index array is
        // dropped.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.INVISIBLE, activity.selectionBarTab0.getVisibility());
        assertEquals(0, activity.selectedItemsTab0.size());
        assertNull(activity.selectedIndicesTab0);
    }

    @Test
    public void localBackupCopiesTheSelectedAppsAndTheArchiveListsThem() throws Exception {
        MainActivity activity = Device.start();

        tap(activity, CALCULATOR);
        tap(activity, NOTES);
        press(activity, R.id.backUp);
        // Choosing appApk in the backup dialog copies the APKs to the Backup folder, each named
        // label-versionCode.
        dialogClick(R.id.appApk);

        assertArrayEquals(new String[] {"Calculator-7.apk", "Notes-3.apk"}, sorted(backupFolder().list()));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is the latest one; it must read 100% and show its done button.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.progressText)).getText().toString());
        assertEquals(View.VISIBLE, progress.findViewById(R.id.done).getVisibility());
        // The new backups appear in the archive tab's list without a restart, and their rows carry
        // the archive marker.
        assertEquals(2, activity.allAppsTab1.length);
        View row = activity.appAdapterTab1.getView(0, null, activity.gridViewTab1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.archiveMarker).getVisibility());
    }

    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    @Test
    public void driveUploadSendsTheCopiedApksToTheDriveUploadScreen() throws Exception {
        MainActivity activity = Device.start();

        tap(activity, CALCULATOR);
        press(activity, R.id.backUp);
        // In the backup dialog, appLink uploads instead. The APK is copied to Temp under its label
        // alone and sent to the upload screen named below.
        dialogClick(R.id.appLink);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent upload = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.apps.docs.shareitem.UploadMenuActivity", upload.getComponent().getClassName());
        ArrayList<Uri> streams = upload.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ApkAppShare/Temp/Calculator.apk").isFile());
    }

    @Test
    public void shareSendsApkAttachmentsThatOpenOrStoreLinks() throws Exception {
        MainActivity activity = Device.start();
        File apk = new File(Device.app().getDataDir(), "app/com.example.calculator.apk");

        tap(activity, CALCULATOR);
        press(activity, R.id.share);
        // appApk sends the APK itself, and the text adds each app's quoted label and store link.
        dialogClick(R.id.appApk);
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\"Calculator\"\nhttps://play.google.com/store/apps/details?id=com.example.calculator"));
        Uri uri = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", uri.getScheme());
        assertEquals("roid.spikesroid.apk_app_share.provider", uri.getAuthority());
        // Reading the content URI back through the resolver must give as many bytes as the
        // installed APK, showing that the URI leads to that file.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(apk.length(), in.readAllBytes().length);
        }

        tap(activity, NOTES);
        press(activity, R.id.share);
        // appLink sends text only; it is started without a result, inside a chooser like the
        // others.
        dialogClick(R.id.appLink);
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.example.notes"));
    }

    @Test
    public void sharingTwoAppsOfOneNameSendsBothApks() throws Exception {
        // A second package labelled Notes is installed before start, so the two Notes rows sit
        // side by side at NOTES and NOTES + 1.
        File apk = new File(Device.app().getDataDir(), "app/com.example.notes.pro.apk");
        apk.getParentFile().mkdirs();
        Files.copy(new File("target/app.ap_").toPath(), apk.toPath());
        Device.install("com.example.notes.pro", "Notes", 1, false, apk);
        MainActivity activity = Device.start();

        tap(activity, NOTES);
        tap(activity, NOTES + 1);
        press(activity, R.id.share);
        dialogClick(R.id.appApk);
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Two distinct URIs show that apps sharing a label do not overwrite each other's
        // attachment.
        assertNotEquals(streams.get(0), streams.get(1));
    }

    @Test
    public void appsWhoseIconsAreNoBitmapsEachKeepTheirOwn() throws Exception {
        for (String[] sample : Device.SAMPLES) {
            GradientDrawable icon = new GradientDrawable();
            icon.setSize(96, 96);
            // Every sample gets a GradientDrawable icon, which is no BitmapDrawable. Each package
            // must still end up with its own cached bitmap, not one shared object.
            shadowOf(Device.app().getPackageManager()).setApplicationIcon(sample[0], icon);
        }
        MainActivity activity = Device.start();

        assertNotNull(activity.iconCache.get("com.example.calculator"));
        assertNotSame(activity.iconCache.get("com.example.calculator"), activity.iconCache.get("com.example.notes"));
    }

    @Test
    public void uninstallAsksTheSystemAndToastsTheOutcome() throws Exception {
        MainActivity activity = Device.start();

        tap(activity, CALCULATOR);
        press(activity, R.id.unInstall);
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, cancelled.getAction());
        // The result is delivered by hand; RESULT_CANCELED yields the cancel toast.
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertEquals("Uninstall Cancelled", ShadowToast.getTextOfLatestToast());

        // Row 0 is this app itself: no delete intent is started, and a failure toast appears
        // instead.
        tap(activity, OWN);
        press(activity, R.id.unInstall);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Failed ...", ShadowToast.getTextOfLatestToast());

        tap(activity, NOTES);
        press(activity, R.id.unInstall);
        Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:com.example.notes", delete.getDataString());
        // The test removes the package itself before reporting RESULT_OK, playing the system's
        // part, so the reload finds three apps.
        shadowOf(Device.app().getPackageManager()).deletePackage("com.example.notes");
        shadowOf(activity).receiveResult(delete, Activity.RESULT_OK, null);
        assertEquals("\"Notes\" Uninstalled", ShadowToast.getTextOfLatestToast());
        Device.settle();
        // Drawer entry 4 is List, so the installed tab switches to listViewTab0.
        MainActivityTest.drawer(activity, 4);
        assertEquals(View.VISIBLE, activity.listViewTab0.getVisibility());
        assertEquals(3, activity.listViewTab0.getAdapter().getCount());
        // Notes is gone, and the remaining user apps keep their name order.
        assertEquals(Arrays.asList("App Share", "Calculator", "Camera Plus"), Device.names(activity.allAppsTab0));
    }

    @Test
    public void longPressMenuOpensAppDetailsAndTheStorePage() throws Exception {
        MainActivity activity = Device.start();

        // Row 2 launches the app. This app cannot be launched, so a toast appears instead.
        longPressMenu(activity.gridViewTab0, OWN, 2);
        assertEquals("This app cannot be launched ...", ShadowToast.getTextOfLatestToast());

        // Row 4 opens the system's app details screen for the package.
        longPressMenu(activity.gridViewTab0, CALCULATOR, 4);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.calculator", details.getDataString());

        // Row 5 opens the store page and closes the long-press dialog.
        longPressMenu(activity.gridViewTab0, CALCULATOR, 5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.calculator", store.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
