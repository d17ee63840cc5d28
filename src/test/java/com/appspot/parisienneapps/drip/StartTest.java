package com.appspot.parisienneapps.drip;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import com.appspot.parisienneapps.drip.ui.activity.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The app starts as Android starts it, against the API stand-in: the launcher activity shows the
 * shot tabs and the drawer.
 */
public class StartTest extends AppTest {
    @Test
    public void mainActivityShowsTabsAndDrawer() {
        MainActivity activity = start(MainActivity.class);

        // The tab strip's first child holds the tab views in order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("[POPULAR, RECENT, DEBUTS, ANIMATED]", texts(tabs).toString());

        ListView drawer = (ListView) activity.findViewById(R.id.listView_drawer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // The drawer adapter's items are the row titles as strings.
            rows.add((String) drawer.getAdapter().getItem(i));
        }
        assertEquals("[SHOTS, ORDER, PROFILE]", rows.toString());
    }
}
