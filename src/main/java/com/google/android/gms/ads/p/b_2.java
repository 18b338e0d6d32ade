/*
 * Interface with one string accessor and one int accessor; d.a takes instances of it.
 */
package com.google.android.gms.ads.p;

public interface b_2 {
    String i0();

    int q0();
}
