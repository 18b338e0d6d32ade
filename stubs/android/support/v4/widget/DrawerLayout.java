// Stand-in for the support library's DrawerLayout: the first child is the content, the second the
// drawer, shown over the content while open. A lock mode of LOCK_MODE_LOCKED_CLOSED keeps it shut.
package android.support.v4.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private int lockMode = LOCK_MODE_UNLOCKED;

    public DrawerLayout(Context context) {
        super(context);
    }

    private View drawer() {
        return getChildAt(1);
    }

    public void setDrawerLockMode(int mode) {
        lockMode = mode;
        if (mode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawer(0);
        }
    }

    public void openDrawer(int gravity) {
        if (lockMode != LOCK_MODE_LOCKED_CLOSED) {
            drawer().setVisibility(View.VISIBLE);
        }
    }

    public void closeDrawer(int gravity) {
        drawer().setVisibility(View.GONE);
    }

    public boolean isDrawerOpen(int gravity) {
        return drawer().getVisibility() == View.VISIBLE;
    }
}
