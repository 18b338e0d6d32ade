// Stand-in for the support library's ActionBarDrawerToggle under its minified name. While the
// drawer indicator is on, the home button opens or closes the drawer; while it is off, the home
// button runs the listener given to a(View.OnClickListener).
package android.support.v7.app;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class b {
    private final DrawerLayout drawerLayout;
    private boolean indicatorEnabled = true;
    private View.OnClickListener navigationListener;

    public b(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /** setDrawerIndicatorEnabled. */
    public void a(boolean enable) {
        indicatorEnabled = enable;
    }

    /** setToolbarNavigationClickListener. */
    public void a(View.OnClickListener listener) {
        navigationListener = listener;
    }

    /** onOptionsItemSelected: true when the home item was handled. */
    public boolean a(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        if (indicatorEnabled) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        } else if (navigationListener != null) {
            navigationListener.onClick(null);
        }
        return true;
    }
}
