// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** A setting with its default value; a1 is the render timeout in milliseconds. */
public final class gb0<T> {
    public static final gb0<Long> a1 = new gb0<Long>(60000L);

    final T defaultValue;

    private gb0(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
