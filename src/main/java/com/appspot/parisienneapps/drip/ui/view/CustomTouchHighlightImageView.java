/*
 * An ImageView that drops its alpha to 0.85 while in the pressed state and restores it to 1.0
 * otherwise, so a tap gives visual feedback without a separate overlay drawable.
 */
package com.appspot.parisienneapps.drip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Custom implementation of an ImageView to add highlighting touch effect on ImageView.
 */
public class CustomTouchHighlightImageView extends ImageView {

    public CustomTouchHighlightImageView(Context context) {
        super(context);
    }

    public CustomTouchHighlightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTouchHighlightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The whole state array is scanned because pressed can appear at any position among the
        // other active states.
        int[] stateSet = getDrawableState();

        boolean isPressed = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) isPressed = true;
        }

        if (isPressed) {
            setAlpha(0.85f);
        } else {
            setAlpha(1.0f);
        }
    }
}
