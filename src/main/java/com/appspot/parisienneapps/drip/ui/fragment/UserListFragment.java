/*
 * Shows a paged list of users fetched from the URL passed as an argument, backed by the UserList
 * model that ModelManager returns for that URL. A ViewAnimator switches between loading, content
 * and network-error screens. Load results and errors come back as bus events filtered by URL;
 * scrolling near the end requests the next page, while swipe-to-refresh and the retry button call
 * refresh. A progress footer stays at the bottom while more pages may exist and is removed when a
 * short page shows the list is complete.
 */
package com.appspot.parisienneapps.drip.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.entity.User;
import com.appspot.parisienneapps.drip.model.ModelManager;
import com.appspot.parisienneapps.drip.model.UserList;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.otto.ErrorEvent;
import com.appspot.parisienneapps.drip.otto.ScrollToTopEvent;
import com.appspot.parisienneapps.drip.otto.UserListEvent;
import com.appspot.parisienneapps.drip.ui.activity.UserActivity;
import com.appspot.parisienneapps.drip.ui.adapter.UserListAdapter;
import com.appspot.parisienneapps.drip.util.AnalyticsUtils;
import com.appspot.parisienneapps.drip.util.Consts;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends Fragment {
    private static final String ARG_URL = "url";

    /**
     * These are indexes passed to setDisplayedChild, so they must match the order of the
     * ViewAnimator's children in the layout.
     */
    private static final int SCREEN_LOADING = 0;
    private static final int SCREEN_CONTENT = 1;
    private static final int SCREEN_NETWORK_ERROR = 2;

    private View mFooterView;
    private ListView mListView;
    private UserListAdapter mAdapter;
    private ViewAnimator mViewAnimator;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private UserList mUserList;

    public static Fragment newInstance(String url) {
        Fragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_list, container, false);

        mViewAnimator = (ViewAnimator) v.findViewById(R.id.viewAnimator);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

        mListView = (ListView) v.findViewById(R.id.listView_users);
        // The footer gets the list as its layout parent but is not attached here; keeping it in a
        // field lets it be removed and added back later.
        mFooterView = inflater.inflate(R.layout.list_footer_progress, mListView, false);
        mAdapter = new UserListAdapter(getActivity(), new ArrayList<User>());
        mListView.setEmptyView(v.findViewById(R.id.emptyView));
        mListView.addFooterView(mFooterView, null, false);
        mListView.setAdapter(mAdapter);
        setupListeners(v);

        String url = getArguments().getString(ARG_URL);
        // The model is shared per URL, so a list that already holds items is shown at once without
        // a network request.
        mUserList = ModelManager.getInstance().getUserList(url);
        if (mUserList.getItems().isEmpty()) {
            String token = PrefUtils.getApiKey(getActivity().getApplicationContext());
            mUserList.load(token);
        } else {
            updateView(mUserList.getItems());
        }

        return v;
    }

    private void setupListeners(View view) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The tapped user is passed as JSON, which UserFragment decodes back into a User
                // with Gson.
                String user = new Gson().toJson(mAdapter.getItem(pos));
                startActivity(UserActivity.createIntent(getActivity(), user));
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Nothing
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visibleCount, int total) {
                // dont load when adapter is empty and when refresh
                if (mAdapter.getCount() != 0 && mAdapter.getCount() % Consts.PER_PAGE == 0
                        && first + visibleCount > (total - 10)
                        && !mSwipeRefreshLayout.isRefreshing()) {
                    // For example, with 35 rows in total, a load starts once the last visible row
                    // passes position 25, but only while the item count is a whole multiple of
                    // PER_PAGE, since a short count means the last page already arrived.
                    String token = PrefUtils.getApiKey(getActivity().getApplicationContext());
                    mUserList.load(token);

                    // updateView may have removed the footer after a short page, so it is put back
                    // while the next page loads.
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(mFooterView, null, false);
                    }
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String token = PrefUtils.getApiKey(getActivity().getApplicationContext());
                mUserList.refresh(token);
            }
        });

        // click network error button to retry loading users
        view.findViewById(R.id.button_network_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading screen is shown before retrying, so onResume treats the list as
                // still loading if the fragment is paused meanwhile.
                mViewAnimator.setDisplayedChild(SCREEN_LOADING);
                String token = PrefUtils.getApiKey(getActivity().getApplicationContext());
                mUserList.refresh(token);
            }
        });
    }

    /**
     * Rebuilds the adapter from the list it is given, stops the refresh spinner and switches to
     * the content screen.
     */
    private void updateView(List<User> items) {
        mSwipeRefreshLayout.setRefreshing(false);
        // Notification is off during clear and back on for addAll, so the list is redrawn once
        // rather than showing an empty state in between.
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        mAdapter.setNotifyOnChange(true);
        mAdapter.addAll(items);

        if (mViewAnimator.getDisplayedChild() != SCREEN_CONTENT) {
            mViewAnimator.setDisplayedChild(SCREEN_CONTENT);
        }

        if (items.isEmpty() || items.size() % Consts.PER_PAGE != 0) {
            // no more items to add
            if (mListView.getFooterViewsCount() != 0) {
                // A count of zero or one that is not a multiple of PER_PAGE counts as the last
                // page, for example 45 items with a page size of 30.
                mListView.removeFooterView(mFooterView);
            }
        }
    }

    @Subscribe
    public void scrollToTop(ScrollToTopEvent event) {
        // Lists on other URLs ignore the event, and the jump to the top happens only while the
        // content screen is shown.
        if (event.url != null && event.url.equals(getArguments().getString(ARG_URL))) {
            if (mViewAnimator.getDisplayedChild() == SCREEN_CONTENT) {
                mListView.setSelection(0);
            }
        }
    }

    @Subscribe
    public void onLoadEnd(UserListEvent event) {
        // Every list fragment gets every UserListEvent, so only events for this fragment's URL are
        // used.
        if (event.url.equals(getArguments().getString(ARG_URL))) {
            updateView(event.items);
        }
    }

    @Subscribe
    public void onLoadEnd(ErrorEvent event) {
        if (event.url.equals(getArguments().getString(ARG_URL))) {
            mSwipeRefreshLayout.setRefreshing(false);
            // A 429 only shows a rate-limit toast and leaves the current screen. A 401 clears the
            // saved token and then falls through to the error screen, which any other code also
            // shows.
            switch (event.requestCode) {
                case 429:
                    Toast.makeText(getActivity().getApplicationContext(), R.string.message_access_limit, Toast.LENGTH_LONG).show();
                    break;
                case 401:
                    PrefUtils.saveToken(getActivity().getApplicationContext(), "");
                default:
                    mViewAnimator.setDisplayedChild(SCREEN_NETWORK_ERROR);
            }

            // The error is logged to analytics for every error event on this URL, whatever its
            // code.
            Context context = getActivity().getApplicationContext();
            AnalyticsUtils.errorEvent(context, event.requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);

        // Events posted while paused are not delivered, so a list still on the loading screen
        // either starts a load when it is empty and idle, or shows items the model received in the
        // meantime.
        if (mViewAnimator.getDisplayedChild() == SCREEN_LOADING) {
            if (mUserList.getItems().isEmpty() && !mUserList.isBusy()) {
                String token = PrefUtils.getApiKey(getActivity().getApplicationContext());
                mUserList.load(token);
            }
            if (!mUserList.getItems().isEmpty()) {
                updateView(mUserList.getItems());
            }
        }
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }
}
