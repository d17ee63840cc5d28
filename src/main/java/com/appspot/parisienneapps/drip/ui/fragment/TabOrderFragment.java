/*
 * Lets the user reorder the main pager's tabs by dragging rows of a DragSortListView. The current
 * order is read from the comma-separated "tab_order" preference, each title becomes an OrderItem,
 * and every drop to a new position moves the item in the adapter and writes the whole new order
 * straight back to the same preference, which PagerFragment reads when it builds its tabs. The
 * toolbar's navigation button is forwarded to the host activity, which must implement
 * TabOrderFragmentCallbacks.
 */
package com.appspot.parisienneapps.drip.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.appspot.parisienneapps.drip.R;
import com.appspot.parisienneapps.drip.model.OrderItem;
import com.appspot.parisienneapps.drip.util.Consts;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class TabOrderFragment extends Fragment
{
    private TabOrderAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tab_order, null);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.onNavigationMenuClicked();
            }
        });

        String order = PrefUtils.getString(getActivity(), "tab_order", Consts.TAB_ORDER);
        String[] orderArray = order.split(",");
        List<OrderItem> items = new ArrayList<>();
        for (String title : orderArray) {
            items.add(new OrderItem(title));
        }

        mAdapter = new TabOrderAdapter(getActivity().getApplicationContext(), items);

        DragSortListView listView = (DragSortListView) view.findViewById(R.id.dragSortListView);
        listView.setAdapter(mAdapter);
        // One controller serves as both float view manager and touch listener, so it decides where
        // a drag may start and which view follows the finger.
        DragSortController controller = new MyDSController(listView);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);

        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // A drop back onto its own position changes nothing and writes nothing.
                if (from != to) {
                    mAdapter.changeOrder(from, to);
                }
            }
        });

        return view;
    }

    private static class TabOrderAdapter extends ArrayAdapter<OrderItem>
    {
        public TabOrderAdapter(Context context, List<OrderItem> items)
        {
            super(context, R.layout.list_item_tab_order, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is not reused.
            View view = View.inflate(getContext(), R.layout.list_item_tab_order, null);
            TextView textView = (TextView) view.findViewById(R.id.textView_tab_order);
            // Rows are numbered from one, so position 0 reads "1 - " followed by its title.
            textView.setText((position+1) + " - " + getItem(position).title);
            return view;
        }

        public void changeOrder(int from, int to)
        {
            OrderItem item = getItem(from);
            // Removing and then inserting at the target index moves the item; for example titles
            // A,B,C moved from 0 to 2 become B,C,A.
            this.remove(item);
            this.insert(item, to);

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < getCount(); i++) {
                builder.append(getItem(i).title + ",");
            }
            // The joined string ends with a comma, as in "B,C,A,"; String.split drops the trailing
            // empty entry, so reading it back yields the same titles.
            PrefUtils.setString(getContext(), "tab_order", builder.toString());
        }
    }

    private static class MyDSController extends DragSortController
    {
        DragSortListView mDslv;
        public MyDSController(DragSortListView dslv)
        {
            super(dslv);
            // A drag can start only from a touch on the view with this id inside a row.
            setDragHandleId(R.id.layout_tab_order);
            mDslv = dslv;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The floating copy is a freshly built row for the dragged position, so it looks like
            // the row being moved.
            return mDslv.getAdapter().getView(position, null, mDslv);
        }

        /**
         * Nothing needs releasing, since each float view is a new row that is not handed back for
         * reuse.
         */
        @Override
        public void onDestroyFloatView(View floatView) {
            // Intentionally empty
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // Starts a drag at the position whose handle was touched, so touches elsewhere in a
            // row do not drag.
            return super.dragHandleHitPosition(ev);
        }
    }

    //--------------------------------------------------
    // Callbacks
    //--------------------------------------------------

    public interface TabOrderFragmentCallbacks
    {
        void onNavigationMenuClicked();
    }

    private TabOrderFragmentCallbacks mCallbacks;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // TabOrderFragmentCallbacks.
        mCallbacks = (TabOrderFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        mCallbacks = null;
        super.onDetach();
    }
}
