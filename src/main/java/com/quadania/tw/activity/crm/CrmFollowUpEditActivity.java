/*
 * Loads an existing CRM follow-up from the launching intent, lets the user change its time, type,
 * customer, visible range, remark, images and attachments, and posts the edited record to the
 * server. onCreate binds views and listeners, then initData fills the form and two lists from the
 * model. mPicData holds image paths followed by the "plus" and "minus" grid cells, and
 * commonAddModels holds every other attachment. Picker screens report back through
 * onActivityResult, which appends to those lists and keeps the two cells last. On confirm, isValid
 * gates SubmitCreateFollow, which builds multipart params with uploads and delete lists; addFollow
 * then adds the form fields and posts, while back and home consult isEdit before leaving.
 */
package com.quadania.tw.activity.crm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.quadania.tw.model.FindOuterLinkModel;
import com.quadania.tw.model.LocationAddModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.crm.CustomerModel;
import com.quadania.tw.model.crm.FollowUpDetailModel;
import com.quadania.tw.model.crm.FollowUpReceiverModel;
import com.quadania.tw.model.file.VideoFileModel;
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
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.CommonAddPopupWindow;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.datedialog.DateTimePickerDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * CRM客户跟进编辑页面。
 */
public class CrmFollowUpEditActivity extends BaseActionBarActivity implements View.OnClickListener {
    private RelativeLayout btn_range;
    private RelativeLayout btn_type;
    private RelativeLayout btn_customer;
    private RelativeLayout btn_time;
    private TextView text_range;
    private TextView text_type;
    private TextView text_customer;
    private TextView text_time;
    private EditText edit_remark;
    /**
     * Formatted follow-up time shown in text_time. It is null when the model has no time, "0"
     * after the picker's clear button, and otherwise the output of
     * DateUtils.getFromatAllDayDateFromLong.
     */
    private String mAlarmTimeStr;
    /**
     * Taken from FindConstant.FIND_MENU_COMPANY_ID when that is non-empty, else from the login
     * model; only forwarded to the range picker.
     */
    private String companyId;
    /**
     * Receiver type for the visible range. initData sets it from the model's receivers, and the
     * range picker result replaces it; isValid rejects a submit while it is empty.
     */
    private String receiverType;
    /**
     * Comma-joined receiver ids, e.g. "r1,r2,r3", posted as receiverIdS.
     */
    private String receiverIdS;
    private String receiverNames;
    /**
     * Selection list handed back to the range picker so it can show the previous choice. It starts
     * empty even when initData loaded receivers, and is filled only by a REQUEST_SELECT_RANGE
     * result.
     */
    private ArrayList<Parcelable> mReceiverObjects;
    /** 附件List ListView跟GridView。 */
    private MyEditListView commonAddListView;
    private CommonAddListAdapter commonAddListAdapter;
    /**
     * Every non-image attachment (media, links, tasks, diaries, locations). MyOnItemClick indexes
     * it by list position, so the adapter must show it in this order.
     */
    private List<CommonAddModel> commonAddModels;
    private MediaManager mMediaManager;
    //跟进相关属性
    private int typeId;
    private CustomerModel customerModel;
    /** 附件布局。 */
    private RelativeLayout attach_root;
    private CommonAddPopupWindow commonAddPopupWindow;
    //图片数据源
    private List<String> mOldPicList;
    private TaskPicListAdapter mPicAdapter;
    /**
     * Image paths or URLs, followed by the grid's "plus" and "minus" cells. The click handlers and
     * big-image viewer rely on those two cells staying at the end, so a grid position equals the
     * image's index.
     */
    private ArrayList<String> mPicData;
    /**
     * Path of the latest camera or editor image, carried from the camera result to the editor and
     * back.
     */
    private String mImgFile;
    private ExpandableHeightGridView mPicGrid;
    /**
     * Whether the per-image delete icons are showing; the "minus" cell toggles it.
     */
    private boolean isShowDelete;
    /**
     * Media attachments (files, recordings, videos) loaded from the server. Submit compares them
     * with the current list to build deleteMediaIds.
     */
    private List<CommonAddModel> oldFileModels;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int REQUEST_RECEIVER = 3;
    private static final int REQUEST_SELECT_CUSTOMER = 4;
    private static final int REQUEST_SELECT_RANGE = 5;
    private static final int RESULT_PIC_CHANGE = 10;
    private static final int RESULT_LOCATION = 8;
    /**
     * The follow-up being edited. init sets it only if the intent has "model", yet initData reads
     * it without a check, so callers must always supply it.
     */
    private FollowUpDetailModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, whose findViewById calls need the inflated
        // layout; initHandler must run after initView so the listeners attach to real views.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.crm_follow_up_edit_title);
        setContentView(R.layout.activity_crm_follow_up_edit);
        initView();
        initHandler();
        init();
    }

    private void initView() {
        btn_range = (RelativeLayout) findViewById(R.id.btn_range);
        btn_type = (RelativeLayout) findViewById(R.id.btn_type);
        btn_customer = (RelativeLayout) findViewById(R.id.btn_customer);
        btn_time = (RelativeLayout) findViewById(R.id.btn_time);
        attach_root = (RelativeLayout) findViewById(R.id.attach_root);
        text_range = (TextView) findViewById(R.id.range);
        text_type = (TextView) findViewById(R.id.type);
        text_customer = (TextView) findViewById(R.id.customer);
        text_time = (TextView) findViewById(R.id.time);
        edit_remark = (EditText) findViewById(R.id.remark);
        commonAddListView = (MyEditListView) findViewById(R.id.commonAddListview);
        mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
    }

    private void initHandler() {
        commonAddListView.setOnItemClickListener(new MyOnItemClick());
        mPicGrid.setOnItemClickListener(new GridOnItemClick());
        attach_root.setOnClickListener(this);
        btn_range.setOnClickListener(this);
        btn_type.setOnClickListener(this);
        btn_customer.setOnClickListener(this);
        btn_time.setOnClickListener(this);
    }

    private void init() {
        // Both lists must exist before initData, which fills them from the model.
        mReceiverObjects = new ArrayList<>();
        mPicData = new ArrayList<String>();
        Intent intent = getIntent();
        if (intent.hasExtra("model")) {
            model = intent.getParcelableExtra("model");
        }
        // A non-empty global company id takes precedence over the logged-in user's company.
        if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
            companyId = FindConstant.FIND_MENU_COMPANY_ID;
        } else if (mLoginModel != null) {
            companyId = mLoginModel.getCompanyId();
        }
        commonAddModels = new ArrayList<CommonAddModel>();
        // The adapter gets the activity handler so it can post message 4097 back; the field is
        // already built because field initializers run before onCreate.
        commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels, handler);
        commonAddListAdapter.setIsCreateOrEdit(true);
        commonAddListView.setAdapter(commonAddListAdapter);
        // Placeholder adapter without a handler; initData replaces it with one bound to the
        // handler.
        mPicAdapter = new TaskPicListAdapter(mContext, mPicData, null);
        mPicGrid.setAdapter(mPicAdapter);
        mMediaManager = MediaManager.getInstance();
        initData();
    }

    private void initData() {
        // Copies the model into the form fields and lists, then sets up the image grid and
        // attachment list.
        String content = model.getContent();
        if (!TextUtils.isEmpty(content)) {
            edit_remark.setText(content);
        }
        // An empty or "0" update time counts as no time, leaving mAlarmTimeStr null and the time
        // label blank.
        if (!TextUtils.isEmpty(model.getUpdateTime()) && !"0".equals(model.getUpdateTime())) {
            mAlarmTimeStr = DateUtils.getFromatAllDayDateFromLong(Long.parseLong(model.getUpdateTime()));
        }
        text_time.setText(mAlarmTimeStr);
        typeId = model.getFollowType();
        // typeId 3, for example, shows FOLLOW_UP_TYPE[2]; a type of 0 leaves the label unset.
        if (typeId > 0) {
            text_type.setText(FindConstant.FOLLOW_UP_TYPE[typeId - 1]);
        }
        customerModel = new CustomerModel(model.getCustomerId(), model.getCustomerName());
        text_customer.setText(customerModel.getName());
        List<FollowUpReceiverModel> receiverModelList = model.getCfsList();
        // receiverType ends up as the last receiver's type, while the ids are joined: receivers
        // r1, r2 give "r1,r2".
        if (receiverModelList != null) {
            receiverIdS = "";
            for (FollowUpReceiverModel item : receiverModelList) {
                receiverType = item.getReceiverType();
                receiverIdS += (TextUtils.isEmpty(receiverIdS) ? item.getReceiverId() : "," + item.getReceiverId());
            }
            receiverNames = model.getReceiverNameS();
            text_range.setText(receiverNames);
        }
        //服务器图片地址
        mOldPicList = model.getImageUrls();
        // sb collects the old URLs comma-separated but is not read afterwards.
        StringBuilder sb = new StringBuilder();
        if (mOldPicList != null) {
            mPicData.addAll(mOldPicList);
            for (String s : mOldPicList) {
                sb.append(s).append(",");
            }
        }
        // Nine images is the cap, so "plus" is added only below it. Three images give [a, b, c,
        // plus, minus]; none give [plus], with no "minus" because size is 1.
        if (mPicData.size() < 9) {
            mPicData.add("plus");
        }
        if (mPicData.size() > 1) {
            mPicData.add("minus");
        }
        // Rebuilt with the handler; this replaces the adapter set in init.
        mPicAdapter = new TaskPicListAdapter(mContext, mPicData, handler);
        mPicGrid.setAdapter(mPicAdapter);
        // Replaces the GridOnItemClick listener installed by initHandler, so this anonymous
        // listener handles grid taps from here on.
        mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = mPicData.get(position);
                if (url.equals("plus")) {
                    showCommonAddPopupWindow();
                } else if (url.equals("minus")) {
                    // Works out how many leading cells are real images. [a, b, plus, minus] has
                    // count 4 and "plus" before "minus", giving 2; nine images with no "plus" give
                    // 10 - 1 = 9.
                    if (mPicAdapter.getCount() > 2) {
                        int size;
                        if (mPicData.get(position - 1).equals("plus")) {
                            size = mPicAdapter.getCount() - 2;
                        } else {
                            size = mPicAdapter.getCount() - 1;
                        }
                        if (isShowDelete) {
                            isShowDelete = false;
                            for (int i = 0; i < size; i++) {
                                // getChildAt addresses visible child views, so this assumes every
                                // image cell is laid out on screen.
                                mPicGrid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.GONE);
                            }
                        } else {
                            isShowDelete = true;
                            for (int i = 0; i < size; i++) {
                                mPicGrid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Both adapters switch delete mode together, even when there were too few
                    // cells to toggle icons above.
                    mPicAdapter.changeShowDelete();
                    commonAddListAdapter.changeShowDelete();
                } else {
                    // Strips the two cells so the viewer sees only images; since they sit last,
                    // the tapped position is still the image's index in urls.
                    ArrayList<String> urls = new ArrayList<String>();
                    ArrayList<String> bigUrls = new ArrayList<String>();
                    urls.addAll(mPicData);
                    urls.remove("minus");
                    urls.remove("plus");
                    for (String string : urls) {
                        bigUrls.add(StringUtils.getFormatUrl(string));
                    }
                    Intent intent = ConstantParams.getBigImageChooseListIntent(mContext, urls, urls, 210, 210, position);
                    startActivityForResult(intent, RESULT_PIC_CHANGE);
                }
            }
        });
        // Only media types go into oldFileModels; links, tasks, diaries and locations are tracked
        // elsewhere or not at all.
        oldFileModels = new ArrayList<>();
        ArrayList<AudioModel> otherMediaModels = model.getOthersMediaList();
        if (otherMediaModels != null && otherMediaModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(otherMediaModels, CommonAddUtils.ADD_FILE);
            commonAddModels.addAll(models);
            oldFileModels.addAll(models);
        }
        ArrayList<AudioModel> voiceModels = model.getVoiceMediaList();
        if (voiceModels != null && voiceModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(voiceModels, CommonAddUtils.ADD_RECORD);
            commonAddModels.addAll(models);
            oldFileModels.addAll(models);
        }
        ArrayList<AudioModel> videoModels = model.getVideoMediaList();
        if (videoModels != null && videoModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(videoModels, CommonAddUtils.ADD_VIDEO);
            commonAddModels.addAll(models);
            oldFileModels.addAll(models);
        }
        // Interior links are shown but not added to oldFileModels, so they never feed
        // deleteMediaIds.
        ArrayList<SquareDetailModle> squareModels = model.getInteriorLinkList();
        if (squareModels != null && squareModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(squareModels);
            commonAddModels.addAll(models);
        }
        ArrayList<CommonAddModel> outModels = model.getOuterLinkList();
        if (outModels != null && outModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(outModels, CommonAddUtils.ADD_OUT_LINK));
        }
        ArrayList<CommonAddModel> taskModels = model.getRelationTaskList();
        if (taskModels != null && taskModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(taskModels, CommonAddUtils.ADD_TASK));
        }
        ArrayList<CommonAddModel> diaryModels = model.getRelationDiaryList();
        if (diaryModels != null && diaryModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(diaryModels, CommonAddUtils.ADD_DIARY));
        }
        ArrayList<CommonAddModel> locationModels = model.getCoordinateList();
        if (locationModels != null && locationModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(locationModels, CommonAddUtils.ADD_LOCATION));
        }
        // Refreshes the list and re-appends the grid cells when any attachment was loaded; stringB
        // is built but not read.
        if (commonAddModels != null && commonAddModels.size() > 0) {
            updateAddViewAndData();
            StringBuilder stringB = new StringBuilder();
            for (CommonAddModel model : commonAddModels) {
                stringB.append(model.getJson() + ",");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sure_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home asks for confirmation only when isEdit finds a change; otherwise it leaves
                // at once.
                if (isEdit()) {
                    exit();
                } else {
                    finish();
                }
                break;
            case R.id.action_sure:
                // Submission starts only after every required field passes isValid.
                if (isValid()) {
                    new SubmitCreateFollow().executeNew();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_range:
                // The range picker gets the company and, if a type is already set, the previous
                // type and selection.
                intent.setClass(this, CrmVisibleCircleActivity.class);
                intent.putExtra("companyId", companyId);
                if (!TextUtils.isEmpty(receiverType)) {
                    intent.putExtra("receiverType", receiverType);
                    intent.putExtra("list", mReceiverObjects);
                }
                startActivityForResult(intent, REQUEST_SELECT_RANGE);
                break;
            case R.id.btn_type:
                selectType();
                break;
            case R.id.btn_customer:
                // Passes the current customer's uuid so the picker can mark it.
                intent.setClass(this, CustomerSelectActivity.class);
                if (customerModel != null) {
                    intent.putExtra("uuid", customerModel.getUuid());
                }
                startActivityForResult(intent, REQUEST_SELECT_CUSTOMER);
                break;
            case R.id.attach_root:
                showCommonAddPopupWindow();
                break;
            case R.id.btn_time:
                showAlartTimeSetDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean key = false;
        // Back follows the same confirm-or-finish rule as home and reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEdit()) {
                exit();
            } else {
                finish();
            }
        } else {
            key = super.onKeyDown(keyCode, event);
        }
        return key;
    }

    /**
     * Only message 4097 is handled. When the grid is down to two cells and no attachments remain,
     * it drops "minus" and turns delete mode off in both adapters.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4097:
                    if (mPicData.size() == 2) {
                        mPicData.remove("minus");
                        if (commonAddModels.size() == 0) {
                            mPicAdapter.changeShowDelete();
                            commonAddListAdapter.changeShowDelete();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * remove-then-add moves each cell to the end after new items were appended behind it. [a,
     * plus, minus, b] becomes [a, b, plus, minus]. The grid is shown whenever there is any image,
     * cell or attachment.
     */
    private void updateAddViewAndData() {
        commonAddListAdapter.updateData(commonAddModels);
        if (mPicData.size() > 0 || commonAddModels.size() > 0) {
            mPicData.remove("plus");
            mPicData.add("plus");
            mPicData.remove("minus");
            mPicData.add("minus");
            mPicAdapter.notifyDataSetChanged();
            mPicGrid.setVisibility(View.VISIBLE);
        }
    }

    private void selectType() {
        DialogUtils.createListDialog(mContext, 0, mContext.getString(R.string.crm_follow_up_create_select_type),
                FindConstant.FOLLOW_UP_TYPE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog index is zero-based while typeId is one-based: choosing index
                        // 0 stores 1.
                        typeId = i + 1;
                        text_type.setText(FindConstant.FOLLOW_UP_TYPE[i]);
                    }
                }).show();
    }

    /**
     * 播放音频附件。
     * @param model
     */
    public void doAudioModel(CommonAddModel model) {
        // Resolves a playable Uri through MediaManager under the app's "audio" cache directory and
        // opens the m4a player; an empty URL shows a toast instead.
        if (model != null && !"".equals(model.getUrl())) {
            File rootPath = StorageUtils.getIndividualCacheDirectory(this, "audio");
            Uri playUri = mMediaManager.getAacUri(rootPath.getAbsolutePath(), model.getUrl());
            Intent intent = new Intent(this, M4aPlayActivity.class);
            intent.putExtra("url", playUri.toString());
            startActivity(intent);
        } else {
            Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 弹出AttachWindow。
     */
    private void showCommonAddPopupWindow() {
        InputMethodUtils.closeInputMethod(this);
        // The popup is built once and reused, receiving the current mPicData each time so it sees
        // the current images.
        if (commonAddPopupWindow == null) {
            commonAddPopupWindow = new CommonAddPopupWindow(this, itemsOnClick, mPicData);
        } else {
            commonAddPopupWindow.updateData(mPicData);
        }
        commonAddPopupWindow.showAtLocation(findViewById(R.id.scroll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showVideoDialog(final CommonAddModel model) {
        // Prefills a numbered default name: with two videos already attached it ends in 3.
        final EditText editText = new EditText(this);
        editText.setText(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO));
        Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_video_name, 0, "确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // An empty name toasts and reopens the dialog, so the user must either name the
                // video or delete it.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtils.show(CrmFollowUpEditActivity.this, CrmFollowUpEditActivity.this.getString(R.string.video_name_null),
                            0);
                    showVideoDialog(model);
                } else {
                    model.setTitle(editText.getText().toString() + ".mp4");
                    commonAddModels.add(model);
                    updateAddViewAndData();
                }
            }
        }, "删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The delete button removes the local video file, and the model is not added.
                FileUtils.deleteFile(model.getUrl());
            }
        });
        // The dialog cannot be dismissed by touch or back, forcing one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Puts the cursor after the prefilled text.
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * 获取该类型附件的序号（已有个数加一）。
     * @param type
     * @return
     */
    private int getTypeNum(int type) {
        // Counts existing attachments of the given type plus one. Two recordings give 3; an empty
        // list gives 1.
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

    private void updateLocation(Intent data) {
        // Latitude goes to locationX and longitude to locationY; the location title becomes the
        // address.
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

    private void createDialogShow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds the outer-link input dialog and requests the soft keyboard for it.
        final View view = inflater.inflate(R.layout.find_dialog_view, null);
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
        Dialog dialog = DialogUtils.createViewDialog(this, 0, view, R.string.find_out_url_hint, 0, getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText etOutUrl = (EditText) view.findViewById(R.id.etOutUrl);
                        etOutUrl.requestFocus();
                        final String inputUrl = etOutUrl.getText().toString();
                        // Only the non-empty branch calls dismiss; an empty URL shows a toast
                        // instead.
                        if (StringUtils.isEmpty(inputUrl)) {
                            Toast.makeText(CrmFollowUpEditActivity.this, getResources().getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG).show();
                        } else {
                            toGetNewsInfo(inputUrl);
                            dialog.dismiss();
                        }
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Grid tap handler installed by initHandler; initData replaces it with an anonymous listener
     * of the same shape.
     */
    class GridOnItemClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            String url = mPicData.get(position);
            if (url.equals("plus")) {
                showCommonAddPopupWindow();
            } else if (url.equals("minus")) {
                if (mPicAdapter.getCount() > 2) {
                    int size;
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
                mPicAdapter.changeShowDelete();
                commonAddListAdapter.changeShowDelete();
            } else {
                ArrayList<String> urls = new ArrayList<String>();
                ArrayList<String> gvDealPicUrls = new ArrayList<String>();
                urls.addAll(mPicData);
                urls.remove("minus");
                urls.remove("plus");
                if (mPicData != null && mPicData.size() > 0) {
                    int size = mPicData.size();
                    for (int i = 0; i < size; i++) {
                        gvDealPicUrls.add(StringUtils.getFormatUrl(mPicData.get(i)));
                    }
                }
                // Unlike the listener in initData, this passes null as the second URL list;
                // gvDealPicUrls is built from every cell but not passed on.
                Intent intent = ConstantParams.getBigImageChooseListIntent(mContext, urls, null, 210, 210, position);
                startActivityForResult(intent, RESULT_PIC_CHANGE);
            }
        }
    }

    /**
     * Plays recordings in the audio player and opens videos in the preview screen; other
     * attachment types do nothing on tap.
     */
    class MyOnItemClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonAddModel commonAddModel = commonAddModels.get(position);
            if (commonAddModel.getType() == CommonAddUtils.ADD_RECORD) {
                doAudioModel(commonAddModel);
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO) {
                //播放视频
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                VideoFileModel videoModel = new VideoFileModel(commonAddModel);
                intent.putExtra("model", videoModel);
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    }

    /**
     * Handles popup rows by position: 7 starts the m4a recorder with a numbered default title, 6
     * opens the outer-link URL dialog, and other positions are ignored here.
     */
    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 7:
                    Intent intent = new Intent(CrmFollowUpEditActivity.this, AudioM4aActivity.class);
                    intent.putExtra("title", getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
                    startActivityForResult(intent, ConstantParams.RELEVANCE_RECORD);
                    break;
                case 6:
                    createDialogShow();
                    break;
            }
        }

    };

    /**
     * Splits picked files by kind. Images go to mPicData, at most nine real images not counting
     * sentinels. Audio, video and other files become attachments of type 5, 0 or 2. At the image
     * limit it toasts and stops, so later files are dropped, and the view is still refreshed.
     */
    private void doFileModels(ArrayList<MyFileModel> fileModels) {
        if (fileModels == null || fileModels.isEmpty())
            return;
        for (MyFileModel model : fileModels) {
            model.setName(FileUtils.getFileShowName(model.getName()));
            if (model.getFileType() == 2 || FileUtils.isPic(model.getName())) {
                // Counts real images by subtracting each grid cell present. [8 images, plus,
                // minus] gives 8, so one more is allowed; at 9 the loop breaks.
                int factSize = mPicData.size();
                if (mPicData.contains("minus")) {
                    factSize--;
                }
                if (mPicData.contains("plus")) {
                    factSize--;
                }
                if (factSize >= 9) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_nine_image), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // The path lands after the grid cells for now; updateAddViewAndData at the end
                    // moves the cells back behind it.
                    mPicData.add(model.getFilePath());
                }
            } else {
                if (FileUtils.isAudio(model.getName())) {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_RECORD));
                } else if (FileUtils.isVideo(model.getName())) {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_VIDEO));
                } else {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_FILE));
                }
            }
        }
        // Runs even when the loop broke, so images added before the limit still appear.
        updateAddViewAndData();
    }

    /**
     * Asks the user to confirm leaving; only the quit button finishes, and cancel just closes the
     * dialog.
     */
    private void exit() {
        Dialog dialog = DialogUtils.createNormalDialog(this, 0, getString(R.string.remind), getString(R.string.exit_the_report), getString(R.string.quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, getString(R.string.cancel), null);
        dialog.show();
    }


    public void showAlartTimeSetDialog() {
        long initDate;
        // The picker opens at the current time when no time is set or it was cleared to "0", and
        // otherwise at the parsed current value.
        if (TextUtils.isEmpty(mAlarmTimeStr) || "0".equals(mAlarmTimeStr)) {
            initDate = System.currentTimeMillis();
        } else {
            initDate = DateUtils.formatDateToLong(mAlarmTimeStr);
        }
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, initDate, false, false, 1);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            public void OnDateTimeSet(View v, long date) {
                switch (v.getId()) {
                    // Clearing stores "0" rather than null and blanks the label.
                    case R.id.btn_date_clear:
                        mAlarmTimeStr = "0";
                        text_time.setText("");
                        break;
                    case R.id.btn_date_ok:
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(date);
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                        // The picked millis are reformatted to the same string form initData
                        // produces, so isEdit can compare them as strings.
                        mAlarmTimeStr = DateUtils.getFromatAllDayDateFromLong(cal.getTimeInMillis());
                        text_time.setText(mAlarmTimeStr);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void toGetNewsInfo(final String inputUrl) {
        // Sends the URL to the news-info endpoint and, when the response holds a "news" object,
        // turns it into an outer-link attachment. Nothing happens when there is no network.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/sharnews/get-news-info.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("url", inputUrl);
            params.put("customUuid", "customUuid");
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        JSONObject page = payload.optJSONObject("news");
                        // A missing "news" object ends the call silently, adding nothing.
                        if (page == null) {
                            return;
                        }
                        Gson gson = new Gson();
                        Type type = new TypeToken<FindOuterLinkModel>() {}.getType();
                        FindOuterLinkModel findOuterLinkModel = gson.fromJson(page.toString(), type);
                        commonAddModels.add(CommonAddUtils.convertFromFindOuterLinkModel(findOuterLinkModel));
                        commonAddListAdapter.updateData(commonAddModels);
                        // With only the "plus" cell in the grid, adding an attachment also adds
                        // "minus" so delete mode can be reached.
                        if (mPicData.size() == 1 && commonAddModels.size() > 0) {
                            mPicData.add("minus");
                            mPicAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    private void addFollow(XHttpParams mParams) {
        if (XHttpHelper.checkHttp(mContext)) {
            // Adds the form fields to params already filled with uploads and delete lists by
            // SubmitCreateFollow, then posts the update.
            String url = URLList.getFullUrl("/rest/crm/follow/update.json");
            mParams.put("customerFollowId", model.getUuid());
            mParams.put("businessTime", mAlarmTimeStr + ":00");
            mParams.put("customerId", customerModel.getUuid());
            mParams.put("followType", typeId);
            mParams.put("content", edit_remark.getText().toString());
            // Location deletes come from the adapter's delete list, while links, tasks, diaries
            // and coordinates are sent as the current full lists.
            String deleteCoordinateIds = CommonAddUtils.toGetUuids(commonAddListAdapter.getDeleteModels(),
                    CommonAddUtils.ADD_LOCATION);
            mParams.put("deleteCoordinateIds", deleteCoordinateIds);
            mParams.put("outerLinkId", CommonAddUtils.toGetUuids(commonAddModels, CommonAddUtils.ADD_OUT_LINK));
            mParams.put("interiorLinkId", CommonAddUtils.toGetMyArticles(commonAddModels));
            mParams.put("relationTaskIds", CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_TASK));
            mParams.put("relationDiaryIds", CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_DIARY));
            mParams.put("coordinateStr", CommonAddUtils.toGetAddressStr(commonAddModels, true));
            // A fresh random UUID without hyphens, 32 hex characters, is sent on each submit.
            mParams.put("clientId", UUID.randomUUID().toString().replace("-", ""));
            mParams.put("uploadStatus", "FINISHED");
            mParams.put("receiverType", receiverType);
            mParams.put("receiverIdS", receiverIdS);
            // On a response that checkError accepts, it broadcasts the CRM follow-up update,
            // returns RESULT_OK and closes; otherwise the screen stays.
            XHttpClient.post(url, mParams, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        Intent intent = new Intent();
                        intent.setAction(MyBroadcastIntent.BROADCAST_INTENT_CRM_FOLLOW_UPDATE);
                        sendBroadcast(intent);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Builds the upload part of the request off the UI callback path, then calls addFollow from
     * onPostExecute with the same params object.
     */
    private class SubmitCreateFollow extends AsyncTask<Void, Void, Boolean> {
        private XHttpParams mParams;

        @Override
        protected Boolean doInBackground(Void ... voids) {
            mParams = new XHttpParamsWithToken(mContext);
            String pics = "";
            // Lists old server URLs that no longer appear in mPicData, each followed by a comma.
            // Old [u1, u2] with only u2 kept gives "u1,".
            if (mOldPicList != null) {
                for (int i = 0; i < mOldPicList.size(); i++) {
                    if (!mPicData.contains(mOldPicList.get(i))) {
                        pics += mOldPicList.get(i) + ",";
                    }
                }
                mParams.put("deleteImageUrls", pics);
            }
            if (mPicData != null && mPicData.size() > 0) {
                for (int i = 0; i < mPicData.size(); i++) {
                    String uri = mPicData.get(i);
                    // Grid cells and server URLs are skipped, so only new local images are
                    // uploaded.
                    if (uri.equals("minus") || uri.equals("plus") || uri.startsWith("http")) {
                        continue;
                    }
                    Uri u = Uri.parse(uri);
                    String extensionName = FileUtils.getFileExtension(new File(u.getPath()));
                    if (TextUtils.isEmpty(extensionName)) {
                        extensionName = ".png";
                    }
                    // The key uses the image's index in mPicData, so keys can skip numbers (pic2,
                    // pic5). A path with no extension is uploaded with ".png".
                    mParams.put("pic" + i, BitmapUtils.inputStreamBitmap(mPicData.get(i)), "pic" + i + extensionName);
                }
            }
            List<CommonAddModel> newList = new ArrayList<CommonAddModel>();
            if (commonAddModels != null && commonAddModels.size() > 0) {
                for (CommonAddModel model : commonAddModels) {
                    // Only local, non-http media are streamed, under their title as key and file
                    // name. Every media model, local or remote, goes into newList.
                    if (model.getType() == CommonAddUtils.ADD_VIDEO || model.getType() == CommonAddUtils.ADD_RECORD
                            || model.getType() == CommonAddUtils.ADD_FILE) {
                        if (!TextUtils.isEmpty(model.getUrl()) && !StringUtils.isStartWithHttp(model.getUrl())) {
                            String path = model.getUrl();
                            String title = model.getTitle();
                            InputStream inputStream = FileUtils.getLocalInputStream(path);
                            mParams.put(title, inputStream, title);
                        }
                        newList.add(model);
                    }
                }
            }
            String deleteMediaIds = "";
            // Old media models missing from newList (by List.contains, so by equals) are sent as
            // deleteMediaIds, each followed by a comma.
            if (oldFileModels != null) {
                for (CommonAddModel m : oldFileModels) {
                    if (!newList.contains(m)) {
                        deleteMediaIds += m.getId() + ",";
                    }
                }
                mParams.put("deleteMediaIds", deleteMediaIds);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Hands the prepared params to addFollow, which adds the form fields and posts.
            addFollow(mParams);
        }
    }

    private boolean isValid() {
        // Checks in order of time, customer, type, content and receivers; the first failure shows
        // its toast and returns false.
        boolean result = false;
        if (TextUtils.isEmpty(mAlarmTimeStr)) {
            ToastUtils.show(this, R.string.crm_follow_up_time_null, 0);
        } else if (customerModel == null) {
            ToastUtils.show(this, R.string.crm_follow_up_customer_null, 0);
        } else if (typeId <= 0) {
            ToastUtils.show(this, R.string.crm_follow_up_type_null, 0);
        } else if (TextUtils.isEmpty(edit_remark.getText().toString()) && commonAddModels.isEmpty() && getPicNum() == 0) {
            ToastUtils.show(this, R.string.crm_follow_up_content_null, 0);
        } else if (TextUtils.isEmpty(receiverType) || TextUtils.isEmpty(receiverIdS)) {
            ToastUtils.show(this, R.string.crm_follow_up_receiver_null, 0);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Reports any change from the loaded follow-up. Customer ids are compared by content. The time
     * is compared with the value initData derives from the model's update time.
     */
    private boolean isEdit() {
        // Keeps the user on the screen with a confirmation dialog when any field differs from the
        // loaded model.
        boolean result = false;
        if (!edit_remark.getText().toString().equals(model.getContent())
                || fileIsEdit()
                || typeId != model.getFollowType()
                || !TextUtils.equals(customerModel.getUuid(), model.getCustomerId())
                || !TextUtils.equals(mAlarmTimeStr, TextUtils.isEmpty(model.getUpdateTime()) || "0".equals(model.getUpdateTime())
                        ? null : DateUtils.getFromatAllDayDateFromLong(Long.parseLong(model.getUpdateTime())))) {
            result = true;
        }
        return result;
    }

    /**
     * Returns true at the first sign of an image or media change. Otherwise the result depends on
     * whether any location was marked for deletion.
     */
    private boolean fileIsEdit(){
        boolean result = true;
        // A removed server image counts as a change.
        if(mOldPicList != null){
            for(int i =0;i<mOldPicList.size();i++){
                if(!mPicData.contains(mOldPicList.get(i))){
                    return result;
                }
            }
        }
        // Any entry that is neither a grid cell nor an http URL is a new local image, hence a
        // change.
        if(mPicData != null && mPicData.size() > 0){
            for(int i = 0;i < mPicData.size();i++){
                String uri = mPicData.get(i);
                if(uri.equals("minus") || uri.equals("plus") || uri.startsWith("http")) {
                    continue;
                }else{
                    return result;
                }
            }
        }
        List<CommonAddModel> newList = new ArrayList<CommonAddModel>();
        // A local, non-http media file means a new upload; every media model is also collected for
        // the removal check below.
        if(commonAddModels != null && commonAddModels.size() > 0){
            for(CommonAddModel model : commonAddModels){
                if(model.getType() == CommonAddUtils.ADD_VIDEO || model.getType() == CommonAddUtils.ADD_RECORD
                        || model.getType() == CommonAddUtils.ADD_FILE){
                    if(!TextUtils.isEmpty(model.getUrl()) && !StringUtils.isStartWithHttp(model.getUrl())) {
                        return result;
                    }
                    newList.add(model);
                }
            }
        }
        // An old media model absent from the current list means it was removed.
        if(oldFileModels != null){
            for(CommonAddModel m : oldFileModels){
                if(!newList.contains(m)){
                    return result;
                }
            }
        }
        // Last check: a non-empty set of deleted location uuids counts as a change.
        result = !TextUtils.isEmpty(CommonAddUtils.toGetUuids(commonAddListAdapter.getDeleteModels(),
                CommonAddUtils.ADD_LOCATION));
        return result;
    }

    /**
     * Counts entries that FileUtils.isPic recognises; isValid uses it to decide whether images
     * alone count as content.
     */
    private int getPicNum() {
        int num = 0;
        if (mPicData != null && mPicData.size() > 0) {
            for (String str : mPicData) {
                if (!str.equals("plus") && !str.equals("plus") && FileUtils.isPic(str)) {
                    num++;
                }
            }
        }
        return num;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on. Each branch updates one field or list and refreshes its
        // view, keeping the grid cells last.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("Result:" + requestCode + "," + resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_CUSTOMER) {
                // The selected customer replaces the current one; a missing extra sets
                // customerModel to null, which isValid reports.
                CustomerModel item = data.getParcelableExtra("result");
                customerModel = item;
                if (customerModel != null) {
                    text_customer.setText(customerModel.getName());
                }
            }else if (requestCode == ConstantParams.PiC_FROM_CAMERA) {
                // A camera shot is sent to the image editor first; its result comes back under
                // RESULT_PIC_EDITOR.
                mImgFile = data.getStringExtra("path");
                Intent intent = new Intent(mContext, ImageEditActivity.class);
                intent.putExtra("imgPath", mImgFile);
                startActivityForResult(intent, ConstantParams.RESULT_PIC_EDITOR);
            } else if (requestCode == ConstantParams.RESULT_PIC_EDITOR) {
                if (data != null) {
                    mImgFile = data.getStringExtra("imgPath");
                    if (!TextUtils.isEmpty(mImgFile)) {
                        // Removes both cells, appends the image, then re-adds "plus" and "minus"
                        // so they stay at the end.
                        mPicData.remove("minus");
                        mPicData.remove("plus");
                        mPicData.add(mImgFile);
                        mPicData.add("plus");
                        mPicGrid.setVisibility(View.VISIBLE);
                        mPicData.add("minus");
                        mPicAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == RESULT_PIC_CHANGE) {
                // The viewer returns the full surviving URL list. The grid is rebuilt with "plus",
                // and "minus" only when at least one image remains: an empty list gives [plus].
                ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                mPicData.clear();
                mPicData.addAll(mUrls);
                mPicData.add("plus");
                if (mPicData.size() > 1) {
                    mPicData.add("minus");
                }
                mPicAdapter.notifyDataSetChanged();
            } else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {
                if (data != null) {
                    // The album screen can return a single camera image or a list of selections;
                    // both are inserted before the re-added grid cells.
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
                            mPicGrid.setVisibility(View.VISIBLE);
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
                            mPicGrid.setVisibility(View.VISIBLE);
                            mPicAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQUEST_RECEIVER) {

            } else if (requestCode == REQUEST_SELECT_RANGE) {
                if (data != null) {
                    // Replaces all receiver fields and the picker's selection list, so the next
                    // range pick starts from this choice.
                    receiverIdS = data.getStringExtra("receiverIdS");
                    receiverType = data.getStringExtra("receiverType");
                    receiverNames = data.getStringExtra("receiverNames");
                    mReceiverObjects = data.getParcelableArrayListExtra("list");
                    text_range.setText(receiverNames);
                }
            } else if (requestCode == RESULT_LOCATION) {
                // Shares updateLocation with RELEVANCE_ADDRESS.
                updateLocation(data);
            } else if (requestCode == ConstantParams.RELEVANCE_ARTICLE) {
                if (data != null) {
                    // Copies the collected article into a SquareDetailModle so it can become an
                    // interior-link attachment.
                    CollectModel collectModel = (CollectModel) data.getParcelableExtra("tran_rich_relevance_model");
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
                        commonAddListAdapter.updateData(commonAddModels);
                        updateAddViewAndData();
                    }
                }
            } else if (requestCode == ConstantParams.RELEVANCE_TASK) {
                // Related task results are read without checking data for null, unlike the article
                // and diary branches.
                ScheduleModel scheduleModel = (ScheduleModel) data.getParcelableExtra("tran_relevance_task_model");
                if (scheduleModel != null) {
                    commonAddModels.add(CommonAddUtils.convertFromScheduleModel(scheduleModel));
                    updateAddViewAndData();
                }
            } else if (requestCode == ConstantParams.RELEVANCE_FILE) {
                // Picked files are split into images and attachments by doFileModels.
                ArrayList<MyFileModel> fileModels = data.getParcelableArrayListExtra("fileModes");
                doFileModels(fileModels);
            } else if (requestCode == ConstantParams.RELEVANCE_DIARY) {
                if (data != null) {
                    AchieveModel achieveModel = (AchieveModel) data.getParcelableExtra("tran_relevance_achieve_model");
                    if (achieveModel != null) {
                        commonAddModels.add(CommonAddUtils.convertFromAchieveModel(achieveModel));
                        updateAddViewAndData();
                    }
                }
            } else if (requestCode == ConstantParams.RELEVANCE_ADDRESS) {
                updateLocation(data);
            } else if (requestCode == ConstantParams.RELEVANCE_VIDEO) {
                // The video is titled from its file name, then retitled with the numbered default
                // name plus ".mp4"; its size comes from the file length through
                // CommonMethod.bytes2kb.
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
                // An empty link shows a toast; otherwise it is resolved through toGetNewsInfo.
                final String inputUrl = data.getStringExtra("out_link");
                if (StringUtils.isEmpty(inputUrl)) {
                    Toast.makeText(this, getResources().getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG).show();
                } else {
                    toGetNewsInfo(inputUrl);
                }
            } else if (requestCode == ConstantParams.RELEVANCE_RECORD) {
                // Builds an AudioModel from the recorder result before turning it into a recording
                // attachment.
                String uri = data.getStringExtra("uri");
                String name = data.getStringExtra("name");
                String time = TimeUtils.genTimeDataName(System.currentTimeMillis(), System.currentTimeMillis());
                AudioModel model = new AudioModel();
                File file = new File(uri.replace("file://", ""));
                if (file != null) {
                    model.setFileSize(file.length());
                    model.setFileName(file.getName());
                }
                model.setUrl(uri);
                // Defaults the name to "Audio_" plus a generated time label; a name from the
                // recorder then replaces both file and original names.
                model.setOriginalFileName("Audio_" + time + ".m4a");
                model.setMediaType("audio");
                if (!TextUtils.isEmpty(name)) {
                    model.setOriginalFileName(name + ".m4a");
                    model.setFileName(name + ".m4a");
                }
                commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
                commonAddListAdapter.updateData(commonAddModels);
                // Same rule as toGetNewsInfo: a grid with only "plus" gains "minus" once an
                // attachment exists.
                if (mPicData.size() == 1 && commonAddModels.size() > 0) {
                    mPicData.add("minus");
                    mPicAdapter.notifyDataSetChanged();
                }
            }
        } else if (resultCode != RESULT_CANCELED) {
            // Any result other than OK or cancelled shows a generic error toast.
            Toast.makeText(mContext, getResources().getString(R.string.op_error), Toast.LENGTH_SHORT).show();
        }
    }
}
