/*
 * Shows a fixed list of 100 swipeable rows inside a pull-to-refresh container. MyAdapter inflates
 * each row, caches its SwipeLayout in a ViewHolder and closes it on every bind. The PtrHandler
 * allows a pull only when the ListView can be pulled down. Horizontal moves are excluded from
 * refresh handling, so sideways swipes reach the row layouts.
 */
package com.quadania.component.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadania.component.R;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.daimajia.swipe.SwipeLayout;
import com.quadania.component.widget.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class SwipeActivity extends Activity {
    private ListView mListView;
    private PullRefreshLayout mRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);
        mListView = (ListView) findViewById(R.id.swipeList);
        mRefreshView = (PullRefreshLayout) findViewById(R.id.pullToRefreshView);
        MyAdapter adapter = new MyAdapter();
        // Single mode in the swipe library lets only one row stay open at a time.
        adapter.setMode(Attributes.Mode.Single);
        mListView.setAdapter(adapter);
        mRefreshView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the list is scrolled to its top, as judged by the
                // library's default check on mListView rather than on the content view passed in.
                return  PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }
        });
        // With this set, a mostly horizontal drag does not start a pull, leaving it to the row's
        // SwipeLayout.
        mRefreshView.disableWhenHorizontalMove(true);
    }

    class MyAdapter extends BaseSwipeAdapter {
        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same SwipeLayout id, whatever its position.
            return R.id.swipe;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: views are looked up once when a row is inflated and reused
            // through the tag afterwards.
            ViewHolder viewHolder=null;
            if(convertView==null){
                convertView = LayoutInflater.from(SwipeActivity.this).inflate(R.layout.listview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
                viewHolder.menu = convertView.findViewById(R.id.layout_item_menu);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // A recycled row may still be open from an earlier position, so it is closed on each
            // bind.
            viewHolder.swipeLayout.close();

            return convertView;
        }

        @Override
        public int getCount() {
            // Fixed row count; no data set backs the list.
            return 100;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        class ViewHolder{
            SwipeLayout swipeLayout;
            View menu;
        }
    }
}
