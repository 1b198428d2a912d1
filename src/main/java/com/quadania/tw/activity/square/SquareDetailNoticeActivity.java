/*
 * Shows the detail page of one notice. It reads the post id and category from the launching
 * intent, then posts to one of three detail endpoints, picked by FindConstant.FROM_WHERE. Gson
 * maps the "detail" JSON into SquareDeepDetailModel, which fills the header, cover, plain body
 * text, attached images, label chips, read-count line and one merged attachment list. The response
 * handler appends to the shared commonAddModels list, and MyOnItemClick reads that list by row
 * position, so both must stay in the same order. For the "COMPANY" category the parent class's
 * rich-text view replaces the plain text body.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.span.SpanLinkMovementMethod;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.common.AchieveDetailActivity;
import com.quadania.tw.activity.common.BigImageListActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.activity.richtext.RichTextDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.SquareDetailGridAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.imageLoader.TWImageLoadingListener;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.FindLabelModel;
import com.quadania.tw.model.SquareDeepDetailModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.SquareNewsModel;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.HyperlinkUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.FlowLayout;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.MyGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 公告正文详情页面
 */
public class SquareDetailNoticeActivity extends RichTextDetailActivity implements View.OnClickListener {
    private TextView tvBrief; //发布者
    private ImageView ivLogo; //头像/标志
    private TextView tvTitle; //标题
    private TextView tvBriefTitle; //简介
    private CustomTextView tvBriefContent; //简单的文本内容（非HMTL文本）
    private TextView tvDate; //日期
    private LinearLayout llMainView; //正常显示页面-包括布局显示和Web编辑页面，核心的页面内容布局
    private LinearLayout llWebView;
    private ImageView ivPhoto; //封面图显示
    private MyGridView gvPhoto; //多图显示
    private ImageView ivSiglePhoto; //单张附图显示
    private List<FindLabelModel> findLabelModels; //标签数据
    private FlowLayout flLabels; //标签布局
    private LinearLayout llLabels; //标签布局
    /**
     * List-row model passed as the "model" extra. It is null when the page is opened by id only,
     * and then header text and logo fall back to deepDetailModel and the type extra.
     */
    private SquareDetailModle detailModle;
    private LayoutInflater mInflater;
    /**
     * Non-empty entries of the body's comma-separated assocMediaUrls. Its size chooses the grid or
     * the single image, and it feeds both image viewers.
     */
    private ArrayList<String> mPicData;    //图片数据
    /**
     * Together with ivDealPicUrls, a one-element list rebuilt on each cover tap, holding the cover
     * URL as both thumbnail and full image.
     */
    private ArrayList<String> mPicUrls;
    private SquareNewsModel sigleBodyInfo;
    private ArrayList<String> ivDealPicUrls;
    /**
     * Reused by the single-image tap and the grid tap, and cleared at the start of each.
     */
    private ArrayList<String> gvDealPicUrls;//格式化后的图片URL
    private TextView tvLookCount; //浏览次数，多处需更新，全局
    private LinearLayout llLookLayout; //浏览布局，多处需更新，全局
    /**
     * Cover-image options, with the error logo as placeholder and the library's default scale
     * type.
     */
    private DisplayImageOptions option; //图片加载配置
    /**
     * Avatar and single-image options, with the default logo as placeholder and
     * ImageScaleType.NONE, so the bitmap is decoded without downscaling.
     */
    private DisplayImageOptions options; //图片加载配置
    private SquareDetailGridAdapter squareGridAdapter; //图片
    /**
     * Set only when the body has a cover URL, and read by the cover tap.
     */
    private String siglePicUrl = ""; //封面图URL
    /**
     * "COMPANY" switches the body to rich text and hides the logo. onPrepareOptionsMenu reloads it
     * from detailModle.
     */
    private String category = ""; //当前页面分类类型，影响到页面的加载配置和布局展示，尤其是HTML编辑内容
    /**
     * Theme type extra, used to pick the logo drawable only when no list model was passed.
     */
    private String type = "";
    /**
     * Read count shown in tvLookCount, seeded from viewManCnt and replaced by positive counts
     * returned from SquareReadActivity.
     */
    private int viewCnt = 0; //已阅数目
    private SquareDeepDetailModel deepDetailModel; //文章正文内容对象，核心模型
    private String squareId; //正文ID
    private String companyId = "";
    private String topicName = "";
    private String menuId = "";
    /**
     * Request code for SquareReadActivity, matched in onActivityResult.
     */
    private static final int REQ_READ_NUM = 10002;
    /**
     * Merged attachment rows: media, internal links, outer links, tasks, diaries and locations, in
     * the order the response handler appends them.
     */
    private ArrayList<CommonAddModel> commonAddModels;
    private CommonAddListAdapter commonAddListAdapter;
    private MyEditListView commonAddListview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's setup runs first, so mLoginModel, mContext and the parent's views are ready
        // for the steps below.
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_square_notice, true);
        Intent i = getIntent();
        companyId = i.getStringExtra("companyId");
        topicName = i.getStringExtra("topicName");
        menuId = i.getStringExtra("menuId");
        detailModle = i.getParcelableExtra("model");
        type = i.getStringExtra("type");
        // A passed model wins over plain extras. Example: a row tapped in MyOnItemClick below
        // sends "squareId", "category" and "type" but no "model", so a new instance of this page
        // takes the else branch.
        if (detailModle != null) {
            squareId = detailModle.getId();
            category = detailModle.getCategory();
        } else {
            squareId = i.getStringExtra("squareId");
            category = i.getStringExtra("category");
        }
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.square_notice));
        actionBar.setDisplayShowCustomEnabled(true);
        llMainView = (LinearLayout) findViewById(R.id.llMainView);
        flLabels = (FlowLayout) findViewById(R.id.flLabels);
        llLabels = (LinearLayout) findViewById(R.id.llLabels);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        // The logo takes focus at creation, so the page opens with focus on the header rather than
        // on a later view.
        ivLogo.setFocusable(true);
        ivLogo.setFocusableInTouchMode(true);
        ivLogo.requestFocus();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvBrief = (TextView) findViewById(R.id.tvBrief);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvBriefTitle = (TextView) findViewById(R.id.tvBriefTitle);
        tvBriefContent = (CustomTextView) findViewById(R.id.tvBriefContent);
        // Plain body text turns every Linkify pattern (web, email, phone, map) into links.
        tvBriefContent.setSelfLinkMask(Linkify.ALL);
        llWebView = (LinearLayout) findViewById(R.id.llWebView);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        gvPhoto = (MyGridView) findViewById(R.id.gvPhoto);
        ivSiglePhoto = (ImageView) findViewById(R.id.ivSiglePhoto);
        // A single attached image is never wider than the screen.
        ivSiglePhoto.setMaxWidth(PxUtils.getDeviceWidth());
        commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);
        tvLookCount = (TextView) findViewById(R.id.tvLookCount);
        llLookLayout = (LinearLayout) findViewById(R.id.llLookLayout);
        commonAddModels = new ArrayList<>();
        commonAddListview = (MyEditListView) findViewById(R.id.commonAddListview);
        // The adapter is built on the same list instance that the handler fills, and later
        // updateData calls pass that same list back.
        commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels, null);
        commonAddListview.setAdapter(commonAddListAdapter);
        // Attachment taps are dispatched by the tapped row's type code.
        commonAddListview.setOnItemClickListener(new MyOnItemClick());
        mPicData = new ArrayList<>();
        mPicUrls = new ArrayList<>();
        ivDealPicUrls = new ArrayList<>();
        gvDealPicUrls = new ArrayList<>();
        findLabelModels = new ArrayList<>();
        // Both option sets cache in memory and on disk, and reset the view to its placeholder
        // before each load.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .build();
        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_error_logo)
                .showImageForEmptyUri(R.drawable.default_error_logo)
                .showImageOnFail(R.drawable.default_error_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        squareGridAdapter = new SquareDetailGridAdapter(this);
        gvPhoto.setAdapter(squareGridAdapter);
        // Only starts the request. The views are filled later in the response callback.
        initView(); //初始化需要显示的内容
        initAction(); //初始化监听事件
        // For company posts, setRichContentView loads the rich body for this id into the parent's
        // web view, and the plain text view is hidden. Other categories hide the local web
        // container instead.
        if ("COMPANY".equals(category)) {
            setRichContentView(llMainView, squareId);
            llMyWebView.setVisibility(View.VISIBLE);
            tvBriefContent.setVisibility(View.GONE);
        } else {
            llWebView.setVisibility(View.GONE);
            tvBriefContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化所有监听
     */
    private void initAction() {
        // The logo gets its click listener later in toInitView, and only on the branches where it
        // stays visible.
        gvPhoto.setOnItemClickListener(gvItemListener);
        ivPhoto.setOnClickListener(this);
        ivSiglePhoto.setOnClickListener(this);
        llLookLayout.setOnClickListener(this);
    }

    /************ 菜单设置 Start ***********/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare. It stays empty until the response has set
        // deepDetailModel and a list model was passed in; invalidateOptionsMenu in the handler
        // triggers the rebuild.
        if (menu != null) {
            menu.clear();
        }
        if (deepDetailModel != null && detailModle != null) {
            String userId = detailModle.getSenderId(); //获取用户ID
            category = detailModle.getCategory(); //获取当前页面正文分类
            // The sender sees detail_menu and everyone else sees detail_new_menu. A null sender id
            // always gives the second menu.
            if ((userId != null && mLoginModel.getId().equals(userId))) { //当前用户为该正文主人
                getMenuInflater().inflate(R.menu.detail_menu, menu);
            } else {
                getMenuInflater().inflate(R.menu.detail_new_menu, menu);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return false. Only ids not listed below are passed to super.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.dynamic: //正文动态
                // Fast repeated taps are ignored, so only one dynamics page opens.
                if (!Utils.isFastDoubleClick()) {
                    Intent intent1 = new Intent(mContext, FindDynamicActivity.class);
                    intent1.putExtra("squareId", squareId);
                    intent1.putExtra("title", "文章动态");
                    mContext.startActivity(intent1);
                }
                break;
            case R.id.find_refresh: //刷新
                if (!Utils.isFastDoubleClick()) {
                    // A refresh reruns initView, which empties the attachment list before the new
                    // response refills it.
                    initView();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /************ 菜单设置 End ***********/

    /**
     * @description 初始化布局展示、网络请求、数据相关
     */
    private void initView() {
        // The response handler only appends, so without this clear every refresh would list each
        // attachment again.
        commonAddModels.clear();
        toGetSquareDetail();
    }

    /**
     * 获取正文详情后台数据
     */
    private void toGetSquareDetail() {
        // When checkHttp returns false, no request is made and the page keeps its current content.
        if (XHttpHelper.checkHttp(this)) {
            String url;
            // FROM_WHERE is static state set by the caller: 2 selects the group announcement
            // endpoint, 3 the group share endpoint, and any other value the square endpoint.
            // Example: FROM_WHERE 3 posts to "/rest/group/share/item-detail.json".
            if (FindConstant.FROM_WHERE == 2) { //群组URL
                url = URLList.getFullUrl("/rest/group/announcement/item-detail.json");
            } else if (FindConstant.FROM_WHERE == 3) { //群内分享URL
                url = URLList.getFullUrl("/rest/group/share/item-detail.json");
            } else { //广场URL
                url = URLList.getFullUrl("/rest/square/item-detail.json");
            }
            // The request sends the token params plus the post id and the current user's id.
            XHttpParams params = new XHttpParamsWithToken(this);
            params.put("id", squareId);
            params.put("userId", mLoginModel.getId());
            XHttpClient.post(url, params, new XHttpHandler(this, true, getString(R.string.loading), true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // checkError returns null for an error reply. The errorCode is then read
                        // from the raw JSON and shown through showErrorPage.
                        JSONObject jsonObj = XHttpHelper.checkError(SquareDetailNoticeActivity.this,
                                s, false);
                        if (jsonObj != null) {
                            // A reply without "detail" fills nothing, but the menu is still
                            // invalidated below.
                            JSONObject detail = jsonObj.optJSONObject("detail");
                            if (detail != null) {
                                Gson gson = new Gson();
                                deepDetailModel = gson.fromJson(detail.toString(),
                                        SquareDeepDetailModel.class);
                                sigleBodyInfo = deepDetailModel.getBody();
                                // The read count is copied before toInitView, which calls
                                // toInitReadView and needs it.
                                viewCnt = deepDetailModel.getViewManCnt();
                                // Header, cover, body and images are drawn before the attachments
                                // are merged.
                                toInitView();
                                // A label array, if present, replaces the chip row. Without one,
                                // the old chips are left as they are.
                                JSONArray labelList = detail.optJSONArray("labelList");
                                if (labelList != null) {
                                    Gson gson1 = new Gson();
                                    Type type = new TypeToken<List<FindLabelModel>>() {
                                    }.getType();
                                    findLabelModels = gson1.fromJson(labelList.toString(), type);
                                    toShowLabel(findLabelModels);
                                }
                                // Attachment rows are appended in this order: voice, other files,
                                // videos, internal links, outer links, tasks, diaries, locations.
                                // Positions in the list follow this order.
                                if (sigleBodyInfo != null) {
                                    //附件类型：5音频，2文件，0视频
                                    if (sigleBodyInfo.getVoiceMediaList() != null && sigleBodyInfo.getVoiceMediaList().size() > 0) {
                                        // The same converter serves voice, file and video lists,
                                        // and the second argument stamps each row's type code.
                                        List<CommonAddModel> commonAddModels1 = CommonAddUtils.convertFromAudioModels(sigleBodyInfo.getVoiceMediaList(), CommonAddUtils.ADD_RECORD);
                                        if (commonAddModels1 != null) {
                                            commonAddModels.addAll(commonAddModels1);
                                        }
                                    }
                                    if (sigleBodyInfo.getOthersMediaList() != null) {
                                        List<CommonAddModel> othersMediaList = CommonAddUtils.convertFromAudioModels(sigleBodyInfo.getOthersMediaList(), CommonAddUtils.ADD_FILE);
                                        if (othersMediaList != null) {
                                            commonAddModels.addAll(othersMediaList);
                                        }
                                    }
                                    if (sigleBodyInfo.getVideoMediaList() != null) {
                                        List<CommonAddModel> videoMediaList = CommonAddUtils.convertFromAudioModels(sigleBodyInfo.getVideoMediaList(), CommonAddUtils.ADD_VIDEO);
                                        if (videoMediaList != null) {
                                            commonAddModels.addAll(videoMediaList);
                                        }
                                    }

                                }
                                // Each block below calls updateData whether or not its array
                                // exists. The adapter is refreshed several times per reply, and
                                // the last refresh after gcList shows the full list.
                                JSONArray interiorLink = detail.optJSONArray("interiorLink");
                                if (interiorLink != null) {
                                    // Internal links come back as SquareDetailModle objects and
                                    // are converted into attachment rows.
                                    Type type = new TypeToken<List<SquareDetailModle>>() {
                                    }.getType();
                                    List<SquareDetailModle> squareDetailModels = gson.fromJson(interiorLink.toString(), type);
                                    if (squareDetailModels != null) {
                                        List<CommonAddModel> commonAddModels1 = CommonAddUtils.convertFromSquareDetailModels(squareDetailModels);
                                        if (commonAddModels1 != null) {
                                            commonAddModels.addAll(commonAddModels1);
                                            commonAddListAdapter.updateData(commonAddModels);
                                        }
                                    }
                                } else {
                                    commonAddListAdapter.updateData(commonAddModels);
                                }

                                JSONArray outerLink = detail.optJSONArray("outerLink");
                                if (outerLink != null) {
                                    Type type = new TypeToken<List<CommonAddModel>>() {
                                    }.getType();
                                    List<CommonAddModel> findOuterLinkModels = gson.fromJson(outerLink.toString(), type);
                                    if (findOuterLinkModels != null) {
                                        // Raw outer-link rows get the ADD_OUT_LINK type code
                                        // stamped on them, which MyOnItemClick uses to open a web
                                        // view.
                                        commonAddModels.addAll(CommonAddUtils.setDatasType(findOuterLinkModels, CommonAddUtils.ADD_OUT_LINK));
                                        commonAddListAdapter.updateData(commonAddModels);
                                    }
                                } else {
                                    commonAddListAdapter.updateData(commonAddModels);
                                }

                                JSONArray relationTaskList = detail.optJSONArray("relationTaskList");
                                if (relationTaskList != null) {
                                    Type type = new TypeToken<List<CommonAddModel>>() {
                                    }.getType();
                                    List<CommonAddModel> commonAddModels1 = gson.fromJson(relationTaskList.toString(), type);
                                    if (commonAddModels1 != null) {
                                        commonAddModels.addAll(CommonAddUtils.setDatasType(commonAddModels1, CommonAddUtils.ADD_TASK));
                                        commonAddListAdapter.updateData(commonAddModels);
                                    }
                                } else {
                                    commonAddListAdapter.updateData(commonAddModels);
                                }
                                JSONArray relationDiaryList = detail.optJSONArray("relationDiaryList");
                                if (relationDiaryList != null) {
                                    Type type = new TypeToken<List<CommonAddModel>>() {
                                    }.getType();
                                    List<CommonAddModel> commonAddModels1 = gson.fromJson(relationDiaryList.toString(), type);
                                    if (commonAddModels1 != null) {
                                        commonAddModels.addAll(CommonAddUtils.setDatasType(commonAddModels1, CommonAddUtils.ADD_DIARY));
                                        commonAddListAdapter.updateData(commonAddModels);
                                    }
                                } else {
                                    commonAddListAdapter.updateData(commonAddModels);
                                }

                                // gcList entries become location rows whose coordinates open the
                                // map page.
                                JSONArray gcList = detail.optJSONArray("gcList");
                                if (gcList != null) {
                                    Type type = new TypeToken<List<CommonAddModel>>() {
                                    }.getType();
                                    List<CommonAddModel> commonAddModels1 = gson.fromJson(gcList.toString(), type);
                                    if (commonAddModels1 != null) {
                                        commonAddModels.addAll(CommonAddUtils.setDatasType(commonAddModels1, CommonAddUtils.ADD_LOCATION));
                                        commonAddListAdapter.updateData(commonAddModels);
                                    }
                                } else {
                                    commonAddListAdapter.updateData(commonAddModels);
                                }
                                // showPage comes from the parent and switches the page from its
                                // loading or error state to the content.
                                showPage(true);

                                // Redraws the read line after the merge. toInitView above has
                                // already drawn it once.
                                toInitReadView();

                            }
                        } else {
                            // Without a parsed error object this passes the reply's errorCode, or
                            // an empty string if it has none.
                            showErrorPage(jsonObject.optString("errorCode"));
                        }
                        // Runs on both the success and the error path, so onPrepareOptionsMenu
                        // sees the newly loaded deepDetailModel.
                        invalidateOptionsMenu();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * 动态添加正文标签
     *
     * @param findLabelModels 标签内容
     */
    private void toShowLabel(List<FindLabelModel> findLabelModels) {
        // A null or empty label list hides the whole label row.
        if (findLabelModels != null && findLabelModels.size() != 0) {
            llLabels.setVisibility(View.VISIBLE);
            int size = findLabelModels.size();
            // Old chips are removed first, so a refresh does not stack duplicates.
            flLabels.removeAllViews();
            for (int i = 0; i < size; i++) {
                FindLabelModel model = findLabelModels.get(i);
                if (model != null) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    tvTitle.setText(model.getName());
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(SquareDetailNoticeActivity.this, DetailLabelListActivity.class);
                            // The label id is read from the tag when the chip is tapped. It is set
                            // just below, before the chip is added to the layout and can be
                            // tapped.
                            intent.putExtra("labelId", tvTitle.getTag().toString());
                            intent.putExtra("topicName", topicName);
                            intent.putExtra("companyId", companyId);
                            intent.putExtra("menuId", menuId);
                            startActivity(intent);

                        }
                    });
                    // Both the chip's text view and its root view carry the label id.
                    tvTitle.setTag(model.getId());
                    view.setTag(model.getId());
                    flLabels.addView(view);
                }
            }
        } else {
            llLabels.setVisibility(View.GONE);
        }
    }

    /**
     * 正文页面显示
     */
    private void toInitView() {
        // A passed list model wins for the header text. Note that with a list model the brief line
        // shows the abstract, and without one it repeats the title.
        if (detailModle != null) {
            if (detailModle.getTitle() != null) {
                tvTitle.setText(detailModle.getTitle());
            }
            if (detailModle.getFromWho() != null) {
                // Sender names longer than 10 characters fix the brief view's width to 140dp.
                // Example: a 12-character name gets width dip2px(140), and a 10-character one
                // keeps its layout width.
                if (detailModle.getFromWho().length() > 10) {
                    tvBrief.setWidth(PxUtils.dip2px(this, 140));
                }
                tvBrief.setText(detailModle.getFromWho() + getString(R.string.detail_send));
            }
            tvDate.setText(TimeUtils.getTimeByYear2(detailModle.getCreateDatetime()));
            tvBriefTitle.setText(detailModle.getAbstrt());
        } else if (deepDetailModel != null) {
            if (deepDetailModel.getTitle() != null) {
                tvTitle.setText(deepDetailModel.getTitle());
            }
            if (deepDetailModel.getFromUsername() != null) {
                tvBrief.setText(deepDetailModel.getFromUsername() + getString(R.string.detail_send));
            }
            tvDate.setText(TimeUtils.getTimeByYear2(deepDetailModel.getCreateTime()));
            tvBriefTitle.setText(deepDetailModel.getTitle());
        }
        if (detailModle != null) {
            // For company posts with a theme type, an edge-graph URL wins over the theme drawable.
            // The logo is hidden either way and gets no click listener.
            if ((detailModle.getThemeType() != null) && ("COMPANY".equals(category))) {
                if (detailModle.getEdgeGraphUrl() != null) {
                    ImageLoader.getInstance().displayImage(detailModle.getEdgeGraphUrl(), ivLogo, options, imageLoadListener);
                } else if ("COLLECTION".equals(detailModle.getThemeType())) {
                    ivLogo.setImageResource(R.drawable.square_collectionbg);
                } else if ("ACTIVITY".equals(detailModle.getThemeType())) {
                    ivLogo.setImageResource(R.drawable.square_activitybg);
                } else if ("SURVEY".equals(detailModle.getThemeType())) {
                    ivLogo.setImageResource(R.drawable.square_surveybg);
                } else if ("ANNOUNMNT".equals(detailModle.getThemeType())) {
                    ivLogo.setImageResource(R.drawable.square_announmentbg);
                } else if ("ARTICLE".equals(detailModle.getThemeType())) {
                    ivLogo.setImageResource(R.drawable.square_articlebg);
                } else {
                    ivLogo.setImageResource(R.drawable.default_logo);
                }
                ivLogo.setVisibility(View.GONE);
            } else {
                // Other posts show the sender's avatar, which imageLoadListener replaces with a
                // small drawable once loaded.
                if (deepDetailModel != null && deepDetailModel.getFromUserAvatarUrl() != null) {
                    ImageLoader.getInstance().displayImage(deepDetailModel.getFromUserAvatarUrl(), ivLogo, options, imageLoadListener);
                }
                ivLogo.setOnClickListener(this);
            }
        } else if (deepDetailModel != null) {
            // Without a list model, the "type" extra picks the theme drawable for company posts.
            if ((type != null) && "COMPANY".equals(category)) {
                if ("COLLECTION".equals(type)) {
                    ivLogo.setImageResource(R.drawable.square_collectionbg);
                } else if ("ACTIVITY".equals(type)) {
                    ivLogo.setImageResource(R.drawable.square_activitybg);
                } else if ("SURVEY".equals(type)) {
                    ivLogo.setImageResource(R.drawable.square_surveybg);
                } else if ("ANNOUNMNT".equals(type)) {
                    ivLogo.setImageResource(R.drawable.square_announmentbg);
                } else if ("ARTICLE".equals(type)) {
                    ivLogo.setImageResource(R.drawable.square_articlebg);
                } else {
                    ivLogo.setImageResource(R.drawable.default_logo);
                }
                ivLogo.setVisibility(View.GONE);
            } else {
                // Both branches load the same avatar URL with the same options.
                if (("INDIVIDUAL".equals(category) || "TECHNOLOGY".equals(category) || "GROUP_ANNOUNCEMENT".equals(category) || "GROUP_SHARE".equals(category))
                        && deepDetailModel.getFromUserAvatarUrl() != null) {
                    ImageLoader.getInstance().displayImage(deepDetailModel.getFromUserAvatarUrl(), ivLogo, options, imageLoadListener);
                } else {
                    ImageLoader.getInstance().displayImage(deepDetailModel.getFromUserAvatarUrl(), ivLogo, options, imageLoadListener);
                }
                ivLogo.setOnClickListener(this);
            }
        }
        if (deepDetailModel != null) {
            // A non-empty title from the detail model overrides the title set from the list model.
            if (deepDetailModel.getTitle() != null && !"".equals(deepDetailModel.getTitle())) { //显示新闻标题
                tvTitle.setText(deepDetailModel.getTitle());
            }
            toInitReadView();
        }
        // The cover is as wide as the screen minus 16dp on each side. Example: a 1080px screen at
        // density 3 gives 1080 - 48*2 = 984px.
        if (sigleBodyInfo != null && sigleBodyInfo.getCoverCoverPicUrl() != null) { //显示大图
            siglePicUrl = sigleBodyInfo.getCoverCoverPicUrl();
            ivPhoto.setVisibility(View.VISIBLE);
            ivPhoto.getLayoutParams().width = PxUtils.getDeviceWidth(this) - PxUtils.dip2px(this, 16) * 2;
            // The bitmap goes to a TWImageLoadingListener that is given ivPhoto as its target,
            // rather than to displayImage.
            ImageLoader.getInstance().loadImage(siglePicUrl, option, new TWImageLoadingListener(this, ivPhoto));
        } else {
            ivPhoto.setVisibility(View.GONE);
        }
        // Company posts skip this step because the rich-text view shows the body. Null or empty
        // content hides the plain text view for every category.
        if (sigleBodyInfo != null && !"".equals(sigleBodyInfo.getContent()) && sigleBodyInfo.getContent() != null) {
            if (!"COMPANY".equals(category)) {
                tvBriefContent.setVisibility(View.VISIBLE);
                //检测文本中URL控制文字颜色
                HyperlinkUtils.getHyperlinks(mContext, sigleBodyInfo.getContent(), tvBriefContent);
                // The movement method is given two colors from resources, tw_light_gray and
                // tw_null, so the link spans respond to taps.
                tvBriefContent.setMovementMethod(SpanLinkMovementMethod.getInstance(getResources().getColor(R.color.tw_light_gray), getResources().getColor(R.color.tw_null)));
            }
        } else {
            tvBriefContent.setVisibility(View.GONE);
        }
        if (sigleBodyInfo != null && sigleBodyInfo.getAssocMediaUrls() != null) {
            // Empty pieces are dropped. Example: "a.jpg,,b.jpg" splits into three pieces, keeps
            // a.jpg and b.jpg, and shows them in the grid. Java's split also drops trailing empty
            // pieces.
            String[] imagePic = sigleBodyInfo.getAssocMediaUrls().split(",");
            int imageCnt = imagePic.length;
            mPicData.clear();
            for (int j = 0; j < imageCnt; j++) {
                if (imagePic[j] != null && !"".equals(imagePic[j])) {
                    mPicData.add(imagePic[j]);
                }
            }
            // Two or more images go to the grid and exactly one to the single-image view. With
            // none, neither branch runs and both views keep their current visibility.
            if (mPicData.size() > 1) {
                ivSiglePhoto.setVisibility(View.GONE);
                gvPhoto.setVisibility(View.VISIBLE);
                if (squareGridAdapter != null) {
                    squareGridAdapter.removeAllItems();
                    squareGridAdapter.addItems(mPicData);
                    squareGridAdapter.notifyDataSetChanged();
                }
            } else if (mPicData.size() == 1) {
                gvPhoto.setVisibility(View.GONE);
                ivSiglePhoto.setVisibility(View.VISIBLE);
                // The single image is loaded from the URL returned by ImageUtils.oriUrl, while the
                // grid adapter gets the raw entries.
                ImageLoader.getInstance().loadImage(ImageUtils.oriUrl(mPicData.get(0)), options, new TWImageLoadingListener(this, ivSiglePhoto));
            }
        } else {
            gvPhoto.setVisibility(View.GONE);
        }
        // The main view is shown after every view above has been set.
        llMainView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared across the cases. The image cases replace it with a prebuilt one.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.llLookLayout: //已阅布局：已阅人数和未阅人数
                if (!Utils.isFastDoubleClick()) {
                    // The full read and unread list is opened when unread counting is on and
                    // either the result is public or the current user is the sender. Example:
                    // usingUnread 1, openUnreadResult 0, and the sender is the viewer, gives
                    // FIND_READ_OPTIONALL.
                    if (deepDetailModel.getUsingUnread() == 1) { //开启未阅读人数统计
                        if (deepDetailModel.getOpenUnreadResult() == 1) { //可以看到未阅读人数
                            intent.putExtra("look_flag", FindConstant.FIND_READ_OPTIONALL);
                        } else if ((StringUtils.checkNull(deepDetailModel.getSenderId())).equals(mLoginModel.getId())) { //发布者本人可以看到
                            intent.putExtra("look_flag", FindConstant.FIND_READ_OPTIONALL);
                        } else {
                            intent.putExtra("look_flag", FindConstant.FIND_READ_OPTIONREAD);
                        }
                    } else { //没开启未阅读人数统计
                        intent.putExtra("look_flag", FindConstant.FIND_READ_OPTIONREAD);
                    }
                    intent.setClass(mContext, SquareReadActivity.class);
                    intent.putExtra("squareId", squareId);
                    // Started for a result so the counts changed on that page can come back here.
                    startActivityForResult(intent, REQ_READ_NUM);
                }
                break;
            case R.id.ivSiglePhoto: //分集的单图进去
                // The single image opens the viewer at index 0, with formatted full URLs and the
                // raw mPicData entries as thumbnails, at a 100dp by 100dp size.
                gvDealPicUrls.clear();
                if (mPicData != null && mPicData.size() > 0) {
                    int gvCount = mPicData.size();
                    for (int index = 0; index < gvCount; index++) {
                        gvDealPicUrls.add(StringUtils.getFormatUrl(mPicData.get(index)));
                    }
                }
                intent = ConstantParams.getBigImageListIntent(this, gvDealPicUrls, mPicData,
                        PxUtils.dip2px(this, 100), PxUtils.dip2px(this, 100), 0);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
                break;
            case R.id.ivPhoto: //封面图进去
                // The cover opens the viewer with one image, using the same URL as both thumbnail
                // and full image.
                mPicUrls.clear();
                ivDealPicUrls.clear();
                mPicUrls.add(siglePicUrl);
                ivDealPicUrls.add(siglePicUrl);
                intent = new Intent(this, BigImageListActivity.class);
                intent.putStringArrayListExtra("bitmap_small_url", mPicUrls);
                intent.putStringArrayListExtra("urls", ivDealPicUrls);
                intent.putExtra("init", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is used only for this request code, with data returned and the detail model
        // loaded.
        if (requestCode == REQ_READ_NUM && null != data && null != deepDetailModel) {
            if (data.hasExtra("readAmount")) {
                // Only counts above zero are applied. Example: a returned readAmount of 0 leaves
                // viewCnt unchanged.
                if (data.getIntExtra("readAmount", 0) > 0) {
                    int personNum = data.getIntExtra("readAmount", 0);
                    deepDetailModel.setViewManCnt(personNum);
                    viewCnt = deepDetailModel.getViewManCnt();
                }
            }
            if (data.hasExtra("unReadAmount")) {
                if (data.getIntExtra("unReadAmount", 0) > 0) {
                    int personUnReadNum = data.getIntExtra("unReadAmount", 0);
                    deepDetailModel.setUnReadCnt(personUnReadNum);
                }
            }
            // Redraws the read line with the updated counts.
            toInitReadView();
        }
    }

    /**
     * 正文页面-初始化已阅人数/未阅读人数
     */
    private void toInitReadView() {
        // Follows the same visibility rule as the look_flag choice in onClick. Example: viewCnt 5
        // and unread 3, seen by the sender, gives "5" + look_count + "," + "3" + unlook_count.
        if (deepDetailModel.getUsingUnread() == 1) {
            if (deepDetailModel.getOpenUnreadResult() == 1) {
                tvLookCount.setText(String.valueOf(viewCnt) + getString(R.string.look_count) + ","
                        + deepDetailModel.getUnReadCnt() + getString(R.string.unlook_count));
            } else if (StringUtils.checkNull(deepDetailModel.getSenderId()).equals(mLoginModel.getId())) {
                tvLookCount.setText(String.valueOf(viewCnt) + getString(R.string.look_count) + ","
                        + deepDetailModel.getUnReadCnt() + getString(R.string.unlook_count));
            } else {
                tvLookCount.setText(String.valueOf(viewCnt) + getString(R.string.look_count));
            }
        } else {
            tvLookCount.setText(String.valueOf(viewCnt) + getString(R.string.look_count));
        }
    }

    /**
     * gridview的监听事件-设置跳转
     */
    private final AdapterView.OnItemClickListener gvItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                                int position, long id) {
            // A grid tap builds formatted full URLs and square thumbnails from mPicData, then
            // opens the viewer at the tapped position. With no images it does nothing.
            gvDealPicUrls.clear();
            if (mPicData != null && mPicData.size() > 0) {
                ArrayList<String> smallUrl = new ArrayList<String>();
                int gvCount = mPicData.size();
                for (int index = 0; index < gvCount; index++) {
                    gvDealPicUrls.add(StringUtils
                            .getFormatUrl(mPicData.get(index)));
                    smallUrl.add(ImageUtils.squaresUrl(mContext, mPicData.get(index)));
                }
                Intent intent = ConstantParams.getBigImageListIntent(
                        SquareDetailNoticeActivity.this, gvDealPicUrls, smallUrl,
                        PxUtils.dip2px(SquareDetailNoticeActivity.this, 100), PxUtils.dip2px(
                                SquareDetailNoticeActivity.this, 100), position);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        }
    };

    /**
     * Only load completion is handled. A null bitmap shows the default logo, and any other bitmap
     * is shrunk through getTWSmallDrawable. The cast assumes the target is an ImageView.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (bitmap == null) {
                ((ImageView) view).setImageResource(R.drawable.default_logo);
            } else {
                ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };


    /**
     * The row index i is used directly as an index into commonAddModels, so the list must match
     * what the adapter shows. Each branch below is chosen by the row's type code.
     */
    class MyOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                long l) {

            CommonAddModel model = commonAddModels.get(i);
            if (model.getType() == CommonAddUtils.ADD_RECORD) { //音频
                doAudioModel(model);
            } else if (model.getType() == CommonAddUtils.ADD_ARTICLE) { //正文
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    // The theme type picks the detail page: ACTIVITY, ARTICLE, ANNOUNMNT and
                    // SURVEY each map to their own page, and anything else opens the article page.
                    // Plain extras are sent, with no "model".
                    if (model.getThemeType() != null && "ACTIVITY".equals(model.getThemeType())) {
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
                    intent.putExtra("type", model.getThemeType());
                    intent.putExtra("squareId", model.getId());
                    intent.putExtra("category", model.getCategory());
                    intent.putExtra("companyId", model.getCompanyId());
                    startActivity(intent);
                }
            } else if (model.getType() == CommonAddUtils.ADD_OUT_LINK) { //外链
                Intent mIntent = new Intent();
                mIntent.setClass(SquareDetailNoticeActivity.this, CommonWebViewActivity.class);

                // The outer-link URL travels as the intent's data URI, next to the row's uuid.
                mIntent.putExtra("from", "activity");
                mIntent.putExtra("uuid", model.getUuid());
                mIntent.setData(Uri.parse(model.getUrl()));
                mContext.startActivity(mIntent);
            } else if (model.getType() == CommonAddUtils.ADD_FILE) {
                //文件预览
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, CollectFilePreviewActivity.class);
                // The row is converted to a collect model for the file preview, marked as coming
                // from the square.
                mIntent.putExtra("collect", CommonMethod.getCollectModelFromCommonAddModel(model));
                mIntent.putExtra("from", FindConstant.FROM_SQUARE);
                startActivity(mIntent);
            } else if (model.getType() == CommonAddUtils.ADD_DIARY) { //成果
                Intent intent = new Intent(mContext, AchieveDetailActivity.class);
                intent.putExtra("id", model.getId());
                mContext.startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_LOCATION) { //位置
                // locationX is passed as latitude and locationY as longitude, with the address
                // shown as the location title.
                CardLocation location = new CardLocation();
                location.setLatitude(model.getLocationX());
                location.setLongitude(model.getLocationY());
                location.setLocationName(model.getLocationName());
                location.setLocationTitle(model.getLocationAddress());
                if (location != null) {
                    Intent intent = new Intent(mContext, MapLocationShowActivity.class);
                    intent.putExtra("location", location);
                    mContext.startActivity(intent);
                }
            } else if (model.getType() == CommonAddUtils.ADD_TASK) { //任务
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("id", model.getId());
                mContext.startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_VIDEO) { //视频
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                // The video row is wrapped in a VideoFileModel for the preview page.
                intent.putExtra("model", new VideoFileModel(model));
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
            }

        }
    }

    public void doAudioModel(CommonAddModel commonAddModel) {
        // A row with an empty URL shows a toast instead of opening the player.
        if (commonAddModel != null && !"".equals(commonAddModel.getUrl())) {
            Intent mIntent = new Intent(this, M4aPlayActivity.class);
            mIntent.putExtra("url", commonAddModel.getUrl());
            startActivity(mIntent);
        } else {
            Toast.makeText(this, "播放链接有误", Toast.LENGTH_SHORT).show();
        }
    }
}
