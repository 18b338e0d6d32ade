// Stand-in for part of the ads SDK that the first commit's l1 names; no job calls l1.
package com.google.android.gms.internal.ads;

/** The settings store; no setting is overridden here, so each reads its default. */
public final class m70 {
    private static final m70 INSTANCE = new m70();

    public static m70 e() {
        return INSTANCE;
    }

    public <T> T a(gb0<T> setting) {
        return setting.defaultValue;
    }
}
