/*
 * Demo screen for PullToRefreshView: it fills a ListView with twenty numbered strings and, on each
 * refresh, posts a call that ends the refresh one second later.
 */
package com.quadania.component.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadania.component.R;
import com.quadania.component.widget.refresh.PullToRefreshView;

/**
 * Shows a list inside a PullToRefreshView; a refresh ends after one second.
 */
public class RefreshActivity extends Activity {

    private PullToRefreshView mRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh);
        mRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefresh);
        ListView listView = (ListView) findViewById(R.id.refreshList);
        String[] items = new String[20];
        for (int i = 0; i < items.length; i++) {
            // Labels are numbered from 1; index 0 gives the resource string followed by " 1".
            items[i] = getString(R.string.refresh_list_item) + " " + (i + 1);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The view runs the Runnable on the UI thread after 1000 ms, imitating a load;
                // until then the view stays in its refreshing state.
                mRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshView.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }
}
