/*
 * Lets the user edit an existing group report. The report passed in the intent extra "model" fills
 * the title, content, group name, an image grid and an attachment list. The user can add images,
 * files, links, locations, recordings and videos through a popup and child activities, whose
 * results arrive in onActivityResult. Two lists are shared with their adapters and changed in
 * place: mPicData holds image paths or URLs followed by the marker strings "plus" and "minus", and
 * commonAddModels holds the non-image attachments. Snapshots taken while loading (mOldPicList,
 * oldFileModels, lastAddModels) are compared later, both to warn before leaving with unsaved
 * changes and to work out which server images and media to delete. Submitting runs
 * SignCommandCreateTask, which builds multipart parameters in doInBackground and posts them in
 * onPostExecute, while the submiting flag blocks a second submission until that request ends.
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
import com.quadania.tw.model.group.GroupReportDemandModel;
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
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CommonAddPopupWindow;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.MyEditListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as its own click listener only for the attachment row; grid and list clicks use separate
 * listeners set up in initView.
 */
public class GroupReportDemandEditActivity extends BaseActionBarActivity implements View.OnClickListener {
    private View mAttachRoot;
    private ScrollView mScroll;
    private View mInner;
    private TextView mGroupTv;
    /**
     * Request code for the big-image viewer opened from the grid; its result replaces the whole
     * image list with the returned "urls".
     */
    private static final int RESULT_PIC_CHANGE = 10;
    private EditText title_et;

    private ExpandableHeightGridView mPicGrid;
    private EditText mContent;
    /**
     * Grid data kept in the order images, then "plus", then "minus", for example [a.jpg, b.jpg,
     * plus, minus]. Code that adds images removes both markers and appends them again so they stay
     * last. Tapping "plus" opens the add popup and tapping "minus" toggles delete mode.
     */
    private ArrayList<String> mPicData = new ArrayList<String>();
    private TaskPicListAdapter mPicAdapter;
    private GroupReportDemandModel mModel;
    private String mImgFile;
    /**
     * Mirrors whether the grid's per-image delete icons are currently visible; each tap on "minus"
     * flips it.
     */
    private boolean isShowDelete = false;

    /**
     * Set to true by the SignCommandCreateTask constructor and set back to false when the request
     * finishes or when there is no network, so the done action cannot start a second upload
     * meanwhile.
     */
    private boolean submiting;
    /**
     * The image URLs the report had on load; at submit, any of them no longer in mPicData is sent
     * in deleteImageUrls. It stays null when the report had no images.
     */
    private List<String> mOldPicList;
    /**
     * Each uploaded video, audio or file attachment is written into commonFiles as title, then
     * this start tag, then its URL, then the end tag.
     */
    public static final String SUMMARY_SPECIAL_START = "<SUM>";
    public static final String SUMMARY_SPECIAL_END = "</SUM>";
    private MyEditListView commonAddListview;
    private List<CommonAddModel> commonAddModels;
    private CommonAddListAdapter commonAddListAdapter;
    private CommonAddPopupWindow commonAddPopupWindow;
    /**
     * Media attachments (other files, voice and video) loaded from the server. At submit, those no
     * longer kept have their ids sent in deleteMediaIds. Links, tasks, diaries and locations are
     * not recorded here.
     */
    private List<CommonAddModel> oldFileModels;
    /**
     * Copy of the attachment list taken right after loading; isInput compares only its size
     * against the current list.
     */
    private List<CommonAddModel> lastAddModels;
    private MediaManager mMediaManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into the views and into the
        // adapter lists that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_report_demand);
        setTitle("编辑群上报");
        initView();
        initData();
    }


    private RecordActionView mRecordActionView;

    private void initView() {
        // The recorder view reports a finished recording through mOnActionRecorderListener, which
        // opens the naming dialog for the new audio.
        mRecordActionView = new RecordActionView(this);
        mRecordActionView.setOnActionRecorderListener(mOnActionRecorderListener);
        mMediaManager=MediaManager.getInstance();
        mScroll = (ScrollView) findViewById(R.id.scroll);
        mInner = findViewById(R.id.inner);
        mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
        // The adapter is built on mPicData itself, so the code changes that list in place and then
        // calls notifyDataSetChanged instead of passing a new list.
        mPicAdapter = new TaskPicListAdapter(mContext, mPicData, null);
        mPicGrid.setAdapter(mPicAdapter);

        //生成动态数组，并且转入数据
        commonAddModels = new ArrayList<>();
        commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);
        // The handler given to this adapter processes message 4097 further down, which can drop
        // the "minus" marker and leave delete mode.
        commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels, handler);
        commonAddListAdapter.setIsCreateOrEdit(true);
        commonAddListview.setAdapter(commonAddListAdapter);
        commonAddListview.setOnItemClickListener(new MyOnItemClick());

        title_et = (EditText) findViewById(R.id.title_et);
        mContent = (EditText) findViewById(R.id.content);
        mGroupTv = (TextView) findViewById(R.id.group);
        mAttachRoot = findViewById(R.id.attach_root);
        mAttachRoot.setOnClickListener(this);

        // The tapped entry's string decides the action: "plus" opens the add popup, "minus"
        // toggles delete mode, and anything else opens the image viewer at that position.
        mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String url = mPicData.get(position);
                if (url.equals("plus")) {
                    showCommonAddPopupWindow();
                } else if (url.equals("minus")) {
                    // Toggling runs only with more than two grid entries. The number of real image
                    // cells is the count minus both markers, or minus one when "plus" is absent.
                    // Example: [a, b, plus, minus] gives a count of 4, so 2 cells are toggled.
                    if (mPicAdapter.getCount() > 2) {
                        int count = 0;
                        if (mPicData.get(position - 1).equals("plus")) {
                            count = mPicAdapter.getCount() - 2;
                        } else {
                            count = mPicAdapter.getCount() - 1;
                        }
                        if (isShowDelete) {
                            isShowDelete = false;
                            for (int i = 0; i < count; i++) {
                                // Changes the delete icon directly on the child views already laid
                                // out, so the icons switch at once without waiting for a rebind.
                                mPicGrid.getChildAt(i)
                                        .findViewById(R.id.delete)
                                        .setVisibility(View.GONE);
                            }
                        } else {
                            isShowDelete = true;
                            for (int i = 0; i < count; i++) {
                                mPicGrid.getChildAt(i)
                                        .findViewById(R.id.delete)
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Both adapters flip their own delete state on every tap of "minus", even when
                    // the icon loop above did not run, so the grid and the attachment list switch
                    // together.
                    mPicAdapter.changeShowDelete();
                    commonAddListAdapter.changeShowDelete();
                } else {
                    // The viewer gets the image list without markers. Because the markers are
                    // always last, the tapped position is also the image's index in urls. Example:
                    // tapping b in [a, b, plus, minus] passes index 1 with urls [a, b].
                    ArrayList<String> urls = new ArrayList<String>();
                    List<String> gvDealPicUrls=new ArrayList<>();
                    urls.addAll(mPicData);
                    urls.remove("minus");
                    urls.remove("plus");

                    if(mPicData!=null&&mPicData.size()>0){
                        int size=mPicData.size();
                        for(int i=0;i<size;i++){
                            gvDealPicUrls.add(StringUtils.getFormatUrl(mPicData.get(i)));
                        }
                    }
                    Intent intent = ConstantParams.getBigImageChooseListIntent(mContext,
                            urls, null, 210, 210, position);
                    // The viewer's result comes back under RESULT_PIC_CHANGE and rebuilds the grid
                    // from the URLs it returns.
                    startActivityForResult(intent, RESULT_PIC_CHANGE);
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for the home and done items handled here; only other items reach the
        // superclass.
        boolean ret = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Home asks for confirmation only when isInput finds changes; otherwise the screen
                // closes at once.
                if (isInput()) {
                    showExitDialog();
                } else {
                    this.finish();
                }
                break;
            case R.id.action_done:
                // The title must contain at least one non-whitespace character; the trimmed check
                // rejects a title made only of spaces.
                if (title_et.getText().length() >= 1 && title_et.getText().toString().trim().length() >= 1) {
                    InputMethodUtils.closeInputMethod(this);
                    // Two guards stop duplicate uploads: the fast double-click check, and
                    // submiting, which stays true until the running request finishes.
                    if (!Utils.isFastDoubleClick3() && !submiting) {
                        doSubmit();
                    }
                } else {
                    ToastUtils.show(mContext, "标题不能为空", Toast.LENGTH_LONG);
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attach_root:
                showCommonAddPopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * 添加完数据之后，刷新界面，处理数据
     */
    private void updateAddViewAndData() {
        // Refreshes the attachment list, then moves each marker to the end by removing it (a no-op
        // if absent) and appending it. Example: with no images and one new attachment, [plus]
        // becomes [plus, minus], so delete mode becomes reachable.
        commonAddListAdapter.updateData(commonAddModels);//其他他附件添加到listview中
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
     * 点击语音播放按钮
     *
     * @param model
     */
    public void doAudioModel(CommonAddModel model) {
        // An empty URL shows a "bad link" toast instead of starting playback.
        if (model != null && !"".equals(model.getUrl())) {
            // The audio cache directory and the attachment URL are handed to MediaManager, which
            // returns the Uri the player activity receives as "url".
            File rootPath = StorageUtils.getIndividualCacheDirectory(
                    this, "audio");
            Uri playUri = mMediaManager.getAacUri(
                    rootPath.getAbsolutePath(), model.getUrl());
            Intent intent = new Intent(this, M4aPlayActivity.class);
            intent.putExtra("url", playUri.toString());
            startActivity(intent);
        } else {
            Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT)
                    .show();
        }
    }
    /**
     * 图片滚动到合适的位置
     *
     * @param scroll
     * @param inner
     */
    public void scrollToBottom(final View scroll, final View inner) {
        // The scroll runs on a short-lived thread that sleeps 500 ms before posting to the
        // main-thread handler, giving the lists time to lay out their new rows first.
        mPicGrid.setFocusable(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls so the bottom of the content meets the bottom of the viewport.
                        // Example: content height 1800 and viewport 1200 scroll to y 600; content
                        // 900 gives a negative offset, clamped to 0, so it stays at the top.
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

    private void showCommonAddPopupWindow() {
        InputMethodUtils.closeInputMethod(this);
        // The popup is built once and reused; later openings only pass it the current image list.
        if (commonAddPopupWindow == null) {
            commonAddPopupWindow = new CommonAddPopupWindow(this, itemsOnClick, mPicData);
        } else {
            commonAddPopupWindow.updateData(mPicData);
        }
        commonAddPopupWindow.showAtLocation(findViewById(R.id.scroll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 点击添加类型
     */
    private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only popup positions 6 and 7 are handled: 6 opens the outer-link input dialog, and 7
            // starts the audio recorder. Any other position does nothing in this listener.
            switch (position) {
                case 6:
                    createDialogShow();
                    break;
                case 7:
                    Intent intent5 = new Intent(GroupReportDemandEditActivity.this, AudioM4aActivity.class);
                    // The default recording title ends with the next number for recordings.
                    // Example: with two recordings already attached, getTypeNum returns 3.
                    intent5.putExtra("title", getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
                    startActivityForResult(intent5, ConstantParams.RELEVANCE_RECORD);
                    break;
            }
        }
    };
    /**
     * 输入外链的dialog
     */
    private void createDialogShow() {
        // The dialog body is inflated here and the soft keyboard is requested so the user can type
        // the link at once.
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.find_dialog_view, null);
        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
        Dialog dialog = DialogUtils.createViewDialog(this, 0, view, R.string.find_out_url_hint, 0, getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText etOutUrl = (EditText) view.findViewById(R.id.etOutUrl);
                        etOutUrl.requestFocus();
                        String inputUrl = etOutUrl.getText().toString();
                        // An empty link shows a toast and does not call dismiss; a non-empty one
                        // is looked up on the server and the dialog is dismissed.
                        if (StringUtils.isEmpty(inputUrl)) {
                            Toast.makeText(GroupReportDemandEditActivity.this
                                    , GroupReportDemandEditActivity.this.getResources().getString(R.string.outer_nodata_hint)
                                    , Toast.LENGTH_LONG).show();
                        } else {
                            toGetNewsInfo(inputUrl);
                            dialog.dismiss();
                        }
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 获取连接名称
     *
     * @param inputUrl
     */
    private void toGetNewsInfo(final String inputUrl) {
        // Without a network connection the lookup is skipped silently and nothing is added.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/sharnews/get-news-info.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("url", inputUrl);
            params.put("customUuid", "customUuid");
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, true,
                            mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            // checkError returns the payload, or null when the response reports an
                            // error. A null payload or a missing "news" object leaves the
                            // attachment list unchanged.
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
                                JSONObject page = payload.optJSONObject("news");
                                if (page == null) {
                                    return;
                                }
                                // The "news" object is parsed into a FindOuterLinkModel and
                                // converted into an outer-link attachment.
                                FindOuterLinkModel findOuterLinkModel = new Gson().fromJson(page.toString(),
                                        new TypeToken<FindOuterLinkModel>() {
                                        }.getType());
                                commonAddModels.add(CommonAddUtils.convertFromFindOuterLinkModel(findOuterLinkModel));
                                commonAddListAdapter.updateData(commonAddModels);
                                // When the grid holds only "plus" (no images) and an attachment
                                // now exists, "minus" is appended so the user can enter delete
                                // mode. Example: [plus] becomes [plus, minus].
                                if (mPicData.size() == 1 && commonAddModels.size() > 0) {
                                    mPicData.add("minus");
                                    mPicAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Request codes for the camera capture and the image editor. The camera result is forwarded to
     * the editor, and only the editor's result adds an image.
     */
    private final int Key_Sccf_FindImgTakeCamera = 1024;
    private final int RESULT_EDIT_IMG = 61443;

    /**
     * 处理拍照、编辑图片、选择图片、文件、外链、内链、位置、音视频等返回的数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.i("Result:" + requestCode + "," + resultCode);

        // Only successful results are processed. A cancel is ignored silently, and any other
        // non-OK code shows an error toast.
        if (resultCode == RESULT_OK) {
            if (requestCode == Key_Sccf_FindImgTakeCamera) {
                // The captured photo's path is sent to ImageEditActivity; its edited path returns
                // under RESULT_EDIT_IMG.
                mImgFile = data.getStringExtra("path");
                Intent intent = new Intent(mContext, ImageEditActivity.class);
                intent.putExtra("imgPath", mImgFile);
                startActivityForResult(intent, RESULT_EDIT_IMG);
            } else if (requestCode == RESULT_EDIT_IMG) {
                if (data != null) {
                    mImgFile = data.getStringExtra("imgPath");
                    if (!TextUtils.isEmpty(mImgFile)) {
                        // The edited image goes in before the markers, and "minus" is added
                        // without a size check because at least one image now exists.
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
                // The viewer returns the images that remain, and the grid is rebuilt from them.
                // "minus" is added only when an image is left. Example: an empty result gives
                // [plus].
                ArrayList<String> mUrls = data.getStringArrayListExtra("urls");
                mPicData.clear();
                mPicData.addAll(mUrls);
                mPicData.add("plus");
                if (mPicData.size() > 1)
                    mPicData.add("minus");
                mPicAdapter.notifyDataSetChanged();
            } else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {
                if (data != null) {
                    // The album screen answers in one of two forms: a single camera shot under
                    // "imgPath", or a multi-selection under "selectList".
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
                        // Selected paths are appended before the markers. A null or empty
                        // selection leaves the grid as it was.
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
            } else if (requestCode == ConstantParams.RELEVANCE_ADDRESS) {
                updateLocation(data);
            } else if (requestCode == ConstantParams.RELEVANCE_ARTICLE) {
                if (data == null) return;
                // The chosen collection item is copied field by field into a SquareDetailModle so
                // it can go through the same converter used for inner links loaded from the
                // server.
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
            } else if (requestCode == ConstantParams.RELEVANCE_TASK) {
                ScheduleModel scheduleModel = data.getParcelableExtra("tran_relevance_task_model");
                if (scheduleModel != null) {
                    commonAddModels.add(CommonAddUtils.convertFromScheduleModel(scheduleModel));
                    updateAddViewAndData();
                }
            } else if (requestCode == ConstantParams.RELEVANCE_FILE) {//文档
                // Picked files arrive under "fileModes"; doFileModels sorts them into images and
                // attachments.
                ArrayList<MyFileModel> fileModels = data.getParcelableArrayListExtra("fileModes");
                doFileModels(fileModels);
            } else if (requestCode == ConstantParams.RELEVANCE_DIARY) {//目标
                if (data == null) return;
                AchieveModel achieveModel = data.getParcelableExtra("tran_relevance_achieve_model");
                if (achieveModel != null) {
                    commonAddModels.add(CommonAddUtils.convertFromAchieveModel(achieveModel));
                    updateAddViewAndData();
                }
            } else if (requestCode == ConstantParams.RELEVANCE_ADDRESS) {//位置
                updateLocation(data);
            } else if (requestCode == ConstantParams.RELEVANCE_VIDEO) {//视频
                // The file's size and name are read first, but the title is then replaced by a
                // default "new video N.mp4" name. N counts videos before this one is added, so the
                // first video gets 1.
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
                // An empty link shows a toast and returns early, skipping the scroll at the end; a
                // non-empty one is looked up like a typed link.
                String inputUrl = data.getStringExtra("out_link");
                if (StringUtils.isEmpty(inputUrl)) {
                    Toast.makeText(GroupReportDemandEditActivity.this
                            , GroupReportDemandEditActivity.this.getResources().getString(R.string.outer_nodata_hint)
                            , Toast.LENGTH_LONG).show();
                    return;
                } else {
                    toGetNewsInfo(inputUrl);
                }
            } else if (requestCode == ConstantParams.RELEVANCE_RECORD) {//audio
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
                model.setOriginalFileName("Audio_" + time + ".m4a");
                model.setMediaType("audio");
                if (!TextUtils.isEmpty(name)) {
                    model.setOriginalFileName(name + ".m4a");
                    model.setFileName(name + ".m4a");
                }
                commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
                commonAddListAdapter.updateData(commonAddModels);
                // Uses the same rule as the link lookup: a grid holding only "plus" gets "minus"
                // once an attachment exists.
                if (mPicData.size() == 1 && commonAddModels.size() > 0) {
                    mPicData.add("minus");
                    mPicAdapter.notifyDataSetChanged();
                }
            }
            // Each handled OK result ends with a delayed scroll to the bottom so the new item is
            // visible, apart from the early returns above.
            scrollToBottom(mScroll, mInner);
            return;
        } else if (resultCode != RESULT_CANCELED) {
            Toast.makeText(mContext, getResources().getString(R.string.op_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sorts picked files: entries with file type 2 or a picture name go to the image grid, audio
     * and video names become recording and video attachments, and everything else becomes a plain
     * file attachment. A null or empty list changes nothing.
     */
    private void doFileModels(ArrayList<MyFileModel> fileModels) {
        if (fileModels == null || fileModels.isEmpty()) {
            return;
        }
        for (MyFileModel model : fileModels) {
            // The display name is normalized first, because the picture, audio and video checks
            // below all test this name.
            model.setName(FileUtils.getFileShowName(model.getName()));
            if (model.getFileType() == 2 || FileUtils.isPic(model.getName())) {
                // Counts real images by leaving out the markers. Example: [a…i, plus, minus] has
                // 11 entries but factSize 9, so the limit message shows.
                int factSize = mPicData.size();
                if (mPicData.contains("minus")) {
                    factSize--;
                }
                if (mPicData.contains("plus")) {
                    factSize--;
                }
                // At 9 images the loop stops. Files after this one are dropped, and the view is
                // still refreshed for attachments already added in this call.
                if (factSize >= 9) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.choose_nine_image), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Images are appended after the markers here; updateAddViewAndData at the end
                // moves "plus" and "minus" back to the end.
                mPicData.add(model.getFilePath());
            } else {
                // Audio is tested before video, and continue skips the generic file case below
                // once a type matches.
                if (FileUtils.isAudio(model.getName())) {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_RECORD));
                    continue;
                }
                if (FileUtils.isVideo(model.getName())) {
                    commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_VIDEO));
                    continue;
                }
                commonAddModels.add(CommonAddUtils.convertFromMyFileModel(model, CommonAddUtils.ADD_FILE));
            }
        }
        updateAddViewAndData();
    }

    /**
     * 选择地图之后，返回的数据进行处理
     */
    private void updateLocation(Intent data) {
        // Latitude goes into the X field and longitude into the Y field. The location name and
        // title fill the name and address fields.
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
     * 显示视频dalog
     *
     * @param model
     */
    private void showVideoDialog(final CommonAddModel model) {
        // Opens a dialog that cannot be cancelled and must be answered with confirm or delete.
        // Confirm with an empty name shows a toast and reopens the dialog for the same model. A
        // non-empty name becomes the title with ".mp4" and adds the attachment. Delete removes the
        // local file at the model's URL.
        final EditText editText = new EditText(this);
        editText.setText(getString(R.string.new_video_name) + getTypeNum(CommonAddUtils.ADD_VIDEO));
        Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_video_name, 0, "确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtils.show(GroupReportDemandEditActivity.this, getString(R.string.video_name_null), Toast.LENGTH_SHORT);
                    showVideoDialog(model);
                } else {
                    model.setTitle(editText.getText().toString() + ".mp4");
                    commonAddModels.add(model);
                    updateAddViewAndData();
                }
            }
        }, "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileUtils.deleteFile(model.getUrl());
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Runs after show so the cursor sits after the prefilled default name.
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * 显示音频dalog
     *
     * @param model
     */
    private void showAudioDialog(final AudioModel model) {
        // Works like the video dialog: an empty name reopens the dialog, confirm stores the name
        // plus ".m4a" as both file names and adds a recording attachment, and delete removes the
        // recorded file.
        final EditText editText = new EditText(this);
        editText.setText(getString(R.string.new_audio_name) + getTypeNum(CommonAddUtils.ADD_RECORD));
        Dialog dialog = DialogUtils.createViewDialog(this, 0, editText, R.string.input_audio_name, 0, "确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtils.show(GroupReportDemandEditActivity.this, getString(R.string.audio_name_null), Toast.LENGTH_SHORT);
                    showAudioDialog(model);
                } else {
                    model.setOriginalFileName(editText.getText().toString() + ".m4a");
                    model.setFileName(editText.getText().toString() + ".m4a");
                    commonAddModels.add(CommonAddUtils.convertFromAudioModel(model, CommonAddUtils.ADD_RECORD));
                    commonAddListAdapter.updateData(commonAddModels);
                    // Uses the same marker rule as elsewhere: a grid holding only "plus" gains
                    // "minus" once an attachment exists.
                    if (mPicData.size() == 1 && commonAddModels.size() > 0) {
                        mPicData.add("minus");
                        mPicAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, "删除", new DialogInterface.OnClickListener() {
            @Override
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
     * The list position indexes commonAddModels directly, so the adapter must show the attachments
     * in that list's order. Recordings start playback and videos open a preview with a zoom-in
     * transition; other types do nothing here.
     */
    class MyOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final CommonAddModel commonAddModel = commonAddModels.get(position);
            if (commonAddModel.getType() == CommonAddUtils.ADD_RECORD) {//语音播放
                doAudioModel(commonAddModel);
            } else if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO) {
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                intent.putExtra("model", new VideoFileModel(commonAddModel));
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    }


    /**
     * Returns one more than the number of attachments of the given type. This gives the number for
     * default names. Example: [video, audio, video] with the video type returns 3.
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
     * Collects the form into a SignCommandModel and hands it to the upload task. Link, task, diary
     * and location fields come from CommonAddUtils helpers that each pick their own attachment
     * type out of commonAddModels.
     */
    private void doSubmit() {
        SignCommandModel model = new SignCommandModel();
        model.setUserId(mUserId);
        model.setContent(mContent.getText().toString());
        String digest = title_et.getText().toString();
        if (!TextUtils.isEmpty(digest)) {
            model.setDigest(digest);
        }
        if (mModel != null && !TextUtils.isEmpty(mModel.getGroupId())) {
            model.setGroupId(mModel.getGroupId());
        }
        // clientId is a random UUID with its dashes removed, 32 hexadecimal characters, made fresh
        // for each submission.
        model.setClientId(UUID.randomUUID().toString().replace("-", ""));
        model.setOuterLinkId(CommonAddUtils.toGetUuids(commonAddModels, CommonAddUtils.ADD_OUT_LINK));
        model.setInteriorLinkId(CommonAddUtils.toGetMyArticles(commonAddModels));
        model.setRelationTaskIds(CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_TASK));
        model.setRelationDiaryIds(CommonAddUtils.toGetMyIds(commonAddModels, CommonAddUtils.ADD_DIARY));
        model.setCoordinateStr(CommonAddUtils.toGetAddressStr(commonAddModels, true));

        // Builds commonFiles from each video, audio or file attachment that has both a URL and a
        // title. Example: "clip.mp4<SUM>u1</SUM>song.m4a<SUM>u2</SUM>". When nothing qualifies,
        // the field is left unset.
        if (commonAddModels != null && commonAddModels.size() > 0) {
            StringBuilder tempInteriorStr = new StringBuilder();
            for (CommonAddModel commonAddModel : commonAddModels) {
                if (commonAddModel.getType() == CommonAddUtils.ADD_VIDEO || commonAddModel.getType() == CommonAddUtils.ADD_RECORD || commonAddModel.getType() == CommonAddUtils.ADD_FILE) {//视频／音频／文档
                    if (!TextUtils.isEmpty(commonAddModel.getUrl())
                            && !TextUtils.isEmpty(commonAddModel.getTitle())) {
                        tempInteriorStr.append(commonAddModel.getTitle() + SUMMARY_SPECIAL_START
                                + commonAddModel.getUrl() + SUMMARY_SPECIAL_END);
                    }
                }
            }
            if (!TextUtils.isEmpty(tempInteriorStr.toString())) {
                model.setCommonFiles(tempInteriorStr.toString());
            }
        }

        // The image list sent on the model leaves out the two marker strings.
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

    /**
     * doInBackground only assembles the multipart parameters and opens local media streams, and
     * onPostExecute sends them. mStreams keeps those streams so the offline branch can close them.
     */
    private class SignCommandCreateTask extends AsyncTask<Void, Void, Boolean> {
        private SignCommandModel signCommandModel;
        private XHttpParams mParams;
        private List<InputStream> mStreams = new ArrayList<InputStream>();

        public SignCommandCreateTask(SignCommandModel model) {
            submiting = true;
            signCommandModel = model;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            GroupReportDemandEditActivity.this.showLoadingDialog(getString(R.string.report_ing), false);
            mParams = new XHttpParamsWithToken(mContext);
            // reportRequestId identifies the report being edited; mModel must be non-null here,
            // since the field is read without a null check.
            mParams.put("reportRequestId", mModel.getReportRequestId());
            if (!TextUtils.isEmpty(mUserId))
                mParams.put("userId", mUserId);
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
            mParams.put("effectiveRange", signCommandModel.getEffectiveRange());
            mParams.put("interiorLinkId", signCommandModel.getInteriorLinkId());
            mParams.put("outerLinkId", signCommandModel.getOuterLinkId());
            mParams.put("relationTaskIds", signCommandModel.getRelationTaskIds());
            mParams.put("relationDiaryIds", signCommandModel.getRelationDiaryIds());
            mParams.put("coordinatestr", signCommandModel.getCoordinateStr());
            // Location attachments removed through the list adapter give the coordinate ids sent
            // as deleteTaskCoordinateId, passed through StringUtils.checkNull first.
            String deleteCoordinateIds = CommonAddUtils.toGetUuids(commonAddListAdapter.getDeleteModels(), CommonAddUtils.ADD_LOCATION);
            mParams.put("deleteTaskCoordinateId", StringUtils.checkNull(deleteCoordinateIds));

            // Lists each loaded image URL missing from the grid, comma-joined with a trailing
            // comma. Example: old [u1, u2, u3] and grid [u1, u3, plus, minus] give "u2,". The
            // parameter is sent only when the report had images.
            String pics = "";
            if (mOldPicList != null) {
                for (int i = 0; i < mOldPicList.size(); i++) {
                    if (!mPicData.contains(mOldPicList.get(i)))
                        pics += mOldPicList.get(i) + ",";
                }

                mParams.put("deleteImageUrls", pics);
            }

            // Only local images are uploaded; markers and URLs starting with "http" are skipped.
            // Each part's key is "pic" plus the image's index in mPicData, so keys can skip
            // numbers. Example: [http…, /b.jpg, plus] gives only "pic1". A path without an
            // extension falls back to ".png".
            if (mPicData != null && mPicData.size() > 0) {
                for (int i = 0; i < mPicData.size(); i++) {
                    String uri = mPicData.get(i);
                    if (uri.equals("minus") || uri.equals("plus") || uri.startsWith("http")) continue;
                    Uri u = Uri.parse(uri);
                    String extensionName = FileUtils.getFileExtension(new File(u.getPath()));
                    if (TextUtils.isEmpty(extensionName)) {
                        extensionName = ".png";
                    }
                    mParams.put("pic" + i, BitmapUtils.inputStreamBitmap(mPicData.get(i)), "pic" + i + extensionName);
                }

            }


            // newList collects the video, audio and file attachments that are kept, whether
            // already on the server or uploaded now; other attachment types are left out.
            List<CommonAddModel> newList = new ArrayList<CommonAddModel>();
            if (commonAddModels != null && commonAddModels.size() > 0) {
                for (CommonAddModel model : commonAddModels) {
                    if (model.getType() == CommonAddUtils.ADD_VIDEO || model.getType() == CommonAddUtils.ADD_RECORD || model.getType() == CommonAddUtils.ADD_FILE) {//视频／音频／文档
                        if (!TextUtils.isEmpty(model.getUrl())) {
                            // Media already on the server, with a URL starting "http", is kept
                            // without being uploaded. Local media is sent as a stream named after
                            // its title.
                            if (model.getUrl().startsWith("http")) {//网络文件
                                newList.add(model);
                                continue;
                            } else {//本地文件
                                String path = model.getUrl();
                                String title = model.getTitle();
                                InputStream inputStream = FileUtils.getLocalInputStream(path);
                                mStreams.add(inputStream);
                                mParams.put(title, inputStream, title);
                            }
                        }
                        // Local files and entries with an empty URL reach this point. Server files
                        // were added before continue, so no model is added twice.
                        newList.add(model);
                    }

                }
            }

            // A loaded media attachment missing from newList has its id added, comma-joined with a
            // trailing comma. Untouched attachments are the same objects initData put in both
            // lists, so contains matches them. oldFileModels is set whenever a report was loaded.
            String deleteMediaIds = "";
            if (oldFileModels != null) {
                for (CommonAddModel m : oldFileModels) {
                    if (!newList.contains(m)) {
                        deleteMediaIds += m.getId() + ",";
                    }
                }
                mParams.put("deleteMediaIds", deleteMediaIds);
            }


            // Returns true unconditionally, and onPostExecute does not read the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            String url = URLList.getFullUrl("/rest/group/report/update-report-request.json");
            LogUtils.i("发送请求：\n" + url);
            if (XHttpHelper.checkHttp(GroupReportDemandEditActivity.this.mContext)) {
                // Posts the assembled parameters with a 60 * 1000 ms, or 60-second, timeout.
                XHttpClient.post(url, mParams, true, true, 60 * 1000,
                        new XHttpHandler(GroupReportDemandEditActivity.this.mContext, false, GroupReportDemandEditActivity.this.getString(R.string.report_ing), false) {
                            @Override
                            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                                super.onSuccess(statusCode, header, responseBody);
                                LogUtils.d("responseBody === " + responseBody);
                                // A non-null payload means the update succeeded: the screen shows
                                // a toast, returns RESULT_OK to its caller and closes.
                                JSONObject payload = XHttpHelper.checkError(GroupReportDemandEditActivity.this.mContext, responseBody, GroupReportDemandEditActivity.this.mContext.getString(R.string.loading_fail));
                                if (payload != null) {
                                    Toast.makeText(GroupReportDemandEditActivity.this.mContext, GroupReportDemandEditActivity.this.getResources().getString(R.string.group_report_command_edit_success), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    GroupReportDemandEditActivity.this.setResult(RESULT_OK, intent);
                                    GroupReportDemandEditActivity.this.finish();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                                super.onFailure(statusCode, header, responseBody, throwable);
                                ToastUtils.show(GroupReportDemandEditActivity.this.mContext, R.string.op_error, Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onFinish() {
                                // Runs after success or failure, so the loading dialog always
                                // closes and submitting is allowed again.
                                super.onFinish();
                                GroupReportDemandEditActivity.this.hideLoadingDialog();
                                submiting = false;
                            }

                        });
            } else {
                // With no network nothing is sent, so the dialog and flag are reset here and every
                // stream opened in doInBackground is closed. Errors while closing are ignored.
                GroupReportDemandEditActivity.this.hideLoadingDialog();
                submiting = false;
                for (InputStream stream : mStreams) {
                    try {
                        if (stream != null) stream.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
    }

    /**
     * Loads the report passed as "model"; without it every field and list stays empty. The image
     * grid starts as the old URLs plus both markers, or just "plus" when the report has no images.
     */
    private void initData() {
        mModel = getIntent().getParcelableExtra("model");
        if (mModel != null) {
            if (!TextUtils.isEmpty(mModel.getGroupName()))
                mGroupTv.setText(mModel.getGroupName());
            if (!TextUtils.isEmpty(mModel.getDigest())) {
                title_et.setText(mModel.getDigest());
                title_et.setSelection(mModel.getDigest().length());
            }

            if (!TextUtils.isEmpty(mModel.getContent()))
                mContent.setText(mModel.getContent());

            if (!TextUtils.isEmpty(mModel.getGroupName()))
                mGroupTv.setText(mModel.getGroupName());

            if (mModel.getImageUrls() != null && mModel.getImageUrls().size() > 0) {
                mOldPicList = mModel.getImageUrls();
                mPicData.addAll(mOldPicList);
                mPicData.add("plus");
                mPicData.add("minus");
            } else {
                mPicData.add("plus");
            }

            // Other files, voice and video are recorded in both the attachment list and
            // oldFileModels, so they can take part in the media deletion diff at submit. Links,
            // tasks, diaries and locations are added only to the attachment list.
            oldFileModels = new ArrayList<>();
            //其他文件
            ArrayList<AudioModel> otherMediaModels = mModel.getOthersMediaList();
            if (otherMediaModels != null && otherMediaModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(otherMediaModels, CommonAddUtils.ADD_FILE);
                commonAddModels.addAll(models);
                oldFileModels.addAll(models);
            }
            //音频
            ArrayList<AudioModel> voiceModels = mModel.getVoiceMediaList();
            if (voiceModels != null && voiceModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(voiceModels, CommonAddUtils.ADD_RECORD);
                commonAddModels.addAll(models);
                oldFileModels.addAll(models);
            }
            //视频
            ArrayList<AudioModel> videoModels = mModel.getVideoMediaList();
            if (videoModels != null && videoModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(videoModels, CommonAddUtils.ADD_VIDEO);
                commonAddModels.addAll(models);
                oldFileModels.addAll(models);
            }
            //内链
            ArrayList<SquareDetailModle> squareModels = mModel.getInteriorLinkList();
            if (squareModels != null && squareModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(squareModels);
                commonAddModels.addAll(models);
            }
            //外链
            ArrayList<CommonAddModel> outModels = mModel.getOuterLinkList();
            if (outModels != null && outModels.size() > 0) {
                // setDatasType stamps each server model with its attachment type, so clicks and
                // the submit helpers can tell the entries apart.
                commonAddModels.addAll(CommonAddUtils.setDatasType(outModels, CommonAddUtils.ADD_OUT_LINK));
            }
            //任务
            ArrayList<CommonAddModel> taskModels = mModel.getRelationTaskList();
            if (taskModels != null && taskModels.size() > 0) {
                commonAddModels.addAll(CommonAddUtils.setDatasType(taskModels, CommonAddUtils.ADD_TASK));
            }
            //日程
            ArrayList<CommonAddModel> diaryModels = mModel.getRelationDiaryList();
            if (diaryModels != null && diaryModels.size() > 0) {
                commonAddModels.addAll(CommonAddUtils.setDatasType(diaryModels, CommonAddUtils.ADD_DIARY));
            }
            //位置
            ArrayList<CommonAddModel> locationModels = mModel.getCoordinateList();
            if (locationModels != null && locationModels.size() > 0) {
                commonAddModels.addAll(CommonAddUtils.setDatasType(locationModels, CommonAddUtils.ADD_LOCATION));
            }

            // Refreshes the attachment adapter and puts the markers back at the end of the grid
            // list.
            if (commonAddModels != null && commonAddModels.size() > 0) {
                updateAddViewAndData();
            }

            // Snapshot of the loaded attachments; isInput reports a change when the current count
            // differs from it.
            lastAddModels = new ArrayList<>();
            lastAddModels.addAll(commonAddModels);
        }
    }

    /**
     * 判断在编辑过程中是否有输入，避免输入数据误操作丢失
     *
     * @return
     */
    private boolean isInput() {
        // Reports unsaved changes when the image count without markers differs from the loaded
        // count, when a non-empty loaded title or content was changed, or when the attachment
        // count changed. Example: [a, b, plus, minus] counts 2 images. It returns false when no
        // report was loaded.
        if (mModel != null) {
            if (mPicData != null && mPicData.size() > 0) {
                int picSize = mPicData.size();
                if (mPicData.contains("plus")) {
                    picSize--;
                }
                if (mPicData.contains("minus")) {
                    picSize--;
                }
                if ((mModel.getImageUrls() != null && picSize != mModel.getImageUrls().size())
                        || (mModel.getImageUrls() == null && picSize > 0)) {
                    return true;
                }
            }
            if ((!TextUtils.isEmpty(mModel.getDigest()) && !title_et.getText().toString().equals(mModel.getDigest()))
                    || (!TextUtils.isEmpty(mModel.getContent()) && !mContent.getText().toString().equals(mModel.getContent()))) {
                return true;
            }
            if (commonAddModels != null && lastAddModels != null && commonAddModels.size() != lastAddModels.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 点击返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: it either opens the exit confirmation or closes the
        // screen, and returns false rather than passing the event on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInput()) {
                showExitDialog();
            } else {
                this.finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showExitDialog() {
        // The confirm button closes the screen without saving; cancel has no listener and only
        // closes the dialog.
        DialogUtils.createNormalDialog(this, 0,
                getString(R.string.remind), getString(R.string.exit_the_report), getString(R.string.quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GroupReportDemandEditActivity.this.finish();
                    }
                }, getString(R.string.cancel), null)
                .show();
    }

    /**
     * Runs on the main thread; scrollToBottom posts its scroll through it. For message 4097, a
     * grid of exactly two entries, such as [plus, minus], loses "minus". Once no attachments
     * remain either, both adapters also leave delete mode.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4097:
                    if (mPicData.size() == 2) {
                        mPicData.remove("minus");
                        mPicAdapter.notifyDataSetChanged();

                        if (commonAddModels.size() == 0) {//当所有多媒体都删除完了,就不处于删除状态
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
    OnActionRecorderListener mOnActionRecorderListener=new OnActionRecorderListener() {
        @Override
        public void onFinish(String uri, long millDuration) {
            String time = TimeUtils.genTimeDataName(System.currentTimeMillis(), System.currentTimeMillis());
            AudioModel model = new AudioModel();
            File file = new File(uri.replace("file://",""));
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
}
