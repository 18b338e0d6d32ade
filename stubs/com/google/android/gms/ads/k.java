// Stand-in for the ads SDK's VideoController and its lifecycle callbacks under their minified
// names. No ad is served here, so no controller ever has video content.
package com.google.android.gms.ads;

public final class k {
    private a_2 callbacks;

    /** hasVideoContent. */
    public boolean a() {
        return false;
    }

    /** setVideoLifecycleCallbacks. */
    public void a(a_2 videoCallbacks) {
        // Stored but never called.
        callbacks = videoCallbacks;
    }

    public abstract static class a_2 {
        /** onVideoEnd. */
        public void a() {
        }
    }
}
