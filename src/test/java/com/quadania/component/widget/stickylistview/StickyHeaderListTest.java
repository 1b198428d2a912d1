package com.quadania.component.widget.stickylistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The sticky-header list the app's grouped lists use shows each row's section header. */
@RunWith(RobolectricTestRunner.class)
public class StickyHeaderListTest {

    static class Letters extends BaseAdapter implements StickyListHeadersAdapter {
        final String[] names = {"Ann", "Amy", "Bob"};

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = new TextView(parent.getContext());
            v.setText(names[position]);
            return v;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView v = new TextView(parent.getContext());
            v.setText(names[position].substring(0, 1));
            return v;
        }

        @Override
        public long getHeaderId(int position) {
            return names[position].charAt(0);
        }
    }

    @Test
    public void headerShownForTheFirstRowOfEachSection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickyListHeadersListView list = new StickyListHeadersListView(activity);
        list.setAdapter(new Letters());
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        ViewGroup rows = list.getWrappedList();
        assertEquals(3, rows.getChildCount());
        // a row that starts a section holds its header view as well as the item
        assertEquals(2, ((ViewGroup) rows.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) rows.getChildAt(1)).getChildCount());
        assertEquals(2, ((ViewGroup) rows.getChildAt(2)).getChildCount());
        assertEquals("B", ((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(1)).getText().toString());
    }
}
