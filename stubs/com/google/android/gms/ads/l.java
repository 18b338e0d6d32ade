// Stand-in for the ads SDK's VideoOptions and its builder under their minified names.
package com.google.android.gms.ads;

public final class l {
    final boolean startMuted;

    private l(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static final class a_2 {
        private boolean startMuted = true;

        /** setStartMuted. */
        public a_2 a(boolean muted) {
            startMuted = muted;
            return this;
        }

        /** build. */
        public l a() {
            return new l(startMuted);
        }
    }
}
