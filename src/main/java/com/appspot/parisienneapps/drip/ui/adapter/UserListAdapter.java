/*
 * Binds a list of User objects to list_item_user rows. Each row shows the user's name and an
 * avatar that Picasso loads, crops round with CircleTransform and shows over a placeholder until
 * the image arrives.
 */
package com.appspot.parisienneapps.drip.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.entity.User;
import com.appspot.parisienneapps.drip.util.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List adapter for users: a round avatar and the name in each row.
 */
public class UserListAdapter extends ArrayAdapter<User>
{
    public UserListAdapter(Context context, List<User> users)
    {
        super(context, R.layout.list_item_user, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is. Both of its views are rebound below, so nothing from
        // the earlier user remains, and Picasso's into() drops the old load for that ImageView.
        View view = convertView;
        if (view == null) {
            // Inflating with a null parent ignores the root's layout params, and the ListView
            // supplies its own.
            view = View.inflate(getContext(), R.layout.list_item_user, null);
        }

        User user = getItem(position);
        Picasso.with(getContext())
                .load(user.getAvatarUrl())
                .placeholder(R.drawable.ic_placeholder_avatar)
                .transform(new CircleTransform())
                .into((ImageView) view.findViewById(R.id.imageView_user_avatar));
        ((TextView) view.findViewById(R.id.textView_user_name)).setText(user.getName());

        return view;
    }
}
