/*
 * Sets up the device side of the tests under Robolectric. It registers the sample packages with
 * the shadow package manager, each backed by a real APK copy in the app's data folder, grants the
 * storage permissions and starts MainActivity. Because installSamples makes background tasks run
 * inline, calling settle() after any action leaves the app's lists fully loaded.
 */
package roid.spikesroid.apk_app_share;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The host's part: sample apps on the device, storage permissions, and waiting for the app's background work. */
final class Device {
    /** package, label, version code, system app. */
    static final String[][] SAMPLES = {
            {"com.example.notes", "Notes", "3", "0"},
            {"com.example.camera", "Camera Plus", "12", "0"},
            {"com.example.calculator", "Calculator", "7", "0"},
            {"com.example.dialer", "Phone", "30", "1"},
    };

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the samples; each one's APK file is a copy of the resource APK that aapt built. */
    static void installSamples() throws IOException {
        // The app's background tasks run one at a time, in line where they are started, so that no
        // list is laid out on the main thread while a task rewrites it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The copies live under the app's own data folder, which is where each sample's sourceDir
        // points.
        File dir = new File(app().getDataDir(), "app");
        dir.mkdirs();
        for (String[] sample : SAMPLES) {
            File apk = new File(dir, sample[0] + ".apk");
            // REPLACE_EXISTING keeps the copy from failing if a file of that name is already
            // there.
            Files.copy(new File("target/app.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
            install(sample[0], sample[1], Integer.parseInt(sample[2]), sample[3].equals("1"), apk);
        }
    }

    static void install(String packageName, String label, int versionCode, boolean system, File apk) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        // Both source paths point to the copy, so whichever one the app reads leads to a real file
        // it can back up or share.
        info.sourceDir = apk.getPath();
        info.publicSourceDir = apk.getPath();
        // Only system samples get FLAG_SYSTEM. Phone is the one system sample, and the installed
        // tab's user list leaves it out.
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.versionCode = versionCode;
        // versionName is derived from the code, so 7 gives "7.0". The code itself shows up in
        // backup names such as Calculator-7.apk.
        pkg.versionName = versionCode + ".0";
        pkg.applicationInfo = info;
        shadowOf(app().getPackageManager()).installPackage(pkg);
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Samples installed and storage granted, MainActivity started as the launcher does, its loading done. */
    static MainActivity start() throws IOException {
        installSamples();
        grantStorage();
        // setup() takes the activity through creation to resumed and visible, as a launch from the
        // launcher would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** The names in the installed tab's list, in the order shown. */
    static List<String> names(String[] entries) {
        List<String> names = new ArrayList<String>();
        for (String entry : entries) {
            // Every entry must contain "*!@"; the name is the part before it.
            names.add(entry.substring(0, entry.indexOf("*!@")));
        }
        return names;
    }

    /** Runs what the main looper has due, the app's background work included (see installSamples). */
    static void settle() {
        // idle() runs only what is due now. Since background tasks run inline, that includes the
        // app's loading work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
