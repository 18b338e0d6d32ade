// Stand-in for the support library's AppCompatActivity under its minified name: a framework
// Activity whose j() gives its action bar.
package android.support.v7.app;

import android.app.Activity;

public class e extends Activity {

    /** getSupportActionBar. */
    public a j() {
        // Never null, unlike getSupportActionBar, so a missing bar fails only on first use.
        return new a(getActionBar());
    }
}
