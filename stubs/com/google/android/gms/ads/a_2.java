// Stand-in for the ads SDK's AdListener under its minified name (an ad service is not rebuilt):
// a(int) is told that a request failed, d() that an ad loaded.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** The error code that every stand-in request fails with: no ad to fill the slot. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void a(int errorCode) {
    }

    public void d() {
    }
}
