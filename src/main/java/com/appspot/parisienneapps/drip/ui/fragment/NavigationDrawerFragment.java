package com.appspot.parisienneapps.drip.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.ui.adapter.DrawerAdapter;

/**
 * The drawer's content: the screen rows SHOTS / ORDER / PROFILE, called back by position, and the
 * rows Rate app, Share app and Sign in, called back by their view ids.
 */
public class NavigationDrawerFragment extends Fragment {
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerListView = (ListView) view.findViewById(R.id.listView_drawer);
        mDrawerListView.setAdapter(new DrawerAdapter(getActivity()));
        // The activity starts on the shots screen, so its row is checked without a callback.
        mDrawerListView.setItemChecked(0, true);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is checked before the callback, so the highlight follows the tap
                // whatever the activity does next.
                mDrawerListView.setItemChecked(position, true);
                selectItem(position);
            }
        });

        View.OnClickListener actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action rows pass their view id through the same callback as the screen
                // positions 0 to 2. Resource ids are large values, so the activity tells the two
                // apart by value.
                selectItem(v.getId());
            }
        };
        view.findViewById(R.id.drawer_rate_app).setOnClickListener(actionListener);
        view.findViewById(R.id.drawer_share_app).setOnClickListener(actionListener);
        view.findViewById(R.id.drawer_sign_in).setOnClickListener(actionListener);
        return view;
    }

    /**
     * Called by the activity once its layout is set, with the id of this fragment's view and the
     * drawer that holds it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must be called after the activity's layout is set, since the view is looked up there.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    private void selectItem(int item) {
        // Before setUp the drawer is unknown, so a selection only calls back.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // This is null once the fragment is detached, and a late click then does nothing.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(item);
        }
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException on attach.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        mCallbacks = null;
        super.onDetach();
    }
}
