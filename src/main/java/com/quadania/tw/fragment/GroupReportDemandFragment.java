/*
 * Shows a group report request and, below it, the current user's own report for that request. The
 * host calls init before the view exists. onCreateView restores both values from saved state if
 * present, binds one DetailContentHolder per section and draws the request with initData. When a
 * request id is set, it calls getReportDetail, whose callback parses the response into
 * mReportModel and draws it with initMineReportData. The two buttons open the create and detail
 * screens for a result, and RESULT_OK from either re-fetches the report. Each section turns its
 * attachments into one CommonAddModel list, and MyOnItemClick opens a screen by item type.
 */
package com.quadania.tw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.media.MediaManager;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.chat.GroupReportCreateActivity;
import com.quadania.tw.activity.chat.GroupReportDetailActivity;
import com.quadania.tw.activity.common.AchieveDetailActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.SquareDetailGridAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.imageLoader.TWImageLoadingListener;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.model.group.GroupReportDemandModel;
import com.quadania.tw.model.group.GroupReportModel;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Uses the inherited mContext both to build adapters and views and as the host on which
 * startActivity, setResult and overridePendingTransition are called.
 */
public class GroupReportDemandFragment extends BaseFragment implements OnClickListener {

    /**
     * Container of the request section. It stays hidden until initData gets a non-null model, so
     * without a model nothing of the request is shown.
     */
    private View mRoot;
    /**
     * mBtnRoot wraps the report button. initMineReportData hides it when the user's report exists
     * and shows it otherwise. mBtnReport is the clickable view routed to onClick.
     */
    private View mBtnRoot, mBtnReport;
    /**
     * Views and attachment lists of the request section.
     */
    private DetailContentHolder mDemandHolder;
    /**
     * Request being shown. It is set by init or refresh, or restored from saved state, and is
     * passed whole to the create screen.
     */
    private GroupReportDemandModel mModel;
    /**
     * The user's own report for the request. It stays null until getReportDetail succeeds, and the
     * my-report button reads its uuid.
     */
    private GroupReportModel mReportModel;
    /**
     * Key sent to the server to fetch the user's report. When it is empty, neither onCreateView
     * nor refresh makes a fetch.
     */
    private String mReportRequestId;
    /**
     * Container of the user's report section, hidden until a report is loaded, plus the button
     * that opens that report in full.
     */
    private View mReportRoot, mBtnMineReport;
    /**
     * Views and attachment lists of the user's report section. It has the same shape as
     * mDemandHolder but is bound to the views whose ids end in 2.
     */
    private DetailContentHolder mMyReportHolder;

    /**
     * Header of the request section: avatar, digest, author name, time and target group.
     */
    private ImageView ivLogo;
    private TextView tvTitle, tvBrief, tvDate, tvReceiverGroup;
    /**
     * Author-and-time line and comment count of the user's report.
     */
    private TextView tvDate2, tvComment;

    /**
     * Image options shared by both sections. It is built in onCreateView, so it is null before the
     * view exists.
     */
    private DisplayImageOptions options;

    /**
     * Request codes that tell results apart in onActivityResult: creating a report versus viewing
     * the existing one.
     */
    private static final int REQ_REPORT_CREATE = 1001;
    private static final int REQ_REPORT_DETAIL = 1002;

    /**
     * Must be called before the fragment's view is created, since onCreateView reads both values.
     * It redraws nothing itself. After a process restart the values come from the saved bundle
     * instead.
     */
    public void init(String reportRequestId, GroupReportDemandModel model) {
        this.mReportRequestId = reportRequestId;
        this.mModel = model;
    }

    /**
     * Replaces the request and redraws it at once, so the views from onCreateView must already
     * exist; with a non-null model before then, initData would touch null views. The user's report
     * is also re-fetched with the id given to init.
     */
    public void refresh(GroupReportDemandModel model) {
        this.mModel = model;
        initData();
        if (!TextUtils.isEmpty(mReportRequestId)) {
            getReportDetail();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The model must be Parcelable to go into the bundle. The fetched report is not saved;
        // onCreateView fetches it again from the saved id.
        outState.putParcelable("model", mModel);
        outState.putString("reportRequestId", mReportRequestId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state overrides the values passed to init, so a recreated fragment shows what it
        // showed before.
        if (savedInstanceState != null) {
            LogUtils.d("onCreateView get data from savedInstanceState");
            mModel = savedInstanceState.getParcelable("model");
            mReportRequestId = savedInstanceState.getString("reportRequestId");
        }
        View root = inflater.inflate(R.layout.fragment_group_report_demand_detail, container, false);
        // The default logo shows while loading and for an empty URL. Each view is cleared before a
        // new load, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // Order matters: both holders must be bound before initData and the fetch, because those
        // write into the holders' views and lists.
        initView(root);
        initMyReportView(root);
        initData();
        // The fetch is asynchronous, so the report section stays hidden until its callback fills
        // it.
        if (!TextUtils.isEmpty(mReportRequestId)) {
            getReportDetail();
        }
        return root;
    }

    /**
     * Binds the request section and sets up its empty attachment list and picture grid; the
     * section starts hidden. The holder's lists are created once here and are later cleared and
     * refilled by initData, never replaced.
     */
    private void initView(View root) {
        mRoot = root.findViewById(R.id.root);
        mBtnReport = root.findViewById(R.id.btn_report);
        mBtnRoot = root.findViewById(R.id.action_btn);
        mBtnReport.setOnClickListener(this);
        mRoot.setVisibility(View.GONE);
        ivLogo = (ImageView) root.findViewById(R.id.ivLogo);
        tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        tvBrief = (TextView) root.findViewById(R.id.tvBrief);
        tvDate = (TextView) root.findViewById(R.id.tvDate);

        mDemandHolder = new DetailContentHolder();
        mDemandHolder.tvBriefContent = (CustomTextView) root.findViewById(R.id.tvBriefContent);
        mDemandHolder.tvBriefContent.setSelfLinkMask(Linkify.ALL);

        mDemandHolder.ivSiglePhoto = (ImageView) root.findViewById(R.id.ivSiglePhoto);
        // Caps the single photo at the device width so a large image does not run past the screen.
        mDemandHolder.ivSiglePhoto.setMaxWidth(PxUtils.getDeviceWidth());
        mDemandHolder.mPicGrid = (MyGridView) root.findViewById(R.id.gvPhoto);

        tvReceiverGroup = (TextView) root.findViewById(R.id.tvGroup);

        mDemandHolder.commonAddModels = new ArrayList<CommonAddModel>();
        mDemandHolder.commonAddListview = (MyEditListView) root.findViewById(R.id.commonAddListview);
        mDemandHolder.commonAddListAdapter = new CommonAddListAdapter(mContext, mDemandHolder.commonAddModels, null);
        mDemandHolder.commonAddListview.setAdapter(mDemandHolder.commonAddListAdapter);
        // Item clicks open the screen matching each attachment's type; see MyOnItemClick.
        mDemandHolder.commonAddListview.setOnItemClickListener(new MyOnItemClick());

        mDemandHolder.mPicData = new ArrayList<String>();
        mDemandHolder.mPicAdapter = new SquareDetailGridAdapter(mContext);
        // The grid starts empty because mPicData has nothing in it yet.
        mDemandHolder.mPicAdapter.addItems(mDemandHolder.mPicData);
        mDemandHolder.mPicGrid.setAdapter(mDemandHolder.mPicAdapter);
    }

    /**
     * Mirror of initView for the user's report section. It binds the 2-suffixed views into a
     * second holder and hides the section until a report arrives.
     */
    private void initMyReportView(View root) {
        mReportRoot = root.findViewById(R.id.my_report_root);
        mBtnMineReport = root.findViewById(R.id.btn_mine_report);
        mBtnMineReport.setOnClickListener(this);
        // Hidden so nothing shows when the user has no report or the fetch fails.
        mReportRoot.setVisibility(View.GONE);

        tvDate2 = (TextView) root.findViewById(R.id.tvDate2);
        tvComment = (TextView) root.findViewById(R.id.comment_cnt);

        mMyReportHolder = new DetailContentHolder();
        mMyReportHolder.tvBriefContent = (CustomTextView) root.findViewById(R.id.tvBriefContent2);
        mMyReportHolder.tvBriefContent.setSelfLinkMask(Linkify.ALL);

        mMyReportHolder.ivSiglePhoto = (ImageView) root.findViewById(R.id.ivSiglePhoto2);
        mMyReportHolder.ivSiglePhoto.setMaxWidth(PxUtils.getDeviceWidth());
        mMyReportHolder.mPicGrid = (MyGridView) root.findViewById(R.id.gvPhoto2);

        mMyReportHolder.commonAddModels = new ArrayList<CommonAddModel>();
        mMyReportHolder.commonAddListview = (MyEditListView) root.findViewById(R.id.commonAddListview2);
        mMyReportHolder.commonAddListAdapter = new CommonAddListAdapter(mContext, mMyReportHolder.commonAddModels, null);
        mMyReportHolder.commonAddListview.setAdapter(mMyReportHolder.commonAddListAdapter);
        mMyReportHolder.commonAddListview.setOnItemClickListener(new MyOnItemClick());

        mMyReportHolder.mPicData = new ArrayList<String>();
        mMyReportHolder.mPicAdapter = new SquareDetailGridAdapter(mContext);
        mMyReportHolder.mPicAdapter.addItems(mMyReportHolder.mPicData);
        mMyReportHolder.mPicGrid.setAdapter(mMyReportHolder.mPicAdapter);
    }

    /**
     * Redraws the request section from mModel; a null model changes nothing and leaves the section
     * as it was. The holder's lists are cleared first, so repeated calls from refresh do not pile
     * up old pictures or attachments. Images pick one of three layouts by count, then the header
     * texts are set and every attachment kind is flattened into one list.
     */
    private void initData() {
        if (mModel == null) {
            // do nothing
        } else {
            mRoot.setVisibility(View.VISIBLE);
            mDemandHolder.mPicData.clear();
            mDemandHolder.commonAddModels.clear();
            List<String> imageUrls = mModel.getImageUrls();
            // No images: both the grid and the single photo are hidden.
            if (imageUrls == null || imageUrls.isEmpty()) {
                mDemandHolder.mPicGrid.setVisibility(View.GONE);
                mDemandHolder.ivSiglePhoto.setVisibility(View.GONE);

            } else if (imageUrls.size() > 1) {
                mDemandHolder.mPicGrid.setVisibility(View.VISIBLE);
                mDemandHolder.ivSiglePhoto.setVisibility(View.GONE);
                mDemandHolder.mPicData.addAll(mModel.getImageUrls());
                // The adapter is emptied before adding, so it holds exactly the current URLs.
                mDemandHolder.mPicAdapter.removeAllItems();
                mDemandHolder.mPicAdapter.addItems(mDemandHolder.mPicData);
                mDemandHolder.mPicAdapter.notifyDataSetChanged();
            } else { // just one image
                          // Exactly one image is shown large instead of as a one-cell grid. The
                          // URL is final so the click listener below can capture it.
                          final String singleUrl = imageUrls.get(0);
                mDemandHolder.mPicGrid.setVisibility(View.GONE);
                mDemandHolder.ivSiglePhoto.setVisibility(View.VISIBLE);
                // loadImage does not put the bitmap into a view by itself; the listener is handed
                // the target view for that.
                ImageLoader.getInstance().loadImage(singleUrl, options,
                        new TWImageLoadingListener(mContext, mDemandHolder.ivSiglePhoto) {
                        });
                mDemandHolder.ivSiglePhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the large-image screen for the single URL. It passes the formatted
                        // URL, the raw URL and a fixed 100 dp size for both dimensions, converted
                        // with PxUtils.
                        Intent intent = ConstantParams.getBigImageIntent(mContext,
                                StringUtils.getFormatUrl(singleUrl), singleUrl, PxUtils.dip2px(mContext, 100),
                                PxUtils.dip2px(mContext, 100));
                        mContext.startActivity(intent);
                    }
                });
            }

            // The avatar loads from the thumbnail URL through imageLoadListener, while the click
            // handler below opens the full avatar URL.
            ImageLoader.getInstance().displayImage(mModel.getThumbAvatarUrl(), ivLogo, options, imageLoadListener);
            tvTitle.setText(mModel.getDigest());
            // Name and group name are written only when present, so an empty value keeps what the
            // view already shows. Content, by contrast, is reset to empty so text from an earlier
            // model does not stay.
            if (!TextUtils.isEmpty(mModel.getName())) {
                tvBrief.setText(mModel.getName());
            }
            tvDate.setText(mModel.getTime());
            if (!TextUtils.isEmpty(mModel.getContent())) {
                mDemandHolder.tvBriefContent.setText(mModel.getContent());
            } else {
                mDemandHolder.tvBriefContent.setText("");
            }
            if (!TextUtils.isEmpty(mModel.getGroupName())) {
                // Joins the receiver-group label, a spaced colon and the group name into one line.
                tvReceiverGroup.setText(getString(R.string.receiver_group) + " : " + mModel.getGroupName());
            }
            ivLogo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tapped avatar's on-screen width and height along with the full
                    // avatar URL. The zoom_in enter animation replaces the default transition.
                    Intent i = ConstantParams.getBigImageIntent(mContext,
                            mModel.getAvatarUrl(),
                            mModel.getAvatarUrl(), v.getWidth(), v.getHeight());
                    startActivity(i);
                    mContext.overridePendingTransition(R.anim.zoom_in, 0);
                }
            });
            // The listener reads mPicData when tapped, not when set, so it sees the URLs of the
            // latest redraw. The URLs are copied into a fresh ArrayList for the intent.
            mDemandHolder.mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.addAll(mDemandHolder.mPicData);
                    // The same list is passed as both URL arguments, with a fixed 210 by 210 size
                    // and the tapped position as start index.
                    Intent intent = ConstantParams.getBigImageListIntent(mContext, urls, urls,
                            210, 210, position);
                    startActivity(intent);
                }
            });

            // Attachments are appended in a fixed order, which becomes the row order in the list:
            // files, voice records, videos, square links, outer links, tasks, diaries, then
            // locations. Null or empty sources are skipped.
            ArrayList<AudioModel> otherMediaModels = mModel.getOthersMediaList();
            if (otherMediaModels != null && otherMediaModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(otherMediaModels,
                        CommonAddUtils.ADD_FILE);
                mDemandHolder.commonAddModels.addAll(models);
            }

            ArrayList<AudioModel> voiceModels = mModel.getVoiceMediaList();
            if (voiceModels != null && voiceModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(voiceModels,
                        CommonAddUtils.ADD_RECORD);
                mDemandHolder.commonAddModels.addAll(models);
            }

            ArrayList<AudioModel> videoModels = mModel.getVideoMediaList();
            if (videoModels != null && videoModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(videoModels,
                        CommonAddUtils.ADD_VIDEO);
                mDemandHolder.commonAddModels.addAll(models);
            }

            // Square posts use a separate converter because they arrive as SquareDetailModle, not
            // AudioModel.
            ArrayList<SquareDetailModle> squareModels = mModel.getInteriorLinkList();
            if (squareModels != null && squareModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(squareModels);
                mDemandHolder.commonAddModels.addAll(models);
            }
            // These sources already hold CommonAddModel, so setDatasType only stamps their type
            // before they are added.
            ArrayList<CommonAddModel> outModels = mModel.getOuterLinkList();
            if (outModels != null && outModels.size() > 0) {
                mDemandHolder.commonAddModels.addAll(CommonAddUtils.setDatasType(outModels, CommonAddUtils.ADD_OUT_LINK));
            }

            ArrayList<CommonAddModel> taskModels = mModel.getRelationTaskList();
            if (taskModels != null && taskModels.size() > 0) {
                mDemandHolder.commonAddModels.addAll(CommonAddUtils.setDatasType(taskModels, CommonAddUtils.ADD_TASK));
            }

            ArrayList<CommonAddModel> diaryModels = mModel.getRelationDiaryList();
            if (diaryModels != null && diaryModels.size() > 0) {
                mDemandHolder.commonAddModels.addAll(CommonAddUtils.setDatasType(diaryModels, CommonAddUtils.ADD_DIARY));
            }

            ArrayList<CommonAddModel> locationModels = mModel.getCoordinateList();
            if (locationModels != null && locationModels.size() > 0) {
                mDemandHolder.commonAddModels.addAll(CommonAddUtils.setDatasType(locationModels, CommonAddUtils.ADD_LOCATION));
            }

            // The list view shows only when at least one attachment was gathered, and the adapter
            // is refreshed with the holder's own list.
            if (mDemandHolder.commonAddModels != null && mDemandHolder.commonAddModels.size() > 0) {
                mDemandHolder.commonAddListview.setVisibility(View.VISIBLE);
                mDemandHolder.commonAddListAdapter.updateData(mDemandHolder.commonAddModels);
            } else {
                mDemandHolder.commonAddListview.setVisibility(View.GONE);
            }
            checkBtnVisible();
        }
    }

    /**
     * Redraws the user's report section from mReportModel and switches the button area. With a
     * report, the section shows and the report button area hides; with none, the button area
     * shows. Image and attachment handling mirror initData, but on mMyReportHolder.
     */
    private void initMineReportData() {
        if (mReportModel != null) {
            mReportRoot.setVisibility(View.VISIBLE);
            mMyReportHolder.mPicData.clear();
            mMyReportHolder.commonAddModels.clear();
            List<String> imageUrls = mReportModel.getImageUrls();
            if (imageUrls == null || imageUrls.isEmpty()) {
                mMyReportHolder.mPicGrid.setVisibility(View.GONE);
                mMyReportHolder.ivSiglePhoto.setVisibility(View.GONE);

            } else if (imageUrls.size() > 1) {
                mMyReportHolder.mPicGrid.setVisibility(View.VISIBLE);
                mMyReportHolder.ivSiglePhoto.setVisibility(View.GONE);
                mMyReportHolder.mPicData.addAll(mReportModel.getImageUrls());
                mMyReportHolder.mPicAdapter.removeAllItems();
                mMyReportHolder.mPicAdapter.addItems(mMyReportHolder.mPicData);
                mMyReportHolder.mPicAdapter.notifyDataSetChanged();
            } else { // just one image
                          final String singleUrl = imageUrls.get(0);
                mMyReportHolder.mPicGrid.setVisibility(View.GONE);
                mMyReportHolder.ivSiglePhoto.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(singleUrl, options,
                        new TWImageLoadingListener(mContext, mMyReportHolder.ivSiglePhoto) {
                        });
                mMyReportHolder.ivSiglePhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ConstantParams.getBigImageIntent(mContext,
                                StringUtils.getFormatUrl(singleUrl), singleUrl, PxUtils.dip2px(mContext, 100),
                                PxUtils.dip2px(mContext, 100));
                        mContext.startActivity(intent);
                    }
                });
            }
            // Author and time share one line, joined by a single space.
            tvDate2.setText(mReportModel.getName() + " " + mReportModel.getTime());
            // Concatenating with an empty string turns the count into text, so setText gets a
            // string and does not treat the number as a resource id.
            tvComment.setText("" + mReportModel.getCommentCount());
            if (!TextUtils.isEmpty(mReportModel.getContent())) {
                mMyReportHolder.tvBriefContent.setText(mReportModel.getContent());
            }
            // Reads mMyReportHolder.mPicData at tap time, like the request grid.
            mMyReportHolder.mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.addAll(mMyReportHolder.mPicData);
                    Intent intent = ConstantParams.getBigImageListIntent(mContext, urls, urls, 210,
                            210, position);
                    startActivity(intent);
                }
            });

            // Same type order as the request section, so both lists read alike.
            ArrayList<AudioModel> otherMediaModels = mReportModel.getOthersMediaList();
            if (otherMediaModels != null && otherMediaModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(otherMediaModels,
                        CommonAddUtils.ADD_FILE);
                mMyReportHolder.commonAddModels.addAll(models);
            }

            ArrayList<AudioModel> voiceModels = mReportModel.getVoiceMediaList();
            if (voiceModels != null && voiceModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(voiceModels,
                        CommonAddUtils.ADD_RECORD);
                mMyReportHolder.commonAddModels.addAll(models);
            }

            ArrayList<AudioModel> videoModels = mReportModel.getVideoMediaList();
            if (videoModels != null && videoModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(videoModels,
                        CommonAddUtils.ADD_VIDEO);
                mMyReportHolder.commonAddModels.addAll(models);
            }

            ArrayList<SquareDetailModle> squareModels = mReportModel.getInteriorLinkList();
            if (squareModels != null && squareModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(squareModels);
                mMyReportHolder.commonAddModels.addAll(models);
            }
            ArrayList<CommonAddModel> outModels = mReportModel.getOuterLinkList();
            if (outModels != null && outModels.size() > 0) {
                mMyReportHolder.commonAddModels.addAll(CommonAddUtils.setDatasType(outModels, CommonAddUtils.ADD_OUT_LINK));
            }

            ArrayList<CommonAddModel> taskModels = mReportModel.getRelationTaskList();
            if (taskModels != null && taskModels.size() > 0) {
                mMyReportHolder.commonAddModels.addAll(CommonAddUtils.setDatasType(taskModels, CommonAddUtils.ADD_TASK));
            }

            ArrayList<CommonAddModel> diaryModels = mReportModel.getRelationDiaryList();
            if (diaryModels != null && diaryModels.size() > 0) {
                mMyReportHolder.commonAddModels.addAll(CommonAddUtils.setDatasType(diaryModels, CommonAddUtils.ADD_DIARY));
            }

            ArrayList<CommonAddModel> locationModels = mReportModel.getCoordinateList();
            if (locationModels != null && locationModels.size() > 0) {
                mMyReportHolder.commonAddModels.addAll(CommonAddUtils.setDatasType(locationModels, CommonAddUtils.ADD_LOCATION));
            }

            if (mMyReportHolder.commonAddModels != null && mMyReportHolder.commonAddModels.size() > 0) {
                mMyReportHolder.commonAddListview.setVisibility(View.VISIBLE);
                mMyReportHolder.commonAddListAdapter.updateData(mMyReportHolder.commonAddModels);
            } else {
                mMyReportHolder.commonAddListview.setVisibility(View.GONE);
            }
            mBtnRoot.setVisibility(View.GONE);
        } else {
            mBtnRoot.setVisibility(View.VISIBLE);
        }
    }

    private void checkBtnVisible() {

    }

    /**
     * Fetches the user's report for mReportRequestId, but only when XHttpHelper.checkHttp returns
     * true; otherwise nothing happens. The POST carries the token params plus reportRequestId.
     * mReportModel is replaced and drawn only when checkError returns JSON with a non-null content
     * object; on every other path it keeps its previous value.
     */
    private void getReportDetail() {

        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/report/get-my-report-detail.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("reportRequestId", mReportRequestId);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false,
                    mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // The base handler's onSuccess runs before the body is checked.
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject jo = XHttpHelper.checkError(GroupReportDemandFragment.this.mContext, responseBody);
                    if (jo != null) {
                        Gson gson = new Gson();
                        JSONObject content = jo.optJSONObject("content");
                        if (content != null) {
                            // Replaces any earlier report, for example after returning from the
                            // create or detail screen.
                            mReportModel = gson.fromJson(content.toString(), GroupReportModel.class);
                            if (mReportModel != null) {
                                initMineReportData();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Routes the two buttons to the create screen and to the user's report by uuid. Both open for
     * a result so onActivityResult can re-fetch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report:
                doHttpReport();
                break;
            case R.id.btn_mine_report:
                Intent intent = new Intent(mContext, GroupReportDetailActivity.class);
                intent.putExtra("id", mReportModel.getUuid());
                startActivityForResult(intent, REQ_REPORT_DETAIL);
                break;
            default:
                break;
        }
    }

    /**
     * Sends no HTTP request here. It opens the create screen with the request model, and the
     * result comes back under REQ_REPORT_CREATE.
     */
    private void doHttpReport() {
        Intent intent = new Intent(mContext, GroupReportCreateActivity.class);
        intent.putExtra("model", mModel);
        startActivityForResult(intent, REQ_REPORT_CREATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled screen leaves the sections as they were.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQ_REPORT_CREATE) {
                // After a report is created, it is fetched to fill the report section. The host
                // activity's result is set with the request id and type report for whichever
                // screen started the host.
                getReportDetail();
                Intent intent = new Intent();
                intent.putExtra("reportRequestId", mReportRequestId);
                intent.putExtra("type", "report");
                // setResult only stores the result; it is delivered when the host activity
                // finishes.
                mContext.setResult(Activity.RESULT_OK, intent);
            } else if (requestCode == REQ_REPORT_DETAIL) {
                // After viewing the report, it is fetched again so the section reflects any change
                // made there.
                getReportDetail();
            }
        }
    }

    /**
     * Groups the views and data of one content section, so the request and the user's report are
     * filled the same way. The fields are private, but the outer class reads them directly, which
     * Java allows for an inner class.
     */
    public class DetailContentHolder {

        private CustomTextView tvBriefContent;
        private ImageView ivSiglePhoto;
        private MyGridView mPicGrid;
        private MyEditListView commonAddListview;
        /**
         * Attachments of every kind, flattened for the list view. The list is created once and
         * cleared on each redraw.
         */
        private List<CommonAddModel> commonAddModels;
        private SquareDetailGridAdapter mPicAdapter;
        /**
         * Image URLs for the grid, filled only when there are two or more images.
         */
        private List<String> mPicData;
        private CommonAddListAdapter commonAddListAdapter;
    }

    /**
     * Plays a voice attachment. MediaManager.getAacUri builds a URI from the item's URL under the
     * audio cache directory from StorageUtils, and M4aPlayActivity receives it as the url extra. A
     * null model or an empty-string URL shows an error toast instead.
     */
    public void doAudioModel(CommonAddModel model) {
        File rootPath = StorageUtils.getIndividualCacheDirectory(mContext, "audio");
        MediaManager mMediaManager = MediaManager.getInstance();
        if (model != null && !"".equals(model.getUrl())) {
            Uri playUri = mMediaManager.getAacUri(rootPath.getAbsolutePath(), model.getUrl());
            Intent intent = new Intent(mContext, M4aPlayActivity.class);
            intent.putExtra("url", playUri.toString());
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "播放链接有误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the screen for a tapped attachment, chosen by its type. Types not matched below do
     * nothing. The item is read from the tapped list's own adapter, so the same class serves both
     * sections.
     */
    class MyOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final CommonAddModel model = (CommonAddModel) parent.getAdapter().getItem(position);
            if (model.getType() == CommonAddUtils.ADD_RECORD) {
                doAudioModel(model);
            } else if (model.getType() == CommonAddUtils.ADD_ARTICLE) {
                // A tap for which Utils.isFastDoubleClick returns true is ignored, so the square
                // screen is not opened twice.
                if (Utils.isFastDoubleClick()) {
                } else {
                    Intent intent = new Intent();
                    // The theme type picks the screen: ACTIVITY, ARTICLE, ANNOUNMNT and SURVEY
                    // each have one. Any other value, including null, falls back to the article
                    // screen. For example, SURVEY opens VoteDisplayDetailActivity.
                    if (model.getThemeType() != null && "ACTIVITY".equals(model.getThemeType())) { // 活动动态页
                        intent.setClass(mContext, SquareDetailActivity.class);

                    } else if (model.getThemeType() != null && "ARTICLE".equals(model.getThemeType())) {
                        intent.setClass(mContext, SquareDetailArticleActivity.class);
                    } else if (model.getThemeType() != null && "ANNOUNMNT".equals(model.getThemeType())) {
                        intent.setClass(mContext, SquareDetailNoticeActivity.class);
                    } else if (model.getThemeType() != null && "SURVEY".equals(model.getThemeType())) {
                        intent.setClass(mContext, VoteDisplayDetailActivity.class);
                    } else {
                        intent.setClass(mContext, SquareDetailArticleActivity.class);
                    }
                    // All four extras are sent whichever screen was chosen.
                    intent.putExtra("type", model.getThemeType());
                    intent.putExtra("squareId", model.getId());
                    intent.putExtra("category", model.getCategory());
                    intent.putExtra("companyId", model.getCompanyId());
                    startActivity(intent);
                }
            } else if (model.getType() == CommonAddUtils.ADD_OUT_LINK) {
                // Outer links open in the in-app web view, with the link URL as the intent data
                // and from set to activity.
                Intent intent = new Intent();
                intent.setClass(mContext, CommonWebViewActivity.class);
                intent.putExtra("from", "activity");
                intent.putExtra("uuid", model.getUuid());
                intent.setData(Uri.parse(model.getUrl()));
                startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_FILE) {
                Intent intent2 = new Intent();
                intent2.setClass(mContext, CollectFilePreviewActivity.class);
                // CommonMethod converts the item into the model the file preview screen takes
                // under collect.
                intent2.putExtra("collect", CommonMethod.getCollectModelFromCommonAddModel(model));
                intent2.putExtra("from", FindConstant.FROM_SQUARE);
                startActivity(intent2);
            } else if (model.getType() == CommonAddUtils.ADD_DIARY) {
                Intent intent3 = new Intent(mContext, AchieveDetailActivity.class);
                intent3.putExtra("id", model.getId());
                startActivity(intent3);
            } else if (model.getType() == CommonAddUtils.ADD_LOCATION) {
                // Copies the place into a CardLocation for the map screen: locationX goes to
                // latitude, locationY to longitude, and the address to the title.
                CardLocation locationModel = new CardLocation();
                locationModel.setLatitude(model.getLocationX());
                locationModel.setLongitude(model.getLocationY());
                locationModel.setLocationName(model.getLocationName());
                locationModel.setLocationTitle(model.getLocationAddress());

                if (locationModel != null) {
                    Intent it = new Intent(mContext, MapLocationShowActivity.class);
                    it.putExtra("location", locationModel);
                    startActivity(it);
                }

            } else if (model.getType() == CommonAddUtils.ADD_TASK) {
                // Tasks and diaries both open their detail screen by the item's id.
                Intent intent4 = new Intent(mContext, TaskDetailActivity.class);
                intent4.putExtra("id", model.getId());
                startActivity(intent4);
            } else if (model.getType() == CommonAddUtils.ADD_VIDEO) {
                Intent intent5 = new Intent(mContext, VideoPreviewActivity.class);
                // The video item is wrapped in a VideoFileModel, and the zoom_in animation is
                // applied after starting the preview.
                intent5.putExtra("model", new VideoFileModel(model));
                startActivity(intent5);
                mContext.overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    }

    /**
     * Avatar listener. Only onLoadingComplete acts; the other callbacks do nothing. It casts the
     * view to ImageView, so it must only be used with image views.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        }

        // Replaces the view's image with the drawable that ImageUtils.getTWSmallDrawable builds
        // from the loaded bitmap.
        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            ((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));

        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }

    };
}
