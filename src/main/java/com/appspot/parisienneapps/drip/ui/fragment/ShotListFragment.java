/*
 * Shows one paged grid of shots for a single URL given in its arguments, with loading, content and
 * network-error screens switched by a ViewAnimator. Data lives in a ShotList obtained from
 * ModelManager by URL; the fragment asks it to load or refresh and receives results only through
 * Otto events, filtered by URL, while registered between onResume and onPause. Scrolling near the
 * end asks for the next page, pulling down refreshes, and a footer spinner stays while the item
 * count is a whole number of pages. Clicks go to the host activity through
 * ShotListFragmentCallbacks, which it must implement.
 */
package com.appspot.parisienneapps.drip.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.entity.User;
import com.appspot.parisienneapps.drip.model.ModelManager;
import com.appspot.parisienneapps.drip.model.ShotList;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.otto.ErrorEvent;
import com.appspot.parisienneapps.drip.otto.ScrollToTopEvent;
import com.appspot.parisienneapps.drip.otto.ShotListEvent;
import com.appspot.parisienneapps.drip.ui.adapter.ShotListAdapter;
import com.appspot.parisienneapps.drip.ui.view.GridViewWithHeaderAndFooter;
import com.appspot.parisienneapps.drip.util.AnalyticsUtils;
import com.appspot.parisienneapps.drip.util.Consts;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ShotListFragment extends Fragment
{
    /**
     * Indexes passed to the ViewAnimator, so the layout's children must be in this order.
     */
    private static final int SCREEN_LOADING = 0;
    private static final int SCREEN_CONTENT = 1;
    private static final int SCREEN_NETWORK_ERROR = 2;

    private ViewAnimator mViewAnimator;
    private View mFooterView;
    private ShotList mShotList;
    private ShotListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GridViewWithHeaderAndFooter mGridView;

    /**
     * Used for tab pages; the header flag decides whether a list header is added and the refresh
     * spinner moved below it.
     */
    public static Fragment newInstance(String url, boolean headerExists)
    {
        Fragment fragment = new ShotListFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("header", headerExists);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for a user's own shots: no header, and the user JSON is kept so clicked shots can carry
     * their author.
     */
    public static Fragment newInstance(String url, String user)
    {
        Fragment fragment = new ShotListFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("user", user);
        args.putBoolean("header", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shot_list, container, false);

        mViewAnimator = (ViewAnimator) view.findViewById(R.id.viewAnimator);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridView);

        // Inflated once and kept in a field, so the same footer can be added and removed again as
        // paging state changes.
        mFooterView = inflater.inflate(R.layout.list_footer_progress, mGridView, false);

        if (getArguments().getBoolean("header")) {
            View header = inflater.inflate(R.layout.list_header_shot_list, mGridView, false);
            mGridView.addHeaderView(header, null, false);

            // Because header exists, re-set swipe's progress view's position
            int start = getResources().getDimensionPixelOffset(R.dimen.swipe_layout_start_margin);
            int end = getResources().getDimensionPixelOffset(R.dimen.swipe_layout_end_margin);
            mSwipeRefreshLayout.setProgressViewOffset(false, start, end);
        }

        // Starts empty; updateView replaces its whole contents each time results arrive.
        mAdapter = new ShotListAdapter(getActivity(), new ArrayList<Shot>());

        mGridView.setEmptyView(view.findViewById(R.id.emptyView));
        // Added before any data, so the spinner shows during the first load; updateView removes it
        // when a result comes back short.
        mGridView.addFooterView(mFooterView, null, false);
        mGridView.setAdapter(mAdapter);

        setupListeners(view);

        // Set data
        String url = getArguments().getString("url");

        mShotList = ModelManager.getInstance().getShotList(url);
        // If the list already holds items they are shown at once and no request is made; otherwise
        // a load starts and its result arrives later as a ShotListEvent.
        if (mShotList.getItems().isEmpty()) {
            String token = PrefUtils.getApiKey(getActivity().getApplicationContext());
            mShotList.load(token);
        } else {
            updateView(mShotList.getItems());
        }

        return view;
    }


    private void setupListeners(View view)
    {
        // Open the clicked shot, attaching the User object if one was given.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Shot shot = (Shot) adapterView.getAdapter().getItem(position);
                // The "user" argument exists only with the user-list constructor; its JSON is
                // decoded on each click and set on the clicked shot.
                if (getArguments().get("user") != null) {
                    String user = getArguments().getString("user");
                    shot.setUser(new Gson().fromJson(user, User.class));
                }

                ImageView imageView = (ImageView) view.findViewById(R.id.imageView_shot);
                mCallbacks.onShotListItemClicked(ShotListFragment.this.getView(), imageView, shot);
            }
        });

        // Load more shots when scroll to the end and add footer progress bar view.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Paging is tried only while the count is a non-zero multiple of Consts.PER_PAGE,
                // since a shorter last page means there is nothing more to fetch.
                if (mAdapter.getCount() != 0 && mAdapter.getCount() % Consts.PER_PAGE == 0) {
                    // Fires once the visible range reaches within 10 items of the end, e.g. first
                    // 38 plus 4 visible gives 42, which exceeds 50 - 10 when 50 items are in
                    // total.
                    if (firstVisibleItem + visibleItemCount > totalItemCount - 10) {
                        // No page load is started while a pull-to-refresh is running.
                        if (!mSwipeRefreshLayout.isRefreshing()) {
                            String token = PrefUtils.getApiKey(getActivity().getApplicationContext());
                            mShotList.load(token);

                            // This will be removed in updateView
                            // if loaded items became at the last.
                            if (mGridView.getFooterViewCount() == 0) {
                                mGridView.addFooterView(mFooterView, null, false);
                            }
                        }
                    }
                }
            }
        });

        // Drag down to refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                String token = PrefUtils.getApiKey(getActivity().getApplicationContext());
                // The result comes back as a ShotListEvent or ErrorEvent, and both handlers stop
                // the refresh spinner.
                mShotList.refresh(token);
            }
        });

        // Network retry
        view.findViewById(R.id.button_network_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Switching to the loading screen first means onResume will treat this fragment as
                // still loading until a result arrives.
                mViewAnimator.setDisplayedChild(SCREEN_LOADING);
                String token = PrefUtils.getApiKey(getActivity().getApplicationContext());
                mShotList.refresh(token);
            }
        });
    }


    private void updateView(List<Shot> items)
    {
        // Serves both first loads and later pages, so it always stops the spinner and always
        // rebuilds the adapter from the full item list.
        mSwipeRefreshLayout.setRefreshing(false);

        mAdapter.clear();
        mAdapter.addAll(items);

        if (mViewAnimator.getDisplayedChild() != SCREEN_CONTENT) {
            mViewAnimator.setDisplayedChild(SCREEN_CONTENT);
        }

        // When no items or finished, remove the progress bar footer view
        if (items.isEmpty() || items.size() % Consts.PER_PAGE != 0) {
            if (mGridView.getFooterViewCount() != 0) {
                mGridView.removeFooterView(mFooterView);
            }
        }
    }


    // Otto subscriptions


    /**
     * Called when the current tab is clicked again.
     * Scroll the list to the top if the event is for this fragment's url.
     */
    @Subscribe
    public void scrollToTop(ScrollToTopEvent event)
    {
        // A tab title with no entry in Consts.URL_MAP posts a null URL, which no list should react
        // to.
        if (event.url == null) {
            return;
        }

        // Every registered list receives the event, so the URL check limits the scroll to the page
        // the tapped tab belongs to, and only once content is showing.
        if (event.url.equals(getArguments().getString("url")) &&
                mViewAnimator.getDisplayedChild() == SCREEN_CONTENT) {
            mGridView.setSelection(0);
        }
    }

    /**
     * Load end if this fragment is the same url of the event and update the view.
     */
    @Subscribe
    public void onLoadEnd(ShotListEvent event)
    {
        // Every registered list gets each ShotListEvent; only the one whose URL matches applies
        // it.
        if (event.url.equals(getArguments().getString("url"))) {
            updateView(event.items);
        }
    }

    /**
     * Handle 401, 429, and Network error
     */
    @Subscribe
    public void onLoadEnd(ErrorEvent event)
    {
        if (event.url.equals(getArguments().getString("url"))) {
            mSwipeRefreshLayout.setRefreshing(false);
            switch (event.requestCode) {
                case 401:
                    // Stores an empty string as the token; the list stays on whatever screen it
                    // was showing.
                    PrefUtils.saveToken(getActivity().getApplicationContext(), "");
                    break;
                case 429:
                    Toast.makeText(getActivity().getApplicationContext(),
                                   R.string.message_access_limit,
                                   Toast.LENGTH_LONG)
                         .show();
                    break;
                default:
                    // Any other code, network failures included, swaps to the error screen whose
                    // retry button refreshes the list.
                    mViewAnimator.setDisplayedChild(SCREEN_NETWORK_ERROR);
                    break;
            }

            Context applicationContext = getActivity().getApplicationContext();
            // Each matching error, whatever its code, is also reported to analytics.
            AnalyticsUtils.errorEvent(applicationContext, event.requestCode);
        }
    }


    // Lifecycle methods


    @Override
    public void onResume()
    {
        super.onResume();

        // Otto
        BusProvider.getInstance().register(this);

        // Events posted while paused are missed because the fragment is unregistered, so this
        // catches up: on the loading screen it starts a load if nothing is loaded and none is
        // running, and shows any items that arrived in the meantime.
        if (mViewAnimator.getDisplayedChild() == SCREEN_LOADING)
        {
            if (mShotList.getItems().isEmpty() && !mShotList.isBusy()) {
                String token = PrefUtils.getApiKey(getActivity().getApplicationContext());
                mShotList.load(token);
            }

            if (!mShotList.getItems().isEmpty()) {
                updateView(mShotList.getItems());
            }
        }
    }

    @Override
    public void onPause()
    {
        // Otto
        BusProvider.getInstance().unregister(this);

        super.onPause();
    }


    // Java callbacks


    public interface ShotListFragmentCallbacks
    {
        void onShotListItemClicked(View rootView, ImageView imageView, Shot clickedShot);
    }

    private ShotListFragmentCallbacks mCallbacks;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // ShotListFragmentCallbacks.
        mCallbacks = (ShotListFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        mCallbacks = null;
        super.onDetach();
    }
}
