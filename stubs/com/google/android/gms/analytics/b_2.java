// Stand-in for Google Analytics' tracker under its minified name (an analytics service is not
// rebuilt): activity start and stop are accepted and nothing is reported.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class b_2 {
    private static b_2 instance;

    private b_2() {
    }

    /** getInstance. */
    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** reportActivityStart. */
    public void a(Activity activity) {
    }

    /** reportActivityStop. */
    public void b(Activity activity) {
    }
}
