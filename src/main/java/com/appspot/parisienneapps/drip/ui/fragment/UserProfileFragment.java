/*
 * Builds a vertical list of profile rows from a list of HTML strings passed as an argument, each
 * with an icon chosen by its position and links that can be tapped. Null entries are skipped, and
 * borders are added only between rows that are shown.
 */
package com.appspot.parisienneapps.drip.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appspot.parisienneapps.drip.R;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends Fragment {
    private static final String ARG_PROFILES = "profiles";

    // Icon for each profile entry, by position
    private static final int[] PROFILE_ICONS = {
            R.drawable.ic_profile_user,
            R.drawable.ic_profile_location,
            R.drawable.ic_button_like,
            R.drawable.ic_profile_links_web,
            R.drawable.ic_profile_links_twitter
    };

    public static Fragment newInstance(ArrayList<String> profiles) {
        Fragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PROFILES, profiles);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        List<String> items = getArguments().getStringArrayList(ARG_PROFILES);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout_profiles);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null) {
                // A border is added before every row except the first one added, so with entries 1
                // and 3 null the layout reads row, border, row.
                if (linearLayout.getChildCount() != 0) {
                    // Add border
                    View border = inflater.inflate(R.layout.layout_profile_border, linearLayout, false);
                    linearLayout.addView(border);
                }

                // Add profile item
                View userProfile = inflater.inflate(R.layout.layout_profile, linearLayout, false);
                ImageView imageView = (ImageView) userProfile.findViewById(R.id.imageView_profile_icon);
                // The icon comes from the entry's index, not from the count of rows added, so a
                // row keeps its icon even when earlier entries are null.
                imageView.setImageResource(PROFILE_ICONS[i]);
                TextView textView = (TextView) userProfile.findViewById(R.id.textView_profile_value);
                textView.setText(Html.fromHtml(items.get(i)));
                // Html.fromHtml turns anchors in the value into link spans, and LinkMovementMethod
                // makes those links respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                linearLayout.addView(userProfile);
            }
        }

        return view;
    }
}
