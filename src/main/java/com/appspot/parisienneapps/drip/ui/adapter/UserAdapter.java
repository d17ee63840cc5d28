/*
 * Builds the pages of a user's profile pager: a profile page followed by shots, likes, following
 * and followers. The constructor fixes five titles that embed the user's counts and gathers the
 * profile lines; getItem maps each position to a fragment, using an empty placeholder page
 * whenever the matching count is zero. getCount follows the title list, so positions 0 to 4 are
 * the only ones the pager asks for.
 */
package com.appspot.parisienneapps.drip.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.appspot.parisienneapps.drip.entity.User;
import com.appspot.parisienneapps.drip.ui.fragment.EmptyFragment;
import com.appspot.parisienneapps.drip.ui.fragment.ShotListFragment;
import com.appspot.parisienneapps.drip.ui.fragment.UserListFragment;
import com.appspot.parisienneapps.drip.ui.fragment.UserProfileFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends FragmentStatePagerAdapter
{
    private User mUser;
    private List<String> mTitles;
    /**
     * Lines handed to UserProfileFragment: bio, location and likes received, plus the web and
     * Twitter links only when the user has a links object, so it holds three or five entries.
     */
    private ArrayList<String> mProfiles;

    public UserAdapter(FragmentManager fm, User user)
    {
        super(fm);

        mTitles = new ArrayList<>();
        mProfiles = new ArrayList<>();

        mUser = user;
        mTitles.add("PROFILE");
        // For example, a user with 12 shots gets the tab title "SHOTS (12)".
        mTitles.add("SHOTS (" + mUser.getShotsCount() + ")");
        mTitles.add("LIKES (" + mUser.getLikesCount() + ")");
        mTitles.add("FOLLOWING (" + mUser.getFollowingsCount() + ")");
        mTitles.add("FOLLOWERS (" + mUser.getFollowersCount() + ")");

        mProfiles.add(mUser.getBio());
        mProfiles.add(mUser.getLocation());
        mProfiles.add(mUser.getLikesReceivedCount() + " likes received");
        if (mUser.getLinks() != null) {
            mProfiles.add(mUser.getLinks().getWeb());
            mProfiles.add(mUser.getLinks().getTwitter());
        }
    }

    @Override
    public Fragment getItem(int i)
    {
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = UserProfileFragment.newInstance(mProfiles);
                break;

            case 1:
                // The user goes along as JSON so ShotListFragment can rebuild it and set it on
                // each shot clicked in this list.
                String user = new Gson().toJson(mUser);
                if (mUser.getShotsCount() == 0) {
                    fragment = new EmptyFragment();
                } else {
                    fragment = ShotListFragment.newInstance(mUser.getShotsUrl(), user);
                }
                break;

            case 2:
                if (mUser.getLikesCount() == 0) {
                    fragment = new EmptyFragment();
                } else {
                    // The likes list is shown without a list header and without any user attached
                    // to its shots.
                    fragment = ShotListFragment.newInstance(mUser.getLikesUrl(), false);
                }
                break;

            case 3:
                if (mUser.getFollowingsCount() == 0) {
                    fragment = new EmptyFragment();
                } else {
                    fragment = UserListFragment.newInstance(mUser.getFollowingUrl());
                }
                break;

            case 4:
                if (mUser.getFollowersCount() == 0) {
                    fragment = new EmptyFragment();
                } else {
                    fragment = UserListFragment.newInstance(mUser.getFollowersUrl());
                }
                break;
        }

        return fragment;
    }

    @Override
    public int getCount()
    {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return mTitles.get(position);
    }

    @Override
    public Parcelable saveState()
    {
        // Returning null means the adapter hands back no saved page state, so pages are built
        // again through getItem after a restore.
        return null;
    }
}
