// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** The web view that renders the ad. */
public interface uh {
    void v();

    void stopLoading();
}
