/*
 * Backs a sticky-header list of company or org managers that is indexed by first letter and
 * switches rows between plain display, a remove action and a chat-selection check box. Every list
 * change must be followed by setSections, because getPositionForSection reads positions from the
 * index it builds. In remove mode a row tap opens a confirm dialog and then posts a delete
 * request. Only a response that passes the error check drops the member and reindexes, and a
 * broadcast goes out when that member is the current user. In chat mode taps toggle ids in a check
 * set that is reported to the listener.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class ComManagersAdapter extends BaseAdapter implements 
		// 表头
		StickyListHeadersAdapter, 
		SectionIndexer {

	/**
	 * Row modes: getView, ViewHolder.setState and the action click handler switch on these values,
	 * and ACTION_STATE_NONE hides the whole action area.
	 */
	public static final int ACTION_STATE_NONE = -1;
	public static final int ACTION_STATE_REMOVE = 0;
	public static final int ACTION_STATE_SEND_CHAT = 1;

	private final Context mContext;
	private List<MemberModel> mMembers;

	/**
	 * Letter array supplied by the caller; getSections returns it, so the section indexes used by
	 * getPositionForSection and getSectionForPosition refer to this array, not to the letters
	 * built from members.
	 */
	private final String[] mSection;
	/**
	 * Maps each first letter to the position of its first member, and matches the list order only
	 * as of the last setSections call.
	 */
	private HashMap<String, Integer> mIndexer;
	/**
	 * Distinct member letters in sorted order, rebuilt by setSections.
	 */
	private String[] sections;

	private final String mUserId;
	
	private int mActionState;
	/**
	 * Ids selected in chat mode; updateData and doRemove leave it untouched, so ids can outlive
	 * their rows.
	 */
	private final Set<String> mCheckSet;
	private OrgMemberStickyListAdapter.OnCheckSetChangeListener onCheckSetChangeListener;
	
	private int mType; // 企业类型
	
	private String mOrgId;
	
	private String mCompanyUuid;
	
	/** 用户人员在线状态 */
	private JSONObject mUserStateMap;
	
	private final DisplayImageOptions mOptions;

	public ComManagersAdapter(Context context, List<MemberModel> list, String userId, int type, String[] section) {
		this.mContext = context;
		this.mMembers = list;
		this.mSection = section;
		this.mUserId = userId;
		mActionState = ACTION_STATE_NONE;
		mType = type;
		mCheckSet = new HashSet<String>();
		// Placeholder shows while loading and for an empty URI, and images are cached in memory
		// and on disk; with resetViewBeforeLoading off, a recycled row keeps its old bitmap until
		// the new one arrives.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_member_icon2).showImageForEmptyUri(R.drawable.default_member_icon2)
				.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).build();
		// A null list leaves mIndexer null until a later update supplies a list.
		if (list != null) {
			setSections();
		}
	}

	/**
	 * Keeps only the first position seen per letter, so the list must already be grouped by
	 * letter: for letters A, A, B at positions 0–2 the index is A→0, B→2. The letters are then
	 * sorted by String order into sections.
	 */
	private void setSections() {
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < mMembers.size(); i++) {
			String fristLetter = mMembers.get(i).getFristLetter();
			if (!mIndexer.containsKey(fristLetter)) {
				mIndexer.put(fristLetter, i);
			}
		}
		Set<String> sectionLetters = mIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}
	
	/**
	 * Does not sort, so the index follows the order the caller passes.
	 */
	public void updateData(List<MemberModel> list) {
		this.mMembers = list;
		if (list != null) {
			setSections();
		}
		notifyDataSetChanged();
	}
	public void updateUserStateMap(JSONObject map) {
		mUserStateMap = map;
		notifyDataSetChanged();
	}

	/**
	 * Sorts before indexing so the stored positions match the sorted order; the refresh comes from
	 * sort, which runs it only when the list is non-null.
	 */
	public void updateDataAndSort(List<MemberModel> list) {
		this.mMembers = list;
		sort();
		if (list != null) {
			setSections();
		}
	}

	public void setOrgId(String orgId) {
		this.mOrgId = orgId;
	}
	
	public void setCompanyUuid(String companyUuid) {
		this.mCompanyUuid = companyUuid;
	}
	
	public void setActionState(int actionState) {
		mActionState = actionState;
		notifyDataSetChanged();
	}
	
	public HashMap<String, Integer> getIndexer() {
		return mIndexer;
	}

	/**
	 * A null list shows as zero rows.
	 */
	public int getCount() {
		return mMembers == null ? 0 : mMembers.size();
	}

	public MemberModel getItem(int position) {
		return mMembers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sorts the caller's list in place using MemberModel's own ordering.
	 */
	public void sort() {
		if (mMembers != null) {
			Collections.sort(mMembers);
			notifyDataSetChanged();
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final MemberModel model = mMembers.get(position);

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_com_member,
					null);

			holder = new ViewHolder();

			holder.state = (ImageView) convertView.findViewById(R.id.state);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.actionRoot = convertView.findViewById(R.id.action_root);
			holder.action = (ImageView) convertView.findViewById(R.id.action);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);

			// Attached once per inflated view; the position comes from the actionRoot tag that is
			// reset on every bind, so a recycled row acts on the member it currently shows. Repeat
			// taps that Utils.isFastDoubleClick flags are ignored.
			holder.actionRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.isFastDoubleClick()) {
						return;
					}
					int pos = (Integer) v.getTag();
					switch (mActionState) {
					case ACTION_STATE_REMOVE:
						doActionRemove(pos);
						break;
					case ACTION_STATE_SEND_CHAT:
						doActionSendChat(pos);
						break;
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// setState first hides both the check box and the action icon, so a recycled row never
		// shows controls from a previous mode.
		holder.setState(mActionState);

		// 编辑模式
		if (ACTION_STATE_NONE != mActionState) {
			String memberId = model.getId();
			// 删除
			if (mActionState == ACTION_STATE_REMOVE) {
				holder.action.setImageResource(R.drawable.detail_delete);
				// 发起聊天
			} else if (ACTION_STATE_SEND_CHAT == mActionState) {
				// Setting the check from set membership on each bind stops a recycled row from
				// carrying another member's check state.
				holder.check.setChecked(mCheckSet.contains(memberId));
			}

		}
		holder.actionRoot.setTag(position);

		ImageLoader.getInstance().displayImage(model.getThumbAvatar(), holder.img, mOptions, imageLoadListener);

		// "1" shows the online icon and "0" the offline icon; any other value, including the empty
		// string optString returns for a missing id, hides the indicator.
		if (mUserStateMap != null) {
			String userState = mUserStateMap.optString(model.getId());
			if ("1".equals(userState)) {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setImageResource(R.drawable.ic_state_online);
			} else if ("0".equals(userState)) {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setImageResource(R.drawable.ic_state_offline);
			} else if ("-1".equals(userState)) {
				holder.state.setVisibility(View.INVISIBLE);
			} else {
				holder.state.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.state.setVisibility(View.INVISIBLE);
		}
		
		holder.name.setText(model.getName());

		return convertView;
	}

	/**
	 * Toggles through check, which notifies the listener and redraws.
	 */
	private void doActionSendChat(int pos) {
		MemberModel model = getItem(pos);
		check(model.getId());
	}

	/**
	 * Asks for confirmation, using the member's full name in the message; only the confirm button
	 * triggers doRemove, and cancel does nothing.
	 */
	private void doActionRemove(final int pos) {
		final MemberModel model = getItem(pos);
		// 确认是否移除管理员
		String msg = mContext.getString(R.string.com_managers_remove_hint)
				+ model.getFullName() + "?";
		DialogUtils.createNormalDialog(mContext, -1, mContext.getString(R.string.com_managers_remove), msg, mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doRemove(pos);
			}
		}, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	protected void doRemove(final int pos) {
		// The row count can shrink between the dialog opening and the confirm tap, so a position
		// past the end is dropped.
		if (pos >= getCount()) {
			return;
		}
		final MemberModel model = getItem(pos);
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		String url;
		// mType 0 picks the company-manager endpoint with companyUuid; any other value picks the
		// org-admin endpoint with orgId.
		if (mType == 0) {
			url = URLList.getFullUrl("/rest/company/delete-company-manager.json");
		} else {
			url = URLList.getFullUrl("/rest/company/delete-org-admin.json");
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		// Sends a single member id under the memberIdSet key.
		params.put("memberIdSet", model.getId());
		if (mType == 0) {
			params.put("companyUuid", mCompanyUuid);
		} else {
			params.put("orgId", mOrgId);
		}
		XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject obj = XHttpHelper.checkError(mContext,
						responseString);
				// The row is dropped only after the server response passes the error check, and it
				// is removed by the member captured when the request started.
				if (obj != null) {
					mMembers.remove(model);
					// Reindexing is needed because every row after the removed one moves up one
					// position.
					setSections();
					notifyDataSetChanged();
					
					// 被操作人是自己，广播权限变更
					if (mUserId.equals(model.getId())) {
						// The extras carry the type, the "remove" action and both ids, so
						// receivers can tell which scope changed.
						Intent intent = new Intent(MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE);
						intent.putExtra("type", mType);
						intent.putExtra("action", "remove");
						intent.putExtra("companyId", mCompanyUuid);
						intent.putExtra("orgId", mOrgId);
						mContext.sendBroadcast(intent);
					}
				}
			}
		});
	}

	// 表头
	@Override
	public Object[] getSections() {
		return mSection;
	}

	@Override
	public int getPositionForSection(int section) {
		// Looks up the letter from the caller's section array in the index built from the members.
		// A letter with no members maps to the next letter that has members, or to the end.
		String sectionStr = mSection[section];
		// Example: with mSection {A, B, C} and index {A→0, C→5}, section 1 (B) misses and falls
		// through to C, giving 5; if C were also absent the result would be getCount().
		Integer pos = mIndexer.get(sectionStr);
		for (int i = section + 1; pos == null && i < mSection.length; i++) {
			pos = mIndexer.get(mSection[i]);
		}
		return pos == null ? getCount() : pos;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Scans mSection linearly for the member's first letter; a letter not in the array maps to
		// section 0.
		String formatTime = mMembers.get(position).getFristLetter();
		for (int i = 0; i < mSection.length; i++) {
			String pro = mSection[i];
			if (pro.equals(formatTime))
				return i;
		}
		return 0;
	}

	public class ViewHolder {
		View actionRoot;
		ImageView action;
		ImageView img;
		ImageView state;
		TextView name;
		CheckBox check;

		/**
		 * Any other status leaves both controls hidden and leaves actionRoot's visibility
		 * unchanged.
		 */
		public void setState(int status) {
			check.setVisibility(View.GONE);
			action.setVisibility(View.GONE);
			switch (status) {
			case ACTION_STATE_NONE:
				actionRoot.setVisibility(View.GONE);
				break;
			case ACTION_STATE_REMOVE:
				actionRoot.setVisibility(View.VISIBLE);
				action.setVisibility(View.VISIBLE);
				break;
			case ACTION_STATE_SEND_CHAT:
				actionRoot.setVisibility(View.VISIBLE);
				check.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder;
		if (convertView == null) { 
			convertView = View.inflate(mContext, R.layout.list_item_view_header, null);
			holder = new ViewHeaderHolder();
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			convertView.setTag(holder); // 绑定ViewHolder对象
		} else {
			holder = (ViewHeaderHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		// 设置分组首字母
		MemberModel model = mMembers.get(position);
		String currentLetter = model.getFristLetter();
		holder.section.setText(currentLetter);
		return convertView;
	}
	public class ViewHeaderHolder {
		View sectionRoot;
		TextView section;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the first char of getLetter, so "B" gives 66; an empty letter gives 0,
		// which puts all such rows under one header.
		String currentLetter = mMembers.get(position).getLetter();
		if (TextUtils.isEmpty(currentLetter)) {
			return 0;
		} else {
			return currentLetter.charAt(0);
		}
	}
	
	public OrgMemberStickyListAdapter.OnCheckSetChangeListener getOnCheckSetChangeListener() {
		return onCheckSetChangeListener;
	}
	public void setOnCheckSetChangeListener(
			OrgMemberStickyListAdapter.OnCheckSetChangeListener onCheckSetChangeListener) {
		this.onCheckSetChangeListener = onCheckSetChangeListener;
	}
	
	/**
	 * Sets the state directly rather than toggling. The listener receives the live set itself, not
	 * a copy.
	 */
	public void setCheck(String id, boolean check) {
		if (check) {
			mCheckSet.add(id);
		} else {
			mCheckSet.remove(id);
		}
		if (onCheckSetChangeListener != null) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Flips membership for the id, then notifies the listener and redraws.
	 */
	public void check(String id) {
		if (mCheckSet.contains(id)) {
			mCheckSet.remove(id);
		} else {
			mCheckSet.add(id);
		}
		if (onCheckSetChangeListener != null) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Adds every current member id on top of any ids already selected.
	 */
	public void checkAll() {
		for (MemberModel m : mMembers) {
			mCheckSet.add(m.getId());
		}
		if (onCheckSetChangeListener != null) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		notifyDataSetChanged();
	}
	
	public void checkNone() {
		mCheckSet.clear();
		if (onCheckSetChangeListener != null) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live set, so a caller that edits it changes the adapter without a listener call
	 * or redraw.
	 */
	public Set<String> getCheckedSet() {
		return mCheckSet;
	}
	
	/**
	 * Only a finished load does anything: the loaded bitmap is replaced by
	 * ImageUtils.getTWSmallDrawable's drawable. The other callbacks are empty.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			
			((ImageView)view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
