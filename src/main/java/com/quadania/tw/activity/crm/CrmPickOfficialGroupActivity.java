/*
 * Lets the user pick official groups from a server list that loads page by page, and hands the
 * picked groups back to the calling screen. The intent supplies the company id and any groups
 * picked before. doHttpSearch loads pages into mDataList and records every group in mTotalMap.
 * Tapping a list row, a tag chip or an avatar in the horizontal strip toggles a group through
 * doPick/doNotPick, which keep listPickedId and mPickedList in step, and addOrRemoveMember, which
 * keeps the strip in step. The done menu item returns mPickedList under "pick". initView must run
 * before initData and setList, because it creates the adapter they both use.
 */
package com.quadania.tw.activity.crm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskPickGroupListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.view.FlowLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrmPickOfficialGroupActivity extends BaseActionBarActivity {
	/**
	 * Page size sent to the server as "limit" on every request.
	 */
	private static final int LIMIT = 20;

	private PullRefreshLayout mListView;
	private ListView mList;
	/**
	 * Rows shown in the list. Only a response to an offset "0" request clears it; later pages are
	 * appended.
	 */
	private List<GroupModel> mDataList = new ArrayList<GroupModel>();
	private TaskPickGroupListAdapter mDataAdapter;
	private LayoutInflater mInflater;
	/**
	 * Ids of the picked groups. The adapter reads this list to mark rows as selected, and it stays
	 * in step with mPickedList.
	 */
	private List<String> listPickedId;
	private EditText mSearchEdit;
	private ImageButton mSearchBtn;
	private LinearLayout commendRoot;
	private FlowLayout mCommendLayout;

	ArrayList<GroupModel> listGroupShow;
	private HorizontalScrollView mScrollView;
	private LinearLayout mContainer;
	/**
	 * Picked models returned under "pick". They come from mTotalMap, so doNotPick can remove the
	 * same object it added.
	 */
	private ArrayList<GroupModel> mPickedList;
	private DisplayImageOptions mOptions;
	/**
	 * Maps each id to the first model seen for it, from the intent or from the server. A later
	 * copy with the same id never replaces it, so a model picked before keeps its object.
	 */
	private HashMap<String, GroupModel> mTotalMap;
	private String companyId;
	/**
	 * Set from the server's "hasMore" flag. Together with isLoading it stops load-more from firing
	 * twice or past the last page.
	 */
	private boolean hasMore = false;
	private boolean isLoading = false;
	private View rootView;
	/**
	 * Message codes the handler uses to attach or detach the load-more footer.
	 */
	private final static int GROUP_FOOT_SHOW = 101;
	private final static int GROUP_FOOT_HIDE = 102;
	/**
	 * Loads the next page once scrolling stops while the last row is visible.
	 */
	private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				if (mLastItemVisible) {
					// 最后一个条目是显示状态
					if (hasMore && !isLoading) {
						// The paging cursor is the creation timestamp of the last loaded row. If
						// the last row's timestamp is 1500, the offset is "1500". An empty list
						// sends "0", which also clears the list when the response arrives.
						String offset = "0";
						if (mDataList != null && mDataList.size() > 0) {
							offset = mDataList.get(mDataList.size() - 1).getCreatedTimeStamp() + "";
						}
						doHttpSearch(offset);

					}
				}
			}
		}

		boolean mLastItemVisible;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// The "- 1" leaves room for the footer. With 20 rows plus the footer (total 21), first
			// 12 and visible 8, 12 + 8 = 20 >= 20, so the last row counts as visible.
			mLastItemVisible = (totalItemCount > 0)
					&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

		}
	};

	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GROUP_FOOT_SHOW:
				rootView.setVisibility(View.VISIBLE);
				// Removing before adding stops the footer from being attached twice when
				// GROUP_FOOT_SHOW arrives more than once.
				mList.removeFooterView(rootView);
				mList.addFooterView(rootView);
				break;
			case GROUP_FOOT_HIDE:
				mList.removeFooterView(rootView);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_task_pick_group);
		getSupportActionBar().setTitle(getResources().getString(R.string.choose_group));
		mInflater = LayoutInflater.from(mContext);

		initView();
		initData();
		setList();

		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// mDataList is still empty here, so this returns at once. The real reordering happens
		// after the first page loads.
		moveGroupToFirst();

		// Loads the first page. Offset "0" means the list is replaced rather than appended to.
		doHttpSearch("0");

	}

	private void initView() {
		mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		mContainer = (LinearLayout) findViewById(R.id.container);

		mSearchEdit = (EditText) findViewById(R.id.search_edit);

		mSearchBtn = (ImageButton) this.findViewById(R.id.search_btn);
		commendRoot = (LinearLayout) this.findViewById(R.id.commend_root);
		mCommendLayout = (FlowLayout) this.findViewById(R.id.commend_layout);

		mDataAdapter = new TaskPickGroupListAdapter(this, mDataList);
		mListView = (PullRefreshLayout) this.findViewById(R.id.group_list);
		mList = (ListView) this.findViewById(R.id.listView);
		// The footer is 50dp tall and is added before setAdapter, which older Android versions
		// require for footers. It stays hidden until the server reports more pages.
		rootView = View.inflate(mContext, R.layout.list_load_more, null);
		AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				PxUtils.dip2px(mContext, 50));
		rootView.setLayoutParams(lp2);
		mList.addFooterView(rootView);

		mList.setFooterDividersEnabled(false);
		rootView.setVisibility(View.GONE);

		mList.setAdapter(mDataAdapter);
		mList.setOnScrollListener(myOnScrollListener);

		mListView.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pull-to-refresh reloads from the first page and replaces the list.
				doHttpSearch("0");

			}
		});

	}

	private void initData() {
		mTotalMap = new HashMap<String, GroupModel>();
		mPickedList = new ArrayList<GroupModel>();
		Intent intent = getIntent();

		companyId = intent.getStringExtra("companyId");
		listGroupShow = intent.getParcelableArrayListExtra("pick");
		listPickedId = new ArrayList<String>();
		// Pre-picked entries that are null, have an empty id or repeat an id are skipped, so each
		// id appears once in listPickedId and mPickedList.
		if (listGroupShow != null && listGroupShow.size() > 0) {
			for (GroupModel m : listGroupShow) {
				if (m != null) {
					String id = m.getId();
					if (!TextUtils.isEmpty(id)) {
						if (!listPickedId.contains(id)) {
							listPickedId.add(id);
							mPickedList.add(m);
						}
						// 以选择的组放入到总数据集合中
						if (!mTotalMap.containsKey(id)) {
							mTotalMap.put(id, m);
						}
					}
				}
			}
			mDataAdapter.setListSelect(listPickedId);
			mDataAdapter.notifyDataSetChanged();
		}

		mDataAdapter.updateData(mDataList);
		mDataAdapter.notifyDataSetChanged();

	}

	private void addToTotal(List<GroupModel> list) {
		if (list != null) {
			for (GroupModel model : list) {
				// Keeps the first model stored for an id. doPick and doNotPick depend on this
				// stable lookup.
				if (!mTotalMap.containsKey(model.getId())) {
					mTotalMap.put(model.getId(), model);
				}
			}
		}
	}

	private void setList() {

		// At this point mDataList holds only what has loaded so far. Later pages are added in
		// doHttpSearch.
		addToTotal(mDataList);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the load-more footer reports a negative id
				if (id < 0) {
					return;
				}
				// Uses the id the adapter reports as an index into mDataList.
				GroupModel model = mDataList.get((int) id);
				String groupId = model.getId();

				// Tapping a row flips its state. Both the selection lists and the avatar strip
				// change together.
				if (listPickedId.contains(groupId)) {
					doNotPick(groupId);
					addOrRemoveMember(false, model);
				} else {
					doPick(groupId);
					addOrRemoveMember(true, model);
				}

			}

		});

		// Rebuilds the avatar strip for groups that were passed in as already picked.
		if (mPickedList != null) {
			for (GroupModel model : mPickedList) {
				addOrRemoveMember(true, model);
			}
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		switch (item.getItemId()) {
		case R.id.action_done:
			// Reuses the incoming intent, so its other extras go back with the result. "model" is
			// copied back explicitly.
			Intent intent = getIntent();
			intent.putParcelableArrayListExtra("pick", mPickedList);
			if (getIntent().hasExtra("model")) {
				intent.putExtra("model", (Parcelable) getIntent().getParcelableExtra("model"));
			}
			this.setResult(RESULT_OK, intent);
			finish();
			b = false;
			break;
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}


	private void getDataFromNet() {
		// Starts a refresh through the layout's own animation instead of calling doHttpSearch
		// directly.
		mListView.autoRefresh();
	}

	private void doHttpSearch(final String offset) {
		// When offline, no request is sent; the refresh spinner is just closed after 300 ms.
		if (XHttpHelper.checkHttp(mContext)) {
			isLoading = true;
			final String url = URLList.getFullUrl("/rest/group/get-user-all-official-group.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("offset", offset);
			params.put("limit", LIMIT);
			params.put("adminFlag", 1);
			params.put("companyUuid", companyId);

			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, this
					.getResources().getString(R.string.loading), true) {

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					// A null result means checkError found an error, and the response is ignored.
					JSONObject object = XHttpHelper.checkError(mContext, arg2);
					if (object != null) {
						// 只有第一页的时候才清空
						if ((offset).equals("0")) {
							mDataList.clear();
						}
						JSONObject jObjPage = object.optJSONObject("page");
						Gson gson = new Gson();
						hasMore = jObjPage.optBoolean("hasMore");
						if (hasMore) {
							// The footer is changed through the handler, which posts the change
							// rather than touching the list inside the parse step.
							handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
						} else {
							handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
						}
						Type listType = new TypeToken<List<GroupModel>>() {
						}.getType();
						JSONArray array = jObjPage.optJSONArray("content");
						if (array != null) {
							List<GroupModel> tempListData = gson.fromJson(array.toString(), listType);
							mDataList.addAll(tempListData);
							mDataAdapter.updateData(mDataList);
							mDataAdapter.notifyDataSetChanged();
							addToTotal(tempListData);
							// Only the first page moves the requested group to the top, so loading
							// later pages never reorders rows already shown.
							if ((offset).equals("0")) {
								moveGroupToFirst();
							}

							if ((offset).equals("0") && mDataList.size() == 0) {
								Toast.makeText(
										mContext,
										CrmPickOfficialGroupActivity.this
												.getResources()
												.getString(R.string.group_not_found),
										Toast.LENGTH_SHORT).show();

							}

						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
					mDataAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					isLoading = false;

					// The refresh indicator closes after a 300 ms delay. checkMore then applies
					// the footer state again, also after a failed request.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mListView.refreshComplete();
						}
					}, 300);
					checkMore();
				}
			});
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mListView.refreshComplete();
					mDataAdapter.notifyDataSetChanged();
				}
			}, 300);
		}
	}

	/**
	 * Swaps the group named by the "groupId" extra into position 0. For example, [A,B,C] with C
	 * matching gives [C,B,A]. If several rows match, the last match is used; if none match,
	 * nothing changes.
	 */
	private void moveGroupToFirst() {

		if (mDataList == null || mDataList.size() == 0) {
			return;
		}
		if (!getIntent().hasExtra("groupId")) {
			return;
		}
		String groupId = getIntent().getStringExtra("groupId");
		GroupModel model = null;
		int posation = 0;
		for (int i = 0; i < mDataList.size(); i++) {

			if (mDataList.get(i).getId().equals(groupId)) {
				posation = i;
				model = mDataList.get(i);
			}
		}

		if (model == null) {
			return;
		}

		GroupModel firstModel = mDataList.get(0);
		mDataList.set(0, model);
		mDataList.set(posation, firstModel);
		mDataAdapter.updateData(mDataList);
		mDataAdapter.notifyDataSetChanged();

	}

	/**
	 * Builds one tag chip for a group. The id is set as the tag on both the chip's outer view and
	 * its title, so updateCommendColor and the click handler can find it.
	 */
	private void genCommendItem(final GroupModel model) {
		View v = mInflater.inflate(R.layout.label_tv_item, mCommendLayout, false);
		v.setTag(model.getId());
		final TextView t = (TextView) v.findViewById(R.id.tvTitle);
		final ImageView view = (ImageView) v.findViewById(R.id.lable_select_img);
		t.setText(model.getName());
		t.setTag(model.getId());

		if (listPickedId.contains(model.getId())) {
			t.setBackgroundResource(R.drawable.label_selected);
			t.setTextColor(getResources().getColor(R.color.tw_white));
		} else {
			t.setBackgroundResource(R.drawable.label_unselected);
			t.setTextColor(getResources().getColor(R.color.tw_black));
		}
		t.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TextView view = (TextView) v;
				String id = (String) v.getTag();

				if (listPickedId.contains(id)) {
					doNotPick(id);
					addOrRemoveMember(false, model);
				} else {
					doPick(id);
					addOrRemoveMember(true, model);
				}
			}
		});

		mCommendLayout.addView(v);
	}

	/**
	 * Recolours the chip tagged with this id to match its current picked state. It does nothing if
	 * no chip has that tag.
	 */
	private void updateCommendColor(String id) {
		View v = mCommendLayout.findViewWithTag(id);
		if (v != null) {
			final TextView t = (TextView) v.findViewById(R.id.tvTitle);
			final ImageView view = (ImageView) v.findViewById(R.id.lable_select_img);

			if (listPickedId.contains(id)) {
				t.setBackgroundResource(R.drawable.label_selected);
				t.setTextColor(getResources().getColor(R.color.tw_white));
			} else {
				t.setBackgroundResource(R.drawable.label_unselected);
				t.setTextColor(getResources().getColor(R.color.tw_black));
			}
		}
	}

	/**
	 * Looks the model up in mTotalMap, so the id must already have been recorded by initData or
	 * addToTotal.
	 */
	public void doPick(String id) {
		listPickedId.add(id);
		mPickedList.add(mTotalMap.get(id));
		mDataAdapter.setListSelect(listPickedId);
		mDataAdapter.notifyDataSetChanged();
		updateCommendColor(id);
	}

	public void doNotPick(String id) {
		listPickedId.remove(id);
		// Removes by equality using the model from mTotalMap, which is the same object doPick
		// added.
		mPickedList.remove(mTotalMap.get(id));
		mDataAdapter.setListSelect(listPickedId);
		mDataAdapter.notifyDataSetChanged();
		updateCommendColor(id);
	}

	/**
	 * Sizes a grid by item count: 0 items gives height 0, 1 to 5 give 85dp, and more give 170dp
	 * when the device height is over 854, otherwise 85dp. Nothing changes if the grid has no
	 * adapter.
	 */
	public void setGridViewLayout(GridView gv) {
		ListAdapter adapter = gv.getAdapter();
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) gv
				.getLayoutParams();

		if (adapter != null) {
			int count = adapter.getCount();
			if (count <= 0) {
				lp.height = 0;
			} else if (count > 0 && count <= 5) {
				lp.height = PxUtils.dip2px(this, 85);
			} else {
				if (PxUtils.getDeviceHeight(this) > 854)
					lp.height = PxUtils.dip2px(this, 170);
				else
					lp.height = PxUtils.dip2px(this, 85);
			}
			gv.setLayoutParams(lp);
		}
	}

	/**
	 * Sets footer visibility from the last known hasMore value.
	 */
	private void checkMore() {
		if (hasMore) {
			handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
		} else {
			handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
		}
	}

	/**
	 * When contain is true, appends an avatar view tagged with the group id. When it is false,
	 * removes the first strip view carrying that tag.
	 */
	private void addOrRemoveMember(boolean contain, GroupModel model) {
		if (model != null) {
			if (contain) {
				View view = View.inflate(mContext, R.layout.list_item_horizontal_member, null);
				ImageView img = (ImageView) view.findViewById(R.id.avatar);
				TextView name = (TextView) view.findViewById(R.id.name);
				view.setTag(model.getId());
				view.setOnClickListener(itemClickListener);
				mContainer.addView(view);
				ImageLoader.getInstance().displayImage(model.getThumAvatar(), img, mOptions,
						imageLoadListener);
				name.setText(model.getName());
				// Posting defers the scroll until the new avatar has been laid out, so fullScroll
				// reaches the real right edge.
				scrollToRight();

			} else {
				View view = mContainer.findViewWithTag(model.getId());
				mContainer.removeView(view);

			}

		}

	}

	private void scrollToRight() {
		mContainer.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Tapping an avatar in the strip unpicks that group. The strip view is removed first, then
	 * doNotPick clears the selection and recolours the chip.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String id = (String) v.getTag();
			if (!TextUtils.isEmpty(id) && listPickedId.contains(id)) {
				for (GroupModel tempModel : mPickedList) {
					if (tempModel.getId().equals(id)) {
						addOrRemoveMember(false, tempModel);
					}
				}
				doNotPick(id);
			}
		}
	};

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		// Shows a drawable built by ImageUtils from the loaded bitmap instead of the bitmap the
		// loader delivered.
		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {

			((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

	};

}
