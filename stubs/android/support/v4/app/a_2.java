// Stand-in for the support library's ActivityCompat under its minified name.
package android.support.v4.app;

import android.app.Activity;

public final class a_2 {
    private a_2() {
    }

    /** shouldShowRequestPermissionRationale. */
    public static boolean a(Activity activity, String permission) {
        // This calls the activity directly at every API level, whereas ActivityCompat returns
        // false below API 23.
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
