package com.appspot.parisienneapps.drip.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every activity; a support FragmentActivity, so activities can hold support fragments
 * such as the navigation drawer.
 */
public abstract class BaseActivity extends FragmentActivity {
}
