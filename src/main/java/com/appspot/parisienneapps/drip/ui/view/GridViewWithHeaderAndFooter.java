package com.appspot.parisienneapps.drip.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Grid with full-width header and footer views. The click listener gets the grid's own position,
 * which getAdapter().getItem() maps past the header rows.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {
    private OnItemClickListener mOnItemClickListener;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Also passed to super, so the base grid keeps its own listener state.
        super.setOnItemClickListener(listener);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // With a listener set, it gets the raw grid position with the header rows counted, and the
        // base handling is skipped.
        if (mOnItemClickListener == null) {
            return super.performItemClick(view, position, id);
        }
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
