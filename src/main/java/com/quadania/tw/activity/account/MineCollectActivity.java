/*
 * Shows the user's saved favourites as a paged, pull-to-refresh list. Each request to the
 * favourite list endpoint fetches 10 items and can be filtered by a type and keyword that the
 * search screen returns. Tapping an item opens a viewer chosen by its favourite type, or plays it
 * in place when it is a voice item; a long press offers to delete that one item. The edit menu
 * toggles a selection mode in which taps build two parallel selections, favourite ids for batch
 * delete and models for forwarding, and a bottom bar acts on them. mPage, hasMore and isLoadMore
 * tie the scroll listener to getMyFavourite, so an idle scroll at the bottom asks for one further
 * page at a time, while toRefresh and search results restart from page 1.
 */
package com.quadania.tw.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.adapter.CollectListAdapter;
import com.quadania.tw.helper.AudioHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.SendToModel;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MineCollectActivity extends BaseActionBarActivity {

    public static final int REQ_FORWARD = 10002;


    /**
     * Pull-to-refresh container; the actual ListView is looked up inside it and kept in mList.
     */
    private PullRefreshLayout mListView;
    /**
     * True while a next-page request is in flight; the scroll listener will not start another
     * until onFinish clears it.
     */
    private boolean isLoadMore = false;
    private boolean isLoadFirst = false;
    /**
     * Copied from the last response's hasMore flag; decides whether the load-more footer is shown
     * and whether scrolling to the bottom fetches another page.
     */
    private boolean hasMore = false;
    /**
     * Backing list shared with the adapter; page 1 replaces its contents and later pages are
     * appended to it.
     */
    private List<CollectModel> mListCollectModel;
    private ListView mList;
    private CollectListAdapter mAdapter;
    /**
     * 1-based page number sent as pageNo; it is advanced before a load-more request and reset to 1
     * for every fresh load.
     */
    private int mPage = 1;
    private View mEmptyView;
    /**
     * Favourite id of the voice item currently playing, or empty when none is playing; the delete
     * methods use it to stop playback of an item being removed.
     */
    private String playAudio;
    private View mFoot;
    private boolean isCollect = false;
    /**
     * Favourite ids picked in selection mode, joined by getIds for the batch-cancel request; kept
     * in step with collectModels by the item click handler.
     */
    private List<String> listIds;
    /**
     * Models picked in selection mode, in the order they were tapped; these are what get
     * forwarded.
     */
    private List<CollectModel> collectModels;
    //弹出底部栏
    private LinearLayout llBottomView;
    private LinearLayout llTransmit;
    private LinearLayout llDelete;
    /**
     * Filter type returned by the search screen and sent as the type parameter; an empty value
     * means no filter.
     */
    private String selectType;
    /**
     * Keyword returned by the search screen and sent as the name parameter.
     */
    private String selectKeyWord;
    private final int REQUEST_SELECT = 10001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_collect, true);
        getSupportActionBar().setTitle(R.string.collect);
        // Builds the views and listeners before the first request, because getMyFavourite writes
        // into the list and adapter created there.
        findViewById();
        // The footer was added before setAdapter so the list is wrapped for footer support; it is
        // removed here until a response reports more pages.
        mList.removeFooterView(mFoot);
        // First page loads without a progress dialog; the pull-to-refresh view and empty hint
        // cover the wait.
        getMyFavourite(false);
    }

    /**
     * Resets paging and selection state, binds the views, and wires the refresh, scroll,
     * bottom-bar, click and long-click handlers.
     */
    private void findViewById() {
        mPage = 1;
        listIds = new ArrayList<>();
        collectModels = new ArrayList<>();
        mListView = (PullRefreshLayout) findViewById(R.id.listCollect);
        mEmptyView = findViewById(R.id.empty_hint);
        llBottomView = (LinearLayout) findViewById(R.id.llBottomView);
        llTransmit = (LinearLayout) findViewById(R.id.llTransmit);
        llDelete = (LinearLayout) findViewById(R.id.llDelete);


        mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
        AbsListView.LayoutParams lp = new AbsListView.
                LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);
        mList = (ListView) mListView.findViewById(R.id.listView);

        // Adding the footer before setAdapter makes ListView wrap the adapter for footers, which
        // older Android releases need before footers can be added again later.
        mList.addFooterView(mFoot);

        mListCollectModel = new ArrayList<CollectModel>();
        mAdapter = new CollectListAdapter(mContext, mListCollectModel);
        mList.setAdapter(mAdapter);
        mAdapter.setListView(mList);
        mListView.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is only allowed when the inner list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Outside selection mode a pull reloads from page 1.
                if (!mAdapter.isVisible()) {
                    toRefresh();
                } else {
                    // In selection mode no reload happens, so the current selections still match
                    // the rows; the spinner is simply dismissed after 200 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.refreshComplete();
                        }
                    }, 200);
                }
            }
        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops at the bottom and no page request is in flight,
                // so a single fling cannot fire several requests.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible && !isLoadMore) {
                    if (hasMore) {
                        mPage++;
                        isLoadMore = true;
                        // Advances mPage before the request, so the response's requestPage matches
                        // it and gets appended.
                        getMyFavourite(false);
                    } else {
                        // With no further pages the footer is taken away instead.
                        mList.removeFooterView(mFoot);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Treats the list as at its end when the last or second-to-last row is visible;
                // e.g. 11 rows in total (10 items plus footer), first visible 3 and 7 visible
                // gives 10 >= 10, which counts as the end.
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });

        llTransmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getIds is empty when nothing is selected, so the action is refused with a hint.
                if (StringUtils.isEmpty(getIds())) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_option_hint), Toast.LENGTH_SHORT).show();
                } else {
                    doCheckBattchSendTo();
                }
            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(getIds())) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_option_hint), Toast.LENGTH_SHORT).show();
                } else {
                    // null with false routes the dialog to the batch delete of every selected id.
                    confirmDeleteDialog(null, false);
                }
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView ivAudio = (ImageView) view.findViewById(R.id.ivAudio);
                // A tap on the footer row yields a null item from the footer-wrapping adapter,
                // which the null check below ignores.
                CollectModel model = (CollectModel) parent.getAdapter().getItem(position);
                if (model == null) {
                    return;
                }
                // In selection mode a tap toggles the row's selection and keeps listIds and
                // collectModels in step with it.
                if (mAdapter.isVisible()) {
                    if (model.isSelected()) {
                        model.setSelected(false);
                        listIds.remove(model.getFavouriteId());
                        collectModels.remove(model);
                    } else {
                        model.setSelected(true);
                        listIds.add(model.getFavouriteId());
                        collectModels.add(model);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A fast repeated tap is dropped so the same viewer is not opened twice.
                    if (Utils.isFastDoubleClick())
                        return;
                    // Set before navigation and passed as the iscollect extra to the image and
                    // news screens.
                    isCollect = true;
                    Intent intent = new Intent();
                    // Square favourites pick a detail screen by theme type; a null or unrecognised
                    // theme type falls back to the article screen.
                    if ("SQUARE".equals(model.getFavouriteType())) {
                        if (model.getThemeType() != null && "ACTIVITY".equals
                                (model.getThemeType())) {
                            intent.setClass(mContext, SquareDetailActivity.class);
                        } else if (model.getThemeType() != null && "ARTICLE".equals
                                (model.getThemeType())) {
                            intent.setClass(mContext,
                                    SquareDetailArticleActivity.class);
                        } else if (model.getThemeType() != null && "ANNOUNMNT".equals
                                (model.getThemeType())) {
                            intent.setClass(mContext,
                                    SquareDetailNoticeActivity.class);
                        } else if (model.getThemeType() != null && "SURVEY".equals
                                (model.getThemeType())) {
                            intent.setClass(mContext,
                                    VoteDisplayDetailActivity.class);
                        } else {
                            intent.setClass(mContext, SquareDetailArticleActivity.class);
                        }
                        intent.putExtra("type", model.getThemeType());
                        intent.putExtra("squareId", model
                                .getSquareId());
                        intent.putExtra("category", model.getCategory());
                        intent.putExtra("companyId", model.getCompanyId());
                        mContext.startActivity(intent);
                    } else if ("IMAGE".equals(model.getFavouriteType())) {
                        // Opens the big-image viewer with a one-image list: the formatted URL for
                        // display, the raw URL alongside it, 100dp thumbnail sizes and index 0.
                        ArrayList<String> gvDealPicUrls = new ArrayList<String>();
                        ArrayList<String> mPicData = new ArrayList<String>();
                        String imageUrl = model.getImageUrl();
                        mPicData.add(imageUrl);
                        gvDealPicUrls.add(StringUtils.getFormatUrl(imageUrl));
                        Intent imageIntent = ConstantParams.getBigImageListIntent(mContext, gvDealPicUrls,
                                mPicData, PxUtils.dip2px(mContext, 100), PxUtils.dip2px(mContext, 100), 0);
                        imageIntent.putExtra("iscollect", isCollect);
                        mContext.startActivity(imageIntent);
                    } else if ("NEWS".equals(model.getFavouriteType())) {
                        intent.setClass(mContext, CommonWebViewActivity.class);
                        intent.putExtra("uuid", model.getUuid());
                        intent.putExtra("iscollect", isCollect);
                        // The news page URL is passed as the intent data for the web view.
                        intent.setData(Uri.parse(model.getUrl()));
                        mContext.startActivity(intent);
                    } else if ("VOICE".equals(model.getFavouriteType())) {
                        // Voice items play in place instead of opening a screen, animating the
                        // tapped row's audio icon.
                        playAudioModel(model, ivAudio);
                    } else if ("FILE".equals(model.getFavouriteType())) {
                        intent.setClass(mContext, CollectFilePreviewActivity.class);
                        // File favourites hand the whole model to the preview screen, tagged as
                        // coming from the favourites list.
                        intent.putExtra("collect", model);
                        intent.putExtra("from", FindConstant.FROM_COLLECT);
                        mContext.startActivity(intent);
                    } else if ("VIDEO".equals(model.getFavouriteType())) {
                        Intent videoIntent = new Intent(mContext, VideoPreviewActivity.class);
                        videoIntent.putExtra("model", new VideoFileModel(model));
                        mContext.startActivity(videoIntent);
                        // Video opens with a zoom-in enter animation and no exit animation.
                        overridePendingTransition(R.anim.zoom_in, 0);
                    }
                }
            }
        });

        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press deletes just the pressed item, in or out of selection mode;
                // returning true stops a normal click from also firing.
                CollectModel model = (CollectModel) parent.getAdapter().getItem(position);
                if (model == null) {
                    return false;
                }
                confirmDeleteDialog(model, true);
                return true;
            }
        });


    }

    /**
     * Forwards the selection, first turning the media ids of image, file and video items into IM
     * file ids; any selected voice item cancels the whole forward with a hint.
     */
    private void doCheckBattchSendTo() {
        StringBuilder stringBuilder = new StringBuilder("");
        if (collectModels != null) {
            Iterator<CollectModel> cIterator = collectModels.iterator();
            while (cIterator.hasNext()) {
                CollectModel cm = cIterator.next();
                // Types other than video, file and image need no id conversion; of those, only
                // voice stops the loop.
                if (!"VIDEO".equals(cm.getFavouriteType()) && !"FILE".equals(cm.getFavouriteType())
                        && !"IMAGE".equals(cm.getFavouriteType())) {
                    if ("VOICE".equals(cm.getFavouriteType())) {
                        ToastUtils.show(mContext, R.string.collect_send_voice_hint, Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    // A comma goes before every media id but the first, so the id list never
                    // ends with a trailing comma.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(cm.getMediaId());
                }
            }

            // Example: selecting an IMAGE with media id m1, a NEWS item and a FILE with m2 sends
            // "m1,m2"; selecting only news or square items skips the request and forwards at once.
            if (!TextUtils.isEmpty(stringBuilder)) {
                HttpDataHelper.httpMediaIds2FileIds(true, new HttpDataHelper.HttpGetDataResponseListener() {
                    @Override
                    public void getData(JSONObject payload) {
                        // The response content is read as a map from media id to file id, and each
                        // selected model gets the value found under its media id.
                        JSONObject obj = payload.optJSONObject("content");
                        if (obj != null) {
                            for (CollectModel cm : collectModels) {
                                String mediaId = cm.getMediaId();
                                cm.setImFileId(obj.optString(mediaId));
                            }
                        }
                        // Forwarding waits for the conversion so the send models carry the file
                        // ids.
                        doBattchSendTo();
                    }
                }, mContext, stringBuilder.toString());
            } else {
                doBattchSendTo();
            }
        }
    }

    /**
     * Converts the selected models into send models and opens the recipient picker with them as a
     * parcelable list.
     */
    private void doBattchSendTo() {
        ArrayList<SendToModel> sendToModels = SendToModel.generateSendToModelFromCollectList
                (collectModels, mContext);
        Intent intent = new Intent(mContext, SendToActivity.class);
        intent.putParcelableArrayListExtra("modelList", sendToModels);
        mContext.startActivity(intent);
    }

    public void playAudioModel(final CollectModel model, final ImageView ivAudio) {
        LogUtils.e("anl", "model.getImageUrl()============="+model.getImageUrl());
        // The audio source is the model's imageUrl; it is passed both as the source and as the
        // trailing argument.
        AudioHelper.playAudio(this, model.getImageUrl(), new onPlayerAudioEventLisenter() {
            @Override
            public void onStartAudioPlayer(String fullUrl) {
                // Records which favourite is playing so a delete of that item can stop it first.
                playAudio = model.getFavouriteId();
                // Swaps the row icon to the frame animation and starts it; the cast needs the
                // drawable set from that animation resource.
                ivAudio.setImageResource(R.anim.audio_from_anim);
                AnimationDrawable anim = (AnimationDrawable) ivAudio.getDrawable();
                anim.start();
            }

            @Override
            public void onEndAudioPlayer(String fullUrl) {
                playAudio = "";
                // Restores the static speaker icon once playback ends.
                ivAudio.setImageResource(R.drawable.ic_from_audio_normal);
            }

            @Override
            public void onFailAudioPlayer(String fullUrl) {
                playAudio = "";
            }
        }, model.getImageUrl());
    }

    /**
     * Asks for confirmation, then deletes either the given model (flag true) or every selected id
     * (flag false).
     */
    private void confirmDeleteDialog(final CollectModel model, final boolean flag) {
        DialogUtils.createNormalDialog(mContext, 0, getResources().getString(R.string
                        .kindly_reminder), getResources().getString(R.string.collect_notice), getResources()
                        .getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag) {
                            deleteModel(model);
                        } else {
                            deleteManyModels();
                        }
                        dialog.dismiss();
                    }
                }, getResources().getString(R.string.cancel),
                null).show();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops whenever the screen stops being visible, including when one of the
        // viewers is opened.
        AudioHelper.stopPlayAudio(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on every invalidation so the edit and normal menus
        // never stack.
        if (menu != null) {
            menu.clear();
        }
        // Menus appear only when there are items or a search filter is active, so a filter that
        // returned nothing can still be changed.
        if (mAdapter.getCount() > 0 || !TextUtils.isEmpty(selectType)) {
            // Selection mode shows the edit menu with its edit icon; normal mode shows search and
            // the edit entry.
            if (mAdapter.isVisible()) {
                getMenuInflater().inflate(R.menu.find_enter_menu, menu);
                menu.findItem(R.id.edit_find_menu).setIcon(R.drawable.edit);
            } else {
                getMenuInflater().inflate(R.menu.collect_menu, menu);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back in selection mode leaves that mode and drops all selections instead of
                // closing the screen.
                if (mAdapter.isVisible()) {
                    mAdapter.setVisible(!mAdapter.isVisible());
                    llBottomView.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    supportInvalidateOptionsMenu();
                    initState();
                    listIds.clear();
                    collectModels.clear();
                } else {
                    finish();
                }
                break;
            case R.id.collect_search:
                // Returns false on a fast double tap so the search screen is not started twice.
                if (Utils.isFastDoubleClick())
                    return false;
                Intent intent = new Intent(mContext, CollectSearchActivity.class);
                // Passes the current filter so the search screen can show it.
                intent.putExtra("selectType", selectType);
                intent.putExtra("selectKeyWord", selectKeyWord);
                startActivityForResult(intent, REQUEST_SELECT);
                break;

            case R.id.collect_set:
            case R.id.edit_find_menu:
                // Toggles selection mode; the bottom bar follows it, and leaving the mode clears
                // every row's selected flag.
                mAdapter.setVisible(!mAdapter.isVisible());
                if (mAdapter.isVisible()) {
                    llBottomView.setVisibility(View.VISIBLE);
                } else {
                    llBottomView.setVisibility(View.GONE);
                    initState();
                }

                // Selections are dropped on both entering and leaving the mode, so each edit
                // session starts empty.
                listIds.clear();
                collectModels.clear();

                mAdapter.notifyDataSetChanged();
                supportInvalidateOptionsMenu();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    /**
     * Clears the selected flag on every item held by the adapter, so no rows show as checked after
     * leaving selection mode.
     */
    private void initState() {
        if (mAdapter != null && mAdapter.getItems() != null && mAdapter.getItems().size() > 0) {
            for (CollectModel model : mAdapter.getItems()) {
                model.setSelected(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the search screen changes the filter.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT) {
            if (data != null) {
                // Each extra replaces its filter only when present; a result with no data clears
                // both filters.
                if (data.hasExtra("selectType")) {
                    selectType = data.getStringExtra("selectType");
                }
                if (data.hasExtra("selectKeyWord")) {
                    selectKeyWord = data.getStringExtra("selectKeyWord");
                }
            } else {
                selectType = "";
                selectKeyWord = "";
            }
            // A new filter always reloads from page 1, this time with a progress dialog.
            mPage = 1;
            getMyFavourite(true);
        }
    }

    /**
     * Requests page mPage, with the optional type and name filters, and on success merges it into
     * the list, updates the footer and adapter, and refreshes the menu.
     */
    private void getMyFavourite(boolean isShowDialog) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/favourite/list.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("pageNo", mPage + "");
            params.put("pageSize", "10");
            // Captures the page this request was built for, so the response can be compared with
            // mPage when it arrives.
            final int requestPage = mPage;
            if (!StringUtils.isEmpty(selectType)) {
                params.put("type", StringUtils.checkNull(selectType));
            }
            if (!StringUtils.isEmpty(selectKeyWord)) {
                params.put("name", StringUtils.checkNull(selectKeyWord));
            }
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext,
                    isShowDialog, mContext.getString(R.string.operating), true) {

                @Override
                public void onStart() {
                    super.onStart();
                    // Marks a first-page load.
                    if (mPage == 1) {
                        isLoadFirst = true;
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String content) {
                    super.onSuccess(statusCode, header, content);
                    // Skips the result when the page it asked for is no longer the current page,
                    // i.e. a load-more scroll raced a first-page refresh; a stale next page is
                    // then not appended onto the freshly cleared list.
                    if (requestPage == mPage) {
                        JSONObject obj = XHttpHelper.checkError(mContext, content);
                        if (obj != null) {
                            // Page 1 replaces the list; later pages are appended.
                            if (mPage == 1) {
                                mListCollectModel.clear();
                            }
                            hasMore = obj.optBoolean("hasMore");
                            JSONArray arr = obj.optJSONArray("list");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<CollectModel>>() {
                            }.getType();
                            if (arr != null) {
                                // Gson maps each element of the list array onto CollectModel; a
                                // missing list leaves the items unchanged apart from the page-1
                                // clear.
                                List<CollectModel> mListCollect = gson.fromJson(arr.toString(), listType);
                                mListCollectModel.addAll(mListCollect);
                            }
                            // The footer is removed first because ListView would add a second copy
                            // if it were already attached.
                            mList.removeFooterView(mFoot);
                            if (hasMore) {
                                mList.addFooterView(mFoot);
                            } else {
                                mList.removeFooterView(mFoot);
                            }
                            mAdapter.updateData(mListCollectModel);
                            mAdapter.notifyDataSetChanged();
                            // The empty hint is bound to the list once a response has been parsed.
                            mList.setEmptyView(mEmptyView);
                            hideNetErrorPage();
                        } else {
                            // A response that checkError rejects is handled like a network
                            // failure.
                            showNetErrorPage();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String content, Throwable arg3) {
                    super.onFailure(statusCode, header, content, arg3);
                    showNetErrorPage();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Clears isLoadMore so the next idle scroll at the bottom can request another
                    // page, ends the refresh spinner and refreshes the menu, whose content depends
                    // on the item count.
                    isLoadMore = false;
                    isLoadFirst = false;
                    mListView.refreshComplete();
                    supportInvalidateOptionsMenu();
                }
            });
        } else {
            // Without a connection no request is made, so the spinner is stopped here directly.
            mListView.refreshComplete();
            showNetErrorPage();
        }
    }

    /**
     * The full-screen error page is shown only when nothing is listed yet; with items already on
     * screen they stay visible.
     */
    private void showNetErrorPage() {
        if (mListCollectModel == null || mListCollectModel.size() == 0) {
            showNetErrorPage(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reloads the current mPage with a progress dialog.
                    getMyFavourite(true);
                }
            });
        }
    }

    /**
     * 删除单个对象**
     */
    public void deleteModel(final CollectModel collectModel) {
        String id = "";
        // A null model leaves the id empty and skips the audio check.
        if (collectModel != null) {
            id = collectModel.getFavouriteId();
            if (!TextUtils.isEmpty(playAudio)) {
                // If the voice item being deleted is the one playing, playback stops before the
                // request.
                if (collectModel.getFavouriteId().equals(playAudio)) {
                    AudioHelper.stopPlayAudio(this);
                }
            }
        }
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/favourite/cancel.json");
            params.put("targetId", id);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext,
                    false, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String content) {
                    super.onSuccess(statusCode, header, content);
                    JSONObject obj = XHttpHelper.checkError(mContext, content);
                    if (obj != null) {
                        // On success the item is removed locally instead of reloading the list.
                        mListCollectModel.remove(collectModel);
                        mAdapter.updateData(mListCollectModel);
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, getResources().getString(R.string.delete_collect_success),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 批量删除**
     */
    public void deleteManyModels() {
        if (!TextUtils.isEmpty(playAudio)) {
            // Exact match against the selected ids.
            if (listIds.contains(playAudio)) {
                AudioHelper.stopPlayAudio(this);
            }
        }
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/favourite/batch-cancel.json");
            // The server gets the selected favourite ids as one comma-separated string.
            params.put("ids", getIds());
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String content) {
                    super.onSuccess(statusCode, header, content);
                    JSONObject obj = XHttpHelper.checkError(mContext, content);
                    if (obj != null) {
                        // After a batch delete the list reloads from page 1; selection mode stays
                        // on with the selections cleared.
                        toRefresh();
                        Toast.makeText(mContext, getResources().getString(R.string.delete_success),
                                Toast.LENGTH_SHORT).show();
                        listIds.clear();
                        collectModels.clear();
                    }
                }
            });
        }
    }

    /**
     * Joins listIds with commas: ["a","b"] builds "a,b," and the substring trims it to "a,b"; no
     * ids gives "".
     */
    private String getIds() {
        String ids = "";
        if (listIds != null && listIds.size() > 0) {
            int size = listIds.size();
            for (int i = 0; i < size; i++) {
                ids += listIds.get(i) + ",";
            }
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Reloads the list from page 1 without a progress dialog; used by pull-to-refresh and after a
     * batch delete.
     */
    private void toRefresh() {
        // Set before the request; a load-more already in flight then no longer matches mPage and
        // its page is discarded.
        isLoadFirst = true;
        mPage = 1;
        getMyFavourite(false);
    }

}
