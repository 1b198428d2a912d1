/*
 * Shows a group's activity feed as a paged list and opens a matching detail screen when a row is
 * tapped. The group must arrive as the "group" intent extra; without it the views are never set up
 * and nothing loads. A pull-to-refresh reloads the newest 20 items, and an idle scroll at the
 * list's end loads 10 more. Both paths go through doHttpGetData, which uses the shared mDatas,
 * hasMore and isLoading state and shows or hides the footer through the handler. Tapping a file
 * row checks on the server that the file still exists before previewing it.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.ViewCommentsAtMessageActivity;
import com.quadania.tw.activity.square.ViewCommentsMessageActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.adapter.GroupDynamicAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.GroupDynamicModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.file.GroupFileModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GroupDynamicActivity
 * @Description:群动态消息
 * 
 */
public class GroupDynamicActivity extends BaseActionBarActivity {
	private PullRefreshLayout mPullLayout;
	private ListView mListView;
	/**
	 * Set from each response's "hasMore" flag; load-more runs only while this is true.
	 */
	private boolean hasMore;
	/**
	 * True from a request's start until its finish, so scrolling cannot start a second load-more
	 * request while one is in flight.
	 */
	private boolean isLoading;
	private View mFoot;
	private GroupDynamicAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter: refreshes replace its contents and load-more
	 * appends to it.
	 */
	private List<GroupDynamicModel> mDatas;
	private GroupModel mGroupModel;

	private static final int FOOT_SHOW = 0x65;
	private static final int FOOT_HIDE = 0x66;
	/**
	 * Adds or removes the "load more" footer on the main thread in response to each list response.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FOOT_SHOW:
				// Removing first keeps the footer from being attached twice when several pages in
				// a row report more data.
				mListView.removeFooterView(mFoot);
				mListView.addFooterView(mFoot);
				break;
			case FOOT_HIDE:
				mListView.removeFooterView(mFoot);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_dynamic_list);
		setTitle(R.string.group_news_title);
		// If the extra is missing, initView and initData are skipped and the screen stays empty.
		mGroupModel = (GroupModel) getIntent().getParcelableExtra("group");
		if (mGroupModel != null) {
			initView();
			initData();
		}
	}

	private void initData() {
		mDatas = new ArrayList<GroupDynamicModel>();
		mAdapter = new GroupDynamicAdapter(mContext, mDatas);
		// The footer is attached before setAdapter and then removed, so the ListView wraps the
		// adapter in a form that accepts footers added later.
		mListView.addFooterView(mFoot);
		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(mFoot);
		// After 300 ms, autoRefresh triggers onRefreshBegin, so the first page loads through the
		// same path as a manual pull.
		mPullLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullLayout.autoRefresh();
			}
		}, 300);
	}

	private void initView() {
		mPullLayout = (PullRefreshLayout) findViewById(R.id.pullToRefresh);
		mListView = (ListView) findViewById(R.id.listView);
		mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
		mFoot.setLayoutParams(lp);

		mPullLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Offset 0 sends no offset parameter, so the newest 20 items are requested.
				doHttpGetData(true, 0, 20);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean mLastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mLastItemVisible) {
						if (hasMore && !isLoading) {
							// The last loaded item's createTime is the paging cursor, and the next
							// page asks for 10 items.
							GroupDynamicModel model = mDatas.get(mDatas.size() - 1);
							doHttpGetData(false, model.getCreateTime(), 10);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断是否滚到最后一行
				if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1)) {
					mLastItemVisible = true;
				} else {
					mLastItemVisible = false;
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击加载更多的底部视图时没有对应数据
				if (position < 0 || position >= mDatas.size()) {
					return;
				}
				GroupDynamicModel model = mDatas.get(position);

				if (model != null) {
					Intent it = null;
					// The card type chooses the target: 2 is a task, 3 a square post, 8 a file, 10
					// a report and 11 a sign-in, as the labels note.
					switch (model.getCardType()) {
					case 2://任务
						// Without a comment id the task itself opens. With one, a GroupAtModel
						// carries the comment context to a comment screen.
						if (TextUtils.isEmpty(model.getCommentId())) {
							it = new Intent(mContext, TaskDetailActivity.class);
							it.putExtra("id", model.getTargetId());
							it.putExtra("come_from", 1);// 说明是从群直接看详情
							it.putExtra("group", mGroupModel);
						} else {
							GroupAtModel groupAtModel = new GroupAtModel();
							groupAtModel.setCommentId(model.getCommentId());
							groupAtModel.setGroupId(mGroupModel.getId());
							groupAtModel.setReplyId(model.getReplyId());
							groupAtModel.setTaskId(model.getTargetId());

							// A reply id means a reply inside a comment, which goes to the nested
							// comment view. Otherwise the mention view opens.
							if (model != null && !TextUtils.isEmpty(model.getReplyId())) {
								// 评论中的评论
								it = new Intent(mContext, ViewCommentsMessageActivity.class);
							} else {
								// @我的任务，查看任务
								it = new Intent(mContext, ViewCommentsAtMessageActivity.class);
							}
							it.putExtra("model", groupAtModel);
						}
						break;
					case 3://广场
						if (model != null && TextUtils.isEmpty(model.getCommentId())) {
							// The theme type string picks the square detail screen. Unknown types
							// fall back to the article screen with the article settings.
							if ("ACTIVITY".equals(model.getSquareThemeType())) {
								it = new Intent(mContext, SquareDetailActivity.class);
							} else if ("ARTICLE".equals(model.getSquareThemeType())) {
								// These shared static values are set before the article or notice
								// screen starts.
								FindConstant.FROM_WHERE = 3;
								FindConstant.IS_ANNOUNCEMENT = false;
								it = new Intent(mContext, SquareDetailArticleActivity.class);
							} else if ("ANNOUNMNT".equals(model.getSquareThemeType())) {
								FindConstant.FROM_WHERE = 2;
								FindConstant.IS_ANNOUNCEMENT = true;
								it = new Intent(mContext, SquareDetailNoticeActivity.class);
							} else if ("SURVEY".equals(model.getSquareThemeType())) {
								it = new Intent(mContext, VoteDisplayDetailActivity.class);
							} else {
								FindConstant.FROM_WHERE = 3;
								FindConstant.IS_ANNOUNCEMENT = false;
								it = new Intent(mContext, SquareDetailArticleActivity.class);
							}

							if (it != null) {
								if (!TextUtils.isEmpty(model.getCompanyId())) {
									it.putExtra("companyId", model.getCompanyId());
								}
								it.putExtra("category", model.getSquareCategory());
								it.putExtra("squareId", model.getTargetId());
								it.putExtra("type", model.getSquareThemeType());
							}

						} else {
							GroupAtModel groupAtModel = new GroupAtModel();
							groupAtModel.setCommentId(model.getCommentId());
							groupAtModel.setGroupId(mGroupModel.getId());
							groupAtModel.setReplyId(model.getReplyId());
							groupAtModel.setSquareId(model.getTargetId());

							if (model != null && !TextUtils.isEmpty(model.getReplyId())) {
								// 评论中的评论
								it = new Intent(mContext, ViewCommentsMessageActivity.class);
							} else {
								// @我的广场，查看广场
								it = new Intent(mContext, ViewCommentsAtMessageActivity.class);
							}
							it.putExtra("model", groupAtModel);
						}
						break;
					case 8://文件
						// No intent is built here. The preview starts later, from the server's
						// answer, if the file still exists.
						getFileInfoByGroupActive(model.genCollectModel());
						break;
					case 10://报事
						it = new Intent(mContext, GroupReportDemandDetailActivity.class);
						it.putExtra("id", model.getTargetId());
						break;
					case 11://签到
						it = new Intent(mContext, GroupSignDemandDetailActivity.class);
						it.putExtra("id", model.getTargetId());
						break;
					default:
						break;
					}

					// The intent stays null for file rows and unlisted card types, so nothing
					// starts for them here.
					if (it != null) {
						mContext.startActivity(it);
					}
				}
			}
		});
	}

	/**
	 * @param collectModel
	 * @Title: getFileInfoByGroupActive
	 * @Description: 动态中预览文件，判读文件是否存在
	 */
	private void getFileInfoByGroupActive(final CollectModel collectModel) {
		// With no network, no request is sent and the tap does nothing.
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList.getFullUrl("/rest/group/file/get-group-file-by-id.json");
			params.put("groupFileId", collectModel.getId());

			// This handler is built with a loading message, which it shows while the request runs.
			XHttpClient.post(url, params, true, new XHttpHandler(mContext, true, mContext.getString(R.string.wait_load_ing), true) {
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						try {
							// A missing field throws JSONException, which is only printed, so
							// neither the preview nor the dialog appears.
							boolean isFileExists = payload.getBoolean("groupFileExists");
							if (isFileExists) {
								// The server's group file record is turned into a CollectModel,
								// which is what the preview screen takes.
								CollectModel collectModel = new Gson().fromJson(payload.getString("groupFile"), GroupFileModel.class).genCollectModel();
								Intent it = new Intent(mContext, CollectFilePreviewActivity.class);
								it.putExtra("collect", collectModel);
								it.putExtra("from", FindConstant.FROM_GROUPACTIVE);
								mContext.startActivity(it);
							} else {
								fileExistsDialogShow(); // 文件已删除
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * @Title: fileExistsDialogShow
	 * @Description: 在群动态界面点击文件类型动态，如果文件已经删除，则弹窗提示
	 */
	private void fileExistsDialogShow() {
		// A single-button notice that the tapped file has been deleted.
		DialogUtils.createNormalDialog(mContext, 0, "提示", "该文件已删除", "确定",
				null, "", null).show();
	}

	/**
	 * @Title: doHttpGetData
	 * @Description: http请求数据
	 * @param refresh
	 * @param offset
	 * @param limit
	 */
	private void doHttpGetData(final boolean refresh, long offset, int limit) {
		// With refresh true the results replace the list; with false they are appended to it.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/dynamic-list.json");

			XHttpParams xHttpParams = new XHttpParamsWithToken(mContext);
			xHttpParams.put("groupId", mGroupModel.getId());
			// Zero means "from the newest" and is not sent; any other value is passed on as the
			// createTime cursor.
			if (offset != 0) {
				xHttpParams.put("offset", offset);
			}
			xHttpParams.put("limit", limit);

			XHttpClient.get(url, xHttpParams, new XHttpHandler(mContext) {
				@Override
				public void onStart() {
					// Set before the base start handling so the scroll listener sees the load at
					// once.
					isLoading = true;
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);

					if (payload != null) {
						JSONObject content = payload.optJSONObject("content");
						if (content != null) {
							JSONArray contentArray = content.optJSONArray("content");

							// The flag from every response, even one with no content array, sets
							// paging and footer visibility.
							hasMore = content.optBoolean("hasMore");
							if (hasMore) {
								handler.obtainMessage(FOOT_SHOW).sendToTarget();
							} else {
								handler.obtainMessage(FOOT_HIDE).sendToTarget();
							}

							if (contentArray != null) {
								// The TypeToken keeps the element type so Gson builds
								// GroupDynamicModel objects rather than generic maps.
								Type typeList = new TypeToken<List<GroupDynamicModel>>() {
								}.getType();
								List<GroupDynamicModel> modelList = new Gson().fromJson(contentArray.toString(), typeList);

								//如果是下拉刷新，清空原有数据
								if (refresh) {
									// Clearing only on refresh keeps earlier pages when more items
									// are loaded.
									mDatas.clear();
								}
								//将数据添加到列表
								mDatas.addAll(modelList);
								mAdapter.updateList(mDatas);
							}
						}
					}
				}

				@Override
				public void onFinish() {
					// Cleared here whether the request succeeded or failed, so load-more works
					// again.
					isLoading = false;
					if (refresh) {
						// Only a pull shows the refresh header, so only a refresh needs to close
						// it.
						mPullLayout.refreshComplete();
					}
					super.onFinish();
				}
			});
		} else if (refresh) {
			// Without a network no request runs, so the pull header is closed here rather than
			// left spinning.
			mPullLayout.refreshComplete();
		}
	}
}
