/*
 * Shows a group's shared files in an expandable list, grouped by upload time, file type or
 * uploader according to the checked radio button. On creation it reads the group from the
 * launching intent, fetches up to 20 files from the server and starts the group-file upload
 * service. A broadcast receiver registered in onCreate and removed in onDestroy updates the
 * action-bar upload counter and its animation, and triggers a fresh fetch. Each fetch or radio
 * change sorts the fetched files, rebuilds listModels and pushes it to the adapter. Child clicks
 * open a preview, and the menu opens file selection; either returning RESULT_OK triggers a
 * refetch.
 */
package com.quadania.tw.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.adapter.GroupFileListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.file.GroupFileModel;
import com.quadania.tw.model.file.GroupListModel;
import com.quadania.tw.service.UpdateGroupFileService;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupFileActivity extends BaseActionBarActivity implements View.OnClickListener {
    public static final String EXTAR_GROUPID = "group";
    /**
     * Request code for the preview screen; onActivityResult does not check request codes and
     * refetches on any RESULT_OK.
     */
    private static final int REQ_GROUP_DELETE_FILE = 10004;
    private ActionBar mActionBar;
    private GroupModel mGroupModel;
    private ExpandableListView mListView;
    private RadioGroup radioGroup;
    private GroupFileListAdapter adapter;
    /**
     * Stays null until the first successful fetch, so the sort methods' null checks and onFinish's
     * visibility test cover the not-yet-loaded state.
     */
    private List<GroupFileModel> fileModels;
    /**
     * Receives the same fetched items as fileModels; sortFileType sorts a copy, so this list keeps
     * the server's order while the time and uploader sorts reorder fileModels in place.
     */
    private List<GroupFileModel> saveModels;
    /**
     * The groups currently shown by the adapter; child click positions index directly into it.
     */
    private List<GroupListModel> listModels;
    private final int pageSize = 20;
    /**
     * Bucket limits in seconds, 604800 for a week and 2592000 for thirty days, compared against
     * second-based durations in getHeaderSection.
     */
    private static final long WEEK_DURATION = 7 * 24 * 3600L;
    private static final long MONTH_DURATION = 30 * 24 * 3600L;
    private TextView text_update_num;
    private TextView text_title;
    private View view_anim;
    private AnimationDrawable anim;
    private static final int REQ_GROUP_FILE = 10005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_file);
        initActionBar();
        initView();
        onRegister();
        getHttpCommonDetail(false);
        queryUpload();
    }

    /**
     * 正在上传群组文件
     */
    private void queryUpload() {
        // Passes the inherited user id, a type code and this group's id to the service; progress
        // comes back through the receiver's groupId and listSize extras.
        Intent intent = new Intent(this, UpdateGroupFileService.class);
        intent.putExtra("userId", mUserId);
        intent.putExtra("type", 1002);
        intent.putExtra("groupIds", mGroupModel.getId());
        startService(intent);
    }

    private void initActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        /* 自定义Action Bar的布局 */
        View view = View.inflate(mContext, R.layout.view_group_actionbar, null);
        text_update_num = (TextView) view.findViewById(R.id.text_update_num);
        text_title = (TextView) view.findViewById(R.id.text_title);
        view_anim = view.findViewById(R.id.view_anim);
        text_title.setText("群文件");
        text_title.setOnClickListener(this);
        // The anim view's background must be an AnimationDrawable or this cast fails; the receiver
        // starts and stops it.
        anim = (AnimationDrawable) view_anim.getBackground();
        /* 设置自定义布局的宽高与对齐方式 */
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        /* Action Bar添加自定义布局 */
        getSupportActionBar().setCustomView(view, layoutParams);
    }

    private void initView() {
        // The group arrives as a Parcelable under EXTAR_GROUPID; a missing extra leaves
        // mGroupModel null, and later calls to getId() would throw.
        mGroupModel = getIntent().getParcelableExtra(EXTAR_GROUPID);
        mListView = (ExpandableListView) findViewById(R.id.expandableList);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // The adapter receives the field before the list below is created; sort methods later hand
        // it listModels through updateData.
        adapter = new GroupFileListAdapter(mContext, listModels);
        listModels = new ArrayList<GroupListModel>();
        saveModels = new ArrayList<GroupFileModel>();
        mListView.setAdapter(adapter);
        mListView.setOnChildClickListener(childListener);
    }

    /**
     * 加载網絡數據
     */
    private void getHttpCommonDetail(final boolean init) {
        // Without a usable connection, nothing is requested and the list keeps its current
        // contents.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/file/get-group-file.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("groupId", mGroupModel.getId());
            // Only the first pageSize (20) files are requested, ordered by creation; no further
            // pages are requested.
            params.put("limit", pageSize);
            params.put("order", "create");
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // A null payload means checkError found an error, so the lists are left
                    // untouched.
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        JSONObject page = payload.optJSONObject("page");
                        if (page == null) {
                            // The file array may sit under either "page" or "filePage"; both are
                            // tried in that order.
                            page = payload.optJSONObject("filePage");
                        }
                        if (page != null) {
                            JSONArray taskJson = page.optJSONArray("content");
                            if (taskJson != null) {
                                if (fileModels == null) {
                                    fileModels = new ArrayList<GroupFileModel>();
                                }
                                Gson gson = new Gson();
                                Type listTypeFile = new TypeToken<List<GroupFileModel>>() {
                                }.getType();
                                List<GroupFileModel> fileModelsDatas = gson.fromJson(taskJson.toString(), listTypeFile);
                                // Both lists are cleared and refilled from the same response, so
                                // repeated fetches replace rather than append.
                                fileModels.clear();
                                saveModels.clear();
                                fileModels.addAll(fileModelsDatas);
                                saveModels.addAll(fileModelsDatas);
                                // The regrouping follows the checked button, so a refetch keeps
                                // the user's current grouping; anything other than time or type
                                // falls back to uploader.
                                if (radioGroup.getCheckedRadioButtonId() == R.id.radio_time) {
                                    sortFileDatas(fileModels);
                                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_type) {
                                    sortFileType(saveModels);
                                } else {
                                    sortFileUser(fileModels);
                                }

                            }
                        }

                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure; the list is hidden while no files have ever
                    // been loaded or the last response held none.
                    if (fileModels != null && !fileModels.isEmpty()) {
                        mListView.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.GONE);
                    }
                }

            });
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String groupId = intent.getStringExtra("groupId");
            int num = intent.getIntExtra("listSize", 0);
            // Broadcasts for other groups are ignored; a missing groupId extra is null and never
            // matches.
            if (mGroupModel.getId().equals(groupId)) {
                text_update_num.setVisibility(View.VISIBLE);
                view_anim.setVisibility(View.VISIBLE);
                text_update_num.setText(num + "");
                // Every matching broadcast refetches, so the list reflects uploads as they finish.
                getHttpCommonDetail(true);
                if (!anim.isRunning()) {
                    anim.start();
                }
                // A count of zero means nothing is uploading, so the indicator that was just shown
                // is hidden again and the animation stops.
                if (num == 0) {
                    anim.stop();
                    view_anim.setVisibility(View.GONE);
                    text_update_num.setVisibility(View.GONE);
                }
            }
        }
    };

    public void onRegister() {
        // Registered on mContext, and onUnRegister must use that same context when it unregisters.
        mContext.registerReceiver(receiver, new IntentFilter(MyBroadcastIntent.BROADCAST_UPDATE_GROUP_FILE));
    }

    public void onUnRegister() {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * 
     * @param models
     * @param type 1:按时间排序;2:按类型排序；3:按上传着排序
     */
    private void initListModels(List<GroupFileModel> models, int type) {
        // Groups items by header name, relying on the input being sorted so equal headers are
        // adjacent; a new group starts whenever the header changes. For headers A, A, B it appends
        // [A: 2 items] and [B: 1 item]. An empty header name never matches, so each such item gets
        // its own group. Empty input adds nothing. Results are appended to listModels, so callers
        // clear it first.
        String headerName = "";
        List<GroupFileModel> fileModels = null;
        GroupListModel listModel = null;
        fileModels = new ArrayList<GroupFileModel>();
        for (GroupFileModel groupFileModel : models) {
            if (!TextUtils.isEmpty(headerName) && headerName.equals(getHeaderName(groupFileModel, type))) {
                fileModels.add(groupFileModel);
            } else {
                // Closes the previous group before opening a new one; on the first item listModel
                // is still null, so nothing is added.
                if (listModel != null && fileModels != null && fileModels.size() > 0) {
                    listModel.setGroupFileModelList(fileModels);
                    listModels.add(listModel);
                }
                headerName = getHeaderName(groupFileModel, type);
                fileModels = new ArrayList<GroupFileModel>();
                fileModels.add(groupFileModel);
                listModel = new GroupListModel();
                listModel.setGroupListName(headerName);
            }
        }
        // The loop only flushes a group when the header changes, so the last group is added here.
        if (listModel != null && fileModels != null && fileModels.size() > 0) {
            listModel.setGroupFileModelList(fileModels);
            listModels.add(listModel);
        }
    }

    private String getHeaderName(GroupFileModel groupFileModel, int type) {
        String str = "";
        if (type == 1) {
            // Type 1 buckets by upload age, type 2 uses the media type description, and any other
            // value uses the uploader's name.
            str = getHeaderSection(groupFileModel);
        } else if (type == 2) {
            str = groupFileModel.getMediaTypeDesc();
        } else {
            str = groupFileModel.getUploadUserName();
        }
        return str;
    }

    /**
     * 按时间排序
     * @param datas
     */
    private void sortFileDatas(List<GroupFileModel> datas) {
        if (datas != null) {
            // Uses GroupFileModel's own natural ordering and reorders the caller's list in place.
            Collections.sort(datas);
            listModels.clear();
            // The adapter is shown an empty list first, then the rebuilt groups after
            // initListModels refills listModels.
            adapter.updateData(listModels, mListView);
            initListModels(datas, 1);
            adapter.updateData(listModels, mListView);
        }
    }

    /**
     * 按文件类型排序
     * 
     * @param datas
     */
    private void sortFileType(List<GroupFileModel> datas) {
        if (datas != null) {
            // Sorts a copy, so saveModels keeps its fetched order for later regroupings.
            List<GroupFileModel> sorted = new ArrayList<GroupFileModel>(datas);
            Collections.sort(sorted, new Comparator<GroupFileModel>() {
                @Override
                public int compare(GroupFileModel lhs, GroupFileModel rhs) {
                    // Null descriptions sort before non-null ones through compareText.
                    return compareText(lhs.getMediaTypeDesc(), rhs.getMediaTypeDesc());
                }
            });
            listModels.clear();
            adapter.updateData(listModels, mListView);
            initListModels(sorted, 2);
            adapter.updateData(listModels, mListView);
        }
    }

    /**
     * 按上传人排序
     * 
     * @param datas
     */
    private void sortFileUser(List<GroupFileModel> datas) {
        if (datas != null) {
            // Compares the uploader's first letter, which comes from
            // getUploadUserNameFirstLetter(), then the full name, so each uploader forms one
            // group. The comparator assumes the first letter is never null.
            Collections.sort(datas, new Comparator<GroupFileModel>() {
                @Override
                public int compare(GroupFileModel lhs, GroupFileModel rhs) {
                    int result = lhs.getUploadUserNameFirstLetter().compareTo(rhs.getUploadUserNameFirstLetter());
                    if (result == 0) {
                        result = compareText(lhs.getUploadUserName(), rhs.getUploadUserName());
                    }
                    return result;
                }
            });
            listModels.clear();
            adapter.updateData(listModels, mListView);
            // Groups by full uploader name, so two uploaders sharing a first letter still form
            // separate groups.
            initListModels(datas, 3);
            adapter.updateData(listModels, mListView);
        }
    }

    /**
     * Orders null before any string and treats two nulls as equal: compareText(null, "a") is -1,
     * compareText("a", null) is 1, and otherwise it uses String.compareTo.
     */
    private static int compareText(String l, String r) {
        if (l == null) {
            return r == null ? 0 : -1;
        }
        if (r == null) {
            return 1;
        }
        return l.compareTo(r);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_file_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        onUnRegister();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.create_task:
            // The keyboard is closed before leaving, and the double-click guard keeps rapid taps
            // from opening the selector twice.
            InputMethodUtils.closeInputMethod(GroupFileActivity.this);

            if (!Utils.isFastDoubleClick() && mGroupModel != null) {
                Intent intent = new Intent();
                intent.setClass(mContext, FileSelectActivity.class);
                intent.putExtra("groupModel", mGroupModel);
                // The "uploadGroup" action value together with groupModel is passed to
                // FileSelectActivity for the upload request.
                intent.putExtra("action", "uploadGroup");
                startActivityForResult(intent, REQ_GROUP_FILE);
            }

            result = false;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    ExpandableListView.OnChildClickListener childListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The positions map into listModels, which is the list the adapter shows after each
            // updateData.
            GroupFileModel model = listModels.get(groupPosition).getGroupFileModelList().get(childPosition);
            Intent intent = new Intent(mContext, CollectFilePreviewActivity.class);
            intent.putExtra("collect", model.genCollectModel());
            intent.putExtra("from", FindConstant.FROM_GROUPFILE);
            intent.putExtra("groupId", mGroupModel.getId());
            // The preview receives whether the current user may delete this group's files under
            // the "delete" extra.
            boolean canModify = PermissionUtils.canDeleteGroupFile(mUserId, mGroupModel);
            intent.putExtra("delete", canModify);
            startActivityForResult(intent, REQ_GROUP_DELETE_FILE);
            return false;
        }
    };
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Time and uploader group fileModels, and type groups saveModels; before the first
            // fetch these are null and the sort methods do nothing.
            switch (checkedId) {
            case R.id.radio_time:
                sortFileDatas(fileModels);
                break;
            case R.id.radio_user:
                sortFileUser(fileModels);
                break;
            case R.id.radio_type:
                sortFileType(saveModels);
                break;
            default:
                break;
            }
            // Logs each group's name and item count after regrouping.
            for (GroupListModel iterable_element : listModels) {
                LogUtils.d(iterable_element.getGroupListName() + "," + iterable_element.getGroupFileModelList().size());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any successful result, whether a deletion from the preview or an upload from file
            // selection, reloads the file list.
            getHttpCommonDetail(true);
        }
    }

    private String getHeaderSection(GroupFileModel model) {
        String headerSection = "";
        // The upload time is divided by 1000, so it is treated as milliseconds and converted to
        // seconds to match the durations.
        long time = model.getUploadTime() / 1000L;
        long now = System.currentTimeMillis() / 1000L;
        long duration = now - time;
        // Math.abs makes future timestamps fall into buckets by distance too. A file uploaded 10
        // days ago gives 864000 s, above 604800 and below 2592000, so it gets the second label; 45
        // days gives 3888000 s, which falls in the third bucket, and 60 days or more falls to the
        // last.
        if (Math.abs(duration) <= WEEK_DURATION) {
            headerSection = "一周内";
        } else if (Math.abs(duration) > WEEK_DURATION && Math.abs(duration) < MONTH_DURATION) {
            headerSection = "一周前";
        } else if (Math.abs(duration) >= MONTH_DURATION && Math.abs(duration) < (2 * MONTH_DURATION)) {
            headerSection = "一个月前";
        } else {
            headerSection = "两个月前";
        }
        return headerSection;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.text_title:
            // Tapping the custom action-bar title closes this screen.
            finish();
            break;
        default:
            break;
        }
    }
}
