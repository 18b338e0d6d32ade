/*
 * Robolectric tests of the storage permission flow when MainActivity starts. With the samples
 * installed and no grant, the activity asks for read and write external storage before it creates
 * any folder. A granted answer then creates ApkAppShare/Backup and ApkAppShare/Temp under external
 * storage. When the package manager is set to show a rationale, an explaining dialog comes first,
 * and the request follows only after one of its buttons is pressed.
 */
package roid.spikesroid.apk_app_share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Storage permissions: asked for first, and granting them runs what was pending. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * These are the extra keys the framework puts on the permission-request intent and reads back
     * from its result.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void requestComesFirstAndGrantingCreatesTheFolders() throws Exception {
        Device.installSamples();
        // The activity is built directly, so its start runs before Device.grantStorage() is
        // called.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        File folder = new File(Environment.getExternalStorageDirectory(), "ApkAppShare/Backup");

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(STORAGE, request.getStringArrayExtra(NAMES));
        // No folder exists until the permission answer comes back.
        assertFalse(folder.exists());

        Device.grantStorage();
        // Result 0 is PERMISSION_GRANTED, given here for both permissions.
        Intent answer = new Intent().putExtra(NAMES, STORAGE).putExtra(RESULTS, new int[] {0, 0});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        assertTrue(folder.isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ApkAppShare/Temp").isDirectory());
    }

    @Test
    public void explainingDialogComesFirstWhenTheSystemAsksForIt() throws Exception {
        Device.installSamples();
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();

        // With the rationale flag set, nothing is requested until the dialog is answered, and even
        // cancelbtn leads on to the request.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        InstalledTabTest.dialogClick(R.id.cancelbtn);
        assertArrayEquals(STORAGE, shadowOf(activity).getNextStartedActivityForResult().intent.getStringArrayExtra(NAMES));
    }
}
