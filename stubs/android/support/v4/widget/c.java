// Stand-in for the support library's CompoundButtonCompat under its minified name.
package android.support.v4.widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public final class c {
    private c() {
    }

    /** setButtonTintList. */
    public static void a(CompoundButton button, ColorStateList tint) {
        // Needs API 21; CompoundButtonCompat also serves older releases.
        button.setButtonTintList(tint);
    }
}
