/*
 * Shows one group report together with its comments on a single scrolling list. The report's
 * avatar, title, date, text, pictures and attachments are bound into a header view, and the
 * comments fill the rows below it one page at a time. onCreate reads the report id and, when it is
 * non-empty, sends a POST for the report detail and a GET for the first comment page. Each
 * response writes the shared fields (model, listComment, offset, hasMore) and redraws the affected
 * views. Scrolling to the bottom loads further pages, the refresh menu item reloads both from the
 * start, and a comment written in CommentCreateActivity comes back through onActivityResult and is
 * prepended locally.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.media.MediaManager;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.AchieveDetailActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.activity.square.CommentCreateActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.GroupReportCommentAdapter;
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
import com.quadania.tw.model.SquareCommentsModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.model.group.GroupReportCommentModel;
import com.quadania.tw.model.group.GroupReportModel;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.MyGridView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupReportDetailActivity extends BaseActionBarActivity implements
        View.OnClickListener {

    /**
     * Request code for opening CommentCreateActivity; onActivityResult compares against it to pick
     * out the returned comment.
     */
    private final static int CERATE_COMMENT = 10001;
    /**
     * Sent as the "limit" parameter, so each comment request asks for at most ten entries.
     */
    private static final int PAGE_SIZE = 10;

    private TextView tvTitle, tvBrief, tvDate, tvBriefTitle;
    private CustomTextView tvBriefContent;
    private TextView tvReceiverGroup;
    private ImageView ivLogo;
    private ImageView ivSiglePhoto;
    private MyGridView mPicGrid;
    /**
     * Picture URLs for the grid, rebuilt from the model by initData; the grid path uses them only
     * when the image list does not hold exactly one entry.
     */
    private List<String> mPicData;
    private SquareDetailGridAdapter mPicAdapter;
    private DisplayImageOptions options;

    private MyEditListView commonAddListview;
    private CommonAddListAdapter commonAddListAdapter;
    /**
     * Attachment rows shown in the header; the same list instance is given to
     * commonAddListAdapter, refilled by initData and indexed by position in MyOnItemClick, so all
     * three must keep sharing it.
     */
    private List<CommonAddModel> commonAddModels;
    private LayoutInflater mInflater;
    private RelativeLayout discuss_rl;
    private ListView listViewComment;
    private GroupReportCommentAdapter commentAdapter;
    /**
     * Comments under the header. The paging callback clears it on the first page and appends later
     * pages, while onActivityResult inserts new comments at index 0.
     */
    private ArrayList<GroupReportCommentModel> listComment;
    private LinearLayout layoutNoComment;
    /**
     * Report detail from the last successful getReportDetail response; it stays null until then,
     * and initData does nothing while it is null.
     */
    private GroupReportModel model;
    /**
     * Taken from the "id" intent extra; when it is empty, neither the initial load nor doRefresh
     * sends any request.
     */
    private String reportId = "";

    private View mHeader, mFoot, commentTitle;
    /**
     * Paging cursor sent as "offset". It is 0 for the first page, and after each non-empty page it
     * becomes the dtstamp of that page's last comment, e.g. a page ending with dtstamp 1500 makes
     * the next request use offset=1500.
     */
    private long offset;
    /**
     * Server flag from the last page; it decides whether the footer is shown and whether reaching
     * the bottom loads again.
     */
    private boolean hasMore;
    /**
     * True from onStart to onFinish of a comment request, so the scroll listener cannot start a
     * second, overlapping page load.
     */
    private boolean isLoading;
    /**
     * Used only for the avatar: when loading finishes, the bitmap is replaced by the drawable that
     * ImageUtils.getTWSmallDrawable builds from it; the other callbacks leave the default image
     * from options in place.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String arg0, View arg1) {

        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            ImageView img = (ImageView) arg1;
            img.setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_report_detail);
        // Shared image options: default_logo is shown while loading and for empty URIs, each view
        // is reset before a load, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();

        reportId = getIntent().getStringExtra("id");
        setTitle(R.string.group_detail_report_detail);
        // initView must come first, because initData and both response callbacks write into the
        // views and lists it creates.
        initView();
        // At this point model is still null, so this call changes nothing; the header is actually
        // filled when the detail response arrives and calls initData again.
        initData();
        // With no id the screen stays as an empty header with no comments and no request is sent.
        if (!TextUtils.isEmpty(reportId)) {
            getReportDetail();
            getCommentByPage(true);
        }
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        listViewComment = (ListView) findViewById(R.id.listComment);
        discuss_rl = (RelativeLayout) findViewById(R.id.discuss_rl);
        listComment = new ArrayList<GroupReportCommentModel>();
        // The whole report body is a header row of the comment list, so it scrolls together with
        // the comments.
        mHeader = mInflater.inflate(R.layout.group_report_header_common_view,
                null);
        listViewComment.addHeaderView(mHeader, null, true);
        // The footer is added before setAdapter and removed right after. Adding it first makes the
        // ListView wrap its adapter for header and footer support, which older platform versions
        // need before a footer can be added later; it reappears only once a page reports hasMore.
        mFoot = mInflater.inflate(R.layout.list_load_more, null);
        listViewComment.addFooterView(mFoot);
        commentAdapter = new GroupReportCommentAdapter(mContext, listComment);
        listViewComment.setAdapter(commentAdapter);
        listViewComment.removeFooterView(mFoot);
        this.initListScrollEvent();

        ivLogo = (ImageView) mHeader.findViewById(R.id.ivLogo);
        tvTitle = (TextView) mHeader.findViewById(R.id.tvTitle);
        tvBrief = (TextView) mHeader.findViewById(R.id.tvBrief);
        tvDate = (TextView) mHeader.findViewById(R.id.tvDate);

        tvBriefTitle = (TextView) mHeader.findViewById(R.id.tvBriefTitle);
        // The brief title is always hidden on this screen.
        tvBriefTitle.setVisibility(View.GONE);
        tvBriefContent = (CustomTextView) mHeader
                .findViewById(R.id.tvBriefContent);
        tvBriefContent.setSelfLinkMask(Linkify.ALL);
        ivSiglePhoto = (ImageView) mHeader.findViewById(R.id.ivSiglePhoto);
        tvReceiverGroup = (TextView) mHeader.findViewById(R.id.tvGroup);
        mPicGrid = (MyGridView) mHeader.findViewById(R.id.gvPhoto);
        layoutNoComment = (LinearLayout) mHeader
                .findViewById(R.id.layoutNoComment);
        commentTitle = mHeader.findViewById(R.id.comment_title);

        commonAddModels = new ArrayList<CommonAddModel>();
        commonAddListview = (MyEditListView) mHeader
                .findViewById(R.id.commonAddListview);
        // The third constructor argument is passed as null here.
        commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels,
                null);
        commonAddListview.setAdapter(commonAddListAdapter);
        commonAddListview.setOnItemClickListener(new MyOnItemClick());

        mPicData = new ArrayList<String>();
        mPicAdapter = new SquareDetailGridAdapter(mContext);
        mPicAdapter.addItems(mPicData);
        // The grid adapter starts from the still-empty mPicData and is refilled in initData.
        mPicGrid.setAdapter(mPicAdapter);

        // Tapping the discussion bar opens the comment editor; the result is handled in
        // onActivityResult.
        discuss_rl.setOnClickListener(this);
    }

    /**
     * Loads the next page when scrolling stops with the last row on screen.
     */
    private void initListScrollEvent() {
        listViewComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 当不滚动时
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && hasMore && !isLoading) {
                        getCommentByPage(false);
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Copies the current model into the header views. Both backing lists are cleared first so that
     * a second call, after a refresh, replaces the entries instead of duplicating them.
     */
    private void initData() {
        if (this.model != null) {
            mPicData.clear();
            commonAddModels.clear();
            if (model.getImageUrls() != null) {
                // Exactly one image is shown in the single large ImageView instead of the grid.
                if (model.getImageUrls().size() == 1) {
                    mPicGrid.setVisibility(View.GONE);
                    ivSiglePhoto.setVisibility(View.VISIBLE);
                    final String url = model.getImageUrls().get(0);
                    if (!url.startsWith("http") && !url.startsWith("file")) {
                        ImageLoader.getInstance().loadImage("file://" + url, options,
                                new TWImageLoadingListener(this, ivSiglePhoto));
                    } else {
                        ImageLoader.getInstance().loadImage(url, options,
                                new TWImageLoadingListener(this, ivSiglePhoto));
                    }
                    ivSiglePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the big-image viewer with the formatted URL, the raw URL and a
                            // 100dp by 100dp starting size.
                            Intent intent = ConstantParams.getBigImageIntent(
                                    mContext, StringUtils.getFormatUrl(url),
                                    url, PxUtils.dip2px(mContext, 100), PxUtils.dip2px(mContext, 100));
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                	// This branch is also taken for an empty, non-null image list, which leaves
                	// the grid visible with no items.
                	ivSiglePhoto.setVisibility(View.GONE);
                	mPicGrid.setVisibility(View.VISIBLE);
                    mPicData.addAll(model.getImageUrls());
                    // The adapter is emptied and refilled from mPicData so that it mirrors the new
                    // list rather than appending to the old one.
                    mPicAdapter.removeAllItems();
                    mPicAdapter.addItems(mPicData);
                    mPicAdapter.notifyDataSetChanged();
                }
            } else {
            	// With no image list at all, both picture views are hidden.
            	ivSiglePhoto.setVisibility(View.GONE);
            	mPicGrid.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(model.getAvatarUrl(),
                    ivLogo, options, imageLoadListener);
            tvTitle.setText(model.getName());
            tvDate.setText(model.getTime());
            // Content is set only when it is non-empty; otherwise the view keeps whatever text it
            // already showed.
            if (!TextUtils.isEmpty(model.getContent())) {
                tvBriefContent.setText(model.getContent());
            }

            ivLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar opens in the big-image viewer, starting from the tapped view's
                    // current width and height, with the zoom_in animation.
                    Intent intent = ConstantParams.getBigImageIntent(mContext,
                            model.getAvatarUrl(), model.getAvatarUrl(),
                            v.getWidth(), v.getHeight());
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in, 0);
                }
            });
            // 九宫格
            mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                    // A fresh copy of mPicData is passed as both URL lists, with a 210 starting
                    // size, and the viewer opens at the tapped index.
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.addAll(mPicData);
                    Intent intent = ConstantParams.getBigImageListIntent(
                            mContext, urls, urls, 210, 210, arg2);
                    startActivity(intent);
                }
            });

            // Attachments are appended in a fixed order: other media, voice, video, interior
            // links, outer links, tasks, diaries, then locations. Row positions in MyOnItemClick
            // follow this combined order. The three media lists are converted with the numeric
            // codes given to convertFromAudioModels.
            ArrayList<AudioModel> otherMediaModels = model.getOthersMediaList();
            if (otherMediaModels != null && otherMediaModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils
                        .convertFromAudioModels(otherMediaModels, 2);
                commonAddModels.addAll(models);
            }
            ArrayList<AudioModel> voiceModels = model.getVoiceMediaList();
            if (voiceModels != null && voiceModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils
                        .convertFromAudioModels(voiceModels, 5);
                commonAddModels.addAll(models);
            }
           
            ArrayList<AudioModel> videoModels = model.getVideoMediaList();
            if (videoModels != null && videoModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils
                        .convertFromAudioModels(videoModels, 0);
                commonAddModels.addAll(models);
            }
            ArrayList<SquareDetailModle> squareModels = model
                    .getInteriorLinkList();
            if (squareModels != null && squareModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils
                        .convertFromSquareDetailModels(squareModels);
                commonAddModels.addAll(models);
            }

            ArrayList<CommonAddModel> outModels = model.getOuterLinkList();
            if (outModels != null && outModels.size() > 0) {
                // setDatasType tags every entry with an ADD_* type, and MyOnItemClick dispatches
                // on that type.
                commonAddModels.addAll(CommonAddUtils.setDatasType(outModels,
                        CommonAddUtils.ADD_OUT_LINK));
            }
            ArrayList<CommonAddModel> taskModels = model
                    .getRelationTaskList();
            if (taskModels != null && taskModels.size() > 0) {
                commonAddModels.addAll(CommonAddUtils.setDatasType(taskModels,
                        CommonAddUtils.ADD_TASK));
            }
            ArrayList<CommonAddModel> diaryModels = model.getRelationDiaryList();
            if (diaryModels != null && diaryModels.size() > 0) {
                commonAddModels.addAll(CommonAddUtils.setDatasType(diaryModels,
                        CommonAddUtils.ADD_DIARY));
            }

            ArrayList<CommonAddModel> locationModels = model
                    .getCoordinateList();
            if (locationModels != null && locationModels.size() > 0) {
                commonAddModels.addAll(CommonAddUtils.setDatasType(
                        locationModels, CommonAddUtils.ADD_LOCATION));
            }

            // The attachment list is shown only when at least one of the sources above added an
            // entry.
            if (commonAddModels != null && commonAddModels.size() > 0) {
                commonAddListview.setVisibility(View.VISIBLE);
                commonAddListAdapter.updateData(commonAddModels);
            } else {
                commonAddListview.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, so the refresh menu is inflated only when its
        // item is not already present; otherwise the item would appear more than once.
        MenuInflater inflater = getMenuInflater();
        if (menu.findItem(R.id.refresh) == null) {
            inflater.inflate(R.menu.refresh_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.refresh:
            doRefresh();
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * Reloads the detail and then the first comment page. offset is reset to 0 first so that the
     * page callback clears listComment instead of appending.
     */
    private void doRefresh() {
        if (!TextUtils.isEmpty(reportId)) {
            getReportDetail();
            offset = 0;
            getCommentByPage(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any launched activity are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CERATE_COMMENT) {
            // Builds a list entry from the returned squareCommentsModel by copying its fields.
            // dtstamp is set to the current time, while the displayed time is the returned model's
            // dtstamp.
            SquareCommentsModel squareCommentsModel = data
                    .getParcelableExtra("squareCommentsModel");
            GroupReportCommentModel m = new GroupReportCommentModel();
            m.setAvatarUrl(squareCommentsModel.getUserAvatarUrl());
            m.setContent(squareCommentsModel.getContent());
            m.setUserId(squareCommentsModel.getUserId());
            m.setUuid(squareCommentsModel.getId());
            m.setDtstamp(System.currentTimeMillis());
            m.setStoreyName(squareCommentsModel.getStoreyName());
            m.setTime(squareCommentsModel.getDtstamp());
            m.setName(squareCommentsModel.getUsername());
            m.setIsDel(0);
            m.setMediaList(squareCommentsModel.getPics());
            // The new comment is prepended only once the report detail has loaded; if model is
            // still null, nothing is added to the list.
            if (model != null) {
                listComment.add(0, m);
                commentAdapter.notifyDataSetChanged();
            }
            // Applies the same empty and non-empty states as the paging callback: the placeholder
            // with no divider, or the comment title with a 1px line divider.
            if (listComment == null || listComment.size() == 0) {
                layoutNoComment.setVisibility(View.VISIBLE);
                commentTitle.setVisibility(View.GONE);
                listViewComment.setDivider(mContext.getResources().getDrawable(
                        R.drawable.tw_null));
                listViewComment.setDividerHeight(0);
            } else {
                layoutNoComment.setVisibility(View.GONE);
                commentTitle.setVisibility(View.VISIBLE);
                listViewComment.setDivider(mContext.getResources().getDrawable(
                        R.drawable.tw_view_line_color));
                listViewComment.setDividerHeight(1);
                setSelection();
            }
            // Marks this activity's own result as OK, so whoever started it can tell that a
            // comment was added.
            setResult(RESULT_OK);
        }
    }

    /**
     * After 300 ms, selects position listComment.size(). Because the header takes position 0, this
     * is the last comment row; with 3 comments the rows are header 0 and comments 1 to 3, so
     * position 3 is selected.
     */
    private void setSelection() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                listViewComment.setSelection(listComment.size());
            }
        }, 300);
    }

    // 获取汇报详情
    private void getReportDetail() {
        // No request is made when checkHttp returns false, and the header keeps its previous
        // content.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList
                    .getFullUrl("/rest/group/report/get-report-detail.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("reportId", reportId);
            XHttpClient.post(
                    url,
                    params,
                    true,
                    true,
                    new XHttpHandler(mContext, false, mContext
                            .getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode,
                                Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            // Only a non-null result from checkError is parsed. Its "content"
                            // object replaces model, and the header is then rebound through
                            // initData.
                            JSONObject payload = XHttpHelper.checkError(
                                    mContext, responseBody);
                            if (payload != null) {
                                Gson gson = new Gson();
                                model = gson.fromJson(payload.optJSONObject("content")
                                        .toString(), GroupReportModel.class);
                                if (null != model) {
                                    initData();
                                }
                            }
                        }

                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.discuss_rl: {
            // Passes the report id, the tag "report" and, once loaded, the report text; the new
            // comment returns under CERATE_COMMENT.
            Intent intent = new Intent(this, CommentCreateActivity.class);
            intent.putExtra("reportId", reportId);
            intent.putExtra("commentTag", "report");
            if (model != null) {
                intent.putExtra("content", model.getContent());
            }
            startActivityForResult(intent, CERATE_COMMENT);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Opens the viewer that matches the tapped attachment row's type; types not listed here do
     * nothing.
     */
    class MyOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // position indexes commonAddModels directly, the same list the adapter displays.
            CommonAddModel model = commonAddModels.get(position);
            if (model.getType() == CommonAddUtils.ADD_RECORD) {
                doAudioModel(model);
            } else if (model.getType() == CommonAddUtils.ADD_ARTICLE) {
                // Only this branch ignores rapid repeated taps, using Utils.isFastDoubleClick.
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    // themeType chooses the detail screen: "ACTIVITY", "ARTICLE", "ANNOUNMNT" and
                    // "SURVEY" each map to their own screen, and anything else, including null,
                    // opens the article screen.
                    if (model.getThemeType() != null
                            && "ACTIVITY".equals(model.getThemeType())) {
                        intent.setClass(mContext, SquareDetailActivity.class);
                    } else if (model.getThemeType() != null
                            && "ARTICLE".equals(model.getThemeType())) {
                        intent.setClass(mContext,
                                SquareDetailArticleActivity.class);
                    } else if (model.getThemeType() != null
                            && "ANNOUNMNT".equals(model.getThemeType())) {
                        intent.setClass(mContext,
                                SquareDetailNoticeActivity.class);
                    } else if (model.getThemeType() != null
                            && "SURVEY".equals(model.getThemeType())) {
                        intent.setClass(mContext,
                                VoteDisplayDetailActivity.class);
                    } else {
                        intent.setClass(mContext,
                                SquareDetailArticleActivity.class);
                    }
                    intent.putExtra("type", model.getThemeType());
                    intent.putExtra("squareId", model.getId());
                    intent.putExtra("category", model.getCategory());
                    intent.putExtra("companyId", model.getCompanyId());
                    startActivity(intent);
                }
            } else if (model.getType() == CommonAddUtils.ADD_OUT_LINK) {
                // Opens the link in CommonWebViewActivity, with the URL as intent data and the
                // entry's uuid as an extra.
                Intent intent = new Intent();
                intent.setClass(GroupReportDetailActivity.this,
                        CommonWebViewActivity.class);
                intent.putExtra("from", "activity");
                intent.putExtra("uuid", model.getUuid());
                intent.setData(Uri.parse(model.getUrl()));
                startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_FILE) {
                Intent fileIntent = new Intent();
                fileIntent.setClass(mContext, CollectFilePreviewActivity.class);
                // The row is converted to a collect model for the file preview screen, flagged as
                // coming from the square.
                fileIntent.putExtra("collect",
                        CommonMethod.getCollectModelFromCommonAddModel(model));
                fileIntent.putExtra("from", FindConstant.FROM_SQUARE);
                startActivity(fileIntent);
            } else if (model.getType() == CommonAddUtils.ADD_DIARY) {
                Intent intent = new Intent(mContext, AchieveDetailActivity.class);
                intent.putExtra("id", model.getId());
                startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_LOCATION) {
                CardLocation location = new CardLocation();
                // locationX is passed as latitude and locationY as longitude; the stored address
                // becomes the location title.
                location.setLatitude(model.getLocationX());
                location.setLongitude(model.getLocationY());
                location.setLocationName(model.getLocationName());
                location.setLocationTitle(model.getLocationAddress());
                if (location != null) {
                    Intent it = new Intent(mContext, MapLocationShowActivity.class);
                    it.putExtra("location", location);
                    startActivity(it);
                }
            } else if (model.getType() == CommonAddUtils.ADD_TASK) {
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("id", model.getId());
                startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_VIDEO) {
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                // Wraps the row in a VideoFileModel for the preview screen and opens it with the
                // zoom_in animation.
                intent.putExtra("model", new VideoFileModel(model));
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    }

    /**
     * Resolves a playable URI through MediaManager.getAacUri, using the "audio" cache directory as
     * its root, and starts M4aPlayActivity with it. A null model or an empty URL shows a toast
     * instead.
     */
    public void doAudioModel(CommonAddModel model) {
        File rootPath = StorageUtils.getIndividualCacheDirectory(mContext,
                "audio");
        MediaManager mediaManager = MediaManager.getInstance();
        if (null != model && !"".equals(model.getUrl())) {
            Uri playUri = mediaManager.getAacUri(rootPath.getAbsolutePath(),
                    model.getUrl());
            Intent intent = new Intent(this, M4aPlayActivity.class);
            intent.putExtra("url", playUri.toString());
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "播放链接有误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests one page of comments starting at offset; isReflush is passed on to XHttpHandler as
     * its second argument.
     */
    private void getCommentByPage(final boolean isReflush) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList
                    .getFullUrl("/rest/group/report/get-report-comment-list.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("reportId", reportId);
            params.put("offset", offset);
            params.put("limit", PAGE_SIZE);
            XHttpClient.get(url, params, true, true, new XHttpHandler(mContext,
                    isReflush, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext,
                            responseBody);
                    if (payload != null) {
                        // An empty payload object only removes the footer; the list, offset and
                        // hasMore stay unchanged.
                        if (payload.length() < 1) {
                            listViewComment.removeFooterView(mFoot);
                            return;
                        } else {
                            JSONObject page = payload
                                    .optJSONObject("commentlist");
                            if (page != null) {
                                // hasMore is taken from this page even when its content array is
                                // missing.
                                hasMore = page.optBoolean("hasMore");
                                JSONArray list = page.optJSONArray("content");
                                if (null != list) {
                                    Gson gson = new Gson();
                                    @SuppressWarnings("serial")
                                    Type listType = new TypeToken<List<GroupReportCommentModel>>() {
                                    }.getType();
                                    List<GroupReportCommentModel> tempModels = gson
                                            .fromJson(list.toString(), listType);
                                    // offset 0 marks the first page, so existing comments are
                                    // dropped and a refresh replaces them instead of adding to
                                    // them.
                                    if (offset == 0) {
                                        listComment.clear();
                                    }
                                    if (tempModels != null
                                            && tempModels.size() > 0) {
                                        listComment.addAll(tempModels);
                                        commentAdapter.notifyDataSetChanged();
                                    }

                                    if (tempModels != null
                                            && tempModels.size() > 0) {
                                        // Moves the cursor to the last comment received; an empty
                                        // page leaves offset unchanged.
                                        offset = tempModels.get(
                                                tempModels.size() - 1)
                                                .getDtstamp();
                                    }
                                }
                                // The footer is always removed before it is re-added, so it is
                                // never attached twice and stays attached only while hasMore is
                                // true.
                                listViewComment.removeFooterView(mFoot);
                                if (hasMore) {
                                    listViewComment.addFooterView(mFoot);
                                }
                            }
                            // With no comments, shows the placeholder and hides the title and
                            // divider; otherwise it shows the title and a 1px line divider between
                            // rows.
                            if (listComment == null
                                    || listComment.size() == 0) {
                                layoutNoComment.setVisibility(View.VISIBLE);
                                commentTitle.setVisibility(View.GONE);
                                listViewComment.setDivider(mContext
                                        .getResources().getDrawable(
                                                R.drawable.tw_null));
                                listViewComment.setDividerHeight(0);
                            } else {
                                layoutNoComment.setVisibility(View.GONE);
                                commentTitle.setVisibility(View.VISIBLE);
                                listViewComment.setDivider(mContext
                                        .getResources().getDrawable(
                                                R.drawable.tw_view_line_color));
                                listViewComment.setDividerHeight(1);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // isLoading brackets the request, from its start to its finish, whether it
                    // succeeds or fails.
                    isLoading = true;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isLoading = false;
                }
            });
        }
    }

    /**
     * On message 0X1001, when mPicData holds exactly two entries, removes the entry "minus",
     * toggles delete display on the attachment adapter and redraws the grid; any other message is
     * ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0X1001:
                if (mPicData.size() == 2) {

                    mPicData.remove("minus");
                    commonAddListAdapter.changeShowDelete();
                    mPicAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
            }
        };
    };

}
