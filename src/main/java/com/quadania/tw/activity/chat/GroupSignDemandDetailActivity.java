/*
 * Shows one group sign-in request, with its detail header, its attachments and two paged member
 * lists: members who have signed and members who have not. A member can sign with their current
 * location, and the creator can remind, edit or delete the request. onCreate reads the request id
 * and starts the detail request and the first page of both lists. The detail response fills model,
 * and initData renders the header from it. The list responses fill mSignedMemberData and
 * mNoSignMemberData, and a single adapter swaps between them by tab. Signing runs checkSigned,
 * then a one-shot AMap fix, then the sign request, with one counted progress dialog covering both
 * steps.
 */
package com.quadania.tw.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.component.media.MediaManager;
import com.quadania.component.span.SpanBuilder;
import com.quadania.component.span.SpanLinkMovementMethod;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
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
import com.quadania.tw.adapter.group.GroupSignMemberAdapter;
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
import com.quadania.tw.model.group.GroupMemberSignInfo;
import com.quadania.tw.model.group.GroupSignDemandModel;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.EmptyHintView;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.MyGridView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSignDemandDetailActivity extends BaseActionBarActivity implements View.OnClickListener {

	private ListView mSignListView;
	private MyGridView mPicGrid;
	private List<String> mPicData;
	private SquareDetailGridAdapter mPicAdapter;
	private MyEditListView commonAddListview;
	private CommonAddListAdapter commonAddListAdapter;
	private ImageView ivLogo;
	private TextView tvTitle;
	private TextView tvDate;
	private TextView tvBrief;
	private TextView tvBriefTitle;
	private CustomTextView tvBriefContent;
	private ImageView ivSiglePhoto;
	private TextView tvReceiverGroup;
	private TextView tvEndTime;
	private TextView tvSignAddressTitle;
	private TextView tvSignAddress;
	private List<CommonAddModel> commonAddModels;
	private RadioGroup mListRadioGroup;
	private RadioGroup mTopRadioGroup;
	private Button mBtnSign;
	private Button mBtnRemind;
	private View mBtnRoot;
	private GroupSignDemandModel model;
	private String mSignRequestId;
	private DisplayImageOptions options;
	private ProgressDialog mDialog;
	private LayoutInflater mInflater;
	private View mHeader;
	private View mFoot;
	private EmptyHintView mEmptyHintView;
	private View mRoot;
	private View mTopTabView;
	private View mListTabView;

	/**
	 * Both lists are owned here and handed to the adapter by reference. A refresh response clears
	 * and refills the list in place, while a load-more response appends to it.
	 */
	private List<GroupMemberSignInfo> mSignedMemberData;
	private List<GroupMemberSignInfo> mNoSignMemberData;
	/**
	 * Ids of members reminded one at a time during this screen's life. The set and hasOneReminded
	 * are passed together to the adapter so rows can show their reminded state. hasOneReminded
	 * turns true only after a remind-all request (no user id) succeeds.
	 */
	private Set<String> hasRemindIdSet;
	private boolean hasOneReminded;
	private GroupSignMemberAdapter mSignMemberAdapter;

	/**
	 * Paging state for each tab: suffix 1 is the signed tab and suffix 2 the unsigned tab. A page
	 * index is advanced before a load-more request and stepped back if that request fails, so
	 * after a failure it again names the last page actually held.
	 */
	private int pageIndex1 = 1;
	private int pageIndex2 = 1;
	private final int pageSize = 10;
	/**
	 * The hasMore flags come from comparing the page index with the server's totalPage. The
	 * isLoading flags make getHttpSignMemberInfo drop a second request for a tab while one is
	 * still in flight.
	 */
	private boolean hasMore1, hasMore2;
	private boolean isLoading1, isLoading2;

	/**
	 * FOOT_SHOW and FOOT_HIDE are message codes for handler. REQUEST_EDIT is the request code for
	 * the edit screen and is also a case in handler.
	 */
	private final static int FOOT_SHOW = 101;
	private final static int FOOT_HIDE = 102;
	private final static int REQUEST_EDIT = 0x1001;
	/**
	 * Tab on screen: 1 is signed and 2 is unsigned. Paging, the footer, the empty hint and button
	 * visibility all follow this value.
	 */
	private int mCurrentShow = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_sign_demand_detail, true);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		setTitle(R.string.group_detail_sign_demand_detail);

		mSignedMemberData = new ArrayList<GroupMemberSignInfo>();
		mNoSignMemberData = new ArrayList<GroupMemberSignInfo>();
		hasRemindIdSet = new HashSet<String>();

		// When this extra is empty, none of the requests below start and the root view stays
		// hidden.
		mSignRequestId = getIntent().getStringExtra("id");

		initView();
		// model is still null here, so this call renders nothing. The real render happens when the
		// detail response arrives.
		initData();

		if (!TextUtils.isEmpty(mSignRequestId)) {
			// Plain titles are set first. A refresh response later appends the total count, giving
			// a label such as the signed title followed by (12).
			setTabTitleText(mContext.getString(R.string.group_detail_tab_signed), 1);
			setTabTitleText(mContext.getString(R.string.group_detail_tab_no_sign), 2);
			getGroupSignDetail(true);
			getHttpSignMemberInfo(true, 1);
			getHttpSignMemberInfo(true, 2);
		}
	}

	private void initView() {
		mInflater = LayoutInflater.from(this);

		mRoot = findViewById(R.id.root);
		// Hidden until initData has a model to show.
		mRoot.setVisibility(View.GONE);
		mSignListView = (ListView) findViewById(R.id.listView);
		mTopTabView = findViewById(R.id.radio_tab_top);
		mTopRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mBtnSign = (Button)findViewById(R.id.btn_sign);
		mBtnRemind = (Button)findViewById(R.id.btn_remind);
		mBtnRoot = findViewById(R.id.action_btn);

		mBtnSign.setOnClickListener(this);
		mBtnRemind.setOnClickListener(this);

		// The pinned tab bar starts invisible. doSwitchTab reveals it once the in-list tab bar has
		// scrolled up to its position.
		mTopTabView.setVisibility(View.INVISIBLE);

		// The header carries the request detail and the in-list tab bar, so both scroll together
		// with the member rows.
		mHeader = mInflater.inflate(R.layout.group_sign_header_common_view, null);
		mSignListView.addHeaderView(mHeader);

		// The footer is added once here; checkMore later removes it or re-adds it through handler.
		mFoot = mInflater.inflate(R.layout.list_load_more, null);
		mSignListView.addFooterView(mFoot);

		// The adapter starts on the signed list, matching mCurrentShow = 1. The flag is true with
		// signed data and false with unsigned data, as in every updateData call in this class.
		mSignMemberAdapter = new GroupSignMemberAdapter(mContext, mSignedMemberData, true);
		mSignListView.setAdapter(mSignMemberAdapter);

		mEmptyHintView = (EmptyHintView) mHeader.findViewById(R.id.empty_hint);
		mListTabView = mHeader.findViewById(R.id.radio_tab);
		mListRadioGroup = (RadioGroup) mHeader.findViewById(R.id.radio_group);

		ivLogo = (ImageView) mHeader.findViewById(R.id.ivLogo);
		tvTitle = (TextView) mHeader.findViewById(R.id.tvTitle);
		tvBrief = (TextView) mHeader.findViewById(R.id.tvBrief);
		tvDate = (TextView) mHeader.findViewById(R.id.tvDate);
		tvBriefTitle = (TextView) mHeader.findViewById(R.id.tvBriefTitle);
		tvBriefTitle.setVisibility(View.GONE);
		tvBriefContent = (CustomTextView) mHeader.findViewById(R.id.tvBriefContent);
		tvBriefContent.setSelfLinkMask(Linkify.ALL);
		ivSiglePhoto = (ImageView) mHeader.findViewById(R.id.ivSiglePhoto);
		ivSiglePhoto.setMaxWidth(PxUtils.getDeviceWidth());
		tvReceiverGroup = (TextView) mHeader.findViewById(R.id.tvGroup);
		tvEndTime = (TextView)mHeader.findViewById(R.id.end_time);
		tvSignAddressTitle = (TextView) mHeader.findViewById(R.id.sign_address_title);
		tvSignAddress = (TextView)mHeader.findViewById(R.id.sign_address);
		mPicGrid = (MyGridView) mHeader.findViewById(R.id.gvPhoto);

		commonAddModels = new ArrayList<CommonAddModel>();
		commonAddListview = (MyEditListView) mHeader.findViewById(R.id.commonAddListview);

		commonAddListAdapter = new CommonAddListAdapter(this, commonAddModels,
				null);
		commonAddListview.setAdapter(commonAddListAdapter);
		// Attachment rows open different screens by type; see MyOnItemClick.
		commonAddListview.setOnItemClickListener(new MyOnItemClick());

		mPicData = new ArrayList<String>();
		mPicAdapter = new SquareDetailGridAdapter(mContext);
		mPicAdapter.addItems(mPicData);
		mPicGrid.setAdapter(mPicAdapter);

		// The in-list group decides the tab and mirrors the choice into the top group. The top
		// group has no change listener of its own, so the mirroring does not loop. The three
		// checks then refresh the footer, the buttons and the empty hint for the new tab.
		mListRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				mTopRadioGroup.check(checkedId);

				switch (checkedId) {
					case R.id.rb_1:
						mCurrentShow = 1;
						mSignMemberAdapter.updateData(mSignedMemberData, true);
						break;
					case R.id.rb_2:
						mCurrentShow = 2;
						mSignMemberAdapter.updateData(mNoSignMemberData, false);
						break;
				}
				checkMore();
				checkBtnVisible();
				checkEmpty();
			}
		});
		// Clicks on the pinned tab bar are forwarded to the in-list group, so the single listener
		// above handles both bars.
		mTopRadioGroup.findViewById(R.id.rb_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListRadioGroup.check(R.id.rb_1);
			}
		});
		mTopRadioGroup.findViewById(R.id.rb_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListRadioGroup.check(R.id.rb_2);
			}
		});

		initListScrollEvent();

		mSignMemberAdapter.setOnRemindClickListener(new GroupSignMemberAdapter.OnRemindClickListener() {
			@Override
			public void onRemind(int postion) {
				// The position is read against mNoSignMemberData, because remind rows belong to
				// the unsigned list. A row remind sends that member's user id, unlike the
				// remind-all button, which sends none.
				GroupMemberSignInfo model = mNoSignMemberData.get(postion);
				remindGroupSign(model.getUserId());
			}
		});

	}

	/**
	 * A disabled button shows the ended text in place of the sign text.
	 */
	private void setSignBtnEnable(boolean enable) {
		mBtnSign.setEnabled(enable);
		mBtnSign.setText(enable ? R.string.sign : R.string.group_sign_end_hint);
	}

	/**
	 * Keeps the labels of the pinned and in-list tab bars identical. A tabIndex other than 1 or 2
	 * changes nothing.
	 */
	private void setTabTitleText(String text, int tabIndex) {
		if (tabIndex == 1) {
			RadioButton tRb1 = (RadioButton) mTopRadioGroup.findViewById(R.id.rb_1);
			RadioButton lRb1 = (RadioButton) mListRadioGroup.findViewById(R.id.rb_1);
			tRb1.setText(text);
			lRb1.setText(text);
		} else if (tabIndex == 2) {
			RadioButton tRb2 = (RadioButton) mTopRadioGroup.findViewById(R.id.rb_2);
			RadioButton lRb2 = (RadioButton) mListRadioGroup.findViewById(R.id.rb_2);
			tRb2.setText(text);
			lRb2.setText(text);
		}
	}

	private void initListScrollEvent() {
		mSignListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Recomputed on every scroll but acted on only when scrolling settles to idle, so a
			// single fling asks for at most one page.
			boolean mLastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {
					if (mLastItemVisible) {
						switch (mCurrentShow) {
							case 1:
								// The page index is advanced here, before the request.
								// getHttpSignMemberInfo, called with refresh false, sends that
								// page and steps the index back if the load fails.
								if (hasMore1 && !isLoading1) {
									pageIndex1++;
									getHttpSignMemberInfo(false, mCurrentShow);
								}
								break;
							case 2:
								if (hasMore2 && !isLoading2) {
									pageIndex2++;
									getHttpSignMemberInfo(false, mCurrentShow);
								}
								break;
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// totalItemCount includes the header and the footer, and the minus one lets the
				// trigger fire as soon as the item before the last is on screen. Example: a
				// header, 10 rows and a footer give 12 items; with first 3 and 9 visible, 3 + 9 =
				// 12, which is at least 11, so the value is true.
				mLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

				// Runs on every scroll so the pinned tab bar tracks the header's position.
				doSwitchTab();

			}
		});
	}

	/**
	 * Loads one page of a member tab. With refresh true it resets the tab to page 1, replaces the
	 * list and retitles the tab with the total count. With refresh false it appends the page the
	 * scroll listener already chose. A request for a tab that is already loading returns at once.
	 */
	private void getHttpSignMemberInfo(final boolean refresh, final int tabIndex) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = "";
			int currentPage = pageIndex1;
			if (tabIndex == 1) {
				// Returning here leaves the page index untouched. The scroll listener advances the
				// index only when the tab is not loading, so the two stay in step.
				if (isLoading1) {
					return;
				}
				if (refresh) {
					pageIndex1 = 1;
				}
				url = URLList.getFullUrl("/rest/group/sign/list-sign.json");
				// Set before the request goes out and cleared in onFinish, which runs after both
				// success and failure.
				isLoading1 = true;
				currentPage = pageIndex1;
			} else if (tabIndex == 2) {
				if (isLoading2) {
					return;
				}
				if (refresh) {
					pageIndex2 = 1;
				}
				url = URLList.getFullUrl("/rest/group/sign/list-no-sign.json");
				isLoading2 = true;
				currentPage = pageIndex2;
			}
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("signRequestId", mSignRequestId);
			params.put("currentPage", currentPage);
			params.put("pageSize", pageSize);

			XHttpClient.get(url, params, new XHttpHandler(mContext, false,
					mContext.getString(R.string.loading), true) {
				// Records that the response carried a content object. onFinish uses it to decide
				// whether a load-more page counts as fetched.
				private boolean mLoaded;

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);

					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						JSONObject content = payload.optJSONObject("content");
						if (content != null) {
							mLoaded = true;
							// optInt returns 0 when a field is missing, and a totalPage of 0 makes
							// hasMore false.
							int totalPage = content.optInt("totalPage");
							int totalCount = content.optInt("totalCount");

							if (tabIndex == 1) {
								// Example: page 2 of totalPage 3 gives true and keeps the footer;
								// page 3 of 3 gives false and the footer is removed.
								hasMore1 = pageIndex1 < totalPage;
							} else if (tabIndex == 2) {
								hasMore2 = pageIndex2 < totalPage;
							}

							Type listType = new TypeToken<ArrayList<GroupMemberSignInfo>>() {}.getType();
							JSONArray resultList = content.optJSONArray("resultList");
							List<GroupMemberSignInfo> getList = null;

							if (resultList != null) {
								getList = new Gson().fromJson(resultList.toString(), listType);
							}

							// When resultList is absent, the list and the tab title keep their old
							// contents even on refresh, although mLoaded is already true.
							if (getList != null) {
								if (tabIndex == 1) {
									// Clearing only on refresh keeps earlier pages when loading
									// more. On refresh the title also gets the total count, for
									// example 12 gives a label ending in (12).
									if (refresh) {
										mSignedMemberData.clear();
										setTabTitleText(mContext.getString(R.string.group_detail_tab_signed)
												+ "(" + totalCount + ")", 1);
									}
									mSignedMemberData.addAll(getList);
									// The adapter follows only the tab on screen. The other list
									// is updated in memory and shown when the radio listener
									// switches tabs.
									if (mCurrentShow == tabIndex) {
										mSignMemberAdapter.updateData(mSignedMemberData, true);
									}
								} else if (tabIndex == 2) {
									if (refresh) {
										mNoSignMemberData.clear();
										setTabTitleText(mContext.getString(R.string.group_detail_tab_no_sign)
												+ "(" + totalCount + ")", 2);
									}
									mNoSignMemberData.addAll(getList);
									if (mCurrentShow == tabIndex) {
										mSignMemberAdapter.updateData(mNoSignMemberData, false);
									}

									// The remind-all button is enabled only while unsigned members
									// exist and no remind-all has succeeded yet.
									checkRemindEnable(!hasOneReminded && !mNoSignMemberData.isEmpty());
								}
							}
						}
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// A failed load-more steps the index back to the last fetched page, so the
					// next scroll retries the same page. A refresh needs no rollback because it
					// always starts at page 1.
					if (!refresh && !mLoaded) {
						if (tabIndex == 1) {
							pageIndex1--;
						} else if (tabIndex == 2) {
							pageIndex2--;
						}
					}
					// The loading flag must be cleared before checkEmpty, which keeps the empty
					// hint hidden while a tab is still loading.
					if (tabIndex == 1) {
						isLoading1 = false;
					} else if (tabIndex == 2) {
						isLoading2 = false;
					}
					checkMore();
					checkEmpty();
				}
			});
		} else if (!refresh) {
			// With no network, no request is sent, so the page the scroll listener advanced is
			// stepped back here.
			if (tabIndex == 1) {
				pageIndex1--;
			} else if (tabIndex == 2) {
				pageIndex2--;
			}
		}
	}

	/**
	 * The empty hint sits inside the header and shows only when the current tab's list is empty
	 * and its request has finished. This keeps the hint off a list that is still waiting for its
	 * first page. List dividers are removed while the hint shows.
	 */
	private void checkEmpty() {
		switch (mCurrentShow) {
			case 1:
				if (mSignedMemberData.isEmpty() && !isLoading1) {
					mEmptyHintView.setData(1, R.string.list_empty_hint_signed_member);
					mEmptyHintView.setVisibility(View.VISIBLE);
					mSignListView.setDivider(mContext.getResources().getDrawable(R.drawable.tw_null));
					mSignListView.setDividerHeight(0);
				} else {
					mEmptyHintView.setVisibility(View.GONE);
					mSignListView.setDivider(mContext.getResources().getDrawable(R.color.tw_divider_color));
					mSignListView.setDividerHeight(1);
				}
				break;
			case 2:
				if (mNoSignMemberData.isEmpty() && !isLoading2) {
					mEmptyHintView.setData(1, R.string.list_empty_hint_unsign_member);
					mEmptyHintView.setVisibility(View.VISIBLE);
					mSignListView.setDivider(mContext.getResources().getDrawable(R.drawable.tw_null));
					mSignListView.setDividerHeight(0);
				} else {
					mEmptyHintView.setVisibility(View.GONE);
					mSignListView.setDivider(mContext.getResources().getDrawable(R.color.tw_divider_color));
					mSignListView.setDividerHeight(1);
				}
				break;
		}
	}

	/**
	 * Footer changes are posted through handler, so they run on the main looper after the current
	 * callback, rather than directly here.
	 */
	private void checkMore() {
		switch (mCurrentShow) {
			case 1:
				if (hasMore1) {
					handler.obtainMessage(FOOT_SHOW).sendToTarget();
				} else {
					handler.obtainMessage(FOOT_HIDE).sendToTarget();
				}
				break;
			case 2:
				if (hasMore2) {
					handler.obtainMessage(FOOT_SHOW).sendToTarget();
				} else {
					handler.obtainMessage(FOOT_HIDE).sendToTarget();
				}
				break;
		}
	}

	/**
	 * Compares screen positions of the two tab bars. The pinned bar becomes visible once the
	 * in-list bar's top edge has reached or passed the pinned bar's top; in every other case it is
	 * made invisible.
	 */
	private void doSwitchTab() {
		Rect rectListTab = new Rect();
		mListTabView.getGlobalVisibleRect(rectListTab);
		Rect rectTopTab = new Rect();
		mTopTabView.getGlobalVisibleRect(rectTopTab);

		if (rectListTab.top <= rectTopTab.top) {
			mTopTabView.setVisibility(View.VISIBLE);
		} else {
			if (rectListTab.bottom > rectTopTab.bottom) {
				mTopTabView.setVisibility(View.INVISIBLE);
			} else {
				mTopTabView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Renders model into the header, and does nothing while model is null. The picture and
	 * attachment lists are cleared first, so running it again after an edit or a refresh does not
	 * duplicate entries.
	 */
	private void initData() {
		if (model != null) {
			mRoot.setVisibility(View.VISIBLE);
			mPicData.clear();
			commonAddModels.clear();

			List<String> imageUrls = model.getImageUrls();
			if (imageUrls != null && !imageUrls.isEmpty()) {
				// Two or more images go in the grid. A single image goes in the single-photo view,
				// whose width initView capped at the device width.
				if (imageUrls.size() > 1) {
					mPicGrid.setVisibility(View.VISIBLE);
					ivSiglePhoto.setVisibility(View.GONE);
					mPicData.addAll(model.getImageUrls());
					mPicAdapter.removeAllItems();
					mPicAdapter.addItems(mPicData);
					mPicAdapter.notifyDataSetChanged();
				} else {
					mPicGrid.setVisibility(View.GONE);
					ivSiglePhoto.setVisibility(View.VISIBLE);
					final String singleUrl = imageUrls.get(0);
					ImageLoader.getInstance().loadImage(singleUrl, options,
							new TWImageLoadingListener(GroupSignDemandDetailActivity.this, ivSiglePhoto) {});
					ivSiglePhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the single photo opens the large-image screen using the
							// formatted url and a 100dp size.
							Intent intent = ConstantParams.getBigImageIntent(mContext, StringUtils.getFormatUrl(singleUrl),
									singleUrl, PxUtils.dip2px(mContext, 100), PxUtils.dip2px(mContext, 100));
							mContext.startActivity(intent);
						}
					});
				}
			} else {
				mPicGrid.setVisibility(View.GONE);
				ivSiglePhoto.setVisibility(View.GONE);
			}

			// The avatar goes through imageLoadListener, which replaces the loaded bitmap with a
			// small drawable.
			ImageLoader.getInstance().displayImage(model.getThumbAvatarUrl(), ivLogo, options, imageLoadListener);
			tvTitle.setText(model.getDigest());
			// An empty creator name, content or group name leaves whatever text the view already
			// had.
			if(!TextUtils.isEmpty(model.getCreateUserName())){
				tvBrief.setText(model.getCreateUserName());
			}
			tvDate.setText(DateUtils.getFromatDateFromLong2(model.getCreateTime()));
			if (!TextUtils.isEmpty(model.getContent())) {
				tvBriefContent.setText(model.getContent());
			}

			if(!TextUtils.isEmpty(model.getGroupName())){
				tvReceiverGroup.setText(getString(R.string.receiver_group) + " : " + model.getGroupName());
			}

			// The address title and the address each become a clickable span that opens the map.
			// Both spans build the same location: signX as latitude, signY as longitude, zoom 18.
			if (!TextUtils.isEmpty(model.getSignAddressTitle())) {
				SpanBuilder builder = new SpanBuilder("");
				builder.appendSpan(model.getSignAddressTitle(), new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						CardLocation location = new CardLocation();
						location.setLatitude(model.getSignX());
						location.setLongitude(model.getSignY());
						location.setLocationName(model.getSignAddress());
						location.setLocationTitle(model.getSignAddressTitle());
						location.setZoom(18);
						Intent intent = new Intent(mContext, MapLocationShowActivity.class);
						intent.putExtra("location", location);
						mContext.startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor("#5E7CA3"));
						ds.setUnderlineText(false);
					}
				});
				tvSignAddressTitle.setText(builder);
				tvSignAddressTitle.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());
			}

			if(!TextUtils.isEmpty(model.getSignAddress())){
				SpanBuilder builder = new SpanBuilder("");
				builder.appendSpan(model.getSignAddress(), new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						CardLocation location = new CardLocation();
						location.setLatitude(model.getSignX());
						location.setLongitude(model.getSignY());
						location.setLocationName(model.getSignAddress());
						location.setLocationTitle(model.getSignAddressTitle());
						location.setZoom(18);
						Intent intent = new Intent(mContext, MapLocationShowActivity.class);
						intent.putExtra("location", location);
						mContext.startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor("#5E7CA3"));
						ds.setUnderlineText(false);
					}
				});
				tvSignAddress.setText(builder);
				tvSignAddress.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());
			}

			tvEndTime.setText(getString(R.string.sign_end_time) + " : " + DateUtils.getFromatAllDayDateFromLong(model.getEndTime()));

			ivLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = ConstantParams.getBigImageIntent(mContext, model.getAvatarUrl(),
							model.getAvatarUrl(), v.getWidth(), v.getHeight());
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_in, 0);
				}
			});

			// The click copies the picture list, so the large-image screen gets its own list,
			// opened at the tapped position with a size of 210.
			mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArrayList<String> urls = new ArrayList<>();
					urls.addAll(mPicData);
					Intent intent = ConstantParams.getBigImageListIntent(mContext,
							urls, urls, 210, 210, position);
					startActivity(intent);
				}
			});

			// Attachments are appended in a fixed order: files, voice, video, internal links,
			// outer links, tasks, diaries and locations. MyOnItemClick looks up rows by index in
			// this same list.
			ArrayList<AudioModel> otherMediaModels = model.getOthersMediaList();
			if (otherMediaModels != null && otherMediaModels.size() > 0) {
				List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(otherMediaModels, CommonAddUtils.ADD_FILE);
				commonAddModels.addAll(models);
			}

			ArrayList<AudioModel> voiceMediaList = model.getVoiceMediaList();
			if (voiceMediaList != null && voiceMediaList.size() > 0) {
				List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(voiceMediaList, CommonAddUtils.ADD_RECORD);
				commonAddModels.addAll(models);
			}
			ArrayList<AudioModel> videoMediaModelist = model.getVideoMediaList();
			if (videoMediaModelist != null && videoMediaModelist.size() > 0) {
				List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(videoMediaModelist, CommonAddUtils.ADD_VIDEO);
				commonAddModels.addAll(models);
			}
			ArrayList<SquareDetailModle> interiorLinkList = model.getInteriorLinkList();
			if (interiorLinkList != null && interiorLinkList.size() > 0) {
				List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(interiorLinkList);
				commonAddModels.addAll(models);
			}


			ArrayList<CommonAddModel> outerLinkList = model.getOuterLinkList();
			if (outerLinkList != null && outerLinkList.size() > 0) {
				commonAddModels.addAll(CommonAddUtils.setDatasType(outerLinkList, CommonAddUtils.ADD_OUT_LINK));
			}
			// 关联任务
			ArrayList<CommonAddModel> relationTaskList = model.getRelationTaskList();
			if (relationTaskList != null && relationTaskList.size() > 0) {
				commonAddModels.addAll(CommonAddUtils.setDatasType(relationTaskList,
						CommonAddUtils.ADD_TASK));
			}

			// 关联日志
			ArrayList<CommonAddModel> relationDiaryList = model.getRelationDiaryList();
			if (relationDiaryList != null && relationDiaryList.size() > 0) {
				commonAddModels.addAll(CommonAddUtils.setDatasType(relationDiaryList,
						CommonAddUtils.ADD_DIARY));
			}
			// 位置添加
			ArrayList<CommonAddModel> coordinateList = model.getCoordinateList();
			if (coordinateList != null && coordinateList.size() > 0) {
				commonAddModels.addAll(CommonAddUtils.setDatasType(coordinateList, CommonAddUtils.ADD_LOCATION));
			}

			if (commonAddModels != null && commonAddModels.size() > 0) {
				commonAddListview.setVisibility(View.VISIBLE);
				commonAddListAdapter.updateData(commonAddModels);
			} else {
				commonAddListview.setVisibility(View.GONE);

			}
			// Per-member reminding is allowed only for the creator and only while the request has
			// not ended.
			mSignMemberAdapter.setEnableRemind(mUserId.equals(model.getCreateUserId()) && !model.isEnded());

			// supportInvalidateOptionsMenu reruns onPrepareOptionsMenu now that model exists, so
			// edit and delete can appear for the creator.
			checkBtnVisible();
			setSignBtnEnable(!model.isEnded());
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Reads model and the current tab. A non-creator sees only the sign button, on both tabs. The
	 * creator sees only the remind button, and only on the unsigned tab of a request still open.
	 * The bar holding both buttons hides when neither shows.
	 */
	private void checkBtnVisible(){
		boolean isCreator = mUserId.equals(model.getCreateUserId());
		boolean show1 = !isCreator;
		boolean show2 = mCurrentShow == 2 && isCreator && !model.isEnded();
		mBtnSign.setVisibility(show1 ? View.VISIBLE : View.GONE);
		mBtnRemind.setVisibility(show2 ? View.VISIBLE : View.GONE);
		mBtnRoot.setVisibility((show1 || show2) ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch each time it is prepared, so items do not pile up.
		// While model is null, only the base class menu is used.
		menu.clear();
		boolean result;
		if (model != null) {
			getMenuInflater().inflate(R.menu.group_sign_detail_menu, menu);
			boolean isCreater = mUserId.equals(model.getCreateUserId());
			menu.findItem(R.id.edit).setVisible(isCreater);
			menu.findItem(R.id.del).setVisible(isCreater);
			result = true;
		} else {
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.edit:
				doEdit();
				break;
			case R.id.del:
				doDel();
				break;
			case R.id.refresh:
				doRefresh();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void doDel() {
		delGroupSign();
	}

	private void doEdit() {
		Intent intent = new Intent(this, GroupSignDemandEditActivity.class);
		// The editor receives the current model. An updated model comes back in onActivityResult
		// under the key result.
		intent.putExtra("model", model);
		startActivityForResult(intent, REQUEST_EDIT);
	}

	/**
	 * Reloads the detail and the first page of both tabs. The per-tab loading guard drops a list
	 * reload if one is already running.
	 */
	private void doRefresh() {
		getGroupSignDetail(true);
		getHttpSignMemberInfo(true, 1);
		getHttpSignMemberInfo(true, 2);
	}

	/**
	 * showLoading decides whether the request shows a loading dialog. An error payload shows the
	 * error page for the response's errorCode and rebuilds the menu.
	 */
	private void getGroupSignDetail(boolean showLoading) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/sign/get.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("signRequestId", mSignRequestId);
			XHttpClient.get(url, params, true, true, new XHttpHandler(mContext, showLoading,
					mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					try {
						JSONObject o = new JSONObject(responseBody);
						JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
						if (payload != null) {
							Gson gson = new Gson();
							// The content object is mapped onto GroupSignDemandModel, and a
							// non-null result is rendered by initData.
							model = gson.fromJson(payload.optJSONObject("content").toString(),
									GroupSignDemandModel.class);
							if (model != null) {
								initData();
							}
						} else {
							showErrorPage(o.optString("errorCode"));
							invalidateOptionsMenu();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void delGroupSign() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/sign/delete.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("signRequestId", mSignRequestId);
			XHttpClient.get(url, params, true, true, new XHttpHandler(mContext, true,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					// On success, the caller gets the request id with type delete, and the screen
					// closes.
					if (payload != null) {
						Intent intent = new Intent();
						intent.putExtra("signRequestId", mSignRequestId);
						intent.putExtra("type", "delete");
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
		}
	}

	/**
	 * An empty or null userId reminds all unsigned members; otherwise only that member is
	 * reminded. On success the reminded state is recorded and passed to the adapter so rows
	 * redraw.
	 */
	private void remindGroupSign(final String userId) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/sign/remind.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("signRequestId", mSignRequestId);
			params.put("remindUserId", userId);
			XHttpClient.get(url, params, true, true, new XHttpHandler(mContext, true,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						ToastUtils.show(mContext, R.string.remind_success, Toast.LENGTH_SHORT);
						// A remind-all disables the remind button for the rest of this screen's
						// life. Single reminds instead add their ids to hasRemindIdSet.
						if (TextUtils.isEmpty(userId)) {
							hasOneReminded = true;
							checkRemindEnable(!hasOneReminded);
						} else {
							hasRemindIdSet.add(userId);
						}
						mSignMemberAdapter.updateRemindSet(hasRemindIdSet, hasOneReminded);
						mSignMemberAdapter.notifyDataSetChanged();

					}
				}
			});
		}
	}

	private void checkRemindEnable(boolean enbale) {
		mBtnRemind.setEnabled(enbale);
		// The disabled state also swaps the label to the already-reminded text.
		mBtnRemind.setText(enbale ? R.string.group_one_remind : R.string.group_one_reminded);
	}

	@Override
	public void onClick(View v) {
		// Signing first goes through checkSigned, which may ask for confirmation. The remind
		// button always triggers remind-all.
		switch (v.getId()) {
			case R.id.btn_sign:
				checkSigned();
				break;
			case R.id.btn_remind:
				doHttpOneRemind();
				break;
		}
	}

	private void doSign() {
		// A location fix is needed before signing. The location listener calls doHttpSign once a
		// usable fix arrives.
		doRequestLocation();
	}

	/**
	 * x and y arrive from the location listener as latitude and longitude. Each attempt sends a
	 * fresh clientId: a random UUID with its hyphens removed, which gives 32 hex characters.
	 */
	private void doHttpSign(double x, double y, String signAddress, String signAddressTitle) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/sign/sign.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("signRequestId", mSignRequestId);
			params.put("groupId", model.getGroupId());
			params.put("clientId", UUID.randomUUID().toString().replace("-", ""));
			params.put("actualSignX", x);
			params.put("actualSignY", y);
			params.put("actualSignAddress", signAddress);
			params.put("actualSignAddressTitle", signAddressTitle);
			params.put("netWorkType", NetworkUtils.getNetType(mContext));
			XHttpClient.get(url, params, true, true, new XHttpHandler(mContext, false,
					mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					try {
						JSONObject o = new JSONObject(responseBody);
						JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
						// On success, both tabs reload so the user moves to the signed list. The
						// result is set for the caller, but the screen stays open.
						if (payload != null) {
							ToastUtils.show(mContext, R.string.sign_success, Toast.LENGTH_SHORT);
							getHttpSignMemberInfo(true, 1);
							getHttpSignMemberInfo(true, 2);
							Intent intent = new Intent();
							intent.putExtra("signRequestId", mSignRequestId);
							intent.putExtra("type", "sign");
							setResult(RESULT_OK, intent);
						}
						// This runs whether or not the payload succeeded. When the response
						// carries this exact error code, the sign button is turned off.
						String errorCode = o.optString("errorCode");
						if ("must-560102".equals(errorCode)) {
							setSignBtnEnable(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onStart() {
					super.onStart();
					// The dialog is already open from the location step, so the counter rises to 2
					// and only the title changes.
					checkOpenDialog(mContext.getString(R.string.group_sign_ing));
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Closes the dialog whatever the outcome, which also resets the counter.
					checkCloseDialog();
				}

			});
		} else {
			// With no network, closes the dialog that the location step opened.
			checkCloseDialog();
		}
	}

	private void doHttpOneRemind() {
		remindGroupSign(null);
	}

	/**
	 * Plays a voice attachment. MediaManager turns the url into a playable AAC uri under the audio
	 * cache directory, and M4aPlayActivity plays it. A null model or an empty url shows a toast
	 * instead.
	 */
	public void doAudioModel(final CommonAddModel model) {
		File rootPath = StorageUtils.getIndividualCacheDirectory(mContext, "audio");
		final MediaManager mediaManager = MediaManager.getInstance();
		if (model == null || "".equals(model.getUrl())) {
			Toast.makeText(mContext, "播放链接有误", Toast.LENGTH_SHORT).show();
		} else {
			Uri playUri = mediaManager.getAacUri(rootPath.getAbsolutePath(), model.getUrl());
			Intent intent = new Intent(GroupSignDemandDetailActivity.this, M4aPlayActivity.class);
			intent.putExtra("url", playUri.toString());
			startActivity(intent);
		}
	}

	/**
	 * Only loading completion is handled; the started, failed and cancelled callbacks do nothing.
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
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
		}

		@Override
		public void onLoadingCancelled(String s, View view) {

		}
	};

	class MyOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int p, long id) {

			// p indexes commonAddModels directly, in the order initData built it.
			final CommonAddModel model = commonAddModels.get(p);
			if (model.getType() == CommonAddUtils.ADD_RECORD) {
				doAudioModel(model);
			} else if (model.getType() == CommonAddUtils.ADD_ARTICLE) {
				// The fast-double-click guard stops an article screen from opening twice.
				if (!Utils.isFastDoubleClick()) {
					Intent intent = new Intent();
					// themeType picks the detail screen. A null or unrecognised type falls back to
					// the article screen.
					if (model.getThemeType() != null
							&& "ACTIVITY".equals(model.getThemeType())) {
						intent.setClass(mContext, SquareDetailActivity.class);
					} else if (model.getThemeType() != null
							&& "ARTICLE".equals(model.getThemeType())) {
						intent.setClass(mContext, SquareDetailArticleActivity.class);
					} else if (model.getThemeType() != null
							&& "ANNOUNMNT".equals(model.getThemeType())) {
						intent.setClass(mContext, SquareDetailNoticeActivity.class);
					} else if (model.getThemeType() != null
							&& "SURVEY".equals(model.getThemeType())) {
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
			} else if (model.getType() == CommonAddUtils.ADD_OUT_LINK) {
				// Outer links open in the in-app web view, with the url as intent data.
				Intent intent = new Intent();
				intent.setClass(GroupSignDemandDetailActivity.this, CommonWebViewActivity.class);
				intent.putExtra("from", "activity");
				intent.putExtra("uuid", model.getUuid());
				intent.setData(Uri.parse(model.getUrl()));
				startActivity(intent);
			} else if (model.getType() == CommonAddUtils.ADD_FILE) {
				Intent fileIntent = new Intent();
				fileIntent.setClass(mContext, CollectFilePreviewActivity.class);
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
				// Location attachments use locationX as latitude and locationY as longitude. The
				// address becomes the map title and the location name becomes the name.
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
				intent.putExtra("model", new VideoFileModel(model));
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, 0);
			}
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages run on
	 * that thread's looper, the main thread. checkMore posts footer changes here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case FOOT_SHOW:
					// Removing the footer first keeps exactly one copy and puts it back at the end
					// of the list.
					mSignListView.removeFooterView(mFoot);
					mSignListView.addFooterView(mFoot);
					break;
				case FOOT_HIDE:
					mSignListView.removeFooterView(mFoot);
					break;
				case REQUEST_EDIT:
					// When the picture list holds exactly two entries, this removes its minus
					// entry, toggles the delete display of the attachment adapter and refreshes
					// the grid.
					if (mPicData.size() == 2) {
						mPicData.remove("minus");
						commonAddListAdapter.changeShowDelete();
						mPicAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};

	////////////////////////获取本地 位置服务

	private final AtomicInteger mSendCounter = new AtomicInteger();

	/**
	 * 请求定位，会显示加载提示框
	 */
	public void doRequestLocation() {
		// The dialog is created on the first sign attempt, made cancelable and reused by later
		// attempts.
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			mDialog.getDialog().setCancelable(true);
		}
		// Opens the dialog as the first holder, so the counter becomes 1 and the dialog shows.
		checkOpenDialog(mContext.getString(R.string.sign_get_location_ing));
		initLocation();
	}

	/**
	 * Counts openings: only the first one shows the dialog, and later ones only change its title.
	 * Example: the location step gives a count of 1 and shows the dialog, and the sign request's
	 * onStart gives 2 and retitles it.
	 */
	private synchronized void checkOpenDialog(String message) {
		if (mSendCounter.incrementAndGet() == 1) {
			mDialog.show();
		}
		mDialog.setTitle(message);
	}

	/**
	 * Resets the count to 0 whatever its value, so a single close ends every holder at once.
	 */
	private synchronized void checkCloseDialog() {
		mSendCounter.set(0);
		mDialog.dismiss();
	}

	/**
	 * 高德定位
	 */
	private AMapLocationClient locationClient = null;

	/**
	 * The client is made on the first sign attempt and reused after that; onDestroy releases it.
	 */
	private void initLocation() {
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());
			locationClient.setLocationOption(getDefaultOption());
			locationClient.setLocationListener(locationListener);
		}
		// Each call starts a new one-shot fix, as set in getDefaultOption. The result arrives in
		// locationListener.
		locationClient.startLocation();
	}

	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (null != loc) {
				if (loc != null
						&& loc.getErrorCode() == 0) {
					String addressDesc = "";
					String addressTitle = "";
					// An empty reverse-geocoded address counts as a failure, so the sign request
					// never goes out without an address.
					if (!TextUtils.isEmpty(loc.getAddress())) {
						addressDesc = loc.getAddress();
					} else {
						ToastUtils.show(mContext, R.string.sign_get_location_fault, Toast.LENGTH_SHORT);
						checkCloseDialog();
						return;
					}
					// The street is sent as the sign address title; the full address is sent as
					// the address.
					addressTitle = loc.getStreet();
					doHttpSign(loc.getLatitude(), loc.getLongitude(), addressDesc, addressTitle);
				} else {
					ToastUtils.show(mContext, R.string.sign_get_location_fault, Toast.LENGTH_SHORT);
					checkCloseDialog();
				}
			} else {
				ToastUtils.show(mContext, R.string.sign_get_location_fault, Toast.LENGTH_SHORT);
				checkCloseDialog();
			}
		}
	};

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		// Asks for one high-accuracy fix with a reverse-geocoded address, which locationListener
		// requires. setLocationProtocol is a static call, so it applies to every AMap client in
		// the process.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
		mOption.setHttpTimeOut(30000);// 设置网络请求超时时间为30秒
		mOption.setNeedAddress(true);// 返回逆地理地址信息
		mOption.setOnceLocation(true);// 单次定位
		mOption.setOnceLocationLatest(false);// 不等待wifi刷新
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 网络请求的协议使用HTTP
		mOption.setSensorEnable(false);// 不使用传感器
		mOption.setWifiScan(true); // 开启wifi扫描
		mOption.setLocationCacheEnable(false); // 不使用缓存定位
		return mOption;
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		locationClient.stopLocation();// 停止定位
	}

	/**
	 * 销毁定位
	 */
	private void destroyLocation() {
		// The null check makes repeated calls harmless. Resetting the field to null lets
		// initLocation build a fresh client if it is needed again.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the edit result is handled. The returned model replaces the current one and the
		// header is rendered again; the member lists are not reloaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_EDIT:
					if (data != null) {
						model = (GroupSignDemandModel) data.getParcelableExtra("result");
						initData();
					}
					break;
			}
		}
	}

	private void checkSigned() {
		boolean isSigned = false;
		// Searches the signed rows fetched so far for one whose createUserId is the current user.
		// A match leads to the confirmation dialog; otherwise signing starts directly. Rows on
		// pages not yet loaded are not searched.
		if (mSignedMemberData != null && !TextUtils.isEmpty(mUserId)) {
			for (GroupMemberSignInfo gmsi : mSignedMemberData) {
				if (!TextUtils.isEmpty(gmsi.getCreateUserId())) {
					if (mUserId.equals(gmsi.getCreateUserId())) {
						isSigned = true;
						break;
					}
				}
			}
		}
		if (isSigned) {
			showSignAgainDialog();
		} else {
			doSign();
		}
	}

	private void showSignAgainDialog() {
		// Confirming signs again through doSign; cancelling does nothing.
		DialogUtils.createNormalDialog(mContext, 0, getString(R.string.kindly_reminder),
				getString(R.string.group_sign_again_tips),
				mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSign();
					}
				}, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the AMap client so its resources do not outlive the screen.
		destroyLocation();
	}
}
