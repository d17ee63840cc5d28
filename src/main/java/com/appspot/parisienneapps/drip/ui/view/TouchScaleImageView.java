/*
 * Image view that shrinks to 90% while pressed: drawableStateChanged records whether the pressed
 * state is present and invalidates, and onDraw then applies the matching scale.
 */
package com.appspot.parisienneapps.drip.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchScaleImageView extends ImageView {

    private boolean mPressed;

    public TouchScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A centered pivot makes the press shrink happen in place rather than toward a corner.
        setPivotX(w / 2);
        setPivotY(h / 2);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        int[] states = getDrawableState();

        for (int i : states) {
            if(i == android.R.attr.state_pressed) {
                mPressed = true;
                invalidate();
                return;
            }
        }

        mPressed = false;
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scale is reapplied on every draw from the flag set in drawableStateChanged.
        if(mPressed) {
            setScaleX(0.9f);
            setScaleY(0.9f);
        } else {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

}
