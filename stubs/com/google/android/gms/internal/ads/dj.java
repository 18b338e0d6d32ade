// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** Told when the web view has finished loading. */
public interface dj {
    void a(boolean success);
}
