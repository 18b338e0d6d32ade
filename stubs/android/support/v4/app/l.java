// Stand-in for the support library's FragmentManager under its minified name: it wraps the
// framework's FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class l {
    /**
     * This only holds the framework manager in a public field, unlike the support FragmentManager,
     * which is its own class.
     */
    public final FragmentManager a;

    public l(FragmentManager manager) {
        this.a = manager;
    }
}
