/*
 * Shows shot thumbnails in a grid, loading each image with Picasso and showing a play marker over
 * GIF images. The constructor computes one image height from screen size and column count, and
 * getView applies it only when a row view is first inflated, so every recycled cell keeps that
 * height.
 */
package com.appspot.parisienneapps.drip.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.entity.Shot;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShotListAdapter extends ArrayAdapter<Shot>
{
    /**
     * Height in pixels for the shot image, fixed for the lifetime of this adapter.
     */
    private double mItemHeight;

    public ShotListAdapter(Context context, List<Shot> shots)
    {
        super(context, R.layout.list_item_shot, shots);

        Resources resources = context.getResources();

        // Items are 4:3 rectangles (height = width * 3 / 4),
        // except on tablets in landscape mode.
        double logicalDensity = resources.getDisplayMetrics().density;
        Configuration configuration = resources.getConfiguration();
        if (configuration.smallestScreenWidthDp >= 600 &&
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Fixed height of 135dp for tablet landscape mode.
            mItemHeight = 135 * logicalDensity;
        } else {
            int numColumn = resources.getInteger(R.integer.num_column_shot_list);
            // One density unit (1dp) of gap for each pair of neighbouring columns; for example
            // density 3 with 2 columns gives 3px.
            double spacing = logicalDensity * (numColumn - 1);

            double pWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            double width = (pWidth - spacing) / numColumn;
            // Example: a 1080px-wide screen at density 3 with 2 columns gives (1080 - 3) / 2 =
            // 538.5px per cell and about 403.9px height, truncated to 403 in getView.
            mItemHeight = 3 * width / 4;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.list_item_shot, null);
            // fixed height
            view.findViewById(R.id.imageView_shot).getLayoutParams().height = (int) mItemHeight;
        }

        ImageView imageViewShot = (ImageView) view.findViewById(R.id.imageView_shot);
        ImageView imageViewPlay = (ImageView) view.findViewById(R.id.imageView_play);

        Shot shot = getItem(position);
        // Takes the first non-null URL in the order normal, teaser, hidpi.
        String url;
        if (shot.getImages().getNormal() != null) {
            url = shot.getImages().getNormal();
        } else if (shot.getImages().getTeaser() != null) {
            url = shot.getImages().getTeaser();
        } else {
            url = shot.getImages().getHidpi();
        }

        Picasso.with(getContext())
            .load(url)
            .placeholder(R.drawable.ic_placeholder_shot)
            .error(R.drawable.ic_error)
            .into(imageViewShot);

        // Only the chosen URL is checked, so the play marker appears only when the picked size is
        // itself a GIF.
        if (url.endsWith(".gif")) {
            imageViewPlay.setVisibility(View.VISIBLE);
        } else {
            imageViewPlay.setVisibility(View.GONE);
        }

        return view;
    }
}
