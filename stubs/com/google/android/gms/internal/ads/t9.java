// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** The render result: the fields l1 hands over, in its order. */
public class t9 {
    public final Object[] fields;

    public t9(Object... fields) {
        this.fields = fields;
    }
}
