/*
 * Stand-in for the support library's DrawerLayout: a FrameLayout whose child with
 * layout_gravity="start" is the drawer. The drawer starts closed (not shown) and shows over the
 * content while open, with the shadow drawable beside its edge.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.a.c;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    private c drawerListener;
    private Drawable shadow;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(GONE);
        }
    }

    private boolean isDrawer(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START;
    }

    /** The drawer child, or null. */
    public View getDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Sets the shadow drawn beside the open drawer. */
    public void a(int drawableRes, int gravity) {
        shadow = getContext().getDrawable(drawableRes);
        setWillNotDraw(false);
    }

    /** Opens the drawer. */
    public void h(View drawer) {
        if (!j(drawer)) {
            drawer.setVisibility(VISIBLE);
            if (drawerListener != null) {
                drawerListener.a(drawer);
            }
        }
    }

    /**
     * Closes the drawer. The listener hears of it on a later message, as at the end of the real
     * close animation: what the caller does next (a section switch) comes first.
     */
    public void i(View drawer) {
        if (j(drawer)) {
            drawer.setVisibility(GONE);
            if (drawerListener != null) {
                post(() -> drawerListener.b(drawer));
            }
        }
    }

    /** Whether the drawer is open. */
    public boolean j(View drawer) {
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void setDrawerListener(c listener) {
        drawerListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View drawer = getDrawer();
        if (shadow != null && j(drawer)) {
            shadow.setBounds(drawer.getRight(), drawer.getTop(),
                    drawer.getRight() + shadow.getIntrinsicWidth(), drawer.getBottom());
            shadow.draw(canvas);
        }
    }
}
