/*
 * Loads the medals that can be awarded this year for the company passed in the "companyId" extra,
 * shows them in a list, and returns the tapped one to the calling screen. onCreate binds the list
 * view to an adapter that shares mListBravo and then sends the request. The response handler
 * refills that same list in place and notifies the adapter. A tap puts the chosen model in the
 * result intent under "BravoModel" and closes the screen with RESULT_OK.
 */
package com.quadania.tw.activity.bravo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.bravo.BravoListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.BravoModel;
import com.quadania.tw.utils.TimeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BravoListActivity extends BaseActionBarActivity {
	private static final int GET_BRAVO = 1001;
	/**
	 * Backing list shared with mListAdapter; it is only changed in place (clear and addAll) so the
	 * adapter keeps seeing the same instance.
	 */
	private List<BravoModel> mListBravo;
	private BravoListAdapter mListAdapter;
	private ListView lvBravoList;
	private String companyId;
	private LinearLayout layoutNoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.bravo_award);
		setContentView(R.layout.activity_bravo_list);
		// Sent as "companyUuid" in the request; it is null if the caller gave no such extra.
		companyId = this.getIntent().getStringExtra("companyId");
		// Must run before getBravoList, because the response handler writes into the list and
		// adapter created there.
		findViewById();
		getBravoList();
	}
	
	private void findViewById(){
		lvBravoList = (ListView)findViewById(R.id.lvBravoList);
		layoutNoData = (LinearLayout)findViewById(R.id.layoutNoData);
		mListBravo = new ArrayList<BravoModel>();
		mListAdapter = new BravoListAdapter(mContext, mListBravo);
		lvBravoList.setAdapter(mListAdapter);
		
		lvBravoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// BravoModel has to be Parcelable for this cast; the caller reads the choice back
				// under the key "BravoModel".
				intent.putExtra("BravoModel", (Parcelable) mListBravo.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void getBravoList(){
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/medal/list-awardable-medals.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			// The year is taken from the device clock at request time.
			params.put("year", TimeUtils.getYear(System.currentTimeMillis()));
			params.put("companyUuid", companyId);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject obj = XHttpHelper.checkError(mContext, responseBody);
					if (obj != null) {
						JSONArray list = obj.optJSONArray("result");
						if (list == null) {
							list = new JSONArray();
						}
						Gson gson = new Gson();
						Type type = new TypeToken<List<BravoModel>>() {}.getType();
						// Parsing the array via its string form keeps the element type through
						// TypeToken; an absent "result" is parsed as an empty array.
						List<BravoModel> mListBravoModel = gson.fromJson(list.toString(), type);
						// Clearing first makes a repeated load replace the rows instead of
						// appending to them.
						mListBravo.clear();
						mListBravo.addAll(mListBravoModel);
						mListAdapter.notifyDataSetChanged();
						// The no-data layout is shown only when the parsed list is empty; nothing
						// in this class hides it again.
						if (mListBravo.size() < 1) {
							layoutNoData.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}
	
}
