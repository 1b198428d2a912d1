/*
 * Lets the user compose one post as an article, a vote or an activity, with pictures, attachments,
 * labels and a visibility circle, and then upload it. onCreate builds the views, restores a saved
 * draft and then applies intent extras and defaults chosen by FindConstant.FROM_WHERE. Later
 * onActivityResult calls merge picked pictures into mPicData, which also holds the "plus" and
 * "minus" grid markers, and other items into commonAddModels. The done action runs doSubmit, which
 * validates the form picked by shareType and starts an AsyncTask. That task builds the request
 * parameters and hands them to toSendArticle, toSendVote or toSendActivity, which post them,
 * record the result and finish. onDestroy stores a draft unless isSuccessful was set by a
 * successful send.
 */
package com.quadania.tw.activity.square;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.component.media.MediaManager;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.ImageEditActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.square.media.AudioM4aActivity;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.helper.SquareDealDBHelper;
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
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.FindNewSaveModel;
import com.quadania.tw.model.FindOuterLinkModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.LocationAddModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.richtext.edit.OnActionRecorderListener;
import com.quadania.tw.richtext.edit.RecordActionView;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CommonAddPopupWindow;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.FlowLayout;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.datedialog.DateTimePickerDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewDocumentActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Built in initView with mOnActionRecorderListener attached, so a finished recording reaches
     * showAudioDialog rather than going straight into the attachment list.
     */
    private RecordActionView mRecordActionView;

    /**
     * Turns a finished recording into an AudioModel and asks for a name before it is added. The
     * uri keeps its scheme for setUrl, while the File is built from the bare path, so that size
     * and name come from the file on disk.
     */
    OnActionRecorderListener mOnActionRecorderListener = new OnActionRecorderListener() {

        @Override
        public void onFinish(String uri, long millDuration) {
            // The timestamp only feeds the default "Audio_...m4a" original name. When the user
            // confirms, showAudioDialog replaces that name with the text they typed plus ".m4a".
            String time = TimeUtils.genTimeDataName(
                    System.currentTimeMillis(), System.currentTimeMillis());
            AudioModel model = new AudioModel();
            File file = new File(uri.replace("file://", ""));
            if (file != null) {
                model.setFileSize(file.length());
                model.setFileName(file.getName());
            }
            model.setUrl(uri);
            model.setOriginalFileName("Audio_" + time
                    + ".m4a");
            model.setMediaType("audio");
            showAudioDialog(model);

        }
    };

    private EditText edtTitle, etActivityDetail;
    private View activityMiddleView, voteMiddleView;
    private ImageView vote_img, activity_img;
    private RelativeLayout reLabels;
    private RelativeLayout relVisibleCircle;
    private TextView tvGroupName;
    private LinearLayout middle_content, llDeadLine, llIsMoreChoice, llAddMoreOption,
            llSetVisible, llIsAnonymous, llOptionOne, llOptionTwo, llOptionAdd,llIsAllowShare,
            llIsUsingUnread, llIsOpenUnReadResult;

    // 投票view
    private EditText etOptionOne, etOptionTwo;
    private RadioButton rbIsVisible, rbIsAnonymous, rbIsMoreChoice;
    /**
     * Every vote option input in display order, starting with the two fixed options.
     * getVoteContent requires each one to be non-blank, and SubmitVoteTask sends them as
     * optionList[j]. The list stays null until the vote form is first opened.
     */
    private List<EditText> mEditTexts;

    // 活动
    private LinearLayout llSignStartTime, llSignEndTime, llIsAttend;
    private TextView tvSignStartTime, tvSignEndTime;
    private EditText etAttendPerson;
    private RadioButton rb1IsAttend,rbIsAllowShare,rbIsUsingUnread,rbIsOpenUnReadResult;
    /**
     * Text such as year, R.string.year, month, R.string.month, day, R.string.day and a time,
     * written by toInitNowDate. The form's TextViews are seeded from it, and the onClick locals of
     * the same name shadow it.
     */
    private String signStartTime = "";
    private String signEndTime = "";

    private TaskPicListAdapter mPicAdapter;
    /**
     * Picture paths or URLs, followed by the marker strings "plus" and "minus" that the grid shows
     * as add and delete cells. The code keeps the markers at the end, and the upload loops and
     * toSaveMyData skip or strip them.
     */
    private ArrayList<String> mPicData;
    private ExpandableHeightGridView mPicGrid;
    private CommonAddPopupWindow commonAddPopupWindow;
    private MyEditListView commonAddListview;
    private CommonAddListAdapter commonAddListAdapter;
    private ScrollView mScroll;
    private FlowLayout flLabels;
    private MediaManager mMediaManager;
    private LayoutInflater mInflater;
    private TextView removeActivityTv, removeVoteTv, tvDate;
    private View mInner, mVisibleLine;
    private CompanyInfoModel defaultCompanyInfo;

    /**
     * Values for shareType. ARTICLE is 0, which is also the int default, so a fresh screen submits
     * an article.
     */
    private static final int VOTE = 1, ACTIVITY = 2;
    /**
     * Request codes for the visibility picker, the picture preview and the label picker;
     * onActivityResult switches on them along with the ConstantParams codes.
     */
    private static final int RESULT_GROUP = 0x01;
    private static final int RESULT_PIC_CHANGE = 10;
    private static final int LABEL_FLAG = 5;
    private static final int ARTICLE = 0;

    /**
     * Which form is active. It is toggled by the vote and activity buttons, reset to ARTICLE by
     * the remove buttons, and read by doSubmit to pick the validator.
     */
    private int shareType;

    /**
     * Shared by the three submit tasks. Each task's onPreExecute assigns it, and it is dismissed
     * by the send handler's onFinish, by the no-network branch of each toSend method, or by
     * showSendFailed.
     */
    private Dialog mProgressDialog;
    /**
     * Creation time in milliseconds, fixed once per onCreate and sent as clientId with every
     * submit from this instance, so a retry after a failure carries the same value.
     */
    private String mClientId;
    private String mImgFile;

    private List<CommonAddModel> commonAddModels;

    /**
     * Receiver type sent to the server. The code sets "FRN_PUBL", "GROUP" and "COMPANY", or
     * whatever the visibility picker returns. receiverIds is sent only when the value is neither
     * "FRN_PUBL" nor "ALL".
     */
    private String visibleType = "FRN_PUBL";// 可见范围
    /**
     * Display names and ids of the chosen circle. tempIds is sent as receiverIds and saved in the
     * draft as arrangeId, and for "GROUP" it is resolved against GroupDBHelper.
     */
    private String tempNames = "";
    private String tempIds = "";
    /**
     * When this is "TECHNOLOGY", the square endpoint becomes add-item-technology and the "type"
     * parameter is left out of article and activity requests. The value is also stored as the
     * category of local rows.
     */
    private String from_flag = "";
    private ArrayList<GroupModel> mGroupList;
    /**
     * Becomes true only after a send handler accepts the response. onDestroy checks it so that a
     * published post does not leave a draft behind.
     */
    private boolean isSuccessful = false;
    /**
     * Comma-separated topic ids from the server's response content. toInsertNewSquareModel writes
     * one local row per id.
     */
    private String topicIds = "";
    private int topicId;
    private String titleName = "";
    private String companyId = "";
    private String squareId = "";
    private String edgeGraphUrl;
    private String menuId = "";
    /**
     * 0 or 1, sent as usingUnread. While it is 0, the open-result switch can't be turned on, and
     * turning it off also clears isOpenUnReadResult.
     */
    private int isUsingUnread = 0;
    private int isOpenUnReadResult = 0;
    /**
     * Starts at 1, so sharing is allowed unless the user turns it off or the recruit-notice title
     * check in initData sets it to 0.
     */
    private int isAllowShare = 1;
    // 投票内容
    private String isMoreChoice = "RADIO";
    /**
     * Sent as the strings "true" or "false": isVisible as allowLookResult and isAnonymous as
     * allowLookDetail.
     */
    private boolean isVisible = false, isAnonymous = false;
    // 标签内容
    private String myLabels;
    /**
     * Number shown in the hint of the next added vote option. It starts at 3 because the two fixed
     * options come first, and toUpdate renumbers it after a deletion.
     */
    private int position = 3;
    /**
     * Sent as whetherBowOut for activities. It is toggled by the attend switch and starts true.
     */
    private boolean isAttend = true;
    private View read_part_layout;//阅读部分

    /**
     * The call order matters. initView creates the adapters bound to commonAddModels and the
     * handler. initData then creates the picture list, restores the draft into these structures
     * and reads the intent. initAction wires the remaining rows last.
     */
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_new_document);

        // Created before initData so the visibility picker has a list even when neither the draft
        // nor the intent supplies groups.
        mGroupList = new ArrayList<GroupModel>();
        mClientId = System.currentTimeMillis() + "";
        initActionBar();
        initView();
        initBottomView();
        initData();
        initAction();
    }

    /**
     * Sets the title that initData later compares with R.string.recruit_notice when it decides
     * whether to hide the share switch.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.new_document));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Validates the article form and starts SubmitArticleTask. isFastDoubleClick silently drops a
     * repeated tap. The title must be non-blank after trimming and at most 40 characters counted
     * untrimmed, and the body at most 10000. For example, a title of two spaces shows the title
     * hint, and a 41-character title shows the length toast.
     */
    public void getArticleContent() {
        CommonMethod.hidenKeyborad(etActivityDetail);
        CommonMethod.hidenKeyborad(edtTitle);
        if (!Utils.isFastDoubleClick()) {
            // 校验文章标题
            if (edtTitle.getText() != null
                    && (edtTitle.getText() == null || !""
                            .equals(edtTitle.getText().toString().trim()))) {
                // 文章标题长度为40个字符
                if (edtTitle.getText() != null && edtTitle.getText().length() > 40) {
                    Toast.makeText(this, getString(R.string.input_title_length),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etActivityDetail.getText() != null
                        && etActivityDetail.getText().length() > 10000) {
                    Toast.makeText(this, getString(R.string.input_content_length),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The hidden keyboard and the passed checks come first, because the task's
                // onPreExecute reads the fields at once on the UI thread.
                new NewDocumentActivity.SubmitArticleTask().executeNew();

            } else {
                Toast.makeText(this,
                        getString(R.string.input_document_title_hint),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * The done item in this menu is the one that onOptionsItemSelected routes to doSubmit.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    /**
     * Going Up finishes the screen, and onDestroy then saves a draft because isSuccessful is still
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                doSubmit();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Finds the shared views and sets up the attachment list. The adapter receives the same
     * commonAddModels list object and the handler, and MyOnItemClick indexes that list by row
     * position, so the adapter's order must match the list's order.
     */
    private void initView() {
        mRecordActionView = new RecordActionView(this);
        mRecordActionView.setOnActionRecorderListener(mOnActionRecorderListener);
        mMediaManager = MediaManager.getInstance();
        mInflater = LayoutInflater.from(this);
        etActivityDetail = (EditText) findViewById(R.id.etActivityDetail);
        edtTitle = (EditText) findViewById(R.id.edtTitle);
        tvGroupName = (TextView) findViewById(R.id.tvGroupName);
        reLabels = (RelativeLayout) findViewById(R.id.reLabels);
        relVisibleCircle = (RelativeLayout) findViewById(R.id.relVisibleCircle);
        mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
        mScroll = (ScrollView) findViewById(R.id.scroll);
        flLabels = (FlowLayout) findViewById(R.id.flLabels);
        mInner = findViewById(R.id.inner);
        mVisibleLine = findViewById(R.id.mVisibleLine);
        llIsAllowShare = (LinearLayout) findViewById(R.id.llIsAllowShare);
        rbIsAllowShare = (RadioButton) findViewById(R.id.rbIsAllowShare);
        llIsUsingUnread = (LinearLayout) findViewById(R.id.llIsUsingUnread);
        rbIsUsingUnread = (RadioButton) findViewById(R.id.rbIsUsingUnread);
        llIsOpenUnReadResult = (LinearLayout) findViewById(R.id.llIsOpenUnReadResult);
        rbIsOpenUnReadResult = (RadioButton) findViewById(R.id.rbIsOpenUnReadResult);
        read_part_layout = findViewById(R.id.read_part_layout);
        commonAddModels = new ArrayList<CommonAddModel>();
        commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);
        commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels, handler);
        // Marks the adapter as being in create or edit mode, which it reads when it builds the
        // attachment rows.
        commonAddListAdapter.setIsCreateOrEdit(true);
        commonAddListview.setAdapter(commonAddListAdapter);
        commonAddListview.setOnItemClickListener(new NewDocumentActivity.MyOnItemClick());

    }

    /**
     * 初始化view
     */
    private void initBottomView() {
        // The three bottom buttons all route through onClick, which switches the middle area
        // between the article, vote and activity forms.
        findViewById(R.id.attach_root).setOnClickListener(this);
        findViewById(R.id.vote_root).setOnClickListener(this);
        findViewById(R.id.activity_root).setOnClickListener(this);
        vote_img = (ImageView) findViewById(R.id.vote_img);
        activity_img = (ImageView) findViewById(R.id.activity_img);

        // 中间布局
        middle_content = (LinearLayout) findViewById(R.id.middle_content);

    }

    /**
     * 初始化投票view
     */
    private void initVoteMiddleView() {
        // Inflated lazily on the first vote selection and then reused, so typed options and switch
        // states survive switching away and back. The deadline defaults to the end time that
        // toInitNowDate computes, two days ahead at 18:00.
        voteMiddleView = LayoutInflater.from(mContext).inflate(
                R.layout.create_vote_middle_layout, null);
        removeVoteTv = (TextView) voteMiddleView.findViewById(R.id.removeVoteTv);
        llOptionOne = (LinearLayout) voteMiddleView.findViewById(R.id.llOptionOne);
        llOptionTwo = (LinearLayout) voteMiddleView.findViewById(R.id.llOptionTwo);
        etOptionOne = (EditText) voteMiddleView.findViewById(R.id.etOptionOne);
        etOptionTwo = (EditText) voteMiddleView.findViewById(R.id.etOptionTwo);
        llOptionAdd = (LinearLayout) voteMiddleView.findViewById(R.id.llOptionAdd);
        llAddMoreOption = (LinearLayout) voteMiddleView.findViewById(R.id.llAddMoreOption);
        llDeadLine = (LinearLayout) voteMiddleView.findViewById(R.id.llDeadLine);
        tvDate = (TextView) voteMiddleView.findViewById(R.id.tvDate);
        rbIsVisible = (RadioButton) voteMiddleView.findViewById(R.id.rbIsVisible);
        llIsMoreChoice = (LinearLayout) voteMiddleView.findViewById(R.id.llIsMoreChoice);
        llIsAnonymous = (LinearLayout) voteMiddleView.findViewById(R.id.llIsAnonymous);
        rbIsAnonymous = (RadioButton) voteMiddleView.findViewById(R.id.rbIsAnonymous);
        rbIsMoreChoice = (RadioButton) voteMiddleView.findViewById(R.id.rbIsMoreChoice);
        llSetVisible = (LinearLayout) voteMiddleView.findViewById(R.id.llSetVisible);

        removeVoteTv.setOnClickListener(this);
        llDeadLine.setOnClickListener(this);
        llSetVisible.setOnClickListener(this);
        llAddMoreOption.setOnClickListener(this);
        llIsAnonymous.setOnClickListener(this);
        llIsMoreChoice.setOnClickListener(this);

        // Seeded with the two fixed inputs so that validation and parameter building treat them
        // like the added rows.
        mEditTexts = new ArrayList<EditText>();
        mEditTexts.add(etOptionOne);
        mEditTexts.add(etOptionTwo);

        // Overwrites the signStartTime and signEndTime fields as a side effect before the deadline
        // text is taken from signEndTime.
        toInitNowDate();
        tvDate.setText(signEndTime);
    }

    /**
     * Builds two display times from the current clock, tomorrow at 09:00 and the day after at
     * 18:00. Each date is formatted as "yyyy-MM-dd HH:mm" and then cut by index: [0,4) is the
     * year, [5,7) the month and [8,10) the day. The parts are joined with the R.string.year, month
     * and day markers, and the formatted hour is discarded.
     */
    private void toInitNowDate() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 设置开始报名时间
        Date signStartDate = CommonMethod.getDateAfter(date, 1);
        String signDeepStartDate = myFormatter.format(signStartDate);
        String signStartYear = signDeepStartDate.substring(0, 4);
        String signStartMonth = signDeepStartDate.substring(5, 7);
        String signStartDay = signDeepStartDate.substring(8, 10);
        signStartTime = signStartYear + getResources().getString(R.string.year) + signStartMonth
                + getResources().getString(R.string.month) + signStartDay
                + getResources().getString(R.string.day) + " 09:00";

        // 设置结束报名时间
        Date signEndDate = CommonMethod.getDateAfter(date, 2);
        String signDeepEndDate = myFormatter.format(signEndDate);
        String signEndYear = signDeepEndDate.substring(0, 4);
        String signEndMonth = signDeepEndDate.substring(5, 7);
        String signEndDay = signDeepEndDate.substring(8, 10);
        signEndTime = signEndYear + getResources().getString(R.string.year) + signEndMonth
                + getResources().getString(R.string.month) + signEndDay
                + getResources().getString(R.string.day) + " 18:00";
    }

    /**
     * 初始化活动view
     */
    private void initActivityMiddleView() {
        // Inflated lazily and reused like the vote form. Its default times put the start one day
        // before the end, so toCompareTime returns -1 and the first submit passes the time check.
        activityMiddleView = LayoutInflater.from(mContext).inflate(
                R.layout.create_activity_middle_layout, null);
        removeActivityTv = (TextView) activityMiddleView.findViewById(R.id.removeActivityTv);
        // 报名开始时间
        tvSignStartTime = (TextView) activityMiddleView.findViewById(R.id.tvSignStartTime);
        // 报名结束时间
        tvSignEndTime = (TextView) activityMiddleView.findViewById(R.id.tvSignEndTime);
        llSignStartTime = (LinearLayout) activityMiddleView.findViewById(R.id.llSignStartTime);
        llSignEndTime = (LinearLayout) activityMiddleView.findViewById(R.id.llSignEndTime);
        etAttendPerson = (EditText) activityMiddleView.findViewById(R.id.etAttendPerson);
        llIsAttend = (LinearLayout) activityMiddleView.findViewById(R.id.llIsAttend);
        rb1IsAttend = (RadioButton) activityMiddleView.findViewById(R.id.rb1IsAttend);

        removeActivityTv.setOnClickListener(this);
        llSignStartTime.setOnClickListener(this);
        llSignEndTime.setOnClickListener(this);
        llIsAttend.setOnClickListener(this);

        toInitNowDate();
        tvSignStartTime.setText(signStartTime);
        tvSignEndTime.setText(signEndTime);

    }

    /**
     * Restores a draft from the store that toSaveMyData wrote. The key choice must match the save
     * and delete calls: FROM_WHERE 1 uses getLastData with the article key, announcements use the
     * group store with the notice key, and everything else uses the group store with the article
     * key. It runs before the intent extras are read, so those extras override the draft.
     */
    private void initDraftData() {
        FindNewSaveModel detailModle = null;
        if (FindConstant.FROM_WHERE == 1) {
            detailModle = ConstantParams.getLastData(this,
                    "find_create_new_article");
        } else if (FindConstant.IS_ANNOUNCEMENT) {
            detailModle = ConstantParams.getLastGroupData(this,
                    "find_create_new_notice");
        } else {
            detailModle = ConstantParams.getLastGroupData(this,
                    "find_create_new_article");
        }

        if (detailModle != null) {
            if (!StringUtils.isEmpty(detailModle.getTitle())) {
                edtTitle.setText(detailModle.getTitle());
            }
            if (!StringUtils.isEmpty(detailModle.getContent())) {
                etActivityDetail.setText(detailModle.getContent());
            }
            String pics = detailModle.getImageUrls();
            if (!TextUtils.isEmpty(pics)) {
                // String.split drops trailing empty strings, so the "a.jpg,b.png," form that
                // toSaveMyData writes yields exactly two paths.
                String[] picArr = pics.split(",");
                if (picArr != null && picArr.length > 0) {
                    for (int i = 0; i < picArr.length; i++) {
                        mPicData.add(picArr[i]);
                    }

                }
            }

            String commonAddModelStr = detailModle.getCommonAddModels();
            if (!TextUtils.isEmpty(commonAddModelStr)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<CommonAddModel> type at
                // runtime so Gson can build the typed list.
                Type listType = new TypeToken<List<CommonAddModel>>() {
                }.getType();
                // Reads back the JSON array that toSaveMyData builds from each model's getJson(),
                // so those keys have to match what Gson maps onto CommonAddModel's fields.
                List<CommonAddModel> models = gson.fromJson(commonAddModelStr, listType);
                if (models != null) {
                    commonAddModels.addAll(models);
                }
            }

            if (!StringUtils.isEmpty(detailModle.getMyLabels())) {
                myLabels = detailModle.getMyLabels();
            }
            if (detailModle.getArrangeName() != null) {
                tvGroupName.setText(detailModle.getArrangeName());
            }
            if (detailModle.getArrangeId() != null) {
                tempIds = detailModle.getArrangeId();
            }
            if (detailModle.getVisibleType() != null) {
                visibleType = detailModle.getVisibleType();
                // For a group circle, the names and GroupModel list are rebuilt from the local
                // database using the saved ids, and the database is opened before and closed after
                // the lookups.
                if ("GROUP".equals(visibleType)) {
                    GroupDBHelper memberDb = GroupDBHelper.getInstance();
                    memberDb.openDatabase();
                    tempNames = memberDb.getGroupNamesByIds(tempIds);
                    mGroupList = memberDb.getGroups(tempIds);
                    memberDb.closeDatabase();
                }
            }

            // These track drawables are replaced shortly afterwards, because initData sets save_1
            // or save_0 from the same ints once this method returns.
            if (detailModle.getUsingUnread() == 1) {
                rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_on);
                rbIsUsingUnread.setChecked(true);
                isUsingUnread = 1;
            } else {
                rbIsUsingUnread.setBackgroundResource(R.drawable.switch_track_off);
                rbIsUsingUnread.setChecked(false);
                isUsingUnread = 0;
            }

            if (detailModle.getOpenUnreadResult() == 1) {
                rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_on);
                rbIsOpenUnReadResult.setChecked(true);
                isOpenUnReadResult = 1;
            } else {
                rbIsOpenUnReadResult.setBackgroundResource(R.drawable.switch_track_off);
                rbIsOpenUnReadResult.setChecked(false);
                isOpenUnReadResult = 0;
            }

        }

        // Runs whether or not a draft existed. It refreshes the attachment list and adds the grid
        // markers when there are pictures or attachments.
        updateAddViewAndData();

    }

    /**
     * Plays a recorded or attached audio item. An item with a null model or an empty URL gets a
     * toast. Otherwise MediaManager resolves a playable Uri under the per-app "audio" cache
     * directory, and M4aPlayActivity receives it as the "url" extra.
     */
    public void doAudioModel(CommonAddModel model) {
        if (model == null || "".equals(model.getUrl())) {
            Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT).show();
            return;
        }
        File rootPath = StorageUtils.getIndividualCacheDirectory(this, "audio");
        Uri playUri = mMediaManager.getAacUri(rootPath.getAbsolutePath(), model.getUrl());
        Intent intent = new Intent(this, M4aPlayActivity.class);
        intent.putExtra("url", playUri.toString());
        startActivity(intent);
    }

    /**
     * Creates the picture list and grid, restores the draft and then applies intent extras. It
     * then sets the switch drawables and the visibility defaults chosen by
     * FindConstant.FROM_WHERE, and finally renders the labels.
     */
    private void initData() {
        mPicData = new ArrayList<String>();
        mPicAdapter = new TaskPicListAdapter(mContext, mPicData, handler);
        mPicGrid.setAdapter(mPicAdapter);
        mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 indexes mPicData directly, because the adapter was built on the same list,
                // so the marker cells report "plus" or "minus".
                String url = mPicData.get(arg2);
                if (url.equals("plus")) {
                    showAttachDialog();
                } else if (url.equals("minus")) {
                    mPicAdapter.changeShowDelete();
                    // The delete marker toggles delete mode on the picture grid and the attachment
                    // list together.
                    commonAddListAdapter.changeShowDelete();
                } else {
                    // The markers are removed before the preview opens. Because the markers sit at
                    // the end of mPicData, the index of the tapped picture arg2 is the same in the
                    // stripped list, so the preview opens on that picture. The preview's result
                    // comes back as RESULT_PIC_CHANGE.
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.addAll(mPicData);
                    urls.remove("minus");
                    urls.remove("plus");
                    Intent intent = ConstantParams.getBigImageChooseListIntent(mContext,
                            urls, urls,
                            PxUtils.dip2px(NewDocumentActivity.this, 70),
                            PxUtils.dip2px(NewDocumentActivity.this, 70), arg2);
                    startActivityForResult(intent, RESULT_PIC_CHANGE);
                    overridePendingTransition(R.anim.zoom_in, 0);
                }
            }
        });

        // The draft is restored here, so the extras below and the FROM_WHERE defaults overwrite
        // its labels and, for FROM_WHERE 1, 2, 3 or 6, its visibility.
        initDraftData();

        Intent intent = getIntent();
        if (intent.hasExtra("title")) {
            String title = intent.getStringExtra("title");
            // A "title" extra is used as the label list, not as the post title, and replaces any
            // labels from the draft.
            myLabels = title;
        }
        if (intent.hasExtra("from_flag")) {
            from_flag = intent.getStringExtra("from_flag");
        }// 当 from_flag 为 TECHNOLOGY的时 是科技文章

        if (intent.hasExtra("titleName")) {
            titleName = intent.getStringExtra("titleName");

        }
        if (intent.hasExtra("companyId")) {
            companyId = intent.getStringExtra("companyId");

        }
        if (intent.hasExtra("menuId")) {
            menuId = intent.getStringExtra("menuId");
        }
        if (intent.hasExtra("topicId")) {
            topicId = intent.getIntExtra("topicId", 0);
        }

        // Outer links passed in by the caller are converted and appended after any attachments
        // from the draft.
        if (intent.hasExtra("outerLinkModel")) {
            ArrayList<FindOuterLinkModel> outerLinkModels = intent
                    .getParcelableArrayListExtra("outerLinkModel");
            if (outerLinkModels != null) {
                List<CommonAddModel> models = CommonAddUtils
                        .convertFromFindOuterLinkModels(outerLinkModels);
                if (models != null) {
                    commonAddModels.addAll(models);
                }

            }

        }
        // The switches are drawn from the fields, which hold defaults or draft values at this
        // point, using the save_1 and save_0 drawables that the onClick toggles also use.
        if (isAllowShare == 1) {
            rbIsAllowShare.setBackgroundResource(R.drawable.save_1);
            rbIsAllowShare.setChecked(true);
        } else {
            rbIsAllowShare.setBackgroundResource(R.drawable.save_0);
            rbIsAllowShare.setChecked(false);
        }
        if (isUsingUnread == 1) {
            rbIsUsingUnread.setBackgroundResource(R.drawable.save_1);
            rbIsUsingUnread.setChecked(true);
        } else {
            rbIsUsingUnread.setBackgroundResource(R.drawable.save_0);
            rbIsUsingUnread.setChecked(false);
        }
        if (isOpenUnReadResult == 1) {
            rbIsOpenUnReadResult.setBackgroundResource(R.drawable.save_1);
            rbIsOpenUnReadResult.setChecked(true);
        } else {
            rbIsOpenUnReadResult.setBackgroundResource(R.drawable.save_0);
            rbIsOpenUnReadResult.setChecked(false);
        }
        edtTitle.setHint(getResources().getString(R.string.input_document_title_hint));
        etActivityDetail.setHint(getResources().getString(R.string.document_detail_hint));
        // When the bar title text equals R.string.recruit_notice, the share row is hidden and
        // sharing is turned off, so the request carries allowShare 0.
        if (getSupportActionBar().getTitle().equals(getResources().getString(R.string.recruit_notice))) {
            llIsAllowShare.setVisibility(View.GONE);
            isAllowShare = 0;
        }

        // Group contexts: the circle is fixed to the group passed in, and the send methods post to
        // the group announcement or share endpoints. With no groupId, mGroupList keeps its earlier
        // value.
        if (FindConstant.FROM_WHERE == 2 || FindConstant.FROM_WHERE == 3) {
            visibleType = "GROUP";
            tempIds = getIntent().getStringExtra("groupId");
            tempNames = getIntent().getStringExtra("groupName");
            if (!TextUtils.isEmpty(tempIds)) {
                GroupDBHelper memberDb = GroupDBHelper.getInstance();
                memberDb.openDatabase();
                mGroupList = memberDb.getGroups(tempIds);
                memberDb.closeDatabase();
            }
            if (!TextUtils.isEmpty(tempNames)) {
                tvGroupName.setText(tempNames);
            }
        } else if (FindConstant.FROM_WHERE == 1) {
            // 默认选中公司悦圈
            defaultCompanyInfo = SharedHelper.getDefaultCompany(this);
            if (defaultCompanyInfo == null) {
                List<CompanyInfoModel> companys = SharedHelper.getCompanyInfo(mContext);
                if (companys != null && companys.size() > 0) {
                    defaultCompanyInfo = companys.get(0);
                }

            }

            if (defaultCompanyInfo != null) {
                tempIds = defaultCompanyInfo.getCompanyUuid();
                tempNames = defaultCompanyInfo.getCompanyName();
                visibleType = "COMPANY";
                if (!TextUtils.isEmpty(tempNames)) {
                    tvGroupName.setText(tempNames);
                }
            } else {
                visibleType = "FRN_PUBL";
                tvGroupName.setText(R.string.all_friends);

            }
        }
        else if(FindConstant.FROM_WHERE == 5){
            relVisibleCircle.setVisibility(View.GONE);
            mVisibleLine.setVisibility(View.GONE);
            read_part_layout.setVisibility(View.GONE);
        }
        else if (FindConstant.FROM_WHERE == 6) {
            findViewById(R.id.vote_root).setVisibility(View.GONE);
            findViewById(R.id.activity_root).setVisibility(View.GONE);
            ImageView attach_img = (ImageView) findViewById(R.id.attach_img);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attach_img
                    .getLayoutParams();
            params.leftMargin = PxUtils.dip2px(mContext, 12);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            attach_img.setLayoutParams(params);
            // 设置科技默认权限圈是公司
            defaultCompanyInfo = SharedHelper.getCompanyInfoByUuid(this,
                    FindConstant.FIND_MENU_COMPANY_ID);
            if (defaultCompanyInfo == null) {
                List<CompanyInfoModel> companys = SharedHelper.getCompanyInfo(mContext);
                if (companys != null && companys.size() > 0) {
                    defaultCompanyInfo = companys.get(0);
                }
            }
            if (defaultCompanyInfo != null) {
                tempIds = defaultCompanyInfo.getCompanyUuid();
                tempNames = defaultCompanyInfo.getCompanyName();
                if (!TextUtils.isEmpty(tempNames)) {
                    tvGroupName.setText(tempNames);
                }
            }
            // Set to "COMPANY" even when no company was found; tempIds and tempNames then keep
            // their earlier values.
            visibleType = "COMPANY";
        }

        // 发布标签
        toInitLabelViews(myLabels);

        // Places the caret after a restored title so that typing continues at its end.
        String title = edtTitle.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            edtTitle.setSelection(title.length());
        }
    }

    private void initAction() {
        relVisibleCircle.setOnClickListener(this);
        reLabels.setOnClickListener(this);
        llIsAllowShare.setOnClickListener(this);
        llIsUsingUnread.setOnClickListener(this);
        llIsOpenUnReadResult.setOnClickListener(this);
    }

    /**
     * 显示发布选择type dialog
     */
    private void showAttachDialog() {
        InputMethodUtils.closeInputMethod(this);
        if (commonAddPopupWindow == null) {
            commonAddPopupWindow = new CommonAddPopupWindow(this,
                    itemsOnClick, mPicData);
        } else {
            commonAddPopupWindow.updateData(mPicData);
        }
        commonAddPopupWindow.showAtLocation(findViewById(R.id.scroll),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Created up front for every click, but only the visibility and label branches fill it in
        // and start an activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.attach_root:
                showAttachDialog();
                break;
            case R.id.relVisibleCircle:// 可见范围
                // The picker receives the current choice so that it can preselect it, and it
                // returns names, ids, type and pick under RESULT_GROUP.
                intent.setClass(this, SquareVisibleCircleActivity.class);
                intent.putExtra("visibleType", visibleType);
                intent.putExtra("ids", tempIds);
                intent.putExtra("names", tempNames);
                intent.putExtra("from", 0);
                intent.putParcelableArrayListExtra("pick", mGroupList);
                startActivityForResult(intent, RESULT_GROUP);
                break;
            case R.id.vote_root:// 投票选择
                // Vote toggle. The middle area is cleared first, so at most one form is shown.
                // Tapping vote while it is active returns to the article form; otherwise the vote
                // form is shown and scrolled into view. The activity icon is reset in both cases.
                middle_content.removeAllViews();
                if (shareType == VOTE) {
                    vote_img.setBackgroundResource(R.drawable.vote_icon);
                    shareType = ARTICLE;
                } else {
                    vote_img.setBackgroundResource(R.drawable.vote_icon_selected);
                    shareType = VOTE;
                    if (voteMiddleView == null) {
                        initVoteMiddleView();
                    }
                    middle_content.addView(voteMiddleView);
                    scrollToTop(mScroll, middle_content);
                }
                activity_img.setBackgroundResource(R.drawable.activity);
                break;
            case R.id.activity_root:// 活动选择
                // Mirror of the vote branch. Both forms keep their entered values while hidden,
                // but only the form that matches shareType is submitted.
                middle_content.removeAllViews();
                if (shareType == ACTIVITY) {
                    activity_img.setBackgroundResource(R.drawable.activity);
                    shareType = ARTICLE;
                } else {
                    activity_img.setBackgroundResource(R.drawable.activity_selected);
                    shareType = ACTIVITY;
                    if (activityMiddleView == null) {
                        initActivityMiddleView();
                    }
                    middle_content.addView(activityMiddleView);
                    scrollToTop(mScroll, middle_content);
                }
                vote_img.setBackgroundResource(R.drawable.vote_icon);
                break;

            // ---------------------------活动------------------------------------
            case R.id.llSignStartTime:
                // This local shadows the field of the same name. The shown text is parsed to
                // milliseconds so that the picker opens on the current value.
                String signStartTime = tvSignStartTime.getText().toString();
                long startSignDate = DateUtils.getDateToLong(signStartTime);
                showTimeDialog(tvSignStartTime, startSignDate);
                break;
            case R.id.llSignEndTime:
                String signEndTime = tvSignEndTime.getText().toString();
                long endSignDate = DateUtils.getDateToLong(signEndTime);
                showTimeDialog(tvSignEndTime, endSignDate);
                break;
            case R.id.llIsAttend:
                if (rb1IsAttend.isChecked()) {
                    rb1IsAttend.setBackgroundResource(R.drawable.switch_track_off);
                    rb1IsAttend.setChecked(false);
                    isAttend = false;
                } else {
                    rb1IsAttend.setBackgroundResource(R.drawable.switch_track_on);
                    rb1IsAttend.setChecked(true);
                    isAttend = true;
                }
                break;

            // --------------------------------------------------------

            // ----------------------------投票------------------------------------
            case R.id.llAddMoreOption:
                // The limit is checked before adding, so extra rows stop at 18 and the vote has at
                // most 20 options with the two fixed ones. With 17 extra rows, one more is
                // allowed; at 18, the toast appears.
                if (llOptionAdd.getChildCount() > 17) {
                    Toast.makeText(this, getResources().getString(R.string.max_vote_option),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The container for extra options becomes visible when the first row is added.
                llOptionAdd.setVisibility(View.VISIBLE);
                toCreateNewOptionViews();
                break;
            case R.id.llDeadLine:
                String signDeadTime = tvDate.getText().toString();
                long deadSignDate = DateUtils.getDateToLong(signDeadTime);
                showTimeDialog(tvDate, deadSignDate);
                break;
            case R.id.llIsMoreChoice:
                if (rbIsMoreChoice.isChecked()) {
                    rbIsMoreChoice.setBackgroundResource(R.drawable.switch_track_off);
                    rbIsMoreChoice.setChecked(false);
                    isMoreChoice = "RADIO";
                } else {
                    rbIsMoreChoice.setBackgroundResource(R.drawable.switch_track_on);
                    rbIsMoreChoice.setChecked(true);
                    isMoreChoice = "CHECKBOX";
                }
                break;
            case R.id.llSetVisible:
                if (rbIsVisible.isChecked()) {
                    rbIsVisible.setBackgroundResource(R.drawable.switch_track_off);
                    rbIsVisible.setChecked(false);
                    isVisible = false;
                } else {
                    rbIsVisible.setBackgroundResource(R.drawable.switch_track_on);
                    rbIsVisible.setChecked(true);
                    isVisible = true;
                }
                break;
            case R.id.llIsAnonymous:
                if (rbIsAnonymous.isChecked()) {
                    rbIsAnonymous.setBackgroundResource(R.drawable.switch_track_off);
                    rbIsAnonymous.setChecked(false);
                    isAnonymous = false;
                } else {
                    rbIsAnonymous.setBackgroundResource(R.drawable.switch_track_on);
                    rbIsAnonymous.setChecked(true);
                    isAnonymous = true;
                }
                break;

            // --------------------------------------------------------

            case R.id.removeActivityTv:
            // Both remove links fall through to the same reset: the forms stay inflated with their
            // values, but the post goes back to being an article.
            case R.id.removeVoteTv:
                middle_content.removeAllViews();
                vote_img.setBackgroundResource(R.drawable.vote_icon);
                activity_img.setBackgroundResource(R.drawable.activity);
                shareType = ARTICLE;
                break;
            case R.id.reLabels:// 标签
                // LabelActivity receives the current labels and the "SQUARE" module, and returns
                // new labels under LABEL_FLAG.
                intent.setClass(this, LabelActivity.class);
                intent.putExtra("labels", myLabels);
                intent.putExtra("module", "SQUARE");
                intent.putExtra("from", "Article");
                startActivityForResult(intent, LABEL_FLAG);
                break;
            case R.id.llIsAllowShare:// 是否允许转发
                if (rbIsAllowShare.isChecked()) {
                    rbIsAllowShare.setBackgroundResource(R.drawable.save_0);
                    rbIsAllowShare.setChecked(false);
                    isAllowShare = 0;
                } else {
                    rbIsAllowShare.setBackgroundResource(R.drawable.save_1);
                    rbIsAllowShare.setChecked(true);
                    isAllowShare = 1;
                }
                break;
            case R.id.llIsUsingUnread:// 是否使用未读已读
                // Turning read tracking off also turns the open-result switch off, so
                // isOpenUnReadResult is 1 only while isUsingUnread is 1.
                if (rbIsUsingUnread.isChecked()) {
                    rbIsUsingUnread.setBackgroundResource(R.drawable.save_0);
                    rbIsUsingUnread.setChecked(false);
                    isUsingUnread = 0;
                    rbIsOpenUnReadResult.setBackgroundResource(R.drawable.save_0);
                    rbIsOpenUnReadResult.setChecked(false);
                    isOpenUnReadResult = 0;
                } else {
                    rbIsUsingUnread.setBackgroundResource(R.drawable.save_1);
                    rbIsUsingUnread.setChecked(true);
                    isUsingUnread = 1;
                }

                break;
            case R.id.llIsOpenUnReadResult:// 是否开放查看统计结果
                // While read tracking is off, taps on the open-result switch are ignored.
                if (isUsingUnread == 0) {
                    return;
                }
                if (rbIsOpenUnReadResult.isChecked()) {
                    rbIsOpenUnReadResult.setBackgroundResource(R.drawable.save_0);
                    rbIsOpenUnReadResult.setChecked(false);
                    isOpenUnReadResult = 0;
                } else {
                    rbIsOpenUnReadResult.setBackgroundResource(R.drawable.save_1);
                    rbIsOpenUnReadResult.setChecked(true);
                    isOpenUnReadResult = 1;
                }

                break;
        }
    }

    /**
     * Only RESULT_OK results are handled. Each request code merges its data into mPicData or
     * commonAddModels, and a final delayed scroll shows the bottom of the form. Branches that
     * return early skip that scroll.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_GROUP) {// 选中可见范围
                // 可见范围选择
                if (data == null) {
                    return;
                }
                // The picker's results replace the circle completely, including mGroupList, which
                // is passed back to the picker on its next launch.
                tempNames = data.getStringExtra("names");
                tempIds = data.getStringExtra("ids");
                visibleType = data.getStringExtra("type");
                mGroupList = data.getParcelableArrayListExtra("pick");
                if (!TextUtils.isEmpty(visibleType)) {
                    // "FRN_PUBL" shows the all-friends label; for other types an empty name list
                    // leaves the previous label in place.
                    if (visibleType.equals("FRN_PUBL")) {
                        tvGroupName.setText(getString(R.string.all_friends));
                    } else {
                        if (!TextUtils.isEmpty(tempNames)) {
                            tvGroupName.setText(tempNames);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(tempNames)) {
                        tvGroupName.setText(tempNames);
                    }
                }
            } else if (requestCode == LABEL_FLAG) {
                if (data == null) {
                    return;
                }

                // A null result clears the labels, and toInitLabelViews then removes every chip.
                myLabels = data.getStringExtra("labels");
                toInitLabelViews(myLabels);
            } else if (requestCode == ConstantParams.PiC_FROM_CAMERA) {// 从相机取图片
                // A camera shot goes through ImageEditActivity first, and the edited path comes
                // back under RESULT_PIC_EDITOR.
                mImgFile = data.getStringExtra("path");
                Intent intent = new Intent(mContext, ImageEditActivity.class);
                intent.putExtra("imgPath", mImgFile);
                startActivityForResult(intent, ConstantParams.RESULT_PIC_EDITOR);

            }  else if (requestCode == ConstantParams.RESULT_PIC_EDITOR) {// 编辑图片  输入页
                if (data != null) {
                    mImgFile = data
                            .getStringExtra("imgPath");

                    if (!TextUtils.isEmpty(mImgFile)) {

                        // Both markers are removed, the picture is added, and the markers are
                        // appended again, keeping the order pictures, "plus", "minus".
                        mPicData.remove("minus");
                        mPicData.remove("plus");
                        mPicData.add(mImgFile);
                        mPicData.add("plus");
                        mPicGrid.setVisibility(View.VISIBLE);
                        mPicData.add("minus");
                        mPicAdapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.op_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }else if (requestCode == RESULT_PIC_CHANGE) {


                // The preview returns the pictures that are left, and the grid is rebuilt from
                // them with the markers appended, so an empty result leaves only "plus" and
                // "minus".
                ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                mPicData.clear();

                mPicData.addAll(mUrls);

                mPicData.add("plus");
                mPicData.add("minus");

                mPicAdapter.notifyDataSetChanged();

            }  else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {// 从文件库选择图片
                if (data != null) {
                    // The album picker returns one of two shapes: a single imgPath when it took a
                    // camera shot, or a "selectList" of chosen paths.
                    boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
                    if (isFromCamera) {
                        mImgFile = data
                                .getStringExtra("imgPath");

                        if (!TextUtils.isEmpty(mImgFile)) {
                            mPicData.remove("plus");
                            mPicData.remove("minus");
                            mPicData.add(mImgFile);
                            mPicData.add("plus");
                            mPicData.add("minus");
                            mPicAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, getString(R.string.op_error), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {

                        ArrayList<String> selectPics = data
                                .getStringArrayListExtra("selectList");
                        if (selectPics != null && selectPics.size() > 0) {

                            mPicData.remove("plus");
                            mPicData.remove("minus");
                            mPicData.addAll(selectPics);
                            mPicData.add("plus");
                            mPicData.add("minus");
                            mPicAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }  else if (requestCode == ConstantParams.RELEVANCE_ARTICLE) {// 收藏
                // 收藏
                if (data == null) {
                    return;
                }

                // The collected post is copied field by field into a SquareDetailModle so the
                // shared converter can turn it into an attachment row.
                CollectModel collectModel = data
                        .getParcelableExtra("tran_rich_relevance_model");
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

            } else if (requestCode == ConstantParams.RELEVANCE_TASK) {// 选择日程
                // The schedule model is converted into an attachment row and the list and markers
                // are refreshed.
                ScheduleModel scheduleModel = (ScheduleModel) data
                        .getParcelableExtra("tran_relevance_task_model");
                if (scheduleModel != null) {
                    commonAddModels.add(CommonAddUtils.convertFromScheduleModel(scheduleModel));
                    updateAddViewAndData();
                }

            } else if (requestCode == ConstantParams.RELEVANCE_FILE) {
                ArrayList<MyFileModel> fileModes = data
                        .getParcelableArrayListExtra("fileModes");
                // Picked files are sorted into pictures and attachments by doFileModels.
                doFileModels(fileModes);

            } else if (requestCode == ConstantParams.RELEVANCE_DIARY) {// 选择成就
                // 选择成就
                if (data == null) {
                    return;
                }
                // The achievement model is converted into an attachment row in the same way as
                // schedules.
                AchieveModel achieveModel = (AchieveModel) data
                        .getParcelableExtra("tran_relevance_achieve_model");
                if (achieveModel != null) {
                    commonAddModels.add(CommonAddUtils.convertFromAchieveModel(achieveModel));
                    updateAddViewAndData();
                }

            }  else if (requestCode == ConstantParams.RELEVANCE_ADDRESS) {// 位置
                updateLocation(data);
            } else if (requestCode == ConstantParams.RELEVANCE_VIDEO) {// 录制视频
                // A recorded video becomes an attachment with a size in kilobytes. Its title is
                // first set from the file name and then overwritten with R.string.new_video_name,
                // a number and ".mp4". getTypeNum counts the existing videos before this one is
                // added, so with one video already present the number is 2.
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
                    addModel.setTitle(getString(R.string.new_video_name)
                            + getTypeNum(CommonAddUtils.ADD_VIDEO) + ".mp4");
                    commonAddModels.add(addModel);
                    updateAddViewAndData();
                }

            } else if (requestCode == ConstantParams.RELEVANCE_OUT_LINK) {// 添加外链
                // An outer link needs a non-blank URL; the page details are then fetched from the
                // server by toGetNewsInfo, which adds the attachment.
                String inputUrl = data.getStringExtra("out_link");
                if (StringUtils.isEmpty(inputUrl)) {
                    Toast.makeText(this, getResources().getString(R.string.outer_nodata_hint),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                toGetNewsInfo(inputUrl);
            } else if(requestCode ==ConstantParams.RELEVANCE_RECORD ){
                // The recorder returns a URI and an optional name. The timestamp name is the
                // fallback, and a non-blank name replaces both the original and the stored file
                // name.
                String uri = data.getStringExtra("uri");
                String name = data.getStringExtra("name");
                String time = TimeUtils.genTimeDataName(
                        System.currentTimeMillis(), System.currentTimeMillis());
                AudioModel model = new AudioModel();
                File file = new File(uri.replace("file://", ""));
                if (file != null) {
                    model.setFileSize(file.length());
                    model.setFileName(file.getName());
                }
                model.setUrl(uri);
                model.setOriginalFileName("Audio_" + time
                        + ".m4a");
                model.setMediaType("audio");
                if(!TextUtils.isEmpty(name)){
                    model.setOriginalFileName(name
                            + ".m4a");
                    model.setFileName(name + ".m4a");
                }

                commonAddModels.add(CommonAddUtils
                        .convertFromAudioModel(model, 5));
                commonAddListAdapter.updateData(commonAddModels);
                // A size of 1 means only "plus" is in the grid, and 0 means the grid is empty.
                // Once an attachment exists, the markers are appended so attachments can be
                // deleted too.
                if (mPicData.size() <= 1 && commonAddModels.size() > 0) {
                    if (mPicData.isEmpty()) {
                        mPicData.add("plus");
                    }
                    mPicData.add("minus");
                    mPicAdapter.notifyDataSetChanged();
                }

            }

            // Waits half a second and then scrolls to the end, so newly added pictures or
            // attachments are in view.
            scrollToBottom(mScroll, mInner);

        }
    }

    /**
     * Sorts picked files. Files of type 2 or with image names go to the picture grid, up to 9 real
     * pictures; audio, video and other files become attachments of the matching type. A new
     * picture is appended after the markers, and updateAddViewAndData then moves them back to the
     * end: [a, plus, minus] plus b becomes [a, b, plus, minus].
     */
    private void doFileModels(ArrayList<MyFileModel> fileModels) {
        if (fileModels != null && !fileModels.isEmpty()) {

            for (MyFileModel model : fileModels) {
                // The display name is normalised first, because the type checks below run on that
                // name.
                model.setName(FileUtils.getFileShowName(model.getName()));

                if (model.getFileType() == 2
                        || FileUtils.isPic(model.getName())) {

                    // Real picture count, without markers. For example, nine pictures plus "plus"
                    // and "minus" give a size of 11, which becomes 9, so the limit toast is shown.
                    int factSize = mPicData.size();
                    if (mPicData.contains("minus")) {
                        factSize--;
                    }

                    if (mPicData.contains("plus")) {
                        factSize--;
                    }

                    if (factSize >= 9) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_nine_image),
                                Toast.LENGTH_SHORT).show();
                        // Skipping here drops only this image. Later files are still handled and
                        // updateAddViewAndData runs after the loop.
                        continue;
                    }

                    mPicData.add(model.getFilePath());
                } else if (FileUtils.isAudio(model.getName())) {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model,
                            CommonAddUtils.ADD_RECORD));
                } else if (FileUtils.isVideo(model.getName())) {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model,
                            CommonAddUtils.ADD_VIDEO));
                } else {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model,
                            CommonAddUtils.ADD_FILE));
                }
            }

            updateAddViewAndData();
        }

    }

    /**
     * Wraps a picked location as an attachment: latitude goes into X, longitude into Y, and the
     * location title is used as the address.
     */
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

    /**
     * Posts an article. Group contexts use the group endpoints; otherwise a "TECHNOLOGY" from_flag
     * picks the technology endpoint. Without a network connection, the request is not sent and
     * only the progress dialog is closed.
     */
    private void toSendArticle(XHttpParams params) {
        if (XHttpHelper.checkHttp(this)) {
            String url;
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/add-item.json");
            } else if (FindConstant.FROM_WHERE == 3) {
                url = URLList.getFullUrl("/rest/group/share/add-item.json");
            } else {
                if ("TECHNOLOGY".equals(from_flag)) {
                    url = URLList.getFullUrl("/rest/square/add-item-technology.json");
                } else {
                    url = URLList.getFullUrl("/rest/square/add-item.json");
                }

            }
            XHttpClient.post(url, params, new XHttpHandler(this, false,
                    getString(R.string.operating), false) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // checkError returns the parsed object on success and null otherwise, so a
                    // null here means the response was rejected and the screen stays open with its
                    // content.
                    JSONObject jsonObject = XHttpHelper.checkError(NewDocumentActivity.this,
                            responseBody);
                    if (jsonObject != null) {

                        // A static flag set on success, visible to other code that reads
                        // FindConstant.
                        FindConstant.SUCCESS_SEND = true;
                        JSONObject contentObject = jsonObject
                                .optJSONObject("content");
                        if (contentObject != null) {

                            squareId = contentObject.optString("squareId");
                            edgeGraphUrl = contentObject.optString("edgeGraphUrl");
                            topicIds = contentObject.optString("topicIds");

                        }

                        // For the square contexts, local rows are written before the broadcast,
                        // whose "do" extra is "send" followed by titleName.
                        if (FindConstant.FROM_WHERE == 1 || FindConstant.FROM_WHERE == 5 || FindConstant.FROM_WHERE == 6) {
                            toInsertNewSquareModel();
                            Intent intent = new Intent();
                            intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);
                            intent.putExtra("do", "send" + titleName);
                            sendBroadcast(intent);
                        }
                        // Deletes the draft under the same key that initDraftData used to load it.
                        if (FindConstant.FROM_WHERE == 1) {
                            ConstantParams.toDeleteSp(NewDocumentActivity.this,
                                    "find_create_new_article");
                        } else if (FindConstant.IS_ANNOUNCEMENT) {
                            ConstantParams.toDeleteGroupSp(
                                    NewDocumentActivity.this,
                                    "find_create_new_notice");
                        } else {
                            ConstantParams.toDeleteGroupSp(
                                    NewDocumentActivity.this,
                                    "find_create_new_article");

                        }
                        // Set before finish(), so that onDestroy sees a successful send and does
                        // not save the form again as a draft.
                        isSuccessful = true;
                        Toast.makeText(NewDocumentActivity.this,
                                getResources().getString(R.string.send_success),
                                Toast.LENGTH_SHORT).show();
                        // Reuses the launching intent as the result, adding the new post's id,
                        // image URL, title, circle ids and the article type tag.
                        Intent intent = getIntent();
                        intent.putExtra("squareId", squareId);
                        intent.putExtra("imageUrl", edgeGraphUrl);
                        intent.putExtra("title", StringUtils.checkNull(edtTitle.getText()
                                .toString()));
                        intent.putExtra("groupId", tempIds);
                        intent.putExtra("type", "find_create_new_article");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        isSuccessful = false;
                    }
                }

                // Closes the progress dialog when the request ends, whether it succeeded or
                // failed.
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Rebuilds the label chips: one chip for each comma-separated piece, or one chip for a label
     * without commas. "a,b" gives two chips; null or blank gives none.
     */
    private void toInitLabelViews(String labels) {
        flLabels.removeAllViews();
        if (labels != null && !"".equals(labels.trim())) {
            if (labels.contains(",")) {
                // split keeps empty pieces between commas, so "a,,b" gives three chips with an
                // empty one in the middle.
                String[] myLabels = labels.split(",");
                int size = myLabels.length;
                for (int j = 0; j < size; j++) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    tvTitle.setText(myLabels[j]);
                    tvTitle.setTag(myLabels[j]);
                    view.setTag(myLabels[j]);
                    flLabels.addView(view);

                }

            } else {
                View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                tvTitle.setText(labels);
                tvTitle.setTag(labels);
                view.setTag(labels);
                flLabels.addView(view);
            }

        }
    }

    /**
     * Scrolls the form to its bottom after a 500 ms delay, which gives newly added rows time to be
     * measured. The sleep runs on a separate thread, and the scroll is posted through handler to
     * the main thread.
     */
    public void scrollToBottom(final View scroll, final View inner) {
        mPicGrid.setFocusable(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Maximum scroll offset, clamped at 0. For example, content 2000 px tall
                        // in an 800 px view scrolls to 1200, while 600 px of content stays at 0.
                        int offset = inner.getMeasuredHeight() - scroll.getHeight();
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
     * Scrolls the target view to the top of the scroll view. The screen positions are read right
     * away, and the smooth scroll by their vertical difference runs 100 ms later. For example, a
     * scroll view at y 200 and a target at y 900 give a 700 px scroll.
     */
    public void scrollToTop(final ScrollView scroll, final View inner) {
        final int[] location1 = new int[2];
        final int[] location2 = new int[2];

        scroll.getLocationOnScreen(location1);
        inner.getLocationOnScreen(location2);
        LogUtils.d("height === " + (location2[1] - location1[1]));
        scroll.postDelayed(new Runnable() {
            public void run() {
                scroll.smoothScrollBy(0, (location2[1] - location1[1]));
            }
        }, 100);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen. Returning false leaves the event unconsumed, and onDestroy
        // then saves the draft.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return false;
    }

    /**
     * Opens an attachment row. The position indexes commonAddModels directly. Audio rows play
     * through doAudioModel and video rows open VideoPreviewActivity; other types do nothing here.
     */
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
                overridePendingTransition(R.anim.zoom_in, 0);

            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any destroy without a successful send saves a draft, whether it came from Up, back or an
        // Android configuration change.
        if (!isSuccessful) {
            toSaveMyData();
        }
    }

    @SuppressLint("HandlerLeak")

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 4097:
                    // On code 4097, a list of exactly two entries, such as [plus, minus] with no
                    // pictures, loses its "minus" marker, and delete mode is toggled in both
                    // adapters.
                    if (mPicData.size() == 2) {
                        mPicData.remove("minus");
                        commonAddListAdapter.changeShowDelete();
                        mPicAdapter.changeShowDelete();
                        mPicAdapter.notifyDataSetChanged();

                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Writes the draft that initDraftData restores, using the same key choice. The title, body,
     * pictures, attachments, circle, read switches and labels are stored; the vote and activity
     * form values are not part of it.
     */
    private void toSaveMyData() {
        FindNewSaveModel detailModle = new FindNewSaveModel();
        detailModle.setTitle(StringUtils.checkNull(edtTitle.getText().toString().trim()));
        detailModle.setContent(StringUtils.checkNull(etActivityDetail.getText().toString()));
        String picStr = "";
        if (mPicData != null && mPicData.size() > 0) {
            // The markers are removed from mPicData itself before the paths are joined with a
            // trailing comma, so [a, b] becomes "a,b,".
            mPicData.remove("minus");
            mPicData.remove("plus");
            for (String s : mPicData) {
                picStr = picStr + s + ",";
            }
            detailModle.setImageUrls(picStr);
        }

        if (commonAddModels != null && commonAddModels.size() > 0) {
            JSONArray array = new JSONArray();
            // Each attachment is stored through its getJson() form in one JSON array, which
            // initDraftData parses with Gson.
            for (CommonAddModel model : commonAddModels) {
                array.put(model.getJson());
            }
            detailModle.setCommonAddModels(array.toString());
        }

        // The label text currently shown is saved, and initDraftData puts it straight back into
        // tvGroupName.
        detailModle.setArrangeName(StringUtils.checkNull(tvGroupName.getText().toString().trim()));
        detailModle.setVisibleType(visibleType);
        detailModle.setArrangeId(tempIds);
        detailModle.setUsingUnread(isUsingUnread);
        detailModle.setOpenUnreadResult(isOpenUnReadResult);
        detailModle.setMyLabels(myLabels);

        if (FindConstant.FROM_WHERE == 1) {
            ConstantParams.toSaveLastData(detailModle, this,
                    "find_create_new_article");
        } else {
            if (FindConstant.IS_ANNOUNCEMENT) {
                ConstantParams.toSaveGroupLastData(detailModle, this,
                        "find_create_new_notice");
            } else {
                ConstantParams.toSaveGroupLastData(detailModle, this,
                        "find_create_new_article");
            }
        }

    }

    // 插入数据库
    private void toInsertNewSquareModel() {
        if (topicIds != null && !"".equals(topicIds)) {
            if (topicIds.contains(",")) {
                String[] mTopicIds = topicIds.split(",");
                int topicNum = mTopicIds.length;
                if (topicNum > 0) {
                    for (int i = 0; i < topicNum; i++) {
                        String myTopicId = mTopicIds[i];
                        toInsertMyData(myTopicId);

                    }
                }

            } else {
                toInsertMyData(topicIds);
            }

        }

    }

    /**
     * Builds the local copy of a just-sent post. The abstract is the first 20 characters of the
     * body, so a 25-character body keeps 20. Counters start at "0", the theme is "ARTICLE", and
     * the topic id is the server id with menuId appended as a string, so "7" with an empty menuId
     * gives "7".
     */
    private void toInsertMyData(String topicId) {
        long time = System.currentTimeMillis();
        SquareDetailModle model = new SquareDetailModle();
        String content = etActivityDetail.getText().toString();
        if (content != null && content.length() <= 20) {
            model.setAbstrt(StringUtils.checkNull(content));
        } else if (content != null && content.length() > 20) {
            model.setAbstrt(StringUtils.checkNull(content.substring(0, 20)));
        }
        model.setComentCnt("0");
        model.setCreateDatetime(time);
        model.setDsId("");
        // mLoginModel comes from the base activity and supplies the sender's name, avatar and id.
        model.setFromWho(mLoginModel.getName());
        model.setHotspot(false);
        model.setLastUpdateDatetime(String.valueOf(time));
        model.setMondo("");
        model.setMondoPicUrl("");
        model.setPraiseCnt("0");
        model.setThemeType("ARTICLE");
        model.setTitle(StringUtils.checkNull(edtTitle.getText().toString()));
        model.setRecommendGrade("");
        model.setHotGrade("");
        model.setSenderAvatarUrl(mLoginModel.getAvatar());
        model.setCategory(from_flag);
        model.setDistillate(false);
        model.setDistilateWeight("");
        model.setSenderId(mLoginModel.getId());
        model.setEdgeGraphUrl("");
        model.setTopicId(topicId + menuId);
        model.setCompanyId(companyId);
        model.setTopicName(titleName);
        SquareDealDBHelper.insertSquareModel(model);
    }

    /**
     * Shows a dialog for entering an outer link and asks for the soft keyboard. The confirm button
     * fetches the page details only for non-blank text, and dismiss is called only in that case.
     */
    private void createDialogShow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.find_dialog_view, null);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);

        Dialog dialog = DialogUtils.createViewDialog(NewDocumentActivity.this, 0,
                view, R.string.find_out_url_hint, 0, getString(R.string.sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText etOutUrl = (EditText) view.findViewById(R.id.etOutUrl);
                        etOutUrl.requestFocus();
                        String inputUrl = etOutUrl.getText().toString();
                        if (StringUtils.isEmpty(inputUrl)) {
                            Toast.makeText(NewDocumentActivity.this,
                                    getResources().getString(R.string.outer_nodata_hint),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            toGetNewsInfo(inputUrl);
                            dialog.dismiss();
                        }

                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        dialog.show();

    }

    /**
     * Asks the server for details of a pasted link and adds them as an outer-link attachment. The
     * request sends userId, the URL and the literal "customUuid". A response without a "news"
     * object adds nothing.
     */
    private void toGetNewsInfo(String inputUrl) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/sharnews/get-news-info.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("url", inputUrl);
            params.put("customUuid", "customUuid");
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), false) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject payload = XHttpHelper
                                    .checkError(mContext, responseBody);
                            if (payload != null) {

                                JSONObject page = payload.optJSONObject("news");
                                if (page == null) {
                                    return;
                                }
                                Gson gson = new Gson();
                                // The TypeToken tells Gson to map the "news" object onto
                                // FindOuterLinkModel.
                                Type type = new TypeToken<FindOuterLinkModel>() {
                                }.getType();
                                FindOuterLinkModel findOuterLinkModel = gson.fromJson(page.toString(), type);
                                commonAddModels
                                        .add(CommonAddUtils.convertFromFindOuterLinkModel(findOuterLinkModel));
                                commonAddListAdapter.updateData(commonAddModels);

                                // Same rule as for audio: with only "plus" present or an empty
                                // grid, and at least one attachment, the markers are appended.
                                if (mPicData.size() <= 1 && commonAddModels.size() > 0) {
                                    if (mPicData.isEmpty()) {
                                        mPicData.add("plus");
                                    }
                                    mPicData.add("minus");
                                    mPicAdapter.notifyDataSetChanged();
                                }

                            }

                        }
                    });
        }

    }

    /**
     * Refreshes the attachment list and moves the markers to the end. "plus" is moved or added
     * when there is any picture or attachment. "minus" is moved or added when there are at least
     * two grid entries or any attachment. For example, one attachment and an empty grid give
     * [plus, minus], while an empty grid with no attachments stays empty.
     */
    private void updateAddViewAndData() {

        commonAddListAdapter.updateData(commonAddModels);
        if (mPicData.size() > 0 || (commonAddModels != null && commonAddModels.size() > 0)) {
            mPicData.remove("plus");
            mPicData.add("plus");
        }
        if (mPicData.size() > 1 || commonAddModels.size() > 0) {
            mPicData.remove("minus");
            mPicData.add("minus");
            mPicAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Asks for a video name, prefilled with R.string.new_video_name and the next number. An empty
     * name shows a toast and reopens the dialog; otherwise ".mp4" is appended and the item is
     * added. The delete button removes the file instead. Outside touches and back can't dismiss
     * the dialog.
     */
    private void showVideoDialog(final CommonAddModel model) {
        final EditText editText = new EditText(this);
        editText.setText(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO));
        Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_video_name,
                0, "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int arg1) {
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            ToastUtils.show(NewDocumentActivity.this,
                                    getString(R.string.video_name_null), Toast.LENGTH_SHORT);
                            showVideoDialog(model);
                        } else {
                            model.setTitle(editText.getText().toString() + ".mp4");
                            commonAddModels.add(model);
                            updateAddViewAndData();
                        }
                    }
                }, "删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        FileUtils.deleteFile(model.getUrl());
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * The audio version of showVideoDialog. A confirmed name plus ".m4a" is set as both the
     * original and the stored file name before the model is converted to a record attachment.
     */
    private void showAudioDialog(final AudioModel audioModel) {
        final EditText editText = new EditText(this);
        editText.setText(getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
        Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_audio_name,
                0, "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int arg1) {
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            ToastUtils.show(NewDocumentActivity.this,
                                    getString(R.string.audio_name_null), Toast.LENGTH_SHORT);
                            // Reopens with the same model, so the user must enter a name or delete
                            // the recording.
                            showAudioDialog(audioModel);
                        } else {
                            audioModel.setOriginalFileName(editText.getText().toString() + ".m4a");
                            audioModel.setFileName(editText.getText().toString() + ".m4a");
                            commonAddModels.add(CommonAddUtils.convertFromAudioModel(audioModel,
                                    CommonAddUtils.ADD_RECORD));
                            commonAddListAdapter.updateData(commonAddModels);
                            // With only "plus" in the grid, or an empty grid, and an attachment
                            // now present, the markers are added.
                            if (mPicData.size() <= 1 && commonAddModels.size() > 0) {
                                if (mPicData.isEmpty()) {
                                    mPicData.add("plus");
                                }
                                mPicData.add("minus");
                                mPicAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, "删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        FileUtils.deleteFile(audioModel.getUrl());
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Returns one more than the number of attachments of the given type. With two recordings
     * present, the next default name ends in 3.
     */
    private int getTypeNum(int type) {
        int num = 1;
        if (commonAddModels != null && commonAddModels.size() > 0) {
            for (CommonAddModel item : commonAddModels) {
                if (item.getType() == type) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Handles positions 6 and 7 of the attachment popup; other positions do nothing in this
     * listener.
     */
    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (position) {
                case 6:// 链接
                    createDialogShow();
                    break;
                case 7:// 音频
                    Intent intent = new Intent(NewDocumentActivity.this, AudioM4aActivity.class);
                    // The recorder receives a default title with the next record number, and the
                    // name it returns is used in the RELEVANCE_RECORD branch.
                    intent.putExtra("title", getString(R.string.new_audio_name)+ getTypeNum(CommonAddUtils.ADD_RECORD));
                    startActivityForResult(intent, ConstantParams.RELEVANCE_RECORD); // 返回音频文件
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Posts a vote to a group survey endpoint or to the general survey endpoint. A successful
     * response is handled like an article, except that the result type is "find_create_new_vote".
     */
    private void toSendVote(XHttpParams params) {
        if (XHttpHelper.checkHttp(this)) {
            String url;
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/add-survey.json");
            } else if (FindConstant.FROM_WHERE == 3) {
                url = URLList.getFullUrl("/rest/group/share/add-survey.json");
            } else {
                url = URLList.getFullUrl("/rest/survey/create.json");
            }

            XHttpClient.post(url, params, new XHttpHandler(this, false,
                    getString(R.string.operating), false) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject jsonObject = XHttpHelper.checkError(NewDocumentActivity.this,
                            responseBody);
                    if (jsonObject != null) {
                        FindConstant.SUCCESS_SEND = true;
                        JSONObject contentObject = jsonObject
                                .optJSONObject("content");
                        if (contentObject != null) {

                            squareId = contentObject.optString("squareId");
                            topicIds = contentObject.optString("topicIds");
                            edgeGraphUrl = contentObject.optString("edgeGraphUrl");
                        }

                        if (FindConstant.FROM_WHERE == 1 || FindConstant.FROM_WHERE == 5 || FindConstant.FROM_WHERE == 6) {
                            toInsertNewSquareModel();
                            Intent intent = new Intent();
                            intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);
                            intent.putExtra("do", "send" + titleName);
                            sendBroadcast(intent);
                        }
                        if (FindConstant.FROM_WHERE == 1) {
                            ConstantParams.toDeleteSp(NewDocumentActivity.this,
                                    "find_create_new_article");
                        } else if (FindConstant.IS_ANNOUNCEMENT) {
                            ConstantParams.toDeleteGroupSp(NewDocumentActivity.this,
                                    "find_create_new_notice");
                        } else {
                            ConstantParams.toDeleteGroupSp(NewDocumentActivity.this,
                                    "find_create_new_article");
                        }
                        isSuccessful = true;
                        Toast.makeText(NewDocumentActivity.this,
                                getResources().getString(R.string.send_success),
                                Toast.LENGTH_LONG).show();
                        Intent intent = getIntent();
                        intent.putExtra("squareId", squareId);
                        intent.putExtra("imageUrl", edgeGraphUrl);
                        intent.putExtra("title", StringUtils.checkNull(edtTitle.getText()
                                .toString()));
                        intent.putExtra("groupId", tempIds);
                        intent.putExtra("type", "find_create_new_vote");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        isSuccessful = false;
                    }
                }

                @Override
                public void onFinish() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Current local time as year-month-day hour:minute without zero padding. Calendar.MONTH counts
     * from 0, hence the +1, so 9:05 in the first month shows as "-1-" and "9:5".
     */
    private String toGetNowTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute;
    }

    /**
     * Adds one vote option row. The row gets a numbered hint, is registered in mEditTexts and gets
     * a delete icon that removes both the row and its input and then renumbers the remaining
     * hints.
     */
    private void toCreateNewOptionViews() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        if (mContext != null) {

            final View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_item,
                    null);
            view.setLayoutParams(lp);
            final EditText etNewItemView = (EditText) view.findViewById(R.id.etNewItemView);
            etNewItemView.setHint(getResources().getString(R.string.input_option) + position);
            mEditTexts.add(etNewItemView);
            position++;
            ImageView ivNewItemView = (ImageView) view.findViewById(R.id.ivNewItemView);
            ivNewItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llOptionAdd.removeView(view);
                    mEditTexts.remove(etNewItemView);
                    toUpdate();
                    llOptionAdd.invalidate();
                }
            });
            etNewItemView.requestFocus();
            llOptionAdd.addView(view);
        }

    }

    /**
     * Renumbers every option hint by its list position and sets position to the next number. After
     * the third of four options is deleted, the hints read 1 to 3 and position becomes 4.
     */
    private void toUpdate() {
        int mPosition;
        for (EditText editText : mEditTexts) {
            mPosition = mEditTexts.indexOf(editText) + 1;
            editText.setHint(getResources().getString(R.string.input_option) + mPosition);
            position = mPosition + 1;
        }
        llOptionAdd.invalidate();
    }

    /**
     * Opens a date-time picker starting at initDate. The today and OK buttons write the formatted
     * date, clear empties the field, and any button closes the dialog. An emptied start or end
     * time is caught by getActivityContent.
     */
    public void showTimeDialog(final TextView tvMyDate, long initDate) {
        final DateTimePickerDialog dialog = new DateTimePickerDialog(this, initDate, false, 1);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(View v, long date) {
                switch (v.getId()) {
                    case R.id.btn_date_today:
                        tvMyDate.setText(DateUtils.getFormatData(date));
                        break;
                    case R.id.btn_date_clear:
                        tvMyDate.setText("");
                        break;
                    case R.id.btn_date_ok:
                        tvMyDate.setText(DateUtils.getFormatData(date));
                        break;
                    default:
                        break;

                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Validates the vote form and starts SubmitVoteTask. The title limit is 20 characters, not 40.
     * The two fixed options are checked first with their own hints, and then every input in
     * mEditTexts must be non-blank, so an added but empty row blocks the submit.
     */
    public void getVoteContent() {
        CommonMethod.hidenKeyborad(etActivityDetail);
        CommonMethod.hidenKeyborad(etOptionOne);
        CommonMethod.hidenKeyborad(etOptionTwo);
        CommonMethod.hidenKeyborad(edtTitle);
        if (!Utils.isFastDoubleClick()) {
            // 校验投票标题
            if (edtTitle.getText() != null
                    && (edtTitle.getText() == null || !""
                            .equals(edtTitle.getText().toString().trim()))) {
                // 投票标题长度为20个字符
                if (edtTitle.getText() != null && edtTitle.getText().length() > 20) {
                    Toast.makeText(this, getString(R.string.input_title_length),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etActivityDetail.getText() != null
                        && etActivityDetail.getText().length() > 10000) {
                    Toast.makeText(this, getString(R.string.input_content_length),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // 校验第一个设置选项
                if (etOptionOne.getText() != null
                        && "".equals(etOptionOne.getText().toString().trim())) {
                    Toast.makeText(this, getString(R.string.vote_input_hint_one),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // 校验第二个设置选项
                if (etOptionTwo.getText() != null
                        && "".equals(etOptionTwo.getText().toString().trim())) {
                    Toast.makeText(this, getString(R.string.vote_input_hint_two),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mEditTexts != null && mEditTexts.size() > 0) {
                    int size = mEditTexts.size();
                    for (int j = 0; j < size; j++) {
                        if (mEditTexts.get(j) == null
                                || mEditTexts.get(j).getText() == null
                                || "".equals(mEditTexts.get(j).getText().toString().trim())) {
                            Toast.makeText(this, getResources().getString(R.string.vote_input_hint),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                }
                new SubmitVoteTask().executeNew();

            } else {
                Toast.makeText(this, getString(R.string.input_vote_title_hint), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
    }

    /**
     * Builds and sends a vote. onPreExecute runs on the UI thread and reads the views into params;
     * doInBackground attaches picture and file streams and the id lists; onPostExecute posts the
     * request, or reports failure when a picture could not be read.
     */
    private class SubmitVoteTask extends AsyncTask<Void, Void, Boolean> {
        private XHttpParams params;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(NewDocumentActivity.this).show(getResources()
                    .getString(R.string.send_vote));
            mProgressDialog.setCancelable(false);
            params = new XHttpParamsWithToken(NewDocumentActivity.this);
            params.put("userId", mLoginModel.getId());
            params.put("survey.type", "VOTE");
            params.put("survey.name", StringUtils.checkNull(edtTitle.getText().toString()));
            if (FindConstant.FROM_WHERE == 6) {
                params.put("survey.category", "TECHNOLOGY");
            } else {
                // 传到接口的Category统一传INDIVIDUAL；
                params.put("survey.category", "INDIVIDUAL");
            }

            params.put("survey.description",
                    StringUtils.checkNull(etActivityDetail.getText().toString()));
            params.put("survey.status", "PUBLISHED");
            params.put("survey.allowLookResult", String.valueOf(isVisible));
            params.put("survey.allowLookDetail", String.valueOf(isAnonymous));
            params.put("survey.publishTime", StringUtils.checkNull(toGetNowTime()));
            // Turns the display form into "yyyy-MM-dd HH:mm" when the text uses the R.string.year,
            // month and day markers, as the text from toInitNowDate does: the year and month
            // markers become dashes and the day marker is dropped.
            params.put("survey.finishTime", StringUtils.checkNull(tvDate.getText().toString()
                    .replace(getResources().getString(R.string.year), "-")
                    .replace(getResources().getString(R.string.month), "-")
                    .replace(getResources().getString(R.string.day), "")));
            params.put("survey.receiverType", visibleType);
            if (!visibleType.equals("FRN_PUBL") && !visibleType.equals("ALL")) {
                params.put("survey.receiverIds", StringUtils.checkNull(tempIds));
            }
            // The post title is also used as the name of the single question, numbered 1.
            params.put("quesList[0].name",
                    StringUtils.checkNull(edtTitle.getText().toString()));
            params.put("quesList[0].type", isMoreChoice);
            params.put("quesList[0].questionNo", 1);
            if (mEditTexts != null && mEditTexts.size() > 0) {
                int size = mEditTexts.size();
                for (int j = 0; j < size; j++) {
                    String title = mEditTexts.get(j).getText().toString().trim();
                    // Options keep mEditTexts order, 0-based in the key and 1-based in optionNo,
                    // so three options produce optionList[0] to [2] with optionNo 1 to 3.
                    params.put("quesList[0].optionList[" + j + "].name", title);
                    params.put("quesList[0].optionList[" + j + "].optionNo", j + 1);
                }
            }
            params.put("survey.labelNames", StringUtils.checkNull(myLabels));
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            if (mPicData != null && mPicData.size() > 0) {
                try {
                    for (int i = 0; i < mPicData.size(); i++) {
                        String uri = mPicData.get(i);
                        if (uri.equals("minus") || uri.equals("plus")) {
                            continue;
                        }
                        // The suffix taken after the last dot becomes the uploaded name, e.g. a
                        // local path ending ".jpg" at index 0 is sent as "picture0.jpg". A path
                        // without a dot throws here, and the catch below stops the submit.
                        String endContent = uri.substring(uri.lastIndexOf("."), uri.length());
                        // Entries starting with "http" are already remote and are not uploaded,
                        // but they still use up an index, so a remote entry first and a local
                        // ".png" second gives only "picture1", named "picture1.png".
                        if (uri != null && !uri.startsWith("http")) {
                            this.params.put("picture" + i, BitmapUtils.inputStreamBitmap(uri),
                                    "picture" + i + endContent);
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (commonAddModels != null && commonAddModels.size() > 0) {
                int index = 0;
                for (CommonAddModel model : commonAddModels) {
                    // Video, recording and file attachments are uploaded as file0, file1 and so on
                    // with their titles as names; the index counts uploaded items only.
                    if (model.getType() == CommonAddUtils.ADD_VIDEO
                            || model.getType() == CommonAddUtils.ADD_RECORD
                            || model.getType() == CommonAddUtils.ADD_FILE) {
                        String path = model.getUrl();
                        String title = model.getTitle();
                        InputStream inputStream = FileUtils.getLocalInputStream(path);
                        this.params.put("file" + index, inputStream, title);
                        index++;
                    }
                }
            }

            // The other attachment kinds are sent as id or text lists: linked articles, outer
            // links, tasks, diaries and coordinates.
            String urls = CommonAddUtils.toGetMyArticles(commonAddModels);
            this.params.put("survey.interiorLinkId", StringUtils.checkNull(urls));
            String ids = CommonAddUtils.toGetUuids(commonAddModels,
                    CommonAddUtils.ADD_OUT_LINK);
            this.params.put("survey.outerLinkId", StringUtils.checkNull(ids));
            String taskIds = CommonAddUtils.toGetMyIds(commonAddModels,
                    CommonAddUtils.ADD_TASK);
            this.params.put("survey.relationTaskIds", StringUtils.checkNull(taskIds));
            String dairyIds = CommonAddUtils.toGetMyIds(commonAddModels,
                    CommonAddUtils.ADD_DIARY);
            this.params.put("survey.relationDiaryIds", StringUtils.checkNull(dairyIds));
            String coordinateStr = CommonAddUtils.toGetAddressStr(commonAddModels, true);
            this.params.put("survey.coordinateStr", StringUtils.checkNull(coordinateStr));
            this.params.put("survey.usingUnread", String.valueOf(isUsingUnread));
            this.params.put("survey.openUnreadResult", String.valueOf(isOpenUnReadResult));
            this.params.put("survey.menuId", menuId);
            this.params.put("survey.allowShare", isAllowShare);
            this.params.put("survey.clientId", mClientId);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                toSendVote(params);
            } else {
                showSendFailed();
            }

        }
    }

    /**
     * Builds and sends an article in the same way as SubmitVoteTask, with unprefixed parameter
     * names. The announcement flag only changes the progress text.
     */
    private class SubmitArticleTask extends AsyncTask<Void, Void, Boolean> {
        private XHttpParams params;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String showToast;
            if (FindConstant.IS_ANNOUNCEMENT) {
                showToast = getResources().getString(R.string.send_notice);
            } else {
                showToast = getResources().getString(R.string.send_article);
            }
            mProgressDialog = new ProgressDialog(NewDocumentActivity.this).show(showToast);
            mProgressDialog.setCancelable(false);
            params = new XHttpParamsWithToken(NewDocumentActivity.this);
            // Technology posts go without a "type" parameter, since toSendArticle sends them to
            // the technology endpoint.
            if(!from_flag.equals("TECHNOLOGY")) {
                params.put("type", "ARTICLE");
            }
            params.put("userId", mLoginModel.getId());
            params.put("title",
                    StringUtils.checkNull(edtTitle.getText().toString()));
            // The test is on the title, not the body. getArticleContent has already rejected a
            // blank title, so the body branch is the one taken.
            if (etActivityDetail.getText() != null
                    && !"".equals(edtTitle.getText().toString().trim())) {
                String content = etActivityDetail.getText().toString();
                params.put("text", StringUtils.checkNull(content));
            } else {
                params.put("text", "");
            }

            params.put("signature", mLoginModel.getName());
            params.put("receiverType", visibleType);
            if (!visibleType.equals("FRN_PUBL") && !visibleType.equals("ALL")) {
                params.put("receiverIds", StringUtils.checkNull(tempIds));

            }
            params.put("labelNames", StringUtils.checkNull(myLabels));

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mPicData != null && mPicData.size() > 0) {
                try {
                    for (int i = 0; i < mPicData.size(); i++) {
                        String uri = mPicData.get(i);
                        if (uri.equals("minus") || uri.equals("plus")) {
                            continue;
                        }
                        String endContent = uri.substring(uri.lastIndexOf("."), uri.length());
                        if (uri != null && !uri.startsWith("http")) {
                            this.params.put("picture" + i, BitmapUtils.inputStreamBitmap(uri),
                                    "picture" + i + endContent);
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (commonAddModels != null && commonAddModels.size() > 0) {
                int index = 0;
                for (CommonAddModel model : commonAddModels) {
                    if (model.getType() == CommonAddUtils.ADD_VIDEO
                            || model.getType() == CommonAddUtils.ADD_RECORD
                            || model.getType() == CommonAddUtils.ADD_FILE) {
                        String path = model.getUrl();
                        String title = model.getTitle();
                        InputStream inputStream = FileUtils.getLocalInputStream(path);
                        this.params.put("file" + index, inputStream, title);
                        index++;
                    }
                }
            }

            String urls = CommonAddUtils.toGetMyArticles(commonAddModels);
            this.params.put("interiorLinkId", StringUtils.checkNull(urls));
            String ids = CommonAddUtils.toGetUuids(commonAddModels,
                    CommonAddUtils.ADD_OUT_LINK);
            this.params.put("outerLinkId", StringUtils.checkNull(ids));
            String taskIds = CommonAddUtils.toGetMyIds(commonAddModels,
                    CommonAddUtils.ADD_TASK);
            this.params.put("relationTaskIds", StringUtils.checkNull(taskIds));

            String dairyIds = CommonAddUtils.toGetMyIds(commonAddModels,
                    CommonAddUtils.ADD_DIARY);
            this.params.put("relationDiaryIds", StringUtils.checkNull(dairyIds));
            String coordinateStr = CommonAddUtils.toGetAddressStr(commonAddModels, true);
            this.params.put("coordinateStr", StringUtils.checkNull(coordinateStr));
            this.params.put("usingUnread", String.valueOf(isUsingUnread));
            this.params.put("openUnreadResult", String.valueOf(isOpenUnReadResult));
            this.params.put("menuId", menuId);
            this.params.put("allowShare", isAllowShare);
            this.params.put("clientId", mClientId);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                toSendArticle(params);
            } else {
                showSendFailed();
            }

        }
    }

    /**
     * Posts an activity to the same endpoints that toSendArticle uses; the "type" parameter of
     * ACTIVITY tells the two apart. Success is handled like an article, with the result type
     * "find_create_new_activity".
     */
    private void toSendActivity(XHttpParams params) {
        if (XHttpHelper.checkHttp(this)) {
            String url;
            if (FindConstant.FROM_WHERE == 2) {
                url = URLList.getFullUrl("/rest/group/announcement/add-item.json");
            } else if (FindConstant.FROM_WHERE == 3) {
                url = URLList.getFullUrl("/rest/group/share/add-item.json");
            } else {
                if ("TECHNOLOGY".equals(from_flag)) {
                    url = URLList.getFullUrl("/rest/square/add-item-technology.json");
                } else {
                    url = URLList.getFullUrl("/rest/square/add-item.json");
                }
            }
            XHttpClient.post(url, params, new XHttpHandler(this, false,
                    getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject jsonObject = XHttpHelper.checkError(NewDocumentActivity.this,
                            responseBody);
                    if (jsonObject != null) {

                        FindConstant.SUCCESS_SEND = true;
                        JSONObject contentObject = jsonObject
                                .optJSONObject("content");
                        if (contentObject != null) {
                            squareId = contentObject.optString("squareId");
                            topicIds = contentObject.optString("topicIds");
                            edgeGraphUrl = contentObject.optString("edgeGraphUrl");
                        }

                        if (FindConstant.FROM_WHERE == 1 || FindConstant.FROM_WHERE == 5 || FindConstant.FROM_WHERE == 6) {
                            toInsertNewSquareModel();
                            Intent intent = new Intent();
                            intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FIND);
                            intent.putExtra("do", "send" + titleName);
                            sendBroadcast(intent);
                        }
                        if (FindConstant.FROM_WHERE == 1) {
                            ConstantParams.toDeleteSp(NewDocumentActivity.this,
                                    "find_create_new_article");
                        } else if (FindConstant.IS_ANNOUNCEMENT) {
                            ConstantParams.toDeleteGroupSp(NewDocumentActivity.this,
                                    "find_create_new_notice");
                        } else {
                            ConstantParams.toDeleteGroupSp(NewDocumentActivity.this,
                                    "find_create_new_article");
                        }
                        isSuccessful = true;
                        Toast.makeText(NewDocumentActivity.this,
                                getResources().getString(R.string.send_success),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = getIntent();
                        intent.putExtra("squareId", squareId);
                        intent.putExtra("imageUrl", edgeGraphUrl);
                        intent.putExtra("title", StringUtils.checkNull(edtTitle.getText()
                                .toString()));
                        intent.putExtra("groupId", tempIds);
                        intent.putExtra("type", "find_create_new_activity");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        isSuccessful = false;
                    }
                }

                @Override
                public void onFinish() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Validates the activity form and starts SubmitActivityTask. The checks cover a non-blank
     * title of at most 40 characters, a body of at most 10000, non-empty start and end times, and,
     * if given, an attendee count from 1 to 300. The start must be strictly earlier than the end.
     */
    public void getActivityContent() {
        CommonMethod.hidenKeyborad(etActivityDetail);
        CommonMethod.hidenKeyborad(etAttendPerson);
        CommonMethod.hidenKeyborad(edtTitle);
        if (!Utils.isFastDoubleClick()) {
            // 校验标题
            if (edtTitle.getText() != null
                    && (edtTitle.getText() == null || !""
                            .equals(edtTitle.getText().toString().trim()))) {
                // 活动标题长度为40
                if (edtTitle.getText() != null && edtTitle.getText().length() > 40) {
                    Toast.makeText(this, getString(R.string.input_title_length),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etActivityDetail.getText() != null
                        && etActivityDetail.getText().length() > 10000) {
                    Toast.makeText(this, getString(R.string.input_content_length),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // 校验开始报名时间
                if (tvSignStartTime.getText() != null
                        && (tvSignStartTime.getText() == null || !""
                                .equals(tvSignStartTime.getText().toString()))) {
                    // 校验结束报名时间
                    if (tvSignEndTime.getText() != null
                            && (tvSignEndTime.getText() == null || !""
                                    .equals(tvSignEndTime.getText().toString()))) {
                        // 判断最大人数和最小人数
                        if (etAttendPerson.getText() != null
                                && !"".equals(etAttendPerson.getText().toString())) {
                            // The text is parsed as an int here, so 301 is rejected with the
                            // maximum hint and 0 with the minimum hint.
                            int tempNum = Integer.parseInt(etAttendPerson.getText().toString());
                            if (tempNum > 300) {
                                Toast.makeText(this, getString(R.string.sign_person_max_hint),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else if (tempNum == 0) {
                                Toast.makeText(this, getString(R.string.sign_person_min_hint),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // 判断开始结束报名时间
                        int flagTwo = toCompareTime(tvSignStartTime.getText().toString(),
                                tvSignEndTime.getText().toString());
                        // toCompareTime returns 0 for equal times and for text it can't parse, so
                        // both cases are rejected along with a start after the end.
                        if (flagTwo == 1 || flagTwo == 0) {
                            Toast.makeText(this, getString(R.string.sign_timehint_two),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        new SubmitActivityTask().executeNew();
                    } else {
                        Toast.makeText(this, getString(R.string.sign_end_date), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } else {
                    Toast.makeText(this, getString(R.string.sign_start_date), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            } else {
                Toast.makeText(this, getString(R.string.input_activity_title_hint),
                        Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }

    /**
     * Builds and sends an activity in the same way as the other tasks. It adds the category, the
     * optional upper limit, the enrollment times and whetherBowOut.
     */
    private class SubmitActivityTask extends AsyncTask<Void, Void, Boolean> {

        private XHttpParams params;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mContext).show(getResources().getString(
                    R.string.send_activity));
            mProgressDialog.setCancelable(false);
            params = new XHttpParamsWithToken(NewDocumentActivity.this);
            if(!from_flag.equals("TECHNOLOGY")) {
                params.put("type", "ACTIVITY");
            }

            params.put("userId", mLoginModel.getId());
            params.put("title",
                    StringUtils.checkNull(edtTitle.getText().toString()));
            if (etActivityDetail.getText() != null
                    && !"".equals(edtTitle.getText().toString().trim())) {
                String content = etActivityDetail.getText().toString();
                params.put("text", StringUtils.checkNull(content));
            } else {
                params.put("text", "");
            }

            params.put("signature", mLoginModel.getName());
            params.put("receiverType", visibleType);
            
            // Technology mode sends the "TECHNOLOGY" category.
            if(FindConstant.FROM_WHERE == 6){
                params.put("category", "TECHNOLOGY");
            }else{
             // 传到接口的Category统一传INDIVIDUAL；
                params.put("category", "INDIVIDUAL");
            }
                

            if (!visibleType.equals("FRN_PUBL") && !visibleType.equals("ALL")) {
                params.put("receiverIds", StringUtils.checkNull(tempIds));
            }
            // 参与人数
            if (etAttendPerson.getText() != null
                    && (etAttendPerson.getText() == null || !""
                            .equals(etAttendPerson.getText().toString()))) {
                // upperLimit is sent only when the count field is non-empty; otherwise the request
                // carries no limit.
                params.put("upperLimit",
                        StringUtils.checkNull(etAttendPerson.getText().toString()));
            }
            // 报名开始时间
            params.put("dtEnrollStart", StringUtils.checkNull(tvSignStartTime
                    .getText().toString()
                    .replace(getResources().getString(R.string.year), "-")
                    .replace(getResources().getString(R.string.month), "-")
                    .replace(getResources().getString(R.string.day), "")));
            // 报名结束时间
            params.put("dtEnrollEnd", StringUtils.checkNull(tvSignEndTime.getText()
                    .toString()
                    .replace(getResources().getString(R.string.year), "-")
                    .replace(getResources().getString(R.string.month), "-")
                    .replace(getResources().getString(R.string.day), "")));
            params.put("labelNames", StringUtils.checkNull(myLabels));

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mPicData != null && mPicData.size() > 0) {
                try {
                    for (int i = 0; i < mPicData.size(); i++) {
                        String uri = mPicData.get(i);
                        if (uri.equals("minus") || uri.equals("plus")) {
                            continue;
                        }
                        String endContent = uri.substring(uri.lastIndexOf("."), uri.length());
                        if (uri != null && !uri.startsWith("http")) {
                            this.params.put("picture" + i, BitmapUtils.inputStreamBitmap(uri),
                                    "picture" + i + endContent);
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (commonAddModels != null && commonAddModels.size() > 0) {
                int index = 0;
                for (CommonAddModel model : commonAddModels) {
                    if (model.getType() == CommonAddUtils.ADD_VIDEO
                            || model.getType() == CommonAddUtils.ADD_RECORD
                            || model.getType() == CommonAddUtils.ADD_FILE) {
                        String path = model.getUrl();
                        String title = model.getTitle();
                        InputStream inputStream = FileUtils.getLocalInputStream(path);
                        // A null stream is skipped, and index moves on only when a stream is
                        // added, so the file names stay contiguous.
                        if (inputStream != null) {
                            this.params.put("file" + index, inputStream, title);
                            index++;
                        }

                    }
                }
            }

            String urls = CommonAddUtils.toGetMyArticles(commonAddModels);
            this.params.put("interiorLinkId", StringUtils.checkNull(urls));
            String ids = CommonAddUtils.toGetUuids(commonAddModels,
                    CommonAddUtils.ADD_OUT_LINK);
            this.params.put("outerLinkId", StringUtils.checkNull(ids));
            String taskIds = CommonAddUtils.toGetMyIds(commonAddModels,
                    CommonAddUtils.ADD_TASK);
            this.params.put("relationTaskIds", StringUtils.checkNull(taskIds));
            String dairyIds = CommonAddUtils.toGetMyIds(commonAddModels,
                    CommonAddUtils.ADD_DIARY);
            this.params.put("relationDiaryIds", StringUtils.checkNull(dairyIds));
            String coordinateStr = CommonAddUtils.toGetAddressStr(commonAddModels, true);
            this.params.put("coordinateStr", StringUtils.checkNull(coordinateStr));

            this.params.put("whetherBowOut", String.valueOf(isAttend));
            this.params.put("usingUnread", String.valueOf(isUsingUnread));
            this.params.put("openUnreadResult", String.valueOf(isOpenUnReadResult));
            this.params.put("menuId", menuId);
            this.params.put("allowShare", isAllowShare);
            this.params.put("clientId",mClientId);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                toSendActivity(params);
            } else {
                showSendFailed();
            }

        }
    }

    /**
     * Compares two display times after turning the R.string.year, month and day markers into
     * "yyyy-MM-dd HH:mm". It returns 1 when the first time is later, -1 when it is earlier, and 0
     * when they are equal or either one fails to parse. A start at 09:00 and an end at 18:00 on
     * the same day give -1.
     */
    private int toCompareTime(String DATEOne, String DATETwo) {
        int i = 0;
        String DATE1 = DATEOne.replace(getResources().getString(R.string.year), "-")
                .replace(getResources().getString(R.string.month), "-")
                .replace(getResources().getString(R.string.day), "");
        String DATE2 = DATETwo.replace(getResources().getString(R.string.year), "-")
                .replace(getResources().getString(R.string.month), "-")
                .replace(getResources().getString(R.string.day), "");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                i = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                i = -1;
            } else {
                i = 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return i;
    }

    /** A picture that could not be read stops the send: the dialog closes and 操作失败 shows. */
    private void showSendFailed() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(NewDocumentActivity.this, getString(R.string.op_error),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Entry point of the done action. Without a network connection nothing happens; otherwise
     * shareType picks the vote, activity or article validator, and each validator starts its own
     * task.
     */
    private void doSubmit() {

        if (!XHttpHelper.checkHttp(this)) {
            return;
        }
        if (shareType == VOTE) {
            getVoteContent();
        } else if (shareType == ACTIVITY) {
            getActivityContent();
        } else {
            getArticleContent();
        }

    }
}
