// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

/** The main-thread handler. */
public final class wa {
    public static final Handler h = new Handler(Looper.getMainLooper());

    private wa() {
    }
}
