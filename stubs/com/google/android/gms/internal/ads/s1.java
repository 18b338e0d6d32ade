// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** Receives the render result. */
public interface s1 {
    void a(t9 result);
}
