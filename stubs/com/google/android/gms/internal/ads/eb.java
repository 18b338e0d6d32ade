// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** Web view housekeeping after a cancelled render; nothing is kept here to release. */
public final class eb {
    private eb() {
    }

    public static void a(uh webView) {
    }
}
