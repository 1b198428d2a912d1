/*
 * Edits an existing group sign-in request: the model passed in the launching Intent fills the
 * title, content, deadline, sign point, range, images and attachments, and the edited form is
 * posted back to the server. Images live in mPicData followed by the marker tiles "plus" and
 * "minus", while attachments (files, audio, video, links, tasks, diaries, locations) live in
 * commonAddModels and are shown by CommonAddListAdapter. Picker activities report back through
 * onActivityResult, which appends to these two lists and moves the markers back to the end. On
 * publish, doSubmit copies the form into a SignCommandModel, and SignCommandCreateTask builds
 * multipart parameters, compares them with the original images and files to list deletions, then
 * posts them. A successful response is returned to the caller and the screen closes; initView must
 * run before initData, because initData fills the views and lists that initView creates.
 */
package com.quadania.tw.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ScrollView;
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
import com.quadania.tw.activity.map.MapSelectActivity;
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
import com.quadania.tw.model.SignCommandModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.model.group.GroupSignDemandModel;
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
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CommonAddPopupWindow;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.datedialog.DateTimePickerDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Activity holding the edit form; it is its own click listener for the deadline, distance and
 * attachment rows, and it keeps all form state in fields shared by the callbacks below.
 */
public class GroupSignDemandEditActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Request code for MapSelectActivity; its result sets the sign point itself, while the
     * RELEVANCE_ADDRESS result instead adds a location attachment.
     */
    private static final int RESULT_LOCATION = 8;
    /**
     * Request code for the large-image viewer; its result replaces the whole image list in
     * mPicData.
     */
    private static final int RESULT_PIC_CHANGE = 10;

    /**
     * Markers that wrap each attachment URL in the commonFiles string built by doSubmit, e.g. a
     * video titled "v.mp4" at "/sd/v.mp4" becomes "v.mp4<SUM>/sd/v.mp4</SUM>", and entries are
     * concatenated with no separator.
     */
    public static final String SUMMARY_SPECIAL_START = "<SUM>";
    public static final String SUMMARY_SPECIAL_END = "</SUM>";

    /**
     * Request being edited, read from the Intent extra "model"; when it is null the form stays
     * empty, isInput reports no changes, and SignCommandCreateTask reads its uuid as the id to
     * update.
     */
    private GroupSignDemandModel mModel;

    private EditText title_et;
    private EditText mContent;//签到内容
    private TextView mGroupTv;//群组名称
    private RelativeLayout mPickTimeLayout;//截止时间选择
    private TextView mTimeTv;//截止时间
    private RelativeLayout mPickAddressLayout;//签到点选择
    private TextView mAddressTitle;//签到点描述信息
    private TextView mAddressName;//签到点标题
    private RelativeLayout mPickDistanceLayout;//签到距离有效范围
    private EditText mDistanceEt;//须签到距离多少内容范围内

    private ScrollView mScroll;//滚动父容器
    private View mInner;//滚动替换父容器
    private ExpandableHeightGridView mPicGrid;//图文、图片列表
    private View mAttachRoot;
    private MyEditListView commonAddListview;

    private RecordActionView mRecordActionView;

    private String addressTitle;
    private String addressName;
    /**
     * signX stores the latitude and signY the longitude of the sign point; a signX of 0 is treated
     * by the publish check as "no sign point chosen".
     */
    private double signX;
    private double signY;

    /**
     * Path of the latest camera or edited image, overwritten by each image result.
     */
    private String mImgFile;

    private TaskPicListAdapter mPicAdapter;
    private CommonAddListAdapter commonAddListAdapter;

    /**
     * Data behind the image grid: image paths or http URLs first, then the "plus" tile, then
     * "minus" once there is something to delete, e.g. two images give [a, b, "plus", "minus"].
     * Every code path that counts real images must subtract these two markers.
     */
    private ArrayList<String> mPicData = new ArrayList<String>();
    /**
     * Images the request had when opened; on submit, any of these no longer in mPicData are sent
     * as deleteImageUrls.
     */
    private List<String> mOldPicList;//原有图片
    /**
     * Attachments shown in the list below the grid; the same list instance is handed to
     * CommonAddListAdapter and read again on submit.
     */
    private List<CommonAddModel> commonAddModels;
    /**
     * Media attachments (file, record, video) loaded from the model; on submit, entries missing
     * from the current media list become deleteMediaIds.
     */
    private List<CommonAddModel> oldFileModels;//原有文件
    /**
     * Snapshot of commonAddModels taken at the end of initData; isInput compares only its size
     * with the current list.
     */
    private List<CommonAddModel> lastAddModels;//原有文件、富文本关联关系

    private CommonAddPopupWindow commonAddPopupWindow;
    private MediaManager mMediaManager;

    /**
     * Whether the delete badges on image tiles are shown; flipped each time the "minus" tile is
     * tapped with at least one image present.
     */
    private boolean isShowDelete = false; // 编辑状态删除可见
    /**
     * True from the moment SignCommandCreateTask is constructed until its request finishes or
     * fails, so a second publish tap does nothing meanwhile.
     */
    private boolean submiting;


    /**
     * Main-thread handler, also given to CommonAddListAdapter and used by scrollToBottom to post
     * the scroll back onto the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 4097 is the only code acted on; other codes fall through. With exactly
                // two entries left the list is normally just "plus" and "minus", so no image
                // remains; the minus tile is dropped, and if no attachment remains either, both
                // adapters leave delete mode.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_sign_demand);

        setTitle("编辑群签到");
        initView();
        initData();
    }

    private void initView() {
        // The recorder view is built in code rather than found in the layout; when a recording
        // finishes, its listener passes the file to showAudioDialog for naming.
        mRecordActionView = new RecordActionView(this);
        mRecordActionView.setOnActionRecorderListener(mOnActionRecorderListener);
        mMediaManager = MediaManager.getInstance();

        mScroll = (ScrollView) findViewById(R.id.scroll);
        mInner = findViewById(R.id.inner);

        mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
        // The adapter wraps mPicData itself, so every edit to that list shows once
        // notifyDataSetChanged is called.
        mPicAdapter = new TaskPicListAdapter(mContext, mPicData, null);
        mPicGrid.setAdapter(mPicAdapter);

        commonAddModels = new ArrayList<CommonAddModel>();
        commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);
        // The adapter shares commonAddModels and receives the handler, so messages it posts reach
        // handleMessage above.
        commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels, handler);
        commonAddListAdapter.setIsCreateOrEdit(true);
        commonAddListview.setAdapter(commonAddListAdapter);
        commonAddListview.setOnItemClickListener(new MyOnItemClick());

        title_et = (EditText)findViewById(R.id.title_et);
        mContent = (EditText) findViewById(R.id.content);
        mGroupTv = (TextView) findViewById(R.id.group);
        mPickTimeLayout = (RelativeLayout)findViewById(R.id.picker_time);
        mPickTimeLayout.setOnClickListener(this);
        mTimeTv = (TextView)findViewById(R.id.time);

        mPickAddressLayout = (RelativeLayout)findViewById(R.id.picker_address);
        mAddressTitle = (TextView)findViewById(R.id.location_title);
        mAddressName = (TextView)findViewById(R.id.location_name);
        // The distance field is disabled and only filled in initData, so the range loaded from the
        // model is the one submitted.
        findViewById(R.id.arrow3).setVisibility(View.GONE);
        mPickDistanceLayout = (RelativeLayout)findViewById(R.id.picker_distance);
        mPickDistanceLayout.setOnClickListener(this);
        mDistanceEt = (EditText)findViewById(R.id.distance);
        mDistanceEt.setEnabled(false);

        mAttachRoot = findViewById(R.id.attach_root);
        mAttachRoot.setOnClickListener(this);

        // Grid taps are dispatched on the tile's string: "plus" opens the add popup, "minus"
        // toggles delete mode, and anything else opens the image viewer.
        mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = mPicData.get(position);
                if (url.equals("plus")) {
                    showCommonAddPopupWindow();
                } else if (url.equals("minus")) {
                    // More than two tiles means at least one real image. The image count is the
                    // tile total minus one or two markers: for [a, b, "plus", "minus"] the tile
                    // before "minus" is "plus", so 4 - 2 = 2 badges are toggled.
                    if (mPicAdapter.getCount() > 2) {
                        int size;
                        if (mPicData.get(position - 1).equals("plus")) {
                            size = mPicAdapter.getCount() - 2;
                        } else {
                            size = mPicAdapter.getCount() - 1;
                        }
                        if (isShowDelete == true) {
                            isShowDelete = false;
                            for (int i = 0; i < size; i++) {
                                // getChildAt indexes the grid's currently created child views,
                                // which line up with the image positions because images come first
                                // in mPicData.
                                mPicGrid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.GONE);
                            }
                        } else {
                            isShowDelete = true;
                            for (int i = 0; i < size; i++) {
                                mPicGrid.getChildAt(i).findViewById(R.id.delete).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Both adapters switch delete mode on every "minus" tap, even when the image
                    // badges were not toggled, so the attachment list follows along.
                    mPicAdapter.changeShowDelete();
                    commonAddListAdapter.changeShowDelete();
                } else {
                    // The viewer gets the images without markers; since images come first, the
                    // tapped position in mPicData is also the right index into urls.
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

                    Intent intent = ConstantParams.getBigImageChooseListIntent(mContext, urls, null, 210, 210, position);
                    // The viewer's edited list comes back as RESULT_PIC_CHANGE and replaces
                    // mPicData.
                    startActivityForResult(intent, RESULT_PIC_CHANGE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_menu, menu);
        // The shared submit menu is reused, with its done item retitled to the publish label.
        menu.findItem(R.id.action_done).setTitle(R.string.oper_publish);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation asks for confirmation only when isInput finds edits; otherwise it
                // closes at once.
                if (isInput()) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            case R.id.action_done:
                // Checks run in a fixed order (title, sign point, deadline, range) and only the
                // first failure is toasted; trimming means a title of only spaces counts as empty.
                if (title_et.getText().length() >= 1 && title_et.getText().toString().trim().length() >= 1) {
                    // A sign point counts as missing when the latitude is exactly 0 or the address
                    // name is empty.
                    if (signX == 0 || TextUtils.isEmpty(addressName)) {
                        ToastUtils.show(mContext, "签到点不能为空", Toast.LENGTH_LONG);
                    } else if (mTimeTv.getText().length() >= 1 && mTimeTv.getText().toString().trim().length() >= 1) {
                        if (mDistanceEt.getText().length() >= 1 && mDistanceEt.getText().toString().trim().length() >= 1) {
                            InputMethodUtils.closeInputMethod(this);
                            // Both the fast-double-click check and the submiting flag must pass,
                            // so repeated taps cannot start two uploads.
                            if(!Utils.isFastDoubleClick3()&&!submiting){
                                doSubmit();
                            }
                        } else {
                            ToastUtils.show(mContext, "有效签到距离不能为空", Toast.LENGTH_LONG);
                        }
                    }else{
                        ToastUtils.show(mContext,"截止时间不能为空",Toast.LENGTH_LONG);
                    }
                }else {
                    ToastUtils.show(mContext,"标题不能为空",Toast.LENGTH_LONG);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attach_root:
                showCommonAddPopupWindow();
                break;
            case R.id.picker_time:
                // The picker opens on the current deadline, or on the current time when the
                // deadline text has been cleared.
                String signDeadTime = mTimeTv.getText().toString();
                long deadSignDate;
                if(!TextUtils.isEmpty(signDeadTime)){
                    deadSignDate = DateUtils.formatDateToLong(signDeadTime);
                }else{
                    deadSignDate = System.currentTimeMillis();
                }
                showTimeDialog(deadSignDate);
                break;
            case R.id.picker_address:
                // The map picker returns under RESULT_LOCATION, which updates the sign point
                // rather than adding an attachment.
                Intent intent3 = new Intent(this, MapSelectActivity.class);
                startActivityForResult(intent3, RESULT_LOCATION);
                break;
        }
    }

    /**
     * Refreshes the attachment list and moves the markers to the end of mPicData. Example:
     * doFileModels appends image c to [a, "plus", "minus"], giving [a, "plus", "minus", c];
     * removing and re-adding each marker yields [a, c, "plus", "minus"]. When both lists are empty
     * the grid is left as it is.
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

    /**
     * Plays a record attachment: MediaManager maps the URL into the "audio" cache directory to get
     * a playable Uri, which M4aPlayActivity receives as "url"; an empty URL only shows a toast.
     */
    public void doAudioModel(CommonAddModel model) {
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
     * Waits 500 ms on a background thread so newly added rows can be laid out, then posts to the
     * main thread and scrolls to the bottom. The offset is the inner height minus the viewport
     * height, clamped at 0, e.g. 1800 - 1200 = 600; an interrupted sleep still scrolls.
     */
    public void scrollToBottom(final View scroll, final View inner) {
        mPicGrid.setFocusable(true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    public void run() {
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
     * 显示添加view
     */
    private void showCommonAddPopupWindow() {
        // The keyboard is closed first so the popup is not covered; the popup is built once and
        // later only given the current mPicData.
        InputMethodUtils.closeInputMethod(this);
        if (commonAddPopupWindow == null) {
            commonAddPopupWindow = new CommonAddPopupWindow(this, itemsOnClick, mPicData);
        } else {
            commonAddPopupWindow.updateData(mPicData);
        }
        commonAddPopupWindow.showAtLocation(findViewById(R.id.scroll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 为弹出窗口实现监听类
    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

        // Only positions 6 (link) and 7 (recording) are handled in this listener; any other
        // position does nothing here.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 6:  // 链接
                    createDialogShow();
                    break;
                case 7: {
                    Intent intent = new Intent(GroupSignDemandEditActivity.this, AudioM4aActivity.class);
                    // The default recording title is the audio name resource followed by the next
                    // number for record attachments, from getTypeNum.
                    intent.putExtra("title", getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
                    startActivityForResult(intent, ConstantParams.RELEVANCE_RECORD);
                    break;
                }
            }

        }
    };

    /**
     * Shows a dialog asking for a link; an empty entry only shows a toast without calling dismiss,
     * while a non-empty one is resolved by toGetNewsInfo and the dialog is dismissed.
     */
    private void createDialogShow() {
        // 加载自定义的View
        final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.find_dialog_view, null);
        view.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
        Dialog dialog = DialogUtils.createViewDialog(this, 0, view, R.string.find_out_url_hint, 0, getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText etOutUrl = (EditText) view.findViewById(R.id.etOutUrl);
                etOutUrl.requestFocus();
                String inputUrl = etOutUrl.getText().toString();
                if (StringUtils.isEmpty(inputUrl)) {
                    Toast.makeText(GroupSignDemandEditActivity.this, getResources().getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG).show();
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
     * Posts the link to the news-info endpoint and appends the "news" object from the reply as an
     * outer-link attachment; without a connection, per checkHttp, nothing is sent.
     */
    private void toGetNewsInfo(String inputUrl) {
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
                    JSONObject data = XHttpHelper.checkError(mContext, responseBody);
                    if (data != null) {
                        // If "news" is absent, obj is null and nothing is added.
                        JSONObject obj = data.optJSONObject("news");
                        if (obj == null) {
                            return;
                        }
                        Gson gson = new Gson(); //创建gson对象
                        Type type = new TypeToken<FindOuterLinkModel>() {
                        }.getType();
                        FindOuterLinkModel findOuterLinkModel = gson.fromJson(obj.toString(), type);
                        commonAddModels.add(CommonAddUtils.convertFromFindOuterLinkModel(findOuterLinkModel));
                        commonAddListAdapter.updateData(commonAddModels);
                        // When the grid held only "plus", the first attachment needs a "minus"
                        // tile so it can be deleted: ["plus"] becomes ["plus", "minus"].
                        if (mPicData.size() == 1 && commonAddModels.size() > 0) {//有文件，而且原来为空
                            mPicData.add("minus");
                            mPicAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("Result:" + requestCode + "," + resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == ConstantParams.PiC_FROM_CAMERA) { // 相机
                // The camera photo is sent on to ImageEditActivity, and the edited path comes back
                // under RESULT_PIC_EDITOR.
                mImgFile = data.getStringExtra("path");
                Intent intent = new Intent(mContext, ImageEditActivity.class);
                intent.putExtra("imgPath", mImgFile);
                startActivityForResult(intent, ConstantParams.RESULT_PIC_EDITOR);
            } else if (requestCode == ConstantParams.RESULT_PIC_EDITOR) { // 图片编辑
                if (data != null) {
                    mImgFile = data.getStringExtra("imgPath");
                    if (!TextUtils.isEmpty(mImgFile)) {
                        // Removing both markers before adding the image, then re-adding them,
                        // keeps the order images, "plus", "minus".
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
            } else if (requestCode == RESULT_PIC_CHANGE) { // 图片删除修改
                // The viewer returns the full remaining image list, so mPicData is rebuilt from
                // it; "minus" is added only when an image remains, since "plus" alone gives a size
                // of 1.
                ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                mPicData.clear();
                mPicData.addAll(mUrls);
                mPicData.add("plus");
                if (mPicData.size() > 1) {
                    mPicData.add("minus");
                }
                mPicAdapter.notifyDataSetChanged();
            } else if (requestCode == ConstantParams.PiC_FROM_ALBUM) { // 图片新增
                if (data != null) {
                    // The album picker can return either a camera shot ("isFromCamera" with
                    // "imgPath") or a multi-selection ("selectList"); each is appended before the
                    // markers.
                    boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
                    if (isFromCamera) {  // 相机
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
                    } else {  // 相册
                        ArrayList<String> selectPics = data.getStringArrayListExtra("selectList");
                        if (!(selectPics == null || selectPics.size() <= 0)) {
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
            } else if (requestCode == ConstantParams.RELEVANCE_ARTICLE) {  // 关联富文本
                if (data == null) return;
                // The selected article arrives as a CollectModel and is copied field by field into
                // a SquareDetailModle, because the attachment converter takes that type.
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
                    commonAddListAdapter.updateData(commonAddModels);
                    updateAddViewAndData();
                }
            } else if (requestCode == ConstantParams.RELEVANCE_TASK) {  // 关联日程
                ScheduleModel scheduleModel = data.getParcelableExtra("tran_relevance_task_model");
                if (scheduleModel != null) {
                    commonAddModels.add(CommonAddUtils.convertFromScheduleModel(scheduleModel));
                    updateAddViewAndData();
                }
            } else if (requestCode == ConstantParams.RELEVANCE_FILE) {
                // Picked files are split into attachments and images by doFileModels.
                ArrayList<MyFileModel> fileModels = data.getParcelableArrayListExtra("fileModes");
                doFileModels(fileModels);
            } else if (requestCode == ConstantParams.RELEVANCE_DIARY) {  // 关联日记
                if (data == null) return;
                AchieveModel achieveModel = data.getParcelableExtra("tran_relevance_achieve_model");
                if (achieveModel != null) {
                    commonAddModels.add(CommonAddUtils.convertFromAchieveModel(achieveModel));
                    updateAddViewAndData();
                }
            } else if (requestCode == ConstantParams.RELEVANCE_ADDRESS) {
                // A location picked here becomes a location attachment; the sign point is changed
                // only by the RESULT_LOCATION branch.
                updateLocation(data);
            } else if (requestCode == ConstantParams.RELEVANCE_VIDEO) {//本地视频
                // A local video becomes a video attachment whose size comes from the file length;
                // its final title is the numbered default, e.g. a second video is titled with the
                // video name resource, "2" and ".mp4".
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
            } else if (requestCode == ConstantParams.RELEVANCE_OUT_LINK) {//外链
                // An external link entered elsewhere is resolved the same way as the link dialog,
                // through toGetNewsInfo.
                String inputUrl = data.getStringExtra("out_link");
                if (StringUtils.isEmpty(inputUrl)) {
                    Toast.makeText(this, getResources().getString(R.string.outer_nodata_hint), Toast.LENGTH_LONG).show();
                    return;
                }
                toGetNewsInfo(inputUrl);

            }else if(requestCode == RESULT_LOCATION){
                // The picked place fills the sign point; the labels change only for non-empty
                // parts, so an empty part keeps the text already shown.
                CardLocation location = data.getParcelableExtra("location");
                if(location != null){
                    signX = location.getLatitude();
                    signY = location.getLongitude();
                    addressName = location.getLocationName();
                    addressTitle = location.getLocationTitle();
                    if(!TextUtils.isEmpty(location.getLocationTitle())){
                        mAddressTitle.setText(location.getLocationTitle());
                    }
                    if(!TextUtils.isEmpty(location.getLocationName())){
                        mAddressName.setText(location.getLocationName());
                    }
                }
            } else if (requestCode == ConstantParams.RELEVANCE_RECORD) {
                String uri = data.getStringExtra("uri");
                String name = data.getStringExtra("name");
                String date = TimeUtils.genTimeDataName(System.currentTimeMillis(), System.currentTimeMillis());
                AudioModel model = new AudioModel();
                File file = new File(uri.replace("file://", ""));
                if (file != null) {
                    model.setFileSize(file.length());
                    model.setFileName(file.getName());
                }
                model.setUrl(uri);
                model.setOriginalFileName("Audio_" + date + ".m4a");
                model.setMediaType("audio");
                if (!TextUtils.isEmpty(name)) {
                    model.setOriginalFileName(name + ".m4a");
                    model.setFileName(name + ".m4a");
                }

                commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
                commonAddListAdapter.updateData(commonAddModels);
                if (mPicData.size() == 1 && commonAddModels.size() > 0) {//有文件，而且原来为空
                    mPicData.add("minus");
                    mPicAdapter.notifyDataSetChanged();
                }
            }
            scrollToBottom(mScroll, mInner);
        } else if (resultCode != RESULT_CANCELED) {
            Toast.makeText(mContext, getResources().getString(R.string.op_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sorts picked files: non-images become record, video or plain-file attachments by extension,
     * while images (file type 2 or an image name) are appended to mPicData, ahead of the final
     * marker reordering in updateAddViewAndData.
     */
    private void doFileModels(ArrayList<MyFileModel> fileModels) {
        if (fileModels == null || fileModels.isEmpty()) return;
        for (MyFileModel model : fileModels) {
            model.setName(FileUtils.getFileShowName(model.getName()));
            if (model.getFileType() != 2 && !FileUtils.isPic(model.getName())) {//其它文件
                if (FileUtils.isAudio(model.getName())) {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_RECORD));
                } else if (FileUtils.isVideo(model.getName())) {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_VIDEO));
                } else {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_FILE));
                }
            } else {//图片
                // Counts real images by discounting the markers, e.g. [a, b, "plus", "minus"]
                // gives 4 - 2 = 2.
                int factSize = mPicData.size();
                if (mPicData.contains("minus")) {
                    factSize--;
                }
                if (mPicData.contains("plus")) {
                    factSize--;
                }
                // The limit is nine images. Hitting it stops the loop, so the rest of the
                // selection is dropped, including non-image files later in the list, and
                // updateAddViewAndData still runs.
                if (factSize >= 9) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_nine_image), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The image lands after the markers for now; updateAddViewAndData moves them back
                // to the end.
                mPicData.add(model.getFilePath());
            }
        }
        updateAddViewAndData();
    }

    /**
     * Turns the picked place into a location attachment, with latitude as X, longitude as Y and
     * the place title as its address.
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

    // 编辑视频文件名
    private void showVideoDialog(final CommonAddModel model) {
        final EditText editText = new EditText(this);
        editText.setText(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO));
        Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_video_name, 0, "确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtils.show(GroupSignDemandEditActivity.this, getString(R.string.video_name_null), Toast.LENGTH_SHORT);
                    showVideoDialog(model);
                } else {
                    model.setTitle(editText.getText().toString() + ".mp4");
                    commonAddModels.add(model);
                    updateAddViewAndData();
                }
            }
        }, "删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FileUtils.deleteFile(model.getUrl());
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // The cursor is moved to the end of the suggested name once the dialog is visible.
        editText.setSelection(editText.getText().toString().length());
    }

    // 编辑音频文件名
    private void showAudioDialog(final AudioModel model) {
        final EditText editText = new EditText(this);
        editText.setText(getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
        Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_audio_name, 0, "确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtils.show(GroupSignDemandEditActivity.this, getString(R.string.audio_name_null), Toast.LENGTH_SHORT);
                    showAudioDialog(model);
                } else {
                    model.setOriginalFileName(editText.getText().toString() + ".m4a");
                    model.setFileName(editText.getText().toString() + ".m4a");
                    commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
                    commonAddListAdapter.updateData(commonAddModels);
                    if (mPicData.size() == 1 && commonAddModels.size() > 0) {//有文件，而且原来为空
                        mPicData.add("minus");
                        mPicAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, "删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FileUtils.deleteFile(model.getUrl());
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Returns one more than the number of attachments of the given type, e.g. two recordings
     * already present give 3, used to number default names.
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
     * 录音接口回调
     */
    OnActionRecorderListener mOnActionRecorderListener = new OnActionRecorderListener() {
        @Override
        public void onFinish(String uri, long millDuration) {
            String date = TimeUtils.genTimeDataName(System.currentTimeMillis(), System.currentTimeMillis());
            AudioModel model = new AudioModel();
            File file = new File(uri.replace("file://", ""));
            if (file != null) {
                model.setFileSize(file.length());
                model.setFileName(file.getName());
            }
            model.setUrl(uri);
            model.setOriginalFileName("Audio_" + date + ".m4a");
            model.setMediaType("audio");
            showAudioDialog(model);
        }
    };

    /**
     * Copies the validated form into a SignCommandModel and starts the upload task; optional
     * fields (title, group, deadline, range) are set only when non-empty.
     */
    private void doSubmit() {
        SignCommandModel model = new SignCommandModel();
        model.setUserId(mUserId);
        model.setContent(mContent.getText().toString());
        String digest = title_et.getText().toString();
        if(!TextUtils.isEmpty(digest)){
            model.setDigest(digest);
        }
        if(mModel != null && !TextUtils.isEmpty(mModel.getGroupId())){
            model.setGroupId(mModel.getGroupId());
        }
        // Each submit gets a fresh 32-character hex id, a random UUID with its dashes removed.
        model.setClientId(UUID.randomUUID().toString().replace("-", ""));
        if(!TextUtils.isEmpty(mTimeTv.getText().toString())){
            model.setEndTime(DateUtils.formatDateToLong(mTimeTv.getText().toString()));
        }
        model.setSignX(signX);
        model.setSignY(signY);
        model.setSignAddress(addressName);
        model.setSignAddressTitle(addressTitle);
        model.setNetWorkType(NetworkUtils.getNetType(mContext));
        if(!TextUtils.isEmpty(mDistanceEt.getText().toString())){
            model.setEffectiveRange(Integer.parseInt(mDistanceEt.getText().toString()));
        }
        // Links, tasks, diaries and location attachments are turned into id or coordinate strings
        // by CommonAddUtils, each filtered by its attachment type.
        model.setOuterLinkId(CommonAddUtils.toGetUuids(commonAddModels, CommonAddUtils.ADD_OUT_LINK));
        model.setInteriorLinkId(CommonAddUtils.toGetMyArticles(commonAddModels));
        model.setRelationTaskIds(CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_TASK));
        model.setRelationDiaryIds(CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_DIARY));
        model.setCoordinateStr(CommonAddUtils.toGetAddressStr(commonAddModels, true));

        // Only video, record and file attachments that have both a URL and a title are listed in
        // commonFiles, each as title<SUM>url</SUM>.
        if (commonAddModels != null && commonAddModels.size() > 0) {
            String commonFiles = "";
            for (CommonAddModel commonAddModel : commonAddModels) {
                if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO || commonAddModel.getType() == CommonAddUtils.ADD_RECORD || commonAddModel.getType() == CommonAddUtils.ADD_FILE) {
                    if (!TextUtils.isEmpty(commonAddModel.getUrl()) && !TextUtils.isEmpty(commonAddModel.getTitle())) {
                        commonFiles = commonFiles + commonAddModel.getTitle() + SUMMARY_SPECIAL_START + commonAddModel.getUrl() + SUMMARY_SPECIAL_END;
                    }
                }
            }
            if (!TextUtils.isEmpty(commonFiles)) {
                model.setCommonFiles(commonFiles);
            }
        }
        // Image URLs are sent without the two marker tiles.
        if (mPicData != null && mPicData.size() > 0) {
            List<String> pics = new ArrayList<String>();
            for (String str : mPicData) {
                if (!str.equals("plus") && !str.equals("minus")) {
                    pics.add(str);
                }
            }
            model.setImageUrls(pics);
        }
        new SignCommandCreateTask(model).executeNew();
    }


    private void initData() {
        // Without a model the method returns before adding "plus", so the grid stays empty and no
        // original state is recorded.
        mModel = getIntent().getParcelableExtra("model");
        if (mModel == null)
            return;
        if (!TextUtils.isEmpty(mModel.getGroupName())) {
            mGroupTv.setText(mModel.getGroupName());
        }
        if (!TextUtils.isEmpty(mModel.getDigest())) {
            title_et.setText(mModel.getDigest());
            title_et.setSelection(mModel.getDigest().length());
        }
        if (!TextUtils.isEmpty(mModel.getContent())) {
            mContent.setText(mModel.getContent());
        }
        if (!TextUtils.isEmpty(mModel.getGroupName())) {
            mGroupTv.setText(mModel.getGroupName());
        }
        addressName = mModel.getSignAddress();
        addressTitle = mModel.getSignAddressTitle();
        signX = mModel.getSignX();
        signY = mModel.getSignY();
        if(!TextUtils.isEmpty(addressName)){
            mAddressName.setText(addressName);
        }
        if(!TextUtils.isEmpty(addressTitle)){
            mAddressTitle.setText(addressTitle);
        }

        // The stored end time is shown in the same format the picker writes, so isInput can parse
        // it back for its comparison.
        mTimeTv.setText(DateUtils.getFromatAllDayDateFromLong(mModel.getEndTime()));
        mDistanceEt.setText(""+mModel.getEffectiveRange());

        //图片
        if (mModel.getImageUrls() != null && mModel.getImageUrls().size() > 0) {
            mOldPicList = mModel.getImageUrls();
            mPicData.addAll(mOldPicList);
            mPicData.add("plus");
            mPicData.add("minus");
        } else {
            mPicData.add("plus");
        }

        // Only the three media kinds are recorded as originals; links, tasks, diaries and
        // locations are not tracked here, and removed locations are reported through the adapter's
        // delete list instead.
        oldFileModels = new ArrayList<CommonAddModel>();
        // 多媒体文件
        ArrayList<AudioModel> otherMediaModels = mModel.getOthersMediaList();
        if (otherMediaModels != null && otherMediaModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(otherMediaModels, CommonAddUtils.ADD_FILE);
            commonAddModels.addAll(models);
            oldFileModels.addAll(models);
        }

        // 语音
        ArrayList<AudioModel> voiceModels = mModel.getVoiceMediaList();
        if (voiceModels != null && voiceModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(voiceModels, CommonAddUtils.ADD_RECORD);
            commonAddModels.addAll(models);
            oldFileModels.addAll(models);
        }

        // 视频
        ArrayList<AudioModel> videoModels = mModel.getVideoMediaList();
        if (videoModels != null && videoModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(videoModels, CommonAddUtils.ADD_VIDEO);
            commonAddModels.addAll(models);
            oldFileModels.addAll(models);
        }

        // 内链和外链
        ArrayList<SquareDetailModle> squareModels = mModel.getInteriorLinkList();
        if (squareModels != null && squareModels.size() > 0) {
            List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(squareModels);
            commonAddModels.addAll(models);
        }
        ArrayList<CommonAddModel> outModels = mModel.getOuterLinkList();
        if (outModels != null && outModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(outModels, CommonAddUtils.ADD_OUT_LINK));
        }

        // 关联任务、 日记
        ArrayList<CommonAddModel> taskModels = mModel.getRelationTaskList();
        if (taskModels != null && taskModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(taskModels, CommonAddUtils.ADD_TASK));
        }
        ArrayList<CommonAddModel> diaryModels = mModel.getRelationDiaryList();
        if (diaryModels != null && diaryModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(diaryModels, CommonAddUtils.ADD_DIARY));
        }

        // 简单地图
        ArrayList<CommonAddModel> locationModels = mModel.getCoordinateList();
        if (locationModels != null && locationModels.size() > 0) {
            commonAddModels.addAll(CommonAddUtils.setDatasType(locationModels, CommonAddUtils.ADD_LOCATION));
        }
        // The grid markers are reordered only when some attachment was loaded.
        if (commonAddModels != null && commonAddModels.size() > 0) {
            updateAddViewAndData();
        }
        // The snapshot is taken after all attachment kinds are loaded, so isInput starts by seeing
        // equal sizes.
        lastAddModels = new ArrayList<CommonAddModel>();
        lastAddModels.addAll(commonAddModels);
    }

    /**
     * The today and OK buttons write the picked date in the list's date format, the clear button
     * empties the deadline, and every button dismisses the dialog.
     */
    public void showTimeDialog(long initDate){
        DateTimePickerDialog mDateTimePicker = new DateTimePickerDialog(this,initDate,false,1);
        final DateTimePickerDialog dialog = mDateTimePicker;
        mDateTimePicker.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

            @Override
            public void OnDateTimeSet(View v, long date) {
                switch (v.getId()) {
                    case R.id.btn_date_today:
                        mTimeTv.setText(DateUtils.getFromatAllDayDateFromLong(date));
                        break;
                    case R.id.btn_date_clear:
                        // 删除截止日期
                        mTimeTv.setText("");
                        break;
                    case R.id.btn_date_ok:
                        mTimeTv.setText(DateUtils.getFromatAllDayDateFromLong(date));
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
     * Reports unsaved edits: false without a model. It first compares the image count (markers
     * excluded) with the original count, e.g. 2 original images and [a, "plus", "minus"] give 1
     * and thus true. It then checks title and content (only when the original was non-empty), the
     * attachment count, and the deadline. Only counts are compared for images and attachments.
     */
    private boolean isInput() {
        if (mModel == null)
            return false;
        if (mPicData != null && mPicData.size() > 0) {
            int picSize = mPicData.size();
            if (mPicData.contains("plus")) {
                picSize = picSize - 1;
            }
            if (mPicData.contains("minus")) {
                picSize = picSize - 1;
            }
            if (mModel.getImageUrls() != null) {
                if (picSize == mModel.getImageUrls().size()) {
                    //相同直接进行下一步判断
                } else {
                    return true;
                }
            } else {
                if (picSize > 0) {
                    return true;
                }
            }
        }
        if( (!TextUtils.isEmpty(mModel.getDigest()) && !title_et.getText().toString().equals(mModel.getDigest())) ||
                (!TextUtils.isEmpty(mModel.getContent()) && !mContent.getText().toString().equals(mModel.getContent())) ||
                (commonAddModels != null && lastAddModels != null && commonAddModels.size() != lastAddModels.size()) ||
                DateUtils.formatDateToLong(mTimeTv.getText().toString()) != mModel.getEndTime()){
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back behaves like the up button; the key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInput()) {
                showExitDialog();
            } else {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void showExitDialog() {
        // Quitting finishes without saving; cancel has no listener and only closes the dialog.
        DialogUtils.createNormalDialog(this, 0, getString(R.string.remind), getString(R.string.exit_the_report), getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, getString(R.string.cancel), null).show();
    }

    /**
     * Builds the multipart parameters in doInBackground and posts them in onPostExecute; the
     * submiting flag set in the constructor is cleared once the request ends or when there is no
     * network.
     */
    private class SignCommandCreateTask extends AsyncTask<Void, Void, Boolean> {

        private SignCommandModel signCommandModel;

        private XHttpParams mParams;

        public SignCommandCreateTask(SignCommandModel model) {
            submiting = true;
            this.signCommandModel = model;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            showLoadingDialog(getString(R.string.report_ing), false);
            mParams = new XHttpParamsWithToken(mContext);
            // The request id comes from mModel, which must therefore be non-null by the time a
            // submit runs.
            mParams.put("signRequestId", mModel.getUuid());
            if (!TextUtils.isEmpty(mUserId)) {
                mParams.put("userId", mUserId);
            }

            mParams.put("content", signCommandModel.getContent());
            mParams.put("digest", signCommandModel.getDigest());
            mParams.put("groupId", signCommandModel.getGroupId());
            mParams.put("clientId", signCommandModel.getClientId());
            mParams.put("endTime", DateUtils.getFormatDetailDate2(signCommandModel.getEndTime()));
            mParams.put("signX", signCommandModel.getSignX());
            mParams.put("signY", signCommandModel.getSignY());
            mParams.put("signAddress", signCommandModel.getSignAddress());
            mParams.put("signAddressTitle", signCommandModel.getSignAddressTitle());
            mParams.put("netWorkType", signCommandModel.getNetWorkType());
            mParams.put("effectiveRange",signCommandModel.getEffectiveRange());
            mParams.put("interiorLinkId", signCommandModel.getInteriorLinkId());
            mParams.put("outerLinkId", signCommandModel.getOuterLinkId());

            mParams.put("relationTaskIds", signCommandModel.getRelationTaskIds());
            mParams.put("relationDiaryIds", signCommandModel.getRelationDiaryIds());
            mParams.put("coordinateStr", signCommandModel.getCoordinateStr());
            // Location attachments the user removed are taken from the adapter's delete list and
            // sent as deleteTaskCoordinateId.
            String deleteCoordinateIds = CommonAddUtils.toGetUuids(commonAddListAdapter.getDeleteModels(), CommonAddUtils.ADD_LOCATION);
            mParams.put("deleteTaskCoordinateId", StringUtils.checkNull(deleteCoordinateIds));

            // 原有图片文件,去除了的图片文件
            String pics = "";
            // Original images no longer present are joined with a trailing comma, e.g. originals
            // [u1, u2] and current [u2, "plus"] give "u1,".
            if (mOldPicList != null) {
                for (int i = 0; i < mOldPicList.size(); i++) {
                    if (!mPicData.contains(mOldPicList.get(i))) {
                        pics = pics + mOldPicList.get(i) + ",";
                    }
                }
                mParams.put("deleteImageUrls", pics);
            }
            // Only local images are uploaded, and each one is keyed "pic" plus its index in
            // mPicData, so keys can skip numbers, e.g. [http-url, /sd/x.jpg, "plus"] uploads only
            // "pic1"; the extension comes from the path, with ".png" used when none is found.
            if (mPicData != null && mPicData.size() > 0) {
                for (int i = 0; i < mPicData.size(); i++) {
                    String uri = mPicData.get(i);
                    //uri有可能是加号减号
                    if(uri.equals("minus") || uri.equals("plus")){
                        continue;
                    }
                    if(uri.startsWith("http")){
                        //网络图片没必要
                        continue;
                    }
                    Uri u  =  Uri.parse(uri);
                    String extensionName = FileUtils.getFileExtension(new File(u.getPath()));
                    if (TextUtils.isEmpty(extensionName)) {
                        extensionName = ".png";
                    }
                    mParams.put("pic" + i, BitmapUtils.inputStreamBitmap(mPicData.get(i)), "pic" + i + extensionName); // 第二个参数为文件，第三个参数为文件名
                }
            }

            // 文件信息
            List<CommonAddModel> newList = new ArrayList<CommonAddModel>();
            if (commonAddModels != null && commonAddModels.size() > 0) {
                for (CommonAddModel model : commonAddModels) {
                    if (model.getType() == CommonAddUtils.ADD_VIDEO || model.getType() == CommonAddUtils.ADD_RECORD || model.getType() == CommonAddUtils.ADD_FILE) {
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

            // 需要删除的文件
            String deleteMediaIds = "";
            // Original media not found in newList by List.contains are joined as comma-terminated
            // ids, e.g. originals with ids 5 and 7 where 7 was removed give "7,".
            if (oldFileModels != null) {
                for (CommonAddModel m : oldFileModels) {
                    if (!newList.contains(m)) {
                        deleteMediaIds = deleteMediaIds + m.getId() + ",";
                    }
                }
                mParams.put("deleteMediaIds", deleteMediaIds);
            }
            // The result value is always true and is not used by onPostExecute.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The post runs on the main thread with the 60-second timeout, after the parameters
            // are complete.
            String url = URLList.getFullUrl("/rest/group/sign/update.json");
            LogUtils.i("发送请求：\n" + url);
            if (XHttpHelper.checkHttp(mContext)) {
                XHttpClient.post(url, mParams, true, true, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpHandler(mContext, false, getString(R.string.report_ing), false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] header, String s) {
                        super.onSuccess(statusCode, header, s);
                        LogUtils.d("responseBody === " + s);
                        JSONObject data = XHttpHelper.checkError(mContext, s, mContext.getString(R.string.loading_fail));
                        // On success, the "content" object is parsed back into a
                        // GroupSignDemandModel and returned as the "result" extra with RESULT_OK
                        // before the screen closes.
                        if(data != null){
                            Toast.makeText(mContext, getResources().getString(R.string.group_sign_command_edit_success), Toast.LENGTH_SHORT).show();
                            JSONObject obj = data.optJSONObject("content");
                            GroupSignDemandModel model = new Gson().fromJson(obj.toString(), GroupSignDemandModel.class);
                            if(model != null){
                                Intent intent = new Intent();
                                intent.putExtra("result",model);
                                setResult(RESULT_OK,intent);
                            }
                            finish();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                        super.onFailure(statusCode, headers, responseString, e);
                        ToastUtils.show(mContext, R.string.op_error, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after success or failure and is where the loading dialog
                        // and submiting flag are reset.
                        super.onFinish();
                        hideLoadingDialog();
                        submiting = false;
                    }
                });
            } else {
                // Without a connection no request is made, so the dialog and flag are reset here
                // instead.
                hideLoadingDialog();
                submiting = false;
            }
        }
    }

    /**
     * The tapped position indexes commonAddModels directly; recordings are played, videos open in
     * the preview with a zoom-in transition, and other attachment types do nothing here.
     */
    class MyOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            CommonAddModel commonAddModel = commonAddModels.get(position);
            if (commonAddModel.getType() == CommonAddUtils.ADD_RECORD) {//语音
                doAudioModel(commonAddModel);
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO) {//视频
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                intent.putExtra("model", new VideoFileModel(commonAddModel));
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    }
}
