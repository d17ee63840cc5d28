/*
 * Stand-in for android.support.v7.widget.Toolbar (appcompat-v7), written for this project with
 * only the members the app calls: everything it uses (inflateMenu, setOnMenuItemClickListener,
 * Toolbar.OnMenuItemClickListener, ...) is inherited from the platform android.widget.Toolbar.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support Toolbar extends ViewGroup, not android.widget.Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
