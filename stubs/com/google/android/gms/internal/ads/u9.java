// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** The request data: the request (a), the response (b) and the values l1 passes on. */
public class u9 {
    public a_2 a;
    public v4 b;
    public Object d, f, h, i, j;

    public static class a_2 {
        public Object d, j;
    }
}
