/*
 * Shows UserFragment for one user and zooms tapped shots in a ShotView placed with the user
 * offset. The user is named either by the launching Intent's data string or by the extra that
 * createIntent sets.
 */
package com.appspot.parisienneapps.drip.ui.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.ui.fragment.ShotListFragment;
import com.appspot.parisienneapps.drip.ui.fragment.UserFragment;
import com.appspot.parisienneapps.drip.ui.view.ShotView;

public class UserActivity extends BaseActivity implements ShotListFragment.ShotListFragmentCallbacks {
    private static final String ARG_USER = "user";
    private ShotView mShotView;

    public static Intent createIntent(Context context, String user) {
        Intent args = new Intent(context, UserActivity.class);
        args.putExtra(ARG_USER, user);
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        mShotView = (ShotView) findViewById(R.id.shotView);
        mShotView.setOffsetY(ShotView.OFFSET_USER);

        // Runs on first creation only, so a restored UserFragment is not replaced.
        if (savedInstanceState == null) {
            // The Intent's data string takes precedence; the user extra is read only when there is
            // no data.
            String user = (getIntent().getDataString() == null) ?
                    getIntent().getStringExtra(ARG_USER) : getIntent().getDataString();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, UserFragment.newInstance(user)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The null check makes back fall through to default handling if the ShotView was not found
        // in the layout.
        if (mShotView == null || !mShotView.zoomOutIfVisible()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onShotListItemClicked(View container, ImageView thumbView, Shot shot) {
        mShotView.zoomImageFromThumb(container, thumbView, shot);
    }
}
