/*
 * Shows a ShotListFragment for one tag. createIntent stores the tag and a list URL. onCreate
 * titles the toolbar with the tag and, on first creation only, installs the list built from that
 * URL. Tapped thumbnails zoom in the ShotView, and the back key first tries to zoom it out.
 */
package com.appspot.parisienneapps.drip.ui.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.entity.Shot;
import com.appspot.parisienneapps.drip.ui.fragment.ShotListFragment;
import com.appspot.parisienneapps.drip.ui.view.ShotView;

public class TagActivity extends BaseActivity implements ShotListFragment.ShotListFragmentCallbacks {
    private static final String ARG_TAG = "tag";
    private static final String ARG_URL = "url";

    private ShotView mShotView;

    public static Intent createIntent(Context context, String tag, String url) {
        Intent args = new Intent(context, TagActivity.class);
        args.putExtra(ARG_TAG, tag);
        args.putExtra(ARG_URL, url);
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        mShotView = (ShotView) findViewById(R.id.shotView);
        //ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The tag string from the Intent becomes the toolbar title exactly as passed.
        toolbar.setTitle(getIntent().getStringExtra(ARG_TAG));

        // On recreation the restored fragment is kept rather than replaced with a second list.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra(ARG_URL);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, ShotListFragment.newInstance(url, true)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Same back rule as MainActivity: a true result consumes the press.
        if (!mShotView.zoomOutIfVisible()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onShotListItemClicked(View container, ImageView thumbView, Shot shot) {
        mShotView.zoomImageFromThumb(container, thumbView, shot);
    }
}
