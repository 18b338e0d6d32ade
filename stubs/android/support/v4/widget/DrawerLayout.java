// Stand-in for the support library's DrawerLayout: the first child is the content, the second the
// drawer, shown over the content while open. While unlocked, a drag that starts at the start edge
// and moves inward opens the drawer; while open, a tap beside it closes it. A lock mode of
// LOCK_MODE_LOCKED_CLOSED keeps it shut.
package android.support.v4.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private int lockMode = LOCK_MODE_UNLOCKED;
    /** Width of the start edge that a drag opens the drawer from. */
    private final float edgeWidth;
    private final int touchSlop;
    /** Where an edge drag began, measured from the start edge; -1 while none is on. */
    private float edgeDragStart = -1;
    /** Whether the gesture began beside the open drawer. */
    private boolean downBeside;

    public DrawerLayout(Context context) {
        super(context);
        edgeWidth = 20 * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The drawer is always the second child, whatever its layout_gravity, unlike DrawerLayout,
     * which finds drawers by gravity.
     */
    private View drawer() {
        return getChildAt(1);
    }

    public void setDrawerLockMode(int mode) {
        lockMode = mode;
        if (mode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawer(0);
        }
    }

    /**
     * Does nothing while locked closed, though DrawerLayout still lets the app open a locked
     * drawer in code; here the gravity is ignored and the drawer shows at once, with no slide.
     */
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return track(event) || edgeDragStart >= 0 || super.onTouchEvent(event);
    }

    /** Follows an edge drag or a tap beside the open drawer; true once this view takes the gesture. */
    private boolean track(MotionEvent event) {
        float fromStart = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getWidth() - event.getX() : event.getX();
        boolean beside = isDrawerOpen(0) && fromStart > drawer().getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                edgeDragStart = !isDrawerOpen(0) && lockMode == LOCK_MODE_UNLOCKED && fromStart <= edgeWidth ? fromStart : -1;
                downBeside = beside;
                return beside;
            case MotionEvent.ACTION_MOVE:
                if (edgeDragStart >= 0 && fromStart - edgeDragStart > touchSlop) {
                    edgeDragStart = -1;
                    openDrawer(0);
                    return true;
                }
                return downBeside;
            case MotionEvent.ACTION_UP:
                edgeDragStart = -1;
                if (downBeside && beside) {
                    closeDrawer(0);
                }
                return downBeside;
            default:
                edgeDragStart = -1;
                return downBeside;
        }
    }
}
