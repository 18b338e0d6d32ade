// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** The ad response; l1 copies these fields into its result. */
public class v4 {
    public int errorCode;
    public Object m, f, h, l, n, j, k, i, p, q, E, F, G, H, I, L, P, T, V, W, X, Y, a0;

    public v4(int errorCode, Object m) {
        this.errorCode = errorCode;
        this.m = m;
    }
}
