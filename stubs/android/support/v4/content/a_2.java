// Stand-in for the support library's ContextCompat under its minified name.
package android.support.v4.content;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    /** checkSelfPermission. */
    public static int a(Context context, String permission) {
        // Needs API 23; ContextCompat also serves older releases.
        return context.checkSelfPermission(permission);
    }
}
