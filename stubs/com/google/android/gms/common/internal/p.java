// Stand-in for the common SDK's precondition checks, as the first commit's l1 calls them.
package com.google.android.gms.common.internal;

import android.os.Looper;

public final class p {
    private p() {
    }

    /** Throws unless called on the main thread. */
    public static void a(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
