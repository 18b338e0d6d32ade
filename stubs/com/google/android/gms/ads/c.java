// Stand-in for the ads SDK's AdRequest and its builder under their minified names.
package com.google.android.gms.ads;

public final class c {
    private c() {
    }

    public static final class a_2 {
        public c a() {
            return new c();
        }
    }
}
