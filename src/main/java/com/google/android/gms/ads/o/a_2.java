/*
 * Holds seven consecutive integer resource identifiers as public constants, s1 through s7, in
 * ascending order.
 */
package com.google.android.gms.ads.o;

public final class a_2 {
    public static final int s1 = 2131689694;
    public static final int s2 = 2131689695;
    public static final int s3 = 2131689696;
    public static final int s4 = 2131689697;
    public static final int s5 = 2131689698;
    public static final int s6 = 2131689699;
    public static final int s7 = 2131689700;
}
