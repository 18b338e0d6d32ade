// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** A task that can be started and cancelled. */
public interface rb {
    Object a();

    void cancel();
}
