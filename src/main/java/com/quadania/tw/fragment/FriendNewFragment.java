/*
 * Shows the user's friend requests, kept in local storage through NewFriendSharedHelper, and lets
 * the user open a member, delete a request, accept one or send one. When the view is created, a
 * background task reads the stored list and shows it. It then fetches the server's request list,
 * merges that into storage and rereads the whole list from there. onResume repeats the same load
 * while the public static shouldRefresh flag is true. Sending a request passes through
 * FriendVerifyActivity, and the row index and id wait in mPosition and mId until onActivityResult.
 * After each change, initNoData shows or hides the list by whether rows remain.
 */
package com.quadania.tw.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.chat.FriendVerifyActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.adapter.NewFriendListAdapter;
import com.quadania.tw.helper.NewFriendSharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.RequestMemberModel;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.DialogUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新的朋友模块，好友请求列表与添加朋友
 */
public class FriendNewFragment extends BaseFragment {

    /**
     * Static, so every instance shares it. onResume reloads while it is true, but only initView
     * sets it back to false, so a reload from onResume leaves it set.
     */
    public static boolean shouldRefresh = false;
    /**
     * Starts null. Each load replaces it with a new list from storage and hands that list to the
     * adapter through updateData, while deletes and accept changes edit it in place.
     */
    private List<RequestMemberModel> mDatas;
    private NewFriendListAdapter mAdapter;
    private ListView mList;
    private ProgressDialog mDialog;
    /**
     * Matched in onActivityResult to recognise the result of FriendVerifyActivity.
     */
    private static final int ADD_FRIEND_VERIFY_REQ = 10010;
    /**
     * mPosition and mId are set by onAddClick before FriendVerifyActivity starts and are read back
     * in onActivityResult, because the result intent carries only the message and remark.
     */
    private int mPosition;
    private String mId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_friend_new, container,
                false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        mList = (ListView) root.findViewById(R.id.list);
        // On first creation mDatas can still be null here; the loaded list reaches the adapter
        // later through updateData.
        mAdapter = new NewFriendListAdapter(mContext, mDatas);
        mList.setAdapter(mAdapter);
        mAdapter.setOnFriendActionListener(onFriendActionListener);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // No header views are added to this list, so the clicked position is also the
                // index into mDatas.
                RequestMemberModel model = mDatas.get(position);
                Intent intent = new Intent(mContext, MemberDetailActivity.class);
                intent.putExtra("id", model.getId());
                mContext.startActivity(intent);
            }
        });

        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                doLongClick(position);
                // Returning true consumes the long press, so the item click listener does not also
                // open the member detail.
                return true;
            }
        });

        mDialog = new ProgressDialog(mContext);
        mDialog.setTitle(mContext.getString(R.string.app_name));
        mDialog.setTitle(mContext.getString(R.string.loading));
        mDialog.getDialog().setCancelable(true);
        // Starts the local load; its onPostExecute then starts the server fetch.
        new LoadNewFriendDataTask().executeNew();
        // Cleared because the load just started already covers a pending refresh.
        shouldRefresh = false;
    }

    private void doLongClick(final int position) {
        DialogUtils.createListDialog(mContext, -1,
                mContext.getString(R.string.oper),
                new String[]{"删除"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog offers a single option, delete, at index 0.
                        if (which == 0) {
                            RequestMemberModel model = mDatas.get(position);
                            if (TextUtils.isEmpty(model.getContactUuid())) {// 没有contactUuid代表是本地的，只删除本地的即可
                                NewFriendSharedHelper.remove(mContext, model.getId());
                                // Removed by index here because the list has not been replaced
                                // since the long press; the stored entry is dropped by id.
                                mDatas.remove(position);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // A request known to the server is removed from the list and
                                // storage only after the server confirms, inside
                                // doHttpDelContactRequest.
                                doHttpDelContactRequest(model.getContactUuid(), position);
                            }
                            // Runs as soon as the option is picked; on the server path the row is
                            // still present, so the reply updates visibility again.
                            initNoData(mDatas);
                        }
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when flagged, so a plain return to the screen keeps the current rows.
        if (shouldRefresh) {
            new LoadNewFriendDataTask().executeNew();
        }
    }

    /**
     * Asks the server for mUserId's requests, stores them with updateOrInsertNewFriendList, then
     * rereads every stored entry. The list therefore keeps rows that exist only locally next to
     * the server's rows. Nothing is sent when XHttpHelper.checkHttp returns false.
     */
    private void doHttpGetContactRequest() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/user/get-contact-request.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);

            XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject obj = XHttpHelper.checkError(mContext, responseBody, mContext.getString(R.string.loading_fail));
                    // A null result from checkError leaves the list and its visibility untouched.
                    if (obj != null) {
                        JSONArray array = obj.optJSONArray("list");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<RequestMemberModel>>() {
                        }.getType();
                        List<RequestMemberModel> mModelList = gson.fromJson(array.toString(), listType);
                        // An empty server list skips the merge but still updates visibility from
                        // the current mDatas.
                        if (mModelList != null && mModelList.size() > 0) {
                            NewFriendSharedHelper.updateOrInsertNewFriendList(mContext, mModelList);
                            // Reread from storage rather than shown straight from mModelList, so
                            // entries stored earlier but missing from this reply stay visible.
                            mDatas = NewFriendSharedHelper.getAllNewFriend(mContext);
                            mAdapter.updateData(mDatas);
                            mAdapter.notifyDataSetChanged();
                        }
                        initNoData(mDatas);
                    }
                }
            });
        }
    }

    /**
     * Asks the server to drop the request with this contactUuid; the row and the stored entry go
     * only after a reply that passes checkError.
     */
    private void doHttpDelContactRequest(final String contactUuid, final int position) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/user/delete-contactflag.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("contactUuid", contactUuid);

            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject obj = XHttpHelper.checkError(mContext, responseBody, mContext.getString(R.string.loading_fail));
                    if (obj != null) {
                        // The row is found by its contactUuid, so a reload between the request
                        // and the reply still removes the matching row.
                        RequestMemberModel model = findByContactUuid(contactUuid);
                        if (model != null) {
                            NewFriendSharedHelper.remove(mContext, model.getId());
                            // Removed by object rather than by index, so rows shifted by an
                            // earlier delete do not matter.
                            mDatas.remove(model);
                            mAdapter.notifyDataSetChanged();
                        }
                        initNoData(mDatas);
                    }
                }
            });
        }
    }

    /**
     * model.getId() finds the adapter row in memory and is the key for local storage.
     */
    protected void doHttpAcceptFriendRequest(int position, final RequestMemberModel model) {
        // On success the request is marked accepted in storage (flag 1 and the "added" text) and
        // in the matching in-memory row. It then broadcasts BROADCAST_INTENT_FILTER_FRIEND so
        // receivers of that action can refresh.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/user/accept-friend-request.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("targetUserId", model.getId());

            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject obj = XHttpHelper.checkError(mContext, responseBody, mContext.getString(R.string.friend_add_error));
                    if (obj != null) {
                        // Storage is written first so that a later reload from storage shows the
                        // same accepted state.
                        NewFriendSharedHelper.updateOrInsertNewFriendFlag(mContext, model.getId(), 1);
                        NewFriendSharedHelper.updateOrInsertNewFriendStateDesc(mContext, model.getId(), mContext.getResources().getString(R.string.added));
                        // Looked up by id in the current mDatas, because a reload may have
                        // replaced the list and its objects since the click.
                        RequestMemberModel item = findById(model.getId());
                        if (item != null) {
                            item.setStateDesc(mContext.getResources().getString(R.string.added));
                            item.setAcceptFlag(1);
                        }
                        // Runs even when no row matched, for example if a reload dropped it.
                        mAdapter.notifyDataSetChanged();
                        mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND));
                        initNoData(mDatas);
                    }
                }
            });
        }
    }

    /**
     * Posts the add-contact request with the message and remark entered in FriendVerifyActivity;
     * pos is the row index saved by onAddClick.
     */
    private void doHttpAddFriend(final int pos, String id, String message, String remark) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/user/add-contact.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("targetId", id);
            params.put("message", message);
            params.put("remark", remark);

            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject obj = XHttpHelper.checkError(mContext, responseBody, mContext.getString(R.string.friend_add_error));
                    if (obj != null) {
                        // Only the in-memory row changes here; nothing is written through
                        // NewFriendSharedHelper.
                        mAdapter.getItem(pos).setAcceptFlag(0);// 0为申请过状态
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, R.string.friend_request_sended, Toast.LENGTH_SHORT).show();
                        initNoData(mDatas);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the verify screen, sends
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_FRIEND_VERIFY_REQ) {
                // getStringExtra returns null for an extra that is missing, and that null is
                // passed on as the parameter value.
                String message = data.getStringExtra("message");
                String remark = data.getStringExtra("remark");
                doHttpAddFriend(mPosition, mId, message, remark);
            }
        }
    }

    /**
     * Shows the progress dialog, reads every stored request on a background thread, and on the
     * main thread installs a non-empty result and starts the server fetch.
     */
    class LoadNewFriendDataTask extends AsyncTask<Void, Integer, Boolean> {

        private List<RequestMemberModel> mLoadedDatas;

        public LoadNewFriendDataTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            mDialog.show();
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and keeps the loaded list in the task; onPostExecute hands it
         * to mDatas and the adapter together.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            mLoadedDatas = NewFriendSharedHelper.getAllNewFriend(mContext);
            // An empty store returns false, so onPostExecute keeps the current mDatas and
            // visibility.
            return mLoadedDatas.isEmpty() ? false : true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mDatas = mLoadedDatas;
                mAdapter.updateData(mDatas);
                mAdapter.notifyDataSetChanged();
                // Sent after every non-empty load, not only after an accept.
                mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND));
                initNoData(mDatas);
            }
            mDialog.dismiss(mContext);
            // Runs whether or not storage had rows, so a first run with an empty store still shows
            // the server's requests.
            doHttpGetContactRequest();
            super.onPostExecute(result);
        }

    }

    /**
     * Public entry point that reruns the same storage load and server fetch that onResume uses.
     */
    public void doRefresh() {
        new LoadNewFriendDataTask().executeNew();
    }

    /**
     * Receives the add and accept buttons from the adapter's rows.
     */
    NewFriendListAdapter.OnFriendActionListener onFriendActionListener = new NewFriendListAdapter.OnFriendActionListener() {

        @Override
        public void onAddClick(int position, RequestMemberModel model) {
            mPosition = position;
            mId = model.getId();
            Intent intent = new Intent(mContext, FriendVerifyActivity.class);
            // Started through the fragment rather than mContext, so the result comes back to this
            // fragment's onActivityResult.
            startActivityForResult(intent, ADD_FRIEND_VERIFY_REQ);
        }

        @Override
        public void onAcceptClick(int position, RequestMemberModel model) {
            doHttpAcceptFriendRequest(position, model);
        }
    };

    /**
     * Linear scan of mDatas that returns the first row whose id matches, or null. TextUtils.equals
     * treats two nulls as equal, so a null id matches the first row whose id is null.
     */
    private RequestMemberModel findById(String id) {
        for (RequestMemberModel m : mDatas) {
            if (TextUtils.equals(m.getId(), id)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Same scan keyed on contactUuid; a null uuid matches the first row whose contactUuid is null.
     */
    private RequestMemberModel findByContactUuid(String contactUuid) {
        for (RequestMemberModel m : mDatas) {
            if (TextUtils.equals(m.getContactUuid(), contactUuid)) {
                return m;
            }
        }
        return null;
    }

    /**
     * 没有数据时隐藏列表，有数据时显示列表
     */

    @SuppressWarnings("rawtypes")
    private void initNoData(List mDatas2) {
        // A null list is treated the same as an empty one, so the list view is set to GONE.
        if (mDatas2 == null || mDatas2.size() == 0) {
            mList.setVisibility(View.GONE);
        } else {
            mList.setVisibility(View.VISIBLE);
        }
    }
}
