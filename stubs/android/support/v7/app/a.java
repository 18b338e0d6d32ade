// Stand-in for the support library's ActionBar under its minified name, over the framework's.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    public a(ActionBar bar) {
        this.bar = bar;
    }

    /** setTitle. */
    public void b(CharSequence title) {
        bar.setTitle(title);
    }

    /** setSubtitle. */
    public void a(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    /** setDisplayHomeAsUpEnabled. */
    public void d(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
