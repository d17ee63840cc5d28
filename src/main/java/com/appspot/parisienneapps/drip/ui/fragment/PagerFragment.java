/*
 * Hosts the main tabbed pager of shot lists and the button that opens the navigation menu. The tab
 * order is read once, when the adapter is built in onActivityCreated, from the comma-separated
 * "tab_order" preference, and each tab title is mapped through Consts.URL_MAP to the URL its
 * ShotListFragment loads. Tapping the tab that is already showing posts a ScrollToTopEvent
 * carrying that same URL, which the matching ShotListFragment uses to jump back to the top. The
 * host activity must implement PagerFragmentCallbacks, since the menu button forwards to it.
 */
package com.appspot.parisienneapps.drip.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.otto.ScrollToTopEvent;
import com.appspot.parisienneapps.drip.ui.view.CustomPagerSlidingTabStrip;
import com.appspot.parisienneapps.drip.util.Consts;
import com.appspot.parisienneapps.drip.util.PrefUtils;

/**
 * The PagerFragment class has a ViewPager with tabs.
 * Each tab holds ShotListFragment which are set in
 * ShotsAdapter.
 */
public class PagerFragment extends Fragment
{
    private ViewPager mViewPager;
    private ShotsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Built with the child manager, so the pages go when this fragment is replaced.
        mAdapter = new ShotsAdapter(getActivity(),
                                    getChildFragmentManager());

        mViewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        mViewPager.setAdapter(mAdapter);

        final CustomPagerSlidingTabStrip tabs =
            (CustomPagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        tabs.setTabBackground(R.drawable.bg_tab_pager);
        tabs.setViewPager(mViewPager);
        tabs.setOnTabClickListener(new CustomPagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position)
            {
                // Only a repeat tap on the current tab scrolls; tapping another tab just switches
                // pages through the tab strip.
                if (position == mViewPager.getCurrentItem()) {
                    CharSequence title = mAdapter.getPageTitle(position);
                    // The title is the same string the adapter used as the map key, so this URL
                    // equals the one given to that page's fragment; a title missing from the map
                    // yields null, which ShotListFragment ignores.
                    String url = Consts.URL_MAP.get(title);
                    BusProvider.getInstance().post(new ScrollToTopEvent(url));
                }
            }
        });

        ImageView imageViewNavigation =
            (ImageView) getView().findViewById(R.id.imageView_navigation_menu);

        imageViewNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.onNavigationMenuClicked();
            }
        });
    }


    // Java callbacks

    private PagerFragmentCallbacks mCallbacks;
    public interface PagerFragmentCallbacks {
        void onNavigationMenuClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // PagerFragmentCallbacks.
        mCallbacks = (PagerFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        mCallbacks = null;
        super.onDetach();
    }


    private static class ShotsAdapter extends FragmentStatePagerAdapter
    {
        private String[] mTitles;

        public ShotsAdapter(Context context, FragmentManager fm) {
            super(fm);
            // A new order saved from the tab order screen takes effect only when a new adapter is
            // built.
            String order = PrefUtils.getString(context, "tab_order", Consts.TAB_ORDER);
            mTitles = order.split(",");
        }

        @Override
        public Fragment getItem(int i) {
            // Passing true makes ShotListFragment add its list header, as every tab page here has
            // one.
            return ShotListFragment.newInstance(Consts.URL_MAP.get(mTitles[i]), true);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
