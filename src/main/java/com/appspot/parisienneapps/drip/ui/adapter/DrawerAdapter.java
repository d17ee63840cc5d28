/*
 * Supplies the rows of a navigation drawer list: three fixed entries whose titles and icons come
 * from two parallel static arrays matched by index. Each row is tinted with the accent colour when
 * the hosting ListView reports it as the checked item, and white otherwise, so the highlight
 * follows whatever selection the ListView holds.
 */
package com.appspot.parisienneapps.drip.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appspot.parisienneapps.drip.R;

public class DrawerAdapter extends ArrayAdapter<String>
{
    /**
     * Index-aligned with sIcons: row n of the list uses entry n of both arrays.
     */
    private static final String[] sTitles = {"SHOTS", "ORDER", "PROFILE"};
    private static final int[] sIcons = {R.drawable.ic_drawer_shot,
                                         R.drawable.ic_drawer_tab_order,
                                         R.drawable.ic_drawer_profile};
    private int mAccentColor;

    public DrawerAdapter(Context context) {
        super(context, R.layout.list_item_drawer, sTitles);
        mAccentColor = context.getResources().getColor(R.color.accent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_drawer, parent, false);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.imageView_drawer_icon);
        icon.setImageResource(sIcons[position]);

        TextView title = (TextView) view.findViewById(R.id.textView_drawer_title);
        title.setText(sTitles[position]);

        // The cast requires this adapter to sit in a ListView. Both branches set colours because a
        // recycled row would otherwise keep the tint of the position it showed before.
        ListView drawerList = (ListView) parent;
        if (drawerList.getCheckedItemPosition() == position) {
            icon.setColorFilter(mAccentColor);
            title.setTextColor(mAccentColor);
        } else {
            icon.setColorFilter(Color.WHITE);
            title.setTextColor(Color.WHITE);
        }

        return view;
    }
}
