// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

import android.util.Log;

/** Logging. */
public final class ud {
    private ud() {
    }

    public static void b(String message) {
        Log.d("Ads", message);
    }
}
