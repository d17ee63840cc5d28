/*
 * Main screen hosting a navigation drawer, a fragment container and a ShotView overlay for zoomed
 * shots. onCreate wires the drawer fragment to the DrawerLayout, and on first launch shows
 * PagerFragment and starts MyProfile loading. Drawer selections swap the container fragment and
 * set the ShotView offset. List fragments call back into onShotListItemClicked to zoom a
 * thumbnail, and the back key first tries to zoom it out.
 */
package com.appspot.parisienneapps.drip.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.model.MyProfile;
import com.appspot.parisienneapps.drip.ui.fragment.GuestFragment;
import com.appspot.parisienneapps.drip.ui.fragment.NavigationDrawerFragment;
import com.appspot.parisienneapps.drip.ui.fragment.PagerFragment;
import com.appspot.parisienneapps.drip.ui.fragment.ShotListFragment;
import com.appspot.parisienneapps.drip.ui.fragment.TabOrderFragment;
import com.appspot.parisienneapps.drip.ui.fragment.UserFragment;
import com.appspot.parisienneapps.drip.ui.view.ShotView;
import com.appspot.parisienneapps.drip.util.IntentUtils;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, PagerFragment.PagerFragmentCallbacks, TabOrderFragment.TabOrderFragmentCallbacks, ShotListFragment.ShotListFragmentCallbacks, GuestFragment.GuestFragmentCallbacks {
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout mDrawerLayout;
    private ShotView mShotView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // setUp needs the DrawerLayout, so that is found first; the drawer fragment comes from the
        // support manager, while the container uses the framework manager.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);

        mShotView = (ShotView) findViewById(R.id.shotView);
        mShotView.setOffsetY(ShotView.OFFSET_MAIN);

        // Skipped on recreation because the fragment manager restores the previous fragment, and
        // the profile load is not repeated then.
        if (savedInstanceState == null) {
            replaceFragment(new PagerFragment());
            MyProfile.getInstance().load(getApplicationContext());
        }
    }

    private void replaceFragment(Fragment fragment) {
        // commit only queues the transaction, so the new fragment is not yet in place when this
        // returns.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // A true result from zoomOutIfVisible consumes the back press; only false falls through to
        // default back handling.
        if (!mShotView.zoomOutIfVisible()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The value is either a drawer list position (0 to 2) or a menu view id, so both kinds
        // share this switch; any unmatched value opens LoginActivity.
        switch (position) {
            case 0:
                if (mShotView != null) {
                    mShotView.setOffsetY(ShotView.OFFSET_MAIN);
                }
                replaceFragment(new PagerFragment());
                break;
            // The tab order screen leaves the ShotView offset as the previous item set it.
            case 1:
                replaceFragment(new TabOrderFragment());
                break;
            case 2:
                if (mShotView != null) {
                    mShotView.setOffsetY(ShotView.OFFSET_USER);
                }
                // An empty stored token shows the guest screen; a non-empty one shows the user
                // screen.
                if (PrefUtils.getToken(getApplicationContext()).isEmpty()) {
                    replaceFragment(new GuestFragment());
                } else {
                    replaceFragment(new UserFragment());
                }
                break;
            case R.id.drawer_rate_app:
                IntentUtils.openGooglePlay(getApplicationContext());
                break;
            case R.id.drawer_share_app:
                IntentUtils.shareApps(getApplicationContext());
                break;
            default:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    @Override
    public void onNavigationMenuClicked() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onShotListItemClicked(View container, ImageView thumbView, Shot shot) {
        mShotView.zoomImageFromThumb(container, thumbView, shot);
    }
}
