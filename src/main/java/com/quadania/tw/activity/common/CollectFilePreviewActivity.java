/*
 * Shows one saved or shared file: an inline zoomable picture for images, or an icon and name for
 * other files, with actions to open, forward, collect, download, delete or copy it to groups.
 * onCreate reads a CollectModel and a source flag from the intent, then initView and initData
 * build the screen, and getApkInfo fetches helper-app links whose arrival triggers initLinkState.
 * Each action first asks getFileFrom whether the model's URL is an existing local file, an HTTP
 * URL or an IM file path. It then routes to direct file access, to doDownLoad over HTTP, or to
 * doDownLoadIm through DownLoadCenter. The source flag also decides which entries the bottom popup
 * offers, onChoose maps the picked label back to an action, and picked groups come back through
 * onActivityResult.
 */
package com.quadania.tw.activity.common;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.braredex.chat.socket.DownLoadCenter;
import com.braredex.chat.socket.Net.Async.AsyncBigStreamDownLoadEventLisenter;
import com.yixia.camera.util.DeviceUtils;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.task.TaskPickGroupActivity;
import com.quadania.tw.helper.AudioHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpFileHandler;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AppInfoModel;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.SendToModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.MClickableLink;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.ChooseControlView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectFilePreviewActivity extends BaseActionBarActivity implements View.OnClickListener, ChooseControlView.OnChooseControlListener {
    /**
     * Both package names are only checked for presence on the device in initLinkState, to decide
     * whether the install-link note is appended.
     */
    private final String wpsPackageName = "cn.wps.moffice_eng";
    private final String qqPackageName = "com.tencent.mtt";
    private Button mBtnOtherApp;
    private ImageView mFileImg;
    private TextView mFileName;
    private Button mBtnPreView;
    private View vLineTwo;
    private ProgressBar mProgress;
    private ProgressBar progress;
    private ChooseControlView chooseControlView;
    private CollectModel collectModel;
    /**
     * Public and static, so other code can read the last model handed to any instance; onCreate
     * assigns it whenever the intent has a "collect" extra, even if that extra is null.
     */
    public static CollectModel tempCollectModel;
    private ProgressDialog progressDialog;
    private PhotoDraweeView imageView;
    private RelativeLayout rel_image;
    /**
     * Copied from the intent's "from" extra and compared with FindConstant values to hide views,
     * pick popup entries and choose how the icon loads; each comparison puts the constant first,
     * so a null flag simply matches nothing.
     */
    private String fromFlag;
    private PopupWindow mControlWindow;
    /**
     * Parallel arrays filled by initChoose: icon i belongs to label i, and that index is what
     * onChoose receives.
     */
    private int[] chooseImgs;
    private String[] chooseStrings;
    private ArrayList<GroupModel> mPickedList;
    /**
     * Request code for TaskPickGroupActivity; onActivityResult ignores results with any other
     * code.
     */
    private static final int REQ_SAVE_GROUP_FILE = 10001;
    /**
     * Return values of getFileFrom; they are only compared with one another, so the numbers just
     * need to be distinct.
     */
    private static final int FILE_TYPE_LOCAL = 101;//本地
    private static final int FILE_TYPE_SERVICE = 102;//服务器
    private static final int FILE_TYPE_IM = 103;//im服务器
    private static final int FILE_TYPE_UNKNOW = 104;//未知

    private LinearLayout llOperateView;
    private LinearLayout llMore;
    private LinearLayout llCollect;
    private TextView tvNoteOne;
    private TextView tvNoteTwo;
    private List<AppInfoModel> appInfoModels;
    private DisplayImageOptions options;
    private DisplayImageOptions mOptions;
    private boolean isInstallWps;
    private boolean isInstallQQBrowser;
    /**
     * Filled in initLinkState from the server list, entry 0 here and entry 1 into wpsOfficeUrl;
     * both become hrefs of the note links.
     */
    private String qqBrowserUrl;
    private String wpsOfficeUrl;
    /**
     * Set once in onCreate from the model and read by openFile and initLinkState instead of the
     * name of the file actually being handled; stays empty when the intent has no model.
     */
    private String fileName = "";

    /**
     * The model and flag are read before super.onCreate because a window feature must be requested
     * before any content is added, and asking later throws. The overlay feature lets the action
     * bar float over the picture.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.hasExtra("collect")) {
            collectModel = intent.getParcelableExtra("collect");
            // Shares the same object as collectModel, so later changes such as setFavouriteType
            // are visible through the static field too.
            tempCollectModel = collectModel;
            if (collectModel != null)
                fileName = collectModel.getFileName();
        }
        if (intent.hasExtra("from")) {
            fromFlag = intent.getStringExtra("from");
        }
        if (collectModel != null) {
            // The overlay is decided by FileUtils.isPic, while initView shows the inline picture
            // by FileUtils.isCollectPic; both look only at the file name.
            if (FileUtils.isPic(collectModel.getFileName())) {
                getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_file_preview);
        getSupportActionBar().setTitle(R.string.file_preview);
        LogUtils.d("model:" + collectModel);
        // initView dereferences the model throughout, hence the guard; initChooseView runs in both
        // cases.
        if (collectModel != null) {
            initView();
        }
        initChooseView();
    }

    /**
     * Binds views, wires click handlers, hides parts according to the source flag, starts the
     * picture load for image files and ends by calling initData, so initData always sees bound
     * views.
     */
    private void initView() {
        appInfoModels = new ArrayList<>();
        vLineTwo = findViewById(R.id.vLineTwo);
        mBtnOtherApp = (Button) findViewById(R.id.btn_other_app);
        mFileImg = (ImageView) findViewById(R.id.file_img);
        mFileName = (TextView) findViewById(R.id.file_name);
        mBtnPreView = (Button) findViewById(R.id.btn_preview);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        progress = (ProgressBar) findViewById(R.id.progress);
        imageView = (PhotoDraweeView) findViewById(R.id.imageView);
        rel_image = (RelativeLayout) findViewById(R.id.rel_image);
        llOperateView = (LinearLayout) findViewById(R.id.llOperateView);
        llMore = (LinearLayout) findViewById(R.id.llMore);
        llCollect = (LinearLayout) findViewById(R.id.llCollect);
        tvNoteOne = (TextView) findViewById(R.id.tvNoteOne);
        tvNoteTwo = (TextView) findViewById(R.id.tvNoteTwo);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.file_loading));
        findViewById(R.id.llTransmit).setOnClickListener(this);
        llMore.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        mBtnOtherApp.setOnClickListener(this);
        // Icon options: the same zip drawable stands in while loading, for an empty URI and on
        // failure, and loaded icons are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_attach_zip)
                .showImageForEmptyUri(R.drawable.ic_attach_zip)
                .showImageOnFail(R.drawable.ic_attach_zip)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Files opened from "my files" already live there, so the collect button is hidden.
        if (FindConstant.FROM_MYFILE.equals(fromFlag)) {
            llCollect.setVisibility(View.GONE);
        }
        // For group-activity sources these are hidden here, but groupFileinit, reached at the end
        // of initData, shows them again.
        if (FindConstant.FROM_GROUPACTIVE.equals(fromFlag)) {
            llOperateView.setVisibility(View.GONE);
            mBtnPreView.setVisibility(View.GONE);
        }
        if (FileUtils.isCollectPic(collectModel.getFileName())) {
            rel_image.setVisibility(View.VISIBLE);
            mOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            String url;
            if (getFileFrom() == FILE_TYPE_LOCAL) {
                url = "file:///" + collectModel.getImageUrl();
            } else if (getFileFrom() == FILE_TYPE_IM) {
                url = MessageHelper.getFileAttachUrl("", "", collectModel.getImageUrl());
            } else {
                url = collectModel.getImageUrl();
            }
            // setOldController lets Fresco reuse the controller already on the view; the listener
            // hides the spinner and sizes the view when the image arrives, and animated images
            // start playing by themselves.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new FrescoImageLoadingListener(imageView))
                    .setUri(Uri.parse(url))
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(true)
                    .build();
            imageView.setController(draweeController);
            // Taps on the picture toggle the bottom bar and the action bar.
            imageView.setOnPhotoTapListener(onPhotoTapListener);
        }
        initData();
    }

    /**
     * Flips the bottom operation bar and the action bar together, using the bar's current
     * visibility to decide which way to go.
     */
    OnPhotoTapListener onPhotoTapListener = new OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (llOperateView.getVisibility() == View.VISIBLE) {
                llOperateView.setVisibility(View.GONE);
                getSupportActionBar().hide();
            } else {
                llOperateView.setVisibility(View.VISIBLE);
                getSupportActionBar().show();
            }
        }
    };

    /**
     * Fresco callback that hides the loading spinner when loading ends and tells the zoomable view
     * which size to lay out against.
     */
    class FrescoImageLoadingListener implements ControllerListener<ImageInfo> {
        PhotoDraweeView imageView;

        public FrescoImageLoadingListener(PhotoDraweeView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onSubmit(String id, Object callerContext) {

        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            progress.setVisibility(View.GONE);
            // Images below two-thirds of the screen in both directions are centred at natural
            // size; bigger ones are fitted. Integer division runs first: on a 1080x1920 screen the
            // limits are 1080/3*2 = 720 and 1280, so 700x500 stays small while 800x500 is fitted.
            if (imageInfo.getWidth() < DeviceUtils.getScreenWidth(mContext) / 3 * 2 &&
                    imageInfo.getHeight() < DeviceUtils.getScreenHeight(mContext) / 3 * 2) {
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                imageView.update(imageInfo.getWidth(), imageInfo.getHeight());
            } else {
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                // For large images the size given to update comes from ImageUtils.getGifSize, not
                // from the raw image dimensions.
                ImageSize imageSize = ImageUtils.getGifSize(mContext, imageInfo.getWidth(), imageInfo.getHeight());
                imageView.update(imageSize.getWidth(), imageSize.getHeight());
            }
        }

        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // On failure only the spinner is hidden; no message is shown.
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onRelease(String id) {
        }
    }

    /**
     * Has to run after initChoose has filled the arrays. The popup fills the window and is
     * focusable and outside-touchable, which lets the back key and outside touches dismiss it.
     */
    private void initChooseView() {
        initChoose();
        chooseControlView = new ChooseControlView(mContext, chooseImgs, chooseStrings);
        chooseControlView.setOnChooseControlListener(this);
        mControlWindow = new PopupWindow(chooseControlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mControlWindow.setFocusable(true);
        mControlWindow.setOutsideTouchable(true);
    }

    /**
     * Wires the preview button, shows icon and name, then starts getApkInfo, whose response later
     * adjusts the preview button and note text.
     */
    private void initData() {
        mBtnPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview routing by getFileFrom: IM files via doDownLoadIm, existing local files
                // straight to openFile, everything else via doDownLoad; all of them use the in-app
                // viewer (isOther false) and make no saved copy.
                if (getFileFrom() == FILE_TYPE_IM) {
                    doDownLoadIm(true, false, false);
                } else if (getFileFrom() == FILE_TYPE_LOCAL) {
                    File file = new File(collectModel.getImageUrl());
                    if (file.exists()) {
                        openFile(file, false);
                    }
                } else {
                    doDownLoad(true, false, false);
                }
            }
        });

        if (FindConstant.FROM_CHATFILE.equals(fromFlag)) {
            // Chat-file sources pass the icon as a drawable resource id in string form, hence
            // parseInt; other sources pass a URI string for ImageLoader.
            mFileImg.setImageResource(Integer.parseInt(collectModel.getIcon()));
        } else {
            ImageLoader.getInstance().displayImage(collectModel.getIcon(), mFileImg, options);
        }
        // This local shadows the field of the same name.
        String fileName = collectModel.getFileName();
        mFileName.setText(FileUtils.getFileShowName(fileName));
        mProgress.setMax(100);
        progressDialog.dismiss();
        // getApkInfo completes asynchronously, so the button state set up so far can still change
        // when initLinkState runs.
        getApkInfo();
        // Undoes the hiding done in initView for group-activity sources and loads the picture for
        // them.
        if (!TextUtils.isEmpty(fromFlag)
                && fromFlag.equals(FindConstant.FROM_GROUPACTIVE)) {
            groupFileinit();
        }
    }

    /**
     * Makes the bar and preview button visible again and, for pictures, installs the same kind of
     * Fresco controller as initView. Unlike initView it tests FileUtils.isPic instead of
     * isCollectPic and sets no tap listener.
     */
    private void groupFileinit() {
        llOperateView.setVisibility(View.VISIBLE);
        mBtnPreView.setVisibility(View.VISIBLE);
        if (FileUtils.isPic(collectModel.getFileName())) {
            String url;
            if (getFileFrom() == FILE_TYPE_LOCAL) {
                url = "file:///" + collectModel.getImageUrl();
            } else if (getFileFrom() == FILE_TYPE_IM) {
                url = MessageHelper.getFileAttachUrl("", "", collectModel.getImageUrl());
            } else {
                url = collectModel.getImageUrl();
            }
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new FrescoImageLoadingListener(imageView))
                    .setUri(Uri.parse(url))
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(true)
                    .build();
            imageView.setController(draweeController);
        }
    }

    /**
     * Asks the server for the helper-app download list and stores it in appInfoModels. onFinish
     * runs after success or failure, so initLinkState follows every started request with whatever
     * list is then present; when checkHttp fails nothing is requested and initLinkState is not
     * called.
     */
    private void getApkInfo() {
        if (XHttpHelper.checkHttp(this)) {
            String url = URLList.getFullUrl("/rest/network/get-openfile-app-down.json");
            XHttpParams params = new XHttpParamsWithToken(this);
            XHttpClient.get(url, params, new XHttpHandler(this, true, this.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // checkError yields the payload object or null; only a non-null payload with a
                    // "list" array replaces the list, so a failed call leaves the empty list
                    // created in initView.
                    JSONObject payload = XHttpHelper.checkError(CollectFilePreviewActivity.this, responseBody);
                    if (payload != null) {
                        JSONArray appInfoJsonArray = payload.optJSONArray("list");
                        if (appInfoJsonArray != null) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds AppInfoModel items instead of plain maps.
                            Type listType = new TypeToken<List<AppInfoModel>>() {
                            }.getType();
                            appInfoModels = gson.fromJson(appInfoJsonArray.toString(), listType);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    initLinkState();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads indexes 0 and 1, so it does nothing unless the list has at least two entries. For
     * names that are neither pictures, ".spx" files nor videos, it turns the preview button into a
     * disabled transparent note. If neither package is installed it appends two HTML links to
     * tvNoteOne. Any exception is printed and swallowed, which can leave the views partly updated.
     */
    private void initLinkState() {
        try {
            if (appInfoModels != null && appInfoModels.size() > 1) {
                mBtnPreView.setVisibility(View.VISIBLE);
                qqBrowserUrl = appInfoModels.get(0).getUrl();
                wpsOfficeUrl = appInfoModels.get(1).getUrl();
                // These flags only ever go from false to true.
                if (CommonMethod.isAvilible(this, wpsPackageName))
                    isInstallWps = true;
                if (CommonMethod.isAvilible(this, qqPackageName))
                    isInstallQQBrowser = true;

                String otherWay = getResources().getString(R.string.preview_note_two);
                String wpsContent = getResources().getString(R.string.preview_note_four);
                String QQContent = getResources().getString(R.string.preview_note_six);

                String s = "<a href=" + otherWay + "><u>" + otherWay + "</u></a>";
                // Html.fromHtml turns these into clickable spans whose text comes from string
                // resources and whose target comes from the server list.
                String wpsHtmlLink = "<a href=" + wpsOfficeUrl + "><u>" + wpsContent + "</u></a>";
                String qqHtmlLink = "<a href=" + qqBrowserUrl + "><u>" + QQContent + "</u></a>";

                // The ".spx" test uses contains, so it matches anywhere in the name, whereas
                // openFile tests endsWith.
                if (!FileUtils.isPic(fileName) && !fileName.contains(".spx") && !fileName.contains(".SPX") && !FileUtils.isVideo(fileName)) {
                    mBtnPreView.setText(getResources().getString(R.string.preview_note_filed));
                    mBtnPreView.setTextColor(getResources().getColorStateList(R.color.tw_half_black));
                    mBtnPreView.setBackgroundResource(R.color.transparent);

                    mBtnPreView.setEnabled(false);
                    if (!isInstallWps && !isInstallQQBrowser) {
                        tvNoteOne.setText(getResources().getString(R.string.preview_note_three));
                        tvNoteOne.append(Html.fromHtml(wpsHtmlLink));
                        tvNoteOne.append(getResources().getString(R.string.preview_note_five));
                        tvNoteOne.append(Html.fromHtml(qqHtmlLink));
                    }
                }
                // LinkMovementMethod makes taps on the spans reach their links; MClickableLink
                // also registers tvNoteOne with this activity.
                MClickableLink.getInstance().addClick(this, tvNoteOne);
                tvNoteOne.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out a cache path under FileUtils.getFilePath() and either reuses an existing file
     * there or downloads into it. isOpen asks for opening afterwards, isOther for an outside app,
     * and isDown for a copy into my files through saveDown. An existing file is opened when isOpen
     * is set, even together with isDown, but a fresh download is opened only when isDown is false.
     */
    private void doDownLoad(final boolean isOpen, final boolean isOther, final boolean isDown) {
        LogUtils.d(collectModel.toString());
        String fileName = collectModel.getFileName();
        String url = collectModel.getImageUrl();
        String fileId = collectModel.getFavouriteId();
        String mediaId = collectModel.getMediaId();
        String filePath;
        // Cache name rule: a network URL with a favourite id gives "<id>;0.<name>", so id 42 and
        // "a.pdf" give "42;0.a.pdf"; otherwise a media id is glued straight on, "m1" plus "a.pdf"
        // giving "m1a.pdf"; otherwise the plain name is used.
        if (URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(fileId)) {
            filePath = getLocalFilePath(FileUtils.getFilePath(), fileId + ";0." + fileName);
        } else if (!TextUtils.isEmpty(mediaId)) {
            filePath = getLocalFilePath(FileUtils.getFilePath(), mediaId + fileName);
        } else {
            filePath = getLocalFilePath(FileUtils.getFilePath(), fileName);
        }
        final File file = new File(filePath);
        if (file.exists()) {
            if (isDown) {
                saveDown(file.getAbsolutePath());
            }
            if (isOpen) {
                openFile(file, isOther);
            } else {
                ToastUtils.show(mContext, "已下载成功", 0);
            }
            // Dismissed on this branch as well, although nothing here showed the dialog.
            progressDialog.dismiss();
        } else {
            // Downloads straight to filePath with a 60 * 1000 ms timeout, so a later call finds
            // the file and skips the network.
            XHttpClient.getFile(this, url, filePath, true, true, 60 * 1000, new XHttpFileHandler(this, false, "正在加载...", true) {
                @Override
                public void onStart() {
                    super.onStart();
                    // onStart and onFinish wrap the request in the activity's own progress dialog,
                    // on top of whatever the handler does in its super calls.
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                    super.onSuccess(statusCode, headers, response);
                    if (isDown) {
                        saveDown(response.getAbsolutePath());
                    }
                    if (isOpen && !isDown) {
                        openFile(response, isOther);
                    } else {
                        ToastUtils.show(mContext, "已下载成功", 0);
                    }
                }
            });
        }
    }


    /**
     * Fetches an IM file through DownLoadCenter using the path, user id, model id and name, with
     * the path also serving as tag; buffer progress is ignored. The flags mean the same as in
     * doDownLoad, but there is no existing-file shortcut: every call goes to DownLoadCenter.
     */
    private void doDownLoadIm(final boolean isOpen, final boolean isOther, final boolean isDown) {
        DownLoadCenter loadCenter = DownLoadCenter.newInstance(mContext.getApplicationContext());
        final String tag = collectModel.getImageUrl();
        loadCenter.downloadBigStreamFromNet(collectModel.getImageUrl(), collectModel.getuId(), collectModel.getId(), collectModel.getFileName(), tag, new AsyncBigStreamDownLoadEventLisenter() {
            @Override
            public void onAsyncStart(String s) {
                progressDialog.show();
            }

            @Override
            public void onAsyncCancel(String s) {
                progressDialog.dismiss();
            }

            @Override
            public void onAsyncDownBufferd(String s, long l, long l1, long l2) {

            }

            @Override
            public void onAsyncComplished(String tag, String path, long l) {
                progressDialog.dismiss();
                // Takes the last path segment and splits it on underscores. For a 32-character
                // prefix, "_" and "report_v2.pdf", the loop builds "report_v2_", the substring
                // drops the final "_", and the name becomes "<prefix>;0.report_v2.pdf", the same
                // shape as the favourite-id rule in doDownLoad. Any other prefix length leaves
                // both names empty.
                String time[] = path.split("\\/");
                String tempTime = path.split("\\/")[time.length - 1];
                String tempTimeArray[] = tempTime.split("\\_");
                String fileNameTemp = "";
                String filePath = "";
                if (tempTimeArray.length > 1) {
                    //对文件名称做一次处理，将其修改为xxxx;0.xx.xx格式
                    if (tempTimeArray[0].length() == 32) {
                        for (int i = 1; i < tempTimeArray.length; i++) {
                            fileNameTemp = fileNameTemp + tempTimeArray[i] + "_";
                        }
                        fileNameTemp = tempTimeArray[0] + ";0." + fileNameTemp.substring(0, fileNameTemp.length() - 1);
                    }
                }
                if (!TextUtils.isEmpty(fileNameTemp)) {
                    filePath = FileUtils.getMustAppPath() + File.separator + fileNameTemp;
                }
                // The copy into my files is made only for a download request and only when no
                // file with that name exists yet. Opening always uses the original downloaded
                // path.
                if (!FileUtils.isFileExit(filePath)) {
                    //本地缓存不存在且为下载操作时才进行文件保存
                    if (isDown) {
                        LogUtils.d("保存路径：" + filePath + ",保存原文件:" + path
                                + ",size:" + FileUtils.getBytes(path).length + ",保存结果：" + FileUtils.copy(path, filePath));
                    }
                }
                if (isOpen && !isDown) {
                    openFile(new File(path), isOther);
                } else {
                    ToastUtils.show(mContext, "已下载成功", 0);
                }
            }

            @Override
            public void onAsyncFailed(String s) {
                // On failure the dialog goes away and no message is shown.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Copies a downloaded file into my files under the name rule used in doDownLoad. Unlike
     * doDownLoad, this has no media-id branch. An existing file at the target is left untouched.
     */
    private void saveDown(String path) {
        String filePath;
        // Example target: favourite id 42 and name "a.pdf" give "<my files>/42;0.a.pdf"; a local
        // or IM path uses just the file name.
        if (URLUtil.isNetworkUrl(collectModel.getImageUrl()) && !TextUtils.isEmpty(collectModel.getFavouriteId())) {
            filePath = getLocalFilePath(FileUtils.getMustAppPath(), collectModel.getFavouriteId() + ";0." + collectModel.getFileName());
        } else {
            filePath = getLocalFilePath(FileUtils.getMustAppPath(), collectModel.getFileName());
        }
        LogUtils.d("保存路径：" + filePath);
        if (!FileUtils.isFileExit(filePath)) {
            // The copy result only goes to the log, so the user sees no sign of a failed copy.
            LogUtils.d("保存结果：" + FileUtils.copy(path, filePath));
        }
    }

    /**
     * Builds the path for a name under baseDir. The name comes straight from
     * the model and may hold separators or "..". The joined path is kept only if its canonical
     * form stays inside the base dir.
     */
    private static String getLocalFilePath(String baseDir, String name) {
        String localPath = baseDir + File.separator + name;
        try {
            // Canonical forms resolve ".." and symbolic links, so a name like "../x" lands outside
            // baseDir and fails the test. Adding File.separator before startsWith stops a sibling
            // such as "/data/cache2" from counting as inside "/data/cache".
            String basePath = new File(baseDir).getCanonicalPath();
            if (new File(localPath).getCanonicalPath().startsWith(basePath + File.separator)) {
                return localPath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fallback after a failed check or an IOException: each '/' and '\' in the name becomes
        // '_', so "../x" becomes ".._x" as one entry directly in baseDir; a null name becomes
        // "null" through String.valueOf.
        return baseDir + File.separator + String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    /**
     * With isOtherOpen the file goes to CommonMethod.openFile. Otherwise pictures open in the
     * big-image preview with 100dp size arguments, ".spx"/".SPX" names play through playVideo, and
     * the rest also go to CommonMethod.openFile. The choice uses the fileName field, so a cached
     * "42;0.a.jpg" is judged by the model's name.
     */
    private void openFile(File file, boolean isOtherOpen) {
        String path = file.getAbsolutePath();
        if (isOtherOpen) {
            CommonMethod.openFile(this, file);
        } else {
            if (FileUtils.isPic(fileName)) {
                Intent it = ConstantParams.getBigImageIntentPreview(this,
                        path, "", PxUtils.dip2px(this, 100),
                        PxUtils.dip2px(this, 100));
                startActivity(it);
            } else if (!TextUtils.isEmpty(fileName) && (fileName.endsWith(".spx") || fileName.endsWith(".SPX"))) {
                playVideo(path);
            } else {
                CommonMethod.openFile(this, file);
            }
        }
    }

    /**
     * Plays through AudioHelper.playAudio, passing the path again as the last argument. The
     * preview button is disabled while playing and enabled again on end or failure, so taps on it
     * are ignored during playback.
     */
    private void playVideo(final String path) {
        AudioHelper.playAudio(mContext, path, new onPlayerAudioEventLisenter() {
                    @Override
                    public void onStartAudioPlayer(String s) {
                        mBtnPreView.setEnabled(false);
                    }

                    @Override
                    public void onEndAudioPlayer(String s) {
                        mBtnPreView.setEnabled(true);
                    }

                    @Override
                    public void onFailAudioPlayer(String s) {
                        mBtnPreView.setEnabled(true);
                    }
                }
                , path);
    }

    /**
     * Posts a FILE favourite with URL, display name and id; IM callers pass a null id and an
     * attachment URL built from user id, model id and path. A toast confirms only when checkError
     * returns a payload.
     */
    private void collectFile(final String fileUrl, final String fileName, final String mediaId) {
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/favourite/add.json");
            params.put("type", "FILE");
            params.put("url", fileUrl);
            params.put("id", mediaId);
            params.put("fileName", fileName);
            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(CollectFilePreviewActivity.this.mContext, responseBody);
                    if (payload != null) {
                        Toast.makeText(CollectFilePreviewActivity.this.mContext, getResources().getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * On success the screen closes with RESULT_OK so the opener learns of the removal; callers
     * take groupId from the intent's "groupId" extra.
     */
    private void deleteGroupFile(String userId, String groupId, String mediaId) {
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/group/file/delete-group-file.json");
            params.put("userId", userId);
            params.put("groupId", groupId);
            params.put("mediaId", mediaId);
            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(CollectFilePreviewActivity.this.mContext, responseBody);
                    if (payload != null) {
                        ToastUtils.show(CollectFilePreviewActivity.this, "删除成功", 0);
                        CollectFilePreviewActivity.this.setResult(RESULT_OK);
                        CollectFilePreviewActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Adds a server media file to every group in groupIds, the comma-joined list built in
     * onActivityResult.
     */
    private void addGroupFileByMedia(String userId, String groupIds, String mediaId) {
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/group/file/add-media-file.json");
            params.put("userId", userId);
            params.put("groupIds", groupIds);
            params.put("mediaIds", mediaId);
            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(CollectFilePreviewActivity.this.mContext, responseBody);
                    if (payload != null) {
                        ToastUtils.show(CollectFilePreviewActivity.this, "添加成功", 0);
                    }
                }
            });
        }
    }

    /**
     * Registers the media as an IM file, then opens SendToActivity with a message whose content is
     * the returned "fileId", using the same content type 6 and local name as the IM branch of
     * llTransmit.
     */
    private void addImfileByMedia(String userId, String mediaId) {
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/add-imfile-by-media");
            params.put("userId", userId);
            params.put("mediaId", mediaId);
            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(CollectFilePreviewActivity.this.mContext, responseBody);
                    if (payload != null) {
                        ChatMessageModel chatMessageModel = new ChatMessageModel();
                        chatMessageModel.setContent(payload.optString("fileId"));
                        chatMessageModel.setContentType(6);
                        chatMessageModel.setLocalFileName(collectModel.getFileName());
                        Intent intent = new Intent(mContext, SendToActivity.class);
                        intent.putExtra("message", chatMessageModel);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Saves an IM file into groups; file_id is the model's path string as passed from
     * onActivityResult.
     */
    private void addGroupFileByChat(String userId, String groupIds, String file_id, String fileName) {
        LogUtils.d("IM保存群文件:file_id:" + file_id + ",fileName:" + fileName);
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/group/file/add-im-file.json");
            params.put("userId", userId);
            params.put("groupIds", groupIds);
            params.put("fileId", file_id);
            params.put("fileName", fileName);
            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(CollectFilePreviewActivity.this.mContext, responseBody);
                    if (payload != null) {
                        ToastUtils.show(CollectFilePreviewActivity.this, "添加成功", 0);
                    }
                }
            });
        }
    }

    /**
     * Uploads the local file itself as a multipart part keyed by its path and named with the
     * display name, under a 60-second timeout; success is reported by a toast.
     */
    private void doHttpUpload(String groupIds) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/file/upload.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("groupIds", groupIds);
            String filePath = collectModel.getImageUrl();
            params.put(filePath, FileUtils.getLocalInputStream(filePath), FileUtils.getFileShowName(collectModel.getFileName()));
            XHttpClient.post(url, params, true, true, 60 * 1000, new XHttpHandler(mContext, true, mContext.getString(R.string.uploading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        ToastUtils.show(mContext, "上传成功", 0);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Same toggle as onPhotoTapListener, for clicks that reach this activity with the
            // image view's id.
            case R.id.imageView:
                if (llOperateView.getVisibility() == View.VISIBLE) {
                    llOperateView.setVisibility(View.GONE);
                    getSupportActionBar().hide();
                } else {
                    llOperateView.setVisibility(View.VISIBLE);
                    getSupportActionBar().show();
                }
                break;
            case R.id.llCollect:
                // Collect routing: IM files by their attachment URL without an id, local and
                // server files by their own URL and media id, and files getFileFrom cannot
                // classify get a toast.
                if (getFileFrom() == FILE_TYPE_IM) {
                    collectFile(MessageHelper.getFileAttachUrl(collectModel.getuId(), collectModel.getId(), collectModel.getImageUrl()),
                            FileUtils.getFileShowName(collectModel.getFileName()), null);
                } else if (getFileFrom() != FILE_TYPE_UNKNOW) {
                    collectFile(collectModel.getImageUrl(), FileUtils.getFileShowName(collectModel.getFileName()), collectModel.getMediaId());
                } else {
                    ToastUtils.show(this, "文件无法收藏", 0);
                }
                break;
            case R.id.btn_other_app:
                // Same routing as the preview button but with isOther true, so the file opens in
                // an outside app.
                if (getFileFrom() == FILE_TYPE_IM) {
                    doDownLoadIm(true, true, false);
                } else if (getFileFrom() == FILE_TYPE_LOCAL) {
                    File file = new File(collectModel.getImageUrl());
                    if (file.exists()) {
                        openFile(file, true);
                    }
                } else {
                    doDownLoad(true, true, false);
                }
                break;
            case R.id.llTransmit:
                // Forwarding: an IM file becomes a chat message carrying its path, a local file
                // becomes a SendToModel of type FILE, and a server file first goes through
                // addImfileByMedia to obtain an IM file id.
                if (getFileFrom() == FILE_TYPE_IM) {
                    ChatMessageModel chatMessageModel = new ChatMessageModel();
                    chatMessageModel.setContent(collectModel.getImageUrl());
                    chatMessageModel.setContentType(6);
                    chatMessageModel.setLocalFileName(collectModel.getFileName());
                    Intent intent1 = new Intent(mContext, SendToActivity.class);
                    intent1.putExtra("message", chatMessageModel);
                    startActivity(intent1);
                } else if (getFileFrom() == FILE_TYPE_LOCAL) {
                    // Mutates the shared model, which tempCollectModel also points to.
                    collectModel.setFavouriteType("FILE");
                    Intent intent = new Intent(mContext, SendToActivity.class);
                    intent.putExtra("model", SendToModel.generateSendToModelFromCollect(collectModel, mContext));
                    startActivity(intent);
                } else if (getFileFrom() == FILE_TYPE_SERVICE) {
                    addImfileByMedia(mUserId, collectModel.getMediaId());
                } else {
                    ToastUtils.show(this, "未知文件", 0);
                }
                break;
            case R.id.llMore:
                // Shows the popup from initChooseView, anchored to the bottom of the decor view.
                mControlWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public void onCancle() {
        // Called from ChooseControlView; dismisses the popup only if it is showing.
        if (mControlWindow.isShowing()) {
            mControlWindow.dismiss();
        }
    }

    /**
     * Matches on label text rather than position, because initChoose orders entries differently
     * per source; a label that matches none of the branches does nothing.
     */
    @Override
    public void onChoose(int choose) {
        if (chooseStrings[choose].equals(getString(R.string.control_down))) {
            // Download saves a copy into my files without opening it; local files are already on
            // disk, so for them nothing happens.
            if (getFileFrom() == FILE_TYPE_IM) {
                doDownLoadIm(false, false, true);
            } else if (getFileFrom() != FILE_TYPE_LOCAL) {
                doDownLoad(false, false, true);
            }
        } else if (chooseStrings[choose].equals(getString(R.string.control_delete))) {
            // Server files are deleted through the group API, local files from disk, and a
            // successful local delete closes with RESULT_OK; any other source only shows the
            // failure toast.
            if (getFileFrom() == FILE_TYPE_SERVICE) {
                deleteGroupFile(mUserId, getIntent().getStringExtra("groupId"), collectModel.getMediaId());
            } else if (getFileFrom() == FILE_TYPE_LOCAL) {
                if (FileUtils.deleteFile(collectModel.getImageUrl())) {
                    ToastUtils.show(this, "删除成功", 0);
                    this.setResult(RESULT_OK);
                    this.finish();
                } else {
                    ToastUtils.show(this, "删除失败", 0);
                }
            } else {
                ToastUtils.show(this, "删除失败", 0);
            }
        } else if (chooseStrings[choose].equals(getString(R.string.control_save_to_group))) {
            // The picked groups come back through onActivityResult under REQ_SAVE_GROUP_FILE.
            Intent intent = new Intent(this, TaskPickGroupActivity.class);
            startActivityForResult(intent, REQ_SAVE_GROUP_FILE);
        } else if (chooseStrings[choose].equals(getString(R.string.collect))) {
            if (getFileFrom() == FILE_TYPE_IM) {
                collectFile(MessageHelper.getFileAttachUrl(collectModel.getuId(), collectModel.getId(), collectModel.getImageUrl()),
                        FileUtils.getFileShowName(collectModel.getFileName()), null);
            } else if (getFileFrom() != FILE_TYPE_UNKNOW) {
                collectFile(collectModel.getImageUrl(), FileUtils.getFileShowName(collectModel.getFileName()), collectModel.getMediaId());
            } else {
                ToastUtils.show(this, "文件无法收藏", 0);
            }
        }
    }

    /**
     * Collect, square and chat-file sources get save, collect and download. Group sources add
     * delete when allowed. My-files gets save and delete only. Any other flag leaves both arrays
     * null.
     */
    private void initChoose() {
        if (FindConstant.FROM_COLLECT.equals(fromFlag)) {
            chooseStrings = new String[]{getString(R.string.control_save_to_group),
                    getString(R.string.collect), getString(R.string.control_down)};
            chooseImgs = new int[]{R.drawable.btn_file_more_save,
                    R.drawable.btn_file_more_collect, R.drawable.btn_file_more_down};
        } else if (FindConstant.FROM_SQUARE.equals(fromFlag)) {
            chooseStrings = new String[]{getString(R.string.control_save_to_group),
                    getString(R.string.collect), getString(R.string.control_down)};
            chooseImgs = new int[]{R.drawable.btn_file_more_save,
                    R.drawable.btn_file_more_collect, R.drawable.btn_file_more_down};
        } else if (FindConstant.FROM_CHATFILE.equals(fromFlag)) {
            chooseStrings = new String[]{getString(R.string.control_save_to_group),
                    getString(R.string.collect), getString(R.string.control_down)};
            chooseImgs = new int[]{R.drawable.btn_file_more_save,
                    R.drawable.btn_file_more_collect, R.drawable.btn_file_more_down};
        } else if (FindConstant.FROM_GROUPFILE.equals(fromFlag) || FindConstant.FROM_GROUPACTIVE.equals(fromFlag)) {
            // Delete is offered when the intent's "delete" extra is true or the file's uploader id
            // equals the current user id.
            if (getIntent().getBooleanExtra("delete", false) || collectModel.getuId().equals(mUserId)) {
                chooseStrings = new String[]{getString(R.string.control_save_to_group),
                        getString(R.string.collect), getString(R.string.control_delete), getString(R.string.control_down)};
                chooseImgs = new int[]{R.drawable.btn_file_more_save,
                        R.drawable.btn_file_more_collect, R.drawable.btn_file_more_del, R.drawable.btn_file_more_down};
            } else {
                chooseStrings = new String[]{getString(R.string.control_save_to_group),
                        getString(R.string.collect), getString(R.string.control_down)};
                chooseImgs = new int[]{R.drawable.btn_file_more_save,
                        R.drawable.btn_file_more_collect, R.drawable.btn_file_more_down};
            }
        } else if (FindConstant.FROM_MYFILE.equals(fromFlag)) {
            chooseStrings = new String[]{getString(R.string.control_save_to_group),
                    getString(R.string.control_delete)};
            chooseImgs = new int[]{R.drawable.btn_file_more_save,
                    R.drawable.btn_file_more_del};
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_SAVE_GROUP_FILE) {
                // The picker returns its selection under "pick"; data is read only after RESULT_OK
                // has been confirmed.
                mPickedList = data.getParcelableArrayListExtra("pick");
                String groupIds = "";
                // Joins the ids with a trailing comma: ids 3 and 7 give "3,7,", and an empty pick
                // gives "".
                for (GroupModel item : mPickedList) {
                    groupIds += (item.getId() + ",");
                }
                // The upload route follows the source: server media by id, IM files by path and
                // display name, and local files by uploading their bytes.
                if (getFileFrom() == FILE_TYPE_SERVICE) {
                    addGroupFileByMedia(mUserId, groupIds, collectModel.getMediaId());
                } else if (getFileFrom() == FILE_TYPE_IM) {
                    addGroupFileByChat(mUserId, groupIds, collectModel.getImageUrl(), FileUtils.getFileShowName(collectModel.getFileName()));
                } else if (getFileFrom() == FILE_TYPE_LOCAL) {
                    doHttpUpload(groupIds);
                } else {
                    ToastUtils.show(this, "未知文件", 0);
                }
            }
        }
    }

    /**
     * 文件类型判断方法
     */
    private int getFileFrom() {
        // The checks run in order and the first hit wins. A file that exists on disk is local even
        // if its path contains "im/". Next, a prefix test on the first 10 characters marks server
        // URLs; strings shorter than 10 skip that test. Last, "im/" or "IM/" anywhere marks an IM
        // path. An empty URL or no match gives FILE_TYPE_UNKNOW. Each action recomputes this, so
        // deleting a local file meanwhile changes its category.
        int fileFrom = FILE_TYPE_UNKNOW;
        if (!TextUtils.isEmpty(collectModel.getImageUrl())) {
            if (FileUtils.isFileExit(collectModel.getImageUrl())) {
                fileFrom = FILE_TYPE_LOCAL;
                return fileFrom;
            }
            if (collectModel.getImageUrl().length() >= 10) {
                if (StringUtils.isStartWithHttp(collectModel.getImageUrl().substring(0, 10))) {
                    fileFrom = FILE_TYPE_SERVICE;
                    return fileFrom;
                }
            }
            if (collectModel.getImageUrl().contains("im/") || collectModel.getImageUrl().contains("IM/")) {
                fileFrom = FILE_TYPE_IM;
                return fileFrom;
            }
        }
        return fileFrom;
    }
}
