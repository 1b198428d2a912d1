/*
 * Searches places by keyword with the AMap POI service and returns the one the user taps. When the
 * intent gives a centre point, it limits the search to a circle around it. The search runs
 * asynchronously, and onPoiSearched refills the shared list that backs the adapter. Tapping a row
 * passes the matching PoiItem to select, which packs either the raw item or a CardLocation built
 * from it, depending on the flag extra, and finishes with RESULT_OK. The location extra can
 * prefill the keyword box, but a search only starts on the keyboard action or the search button.
 */
package com.quadania.tw.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.CardLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索：按关键字搜索地点（"point" 附近优先），选中后返回。
 * "flag" 为 "sign" 时返回 "data"（PoiItem），否则返回 "location"（CardLocation）。
 */
public class MapSearchActivity extends BaseActionBarActivity implements PoiSearch.OnPoiSearchListener {

    /** 附近搜索的半径（米） */
    private static final int SEARCH_RADIUS = 50000;

    private EditText mSearchEdit;
    private TextView mEmptyTv;
    private ArrayAdapter<PoiItem> mAdapter;
    /**
     * Shared with the adapter and read by position in the click listener, so any change to it must
     * be followed by notifyDataSetChanged.
     */
    private final List<PoiItem> mPois = new ArrayList<>();
    /**
     * Centre of the nearby search; null means the search is not bounded by distance.
     */
    private LatLonPoint mPoint;
    /**
     * Only the value sign changes what select returns.
     */
    private String mFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);
        setTitle("位置");
        mFlag = getIntent().getStringExtra("flag");
        mPoint = getIntent().getParcelableExtra("point");
        LatLng latLng = getIntent().getParcelableExtra("lat_lng");
        // A point extra takes precedence; the lat_lng extra is converted only when no point was
        // given.
        if (mPoint == null && latLng != null) {
            mPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        }
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mEmptyTv = (TextView) findViewById(R.id.search_empty_tv);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new ArrayAdapter<PoiItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mPois) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                PoiItem item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.getCityName() + item.getAdName() + item.getSnippet());
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(mPois.get(position));
            }
        });
        String location = getIntent().getStringExtra("location");
        if (!TextUtils.isEmpty(location)) {
            mSearchEdit.setText(location);
        }
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only search, starts a search, and returning true consumes
                // the event.
                doSearch();
                return true;
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
    }

    private void doSearch() {
        String keyword = mSearchEdit.getText().toString().trim();
        // Blank or whitespace-only input only shows a toast, and the previous results stay listed.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(mContext, R.string.empty_key_words, Toast.LENGTH_SHORT).show();
            return;
        }
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
        // Only the first page of 20 results is requested; no further pages are fetched.
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch search = new PoiSearch(this, query);
        if (mPoint != null) {
            // Bounds the search to 50 km around the centre. As the class comment says, the last
            // argument puts nearer places first.
            search.setBound(new PoiSearch.SearchBound(mPoint, SEARCH_RADIUS, true));
        }
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The list is cleared before the result is checked, so a failed search or non-zero code
        // leaves an empty list and shows the empty message.
        mPois.clear();
        if (rCode == 0 && result != null && result.getPois() != null) {
            mPois.addAll(result.getPois());
        }
        mAdapter.notifyDataSetChanged();
        mEmptyTv.setVisibility(mPois.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
    }

    private void select(PoiItem poi) {
        Intent data = new Intent();
        // For sign, the PoiItem is returned under data. Every other flag, including none, gets a
        // CardLocation under location with the coordinates, title, joined name and area code.
        if ("sign".equals(mFlag)) {
            data.putExtra("data", poi);
        } else {
            CardLocation location = new CardLocation();
            location.setLatitude(poi.getLatLonPoint().getLatitude());
            location.setLongitude(poi.getLatLonPoint().getLongitude());
            location.setLocationTitle(poi.getTitle());
            location.setLocationName(poi.getCityName() + poi.getAdName() + poi.getSnippet());
            location.setAreaCode(poi.getAdCode());
            data.putExtra("location", location);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
