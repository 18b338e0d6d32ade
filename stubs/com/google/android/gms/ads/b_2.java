// Stand-in for the ads SDK's AdLoader and its builder under their minified names (an ad service is
// not rebuilt): every native ad request fails with no fill, told to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class b_2 {
    private final com.google.android.gms.ads.a_2 listener;

    private b_2(com.google.android.gms.ads.a_2 listener) {
        this.listener = listener;
    }

    /** loadAd. */
    public void a(c request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(com.google.android.gms.ads.a_2.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class a_2 {
        private com.google.android.gms.ads.a_2 listener;

        /**
         * The context and ad unit ID are both ignored here.
         */
        public a_2(Context context, String adUnitId) {
        }

        /** forUnifiedNativeAd: no ad is ever loaded here, so the listener is never called. */
        public a_2 a(com.google.android.gms.ads.formats.j.a_2 loadedListener) {
            return this;
        }

        /** withNativeAdOptions. */
        public a_2 a(com.google.android.gms.ads.formats.c options) {
            // The options are dropped, so no video setting reaches any request.
            return this;
        }

        /** withAdListener. */
        public a_2 a(com.google.android.gms.ads.a_2 adListener) {
            listener = adListener;
            return this;
        }

        /** build. */
        public b_2 a() {
            return new b_2(listener);
        }
    }
}
