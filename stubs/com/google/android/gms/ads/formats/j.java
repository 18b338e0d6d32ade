// Stand-in for the ads SDK's UnifiedNativeAd under its minified name. No ad is served here, so no
// instance is ever made; only the members FancySettings reads are declared.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.k;

public abstract class j {
    /** getAdvertiser. */
    public abstract String b();

    /** getBody. */
    public abstract String c();

    /** getCallToAction. */
    public abstract String d();

    /** getHeadline. */
    public abstract String e();

    /** getIcon. */
    public abstract b_2 f();

    /** getPrice. */
    public abstract String h();

    /** getStarRating. */
    public abstract Double i();

    /** getStore. */
    public abstract String j();

    /** getVideoController. */
    public abstract k k();

    /** destroy. */
    public abstract void a();

    /** The loaded-ad listener. */
    public interface a_2 {
        void a(j ad);
    }

    /** An image asset. */
    public abstract static class b_2 {
        public abstract Drawable a();
    }
}
