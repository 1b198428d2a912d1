/*
 * Builds and submits a new CRM follow-up record: a business time, a customer, a follow-up type, a
 * visibility range, remark text, images and other attachments. onCreate runs initView, initHandler
 * and init in that order, so listeners and defaults are set only after the views exist. Picker
 * screens return through onActivityResult and fill two shared collections: mPicData for the image
 * grid, which ends with "plus" and "minus" button entries, and commonAddModels for the attachment
 * list. The confirm menu item runs isValid and then SubmitCreateFollow, which puts file and image
 * streams into the params. addFollow then adds the form fields, posts them, and on success sets
 * RESULT_OK and finishes.
 */
package com.quadania.tw.activity.crm;

import android.app.Activity;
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
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.ImageEditActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.square.media.AudioM4aActivity;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.helper.SharedHelper;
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
import com.quadania.tw.model.FindOuterLinkModel;
import com.quadania.tw.model.LocationAddModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.crm.CustomerModel;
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
 * Implements OnClickListener so that the four selector rows and the attachment row share the
 * single onClick dispatcher below.
 */
public class CrmFollowUpCreateActivity extends BaseActionBarActivity implements View.OnClickListener {

    private RelativeLayout btn_range;
    private RelativeLayout btn_type;
    private RelativeLayout btn_customer;
    private RelativeLayout btn_time;
    private RelativeLayout attach_root;
    /**
     * Display targets for the chosen range, type, customer and time. They are updated only by
     * init, the pickers and onActivityResult.
     */
    private TextView text_range, text_type, text_customer, text_time;
    private EditText edit_remark;

    private CommonAddListAdapter commonAddListAdapter;
    private MyEditListView commonAddListView;

    private CommonAddPopupWindow commonAddPopupWindow;
    /**
     * Image paths followed by the "plus" and "minus" entries that the grid renders as add and
     * delete buttons. Code that appends images removes these two entries and adds them again, so
     * they stay last. TaskPicListAdapter holds this same list instance.
     */
    private ArrayList<String> mPicData;
    private TaskPicListAdapter mPicAdapter;
    private com.quadania.tw.view.ExpandableHeightGridView mPicGrid;
    /**
     * Every non-image attachment: recordings, videos, files, links, tasks, diaries, locations and
     * articles. The same instance is given to CommonAddListAdapter, read by SubmitCreateFollow for
     * uploads, and split by type in addFollow.
     */
    private List<CommonAddModel> commonAddModels;

    /**
     * Request codes for startActivityForResult. RESULT_LOCATION and RESULT_PIC_CHANGE are also
     * request codes, despite their names. Results for REQUEST_RECEIVER are ignored.
     */
    private static final int REQUEST_RECEIVER = 3;
    private static final int REQUEST_SELECT_CUSTOMER = 4;
    private static final int REQUEST_SELECT_RANGE = 5;
    private static final int RESULT_LOCATION = 8;
    private static final int RESULT_PIC_CHANGE = 10;

    /**
     * Path of the last camera or edited image, carried from the camera result to the editor and
     * back.
     */
    private String mImgFile;
    private MediaManager mMediaManager;
    /**
     * Whether the grid's delete badges are shown. It is flipped each time the "minus" cell is
     * clicked while the grid has more than two entries.
     */
    private boolean isShowDelete;
    /**
     * Business time as formatted by DateUtils. The picker's clear button sets it to "0". addFollow
     * sends it with ":00" appended.
     */
    private String mAlarmTimeStr;
    /**
     * Initial time from init. isEdit compares against it to tell whether the user changed the
     * time.
     */
    private String firstTimeStr;
    /**
     * One-based index into FindConstant.FOLLOW_UP_TYPE. Picking the first item (i = 0) stores 1. 0
     * means nothing chosen, and isValid rejects it.
     */
    private int typeId;
    private String companyId;
    private CustomerModel customerModel;
    private String receiverNames;
    /**
     * Visibility range sent as receiverType and receiverIdS. init defaults it to the whole
     * company, and the range picker replaces it.
     */
    private String receiverType;
    private String receiverIdS;
    /**
     * Objects returned by the range picker. They are sent back to it so it can show the previous
     * selection.
     */
    private ArrayList<Parcelable> mReceiverObjects;

    /**
     * 附件列表删除项后的回调，只剩添加/删除按钮时隐藏删除状态
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4097:
                    // A size of 2 is the case where only the two button entries remain after a
                    // deletion. Dropping "minus" leaves just the add button.
                    if (mPicData.size() == 2) {
                        mPicData.remove("minus");
                        // Delete mode is left only when no list attachments remain either. Both
                        // adapters are toggled together so the grid and the list stay in the same
                        // mode.
                        if (commonAddModels.size() == 0) {
                            mPicAdapter.changeShowDelete();
                            commonAddListAdapter.changeShowDelete();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before setContentView. Then initView must run before initHandler and
        // init, because both dereference the view fields it assigns.
        getSupportActionBar().setTitle(R.string.crm_follow_up_create_title);
        setContentView(R.layout.activity_crm_follow_up_create);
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
        mReceiverObjects = new ArrayList<>();
        mPicData = new ArrayList<String>();
        Intent intent = getIntent();
        // An optional preselected customer arrives under "model". Because customerModel is then
        // non-null, isEdit returns true from the start, and leaving the screen always asks for
        // confirmation.
        if (intent.hasExtra("model")) {
            customerModel = intent.getParcelableExtra("model");
            text_customer.setText(customerModel.getName());
        }
        // A company id in FindConstant.FIND_MENU_COMPANY_ID takes precedence over the logged-in
        // user's company.
        if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
            companyId = FindConstant.FIND_MENU_COMPANY_ID;
        } else {
            if (mLoginModel != null) {
                companyId = mLoginModel.getCompanyId();
            }
        }
        // With a company id, the default range is that whole company, with receiverType "COMPANY".
        // Without one, the receiver fields stay null and isValid blocks submission until a range
        // is picked.
        if (!TextUtils.isEmpty(companyId)) {
            CompanyInfoModel companyInfoModel = SharedHelper.getCompanyInfoByUuid(this, companyId);
            receiverIdS = companyInfoModel.getCompanyUuid();
            receiverType = "COMPANY";
            receiverNames = companyInfoModel.getCompanyName();
            text_range.setText(receiverNames);
        }
        commonAddModels = new ArrayList<>();
        // The list adapter receives the live commonAddModels list and the handler above, so
        // messages it posts reach handleMessage.
        commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels, handler);
        commonAddListAdapter.setIsCreateOrEdit(true);
        commonAddListView.setAdapter(commonAddListAdapter);
        // The grid adapter wraps mPicData itself. In-place changes followed by
        // notifyDataSetChanged are enough to refresh the grid.
        mPicAdapter = new TaskPicListAdapter(mContext, mPicData, null);
        mPicGrid.setAdapter(mPicAdapter);
        mMediaManager = MediaManager.getInstance();
        // The time defaults to now. firstTimeStr keeps the same string so that an untouched time
        // does not count as an edit.
        mAlarmTimeStr = DateUtils.getFromatAllDayDateFromLong(System.currentTimeMillis());
        firstTimeStr = mAlarmTimeStr;
        text_time.setText(mAlarmTimeStr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sure_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Home asks for confirmation only when isEdit reports changes. Otherwise it finishes
            // directly. Both items return false.
            case android.R.id.home:
                if (isEdit()) {
                    exit();
                } else {
                    finish();
                }
                result = false;
                break;
            case R.id.action_sure:
                // Submission is asynchronous. The screen closes only when addFollow's request
                // succeeds, so a failed post leaves the form intact.
                if (isValid()) {
                    new SubmitCreateFollow().executeNew();
                }
                result = false;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_type:
                selectType();
                break;
            case R.id.btn_customer:
                // The customer picker gets the current customer's uuid so it can mark the current
                // selection.
                intent = new Intent();
                intent.setClass(this, CustomerSelectActivity.class);
                if (customerModel != null) {
                    intent.putExtra("uuid", customerModel.getUuid());
                }
                startActivityForResult(intent, REQUEST_SELECT_CUSTOMER);
                break;
            case R.id.btn_range:
                // The range picker always gets companyId. It gets the previous type and objects
                // only once a type exists.
                intent = new Intent();
                intent.setClass(this, CrmVisibleCircleActivity.class);
                intent.putExtra("companyId", companyId);
                if (!TextUtils.isEmpty(receiverType)) {
                    intent.putExtra("receiverType", receiverType);
                    intent.putExtra("list", mReceiverObjects);
                }
                startActivityForResult(intent, REQUEST_SELECT_RANGE);
                break;
            case R.id.attach_root:
                showCommonAddPopupWindow();
                break;
            case R.id.btn_time:
                showAlartTimeSetDialog();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is handled like the home button: it asks for confirmation when isEdit is true,
        // finishes otherwise, and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEdit()) {
                exit();
            } else {
                finish();
            }
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 更新附件视图
     */
    private void updateAddViewAndData() {
        // Removing and re-adding each button entry moves it to the end. For example, ["a", "plus",
        // "minus", "b"] becomes ["a", "b", "plus", "minus"]. An empty mPicData with one list
        // attachment becomes ["plus", "minus"]. When both collections are empty, the grid is left
        // untouched.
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
                        // The dialog index is zero-based, so 1 is added to keep 0 free as the "not
                        // chosen" value.
                        typeId = i + 1;
                        text_type.setText(FindConstant.FOLLOW_UP_TYPE[i]);
                    }
                }
        ).show();
    }

    public void doAudioModel(CommonAddModel model) {
        // Shows a toast and stops when the model is null or its URL is the empty string.
        if (model == null || "".equals(model.getUrl())) {
            Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT).show();
            return;
        }
        // MediaManager resolves the attachment URL to a playable URI under the app's "audio" cache
        // directory. The player receives it as a string extra.
        File rootPath = StorageUtils.getIndividualCacheDirectory(this, "audio");
        Uri playUri = mMediaManager.getAacUri(rootPath.getAbsolutePath(), model.getUrl());
        Intent intent = new Intent(this, M4aPlayActivity.class);
        intent.putExtra("url", playUri.toString());
        startActivity(intent);
    }

    /**
     * 点击添加的监听事件
     */
    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only popup positions 6 and 7 are handled here. Position 6 opens the outer-link
            // dialog. Position 7 starts recording with a numbered default title: with two
            // recordings already attached, getTypeNum adds 3.
            switch (position) {
                case 6:
                    createDialogShow();
                    break;
                case 7:
                    Intent intent = new Intent(CrmFollowUpCreateActivity.this, AudioM4aActivity.class);
                    intent.putExtra("title", getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
                    startActivityForResult(intent, ConstantParams.RELEVANCE_RECORD);
                    break;
            }
        }

    };

    /**
     * 新建或编辑时选择文件的弹出框
     */
    private void showCommonAddPopupWindow() {
        //关闭软键盘
        InputMethodUtils.closeInputMethod(CrmFollowUpCreateActivity.this);
        // The popup is built once and reused. Later openings pass the current mPicData through
        // updateData.
        if (commonAddPopupWindow == null) {
            commonAddPopupWindow = new CommonAddPopupWindow(CrmFollowUpCreateActivity.this, itemsOnClick, mPicData);
        } else {
            commonAddPopupWindow.updateData(mPicData);
        }
        // 显示窗口
        commonAddPopupWindow.showAtLocation(findViewById(R.id.scroll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    class MyOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes commonAddModels directly. Only recordings play and only
            // videos open a preview; other types do nothing.
            CommonAddModel commonAddModel = commonAddModels.get(position);
            if (commonAddModel.getType() == CommonAddUtils.ADD_RECORD) {
                doAudioModel(commonAddModel);
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO) {
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                VideoFileModel fileModel = new VideoFileModel(commonAddModel);
                intent.putExtra("model", fileModel);
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    }

    // 显示视频命名对话框
    private void showVideoDialog(final CommonAddModel model) {
        // Pre-fills a numbered default name such as the video name string plus "2" when one video
        // already exists. The cursor is moved to the end after show.
        final EditText editText = new EditText(CrmFollowUpCreateActivity.this);
        editText.setText(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO));
        final Dialog dialog = DialogUtils.createViewDialog(CrmFollowUpCreateActivity.this, 0, editText, R.string.input_video_name, 0, "确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int witch) {
                // Confirming an empty name shows a toast and reopens the dialog. Because the
                // dialog cannot be cancelled, the user must either name the video or delete it.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtils.show(CrmFollowUpCreateActivity.this, getString(R.string.video_name_null),
                            Toast.LENGTH_SHORT);
                    showVideoDialog(model);
                } else {
                    // ".mp4" is appended to the typed name before the model joins the attachments.
                    model.setTitle(editText.getText().toString() + ".mp4");
                    commonAddModels.add(model);
                    updateAddViewAndData();
                }
            }
        }, "删除", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int witch) {
                // Deleting removes the file at the model's URL, and the model is never added.
                FileUtils.deleteFile(model.getUrl());
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        editText.setSelection(editText.getText().toString().length());
    }

    // 获取同类型附件个数
    private int getTypeNum(int type) {
        // Returns 1 plus the count of attachments of this type, giving the next number for a
        // default name. With two recordings attached, the result is 3.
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
     * 识别位置后更新跟进附件
     *
     * @param data
     */
    private void updateLocation(Intent data) {
        // Does nothing when no "location" extra is present.
        CardLocation location = data.getParcelableExtra("location");
        if (location != null) {
            LocationAddModel locationAddModel = new LocationAddModel();
            // Latitude goes into X and longitude into Y. The location title is stored as the
            // address.
            locationAddModel.setLocationX(location.getLatitude());
            locationAddModel.setLocationY(location.getLongitude());
            locationAddModel.setLocationName(location.getLocationName());
            locationAddModel.setLocationAddress(location.getLocationTitle());


            commonAddModels.add(CommonAddUtils.convertFromLocationAddModel(locationAddModel));
            updateAddViewAndData();
        }
    }

    /**
     * 分享外链
     */
    private void createDialogShow() {
        // Inflates the link input view and asks the input method to show the keyboard for it.
        LayoutInflater factory = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.find_dialog_view, null);
        view.requestFocus();
        InputMethodManager m = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        m.showSoftInput(view, 0);
        DialogUtils.createViewDialog(CrmFollowUpCreateActivity.this, 0, view, R.string.find_out_url_hint, 0,
                getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText etOutUrl = (EditText) view.findViewById(R.id.etOutUrl);
                        etOutUrl.requestFocus();
                        String inputUrl = etOutUrl.getText().toString();
                        // An empty URL only shows a toast. Otherwise the link is fetched and the
                        // dialog is dismissed.
                        if (StringUtils.isEmpty(inputUrl)) {
                            Toast.makeText(CrmFollowUpCreateActivity.this,
                                    CrmFollowUpCreateActivity.this.getResources()
                                            .getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            toGetNewsInfo(inputUrl);
                            dialog.dismiss();
                        }
                    }
                },
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 添加附件（知识库文件等）
     *
     * @param fileModels
     */
    private void doFileModels(ArrayList<MyFileModel> fileModels) {
        // A null or empty selection is ignored and no refresh is done.
        if (fileModels == null || fileModels.isEmpty()) {
            return;
        }
        for (MyFileModel model : fileModels) {
            // The display name is normalized first, because the image, audio and video checks
            // below test this name.
            model.setName(FileUtils.getFileShowName(model.getName()));
            if (model.getFileType() == 2
                    || FileUtils.isPic(model.getName())) {
                /**
                 * 图片
                 * 2的两种情况
                 * 1.知识库目录中的图片
                 * 2.从现有文件中选择图片
                 * 添加到底部
                 */
                int factSize = mPicData.size();
                if (mPicData.contains("minus")) {
                    factSize--;
                }
                if (mPicData.contains("plus")) {
                    factSize--;
                }
                if (factSize >= 9) {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.choose_nine_image),
                            Toast.LENGTH_SHORT).show();
                    // Reaching the cap skips this image only. Remaining files in this batch are
                    // still handled, and the view refresh below still runs.
                    continue;
                } else {
                    // The path is appended after the button entries, for example ["a", "plus",
                    // "minus", "b"]. updateAddViewAndData at the end moves the buttons back to the
                    // end.
                    mPicData.add(model.getFilePath());
                }
            } else if (FileUtils.isAudio(model.getName())) {
                /**
                 * 音频文件
                 */
                commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_RECORD));
            } else if (FileUtils.isVideo(model.getName())) {
                /**
                 * 视频文件
                 */
                commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_VIDEO));
            } else {
                /**
                 * 其他文件 txt rar doc zip
                 */
                commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_FILE));
            }
        }
        updateAddViewAndData();
    }

    private void exit() {
        // Finishing from this dialog sets no result, so the caller sees the default result.
        DialogUtils.createNormalDialog(this, 0, getString(R.string.remind), getString(R.string.exit_the_report),
                getString(R.string.quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, getString(R.string.cancel), null).show();
    }

    /**
     * 选择开始时间并显示
     */
    public void showAlartTimeSetDialog() {
        long initDate;
        // The picker opens at the current time when the time is empty or was cleared to "0".
        // Otherwise it opens at the parsed stored time.
        if (TextUtils.isEmpty(mAlarmTimeStr) || "0".equals(mAlarmTimeStr)) {
            initDate = System.currentTimeMillis();
        } else {
            initDate = DateUtils.formatDateToLong(mAlarmTimeStr);
        }
        final DateTimePickerDialog dialog = new DateTimePickerDialog(this, initDate, false, false, 1);
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(View v, long date) {
                switch (v.getId()) {
                    case R.id.btn_date_clear:
                        // Clearing stores "0" and blanks the text.
                        mAlarmTimeStr = "0";
                        text_time.setText("");
                        break;
                    case R.id.btn_date_ok:
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(date);
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
                                cal.get(Calendar.MINUTE));
                        // The confirmed time becomes the new stored string, and isEdit compares it
                        // against firstTimeStr.
                        mAlarmTimeStr = DateUtils.getFromatAllDayDateFromLong(cal
                                .getTimeInMillis());
                        text_time.setText(mAlarmTimeStr);
                        break;
                }
                // The picker is dismissed after either button.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 根据网络获取外链信息
     */
    private void toGetNewsInfo(String inputUrl) {
        // Returns silently when XHttpHelper.checkHttp reports no usable connection.
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }

        String url = URLList.getFullUrl("/rest/sharnews/get-news-info.json");
        XHttpParams params = new XHttpParamsWithToken(mContext);

        // Sends the user id and the raw URL that was entered. The server is expected to return the
        // link details under "news".
        params.put("userId", mLoginModel.getId());
        params.put("url", inputUrl);
        params.put("customUuid", "customUuid");
        XHttpClient.post(url, params, true, true,
                new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);

                        // checkError returns the parsed page, or null on an error response. With
                        // null, nothing is added.
                        JSONObject page = XHttpHelper.checkError(mContext, responseBody);

                        if (page != null) {
                            JSONObject view = page.optJSONObject("news");
                            if (view == null) {
                                return;
                            }
                            // Gson maps the "news" object into FindOuterLinkModel, which becomes
                            // an outer-link attachment. addFollow later sends it as outerLinkId.
                            Gson gson = new Gson();
                            Type type = new TypeToken<FindOuterLinkModel>() {}.getType();
                            // optJSONObject returns null when "news" is missing, and nothing is
                            // added then.
                            FindOuterLinkModel findOuterLinkModel = gson.fromJson(view.toString(), type);
                            commonAddModels.add(CommonAddUtils.convertFromFindOuterLinkModel(findOuterLinkModel));
                            commonAddListAdapter.updateData(commonAddModels);
                            // The grid gains its "plus" and "minus" entries so the new list
                            // attachment can be deleted.
                            updateAddViewAndData();
                        }
                    }
                }
        );
    }

    class GridOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
            String url = mPicData.get(position);
            // The "plus" cell reopens the attachment popup.
            if (url.equals("plus")) {
                showCommonAddPopupWindow();
            } else if (url.equals("minus")) {
                // Badges are toggled only when the grid has more than two entries. size counts the
                // image cells before the buttons. For ["a", "b", "plus", "minus"], the cell before
                // "minus" is "plus", so size is 4 - 2 = 2.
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
                            // Badges are set on the grid's child views by index, so only the first
                            // size children change.
                            mPicGrid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.GONE);
                        }
                    } else {
                        isShowDelete = true;
                        for (int i = 0; i < size; i++) {
                            mPicGrid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Both adapters switch delete mode together, whatever the grid size.
                mPicAdapter.changeShowDelete();
                commonAddListAdapter.changeShowDelete();
            } else {
                // The viewer gets only real image paths, with the button entries filtered out, and
                // opens at the clicked position. Its result comes back as RESULT_PIC_CHANGE.
                ArrayList<String> urls = new ArrayList<String>();
                ArrayList<String> gvDealPicUrls = new ArrayList<>();
                /**
                 * 过滤掉添加和删除按钮
                 */
                urls.addAll(mPicData);
                urls.remove("minus");
                urls.remove("plus");
                if (mPicData != null && mPicData.size() > 0) {
                    int size = mPicData.size();
                    for (int i = 0; i < size; i++) {
                        gvDealPicUrls
                                .add(StringUtils.getFormatUrl(mPicData.get(i)));
                    }
                }
                Intent intent = ConstantParams.getBigImageChooseListIntent(mContext,
                        urls, null, 210, 210, position);
                CrmFollowUpCreateActivity.this.startActivityForResult(intent, RESULT_PIC_CHANGE);
            }
        }
    }

    private void addFollow(final XHttpParams mParams) {
        // Returns silently without a connection. The params built by SubmitCreateFollow are then
        // not sent.
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        String url = URLList.getFullUrl("/rest/crm/follow/add.json");
        // ":00" is appended to the time string before sending. customerModel is non-null here
        // because isValid checks it before submission.
        mParams.put("businessTime", mAlarmTimeStr + ":00");
        mParams.put("customerId", customerModel.getUuid());
        mParams.put("followType", typeId);
        mParams.put("content", edit_remark.getText().toString());
        // Attachments are split by type into id and text fields by CommonAddUtils. Images and
        // uploaded files were already added to these params as streams.
        mParams.put("outerLinkId", CommonAddUtils.toGetUuids(commonAddModels, CommonAddUtils.ADD_OUT_LINK));
        mParams.put("interiorLinkId", CommonAddUtils.toGetMyArticles(commonAddModels));
        mParams.put("relationTaskIds", CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_TASK));
        mParams.put("relationDiaryIds", CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_DIARY));
        mParams.put("coordinateStr", CommonAddUtils.toGetAddressStr(commonAddModels, true));
        // A fresh random UUID with its dashes removed, 32 hex characters, identifies this
        // submission from the client.
        mParams.put("clientId", UUID.randomUUID().toString().replace("-", ""));// 客户端跟进标识
        mParams.put("uploadStatus", "FINISHED");
        mParams.put("receiverType", receiverType);//接收范围类型
        mParams.put("receiverIdS", receiverIdS);//接收范围Id

        XHttpClient.post(url, mParams, true, true, new XHttpHandler(mContext, true, mContext.getString(
                R.string.operating), true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                JSONObject page = XHttpHelper.checkError(mContext, responseBody);

                // Only a page that passes checkError closes the screen with RESULT_OK. On an error
                // the form stays open.
                if (page != null) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }


    private class SubmitCreateFollow extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled in doInBackground and handed to addFollow in onPostExecute, so both phases share
         * this one instance.
         */
        private XHttpParams mParams;

        @Override
        protected Boolean doInBackground(Void... voids) {
            mParams = new XHttpParamsWithToken(CrmFollowUpCreateActivity.this.mContext);
            if (CrmFollowUpCreateActivity.this.commonAddModels != null && CrmFollowUpCreateActivity.this.commonAddModels.size() > 0) {
                for (CommonAddModel commonAddModel : CrmFollowUpCreateActivity.this.commonAddModels) {
                    // 文件(视频、录音、文件下载)
                    InputStream inputStream = null;
                    // Only videos, recordings and files with both a URL and a title get a local
                    // stream, keyed and named by the title.
                    if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO
                            || commonAddModel.getType() == CommonAddUtils.ADD_RECORD
                            || commonAddModel.getType() == CommonAddUtils.ADD_FILE) {
                        if (!TextUtils.isEmpty(commonAddModel.getUrl()) && !TextUtils.isEmpty(commonAddModel.getTitle())) {
                            if (!TextUtils.isEmpty(commonAddModel.getUrl())) {
                                String path = commonAddModel.getUrl();
                                if (!TextUtils.isEmpty(path)) {
                                    inputStream = FileUtils.getLocalInputStream(path);
                                }
                                mParams.put(commonAddModel.getTitle(), inputStream, commonAddModel.getTitle());
                            }
                        }
                    }
                }
            }

            // 图片
            if (CrmFollowUpCreateActivity.this.mPicData != null && CrmFollowUpCreateActivity.this.mPicData.size() > 0) {
                // Each image path is added as a stream from BitmapUtils.inputStreamBitmap. The
                // path itself is used as both key and file name.
                for (String str : CrmFollowUpCreateActivity.this.mPicData) {
                    if (!str.equals("plus") && !str.equals("plus")
                            && FileUtils.isPic(str)) {
                        mParams.put(str, BitmapUtils.inputStreamBitmap(str), str);
                    }
                }
            }
            // The result is always true, and onPostExecute ignores it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            addFollow(mParams);
        }

    }

    private boolean isValid() {
        // The checks run in order, and the first failure shows its toast and returns false. The
        // order is time, customer, type, content, then range.
        boolean f = false;
        if (TextUtils.isEmpty(mAlarmTimeStr)) {
            ToastUtils.show(this, R.string.crm_follow_up_time_null, Toast.LENGTH_SHORT);
        } else if (customerModel == null) {
            ToastUtils.show(this, R.string.crm_follow_up_customer_null, Toast.LENGTH_SHORT);
        } else if (typeId <= 0) {
            ToastUtils.show(this, R.string.crm_follow_up_type_null, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(edit_remark.getText().toString()) && commonAddModels.isEmpty() && getPicNum() == 0) {
            ToastUtils.show(this, R.string.crm_follow_up_content_null, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(receiverType) || TextUtils.isEmpty(receiverIdS)) {
            ToastUtils.show(this, R.string.crm_follow_up_receiver_null, Toast.LENGTH_SHORT);
        } else {
            f = true;
        }
        return f;
    }

    /**
     * True when anything differs from the initial form. receiverType stays null when no company
     * id was found in init, and null then counts as unchanged.
     */
    private boolean isEdit() {
        // The form counts as untouched only if every field still matches its initial state. For
        // example, picking a range whose type differs from "COMPANY" alone makes this true.
        return !(TextUtils.isEmpty(edit_remark.getText().toString()) && getPicNum() <= 0 && commonAddModels.isEmpty()
                && typeId <= 0 && customerModel == null && firstTimeStr.equals(mAlarmTimeStr) && (receiverType == null || receiverType.equals("COMPANY")));
    }

    private int getPicNum() {
        // Counts entries that are not "plus" and that FileUtils.isPic accepts as images.
        int num = 0;
        if (mPicData != null && mPicData.size() > 0) {
            for (String str : mPicData) {
                if (!str.equals("plus") && !str.equals("plus")
                        && FileUtils.isPic(str)) {
                    num++;
                }
            }
        }
        return num;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("Result:" + requestCode + "," + resultCode);

        // Every handled branch needs RESULT_OK. A cancel is silent, and any other code shows
        // op_error.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_CUSTOMER) {
                CustomerModel item = data.getParcelableExtra("result");
                // The result is stored even when it is null. The customer text is then left
                // showing the previous name.
                customerModel = item;
                if (customerModel != null) {
                    text_customer.setText(customerModel.getName());
                }
            } else if (requestCode == ConstantParams.PiC_FROM_CAMERA) {
                /**
                 * 拍照图片
                 */
                mImgFile = data.getStringExtra("path");
                // A camera photo is not added directly. It first goes through ImageEditActivity,
                // and only the edited path comes back as RESULT_PIC_EDITOR.
                Intent intent = new Intent(mContext, ImageEditActivity.class);
                intent.putExtra("imgPath", mImgFile);
                startActivityForResult(intent, ConstantParams.RESULT_PIC_EDITOR);
            } else if (requestCode == ConstantParams.RESULT_PIC_EDITOR) {
                /**
                 * 返回编辑后的图片
                 */
                if (data != null) {
                    mImgFile = data.getStringExtra("imgPath");
                    if (!TextUtils.isEmpty(mImgFile)) {
                        // The buttons are removed, the edited image is appended, and the buttons
                        // are added back so they stay last.
                        mPicData.remove("minus");
                        mPicData.remove("plus");
                        mPicData.add(mImgFile);
                        mPicData.add("plus");
                        mPicGrid.setVisibility(View.VISIBLE);
                        mPicData.add("minus");
                        mPicAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == RESULT_PIC_CHANGE) {
                // The list returned by the image viewer replaces every image. An empty list leaves
                // only ["plus"], because "minus" is added only when the size exceeds 1.
                ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                mPicData.clear();
                mPicData.addAll(mUrls);
                mPicData.add("plus");
                if (mPicData.size() > 1) {
                    mPicData.add("minus");
                }
                mPicAdapter.notifyDataSetChanged();
            } else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {
                /**
                 * 选择图片
                 */
                if (data != null) {
                    boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
                    if (isFromCamera) {
                        /**
                         * 拍照图片
                         */
                        mImgFile = data.getStringExtra("imgPath");
                        // Same append pattern as the editor result. A missing path shows op_error
                        // instead.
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
                            Toast.makeText(CrmFollowUpCreateActivity.this,
                                    mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        /**
                         * 多选图片
                         */
                        ArrayList<String> selectPics = data.getStringArrayListExtra("selectList");
                        // Every selected path is appended before the button entries are restored
                        // at the end.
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
                    Toast.makeText(mContext,
                            getResources().getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQUEST_RECEIVER) {
                // 不处理
            } else if (requestCode == REQUEST_SELECT_RANGE) {
                if (data != null) {
                    // All range fields are replaced from the picker's extras, and the text shows
                    // the returned names.
                    receiverIdS = data.getStringExtra("receiverIdS");
                    receiverType = data.getStringExtra("receiverType");
                    receiverNames = data.getStringExtra("receiverNames");
                    mReceiverObjects = data.getParcelableArrayListExtra("list");
                    text_range.setText(receiverNames);
                }
            } else if (requestCode == RESULT_LOCATION) {
                // 增加地点
                updateLocation(data);
            } else if (requestCode == ConstantParams.RELEVANCE_ARTICLE) {
                /** 选择分享内容 **/
                if (data != null) {
                    // The chosen collected item is copied field by field into a SquareDetailModle,
                    // then converted into a list attachment.
                    CollectModel collectModel = (CollectModel) data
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
                        commonAddModels.add(CommonAddUtils
                                .convertFromSquareDetailModel(model));
                        commonAddListAdapter.updateData(commonAddModels);
                        updateAddViewAndData();
                    }
                }
            } else if (requestCode == ConstantParams.RELEVANCE_TASK) {
                /** 综合分享跳转至选择日程 **/
                ScheduleModel scheduleModel = (ScheduleModel) data.getParcelableExtra("tran_relevance_task_model");
                if (scheduleModel != null) {
                    commonAddModels.add(CommonAddUtils
                            .convertFromScheduleModel(scheduleModel));
                    updateAddViewAndData();
                }
            } else if (requestCode == ConstantParams.RELEVANCE_FILE) {
                /** 选择文件 **/
                ArrayList<MyFileModel> fileModels = data.getParcelableArrayListExtra("fileModes");
                doFileModels(fileModels);
            } else if (requestCode == ConstantParams.RELEVANCE_DIARY) {
                /** 综合分享跳转至选择成果 **/
                if (data != null) {
                    AchieveModel achieveModel = ((AchieveModel) data
                            .getParcelableExtra("tran_relevance_achieve_model"));
                    if (achieveModel != null) {
                        commonAddModels.add(CommonAddUtils.convertFromAchieveModel(achieveModel));
                        updateAddViewAndData();
                    }
                }
            } else if (requestCode == ConstantParams.RELEVANCE_ADDRESS) {
                // 增加地点
                updateLocation(data);
            } else if (requestCode == ConstantParams.RELEVANCE_VIDEO) {
                /**
                 * 录制视频
                 */
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    CommonAddModel addModel = new CommonAddModel();
                    File file = new File(path);
                    if (file != null) {
                        // The size is converted with CommonMethod.bytes2kb. The file name title is
                        // then replaced by a numbered default: with one video already attached,
                        // the title becomes the video name string plus "2.mp4".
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
            } else if (requestCode == ConstantParams.RELEVANCE_OUT_LINK) { // 外链
                // A link returned from the popup goes through the same fetch as the dialog, and an
                // empty value only shows a toast.
                String inputUrl = data.getStringExtra("out_link");
                if (StringUtils.isEmpty(inputUrl)) {
                    Toast.makeText(this, getResources().getString(R.string.outer_nodata_hint),
                            Toast.LENGTH_LONG).show();
                } else {
                    toGetNewsInfo(inputUrl);
                }
            } else if (requestCode == ConstantParams.RELEVANCE_RECORD) {
                /**
                 * 录音
                 */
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
                // The default name is "Audio_" plus a generated time name and ".m4a". A non-empty
                // "name" extra replaces both names with that name plus ".m4a".
                model.setOriginalFileName("Audio_" + time + ".m4a");
                model.setMediaType("audio");
                if (!TextUtils.isEmpty(name)) {
                    model.setOriginalFileName(name + ".m4a");
                    model.setFileName(name + ".m4a");
                }
                commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
                commonAddListAdapter.updateData(commonAddModels);
                updateAddViewAndData();
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            Toast.makeText(mContext,
                    getResources().getString(R.string.op_error), Toast.LENGTH_SHORT).show();
        }
    }

}
