/*
 * Shows the signed-in user's medals for the year in BravoActivity.mYear, above a paged list of the
 * user's dynamic entries. onCreateView builds one scrolling ListView: its header holds the medal
 * list, and its footer is a load-more row. onActivityCreated starts both network requests and
 * registers a broadcast receiver, which onDestroy unregisters. getMyMedals sizes the header to fit
 * every medal row, using getTotalHeightofListView. loadMyDynamicList requests one page and shares
 * pageNum and hasMore with the scroll listener, its own callbacks and the receiver. The two
 * isReload flags record which load failed, so a tap on an empty-state layout retries only that
 * load.
 */
package com.quadania.tw.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.bravo.BravoActivity;
import com.quadania.tw.adapter.bravo.BravoAwardMineAdapter;
import com.quadania.tw.adapter.bravo.BravoDynamicAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.BravoAwardModel;
import com.quadania.tw.model.BravoDynamicModel;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "InflateParams" })
public class BravoMineFragment extends BaseFragment implements OnClickListener{
	private View rootView;
	private View headView;
	private ListView lvBravo;
	private LinearLayout layoutNoData;// 没有数据时显示的布局
	private ListView lvMineDyanmic;
	private LinearLayout layoutNoBravoList;
	private TextView tvNoDyanmicWarn;
	private TextView tvWarn;
	private TextView tvBravoDynamicCount;
	// Backing list held by mAwardMineAdapter; it is cleared and refilled in place so the adapter
	// sees new data after notifyDataSetChanged.
	private List<BravoAwardModel> mListAwardModels;
	private BravoAwardMineAdapter mAwardMineAdapter;
	private BravoDynamicAdapter mDynamicAdapter;
	// Backing list of mDynamicAdapter: replaced when page 1 loads or a "mine_dynamic" broadcast
	// arrives, and appended to for later pages.
	private ArrayList<BravoDynamicModel> mListDynamicModels;
	private LinearLayout layoutMineDynamicTitle;
	// Load-more row, kept attached as a footer only while hasMore is true.
	private View mFoot;
	// Natural height of the no-medal layout, measured once in onCreateView and used to size the
	// header when the medal request fails.
	private int height;

	private final int pageSize = 10; // 每页多少条
	private int pageNum = 1; // 当前页数
	// Also guards paging: the scroll listener clears it before requesting, so repeated idle events
	// at the bottom cannot request the same page twice.
	private boolean hasMore = false; // 加载更多

	// Set when the medal load fails or there is no network; onClick retries getMyMedals only while
	// it is true.
	private boolean isReloadBravoList = false; // 重新加载对于列表
	private boolean isReloadDyanmicList = false; // 重新加载对于列表
	// Read from the fragment arguments and sent as "companyUuid" with both requests.
	private String companyId;

	public BravoMineFragment() {
		LogUtils.d("BravoMineFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("BravoMineFragment--------->onCreate");
		// The fragment must be created with an arguments bundle; without one this line throws.
		companyId = getArguments().getString("companyId");
	}

	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Clicks that Utils.isFastDoubleClick rejects are dropped, so a double tap does not start
		// duplicate requests.
		if (Utils.isFastDoubleClick()) return;
		switch (v.getId()) {
		// The shared empty layout may retry both loads, but each runs only if its own flag shows
		// that the last attempt failed.
		case R.id.layoutNoData:// 重新请求动态列表和勋章
			if (isReloadDyanmicList) loadMyDynamicList();
			if (isReloadBravoList) getMyMedals();
			break;
		case R.id.layoutNoBravoList:// 重新获取勋章
			if (isReloadBravoList) getMyMedals();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bravo_mine, container, false);
		LogUtils.d("cq","BravoMineFragment--------->onCreateView"+BravoActivity.mYear);
		// The header scrolls with the dynamic list, so medals and entries form one scrolling view.
		headView = inflater.inflate(R.layout.view_bravo_mine_info, null);
		lvBravo = (ListView)headView.findViewById(R.id.lvBravo);
		layoutNoBravoList	= (LinearLayout) headView.findViewById(R.id.layoutNoBravoList);	
		tvWarn = (TextView)headView.findViewById(R.id.tvWarn);		
		layoutMineDynamicTitle= (LinearLayout) headView.findViewById(R.id.layoutMineDynamicTitle);	
		tvBravoDynamicCount = (TextView)headView.findViewById(R.id.tvBravoDynamicCount);
		// The empty-state views come from the root layout, while the medal views come from the
		// header.
		tvNoDyanmicWarn = (TextView)rootView.findViewById(R.id.tvNoDynamicWarn);	
		layoutNoData  = (LinearLayout) rootView.findViewById(R.id.layoutNoData);
		lvMineDyanmic = (ListView)rootView.findViewById(R.id.lvMineDyanmic);		
		lvMineDyanmic.addHeaderView(headView);
		layoutNoData.setOnClickListener(this);
		layoutNoBravoList.setOnClickListener(this);
		// The footer gets a fixed 50dp height.
		mFoot = LayoutInflater.from(mContext).inflate(
				R.layout.list_load_more, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
		mFoot.setLayoutParams(lp);
		lvMineDyanmic.addFooterView(mFoot);
		// The header and footer are added before setAdapter, which older Android versions require.
		initAdapter();
		// Measuring with UNSPECIFIED specs gives the layout's natural height before any layout
		// pass.
		int w = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		layoutNoBravoList.measure(w, h);
		height = layoutNoBravoList.getMeasuredHeight();
		lvMineDyanmic.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
							
			}
		});
		
		lvMineDyanmic.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the header and footer. For example, with a header, 10 rows
					// and a footer the count is 12, so a page load fires when position 11 (the
					// footer) is visible.
					if (lvMineDyanmic.getLastVisiblePosition() == lvMineDyanmic
							.getCount() - 1) {
						if (hasMore) {// 加载更多数据
							// The failure paths roll pageNum back and set hasMore again, so the
							// next scroll retries the same page.
							hasMore = false;
							pageNum++;// 当前页++
							loadMyDynamicList();
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
	}
});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d("cq","BravoMineFragment--------->onActivityCreated");
		// When offline, neither request is sent; both flags are set so a tap on layoutNoData
		// retries both.
		if (XHttpHelper.onlyCheckHttp(mContext)) {
			getMyMedals();
			loadMyDynamicList();
		} else {
			isReloadBravoList = true;
			isReloadDyanmicList = true;
			// The footer is removed so no load-more row shows when there is no data.
			lvMineDyanmic.removeFooterView(mFoot);
			lvBravo.setVisibility(View.GONE);
			layoutNoData.setVisibility(View.VISIBLE);
			if (isAdded()) {
				tvNoDyanmicWarn.setText(mContext.getResources().getString(R.string.check_net));
			}
		}
		// This registration is paired with unregisterReceiver in onDestroy.
		mContext.registerReceiver(reflushBravoDynamicList, new IntentFilter(
				MyBroadcastIntent.BROADCAST_BRAVO_DYNAMIC_REFLUSH));
	}
	
	private void initAdapter() {
		mListDynamicModels = new ArrayList<BravoDynamicModel>();
		mListAwardModels = new ArrayList<BravoAwardModel>();
		mAwardMineAdapter = new BravoAwardMineAdapter(mContext, mListAwardModels,companyId);
		// type:mine_dynamic 是为了区别是在我的主页还是其它人的主页

		mDynamicAdapter = new BravoDynamicAdapter(mContext,
				mListDynamicModels, mLoginModel.getId(), mLoginModel.getId(),
				"mine_dynamic",companyId,false);

		// The "mine_dynamic" tag passed above is the same value the receiver compares with the
		// "broad_dynamic_list" extra.
		lvBravo.setAdapter(mAwardMineAdapter);
		lvMineDyanmic.setAdapter(mDynamicAdapter);
		
	}
	/**获取我的勋章*/
	private void getMyMedals() {
		// When offline, the no-medal layout shows a network warning and the flag is set so a tap
		// retries.
		if (XHttpHelper.onlyCheckHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/medal/my-medals.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			// The year is read from the static BravoActivity.mYear on each call, so a later call
			// uses whatever year is current then.
			params.put("year", BravoActivity.mYear);
			params.put("companyUuid", companyId);
				XHttpClient.post(url,params,true,true,
						new XHttpHandler(mContext, false, mContext.getString(R.string.operating),
								true) {
							@Override
							public void onSuccess(int statusCode,
									Header[] header, String responseBody) {
								super.onSuccess(statusCode, header, responseBody);
								JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
								// When checkError yields null, nothing changes, so
								// isReloadBravoList keeps its previous value.
								if (payload != null) {
									isReloadBravoList = false;	
									lvBravo.setVisibility(View.VISIBLE);
									layoutNoBravoList.setVisibility(View.GONE);
									JSONArray list = payload.optJSONArray("result");
									Gson gson = new Gson();
									Type listType = new TypeToken<List<BravoAwardModel>>() {
									}.getType();
									List<BravoAwardModel> mListBravoModel = gson.fromJson(
											list.toString(), listType);
									mListAwardModels.clear();
									mListAwardModels.addAll(mListBravoModel);
									ViewGroup.LayoutParams linearParams = headView.getLayoutParams(); //取头部控件当前的布局参数
									// The adapter is notified before measuring, so
									// getTotalHeightofListView counts the new rows.
									mAwardMineAdapter.notifyDataSetChanged();
									// Example: three 60px medal rows with a 1px divider give 180 +
									// 2 = 182px; at a density of 2, 35dp adds 70px, so the header
									// becomes 252px. getTotalHeightofListView also sets lvBravo's
									// own height.
									linearParams.height = getTotalHeightofListView(lvBravo)+PxUtils.dip2px(mContext, 35);// 高度设为勋章列表高度加35dp
									headView.setLayoutParams(linearParams); 
								}
							}
							@Override
							public void onFinish() {
								super.onFinish();
							}
							@Override
							public void onFailure(int arg0, Header[] arg1,
									String response, Throwable arg3) {
								super.onFailure(arg0, arg1, response, arg3);
								
								isReloadBravoList = true;
								ViewGroup.LayoutParams linearParams = headView.getLayoutParams(); //取头部控件当前的布局参数
								// On failure the header is sized to the no-medal layout plus the
								// same 35dp allowance.
								linearParams.height = height+PxUtils.dip2px(mContext, 35);// 高度设为无勋章布局高度加35dp
								headView.setLayoutParams(linearParams); 
								lvBravo.setVisibility(View.GONE);
								layoutNoBravoList.setVisibility(View.VISIBLE);
							}
							
						});
		} else {
			isReloadBravoList = true;
			lvBravo.setVisibility(View.GONE);
			layoutNoBravoList.setVisibility(View.VISIBLE);
			if (isAdded()) {
				tvWarn.setText(mContext.getResources().getString(
						R.string.check_net));
			}

		}
	}

	private void loadMyDynamicList() {
		// When the request succeeds, page 1 replaces the list and later pages append to it; if
		// page 1 cannot load, the empty-state layout is shown.
		if (XHttpHelper.onlyCheckHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/medal/user-trends.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("year", BravoActivity.mYear);
			params.put("companyUuid", companyId);
			params.put("pageSize", pageSize);
			// pageNum is advanced by the scroll listener before this call and rolled back by the
			// failure paths.
			params.put("page", pageNum);
			XHttpClient.post(url,params,
							new XHttpHandler(mContext, false, mContext.getString(R.string.loading),
									true) {
								@Override
								public void onSuccess(int statusCode,
										Header[] header, String responseBody) {
								JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
									if (payload != null) {
										isReloadDyanmicList = false;
										layoutNoData.setVisibility(View.GONE);
										JSONObject page  = payload.optJSONObject("page");
										// 检测当前是第几页，分页 依据：当前是第几页与总页数是否相等 和 总页数是否为0
										int currentPage = page
												.optInt("currentPage");
										int totalPage = page.optInt("totalPage");
										// Example: currentPage 1 of totalPage 3 sets hasMore; page
										// 3 of 3, or totalPage 0, clears it.
										if (currentPage != totalPage
												&& totalPage != 0) {
											hasMore = true;
										} else {
											hasMore = false;
										}
										if (isAdded()) {
											tvBravoDynamicCount.setText(getResources().getString(R.string.bravo_award_dynamic)+ "("
													+ page.optInt("totalCount") + ")");
										};
										
										
										JSONArray list = page
												.optJSONArray("resultList");
										Gson gson = new Gson();
										Type listType = new TypeToken<List<BravoDynamicModel>>() {
										}.getType();
										List<BravoDynamicModel> mDatas = gson
												.fromJson(list.toString(),
														listType);
										// Only the first page clears old entries; an empty first
										// page shows the no-data message instead of the title.
										if (pageNum == 1) {
											mListDynamicModels.clear();
											if (mDatas == null
													|| mDatas.size() < 1) {
												layoutNoData.setVisibility(View.VISIBLE);
												if (isAdded()) {
													tvNoDyanmicWarn.setText(mContext.getResources().getString(R.string.no_data));
												}
											}else {
												layoutMineDynamicTitle.setVisibility(View.VISIBLE);
											}
										}
										mListDynamicModels.addAll(mDatas);

										// The footer is removed first so it is never attached
										// twice, then added back only if more pages remain.
										lvMineDyanmic.removeFooterView(mFoot);
										if (hasMore) {
											lvMineDyanmic.addFooterView(mFoot);
										} else {
											lvMineDyanmic.removeFooterView(mFoot);
										}
										mDynamicAdapter.setHasMore(hasMore);
										mDynamicAdapter
												.setmYear(BravoActivity.mYear);
										mDynamicAdapter
												.setPageNumber(pageNum);

										mDynamicAdapter.notifyDataSetChanged();

									} else if (pageNum > 1) {
										pageNum--;
										hasMore = true;
									}
								}
								@Override
								public void onFailure(int statusCode,
										Header[] arg1, String arg2,
										Throwable arg3) {
									super.onFailure(statusCode, arg1, arg2, arg3);
									// A failed first page shows the reload text, and the flag lets
									// a tap on layoutNoData request it again.
									if (pageNum == 1) {
										isReloadDyanmicList = true;
										// 第一页，但加载数据出错时
										layoutNoData.setVisibility(View.VISIBLE);
										lvMineDyanmic.removeFooterView(mFoot);
										if (isAdded()) {
											tvNoDyanmicWarn.setText(mContext.getResources().getString(R.string.bravo_reload_data));	
										}
									} else {
										pageNum--;
										hasMore = true;
									}
								}
								
							});
		} else {
			// When offline, a first-page load shows the network warning, while a later page is
			// rolled back for another try.
			if (pageNum == 1) {
				lvMineDyanmic.removeFooterView(mFoot);
				isReloadDyanmicList = true;
				layoutNoData.setVisibility(View.VISIBLE);
				if (isAdded()) {
					tvNoDyanmicWarn.setText(mContext.getResources().getString(
							R.string.check_net));
				}
			} else {
				pageNum--;
				hasMore = true;
			}

		}
	}

	// Reacts to BROADCAST_BRAVO_DYNAMIC_REFLUSH: a "mine_dynamic" source replaces the list and
	// paging state with the broadcast's data, and "BravoAward" reloads both lists from page 1.
	BroadcastReceiver reflushBravoDynamicList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 我的动态
			String source = intent.getStringExtra("broad_dynamic_list");
			if ("mine_dynamic".equals(source)) {
				// When an extra is missing, the current pageNum or hasMore value is kept.
				pageNum = intent.getIntExtra("pageNumber", pageNum);
				hasMore = intent.getBooleanExtra("isHasMore", hasMore);
				ArrayList<BravoDynamicModel> listDyanmics = intent.getParcelableArrayListExtra("resultList");
				// The same remove-then-add step as in loadMyDynamicList keeps a single footer
				// matching hasMore.
				lvMineDyanmic.removeFooterView(mFoot);
				if (hasMore) {
					lvMineDyanmic.addFooterView(mFoot);
				} else {
					lvMineDyanmic.removeFooterView(mFoot);
				}
				mListDynamicModels.clear();
				mListDynamicModels.addAll(listDyanmics);
				mDynamicAdapter.notifyDataSetChanged();
			} else if ("BravoAward".equals(source)) {
				// Paging resets before the reload, so loadMyDynamicList treats the response as
				// page 1 and clears the list.
				hasMore = false;
				pageNum = 1;
				getMyMedals();
				loadMyDynamicList();
			}
		}
	};
	// Builds each row through the adapter's getView with no recycled view, measures it
	// unconstrained and sums the heights. It then adds one divider between each pair of rows, sets
	// that as the list's height so every row shows without scrolling, and returns it. It returns 0
	// when there is no adapter. Example: an empty adapter gives 0 + divider × max(0, −1) = 0.
	public int getTotalHeightofListView(ListView listView) {
	    ListAdapter mAdapter = listView.getAdapter(); 
	    int totalHeight = 0;
	    int result = 0;
	    if (mAdapter != null) {
	        for (int i = 0, len = mAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
	            View mView = mAdapter.getView(i, null, listView);
	            mView.measure(
	                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
	                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	            totalHeight += mView.getMeasuredHeight(); //统计所有子项的总高度
	            LogUtils.d("HEIGHT"+i, String.valueOf(totalHeight));
	        }
	 
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1));
	       //listView.getDividerHeight()获取子项间分隔符占用的高度
	        //params.height最后得到整个ListView完整显示需要的高度
	        listView.setLayoutParams(params);
	        listView.requestLayout();
	        result = params.height;
	    }
	    return result;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d("cq","BravoMineFragment--------->onDestroy");
		// Paired with the registration in onActivityCreated.
		mContext.unregisterReceiver(reflushBravoDynamicList);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d("cq","BravoMineFragment--------->onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("cq","BravoMineFragment--------->onResume");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LogUtils.d("cq","BravoMineFragment--------->onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtils.d("cq","BravoMineFragment--------->onStop");
	}
}
