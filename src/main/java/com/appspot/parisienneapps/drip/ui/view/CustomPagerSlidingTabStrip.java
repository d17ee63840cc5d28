/*
 * Builds one TextView tab per ViewPager page inside a horizontal scroll view and keeps the
 * selected tab in step with the pager. A tap runs the listener and then moves the pager. Any page
 * change, by tap or by swipe, marks the matching tab selected and scrolls it toward the centre.
 * Call setTabBackground before setViewPager, because each tab takes the background when it is
 * built.
 */
package com.appspot.parisienneapps.drip.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page title, the current one selected. A tap tells the
 * listener before it changes the page, so the listener can compare with the current item.
 */
public class CustomPagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout mTabsContainer;
    private ViewPager mPager;
    private int mTabBackgroundResId;
    private OnTabClickListener mOnTabClickListener;

    public CustomPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the weighted tabs stretch across the whole strip when together they
        // are narrower than it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabBackground(int resId) {
        mTabBackgroundResId = resId;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // This replaces any page-change listener already set on the pager, since
        // setOnPageChangeListener holds only one.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        // Calling setViewPager again rebuilds the tabs from the adapter's current count and
        // titles.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The side padding is 16dp converted to pixels, so at density 2.0 it is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(Color.WHITE);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // A background id left at 0 sets no background.
            tab.setBackgroundResource(mTabBackgroundResId);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnTabClickListener != null) {
                        mOnTabClickListener.onTabClick(position);
                    }
                    // The listener runs first, while getCurrentItem still returns the old page.
                    mPager.setCurrentItem(position);
                }
            });
            // Weight 1 shares any spare width evenly among the tabs; when the tabs are too wide to
            // fit, the strip scrolls instead.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // This centres the tab. For a 200 px tab at left 500 in a 400 px strip, the scroll
            // goes to 500 - (400 - 200) / 2 = 400.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
