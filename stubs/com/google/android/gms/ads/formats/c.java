// Stand-in for the ads SDK's NativeAdOptions and its builder under their minified names.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.l;

public final class c {
    final l videoOptions;

    private c(l videoOptions) {
        this.videoOptions = videoOptions;
    }

    public static final class a_2 {
        private l videoOptions;

        /** setVideoOptions. */
        public a_2 a(l options) {
            videoOptions = options;
            return this;
        }

        /** build. */
        public c a() {
            return new c(videoOptions);
        }
    }
}
