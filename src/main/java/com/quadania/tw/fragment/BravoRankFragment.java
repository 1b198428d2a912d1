/*
 * Shows a company's medals for a year in a cover-flow carousel and, for the selected medal, a
 * ranking list with the user's own rank. onCreate reads the company id and builds both adapters
 * around lists this fragment owns. onCreateView wires the views and calls initBravoList, whose
 * success fills the medal list; each carousel selection then calls loadBravoRankList for that
 * medal. Both loads clear and refill their shared list and notify the adapter. On failure or with
 * no network they set a reload flag and show a tappable placeholder, and onClick retries only
 * while that flag is set, reusing the last selected medalUuid for the ranking.
 */
package com.quadania.tw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.fancycoverflow.FancyCoverFlow;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.bravo.BravoActivity;
import com.quadania.tw.adapter.bravo.BravoAdapter;
import com.quadania.tw.adapter.bravo.BravoRankAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.BravoModel;
import com.quadania.tw.model.BravoRankModel;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BravoRankFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set when the medal load failed or found no network, and cleared on a successful response;
	 * onClick retries the medal load only while it is true.
	 */
	private boolean isReloadBravoList = false;
	/**
	 * Same rule as isReloadBravoList, but for the ranking load and the ranking placeholder.
	 */
	private boolean isReloadRankList = false;
	private View rootView;
	private LinearLayout layoutBravo;
	private LinearLayout layoutNoData;
	private LinearLayout layoutNoRankList;
	private TextView tvWarn;
	private TextView tvWarnRankList;
	private FancyCoverFlow fancyCoverFlow;
	private ListView lvBraveRank;
	private BravoAdapter mBravoAdapter;
	private List<BravoModel> mListBravo;
	private List<BravoRankModel> mListBravoRank;
	private BravoRankAdapter mRankAdapter;
	private TextView tvBravoName;
	private TextView tvRankNumber;
	/**
	 * Medal of the last carousel selection, kept so a tap on the empty ranking placeholder reloads
	 * the same ranking; null until the first selection.
	 */
	private String medalUuid = null;
	/**
	 * Sent as companyUuid with both requests and passed to the rank adapter.
	 */
	private String companyId;

	public BravoRankFragment() {
		LogUtils.d("BravoRankFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("BravoRankFragment--------->onCreate");
		// Expects the arguments bundle to carry this entry, and it must be read before
		// initAdapter, which hands it to the rank adapter.
		companyId = getArguments().getString("companyId");
		// The adapters are built here, before onCreateView, because onCreateView attaches them to
		// the carousel and the list view.
		initAdapter();
	}

	/**
	 * Redraws the carousel from its current list; does nothing if called before onCreate has built
	 * the adapter.
	 */
	public void nodify() {
		if (mBravoAdapter != null)
			mBravoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// A repeated quick tap is ignored, so a double tap does not start two requests.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.layoutNoData:
				if (isReloadBravoList) {
					initBravoList();
				}
				break;
			case R.id.layoutNoRankList:
				if (isReloadRankList) {
					loadBravoRankList(medalUuid);
				}
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bravo_rank, container, false);
		layoutBravo = (LinearLayout) rootView.findViewById(R.id.layoutBravo);
		layoutNoData = (LinearLayout) rootView.findViewById(R.id.layoutNoData);
		layoutNoRankList = (LinearLayout) rootView.findViewById(R.id.layoutNoRankList);
		tvWarn = (TextView) rootView.findViewById(R.id.tvWarn);
		tvWarnRankList = (TextView) rootView.findViewById(R.id.tvWarnRankList);
		fancyCoverFlow = (FancyCoverFlow) rootView.findViewById(R.id.gBravoAward);
		// Unselected carousel items keep full opacity but lose their colour and are drawn at half
		// size, with no rotation.
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(0.5f);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.5f);
		fancyCoverFlow.setAdapter(mBravoAdapter);
		lvBraveRank = (ListView) rootView.findViewById(R.id.lvBravoRank);
		tvBravoName = (TextView) rootView.findViewById(R.id.tvBravoName);
		tvRankNumber = (TextView) rootView.findViewById(R.id.tvRankNumber);
		LogUtils.d("cq", "BravoRankFragment--------->onCreateView" + BravoActivity.mYear);
		fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Marks the selection in the adapter, then maps the carousel position through
				// getPositions before indexing mListBravo instead of using the position as the
				// index.
				mBravoAdapter.setSelectItem(position);
				BravoModel model = mListBravo.get(mBravoAdapter.getPositions(position));
				tvBravoName.setText(model.getMedalName());
				// Each selection starts a new ranking request, and medalUuid is stored for later
				// retries from the ranking placeholder.
				loadBravoRankList(model.getMedalUuid());
				medalUuid = model.getMedalUuid();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		layoutNoData.setOnClickListener(this);
		layoutNoRankList.setOnClickListener(this);
		// Both the medal area and its placeholder start hidden, and the first response of
		// initBravoList decides which one appears.
		layoutBravo.setVisibility(View.GONE);
		layoutNoData.setVisibility(View.GONE);
		lvBraveRank.setAdapter(mRankAdapter);
		// The medal request runs on every view creation, so a recreated view loads the list again.
		initBravoList();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d("cq", "BravoRankFragment--------->onActivityCreated");
	}

	private void initAdapter() {
		// Both lists are created once per fragment and shared by reference with their adapters, so
		// clear, addAll and notifyDataSetChanged are what update the screen.
		mListBravoRank = new ArrayList<BravoRankModel>();
		mListBravo = new ArrayList<BravoModel>();
		mRankAdapter = new BravoRankAdapter(mContext, mListBravoRank, mLoginModel.getId(), mLoginModel.getId(), companyId);
		mBravoAdapter = new BravoAdapter(mContext, mListBravo, w1, h1);
	}

	private void initBravoList() {
		// Without a connection no request is sent: the placeholder shows the check-network text
		// and the reload flag is set, so a tap retries.
		if (XHttpHelper.onlyCheckHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/medal/list-company-medals.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("year", BravoActivity.mYear);
			params.put("companyUuid", companyId);
			XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					// checkError yields the parsed payload or null, and on null no view or flag
					// here changes.
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						isReloadBravoList = false;
						// The "result" array is turned back into text and parsed by Gson into
						// BravoModel rows.
						JSONArray list = payload.optJSONArray("result");
						Gson gson = new Gson();
						Type listType = new TypeToken<List<BravoModel>>() {
						}.getType();
						List<BravoModel> mDatas = gson.fromJson(list.toString(), listType);
						// Rows are replaced, not appended, because a recreated view loads the
						// list again.
						mListBravo.clear();
						mListBravo.addAll(mDatas);
						mBravoAdapter.notifyDataSetChanged();

						// An empty result hides the carousel area and shows the no-data text, but
						// the reload flag stays false, so tapping the placeholder does nothing.
						if (mDatas != null && mDatas.size() > 0) {
							layoutBravo.setVisibility(View.VISIBLE);
							layoutNoData.setVisibility(View.GONE);
						} else {
							layoutBravo.setVisibility(View.GONE);
							layoutNoData.setVisibility(View.VISIBLE);
							// Text is set only while the fragment is attached to its activity.
							if (isAdded()) {
								tvWarn.setText(mContext.getResources().getString(R.string.no_data));
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					// A failed request, unlike an empty result, sets the retry flag and shows the
					// reload message.
					isReloadBravoList = true;
					layoutBravo.setVisibility(View.GONE);
					layoutNoData.setVisibility(View.VISIBLE);
					if (isAdded()) {
						tvWarn.setText(mContext.getResources().getString(R.string.bravo_reload_data));
					}
				}
			});
		} else {
			isReloadBravoList = true;
			layoutBravo.setVisibility(View.GONE);
			layoutNoData.setVisibility(View.VISIBLE);
			if (isAdded()) {
				tvWarn.setText(mContext.getResources().getString(R.string.check_net));
			}
		}
	}

	/**
	 * Posts the ranking request for one medal with the same user, year and company fields as the
	 * medal list, plus medalUuid. Success sets the own-rank line and refills mListBravoRank;
	 * failure and the offline path show the ranking placeholder and set isReloadRankList.
	 */
	private void loadBravoRankList(String medalUuid) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/medal/ranking.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("year", BravoActivity.mYear);
			params.put("companyUuid", companyId);
			params.put("medalUuid", medalUuid);
			XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						isReloadRankList = false;
						JSONArray list = payload.optJSONArray("result");
						// optInt yields 0 when myRank is absent, so a missing rank and a rank of 0
						// both show the not-achieved text; myRank 3 shows the own-rank string, a
						// space, then 3.
						int myRank = payload.optInt("myRank");
						if (myRank > 0) {
							tvRankNumber.setText(mContext.getResources().getString(R.string.bravo_rank_of_mine) + " " + myRank);
						} else {
							tvRankNumber.setText(R.string.bravo_no_achieve);
						}
						Gson gson = new Gson();
						Type listType = new TypeToken<List<BravoRankModel>>() {}.getType();
						List<BravoRankModel> mDatas = gson.fromJson(list.toString(), listType);
						// As with the medal list, rows are replaced on every load, because each
						// selected medal has its own ranking.
						mListBravoRank.clear();
						mListBravoRank.addAll(mDatas);
						mRankAdapter.notifyDataSetChanged();
						
						// As with medals, an empty ranking shows the no-data placeholder without
						// setting the retry flag.
						if (mDatas != null && mDatas.size() > 0) {
							lvBraveRank.setVisibility(View.VISIBLE);
							layoutNoRankList.setVisibility(View.GONE);
						} else {
							lvBraveRank.setVisibility(View.GONE);
							layoutNoRankList.setVisibility(View.VISIBLE);
							if (isAdded()) {
								tvWarnRankList.setText(mContext.getResources().getString(R.string.no_data));
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					isReloadRankList = true;
					// Here the views change only while the fragment is attached, whereas the
					// offline branch below changes them in every case.
					if (isAdded()) {
						lvBraveRank.setVisibility(View.GONE);
						layoutNoRankList.setVisibility(View.VISIBLE);
						tvWarnRankList.setText(mContext.getResources().getString(R.string.bravo_reload_data));
					}
				}
			});
		} else {
			isReloadRankList = true;
			lvBraveRank.setVisibility(View.GONE);
			layoutNoRankList.setVisibility(View.VISIBLE);
			if (isAdded()) {
				tvWarnRankList.setText(mContext.getResources().getString(R.string.check_net));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d("cq", "BravoRankFragment--------->onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d("cq", "BravoRankFragment--------->onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("cq", "BravoRankFragment--------->onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.d("cq", "BravoRankFragment--------->onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.d("cq", "BravoRankFragment--------->onStop");
	}
}
