/*
 * Stand-in for android.support.v4.widget.SwipeRefreshLayout (Android support library), written
 * for this project with only the members the app calls. It wraps one scrolling child: pulling
 * down by PULL_THRESHOLD_DP while the child is scrolled to its top calls onRefresh once. A small
 * spinning arc is drawn between the progress view offsets while pulling and refreshing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Unlike the support library class, which implements the nested-scrolling parent and child
 * interfaces, this stub implements neither, so a nested scrolling child's own scrolling never
 * drives the pull here; only touches this layout intercepts do.
 */
public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_THRESHOLD_DP = 64;
    private static final int INDICATOR_SIZE_DP = 40;

    private final int mTouchSlop;
    private final float mPullThreshold;
    private final int mIndicatorSize;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialDownY;
    private float mPullDistance;
    private boolean mScale;
    private int mProgressViewStart;
    private int mProgressViewEnd;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = PULL_THRESHOLD_DP * density;
        mIndicatorSize = (int) (INDICATOR_SIZE_DP * density);
        mProgressViewStart = -mIndicatorSize;
        mProgressViewEnd = (int) mPullThreshold;

        TypedValue accent = new TypedValue();
        boolean hasAccent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
        mCirclePaint.setColor(0xFFFAFAFA);
        mCirclePaint.setShadowLayer(2 * density, 0, density, 0x40000000);
        mArcPaint.setColor(hasAccent ? accent.data : 0xFF33B5E5);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Shows or hides the refresh indicator; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Sets where the indicator's top sits: {@code start} when a pull begins, {@code end} once the
     * pull reaches the threshold and while refreshing. {@code scale} grows it in as it is pulled.
     */
    public void setProgressViewOffset(boolean scale, int start, int end) {
        mScale = scale;
        mProgressViewStart = start;
        mProgressViewEnd = end;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This stub reads only the event's first pointer through getY(), while the library tracks
        // an active pointer id and switches to another finger when that pointer lifts.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (mIsBeingDragged) {
                    mPullDistance = Math.max(0, ev.getY() - mInitialDownY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean trigger = mIsBeingDragged && mPullDistance > mPullThreshold;
                stopDrag();
                if (trigger && !mRefreshing) {
                    mRefreshing = true;
                    invalidate();
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        // This stub consumes every touch event, unlike the library, which returns false while the
        // layout is disabled, already refreshing or its child can still scroll up.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mRefreshing && !mIsBeingDragged) {
            return;
        }
        float fraction = mRefreshing ? 1f : Math.min(1f, mPullDistance / mPullThreshold);
        float radius = mIndicatorSize / 2f * (mScale && !mRefreshing ? fraction : 1f);
        float cx = getWidth() / 2f;
        float cy = mProgressViewStart + (mProgressViewEnd - mProgressViewStart) * fraction
                + mIndicatorSize / 2f;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);

        float arcRadius = radius * 0.55f;
        mArcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        float startAngle = mRefreshing ? (SystemClock.uptimeMillis() % 1000) * 0.36f : 0f;
        canvas.drawArc(mArcRect, startAngle - 90, mRefreshing ? 270 : 270 * fraction, false, mArcPaint);
        if (mRefreshing) {
            postInvalidateOnAnimation();
        }
    }

    private boolean canChildScrollUp() {
        View target = getChildAt(0);
        return target != null && target.canScrollVertically(-1);
    }

    /** Starts a pull once the finger has moved down past the touch slop with the child at its top. */
    private void startDragIfPulled(float y) {
        if (!mIsBeingDragged && isEnabled() && !mRefreshing && !canChildScrollUp()
                && y - mInitialDownY > mTouchSlop) {
            mIsBeingDragged = true;
            mInitialDownY += mTouchSlop;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void stopDrag() {
        mIsBeingDragged = false;
        mPullDistance = 0;
        invalidate();
    }
}
