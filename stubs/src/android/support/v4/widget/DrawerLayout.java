/*
 * Stand-in for android.support.v4.widget.DrawerLayout (Android support library), written for
 * this project with only the members the app calls. Children without a side gravity are the
 * content; a child with layout_gravity start/left (or end/right) is a drawer, hidden until
 * opened. No sliding animation: an open drawer is simply shown over a dimmed content.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private static final int SCRIM_COLOR = 0x99000000;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (isDrawerView(child)) {
            // Drawers start closed; being clickable keeps taps on them from reaching the content.
            child.setVisibility(GONE);
            child.setClickable(true);
        }
    }

    public void openDrawer(int gravity) {
        openDrawer(findDrawer(gravity));
    }

    public void openDrawer(View drawerView) {
        checkDrawerView(drawerView);
        drawerView.setVisibility(VISIBLE);
        drawerView.bringToFront();
        invalidate();
    }

    public void closeDrawer(int gravity) {
        closeDrawer(findDrawer(gravity));
    }

    public void closeDrawer(View drawerView) {
        checkDrawerView(drawerView);
        drawerView.setVisibility(GONE);
        invalidate();
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawerOrNull(gravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    public boolean isDrawerOpen(View drawerView) {
        checkDrawerView(drawerView);
        return drawerView.getVisibility() == VISIBLE;
    }

    /**
     * No edge swipe here, unlike the support library: a drawer opens only through openDrawer,
     * never by dragging from the side.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch starting on the content while a drawer is open is ours: it closes the drawer.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View open = findOpenDrawer();
            if (open != null && !isInside(open, ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View open = findOpenDrawer();
        if (open == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !isInside(open, ev)) {
            closeDrawer(open);
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // An open drawer is drawn last (bringToFront); dim everything drawn before it once.
        if (isDrawerView(child) && child.getVisibility() == VISIBLE) {
            canvas.drawColor(SCRIM_COLOR);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private boolean isDrawerView(View child) {
        int side = absoluteSide(((FrameLayout.LayoutParams) child.getLayoutParams()).gravity);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    private int absoluteSide(int gravity) {
        if (gravity == -1) {
            return 0; // no layout_gravity: content
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private void checkDrawerView(View view) {
        if (view.getParent() != this || !isDrawerView(view)) {
            throw new IllegalArgumentException("View " + view + " is not a drawer of this layout");
        }
    }

    private View findDrawerOrNull(int gravity) {
        int side = absoluteSide(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)
                    && absoluteSide(((FrameLayout.LayoutParams) child.getLayoutParams()).gravity) == side) {
                return child;
            }
        }
        return null;
    }

    private View findDrawer(int gravity) {
        View drawer = findDrawerOrNull(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        return drawer;
    }

    private View findOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private static boolean isInside(View child, MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        return x >= child.getLeft() && x < child.getRight()
                && y >= child.getTop() && y < child.getBottom();
    }
}
