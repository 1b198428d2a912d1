/*
 * Builds the Find tab's menu list. When the view is created it first shows the menus cached in
 * shared preferences, then requests fresh ones, writes them to the same cache and redraws.
 * showMenus flattens the grouped JSON into rows and merges the unread totals and new-item flags
 * kept in SquareRemindDBHelper. It then reports the count and red-dot state to the host's
 * listener. A receiver tied to the view redraws from the cache when remind data changes, and
 * onResume refetches after menus were edited elsewhere.
 */
package com.quadania.tw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.bravo.BravoActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.find.FindDetailActivity;
import com.quadania.tw.adapter.FindMenuAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.lib_zxing.activity.QrCaptureActivity;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.model.OpenAppModel;
import com.quadania.tw.model.SquareSocketModel;
import com.quadania.tw.openapp.OpenAppActivity2;
import com.quadania.tw.persistent.SquareRemindDBHelper;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页：按企业分组的菜单列表；菜单先从本地缓存显示，再从服务器刷新
 */
public class FindFragment extends BaseMainFragment {

	/**
	 * Supplied by the host; while it is null, counts are still computed but not reported.
	 */
	private MainActivity.OnNotifActionBarListener onNotifActionBarListener;
	private StickyListHeadersListView mListView;
	private FindMenuAdapter mAdapter;

	public void setOnNotifActionBarListener(MainActivity.OnNotifActionBarListener onNotifActionBarListener) {
		this.onNotifActionBarListener = onNotifActionBarListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_find, container, false);
		mListView = (StickyListHeadersListView) layout.findViewById(R.id.sticky_list);
		mAdapter = new FindMenuAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FindMenuModel model = (FindMenuModel) mAdapter.getItem(position);
				// Spacer rows have an empty menuId and are skipped. A row only opens when
				// isFastDoubleClick returns false.
				if (model != null && !TextUtils.isEmpty(model.getMenuId()) && !Utils.isFastDoubleClick()) {
					openMenu(model);
				}
			}
		});
		// The cache is shown first so the list fills at once, even offline; the request that
		// follows then overwrites it.
		showMenus(getMenuPreferences().getString(ConstantParams.MENU_INFO_CONTAINER, ""));
		doHttpGetMenus();
		IntentFilter squareReminds = new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_NEW_SQUARE);
		squareReminds.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_SQUARE);
		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the view.
		mContext.registerReceiver(squareRemindReceiver, squareReminds);
		return layout;
	}

	@Override
	public void onDestroyView() {
		mContext.unregisterReceiver(squareRemindReceiver);
		super.onDestroyView();
	}

	/** 广场新动态、新消息数（IM 推送后存入 SquareRemindDBHelper，或打开后清除）：重新显示菜单 */
	private final BroadcastReceiver squareRemindReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws from the cache without a request, merging the new remind values into the
			// last stored menus.
			showMenus(getMenuPreferences().getString(ConstantParams.MENU_INFO_CONTAINER, ""));
		}
	};

	/** 菜单在应用管理中开启或关闭后（FindConstant.IS_EDIT），回到发现页时重新取菜单 */
	@Override
	public void onResume() {
		super.onResume();
		// The static flag is cleared before fetching, so one edit leads to exactly one refetch.
		if (FindConstant.IS_EDIT) {
			FindConstant.IS_EDIT = false;
			doHttpGetMenus();
		}
	}

	private SharedPreferences getMenuPreferences() {
		return mContext.getSharedPreferences(ConstantParams.MENU_INFO_CONTAINER, Context.MODE_PRIVATE);
	}

	/** 取菜单：返回 list，为 [{menuList:[[菜单,…],…]},…]，存入缓存 */
	private void doHttpGetMenus() {
		// With no user id, or a failed network check, the cached menus stay as they are.
		if (mUserId == null || !XHttpHelper.checkHttp(mContext, false)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		XHttpClient.post(URLList.getFullUrl(URLList.FIND_NEW_MENU_URL), params, new XHttpHandler(mContext, false) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject json = XHttpHelper.checkError(mContext, responseBody, false);
				// A response that fails the error check or lacks a "list" array leaves both the
				// cache and the list untouched.
				if (json == null || json.optJSONArray("list") == null) {
					return;
				}
				String menuInfo = json.optJSONArray("list").toString();
				// The cache is written even when the fragment is gone, so the next view creation
				// starts from these menus; commit writes synchronously.
				getMenuPreferences().edit().putString(ConstantParams.MENU_INFO_CONTAINER, menuInfo).commit();
				// The callback can arrive after the fragment is detached, and drawing is skipped
				// in that case.
				if (isAdded()) {
					showMenus(menuInfo);
				}
			}
		});
	}

	/** 各组依次排列，同一企业的相邻两组之间隔一个空菜单 */
	private void showMenus(String menuInfo) {
		List<FindMenuModel> showList = new ArrayList<FindMenuModel>();
		if (!TextUtils.isEmpty(menuInfo)) {
			try {
				JSONArray jsonArray = new JSONArray(menuInfo);
				Type menuType = new TypeToken<List<FindMenuModel>>() {
				}.getType();
				Gson gson = new Gson();
				// Company of the previous group, used to decide where spacers go; a null company
				// is stored as "".
				String lastCompanyId = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONArray listArray = jsonArray.getJSONObject(i).optJSONArray("menuList");
					if (listArray == null) {
						continue;
					}
					for (int j = 0; j < listArray.length(); j++) {
						List<FindMenuModel> menus = gson.fromJson(listArray.getJSONArray(j).toString(), menuType);
						if (menus == null || menus.isEmpty()) {
							continue;
						}
						String companyId = menus.get(0).getCompanyId();
						// Example: groups [A1,A2] and [A3] of company c1, then [B1] of c2, give
						// the rows A1, A2, spacer, A3, B1. No spacer goes before the first row or
						// after a group with an empty company id.
						if (!showList.isEmpty() && !TextUtils.isEmpty(companyId) && lastCompanyId.equals(companyId)) {
							FindMenuModel space = new FindMenuModel();
							space.setCompanyId(companyId);
							space.setMenuId("");
							showList.add(space);
						}
						showList.addAll(menus);
						lastCompanyId = companyId == null ? "" : companyId;
					}
				}
			} catch (JSONException e) {
				// On malformed JSON the rows built so far are still merged and shown; an empty
				// cache gives an empty list.
				e.printStackTrace();
			}
		}
		// The database is opened and closed around this single read, and the map it returns is
		// keyed by menu id.
		SquareRemindDBHelper reminds = SquareRemindDBHelper.getInstance();
		reminds.openDatabase();
		Map<String, SquareSocketModel> kept = reminds.getAllSquareSocketMap();
		reminds.closeDatabase();
		for (FindMenuModel model : showList) {
			SquareSocketModel remind = kept.get(model.getMenuId());
			// A remind whose hasNew is 1 turns on the menu's red dot and supplies its newest
			// avatar.
			if (remind != null && remind.getHasNew() == 1) {
				model.setMenuExistRedPoint(1);
				model.setNewAvatar(remind.getAvatarUrl());
			}
			// The message count becomes the larger of the server's count and the kept total, e.g.
			// server 2 and kept 5 give 5.
			if (remind != null && remind.getTotal() > model.getMsgCnt()) {
				model.setMsgCnt(remind.getTotal());
			}
		}
		// The adapter's items are replaced on each redraw, not merged.
		mAdapter.removeAllItems();
		mAdapter.addItems(showList);
		mAdapter.notifyDataSetChanged();

		long count = 0;
		boolean redPoint = false;
		for (FindMenuModel model : showList) {
			// Only rows with isShow 1 count, and a negative count adds nothing, e.g. counts 3, -1
			// and 4 give 7.
			if (model.getIsShow() == 1) {
				count += Math.max(0, model.getMsgCnt());
				redPoint |= model.getMenuExistRedPoint() == 1;
			}
		}
		if (onNotifActionBarListener != null) {
			// Reported on every redraw, whether it came from the cache or from the server.
			onNotifActionBarListener.onRefreshNotif(3, count, redPoint);
		}
	}

	private void openMenu(FindMenuModel model) {
		String type = model.getType();
		Intent intent = new Intent();
		// For SYSTEM menus the url picks the screen: INDIVIDUAL, TECHNOLOGY and NEWS open the
		// detail list, MEDAL opens Bravo for the menu's company, and SCAN opens the QR scanner.
		// Any other url opens nothing.
		if ("SYSTEM".equals(type)) {
			String url = model.getUrl();
			if ("INDIVIDUAL".equals(url) || "TECHNOLOGY".equals(url) || "NEWS".equals(url)) {
				intent.setClass(mContext, FindDetailActivity.class);
				intent.putExtra("model", model);
				intent.putExtra("from", "MINE");
			} else if ("MEDAL".equals(url)) {
				// A medal menu with no company shows a hint instead of opening.
				if (TextUtils.isEmpty(model.getCompanyId())) {
					Toast.makeText(mContext, R.string.bravo_bind_company_first, Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(mContext, BravoActivity.class);
				intent.putExtra("companyId", model.getCompanyId());
			} else if ("SCAN".equals(url)) {
				intent.setClass(mContext, QrCaptureActivity.class);
			} else {
				return;
			}
		} else if ("EXTAPP".equals(type)) {
			// External apps get the menu's open id, url and app id copied into an OpenAppModel.
			OpenAppModel openAppModel = new OpenAppModel();
			openAppModel.setOpenId(model.getOpenId());
			openAppModel.setUrl(model.getUrl());
			openAppModel.setAppId(model.getAppId());
			intent.setClass(mContext, OpenAppActivity2.class);
			intent.putExtra("openAppModel", openAppModel);
		} else if ("LINK".equals(type) && !TextUtils.isEmpty(model.getUrl())) {
			// LINK menus open their url in the web view. A LINK with an empty url, or any other
			// type, falls through to the return and opens nothing.
			intent.setClass(mContext, CommonWebViewActivity.class);
			intent.setData(Uri.parse(model.getUrl()));
		} else {
			return;
		}
		mContext.startActivity(intent);
	}
}
