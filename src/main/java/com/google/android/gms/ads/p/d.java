/*
 * Callback interface with six no-argument calls, one call taking a b_2 and one taking an int.
 */
package com.google.android.gms.ads.p;

public interface d {
    void R();

    void S();

    void T();

    void U();

    void V();

    void a(b_2 item);

    void b(int i);

    void p0();
}
