/*
 * Fills the profile slot when no one is signed in. The toolbar's navigation button is passed up to
 * the host activity through GuestFragmentCallbacks, and the sign-in button starts LoginActivity.
 * The fragment takes the callback from the activity in onAttach and drops it in onDetach.
 */
package com.appspot.parisienneapps.drip.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.ui.activity.LoginActivity;

/**
 * Shown in place of the own profile when no one is signed in; its button opens the sign-in.
 */
public class GuestFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mCallbacks is set in onAttach, which runs before onCreateView, so a click on the
                // shown toolbar reaches the activity.
                mCallbacks.onNavigationMenuClicked();
            }
        });

        view.findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        return view;
    }

    private GuestFragmentCallbacks mCallbacks;
    public interface GuestFragmentCallbacks {
        void onNavigationMenuClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GuestFragmentCallbacks; if it does not, this cast
        // throws ClassCastException.
        mCallbacks = (GuestFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        // The callback is cleared so the fragment keeps no reference to an activity it has left.
        mCallbacks = null;
        super.onDetach();
    }
}
