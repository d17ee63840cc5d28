/*
 * Shows one user's profile screen: an avatar and name header, a tabbed pager of that user's
 * content, and a flipper that cycles through up to 10 of their shot images. Without arguments it
 * shows the signed-in profile held by MyProfile, and loads it first if it is not there yet; with a
 * JSON user argument it shows that user and adds a Follow menu item. Results arrive as Otto bus
 * events (profile, shot list, follow state), which reach the fragment only while it is registered
 * between onResume and onPause. Tapping the selected tab again posts a ScrollToTopEvent carrying
 * the list URL for that tab.
 */
package com.appspot.parisienneapps.drip.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.entity.User;
import com.appspot.parisienneapps.drip.model.FollowingModel;
import com.appspot.parisienneapps.drip.model.ModelManager;
import com.appspot.parisienneapps.drip.model.MyProfile;
import com.appspot.parisienneapps.drip.model.ShotList;
import com.appspot.parisienneapps.drip.otto.BusProvider;
import com.appspot.parisienneapps.drip.otto.MyProfileEvent;
import com.appspot.parisienneapps.drip.otto.ScrollToTopEvent;
import com.appspot.parisienneapps.drip.otto.ShotListEvent;
import com.appspot.parisienneapps.drip.otto.UserModelEvent;
import com.appspot.parisienneapps.drip.ui.activity.MainActivity;
import com.appspot.parisienneapps.drip.ui.adapter.UserAdapter;
import com.appspot.parisienneapps.drip.ui.view.CustomPagerSlidingTabStrip;
import com.appspot.parisienneapps.drip.util.CircleTransform;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Holds the shown user in mUser, which stays null on the own-profile path until MyProfileEvent
 * delivers it.
 */
public class UserFragment extends Fragment {
    private static final String ARG_USER = "user";

    private User mUser;

    private ViewFlipper mViewFlipper;
    private UserAdapter mAdapter;
    private ViewPager mViewPager;
    private FollowingModel mFollowingModel;
    private MenuItem mMenuItemFollow;

    /**
     * The user string is decoded with Gson in onCreateView, so it must be a JSON-serialized User.
     */
    public static Fragment newInstance(String user) {
        Fragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside MainActivity the navigation button opens the navigation menu; in any
                // other host it finishes the activity.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onNavigationMenuClicked();
                } else {
                    getActivity().finish();
                }
            }
        });
        mViewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);
        if (getArguments() == null) {
            // No arguments provided
            toolbar.setNavigationIcon(R.drawable.ic_navigation_menu);
            // A cached profile is drawn at once; otherwise the load result comes back through
            // onLoadEnd(MyProfileEvent), which calls updateView with the fragment's root view.
            mUser = MyProfile.getInstance().getItem();
            if (mUser == null) {
                MyProfile.getInstance().load(getActivity().getApplicationContext());
            } else {
                updateView(v);
            }
        } else {
            // Another user's screen always has its data up front, so the header, pager and flipper
            // are built straight away.
            mUser = new Gson().fromJson(getArguments().getString(ARG_USER), User.class);
            updateView(v);

            toolbar.inflateMenu(R.menu.user);
            mMenuItemFollow = toolbar.getMenu().findItem(R.id.menu_follow);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // mFollowingModel is only created when a token is saved, so a null model means
                    // no signed-in user and the click shows a toast. The item is disabled after
                    // sending so it cannot be sent again before a UserModelEvent re-enables it.
                    if (mFollowingModel != null) {
                        mFollowingModel.sendFollow();
                        mMenuItemFollow.setEnabled(false);
                    } else {
                        Toast.makeText(getActivity(), "Please login to send Follow request", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            });

            String token = PrefUtils.getToken(getActivity().getApplicationContext());
            // With a token, the Follow item starts disabled and stays that way until
            // onLoadEnd(UserModelEvent) for this username sets its title and enables it.
            if (!token.isEmpty()) {
                mFollowingModel = new FollowingModel(mUser, token);
                mMenuItemFollow.setEnabled(false);
            }
        }

        return v;
    }

    /**
     * Builds every part of the screen that depends on mUser, so it needs mUser to be set first; it
     * runs again whenever a profile event replaces mUser.
     */
    private void updateView(View v) {
        ImageView imageViewAvatar = (ImageView) v.findViewById(R.id.imageView_avatar);
        // Picasso shows the placeholder until the avatar loads, then crops it into a circle.
        Picasso.with(getActivity())
                .load(mUser.getAvatarUrl())
                .fit()
                .placeholder(R.drawable.ic_placeholder_avatar)
                .transform(new CircleTransform())
                .into(imageViewAvatar);

        TextView textViewName = (TextView) v.findViewById(R.id.textView_name);
        textViewName.setText(mUser.getName());

        // setup main content view pager
        mAdapter = new UserAdapter(getChildFragmentManager(), mUser);
        // The pages live inside this fragment, so the adapter is given the child fragment manager
        // rather than the activity's.
        mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
        mViewPager.setAdapter(mAdapter);
        CustomPagerSlidingTabStrip slidingTabStrip = (CustomPagerSlidingTabStrip) v.findViewById(R.id.tabs);
        slidingTabStrip.setTabBackground(R.drawable.bg_tab_pager);
        slidingTabStrip.setViewPager(mViewPager);
        slidingTabStrip.setOnTabClickListener(new CustomPagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                if (position == 0) {
                    // Profile tab
                } else {
                    // A tap on a tab that is not selected only switches pages; a second tap on the
                    // selected tab maps positions 1 to 4 to the list URL that tab's page was built
                    // with. Any other position leaves url null, and UserListFragment ignores
                    // events with a null url.
                    if (position == mViewPager.getCurrentItem()) {
                        // scroll to top
                        String url = null;
                        switch (position) {
                            case 1:
                                // Shots tab
                                url = mUser.getShotsUrl();
                                break;
                            case 2:
                                // Likes tab
                                url = mUser.getLikesUrl();
                                break;
                            case 3:
                                // Following tab
                                url = mUser.getFollowingUrl();
                                break;
                            case 4:
                                // Followers tab
                                url = mUser.getFollowersUrl();
                                break;
                        }
                        BusProvider.getInstance().post(new ScrollToTopEvent(url));
                    }
                }
            }
        });

        // Setup view flipper
        ShotList shotList = ModelManager.getInstance().getShotList(mUser.getShotsUrl());
        // Uses shots that were already loaded for this user's shot URL; if none are cached yet,
        // the flipper is filled later by onLoadEnd(ShotListEvent).
        if (shotList != null && shotList.getItems() != null) {
            setupViewFlipper(shotList.getItems());
        }
    }

    /**
     * Replaces what the flipper holds with up to 10 images, and only flips when there are at least
     * two.
     */
    private void setupViewFlipper(List<Shot> shots) {
        // Clearing first keeps repeated calls, from both updateView and ShotListEvent, from
        // stacking images.
        mViewFlipper.removeAllViews();
        for (Shot shot : shots) {
            // Shots without a normal-size image add no view and do not count toward the limit of
            // 10.
            if (shot.getImages().getNormal() != null) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(getActivity()).load(shot.getImages().getNormal()).into(imageView);
                mViewFlipper.addView(imageView);
            }

            // Max 10 images
            if (mViewFlipper.getChildCount() == 10) {
                break;
            }
        }
        // A single image is shown without flipping.
        if (mViewFlipper.getChildCount() > 1) {
            mViewFlipper.startFlipping();
        }
    }

    @Subscribe
    public void onLoadEnd(MyProfileEvent event) {
        // Replaces the shown user with the loaded profile and rebuilds the header, pager and
        // flipper.
        mUser = event.item;
        updateView(getView());
    }

    @Subscribe
    public void onLoadEnd(ShotListEvent event) {
        // Only shots for this user's shot list are used; events for other lists are ignored.
        // mUser is null while the own profile has not loaded yet.
        if (mUser != null && event.url.equals(mUser.getShotsUrl()) && event.items != null) {
            setupViewFlipper(event.items);
        }
    }

    @Subscribe
    public void onLoadEnd(UserModelEvent event) {
        // Events for other usernames are ignored; a null following flag is treated as not
        // following.
        if (event.userName.equals(mUser.getUsername())) {
            if (event.following != null && event.following) {
                mMenuItemFollow.setTitle("Following");
            } else {
                mMenuItemFollow.setTitle("Follow");
            }
            mMenuItemFollow.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so events are delivered only
        // while the fragment is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }
}
