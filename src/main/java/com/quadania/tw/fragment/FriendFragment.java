/*
 * Shows the user's friend list: a few fixed entry rows, then friends loaded from the local member
 * database, with a letter index bar on the side and each friend's online state fetched from the
 * server. initData builds the list and the adapter, and updateData refills the same list whenever
 * the friend broadcast arrives. For online state, GetUserStateTask reads the friend ids on a
 * background thread, then httpGetUserState posts them and getStatesMap turns the reply into a map
 * keyed by user id, which is handed to the adapter. Both broadcast receivers are registered in
 * onCreate and unregistered in onDestroy. updateData and the state receiver use mAdapter, which
 * only exists after initData has run from onActivityCreated.
 */
package com.quadania.tw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.account.BindingActivity;
import com.quadania.tw.activity.chat.GroupListActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.chat.OrgGroupActivity;
import com.quadania.tw.activity.chat.ServiceListActivity;
import com.quadania.tw.activity.chat.VerifyMessageActivity;
import com.quadania.tw.adapter.FriendListAdapter2;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.UserState;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.SortIndexView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragment extends BaseMainFragment {
    private StickyListHeadersListView mList;
    private List<MemberModel> mFriendData;
    private PullRefreshLayout mPullToRefreshView;
    private HashMap<String, Integer> mIndexMap;
    /**
     * Index labels handed to the adapter, which groups the rows under them; the same labels are
     * what the side bar reports when touched.
     */
    private final String[] mSections = {"↑", "★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Online states keyed by user id. It is replaced as a whole by each server fetch and updated
     * one entry at a time by userStateReceiver.
     */
    private Map<String, UserState> mUserStateMap;


    /**
     * Time of the last successful state fetch. Starting at 0 makes the first check always fetch,
     * and it is only updated when the server returns a usable payload, so a failed fetch is
     * retried on the next resume.
     */
    private long lastGetUserStateTime = 0;
    // 定时获取用户在线状态 ：120秒
    private static final long UPDATE_USER_STATE_DELAY = 120000;

    @Override
    public void onResume() {
        super.onResume();
        checkGetUserState();
    }

    /**
     * Fetches states only when the last success is more than UPDATE_USER_STATE_DELAY old. For
     * example, a success at time T followed by a resume at T+90000 ms skips the fetch, while a
     * resume at T+130000 ms starts one.
     */
    public synchronized void checkGetUserState() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastGetUserStateTime > UPDATE_USER_STATE_DELAY) {
            new GetUserStateTask(false).executeNew();
        }
    }

    private SortIndexView avSortView;
    private FriendListAdapter2 mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext.registerReceiver(friendReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND));
        mContext.registerReceiver(userStateReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_REFRESH_MEMBER_ONLINE_STATE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        mPullToRefreshView = (PullRefreshLayout) view.findViewById(R.id.pullToRefreshView);
        mPullToRefreshView.disableWhenHorizontalMove(true);
        mList = (StickyListHeadersListView) view.findViewById(R.id.sticky_list);
        mList.setEmptyView(view.findViewById(R.id.empty_hint));
        avSortView = (SortIndexView) view.findViewById(R.id.avSortView);
        return view;
    }

    /**
     * Runs after onCreateView, so mList and avSortView already exist when initData and the
     * listeners use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Utils.isFastDoubleClick()) {
                    // The position indexes mFriendData directly, which holds because the adapter
                    // is built from this same list and updateData refills it in place.
                    MemberModel m = mFriendData.get(position);
                    Intent intent = null;
                    // The fixed rows carry reserved negative ids, and each one opens its own
                    // screen. Any other id is a real friend and opens the detail page with that
                    // id.
                    if ("-9999".equals(m.getId())) {
                        intent = new Intent(mContext, GroupListActivity.class);
                    } else if ("-9997".equals(m.getId())) {
                        intent = new Intent(mContext, OrgGroupActivity.class);
                    } else if ("-9996".equals(m.getId())) {
                        intent = new Intent(mContext, BindingActivity.class);
                    } else if ("-9998".equals(m.getId())) {
                        intent = new Intent(mContext, VerifyMessageActivity.class);
                    } else if ("-9994".equals(m.getId())) {
                        intent = new Intent(mContext, ServiceListActivity.class);
                    } else {
                        // 进入好友详情页
                        intent = new Intent(mContext, MemberDetailActivity.class);
                        intent.putExtra("id", m.getId());
                    }
                    if (intent != null)
                        mContext.startActivity(intent);
                }
            }
        });

        mPullToRefreshView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is only allowed when the sticky list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A manual pull always fetches states, ignoring the 120 second throttle. Passing
                // true makes httpGetUserState end the refresh spinner even when no request is
                // sent.
                new GetUserStateTask(true).executeNew();
            }
        });
        setIndexListener();
    }


    private MainActivity.OnNotifActionBarListener onNotifActionBarListener;

    public MainActivity.OnNotifActionBarListener getOnNotifActionBarListener() {
        return onNotifActionBarListener;
    }

    public void setOnNotifActionBarListener(MainActivity.OnNotifActionBarListener onNotifActionBarListener) {
        this.onNotifActionBarListener = onNotifActionBarListener;
    }

    /**
     * While a finger moves on the index bar, the list jumps to the first row of the touched
     * section, and a 70 dp popup in the window centre shows that letter.
     */
    private void setIndexListener() {
        avSortView.setOnTouchAssortListener(new SortIndexView.OnTouchAssortListener() {
            View layoutView = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_menu_layout, null);
            TextView text = (TextView) layoutView.findViewById(R.id.content);
            // Created lazily on the first touch of a known section and reused while the finger
            // stays down.
            PopupWindow popupWindow;

            @Override
            public void onTouchAssortListener(String str) {
                // Labels with no rows under them are missing from mIndexMap, so touching them
                // neither scrolls nor shows the popup.
                if (mIndexMap.containsKey(str)) {
                    int index = mIndexMap.get(str);
                    mList.setSelection(index);

                    if (popupWindow != null) {

                        text.setText(str);
                    } else {
                        popupWindow = new PopupWindow(layoutView,
                                PxUtils.dip2px(mContext, 70), PxUtils.dip2px(mContext, 70), false);
                        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                    }
                    text.setText(str);
                }
            }

            @Override
            public void onTouchAssortUP() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Cleared on release so that the next touch builds and shows a new popup.
                popupWindow = null;
            }
        });
    }


    /**
     * Rebuilds the rows into the existing list and adapter without creating new ones. Called from
     * friendReceiver after friend data changes.
     */
    private void updateData() {
        mList.getWrappedList().getSelectedItemPosition();
        mFriendData.clear();
        // The fixed rows always come first, in this order: group, then colleagues or company
        // management, then service, then new friend. Database friends follow them.
        mFriendData.add(MemberModel.getGroupModel());

        List<CompanyInfoModel> listModels = SharedHelper.getCompanyInfo(mContext);
        // When company info is stored, the colleague row is shown; otherwise the company
        // management row takes its place.
        if (listModels != null && listModels.size() > 0) {
            mFriendData.add(MemberModel.getColleagueModel());
        } else {
            mFriendData.add(MemberModel.getCompanyManageModel());
        }

        mFriendData.add(MemberModel.getServiceModel());
        MemberModel model = MemberModel.getNewFriendModel();
        mFriendData.add(model);
        MemberDBHelper db = MemberDBHelper.getInstance();
        db.openDatabase();
        List<MemberModel> memberData = db.getFriendListWithStar(mUserId);
        db.closeDatabase();
        if (memberData != null)
            mFriendData.addAll(memberData);
        mAdapter.updateData(mFriendData);

        // The section-to-position map is taken again from the adapter after its data changes,
        // because the positions shift when friends are added or removed.
        mIndexMap = mAdapter.getIndexer();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Builds a new list and a new adapter with the same rows as updateData, then starts a state
     * fetch if the throttle allows it. doStar calls this again to rebuild the list from scratch.
     */
    public void initData() {
        mFriendData = new ArrayList<MemberModel>();
        mFriendData.add(MemberModel.getGroupModel());

        List<CompanyInfoModel> listModels = SharedHelper.getCompanyInfo(mContext);
        if (listModels != null && listModels.size() > 0) {
            mFriendData.add(MemberModel.getColleagueModel());
        } else {
            mFriendData.add(MemberModel.getCompanyManageModel());
        }

        mFriendData.add(MemberModel.getServiceModel());
        MemberModel model = MemberModel.getNewFriendModel();
        mFriendData.add(model);
        MemberDBHelper db = MemberDBHelper.getInstance();
        db.openDatabase();
        List<MemberModel> memberData = db.getFriendListWithStar(mUserId);
        db.closeDatabase();
        if (memberData != null)
            mFriendData.addAll(memberData);


        // The current state map is passed in, so states already known survive a rebuild; on the
        // first call it can still be null.
        mAdapter = new FriendListAdapter2(mContext, mFriendData, mUserStateMap, mSections);
        mList.setAdapter(mAdapter);
        mIndexMap = mAdapter.getIndexer();
        checkGetUserState();
    }

    BroadcastReceiver friendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("this is friendReceiver");
            updateData();
        }
    };

    /**
     * Merges one pushed state into the map, creating the map if no fetch has filled it yet. A
     * state for a user who is already present replaces the older one.
     */
    BroadcastReceiver userStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("this is userStateReceiver");
            UserState userState = intent.getParcelableExtra("state");
            if (userState != null) {
                if (mUserStateMap == null) {
                    mUserStateMap = new HashMap<String, UserState>();
                }
                mUserStateMap.put(userState.getUserId(), userState);
                mAdapter.updateUserStateMap(mUserStateMap);
            }
        }
    };

    /**
     * Reads the friend id string off the main thread, then hands it to httpGetUserState on the
     * main thread. showLoad tells whether a pull-to-refresh is waiting to be ended.
     */
    private class GetUserStateTask extends AsyncTask<Void, Void, String> {

        private boolean showLoad = false;

        public GetUserStateTask(boolean showLoad) {
            this.showLoad = showLoad;
        }

        @Override
        protected String doInBackground(Void... params) {
            MemberDBHelper db = MemberDBHelper.getInstance();
            db.openDatabase();
            String ids = db.getFriendIds();
            db.closeDatabase();
            return ids;
        }

        @Override
        protected void onPostExecute(String ids) {
            super.onPostExecute(ids);
            httpGetUserState(ids, showLoad);
        }

    }

    /**
     * Flips a friend's star flag on the server and then in the local database. A star of 1 sends
     * 0, and any other value sends 1; for example, 0 becomes 1. On success initData reloads the
     * list so the row moves to its new place.
     */
    private void doStar(MemberModel model) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/user/set-star-marker.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("targetUserId", model.getId());
            int star = model.getStar() == 1 ? 0 : 1;
            params.put("star", star);
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
                                MemberDBHelper db = MemberDBHelper.getInstance();
                                db.openDatabase();
                                db.setStar(model.getId(), star);
                                db.closeDatabase();
                                initData();
                            }
                        }
                    });
        }
    }

    /**
     * Posts the friend ids and swaps in the returned state map. With empty ids, or when checkHttp
     * fails, no request is made and the spinner is ended only if a pull started it. Once a request
     * is sent, onFinish ends it either way.
     */
    private void httpGetUserState(String ids, final boolean showLoad) {
        if (!TextUtils.isEmpty(ids)) {
            if (XHttpHelper.checkHttp(mContext, showLoad)) {
                String url = URLList.getFullUrl("/rest/user/get-battch-app-state.json");
                XHttpParams params = new XHttpParamsWithToken(mContext);
                params.put("ids", ids);
                XHttpClient.post(url, params, true, true,
                        new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true, false) {
                            @Override
                            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                                JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
                                if (payload != null) {
                                    try {
                                        // The parsed map replaces the old one, so users missing
                                        // from this reply lose any state that was pushed to them
                                        // earlier.
                                        mUserStateMap = getStatesMap(payload);
                                        mAdapter.updateUserStateMap(mUserStateMap);
                                        lastGetUserStateTime = System.currentTimeMillis();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                mPullToRefreshView.refreshComplete();
                            }

                        });
            } else {
                if (showLoad)
                    mPullToRefreshView.refreshComplete();
            }
        } else {
            if (showLoad)
                mPullToRefreshView.refreshComplete();
        }
    }

    /**
     * Converts the userStateList array into a map keyed by user id using Gson. A missing array
     * gives an empty map, and when a user id appears twice the later entry wins.
     */
    private Map<String, UserState> getStatesMap(JSONObject payload) throws JSONException {
        JSONArray array = payload.optJSONArray("userStateList");
        Map<String, UserState> stateObject = new HashMap<String, UserState>();
        if (array != null) {
            Type listType = new TypeToken<List<UserState>>() {
            }.getType();
            List<UserState> stateList = new Gson().fromJson(array.toString(), listType);
            for (UserState state : stateList) {
                stateObject.put(state.getUserId(), state);
            }
        }
        return stateObject;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(friendReceiver);
        mContext.unregisterReceiver(userStateReceiver);
    }
}
