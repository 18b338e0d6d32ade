// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.ads.internal;

/** The SDK's service registry; nothing is registered here. */
public final class x0 {
    private x0() {
    }

    public static void g() {
    }
}
