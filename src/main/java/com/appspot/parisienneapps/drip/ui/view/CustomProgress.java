/*
 * A View that uses the bg_loading drawable as its background and starts it as an animation as soon
 * as the view is constructed.
 */
package com.appspot.parisienneapps.drip.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.appspot.parisienneapps.drip.R;

public class CustomProgress extends View {
    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Drawable dr = getResources().getDrawable(R.drawable.bg_loading);
        setBackgroundDrawable(dr);

        // The cast needs bg_loading to be an AnimationDrawable, or it throws ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) getBackground();
        anim.start();
        invalidate();
    }
}
