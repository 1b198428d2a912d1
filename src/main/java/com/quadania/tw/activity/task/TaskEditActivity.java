/*
 * Loads one existing task from the server, fills an edit form with it, lets the user change its
 * text, priority, dates, alarm, members, groups, labels, evaluator, location, pictures,
 * attachments and check list, and posts the result back. onCreate wires the views and calls
 * doHttpGetOne; when the fetch succeeds, initData copies every loaded value both into the widgets
 * and into a TaskEditModel snapshot. Picker screens report back through onActivityResult, which
 * rewrites shared fields such as mGroupIds, mMemberIds, myLabels, mPicData and commonAddModels. On
 * "done", checkChanged compares a fresh TaskEditModel against the snapshot; only if they differ
 * does SubmitEditTask build the request and doHttpSubmit send it, broadcast refreshes, set the
 * alarm and finish.
 */
package com.quadania.tw.activity.task;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.component.media.MediaManager;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.ImageEditActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.map.MapSearchActivity;
import com.quadania.tw.activity.square.LabelActivity;
import com.quadania.tw.activity.square.media.AudioM4aActivity;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.TaskCheckListAdapter;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.helper.TaskAlarmHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AchieveModel;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.EvaluateModel;
import com.quadania.tw.model.FindOuterLinkModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.LocationAddModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.TaskCheckModel;
import com.quadania.tw.model.TaskEditModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.richtext.edit.OnActionRecorderListener;
import com.quadania.tw.richtext.edit.RecordActionView;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateTimeUtils;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.CommonAddPopupWindow;
import com.quadania.tw.view.CustomDateDialog;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.datedialog.DateTimePickerDialog;
import com.quadania.tw.view.dragRecycleView.DividerItemDecoration;
import com.quadania.tw.view.dragRecycleView.helper.OnStartDragListener;
import com.quadania.tw.view.dragRecycleView.helper.SimpleItemTouchHelperCallback;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every form row and toolbar icon, and its own drag
 * starter for check-list rows. All form state lives in activity fields that the click handlers,
 * picker results and submit task read and write directly. Nothing in this class restores that
 * state on recreation; it is rebuilt from the server each time onCreate runs.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class TaskEditActivity extends BaseActionBarActivity implements View.OnClickListener, OnStartDragListener {

    /**
     * 页面请求码
     */
    private final static int RESULT_GROUP = 3;
    // Request codes for the picker screens. onActivityResult tests requestCode through a single
    // if/else chain that also checks ConstantParams codes, so these values must stay distinct from
    // those codes; on a clash the earlier branch would take the result.
    private final static int RESULT_JUDGE = 5;
    private final static int RESUTL_LEADER_MEMBER = 6;
    private final static int RESULT_LOCATION = 8;
    private final static int REQ_SET_LABELS = 9;
    private final static int RESULT_PIC_CHANGE = 10;
    // Set to this in onCreate. Some click branches start activities through it and others through
    // this; both go to the same activity.
    private FragmentActivity mContext;
    private LinearLayout addCheckItemLayout;
    private EditText add_check_edit;
    // Shared MediaManager instance; doAudioModel uses it to turn an attachment URL into a playable
    // URI inside the audio cache directory.
    private MediaManager mMediaManager;

    // The scroll container and its single content view. scrollToBottom scrolls by the difference
    // of their heights, and scrollToTop by the screen distance between the scroll view and a
    // target child.
    private ScrollView mScroll;
    private View mInner;
    /**
     * 选择时间的类型
     */
    private static final int PICKER_TYPE_START = 0;

    // Picker type constants choose which end of the range a dialog edits. PICKER_TYPE_START and
    // PICKER_TYPE_END edit one side; PICKER_TYPE_ALL sets both sides from one pick.
    private static final int PICKER_TYPE_END = 1;

    /** 选择all标识 */
    private static final int PICKER_TYPE_ALL = 2;


    // Row holding the start and end labels; it is made visible whenever a date is loaded, picked
    // or cleared, and is never hidden again in this class.
    private LinearLayout mTimeSetLayout;
    private RelativeLayout mAlarmTimeSetLayout;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    // Text forms of the range that are shown and sent. The code treats 10-character values as date
    // only ("yyyy-MM-dd") and 16-character values as date plus " HH:mm"; setDate and
    // SubmitEditTask both branch on these two lengths.
    private String mStartDateStr;
    private String mEndDateStr;
    // Range bounds in epoch milliseconds. Zero means unset; the pickers test for greater than zero
    // and initData tests for non-zero.
    private long startTime;
    private long endTime;
    private TextView mGroup;
    private TextView mLabel;
    private TextView mLocation;
    private TextView mLocationName;
    // The label's text is the priority state itself: checkChanged and SubmitEditTask set urgent to
    // true only when it equals the "important" string.
    private TextView mPrioty;
    private TextView mLeaderAndMember;
    private TextView mJudgePeople;
    private RelativeLayout mPickerGroupLayout;
    private RelativeLayout mPickerLabelLayout;
    private RelativeLayout mPickerPriotyLayout;
    private RelativeLayout mPickerLeaderAndMemberLayout;
    private RelativeLayout mPickerLocationLayout;
    private ImageView mArrowLocationImg;
    private EditText mContent;
    private TextView mRemainTime;
    // Path of the picture most recently returned by the camera or the image editor, before it is
    // appended to mPicData.
    private String mImgFile;
    private ExpandableHeightGridView mPicGrid;
    private TaskPicListAdapter mPicAdapter;
    // Backing list of the picture grid. It holds real picture paths or URLs first, followed by the
    // marker entries "plus" (add tile) and "minus" (delete-mode tile). Every code path that adds
    // pictures removes both markers and appends them again, so they stay at the end.
    private ArrayList<String> mPicData;
    private ImageView mAllDayImageView;
    // Lists as last loaded or returned by the pickers. mGroupList is also compared with the loaded
    // task's groups after saving, to decide whether the group area needs a refresh broadcast.
    private ArrayList<GroupModel> mGroupList;
    private ArrayList<GroupModel> mLabelList;
    private ArrayList<MemberModel> mMemberList;
    // Group passed in by the caller; it is forwarded to the member picker only when comeFrom is 1.
    private GroupModel mGroupModel;
    // Task as loaded from the server. It stays null until doHttpGetOne succeeds, and the "done"
    // action does nothing while it is null.
    private TaskModel mTaskModel;
    // Snapshot built once by initData from the loaded task. checkChanged compares a freshly built
    // model against it to decide whether anything needs to be sent.
    private TaskEditModel mTaskEditModel;
    private Dialog mProgressDialog;

    // old pic list
    private List<String> mOldPicList;
    // True from SubmitEditTask.onPreExecute until doHttpSubmit's onFinish. While it is set,
    // further taps on "done" are ignored.
    private boolean submiting;

    // Accumulated display and id strings. Names are joined by spaces and each id is followed by a
    // comma, so members with ids 7 and 9 give mMemberIds "7,9,". initData appends to the starting
    // empty values, while onActivityResult resets them before rebuilding.
    private String mMemberNames = "";
    private String mMemberIds = "";
    private String mGroupNames = "";
    private String mGroupIds = "";
    private String mLabelNames = "";
    private String evaluatorId = "";
    // Tracks whether the grid's per-picture delete badges are currently shown; the "minus" tile
    // flips it.
    private boolean isShowDelete = false;
    private View mAttachRoot;
    private View mGroupRoot;
    private View mLableRoot;
    private View mLeaderRoot;
    private View mDateRoot;
    private View mMoreRoot;
    // "More" popup, opened from mMoreRoot. Each of its actions closes it, and dispatchTouchEvent
    // closes it on a touch outside it.
    private LinearLayout mPickDialogMoreLayout;
    private ImageView mMoreImportantImg;
    private ImageView mMoreTeamImg;
    private ImageView mMoreAlertImg;
    private ImageView mMoreLocationImg;
    private ImageView mMoreCheckListImg;
    private RecordActionView mRecordActionView;
    // Divider between the priority row and the member row. It is hidden when members are loaded
    // but the priority row is gone, and shown again when both rows become visible.
    private FrameLayout diliver1;
    // Caller extras. When isUpdate is true, a calendar update broadcast carrying position is sent
    // after a successful save; position defaults to -1.
    private boolean isUpdate = false;
    private int position;
    private int child_position;
    // Label names joined by commas with no trailing comma, for example "a,b". It is sent as
    // labelNames and handed to the label picker.
    private String myLabels = "";
    // 1 selects date-only mode and 0 date-and-time mode. initDateDialog routes 1 to pickDate and 0
    // to showTimeDialog, setDate shows only the first 10 characters when it is 1, and the value is
    // sent as isAllDay.
    private int mIsAllDayFlag = 1;

    // Visibility of this layout is what "the task has a check list" means on submit: when it is
    // visible the adapter's items are sent, and otherwise every item in mCheckItems is sent marked
    // deleted.
    private LinearLayout taskCheckLayout;
    private TextView removeCheckListTv;  //移除taskCheckList

    // Caller extra; the value 1 makes the member picker receive mGroupModel.
    private int comeFrom = 0; // 标示从哪里过来的

    // Set while the date-only dialog is open, so a second start or end tap cannot open another one
    // on top of it.
    private boolean mTimeSeting = false;

    /**
     * 新投递的检查列表
     **/
    private List<TaskCheckModel> mCheckItems; //最终要存储的数据
    // Used only by checkChanged, which compares its size with mCheckItems. initCheckList and the
    // remove button clear or refill it as the panel is toggled.
    private List<TaskCheckModel> mOldCheckItems; //原有的检查项
    private TaskCheckListAdapter mCheckListAdapter;
    private RecyclerView recyclerView;


    // Attached to the check-list RecyclerView; onStartDrag hands rows to it when the adapter asks
    // for a drag.
    private ItemTouchHelper mItemTouchHelper;


    // Alarm time text as shown. "0" means the alarm was cleared in the dialog; null means none was
    // loaded or picked.
    private String mAlarmTimeStr;
    /**
     * 开始与结束之间相差的天数
     */
    private int timeInterval;
    // Task coordinates as loaded. locationX is used as the latitude and locationY as the longitude
    // when building a LatLng, and a position is treated as set only when both are greater than
    // zero.
    private double locationX;
    private double locationY;
    // Location text of the loaded task, sent back unchanged as "location" and passed to the map
    // search screen.
    private String mAlarmLocationStr;


    // Evaluator as loaded or as returned by the picker; its id is copied into evaluatorId, which
    // is what gets sent.
    private MemberModel mEvaluator;

    // The views and the check-list panel are built before the fetch is started, because the
    // fetch's success callback writes straight into them. The remaining extras are read after the
    // fetch call and are used only by clicks and by submission.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_edit);
        mContext = this;
        // 设置标题
        getSupportActionBar().setTitle(getResources().getString(R.string.task_edit));
        // Calls the private no-argument overload declared below, not the framework's
        // findViewById(int).
        findViewById();
        initRootView();
        // First call, with taskCheckLayout still null, so it builds the check-list views and
        // leaves the panel hidden.
        initCheckList();
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        // If XHttpHelper.checkHttp fails, no request is made and the activity stays open with an
        // empty form; "done" then does nothing because mTaskModel stays null.
        doHttpGetOne(id);
        isUpdate = intent.getBooleanExtra("isUpdate", false);
        position = intent.getIntExtra("position", -1);
        child_position = intent.getIntExtra("child_position", 0);
        comeFrom = getIntent().getIntExtra("come_from", 0);
        mGroupModel = getIntent().getParcelableExtra("group");
    }

    // Looks up the form views and attaches listeners. It also creates the attachment list and its
    // adapter, which shares the activity's handler and the commonAddModels list. mPicData starts
    // empty here and is filled by initData.
    private void findViewById() {
        mRecordActionView = new RecordActionView(this);
        mRecordActionView.setOnActionRecorderListener(mOnActionRecorderListener);
        mMediaManager = MediaManager.getInstance();
        mScroll = (ScrollView) findViewById(R.id.scroll);
        mInner = findViewById(R.id.inner);
        commonAddModels = new ArrayList<CommonAddModel>();
        commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);
        commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels, handler);
        commonAddListAdapter.setIsCreateOrEdit(true);
        commonAddListview.setAdapter(commonAddListAdapter);
        commonAddListview.setOnItemClickListener(new MyOnItemClick());

        // Index 0 is the "important" label and index 1 the "normal" label. showPriotyDialog and
        // the more-menu priority toggle both rely on this order.
        priotyArray = new String[]{getResources().getString(R.string.important),
                getResources().getString(R.string.normal)};

        findViewById(R.id.attach).setOnClickListener(this);
        findViewById(R.id.picker_start).setOnClickListener(this);
        findViewById(R.id.picker_end).setOnClickListener(this);
        findViewById(R.id.picker_all_day).setOnClickListener(this);
        findViewById(R.id.picker_judge).setOnClickListener(this);
        mTimeSetLayout = (LinearLayout) findViewById(R.id.time_set_layout);

        mPickerGroupLayout = (RelativeLayout) findViewById(R.id.picker_group);
        mPickerLabelLayout = (RelativeLayout) findViewById(R.id.picker_label);
        mPickerPriotyLayout = (RelativeLayout) findViewById(R.id.picker_prioty);
        mPickerLeaderAndMemberLayout = (RelativeLayout) findViewById(R.id.picker_leader_and_member);
        mPickerLocationLayout = (RelativeLayout) findViewById(R.id.picker_location);
        mPickerPriotyLayout.setOnClickListener(this);
        mPickerGroupLayout.setOnClickListener(this);
        mPickerLabelLayout.setOnClickListener(this);
        mPickerLeaderAndMemberLayout.setOnClickListener(this);
        mPickerLocationLayout.setOnClickListener(this);

        findViewById(R.id.today).setOnClickListener(this);
        findViewById(R.id.tomorrow).setOnClickListener(this);
        findViewById(R.id.week).setOnClickListener(this);
        findViewById(R.id.nextweek).setOnClickListener(this);
        findViewById(R.id.month).setOnClickListener(this);
        findViewById(R.id.nextmonth).setOnClickListener(this);

        mAlarmTimeSetLayout = (RelativeLayout) findViewById(R.id.alert_time_layout);
        mAlarmTimeSetLayout.setOnClickListener(this);

        mContent = (EditText) findViewById(R.id.content);
        mStartTimeView = (TextView) findViewById(R.id.start_time);
        mEndTimeView = (TextView) findViewById(R.id.end_time);
        mGroup = (TextView) findViewById(R.id.group);
        mLabel = (TextView) findViewById(R.id.label);
        mLocation = (TextView) findViewById(R.id.location);
        mLocationName = (TextView) findViewById(R.id.location_name);
        mPrioty = (TextView) findViewById(R.id.prioty);
        mLeaderAndMember = (TextView) findViewById(R.id.leader_and_member);
        mJudgePeople = (TextView) findViewById(R.id.judge);

        mRemainTime = (TextView) findViewById(R.id.alert_time_content);

        mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);

        mAllDayImageView = (ImageView) findViewById(R.id.all_day_img);

        diliver1 = (FrameLayout) findViewById(R.id.diliver1);

        mArrowLocationImg = (ImageView) findViewById(R.id.arrow_location);
        mArrowLocationImg.setOnClickListener(this);
        mScroll = (ScrollView) findViewById(R.id.scroll);
        mInner = findViewById(R.id.inner);
        mPicData = new ArrayList<String>();


    }

    // Binds the bottom toolbar roots and the icons inside the "more" popup to this activity's
    // onClick.
    private void initRootView() {
        mLeaderRoot = findViewById(R.id.leader_root);
        mDateRoot = findViewById(R.id.date_root);
        mAttachRoot = findViewById(R.id.attach_root);
        mGroupRoot = findViewById(R.id.group_root);
        mLableRoot = findViewById(R.id.label_root);
        mMoreRoot = findViewById(R.id.more_root);
        mLeaderRoot.setOnClickListener(this);
        mDateRoot.setOnClickListener(this);
        mAttachRoot.setOnClickListener(this);
        mGroupRoot.setOnClickListener(this);
        mLableRoot.setOnClickListener(this);
        mMoreRoot.setOnClickListener(this);
        findViewById(R.id.inner).setOnClickListener(this);
        mPickDialogMoreLayout = (LinearLayout) findViewById(R.id.pick_dialog_more);
        mMoreImportantImg = (ImageView) findViewById(R.id.more_important_img);
        mMoreTeamImg = (ImageView) findViewById(R.id.more_team_img);
        mMoreAlertImg = (ImageView) findViewById(R.id.more_alert_img);
        mMoreLocationImg = (ImageView) findViewById(R.id.more_location);
        mMoreCheckListImg = (ImageView) findViewById(R.id.more_check_list);

        mMoreImportantImg.setOnClickListener(this);
        mMoreTeamImg.setOnClickListener(this);
        mMoreAlertImg.setOnClickListener(this);
        mMoreLocationImg.setOnClickListener(this);
        mMoreCheckListImg.setOnClickListener(this);
    }

    // Has two roles. On the first call it builds the check list: a drag-sortable RecyclerView over
    // mCheckItems, plus the input row. On later calls it toggles the panel: hiding it copies the
    // current items into mOldCheckItems, while showing it leaves mOldCheckItems empty. That
    // difference changes what checkChanged sees.
    private void initCheckList() {
        //设置下面的taskItemlayout;
        if (taskCheckLayout == null) {
            taskCheckLayout = (LinearLayout) findViewById(R.id.task_check_ll);
            removeCheckListTv = (TextView) findViewById(R.id.remove_Tv);
            addCheckItemLayout = (LinearLayout) findViewById(R.id.add_check_item_ll);
            add_check_edit = (EditText) findViewById(R.id.add_check_edit);
            taskCheckLayout.setVisibility(View.GONE);
            removeCheckListTv.setOnClickListener(this);
            addCheckItemLayout.setOnClickListener(this);

            mCheckItems = new ArrayList<TaskCheckModel>();
            mOldCheckItems = new ArrayList<TaskCheckModel>();
            mCheckListAdapter = new TaskCheckListAdapter(TaskEditActivity.this, mCheckItems, this, "edit");
            recyclerView = (RecyclerView) findViewById(R.id.recycleView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 0, 1, getResources().getColor(R.color.tw_view_line_color), false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(mCheckListAdapter);
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mCheckListAdapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
            // Pressing the keyboard's done action with non-empty text appends a new item and
            // clears the field; empty text adds nothing.
            add_check_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                            String edit = add_check_edit.getText().toString();
                            if (!TextUtils.isEmpty(edit)) {
                                TaskCheckModel model = new TaskCheckModel();
                                model.setItemName(edit);
                                mCheckListAdapter.addItem(model);
                                add_check_edit.setText("");
                            }
                            break;
                    }
                    // Returns true for every action id, so the editor's default handling never
                    // runs for this field.
                    return true;
                }
            });
        } else {
            // Each toggle starts from an empty copy; the copy is filled only on the hide branch
            // below.
            mOldCheckItems.clear();
            if (taskCheckLayout.getVisibility() == View.VISIBLE) {
                taskCheckLayout.setVisibility(View.GONE);
                if (mCheckItems != null) {
                    mOldCheckItems.addAll(mCheckItems);
                }
            } else {
                taskCheckLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Invoked by the check-list adapter when a row's drag handle is pressed.
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    // Posts userId and taskId to the find-one endpoint. On success the "task" object is parsed
    // into mTaskModel, and initData runs only if parsing yields a model. An error payload,
    // signalled by checkError returning null, or a transport failure closes the activity.
    private void doHttpGetOne(String taskId) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/find-one-task-newversion.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("taskId", taskId);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true,
                    getResources().getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        Gson gson = new Gson();
                        mTaskModel = gson.fromJson(payload.optJSONObject("task")
                                .toString(), TaskModel.class);
                        if (mTaskModel != null) {
                            initData();
                        }
                    } else {
                        finish();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] header,
                                      String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    finish();
                }
            });
        }
    }

    // Fills the form and the snapshot from mTaskModel. It must run only once per load, because it
    // appends to the member, group and label strings rather than resetting them. The snapshot
    // takes the same string formats that checkChanged builds later, so an untouched form compares
    // equal.
    private void initData() {
        mTaskEditModel = new TaskEditModel();
        mTaskEditModel.setDesc(mTaskModel.getDesc());
        mTaskEditModel.setUrgent(mTaskModel.isUrgent());
        String content = mTaskModel.getDesc();
        if (!TextUtils.isEmpty(content)) {
            mContent.setText(content);
            mContent.setSelection(mContent.length());
        }

        boolean urgent = mTaskModel.isUrgent();
        if (urgent) {
            mPrioty.setText(getResources().getString(R.string.important));
            mPickerPriotyLayout.setVisibility(View.VISIBLE);
        } else {
            mPrioty.setText(getResources().getString(R.string.normal));
            mPickerPriotyLayout.setVisibility(View.GONE);
        }

        // With members A (id 7) and B (id 9) this builds names "A B " and ids "7,9,".
        mMemberList = mTaskModel.getMembers();
        if (mMemberList != null && mMemberList.size() > 0) {
            for (MemberModel m : mMemberList) {
                mMemberNames += m.getShowName() + " ";
                mMemberIds += m.getId() + ",";
            }
        }
        mTaskEditModel.setMemberIds(mMemberIds);
        if (!TextUtils.isEmpty(mMemberNames)) {
            // If there is no visible priority row above the member row, the divider between them
            // is hidden.
            if (mPickerPriotyLayout.getVisibility() == View.GONE) {
                diliver1.setVisibility(View.GONE);
            }
            mPickerLeaderAndMemberLayout.setVisibility(View.VISIBLE);
            mLeaderAndMember.setText(mMemberNames);
        }

        mGroupList = mTaskModel.getGroupList();
        if (mGroupList != null && mGroupList.size() > 0) {
            for (GroupModel m : mGroupList) {
                mGroupNames += m.getName() + " ";
                mGroupIds += m.getId() + ",";
            }
        }
        mTaskEditModel.setGroupIds(mGroupIds);
        if (!TextUtils.isEmpty(mGroupNames)) {
            mGroup.setText(mGroupNames);
            mPickerGroupLayout.setVisibility(View.VISIBLE);
        }

        mLabelList = mTaskModel.getLabelList();
        if (mLabelList != null && mLabelList.size() > 0) {
            for (GroupModel m : mLabelList) {
                mLabelNames += m.getName() + " ";
                myLabels += m.getName() + ",";
            }
            // Drops the trailing comma, so "a,b," becomes "a,b". This only runs for a non-empty
            // list, so an empty list leaves myLabels as "".
            myLabels = myLabels.substring(0, myLabels.length() - 1);
        }

        mTaskEditModel.setLabels(myLabels);
        if (!TextUtils.isEmpty(mLabelNames)) {
            mLabel.setText(mLabelNames);
            mPickerLabelLayout.setVisibility(View.VISIBLE);
        }

        EvaluateModel evaluateInfo = mTaskModel.getEvaluateInfo();
        if (evaluateInfo != null) {
            mEvaluator = evaluateInfo.getEvaluator();
            if (mEvaluator != null) {
                mJudgePeople.setText(StringUtils.checkNull(mEvaluator.getName()));
                evaluatorId = mEvaluator.getId();
            }
        }

        // Cleared before reading, so a task with no timestamps leaves zero in both bounds and zero
        // in the interval.
        startTime = 0;
        endTime = 0;
        timeInterval = 0;

        startTime = mTaskModel.getStartTimeStamp();
        mTaskEditModel.setStartTime(startTime);
        if (startTime != 0) {
            // mIsAllDayFlag starts at 1, so on load the first formatter is used unless the user
            // toggled the mode before the response arrived.
            if (mIsAllDayFlag == 1) {
                mStartDateStr = DateUtils.getFromatDateFromLong(startTime);
            } else {
                mStartDateStr = DateUtils.getFromatAllDayDateFromLong(startTime);
            }
            mStartTimeView.setText(mStartDateStr);
        }
        endTime = mTaskModel.getEndTimeStamp();
        mTaskEditModel.setEndTime(endTime);
        if (endTime != 0) {
            mEndDateStr = DateUtils.getFromatDateFromLong(endTime);
            mStartTimeView.setText(mStartDateStr);
            mEndTimeView.setText(mEndDateStr);
            if (startTime != 0) {
                // Whole days between the loaded bounds. It is kept so that moving the start in
                // showTimeDialog shifts the end by the same number of days.
                timeInterval = calulateInterval(startTime, endTime);
            }
        }

        if (!TextUtils.isEmpty(mStartDateStr) || !TextUtils.isEmpty(mEndDateStr)) {
            mTimeSetLayout.setVisibility(View.VISIBLE);
        }
        // The remind time arrives as a millisecond string; "0" is treated as no alarm and leaves
        // mAlarmTimeStr unset.
        if (!TextUtils.isEmpty(mTaskModel.getRemindTime())) {
            if (!"0".equals(mTaskModel.getRemindTime())) {
                mAlarmTimeStr = DateUtils.getFromatAllDayDateFromLong(Long
                    .parseLong(mTaskModel.getRemindTime()));
            }
        }
        if (!TextUtils.isEmpty(mAlarmTimeStr) && !"0".equals(mAlarmTimeStr)) {
            mAlarmTimeSetLayout.setVisibility(View.VISIBLE);
            mRemainTime.setText(mAlarmTimeStr);
        } else {
            mAlarmTimeSetLayout.setVisibility(View.GONE);
        }
        // The snapshot receives the formatted alarm text, or null when there is none. checkChanged
        // sets the same field only while the alarm row is visible.
        mTaskEditModel.setRemindTime(mAlarmTimeStr);
        mAlarmLocationStr = mTaskModel.getLocation();
        mTaskEditModel.setLocation(mAlarmLocationStr);

        locationX = mTaskModel.getLocationX();
        locationY = mTaskModel.getLocationY();
        mTaskEditModel.setLocationX(locationX);
        mTaskEditModel.setLocationY(locationY);
        // Coloring the location row and arrow marks that the task already has a position.
        if (locationX > 0 && locationY > 0) {
            mArrowLocationImg.setImageResource(R.drawable.location_blue);
            mLocation.setTextColor(getResources().getColor(R.color.color_reply));
            mLocationName.setTextColor(getResources().getColor(R.color.color_reply));
        }


        // The snapshot's picture string lists the old entries, each followed by a comma, for
        // example "u1,u2,". The markers are appended after the real entries, and "minus" is added
        // only when there is at least one picture.
        mOldPicList = mTaskModel.getPictureList();
        StringBuilder sb = new StringBuilder();
        if (mOldPicList != null) {
            mPicData.addAll(mOldPicList);
            for (String s : mOldPicList) {
                sb.append(s).append(",");
            }
        }
        mTaskEditModel.setPics(sb.toString());
        mPicData.add("plus");
        if (mPicData.size() > 1) {
            mPicData.add("minus");
        }
        mPicAdapter = new TaskPicListAdapter(mContext, mPicData, handler);
        mPicGrid.setAdapter(mPicAdapter);
        // The grid's tiles act in three ways: "plus" opens the add-attachment popup, "minus"
        // toggles the delete badges, and any other tile opens the picture viewer.
        mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String url = mPicData.get(position);
                if (url.equals("plus")) {
                    showCommonAddPopupWindow();
                } else if (url.equals("minus")) {
                    // getCount includes both markers, so a count above 2 means at least one real
                    // picture. For [a, b, plus, minus], tapping "minus" at index 3 finds "plus"
                    // before it, and size = 4 − 2 = 2, the number of picture tiles whose badges
                    // are toggled.
                    if (mPicAdapter.getCount() > 2) {
                        int size = 0;
                        if (mPicData.get(position - 1).equals("plus")) {
                            size = mPicAdapter.getCount() - 2;
                        } else {
                            size = mPicAdapter.getCount() - 1;
                        }
                        if (isShowDelete) {
                            isShowDelete = false;
                            for (int i = 0; i < size; i++) {
                                mPicGrid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.GONE);
                            }
                        } else {
                            isShowDelete = true;
                            for (int i = 0; i < size; i++) {
                                mPicGrid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Both adapters' delete modes are switched on every "minus" tap, even when no
                    // badges were toggled above.
                    mPicAdapter.changeShowDelete();
                    commonAddListAdapter.changeShowDelete();
                } else {
                    // Real pictures come before the markers in mPicData, so the tapped grid
                    // position is also the index into urls once the markers are removed. The
                    // viewer returns the edited list under RESULT_PIC_CHANGE, which replaces
                    // mPicData.
                    ArrayList<String> urls = new ArrayList<String>();
                    ArrayList<String> bigUrls = new ArrayList<String>();
                    urls.addAll(mPicData);
                    urls.remove("minus");
                    urls.remove("plus");
                    for (String string : urls) {
                        bigUrls.add(StringUtils.getFormatUrl(string));
                    }
                    Intent intent = ConstantParams.getBigImageChooseListIntent(mContext,
                        urls, urls, 210, 210, position);
                    startActivityForResult(intent, RESULT_PIC_CHANGE);
                }

            }
        });

        // Attachments are merged into one list in a fixed order: files, recordings, videos,
        // interior links, outer links, tasks, diaries, coordinates. checkChanged rebuilds the JSON
        // string by walking the same list, so the order stays comparable.
        ArrayList<AudioModel> otherMediaModels = mTaskModel.getOthersMediaList();
        if (otherMediaModels != null && otherMediaModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(otherMediaModels, CommonAddUtils.ADD_FILE);
            commonAddModels.addAll(models);
        }

        //音频
        ArrayList<AudioModel> voiceModels = mTaskModel.getVoiceMediaList();
        if (voiceModels != null && voiceModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(voiceModels, CommonAddUtils.ADD_RECORD);
            commonAddModels.addAll(models);
        }

        //视频
        ArrayList<AudioModel> videoModels = mTaskModel.getVideoMediaList();
        if (videoModels != null && videoModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(videoModels, CommonAddUtils.ADD_VIDEO);
            commonAddModels.addAll(models);
        }


        ArrayList<SquareDetailModle> squareModels = mTaskModel.getInteriorLinkList();
        if (squareModels != null && squareModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(squareModels);
            commonAddModels.addAll(models);
        }

        ArrayList<CommonAddModel> outModels = mTaskModel.getOuterLinkList();
        if (outModels != null && outModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(outModels, CommonAddUtils.ADD_OUT_LINK));
        }


        //任务
        ArrayList<CommonAddModel> taskModels = mTaskModel.getRelationTaskList();
        if (taskModels != null && taskModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(taskModels, CommonAddUtils.ADD_TASK));
        }

        //日记
        ArrayList<CommonAddModel> diaryModels = mTaskModel.getRelationDiaryList();
        if (diaryModels != null && diaryModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(diaryModels, CommonAddUtils.ADD_DIARY));
        }

        //坐标
        ArrayList<CommonAddModel> locationModels = mTaskModel.getCoordinateList();
        if (locationModels != null && locationModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(locationModels, CommonAddUtils.ADD_LOCATION));
        }


        // The snapshot's attachment string is built only when the list is non-empty. Each model's
        // JSON is followed by a comma, matching the string checkChanged builds.
        if (commonAddModels != null && commonAddModels.size() > 0) {
            updateAddViewAndData();

            StringBuilder stringB = new StringBuilder();
            for (CommonAddModel model : commonAddModels) {
                stringB.append(model.getJson()+",");
            }
            mTaskEditModel.setCommonAddStr(stringB.toString());
        }


        if (mTaskModel.getTaskItemList() != null && mTaskModel.getTaskItemList().size() > 0) {
            mCheckItems.clear();
            mCheckItems.addAll(mTaskModel.getTaskItemList());
            // Loaded items are placed in mCheckItems before the toggle. With the panel hidden, the
            // toggle shows it and clears mOldCheckItems, so the old copy is filled after it.
            initCheckList();
            mOldCheckItems.addAll(mTaskModel.getTaskItemList());
            // The adapter receives mCheckItems itself, so its edits, drags and additions are
            // reflected in that list.
            mCheckListAdapter.updateData(mCheckItems);
        }


        // Item names joined with a trailing comma. checkChanged builds the same string only when
        // the old and current item counts match.
        StringBuilder checkSb = new StringBuilder();
        for (TaskCheckModel model : mCheckItems) {
            checkSb.append(model.getItemName()+",");
        }
        mTaskEditModel.setCheckItemStr(checkSb.toString());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    // "Done" submits only when the description has visible text, the network check passes, a task
    // is loaded and no submission is in flight. The method returns false for "done" and passes
    // every other item to the superclass.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_done:
                if (!submiting) {
                    String description = mContent.getText().toString();
                    // Empty text, or text made only of whitespace, shows a hint and submits
                    // nothing.
                    if (TextUtils.isEmpty(description) || description.trim().length() == 0) {
                        Toast.makeText(mContext,
                                getResources().getString(R.string.empty_task_content),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // submit and finish if succeed
                        if (XHttpHelper.checkHttp(mContext) && mTaskModel != null) {
                            InputMethodUtils.closeInputMethod(this);

                            // checkChanged returns true when the new model equals the snapshot,
                            // that is, when nothing changed; in that case the activity closes
                            // without a request.
                            if (checkChanged()) {
                                finish();
                            } else {
                                // This tests only the input field's own visibility flag, not its
                                // parent panel's. Whatever text it holds, including an empty
                                // string, becomes a new item; SubmitEditTask later marks
                                // empty-named items deleted when the panel is visible.
                                if (add_check_edit.getVisibility() == View.VISIBLE) {
                                    TaskCheckModel model = new TaskCheckModel();
                                    model.setItemName(add_check_edit.getText().toString());
                                    mCheckListAdapter.addItem(model);
                                }
                                new SubmitEditTask().executeNew();
                            }
                        }
                    }
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 日期选后设置选择的日期<br>
     */
    private void setDate(Calendar c1, Calendar c2) {
        int startHour = c1.get(Calendar.HOUR_OF_DAY);
        int endHour = c2.get(Calendar.HOUR_OF_DAY);
        String startHourStr = (startHour > 9) ? Integer.toString(startHour) : ("0" + Integer.toString(startHour));
        String endHourStr = (endHour > 9) ? Integer.toString(endHour) : ("0" + Integer.toString(endHour));
        String subStartTime = " " + startHourStr + ":00";
        String subEndTime = " " + endHourStr + ":00";
        if (!TextUtils.isEmpty(mStartDateStr) && mStartDateStr.length() == 16) {
            subStartTime = mStartDateStr.substring(10, 16);
        }
        if (!TextUtils.isEmpty(mEndDateStr) && mEndDateStr.length() == 16) {
            subEndTime = mEndDateStr.substring(10, 16);
        }


        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        mStartDateStr = format.format(c1.getTime()) + subStartTime;
        mEndDateStr = format.format(c2.getTime()) + subEndTime;
        // In date-only mode the labels show just the first 10 characters, but the fields keep the
        // full 16-character strings.
        if (mIsAllDayFlag == 1) {
            if (mStartDateStr.length() == 16) {
                mStartTimeView.setText(mStartDateStr.substring(0, 10));
            }
            if (mEndDateStr.length() == 16) {
                mEndTimeView.setText(mEndDateStr.substring(0, 10));
            }
        } else {
            mStartTimeView.setText(mStartDateStr);
            mEndTimeView.setText(mEndDateStr);
        }

        startTime = DateUtils.formatDateToLong(mStartDateStr);
        endTime = DateUtils.formatDateToLong(mEndDateStr);
        // 计算时间差
        timeInterval = calulateInterval(startTime, endTime);
    }

    // Dispatches every form row, toolbar root and "more" icon. Several ids share one branch, and
    // some branches also close the "more" popup after acting.
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.attach_root:
                showCommonAddPopupWindow();
                break;
            case R.id.picker_group:
                Intent intent = new Intent(mContext, TaskPickGroupActivity.class);
                // mGroupIds starts as "" and is never set to null, so the current list is always
                // attached here, even when it is still null before the task has loaded.
                if (mGroupIds != null) {
                    intent.putParcelableArrayListExtra("pick", mGroupList);
                }
                startActivityForResult(intent, RESULT_GROUP);
                break;
            // Skipped while the date-only dialog is already open.
            case R.id.picker_start:
                if (!mTimeSeting) {
                    initDateDialog(PICKER_TYPE_START);
                }
                break;
            case R.id.picker_end:
                if (!mTimeSeting) {
                    initDateDialog(PICKER_TYPE_END);
                }
                break;
            // The shortcut buttons take their ranges from DateUtils. "today" and "tomorrow" pass
            // the same Calendar for both ends, so start and end fall on the same day.
            case R.id.today:
                Calendar c1 = DateUtils.getToday();
                setDate(c1, c1);
                break;
            case R.id.tomorrow:
                c1 = DateUtils.getTomorrow();
                setDate(c1, c1);
                break;
            case R.id.week:
                c1 = DateUtils.getWeekStart();
                Calendar c2 = DateUtils.getWeekEnd();
                setDate(c1, c2);
                break;
            case R.id.nextweek:
                c1 = DateUtils.getNextWeekStart();
                c2 = DateUtils.getNextWeekEnd();
                setDate(c1, c2);
                break;
            case R.id.month:
                c1 = DateUtils.getMonthStart();
                c2 = DateUtils.getMonthEnd();
                setDate(c1, c2);
                break;
            case R.id.nextmonth:
                c1 = DateUtils.getNextMonthStart();
                c2 = DateUtils.getNextMonthEnd();
                setDate(c1, c2);
                break;
            case R.id.picker_prioty:
                showPriotyDialog();
                break;
            // Flips between the two modes, swaps the icon and reformats any set bound with the
            // other formatter. The millisecond values themselves are unchanged.
            case R.id.picker_all_day:
                if (mIsAllDayFlag == 1) {
                    mIsAllDayFlag = 0;
                    mAllDayImageView.setBackgroundResource(R.drawable.save_1);
                    if (startTime > 0) {
                        mStartDateStr = DateUtils.getFromatDateFromLong(startTime);
                        mStartTimeView.setText(mStartDateStr);
                    }
                    if (endTime > 0) {
                        mEndDateStr = DateUtils.getFromatDateFromLong(endTime);
                        mEndTimeView.setText(mEndDateStr);
                    }
                } else {
                    mIsAllDayFlag = 1;
                    mAllDayImageView.setBackgroundResource(R.drawable.save_0);
                    if (startTime > 0) {
                        mStartDateStr = DateUtils.getFromatAllDayDateFromLong(startTime);
                        mStartTimeView.setText(mStartDateStr);
                    }
                    if (endTime > 0) {
                        mEndDateStr = DateUtils.getFromatAllDayDateFromLong(endTime);
                        mEndTimeView.setText(mEndDateStr);
                    }
                }

                break;
            case R.id.picker_leader_and_member:
                intent = new Intent(mContext, TaskPickMemberActivity.class);
                if (mMemberIds != null) {
                    intent.putParcelableArrayListExtra("pickMember", mMemberList);
                }

                // The caller's group is forwarded only for comeFrom 1 and only when one was
                // supplied.
                if (comeFrom == 1 && mGroupModel != null) {
                    intent.putExtra("group", mGroupModel);
                }
                intent.putExtra("type", "edit");
                startActivityForResult(intent, RESUTL_LEADER_MEMBER);
                break;
            case R.id.picker_label:
                intent = new Intent(mContext, LabelActivity.class);
                intent.putExtra("labels", myLabels);
                intent.putExtra("from", "TASK");
                intent.putExtra("module", "TASK");
                startActivityForResult(intent, REQ_SET_LABELS);
                break;
            // Three ids open the same map search. The current coordinates are passed only when
            // both are greater than zero, and the existing location text only when it is
            // non-empty.
            case R.id.picker_location:
            case R.id.arrow_location:
            case R.id.more_location:
                intent = new Intent(mContext, MapSearchActivity.class);
                intent.putExtra("type", "task");
                if (locationX > 0 && locationY > 0) {
                    intent.putExtra("lat_lng", new LatLng(locationX, locationY));
                }
                if (!TextUtils.isEmpty(mAlarmLocationStr)) {
                    intent.putExtra("location", mAlarmLocationStr);
                }
                startActivityForResult(intent, RESULT_LOCATION);
                if (mPickDialogMoreLayout.getVisibility() == View.VISIBLE) {
                    mPickDialogMoreLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.attach:
                showCommonAddPopupWindow();
                break;
            // The picker is given its own request code as "tag", and the current evaluator when
            // there is one.
            case R.id.picker_judge:
                intent = new Intent(mContext, TaskPickLeaderActivity.class);
                if (mEvaluator != null) {
                    intent.putExtra("pick", mEvaluator);
                }
                intent.putExtra("tag", RESULT_JUDGE);
                startActivityForResult(intent, RESULT_JUDGE);
                break;
            // Both the alarm row and the popup icon open the alarm dialog; the popup is then
            // closed.
            case R.id.alert_time_layout:
            case R.id.more_alert_img:
                showAlarmTimeSetDialog();
                if (mPickDialogMoreLayout.getVisibility() == View.VISIBLE) {
                    mPickDialogMoreLayout.setVisibility(View.GONE);
                }
                break;
            // Hides the panel and empties mOldCheckItems but leaves mCheckItems as they are.
            // Submission then sends every remaining item with isDel set to 1.
            case R.id.remove_Tv:
                mOldCheckItems.clear();
                taskCheckLayout.setVisibility(View.GONE);
                break;
            case R.id.add_check_item_ll:
                add_check_edit.requestFocus();
                InputMethodUtils.showInputMethod(this);
                break;
            case R.id.leader_root:
                intent = new Intent(mContext, TaskPickMemberActivity.class);
                if (mMemberIds != null) {
                    intent.putParcelableArrayListExtra("pickMember", mMemberList);
                }

                if (comeFrom == 1 && mGroupModel != null) {
                    intent.putExtra("group", mGroupModel);
                }
                intent.putExtra("type", "edit");
                startActivityForResult(intent, RESUTL_LEADER_MEMBER);
                break;
            // The toolbar date button always edits the end of the range, in whichever mode is
            // active.
            case R.id.date_root:
                initDateDialog(PICKER_TYPE_END);
                break;
            case R.id.group_root:
                intent = new Intent(mContext, TaskPickGroupActivity.class);
                if (mGroupIds != null) {
                    intent.putParcelableArrayListExtra("pick", mGroupList);
                }
                mContext.startActivityForResult(intent, RESULT_GROUP);
                break;
            case R.id.label_root:
                intent = new Intent(mContext, LabelActivity.class);
                intent.putExtra("labels", myLabels);
                intent.putExtra("from", "TASK");
                intent.putExtra("module", "TASK");
                startActivityForResult(intent, REQ_SET_LABELS);
                break;
            case R.id.more_root:
                if (mPickDialogMoreLayout.getVisibility() == View.VISIBLE) {
                    mPickDialogMoreLayout.setVisibility(View.GONE);
                } else {
                    mPickDialogMoreLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Shows the priority row if it is hidden (and the divider when the member row is also
            // shown), then flips the text between the two priotyArray labels.
            case R.id.more_important_img:
                if (mPickerPriotyLayout.getVisibility() != View.VISIBLE) {
                    mPickerPriotyLayout.setVisibility(View.VISIBLE);
                    if (mPickerLeaderAndMemberLayout.getVisibility() == View.VISIBLE) {
                        diliver1.setVisibility(View.VISIBLE);
                    }
                }
                if (mPrioty.getText().equals(priotyArray[1])) {
                    mPrioty.setText(priotyArray[0]);
                } else {
                    mPrioty.setText(priotyArray[1]);
                }
                if (mPickDialogMoreLayout.getVisibility() == View.VISIBLE) {
                    mPickDialogMoreLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.more_team_img:
                intent = new Intent(mContext, TaskPickGroupActivity.class);
                if (mGroupList != null) {
                    intent.putParcelableArrayListExtra("pick", mGroupList);
                }
                mContext.startActivityForResult(intent, RESULT_GROUP);
                if (mPickDialogMoreLayout.getVisibility() == View.VISIBLE) {
                    mPickDialogMoreLayout.setVisibility(View.GONE);
                }
                break;
            // Toggles the check-list panel through initCheckList, scrolls it into view, and then
            // opens or closes the keyboard to match the panel's new visibility.
            case R.id.more_check_list:
                if (mPickDialogMoreLayout.getVisibility() == View.VISIBLE) {
                    mPickDialogMoreLayout.setVisibility(View.GONE);
                }
                initCheckList();
                scrollToTop(mScroll, taskCheckLayout);
                if (taskCheckLayout.getVisibility() == View.VISIBLE) {
                    add_check_edit.requestFocus();
                    InputMethodUtils.showInputMethod(this);
                } else {
                    InputMethodUtils.closeInputMethod(taskCheckLayout);
                }

                break;
            // Toggles the alarm row. A hidden row means the alarm is not sent, and checkChanged
            // ignores it.
            case R.id.picker_alarm_clock_set:
                if (mAlarmTimeSetLayout.getVisibility() == View.VISIBLE) {
                    mAlarmTimeSetLayout.setVisibility(View.GONE);
                } else {
                    mAlarmTimeSetLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 选择日期<br>
     */
    private CustomDateDialog dialog;
    // Last date reported by the spinner, formatted. pickDate resets it to "", so it stays empty
    // until the user moves the spinner, and onSet then falls back to the dialog's own date string.
    private String dateString;
    // Keeps the dialog's title in step with the spinner and records the picked day as text.
    DatePicker.OnDateChangedListener MyOnDateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            if (dialog != null) {
                dialog.updateTitle(calendar.getTimeInMillis());
            }
            dateString = DateUtils.getFromatDateFromLong(calendar.getTimeInMillis());
        }
    };

    // Opens the date-only dialog, starting at the bound being edited, or at today when that bound
    // is zero. onSet either clears the bound or writes both its text and millis, keeping start no
    // later than end.
    private void pickDate(final int type) {
        dateString = "";
        long initDate;
        if (type == PICKER_TYPE_END) {
            initDate = endTime;
        } else {
            initDate = startTime;
        }
        Calendar c = Calendar.getInstance();
        if (initDate > 0) {
            c.setTimeInMillis(initDate);
        }
        final int initYear = c.get(Calendar.YEAR);
        final int initMonth = c.get(Calendar.MONTH);
        final int initDay = c.get(Calendar.DAY_OF_MONTH);

        dialog =
            new CustomDateDialog(mContext, new CustomDateDialog.ICustomDateListener() {
                @Override
                public void onCreate(DatePicker datePicker) {
                    // Raised as the dialog is built and lowered again in onFinish, which gates
                    // further start and end taps in onClick.
                    mTimeSeting = true;
                    datePicker.init(initYear, initMonth, initDay, MyOnDateChangedListener);
                }

                @Override
                public void onFinish() {
                    mTimeSeting = false;
                }

                @Override
                public void onSet(String date, int year, int month, int day) {
                    // A year, month and day of zero is the dialog's clear signal. Each type clears
                    // only its own bound, and PICKER_TYPE_ALL clears both.
                    if (year == 0 && month == 0 && day == 0) {// 清除时间
                        if (type == PICKER_TYPE_START) {
                            mStartDateStr = "";
                            startTime = 0;
                            mStartTimeView.setText(mStartDateStr);
                        } else if (type == PICKER_TYPE_END) {
                            mEndDateStr = "";
                            endTime = 0;
                            mEndTimeView.setText(mEndDateStr);
                        } else {
                            mStartDateStr = "";
                            startTime = 0;
                            mStartTimeView.setText(mStartDateStr);
                            mEndDateStr = "";
                            endTime = 0;
                            mEndTimeView.setText(mEndDateStr);
                        }
                    } else {
                        Calendar c = Calendar.getInstance();
                        // Keeps the current hour and zeroes minutes and seconds, so picking a day
                        // at 14:37 stores that day at 14:00:00.
                        c.set(year, month, day, c.get(Calendar.HOUR_OF_DAY), 0, 0);
                        if (type == PICKER_TYPE_START) {
                            if (dateString.length() > 1) {
                                mStartDateStr = dateString;
                                mStartTimeView.setText(dateString);
                            } else {
                                mStartDateStr = date;
                                mStartTimeView.setText(date);
                            }
                            startTime = c.getTimeInMillis();
                            // A start later than the set end pulls the end up to the same instant,
                            // so the range never inverts.
                            if (endTime > 0 && (startTime > endTime)) {
                                endTime = startTime;
                                mEndDateStr = DateUtils.getFromatDateFromLong(endTime);
                                mEndTimeView.setText(mEndDateStr);
                            }
                        } else if (type == PICKER_TYPE_END) {
                            if (dateString.length() > 1) {
                                mEndDateStr = dateString;
                                mEndTimeView.setText(dateString);
                            } else {
                                mEndDateStr = date;
                                mEndTimeView.setText(date);
                            }
                            endTime = c.getTimeInMillis();
                            // An end earlier than the set start pulls the start down to the same
                            // instant.
                            if (startTime > 0 && (endTime < startTime)) {
                                startTime = endTime;
                                mStartDateStr = DateUtils.getFromatDateFromLong(startTime);
                                mStartTimeView.setText(mStartDateStr);
                            }
                        } else if (type == PICKER_TYPE_ALL) {
                            startTime = c.getTimeInMillis();
                            mStartDateStr = DateUtils.getFromatDateFromLong(startTime);
                            mStartTimeView.setText(mStartDateStr);
                            endTime = startTime;
                            mEndDateStr = DateUtils.getFromatDateFromLong(endTime);
                            mEndTimeView.setText(mEndDateStr);
                        }
                        mTimeSetLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

        // The title is preset to the initial day before the spinner reports any change.
        Calendar calendar = Calendar.getInstance();
        calendar.set(initYear, initMonth, initDay);
        dialog.updateTitle(calendar.getTimeInMillis());
        dialog.show();
    }

    // Filled in findViewById before any dialog can open; it is null until then.
    private String[] priotyArray = null;

    // Preselects the entry whose text matches the current label, falling back to index 0 when none
    // matches. Choosing an entry writes its text to the label; cancel leaves it unchanged.
    private void showPriotyDialog() {
        int position = 0;
        String old = mPrioty.getText().toString();
        for (int i = 0; i < priotyArray.length; i++) {
            if (old.equals(priotyArray[i])) {
                position = i;
                break;
            }
        }
        DialogUtils.createRadioDialog(mContext, 0,
                getResources().getString(R.string.choose_first), priotyArray, position,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrioty.setText(priotyArray[which]);
                        dialog.cancel();
                    }
                }, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private CommonAddPopupWindow commonAddPopupWindow;

    // The popup is created once and reused; later openings pass it the current picture list
    // through updateData. The keyboard is closed first so the popup is not covered by it.
    private void showCommonAddPopupWindow() {
        InputMethodUtils.closeInputMethod(mContext);
        if (commonAddPopupWindow == null) {
            commonAddPopupWindow = new CommonAddPopupWindow(TaskEditActivity.this, itemsOnClick, mPicData);
        } else {
            commonAddPopupWindow.updateData(mPicData);
        }
        commonAddPopupWindow.showAtLocation(findViewById(R.id.scroll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 添加附件弹出框的点击事件（6：外部链接，7：录音）
     */
    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

        // Only positions 6 and 7 are handled here; every other position does nothing in this
        // listener.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            switch (position) {
                case 6:
                    createDialogShow();
                    break;
                case 7:
                    intent = new Intent(TaskEditActivity.this, AudioM4aActivity.class);
                    // The default title ends with the next recording number from getTypeNum; with
                    // two recordings already attached it is 3.
                    intent.putExtra("title", getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
                    startActivityForResult(intent, ConstantParams.RELEVANCE_RECORD);
                    break;
                default:
                    break;
            }
        }
    };

    // Builds an AudioModel from the recorded file, with its size, name, a timestamped
    // "Audio_….m4a" original name and media type "audio". It then asks for a name through
    // showAudioDialog before anything is attached.
    OnActionRecorderListener mOnActionRecorderListener = new OnActionRecorderListener() {

        @Override
        public void onFinish(String uri, long millDuration) {
            String time = TimeUtils.genTimeDataName(System.currentTimeMillis(),
                    System.currentTimeMillis());
            AudioModel model = new AudioModel();
            File file = new File(uri);
            if (file != null) {
                model.setFileSize(file.length());
                model.setFileName(file.getName());
            }
            model.setUrl(uri);
            model.setOriginalFileName("Audio_" + time + ".m4a");
            model.setMediaType("audio");
            showAudioDialog(model);
        }

    };


    // Results are handled only for RESULT_OK. A cancel is silent, and any other code shows an
    // error toast. After a handled result the scroll moves to the bottom, except in the branches
    // that return early.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        if (resultCode == RESULT_OK) {
            // A camera shot goes on to the image editor, and the edited file comes back under
            // RESULT_PIC_EDITOR.
            if (requestCode == ConstantParams.PiC_FROM_CAMERA) { //拍照选择后
                mImgFile = data.getStringExtra("path");
                intent = new Intent(mContext, ImageEditActivity.class);
                intent.putExtra("isFromCamera", true);
                intent.putExtra("imgPath", mImgFile);
                startActivityForResult(intent, ConstantParams.RESULT_PIC_EDITOR);
            } else if (requestCode == ConstantParams.RESULT_PIC_EDITOR) {
                if (data != null) {
                    mImgFile = data.getStringExtra("imgPath");
                    if (!TextUtils.isEmpty(mImgFile)) {
                        // The markers are removed before the new path is appended and added back
                        // after it, so they stay last; here "minus" is added every time.
                        mPicData.remove("minus");
                        mPicData.remove("plus");
                        mPicData.add(mImgFile);
                        mPicData.add("plus");
                        //显示并手动触发gridview
                        mPicGrid.setVisibility(View.VISIBLE);
                        mPicData.add("minus");
                        mPicAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == RESULT_PIC_CHANGE) {
                // The viewer's list replaces all pictures. The markers are then added again, with
                // "minus" only when at least one picture remains.
                ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                mPicData.clear();
                mPicData.addAll(mUrls);
                mPicData.add("plus");
                if (mPicData.size() > 1) {
                    mPicData.add("minus");
                }
                mPicAdapter.notifyDataSetChanged();
            } else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {// 获取本地照片后
                if (data != null) {

                    // 分两种情况，是拍照后编辑返回来的，还是选择多张照片后传回来的
                    boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
                    if (isFromCamera) {
                        mImgFile = data.getStringExtra("imgPath");
                        if (!TextUtils.isEmpty(mImgFile)) {
                            mPicData.remove("plus");
                            mPicData.remove("minus");
                            mPicData.add(mImgFile);
                            mPicData.add("plus");
                            if (mPicData.size() > 1) {
                                mPicData.add("minus");
                            }
                            mPicAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(this, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ArrayList<String> selectPics = data.getStringArrayListExtra("selectList");
                        if (selectPics != null && selectPics.size() > 0) {
                            mPicData.remove("plus");
                            mPicData.remove("minus");
                            mPicData.addAll(selectPics);
                            mPicData.add("plus");
                            if (mPicData.size() > 1) {
                                mPicData.add("minus");
                            }
                            mPicAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.op_error),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == RESULT_GROUP) {
                LogUtils.d("RESULT_GROUP=================");
                // Rebuilt from scratch on each result, unlike initData, which appends. An empty
                // returned list leaves both strings as "" but still shows the group row.
                mGroupNames = "";
                mGroupIds = "";
                mGroupList = data.getParcelableArrayListExtra("pick");
                if (mGroupList != null && mGroupList.size() > 0) {
                    for (GroupModel m : mGroupList) {
                        mGroupNames += m.getName() + " ";
                        mGroupIds += m.getId() + ",";
                    }
                }
                if(mPickerGroupLayout.getVisibility() != View.VISIBLE){
                    mPickerGroupLayout.setVisibility(View.VISIBLE);
                }
                mGroup.setText(mGroupNames);
            } else if (requestCode == RESUTL_LEADER_MEMBER) {
                // Reset and rebuilt from the returned list; an empty list blanks the label but
                // keeps the row.
                mMemberNames = "";
                mMemberIds = "";
                mMemberList = data.getParcelableArrayListExtra("pickMember");
                if (mMemberList != null && mMemberList.size() > 0) {
                    for (MemberModel m : mMemberList) {
                        mMemberNames += m.getShowName() + " ";
                        mMemberIds += m.getId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(mMemberNames)) {
                    mLeaderAndMember.setText(mMemberNames);
                } else {
                    mLeaderAndMember.setText("");
                }
            } else if (requestCode == REQ_SET_LABELS) {
                // The picker returns labels joined by commas; they are shown with spaces, so "a,b"
                // shows as "a b". A null result leaves myLabels null, and submission then omits
                // labelNames.
                myLabels = data.getStringExtra("labels");
                String myShowLabels = "";
                if (myLabels != null) {
                    myShowLabels = myLabels.replace(",", " ");
                    mPickerLabelLayout.setVisibility(View.VISIBLE);
                }

                mLabel.setText(myShowLabels);
            } else if (requestCode == RESULT_JUDGE) {
                // Replaces the evaluator and its id with the picker's choice.
                mEvaluator = data.getParcelableExtra("pick");
                evaluatorId = mEvaluator.getId();
                mJudgePeople.setText(mEvaluator.getShowName());
            } else if (requestCode == RESULT_LOCATION) {
                updateLocation(data);
            } else if (requestCode == ConstantParams.RELEVANCE_ARTICLE) {
                if (data == null) {
                    return;
                }
                // The collected item is copied field by field into a SquareDetailModle so it can
                // become an interior-link attachment; a null item adds nothing.
                CollectModel collectModel = data.getParcelableExtra("tran_rich_relevance_model");
                SquareDetailModle model = new SquareDetailModle();
                if (collectModel != null) {
                    model.setTitle(collectModel.getTitle());
                    model.setSenderId(collectModel.getuId());
                    model.setuName(collectModel.getuName());
                    model.setSenderAvatarUrl(collectModel.getAvatar());
                    model.setId(collectModel.getSquareId());
                    model.setCategory(collectModel.getCategory());
                    model.setThemeType(collectModel.getThemeType());
                    model.setEdgeGraphUrl(collectModel.getEdgeGraphUrl());
                    model.setCreateDatetime(collectModel.getCreateTime());
                    model.setCompanyId(collectModel.getCompanyId());
                    model.setAbstrt(collectModel.getAbstrt());
                    commonAddModels.add(CommonAddUtils.convertFromSquareDetailModel(model));
                    updateAddViewAndData();
                }

            } else if (requestCode == ConstantParams.RELEVANCE_TASK) {//日程
                ScheduleModel scheduleModel = data.getParcelableExtra("tran_relevance_task_model");
                if (scheduleModel != null) {
                    commonAddModels.add(CommonAddUtils.convertFromScheduleModel(scheduleModel));
                    updateAddViewAndData();
                }
            } else if (requestCode == ConstantParams.RELEVANCE_FILE) {
                ArrayList<MyFileModel> fileModes = data.getParcelableArrayListExtra("fileModes");
                doFileModels(fileModes);
            } else if (requestCode == ConstantParams.RELEVANCE_DIARY) {
                if (data == null) {
                    return;
                }
                AchieveModel achieveModel = data.getParcelableExtra("tran_relevance_achieve_model");
                if (achieveModel != null) {
                    commonAddModels.add(CommonAddUtils.convertFromAchieveModel(achieveModel));
                    updateAddViewAndData();
                }
            } else if (requestCode == ConstantParams.RELEVANCE_ADDRESS) {//定位
                updateLocation(data);
            } else if (requestCode == ConstantParams.RELEVANCE_VIDEO) {
                // Only a non-empty path is attached. The size is converted with bytes2kb, and the
                // title from the file name is then replaced by a numbered default name ending in
                // ".mp4".
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    CommonAddModel addModel = new CommonAddModel();
                    File file = new File(path);
                    if (file != null) {
                        addModel.setFileSize(CommonMethod.bytes2kb(file.length()));
                        addModel.setTitle(file.getName());
                    }
                    addModel.setType(CommonAddUtils.ADD_VIDEO);
                    addModel.setIconId(R.drawable.type_video);
                    addModel.setUrl(path);
                    addModel.setTitle(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO) + ".mp4");
                    commonAddModels.add(addModel);
                    updateAddViewAndData();
                }
            } else if (requestCode == ConstantParams.RELEVANCE_OUT_LINK) {
                // An empty link shows a hint and skips the bottom scroll; otherwise the link is
                // resolved through the news-info request.
                String inputUrl = data.getStringExtra("out_link");
                if (StringUtils.isEmpty(inputUrl)) {
                    Toast.makeText(this, getResources().getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    toGetNewsInfo(inputUrl);
                }

            } else if (requestCode == ConstantParams.RELEVANCE_RECORD) {
                String uri = data.getStringExtra("uri");
                String name = data.getStringExtra("name");
                String time = TimeUtils.genTimeDataName(System.currentTimeMillis(),
                        System.currentTimeMillis());
                AudioModel model = new AudioModel();
                File file = new File(uri.replace("file://", ""));
                if (file != null) {
                    model.setFileSize(file.length());
                    model.setFileName(file.getName());
                }
                model.setUrl(uri);
                model.setOriginalFileName("Audio_" + time + ".m4a");
                model.setMediaType("audio");
                if (!TextUtils.isEmpty(name)) {
                    model.setOriginalFileName(name + ".m4a");
                    model.setFileName(name + ".m4a");
                }

                commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
                commonAddListAdapter.updateData(commonAddModels);
                // A grid holding only "plus" gets a "minus" tile once attachments exist, so delete
                // mode can be reached for them.
                if (mPicData.size() == 1) {
                    if (commonAddModels.size() > 0) {
                        mPicData.add("minus");
                        mPicAdapter.notifyDataSetChanged();
                    }
                }
            }

            scrollToBottom(mScroll, mInner);
        } else if (resultCode != RESULT_CANCELED) {
            Toast.makeText(mContext, getResources().getString(R.string.op_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查内容是否有改动<br>
     */
    private boolean checkChanged() {


        // Builds a model from the current form using the same string formats as initData and
        // returns TaskEditModel.equals against the snapshot. So true means unchanged, and the
        // caller then finishes without sending anything.
        TaskEditModel newModel = new TaskEditModel();
        newModel.setDesc(StringUtils.checkNull(mContent.getText().toString()));

        StringBuilder sb = new StringBuilder();
        if (mPicData != null) {
            for (String s : mPicData) {
                // Markers are skipped so the string has the snapshot's "u1,u2," form.
                if (!(s.equals("minus") || s.equals("plus"))) {
                    sb.append(s).append(",");
                }
            }
        }
        newModel.setPics(sb.toString());
        newModel.setStartTime(startTime);
        newModel.setEndTime(endTime);
        String prioty = mPrioty.getText().toString();
        boolean urgent = false;
        if (!TextUtils.isEmpty(prioty)) {
            if (prioty.equals(getResources().getString(R.string.important))) {
                urgent = true;
            } else {
                urgent = false;
            }
        }
        newModel.setUrgent(urgent);
        newModel.setMemberIds(mMemberIds);
        newModel.setGroupIds(mGroupIds);
        newModel.setLabels(myLabels);

        // The alarm is copied only while its row is visible, so a hidden row leaves it unset on
        // the new model.
        if (mAlarmTimeSetLayout.getVisibility() == View.VISIBLE) {
            newModel.setRemindTime(mAlarmTimeStr);
        }

        newModel.setLocation(mAlarmLocationStr);
        newModel.setLocationX(locationX);
        newModel.setLocationY(locationY);

        StringBuilder stringB = new StringBuilder();
        for (CommonAddModel model : commonAddModels) {
            stringB.append(model.getJson()+",");
        }
        newModel.setCommonAddStr(stringB.toString());


        // The check-item string is built only when the two lists have the same size. Otherwise it
        // stays unset here, while the snapshot always has one.
        if (mOldCheckItems.size() == mCheckItems.size()) {
            StringBuilder checkSb = new StringBuilder();
            if (mCheckListAdapter != null && mCheckListAdapter.getItems() != null) {
                for (TaskCheckModel model : mCheckListAdapter.getItems()) {
                    checkSb.append(model.getItemName() + ",");
                }
                newModel.setCheckItemStr(checkSb.toString());
            }
        }

        return mTaskEditModel.equals(newModel);
    }




    // Posts the built parameters. On success it shows a toast, parses the saved task and returns
    // it to the caller, broadcasts a group refresh when the groups changed, broadcasts a calendar
    // update when isUpdate is set, sets the task alarm and finishes. onFinish runs after either
    // outcome, clearing submiting and dismissing the progress dialog.
    private void doHttpSubmit(String url, XHttpParams params) {
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpClient.post(url, params, 20000, new XHttpHandler(mContext) {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String responseBody) {
                    LogUtils.d("-----Http Success:" + responseBody);
                    JSONObject payload = XHttpHelper.checkError(
                        mContext, responseBody, getResources().getString(R.string.edit_task_error));
                    if (payload != null) {
                        Toast.makeText(mContext,
                            getResources().getString(R.string.edit_task_success),
                            Toast.LENGTH_SHORT).show();
                        Gson gson = new Gson();
                        TaskModel model = gson.fromJson(payload.optJSONObject("task")
                            .toString(), TaskModel.class);
                        Intent intent = getIntent();
                        intent.putExtra("model", model);
                        setResult(RESULT_OK, intent);
                        // 如果团队任务改变了，那么也要刷新团队专区
                        boolean mustRefreshGroup = false;
                        // A refresh is sent when the group count differs from the loaded one, or
                        // when any current group is missing from the loaded list by equals. No
                        // refresh is sent when the loaded task had no group list.
                        if (mTaskModel.getGroupList() != null) {
                            if (mGroupList.size() != mTaskModel.getGroupList().size()) {
                                mustRefreshGroup = true;
                            } else {
                                for (GroupModel gm : mGroupList) {
                                    if (!mTaskModel.getGroupList().contains(gm)) {
                                        mustRefreshGroup = true;
                                    }
                                }
                            }
                        }
                        if (mustRefreshGroup) {
                            Intent groupIntent = new Intent(
                                MyBroadcastIntent.BROADCAST_INTENT_TASK_GROUP_REFRESH);
                            mContext.sendBroadcast(groupIntent);
                        }
                        // 通知日程刷新
                        if (isUpdate) {
                            // The saved task is handed on to the calendar broadcast, with the
                            // caller's positions.
                            modifyChangeTask(position, child_position, model);
                        }
                        TaskAlarmHelper.setTaskAlarm(mContext, model);
                        finish();
                    }
                }

                @Override
                public void onFinish() {
                    submiting = false;
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseBody, Throwable throwable) {
                    Toast.makeText(mContext,
                        getResources().getString(R.string.edit_task_error),
                        Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    // Integer division truncates toward zero: 36 hours give 1, 23 hours give 0, and an end before
    // the start gives zero or a negative count.
    private static int calulateInterval(long start, long end) {
        long l = (end - start) / (24 * 60 * 60 * 1000);
        return (int) l;
    }


    /**
     * 日程修改<br>
     *
     * @param newModel：任务
     */
    private void modifyChangeTask(int position, int childPosition, TaskModel newModel) {
        // The type argument and both positions are not read by modifySchedule; it puts the
        // activity's position field into the broadcast.
        modifySchedule(4, ScheduleModel.task2Schedule(newModel));
    }

    /**
     * 日程修改<br>
     *
     * @param type:     日程类型
     * @param newModel： 日程
     */
    private void modifySchedule(int type, final ScheduleModel newModel) {
        // 得到广播
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
        // The broadcast carries the converted schedule, the caller's list position and change_type
        // 1.
        Bundle bundle = new Bundle();
        bundle.putParcelable("taskModel", newModel);
        bundle.putInt("position", position);
        bundle.putInt("change_type", 1);
        intent.putExtra("bundle", bundle);
        mContext.sendBroadcast(intent);
    }


    // Builds the edit request off the UI thread and posts it from onPostExecute. doInBackground
    // always returns true, so the post is always attempted. The flag and the progress dialog set
    // in onPreExecute are released by doHttpSubmit's onFinish.
    @SuppressLint("UseValueOf")
    private class SubmitEditTask extends
            AsyncTask<Void, Void, Boolean> {
        private String mUrl;
        private XHttpParams mParams;
        private String paths;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            submiting = true;
            mProgressDialog = new ProgressDialog(mContext).show(getResources().getString(
                    R.string.edit_task_ing));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            paths = "";
            mUrl = URLList.getFullUrl("/rest/task/edit.json");
            mParams = new XHttpParamsWithToken(mContext);
            mParams.put("taskId", mTaskModel.getId());
            mParams.put("userId", mLoginModel.getId());
            mParams.put("description", StringUtils.checkNull(mContent.getText().toString()));
            // In date-only mode, 10-character dates get " 00:00" appended. This rewrites the
            // fields themselves, so they stay 16 characters long after the submit.
            if (mIsAllDayFlag == 1) {
                if (!TextUtils.isEmpty(mStartDateStr) && mStartDateStr.length() == 10) {
                    mStartDateStr = mStartDateStr + " 00:00";
                }
                if (!TextUtils.isEmpty(mEndDateStr) && mEndDateStr.length() == 10) {
                    mEndDateStr = mEndDateStr + " 00:00";
                }
            }
            mParams.put("startDateNew", DateUtils.formatDateToStr(mStartDateStr));
            mParams.put("endDateNew", DateUtils.formatDateToStr(mEndDateStr));
            mParams.put("isAllDay", mIsAllDayFlag);

            LoginModel loginModel = ((MyApplication) getApplication()).getMineModel(mContext);

            // With no members selected, the current user's id is sent as the only member.
            if (!TextUtils.isEmpty(mMemberIds)) {
                mParams.put("memberIdSet", mMemberIds);
            } else {
                mParams.put("memberIdSet", loginModel.getId());
            }
            if (mGroupIds != null) {
                mParams.put("groupIds", mGroupIds);
            }


            //标签
            if (myLabels != null) {
                mParams.put("labelNames", myLabels);
            }


            // The alarm is sent only when it has a value and its row is not gone; a cleared alarm
            // is sent as "0".
            if (mAlarmTimeStr != null && mAlarmTimeSetLayout.getVisibility() != View.GONE) {
                mParams.put("remindTime", mAlarmTimeStr);
            }

            mParams.put("location", mAlarmLocationStr);
            mParams.put("locationX", locationX);
            mParams.put("locationY", locationY);


            String prioty = mPrioty.getText().toString();
            if (!TextUtils.isEmpty(prioty)) {
                if (prioty.equals(getResources().getString(R.string.important))) {
                    mParams.put("urgent", "true");
                } else {
                    mParams.put("urgent", "false");
                }
            }
            // pictureIds starts with the loaded pictures that are still in the grid, in their
            // original order. Remote media ids are appended to the same string below.
            String pics = "";
            if (mOldPicList != null) {
                for (int i = 0; i < mOldPicList.size(); i++) {
                    //存在
                    if(mPicData.contains(mOldPicList.get(i))){
                        pics += mOldPicList.get(i) + ",";
                    }
                }
            }

            if (mPicData != null && mPicData.size() > 0) {
                for (int i = 0; i < mPicData.size(); i++) {
                    final String uri = mPicData.get(i);
                    // Local pictures, meaning those whose entries do not start with "http", are
                    // uploaded as streams keyed by their path. Remote ones are already covered by
                    // pictureIds.
                    if (!uri.equals("minus") && !uri.equals("plus") && !uri.startsWith("http")) {
                        mParams.put(uri, BitmapUtils.inputStreamBitmap(mPicData.get(i)), uri);
                    }
                }
            }

            if (commonAddModels != null && commonAddModels.size() > 0) {
                for (CommonAddModel model : commonAddModels) {
                    // Video, recording and file attachments with a URL are split two ways: remote
                    // ones add their id to pictureIds, and local ones are uploaded as a stream
                    // under their title.
                    if ((model.getType() == CommonAddUtils.ADD_VIDEO || model.getType() == CommonAddUtils.ADD_RECORD || model.getType() == CommonAddUtils.ADD_FILE)
                            && !TextUtils.isEmpty(model.getUrl())) {
                        if (StringUtils.isStartWithHttp(model.getUrl())) {
                            pics += model.getId() + ",";
                        } else {
                            String path = model.getUrl();
                            String title = model.getTitle();
                            InputStream inputStream = FileUtils.getLocalInputStream(path);
                            mParams.put(title, inputStream, title);
                        }
                    }
                }
            }

            mParams.put("pictureIds", pics);
            mParams.put("isNewVersion", 2);
            if (evaluatorId != null) {
                mParams.put("evaluatorId", evaluatorId);
            }


            // Each kind of link attachment is sent as its own id string, with checkNull applied.
            // Coordinates go as a string, and the ids of coordinates removed in the adapter go in
            // deleteTaskCoordinateId.
            String urls = CommonAddUtils.toGetMyArticles(commonAddModels);
            mParams.put("interiorLinkId", StringUtils.checkNull(urls));
            String ids = CommonAddUtils.toGetUuids(commonAddModels, CommonAddUtils.ADD_OUT_LINK);
            mParams.put("outerLinkId", StringUtils.checkNull(ids));
            String taskIds = CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_TASK);
            mParams.put("relationTaskId", StringUtils.checkNull(taskIds));
            String dairyIds = CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_DIARY);
            mParams.put("relationDiaryId", StringUtils.checkNull(dairyIds));
            //传字符串
            String coordinateStr = CommonAddUtils.toGetAddressStr(commonAddModels, true);
            mParams.put("coordinateStr", StringUtils.checkNull(coordinateStr));
            String deleteCoordinateIds = CommonAddUtils.toGetUuids(commonAddListAdapter.getDeleteModels(), CommonAddUtils.ADD_LOCATION);
            mParams.put("deleteTaskCoordinateId", StringUtils.checkNull(deleteCoordinateIds));

            // With the panel shown, all adapter items are sent and those with empty names are
            // marked deleted; an empty list sends no taskItemList at all. With the panel hidden,
            // every item in mCheckItems is sent marked deleted.
            if (taskCheckLayout.getVisibility() == View.VISIBLE) {
                if (mCheckListAdapter != null) {
                    List<TaskCheckModel> items = mCheckListAdapter.getItems();
                    if (items != null && items.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (TaskCheckModel m : items) {
                            if (TextUtils.isEmpty(m.getItemName()))
                                m.setIsDel(1);
                            jsonArray.put(m.getJson());
                        }
                        mParams.put("taskItemList", jsonArray.toString());
                    }
                }
            } else {
                if (mCheckItems != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (TaskCheckModel m : mCheckItems) {
                        m.setIsDel(1);
                        jsonArray.put(m.getJson());
                    }
                    mParams.put("taskItemList", jsonArray.toString());
                }
            }

            if (mParams != null) {
                LogUtils.d("==========发送请求\n" + mUrl);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                doHttpSubmit(mUrl, mParams);
            }
        }
    }


    /**
     * 修改日期
     *
     * @param type
     */
    @SuppressLint("SimpleDateFormat")
    public void initDateDialog(final int type) {

        // Date-only mode uses the spinner dialog; date-and-time mode uses DateTimePickerDialog.
        if (mIsAllDayFlag == 1) {
            pickDate(type);
        } else {
            showTimeDialog(type);
        }
    }

    // Date-and-time picker for one bound, starting at that bound or at now when it is unset. Each
    // button closes the dialog after acting: "today" sets both bounds to today at the current
    // hour, "clear" empties the chosen bound, and "ok" writes the picked instant.
    public void showTimeDialog(final int type) {
        long initDate;
        if (type == PICKER_TYPE_END) {
            initDate = endTime;
        } else {
            initDate = startTime;
        }
        if (initDate <= 0) {
            initDate = System.currentTimeMillis();
        }
        final DateTimePickerDialog dialog = new DateTimePickerDialog(TaskEditActivity.this, initDate, true, 5);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

            @Override
            public void OnDateTimeSet(View v, long date) {
                switch (v.getId()) {
                    case R.id.btn_date_today:
                        startTime = DateTimeUtils.getTodayDateAndNowHour();
                        mStartDateStr = DateUtils.getFromatAllDayDateFromLong(startTime);
                        endTime = startTime;
                        mEndDateStr = mStartDateStr;
                        mStartTimeView.setText(mStartDateStr);
                        mEndTimeView.setText(mEndDateStr);
                        break;
                    case R.id.btn_date_clear:
                        if (type == PICKER_TYPE_START) {
                            mStartDateStr = "";
                            startTime = 0;
                            mStartTimeView.setText(mStartDateStr);
                        } else if (type == PICKER_TYPE_END) {
                            mEndDateStr = "";
                            endTime = 0;
                            mEndTimeView.setText(mEndDateStr);
                        } else {
                            mStartDateStr = "";
                            startTime = 0;
                            mStartTimeView.setText(mStartDateStr);
                            mEndDateStr = "";
                            endTime = 0;
                            mEndTimeView.setText(mEndDateStr);
                        }
                        mTimeSetLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_date_ok:

                        // A new end earlier than the start pulls the start to the same instant;
                        // the interval is recomputed only while a start is set.
                        if (type == PICKER_TYPE_END) {
                            if (date > 0) {
                                endTime = date;
                                mEndDateStr = DateUtils.getFromatAllDayDateFromLong(date);
                                mEndTimeView.setText(mEndDateStr);
                                if (endTime < startTime) {
                                    startTime = endTime;
                                    mStartDateStr = mEndDateStr;
                                    mStartTimeView.setText(mEndDateStr);
                                }
                                // 计算时间差
                                if (startTime != 0) {
                                    timeInterval = calulateInterval(startTime, endTime);
                                }
                            }
                        } else if (type == PICKER_TYPE_START) {
                            // Moving the start shifts a set end by the stored whole-day interval.
                            // With an interval of 2, the end becomes start + 2 × 86,400,000 ms.
                            // The 24L keeps this in long arithmetic, since in int the product
                            // overflows once the interval passes 24 days (2,147,483,647 /
                            // 86,400,000 ≈ 24.8).
                            if (date > 0) {
                                startTime = date;
                                mStartDateStr = DateUtils.getFromatAllDayDateFromLong(date);
                                mStartTimeView.setText(mStartDateStr);
                                if (endTime > 0) {
                                    endTime = startTime + (timeInterval * 24L * 60 * 60 * 1000);
                                    mEndDateStr = DateUtils.getFromatAllDayDateFromLong(endTime);
                                } else {
                                    mEndDateStr = "";
                                }
                                mEndTimeView.setText(mEndDateStr);
                            }
                        } else {
                            // PICKER_TYPE_ALL sets the start and always derives the end from the
                            // stored interval, even when no end was set before.
                            if (date > 0) {
                                startTime = date;
                                mStartDateStr = DateUtils.getFromatAllDayDateFromLong(date);
                                mStartTimeView.setText(mStartDateStr);
                                endTime = startTime + (timeInterval * 24L * 60 * 60 * 1000);
                                mEndDateStr = DateUtils.getFromatAllDayDateFromLong(endTime);
                                mEndTimeView.setText(mEndDateStr);
                            }
                        }
                        mTimeSetLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // On a touch down while the "more" popup is open, a touch left of or above the "more" button
    // that is also outside the popup closes the popup and returns false without dispatching. That
    // touch therefore reaches no view; every other touch is dispatched normally.
    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mPickDialogMoreLayout.getVisibility() == View.VISIBLE) {
                    int[] location = new int[2];
                    mMoreRoot.getLocationOnScreen(location);
                    if ((ev.getX() < location[0]) || (ev.getY() < location[1])) {
                        // 点击在更多弹出框之外时收起弹出框并拦截本次事件
                        if (!judgeIsMoreDialogLayout(ev)) {
                            mPickDialogMoreLayout.setVisibility(View.GONE);
                            return result;
                        }
                    }
                }
                break;
            default:
                break;
        }
        result = super.dispatchTouchEvent(ev);
        return result;
    }


    // Strict inside test against the popup's screen rectangle; a touch exactly on an edge counts
    // as outside.
    private boolean judgeIsMoreDialogLayout(MotionEvent ev) {
        int[] location = new int[2];
        mPickDialogMoreLayout.getLocationOnScreen(location);
        int[] rect = new int[4];
        rect[0] = location[0];
        rect[1] = location[1];
        int width = mPickDialogMoreLayout.getWidth();
        int height = mPickDialogMoreLayout.getHeight();
        rect[2] = rect[0] + width;
        rect[3] = rect[1] + height;
        return (ev.getX() > rect[0] && ev.getX() < rect[2]) && (ev.getY() > rect[1] && ev.getY() < rect[3]);
    }


    // Opens the alarm picker at the current alarm, or at now when none is set or it was cleared.
    // The delete button is offered only while the alarm row is visible. "ok" stores the formatted
    // time, "delete" hides the row so nothing is sent, and "clear" stores "0" and blanks the
    // label.
    public void showAlarmTimeSetDialog() {

        long initDate;
        if (!TextUtils.isEmpty(mAlarmTimeStr) && !"0".equals(mAlarmTimeStr)) {
            initDate = DateUtils.formatDateToLong(mAlarmTimeStr);
        } else {
            initDate = System.currentTimeMillis();
        }

        boolean isDeleteShow = false;
        if (mAlarmTimeSetLayout.getVisibility() == View.VISIBLE) {
            isDeleteShow = true;
        }

        final DateTimePickerDialog dialog = new DateTimePickerDialog(TaskEditActivity.this, initDate, false, isDeleteShow, 1);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

            @Override
            public void OnDateTimeSet(View v, long date) {
                switch (v.getId()) {
                    case R.id.btn_date_ok:
                        if (mAlarmTimeSetLayout.getVisibility() != View.VISIBLE) {
                            mAlarmTimeSetLayout.setVisibility(View.VISIBLE);
                        }
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(date);
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH),
                                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                        mAlarmTimeStr = DateUtils.getFromatAllDayDateFromLong(cal.getTimeInMillis());
                        mRemainTime.setText(mAlarmTimeStr);
                        break;
                    case R.id.btn_date_delete:
                        mAlarmTimeSetLayout.setVisibility(View.GONE);
                        break;
                    case R.id.btn_date_clear:
                        mAlarmTimeStr = "0";
                        mRemainTime.setText("");
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Sorts picked files by kind. Pictures go into the grid until it holds 9 real entries; audio,
    // video and other files become attachments of the matching type. The list and grid are
    // refreshed once at the end.
    private void doFileModels(ArrayList<MyFileModel> fileModels) {
        if (fileModels != null && !fileModels.isEmpty()) {
            for (MyFileModel model : fileModels) {
                model.setName(FileUtils.getFileShowName(model.getName()));
                if (model.getFileType() == 2 || FileUtils.isPic(model.getName())) {

                    // The markers are subtracted so only real pictures count: [a, b, plus, minus]
                    // gives 2.
                    int factSize = mPicData.size();
                    if (mPicData.contains("minus")) {
                        factSize--;
                    }

                    if (mPicData.contains("plus")) {
                        factSize--;
                    }

                    // Adds at most 9 real pictures (the markers are not counted). When the limit
                    // is reached, the loop stops at once: later files in the batch are skipped
                    // and updateAddViewAndData still runs for the earlier ones.
                    if (factSize >= 9) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_nine_image),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mPicData.add(model.getFilePath());
                } else if (FileUtils.isAudio(model.getName())) {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_RECORD));
                } else if (FileUtils.isVideo(model.getName())) {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_VIDEO));
                } else {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_FILE));
                }
            }
            updateAddViewAndData();
        }
    }

    private MyEditListView commonAddListview;
    private List<CommonAddModel> commonAddModels;
    private CommonAddListAdapter commonAddListAdapter;

    // Shared with both adapters, which post messages to it; scrollToBottom also posts its scroll
    // through it. Only what 4097 is handled, and only when the grid list has exactly two entries.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4097:
                    //如果只剩一张图，而且commonListAdapter道德数量为0
                    if (mPicData.size() == 2) {
                        mPicData.remove("minus");
                        //判断有没有其他数据，如果有，不现实"minus"
                        if (commonAddModels.size() == 0) {
                            mPicAdapter.changeShowDelete();
                            commonAddListAdapter.changeShowDelete();
                        }
                    }
                    break;
            }
        }
    };

    // Turns a returned CardLocation into a location attachment, mapping latitude to X and
    // longitude to Y. The task's own locationX and locationY fields are left unchanged.
    private void updateLocation(Intent data) {
        CardLocation location = data.getParcelableExtra("location");
        if (location != null) {
            LocationAddModel locationAddModel = new LocationAddModel();
            locationAddModel.setLocationX(location.getLatitude());
            locationAddModel.setLocationY(location.getLongitude());
            locationAddModel.setLocationName(location.getLocationName());
            locationAddModel.setLocationAddress(location.getLocationTitle());
            commonAddModels.add(CommonAddUtils.convertFromLocationAddModel(locationAddModel));
            updateAddViewAndData();
        }
    }


    // Asks for an outer link in a dialog. An empty entry shows a hint and keeps the dialog open; a
    // non-empty one is resolved through toGetNewsInfo and the dialog closes.
    @SuppressLint("InflateParams")
    private void createDialogShow() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.find_dialog_view, null);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
        DialogUtils.createViewDialog(this, 0, view, R.string.find_out_url_hint, 0,
                getString(R.string.sure),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText etOutUrl = (EditText) view.findViewById(R.id.etOutUrl);
                        etOutUrl.requestFocus();
                        String inputUrl = etOutUrl.getText().toString();
                        if (StringUtils.isEmpty(inputUrl)) {
                            Toast.makeText(TaskEditActivity.this, getResources().getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG).show();
                        } else {
                            toGetNewsInfo(inputUrl);
                            dialog.dismiss();
                        }

                    }
                },
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    // Posts the link to the news-info endpoint. A returned "news" object becomes an outer-link
    // attachment, and a grid holding only "plus" then gains a "minus" tile. A missing "news"
    // object adds nothing.
    private void toGetNewsInfo(String inputUrl) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/sharnews/get-news-info.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("url", inputUrl);
            params.put("customUuid", "customUuid");
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext,
                    true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {

                        JSONObject page = payload.optJSONObject("news");
                        if (page == null) {
                            return;
                        }

                        Gson gson = new Gson();
                        Type type = new TypeToken<FindOuterLinkModel>() {
                        }.getType();
                        FindOuterLinkModel findOuterLinkModel = gson.fromJson(page.toString(), type);
                        commonAddModels.add(CommonAddUtils.convertFromFindOuterLinkModel(findOuterLinkModel));

                        commonAddListAdapter.updateData(commonAddModels);
                        if (mPicData.size() == 1) {
                            if (commonAddModels.size() > 0) {
                                mPicData.add("minus");
                                mPicAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }

    // Tapping an attachment plays recordings and previews videos; other attachment types do
    // nothing on tap.
    class MyOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonAddModel commonAddModel = commonAddModels.get(position);
            if (commonAddModel.getType() == CommonAddUtils.ADD_RECORD) {
                doAudioModel(commonAddModel);
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO) {
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                intent.putExtra("model", new VideoFileModel(commonAddModel));
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    }


    /**
     * 处理音频
     *
     * @param model
     */
    public void doAudioModel(CommonAddModel model) {
        // An empty URL shows an error toast. Otherwise playback goes through a URI resolved inside
        // the "audio" cache directory.
        if (model != null && !"".equals(model.getUrl())) {
            String root = StorageUtils.getIndividualCacheDirectory(this, "audio").getAbsolutePath();
            Uri playUri = mMediaManager.getAacUri(root, model.getUrl());
            Intent intent = new Intent(this, M4aPlayActivity.class);
            intent.putExtra("url", playUri.toString());
            startActivity(intent);
        } else {
            Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 滑动到底部
     */
    public void scrollToBottom(final View scroll, final View inner) {

        // Sleeps 500 ms on a background thread before posting the scroll to the main thread,
        // giving the lists time to re-measure. The offset is clamped at zero: content 1800 high in
        // a 1200 view scrolls to 600, and shorter content stays at 0.
        mPicGrid.setFocusable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @SuppressLint("NewApi")
                    public void run() {
                        int offset = inner.getMeasuredHeight()
                                - scroll.getHeight();
                        if (offset < 0) {
                            offset = 0;
                        }
                        scroll.scrollTo(0, offset);
                    }
                });
            }
        }).start();

    }


    /**
     * 滑动到指定视图
     */
    public void scrollToTop(final ScrollView scroll, final View inner) {


        // Both screen positions are measured now, and the smooth scroll by their difference runs
        // 100 ms later.
        final int[] location1 = new int[2];
        final int[] location2 = new int[2];
        scroll.getLocationOnScreen(location1);
        inner.getLocationOnScreen(location2);
        LogUtils.d("height === " + (location2[1] - location1[1]));
        scroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll.smoothScrollBy(0, location2[1] - location1[1]);
            }
        }, 100);
    }


    // Pushes the attachment list to its adapter, then moves both markers to the end of the grid,
    // adding any that are missing, whenever there is anything to show. For example, [plus] with
    // one attachment becomes [plus, minus], and [a, plus, minus] keeps its order.
    private void updateAddViewAndData(){
        commonAddListAdapter.updateData(commonAddModels);
        if(mPicData.size()>0||commonAddModels.size()>0){
            mPicData.remove("plus");
            mPicData.add("plus");
            mPicData.remove("minus");
            mPicData.add("minus");
            mPicAdapter.notifyDataSetChanged();
        }
    }

    // Asks for a video name in a dialog that cannot be cancelled. An empty name shows a toast and
    // opens a fresh dialog; a name attaches the video with ".mp4" appended; "删除" deletes the file
    // at the model's URL instead.
    private void showVideoDialog(final CommonAddModel model) {
        final EditText editText = new EditText(this);
        editText.setText(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO));
        Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_video_name, 0, "确认",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface d, int whichButton) {
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            ToastUtils.show(TaskEditActivity.this, getString(R.string.video_name_null), Toast.LENGTH_SHORT);
                            showVideoDialog(model);
                        } else {
                            model.setTitle(editText.getText().toString() + ".mp4");
                            commonAddModels.add(model);
                            updateAddViewAndData();
                        }
                    }
                },
                "删除",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FileUtils.deleteFile(model.getUrl());
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        editText.setSelection(editText.getText().toString().length());
    }


    // Same flow for recordings: the name plus ".m4a" becomes both file names, and a grid holding
    // only "plus" gains "minus" once the attachment is added.
    private void showAudioDialog(final AudioModel model) {
        final EditText editText = new EditText(this);
        editText.setText(getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
        Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_audio_name, 0, "确认",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface d, int whichButton) {
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            ToastUtils.show(TaskEditActivity.this, getString(R.string.audio_name_null), Toast.LENGTH_SHORT);
                            showAudioDialog(model);
                        } else {
                            model.setOriginalFileName(editText.getText().toString() + ".m4a");
                            model.setFileName(editText.getText().toString() + ".m4a");
                            commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
                            commonAddListAdapter.updateData(commonAddModels);
                            if (mPicData.size() == 1) {
                                if (commonAddModels.size() > 0) {
                                    mPicData.add("minus");
                                    mPicAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                },
                "删除",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FileUtils.deleteFile(model.getUrl());
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        editText.setSelection(editText.getText().toString().length());
    }

    // Next number for a default name: 1 plus the count of attachments of that type, so two
    // existing videos give 3.
    private int getTypeNum(int type) {
        int num = 1;
        if (commonAddModels != null && commonAddModels.size() > 0) {
            for (CommonAddModel item : commonAddModels) {
                if (item.getType() == type) {
                    num = num + 1;
                }
            }
        }
        return num;
    }
}
