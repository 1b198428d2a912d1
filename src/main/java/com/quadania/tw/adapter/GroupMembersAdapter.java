/*
 * Binds a group's member list to a sticky-header list view, with rows ordered creator first, then
 * admins, then everyone else, and lets the current action mode decide what each row's action area
 * does. The constructor and the update methods install the list and group, and setSections records
 * the first position of each letter for the fast-scroll SectionIndexer. In remove and admin modes
 * a tap posts to the server through XHttpClient, then saves the group through GroupDBHelper and
 * broadcasts the group id. In send-chat mode a tap toggles the member id in mCheckSet and reports
 * the live set to the listener. sort, the header methods and any action mode read mGroupModel's
 * creator and admin ids, so it must be set before they run.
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

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class GroupMembersAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer{

	private final Context mContext;
	private       List<MemberModel> mMembers;
	private       GroupModel        mGroupModel;
	private final String            mUserId;
	private final DisplayImageOptions mOptions;
	/**
	 * Passes each loaded bitmap through ImageUtils.getTWSmallDrawable before putting it on the
	 * ImageView; the other callbacks leave the view as the loader and mOptions set it.
	 */
	ImageLoadingListener      imageLoadListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}
		
		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}
		
		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			((ImageView)arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
		}
		
		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}
	};
	
	/**
	 * Section letters supplied by the caller. getSections returns this array, and both section
	 * lookups index into it, so the fast-scroll bar shows these letters rather than the sorted
	 * letters built into sections.
	 */
	private final String[] mSection;
	/**
	 * Maps each first letter to the lowest list position holding it; setSections rebuilds it
	 * whenever the list changes.
	 */
	private HashMap<String, Integer> mIndexer;
	private String[] sections;
	
	/**
	 * Modes for the row action area: NONE hides it, REMOVE and SET_ADMIN show an icon, and
	 * SEND_CHAT shows a checkbox; the row click listener dispatches on the current value.
	 */
	public final static int ACTION_STATE_NONE     = -1;
	public final static int ACTION_STATE_REMOVE   = 0;
	public final static int ACTION_STATE_SET_ADMIN  = 1;
	public final static int ACTION_STATE_SEND_CHAT  = 2;
	
	private int        mActionState;
	/**
	 * Ids of members ticked in send-chat mode. It is never cleared by updateData or
	 * updateDataAndSort, so ticks survive list refreshes until checkNone.
	 */
	private final Set<String> mCheckSet;
	private OrgMemberStickyListAdapter.OnCheckSetChangeListener onCheckSetChangeListener;
	
	/**
	 * Maps member id to a state string, read per row in getView with optString.
	 */
	private JSONObject mUserStateMap;
	/**
	 * When true, getView hides the state icon even if mUserStateMap is set.
	 */
	private boolean isGoneState;
	
	public GroupMembersAdapter(Context context, List<MemberModel> members, String mUserId, GroupModel mGroupModel, String[] section) {
		super();
		mContext  = context;
		mMembers  = members;
		mSection  = section;
		this.mGroupModel = mGroupModel;
		this.mUserId  = mUserId;
		
		mActionState = ACTION_STATE_NONE;
		mCheckSet    = new HashSet<String>();
		
		// Shows the default member icon while loading and when the avatar URI is empty, and caches
		// images in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_member_icon2)           .showImageForEmptyUri(R.drawable.default_member_icon2)              .resetViewBeforeLoading(false)       .cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		// A null list is accepted; getCount then gives 0, and no sections are built until an
		// update supplies a list.
		if(null!=mMembers){
			setSections();
		}
	}
	
	/**
	 * Scans in list order and keeps only the first index of each letter: letters A, A, C give
	 * {A=0, C=2}, and sections becomes [A, C] after sorting.
	 */
	private void setSections() {
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < mMembers.size(); i++) {
			String s = mMembers.get(i).getFristLetter();
			if (!mIndexer.containsKey(s)) {
				mIndexer.put(s, i);
			}
		}
		Set<String> sectionLetters     = mIndexer.keySet();
		ArrayList<String> sectionList  = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}
	
	public void setStateGone(boolean isGone){
		this.isGoneState = isGone;
	}
	
	/**
	 * Replaces the list and group without re-sorting, so the caller's order is kept, then redraws.
	 */
	public void updateData(List<MemberModel> members, GroupModel mGroupModel) {
		this.mMembers = members;
		this.mGroupModel = mGroupModel;
		if(null!=mMembers){
			setSections();
		}
		notifyDataSetChanged();
	}
	
	public void updateUserStateMap(JSONObject result) {
		mUserStateMap = result;
		notifyDataSetChanged();
	}
	
	/**
	 * Sorts before rebuilding the indexer so the stored positions match the new order; the redraw
	 * comes from sort itself.
	 */
	public void updateDataAndSort(List<MemberModel> members, GroupModel mGroupModel) {
		this.mMembers = members;
		this.mGroupModel = mGroupModel;
		sort();
		if(null!=mMembers){
			setSections();
		}
	}
	
	public void setActionState(int action) {
		mActionState = action;
		notifyDataSetChanged();
	}
	
	public HashMap<String, Integer> getIndexer() {
		return mIndexer;
	}
	
	@Override
	public int getCount() {
		return null==mMembers?0:mMembers.size();
	}

	@Override
	public MemberModel getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Orders the list in place: creator first, then admins, then the rest, with ties inside a tier
	 * broken by MemberModel.compareTo.
	 */
	public void sort(){
		if(null!=mMembers){
			Collections.sort(mMembers, new Comparator<MemberModel>() {
				
				@Override
				public int compare(MemberModel lhs, MemberModel rhs) {
					// Trace: an lhs that is the creator gives -1 and an rhs that is the creator
					// gives 1; two admins use compareTo; a non-admin lhs gives 1 against an admin
					// rhs and compareTo otherwise; an admin lhs against a non-admin rhs falls
					// through and keeps this initial -1.
					int code = -1;
					if(lhs.getId().equals(mGroupModel.getCreatorId())) {
						// Comparing also rewrites the creator's letter in the model itself to a
						// fixed marker, a side effect of every comparison that involves the
						// creator.
						lhs.setLetter("\u2191");
						code = -1;
					} else if(rhs.getId().equals(mGroupModel.getCreatorId())) {
						rhs.setLetter("\u2191");
						code = 1;
					} else if(StringUtils.containInIds(lhs.getId(), mGroupModel.getAdminMembers())
							&& StringUtils.containInIds(rhs.getId(), mGroupModel.getAdminMembers())) {
						code = lhs.compareTo(rhs);
					} else if(!StringUtils.containInIds(lhs.getId(), mGroupModel.getAdminMembers())) {
						code = StringUtils.containInIds(rhs.getId(), mGroupModel.getAdminMembers()) ? 1 : lhs.compareTo(rhs);
					}
					return code;
				}
			});
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MemberModel mModel = mMembers.get(position);
		ViewHolder holder;
		if(null==convertView){
			convertView = View.inflate(mContext, R.layout.list_item_group_member, null);
			holder = new ViewHolder();
			holder.state         = (ImageView) convertView.findViewById(R.id.state);
			holder.img           = (ImageView) convertView.findViewById(R.id.img);
			holder.name          = (TextView) convertView.findViewById(R.id.name);
			holder.actionRoot    = convertView.findViewById(R.id.action_root);
			holder.action        = (ImageView) convertView.findViewById(R.id.action);
			holder.check         = (CheckBox) convertView.findViewById(R.id.check);
			
			// The listener is attached once per inflated row and reads the position from the tag,
			// which each bind resets because the row is recycled for other positions.
			holder.actionRoot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Utils.isFastDoubleClick filters out a repeated tap so a dialog or request is
					// not started twice.
					if(!Utils.isFastDoubleClick()) {
						int pos = (Integer)v.getTag();
						switch (mActionState) {
						case ACTION_STATE_REMOVE:
							doActionRemove(pos);
							break;
							
						case ACTION_STATE_SET_ADMIN:
							doActionSetAdmin(pos);
							break;
							
						case ACTION_STATE_SEND_CHAT:
							doActionSendChat(pos);
							break;

						default:
							break;
						}
					}
				}
			});
			convertView.setTag(holder);
		}else{
			holder               = (ViewHolder) convertView.getTag();
		}
		
		// The current user's own row never gets an action area, whatever the mode.
		if(!mModel.getId().equals(mUserId)) {
			holder.setState(mActionState);
		} else {
			holder.setState(ACTION_STATE_NONE);
		}
		
		// setState has just reset visibility, so the branches below only choose the icon or check
		// mark and may hide actionRoot again.
		if(ACTION_STATE_NONE != mActionState) {
			String id = mModel.getId();
			if(ACTION_STATE_SET_ADMIN == mActionState) {
				// The icon shows what a tap will do: delete for a member already in the admin ids,
				// add for anyone else.
				if(StringUtils.containInIds(id, mGroupModel.getAdminMembers())) {
					holder.action.setImageResource(R.drawable.icon_delete);			
				} else {
					holder.action.setImageResource(R.drawable.icon_add);	
				}
			} else if(ACTION_STATE_REMOVE == mActionState) {
				holder.action.setImageResource(R.drawable.detail_delete);
				// The creator can never be removed, and an admin viewing the list cannot remove
				// another admin; both rows lose their action area.
				if(mModel.getId().equals(mGroupModel.getCreatorId())) {
					holder.actionRoot.setVisibility(View.GONE);
				} else if(StringUtils.containInIds(mModel.getId(), mGroupModel.getAdminMembers())
						&& StringUtils.containInIds(mUserId, mGroupModel.getAdminMembers())) {
					holder.actionRoot.setVisibility(View.GONE);
				}
			} else if(ACTION_STATE_SEND_CHAT == mActionState) {
				holder.check.setChecked(mCheckSet.contains(id));
			}
		}
		// Rewritten on every bind so the shared click listener reads this row's current position,
		// not the one the view was first inflated for.
		holder.actionRoot.setTag(position);   
		
		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);		
		
		// State "1" or "3" shows the online icon and "0" the offline icon; "-1", an id missing
		// from the map or any other value keeps the icon's space with INVISIBLE. With no map, or
		// with isGoneState set, the icon is GONE and takes no space.
		if(null!=mUserStateMap && !isGoneState) {
			String state = mUserStateMap.optString(mModel.getId());
			if("1".equals(state)) {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setImageResource(R.drawable.ic_state_online);	
			} else if("0".equals(state)) {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setImageResource(R.drawable.ic_state_offline);	
			} else if("-1".equals(state)) {
				holder.state.setVisibility(View.INVISIBLE);	
			} else if("3".equals(state)) {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setImageResource(R.drawable.ic_state_online);	
			} else {
				holder.state.setVisibility(View.INVISIBLE);	
			}
		} else {
			holder.state.setVisibility(View.GONE);
		}
		holder.name.setText(mModel.getFullName());
		return convertView;
	}

	/**
	 * A tap toggles the member's id in mCheckSet through check, which also notifies the listener.
	 */
	private void doActionSendChat(int pos) {
		check(getItem(pos).getId());
	}

	/**
	 * Cancels admin rights when the member is already in the group's admin ids and grants them
	 * otherwise.
	 */
	private void doActionSetAdmin(int pos) {
		MemberModel model = getItem(pos);
		String msg = mContext.getString(R.string.group_set_admin_hint1) + model.getName()
				+ mContext.getString(R.string.group_set_admin_hint2);
		if(StringUtils.containInIds(model.getId(), mGroupModel.getAdminMembers())) {
			doSetAdmin(model.getId(), false);
		} else {
			doSetAdmin(model.getId(), true);
		}
	}

	/**
	 * Posts the member id to the set or cancel endpoint chosen by setOrCancel; nothing is sent
	 * when XHttpHelper.checkHttp returns false.
	 */
	private void doSetAdmin(final String ids, final boolean setOrCancel) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = setOrCancel?URLList.getFullUrl("/rest/group/set-group-general-admin.json"):URLList.getFullUrl("/rest/group/cancel-group-general-admin.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("groupId", mGroupModel.getId());
			params.put("memberIds", ids);
			XHttpClient.post(url, params, true, true, new XHttpHandler(
					mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header,
						String datas) {
					JSONObject obj = XHttpHelper.checkError(mContext, datas);
					// A null obj means XHttpHelper.checkError rejected the response, and the local
					// group is left unchanged.
					if (null != obj) {
						if(setOrCancel) {
							// The local admin id list changes only after the server accepts. The
							// group is then stamped with the current time, saved through
							// GroupDBHelper, which is opened and closed around the single write,
							// and announced by a broadcast carrying its id.
							mGroupModel.setAdminMembers(StringUtils.addIdToIds(ids, mGroupModel.getAdminMembers()));
						} else {
							mGroupModel.setAdminMembers(StringUtils.removeIdFromIds(ids, mGroupModel.getAdminMembers()));
						}
						mGroupModel.setLastOperateDatetime(System.currentTimeMillis());
						GroupDBHelper helper = GroupDBHelper.getInstance();
						helper.openDatabase();
						helper.updateOrInsertGroup(mGroupModel);
						helper.closeDatabase();
						
						Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
						intent.putExtra("id", mGroupModel.getId());
						mContext.sendBroadcast(intent);
						
					}
				}
			});
		}
	}

	/**
	 * The confirmation names the member by full name; only the confirm button calls doRemove, and
	 * the cancel button just closes the dialog.
	 */
	private void doActionRemove(final int pos) {
		MemberModel model = getItem(pos);
		String msg = mContext.getString(R.string.group_remove_hint) + model.getFullName() + "?";
		
		DialogUtils.createNormalDialog(mContext, -1, mContext.getString(R.string.group_remove), msg, mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {
			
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

	/**
	 * pos was captured when the dialog opened. It is checked again here, and after the response
	 * the member is found again by id, because the list may have changed in the meantime.
	 */
	protected void doRemove(final int pos) {
		if(pos < this.getCount()) {
			final MemberModel model = getItem(pos);
			// Captured now because the response handler finds the row by this id rather than by
			// position.
			final String removeId = model.getId();
			if (XHttpHelper.checkHttp(mContext)) {
				String url = URLList.getFullUrl("/rest/group/withdraw.json");
				XHttpParams params = new XHttpParamsWithToken(mContext);
				params.put("userId", mUserId);
				params.put("userIds", model.getId());
				params.put("groupId", mGroupModel.getId());
				XHttpClient.post(url, params, true, true, new XHttpHandler(
						mContext, true, mContext.getString(R.string.operating), true) {
	
					@Override
					public void onSuccess(int statusCode, Header[] header,
							String datas) {
						JSONObject obj = XHttpHelper.checkError(mContext, datas);
						if (null != obj) {
							// The server's updated group is parsed into a new GroupModel, stamped
							// and saved; this local model shadows the adapter's, and mGroupModel
							// is not replaced by it.
							JSONObject json = obj.optJSONObject("group");
							Gson gson = new Gson();
							GroupModel model = gson.fromJson(json.toString(), GroupModel.class);
							model.setLastOperateDatetime(System.currentTimeMillis());
							GroupDBHelper helper = GroupDBHelper.getInstance();
							helper.openDatabase();
							helper.updateOrInsertGroup(model);
							helper.closeDatabase();
							
							// The row is looked up by member id, since the list may have been
							// replaced or reordered while the request was in flight.
							for (int i = 0; null != mMembers && i < mMembers.size(); i++) {
								if (mMembers.get(i).getId().equals(removeId)) {
									mMembers.remove(i);
									// Removing a row shifts every later position, so the letter
									// indexer is rebuilt before the redraw.
									setSections();
									notifyDataSetChanged();
									break;
								}
							}
							
							// Besides the group id, the broadcast carries the acting user's id as
							// optId.
							Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
							intent.putExtra("id", mGroupModel.getId());
							intent.putExtra("optId", mUserId);
							mContext.sendBroadcast(intent);
						}
					}
				});
			}
		}
	}

	@Override
	public Object[] getSections() {
		return mSection;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Positions come from mIndexer, which setSections builds from getFristLetter, while
		// mSection is the array passed to the constructor. A letter in mSection that has no member
		// gives -1.
		String letter = mSection[sectionIndex];
		Integer position = mIndexer.get(letter);
		return null == position ? -1 : position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the index of the member's first letter in mSection, or 0 when mSection lacks
		// that letter, so an unknown letter maps to the first section.
		String key = mMembers.get(position).getFristLetter();
		for (int i = 0; i < mSection.length; i++) {
			if (mSection[i].equals(key)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder;
		if(null==convertView){
			convertView = View.inflate(mContext, R.layout.list_item_view_header, null);
			holder = new ViewHeaderHolder();
			holder.sectionRoot    = convertView.findViewById(R.id.section_root);
			holder.section        = (TextView) convertView.findViewById(R.id.section);
			convertView.setTag(holder);
		}else{
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		
		// Header text follows the same tiers as getHeaderId: the creator and admins get fixed role
		// labels, and other rows show their first letter.
		MemberModel mModel = mMembers.get(position);
		if(mModel.getId().equals(mGroupModel.getCreatorId())) {
			holder.section.setText("创建人");
		} else if(StringUtils.containInIds(mModel.getId(), mGroupModel.getAdminMembers())) {
			holder.section.setText("管理员");
		} else {
			String currentLetter = mModel.getFristLetter();
			holder.section.setText(currentLetter);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows sharing an id share one sticky header: the creator gives 0, every admin 1, and
		// others the character code of getLetter, so "B" gives 66; an empty letter also gives 0.
		long letter = 0;
		MemberModel model = getItem(position);
		
		if(model.getId().equals(mGroupModel.getCreatorId())) {
			letter = 0;
		} else if(StringUtils.containInIds(model.getId(), mGroupModel.getAdminMembers())) {
			letter = 1;
		} else {
			String headerLetter = mMembers.get(position).getLetter();
			if(TextUtils.isEmpty(headerLetter)) {
				letter = 0;
			} else {
				letter     = headerLetter.charAt(0);
			}
		}
		return letter;
	}
	
	public class ViewHolder {
		ImageView state;
		ImageView img;
		TextView  name;
		View actionRoot;
		ImageView action;
		CheckBox check;
		
		/**
		 * Hides the checkbox and icon first so a recycled row keeps nothing from its previous
		 * mode, then shows only what the given state needs; an unknown state leaves actionRoot as
		 * it was.
		 */
		public void setState(int state) {
			this.check.setVisibility(View.GONE);
			this.action.setVisibility(View.GONE);
			switch (state) {
			case ACTION_STATE_NONE:
				actionRoot.setVisibility(View.GONE);
				break;
				
			case ACTION_STATE_REMOVE:
			case ACTION_STATE_SET_ADMIN:
				actionRoot.setVisibility(View.VISIBLE);
				this.action.setVisibility(View.VISIBLE);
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
	
	public class ViewHeaderHolder {
		View     sectionRoot;
		TextView section;
	}

	public OrgMemberStickyListAdapter.OnCheckSetChangeListener getOnCheckSetChangeListener() {
		return onCheckSetChangeListener;
	}

	public void setOnCheckSetChangeListener(OrgMemberStickyListAdapter.OnCheckSetChangeListener onCheckSetChangeListener) {
		this.onCheckSetChangeListener = onCheckSetChangeListener;
	}
	
	/**
	 * Sets or clears one id explicitly, unlike check, which toggles; either way the listener gets
	 * the live set and the list redraws so checkboxes follow.
	 */
	public void setCheck(String id, boolean isCheck) {
		if(isCheck) {
			mCheckSet.add(id);
		} else {
			mCheckSet.remove(id);
		}
		if(null != onCheckSetChangeListener) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles membership: for an id "x" that is absent, the first call adds it and a second call
	 * removes it.
	 */
	public void check(final String id) {
		if(mCheckSet.contains(id)) {
			mCheckSet.remove(id);
		} else {
			mCheckSet.add(id);
		}
		if(null != onCheckSetChangeListener) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Adds the id of every member in the current list; ids already ticked, including ones no
	 * longer listed, stay in the set.
	 */
	public void checkAll() {
		for (MemberModel m : mMembers) {
			mCheckSet.add(m.getId());
		}
		if(null != onCheckSetChangeListener) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		notifyDataSetChanged();
	}
	
	public void checkNone() {
		mCheckSet.clear();
		if(null != onCheckSetChangeListener) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own set, not a copy, so later ticks change what the caller holds.
	 */
	public Set<String> getCheckedSet() {
		return mCheckSet;
	}
}
