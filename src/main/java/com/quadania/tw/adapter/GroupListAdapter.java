/*
 * Adapter that fills a ListView with group rows, each showing an avatar, a name with a type badge,
 * a member count and a creator line, plus a collapsible menu whose rename, transfer and exit
 * entries are shown according to PermissionUtils checks for the current user. getView binds each
 * row and stores the row position in tags on the menu views, and the shared clickListener reads
 * those tags to run the matching action. doMenuOperAnim animates a menu's height open or closed
 * and uses the shared lastWrapper to close the previously opened menu. Exit and rename post to the
 * server, and on success write the changed GroupModel to GroupDBHelper and send a group broadcast.
 * The list itself is not changed here. setListView must be called before any menu finishes
 * opening, because the open animation calls getListView() directly.
 */
package com.quadania.tw.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.GroupDetailTransferActivity;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.ViewWrapper;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class GroupListAdapter extends BaseAdapter {
	/**
	 * Shows group_default while an avatar loads or when the URI is empty, clears the view before
	 * each load, and caches images in memory and on disk.
	 */
	private final DisplayImageOptions mOptions;

	/**
	 * May be null: getCount then returns 0 and no row is bound.
	 */
	private List<GroupModel> mDataList;
	private final LayoutInflater mInflater;
	/**
	 * Member cache by id. The caller's map is kept by reference, so entries that getMember adds
	 * are visible to the caller too.
	 */
	private final HashMap<String, MemberModel> mMemberMap;
	/**
	 * Points to the group of the row most recently bound in getView and is overwritten on every
	 * call, so it is only meaningful inside getView.
	 */
	private GroupModel mModel;
	/**
	 * Its target is the menu view of the last row whose open animation reached full height. Later
	 * calls to doMenuOperAnim read it to close that menu.
	 */
	private final ViewWrapper lastWrapper;
	/**
	 * Fully open menu height in pixels, taken from the dp70 dimension. It is compared exactly
	 * against the animated value to detect the last frame of an open.
	 */
	private final int menuOperHeight;
	/**
	 * Duration in milliseconds shared by the open and close animations.
	 */
	private final int menuOperAnimDur;
	private final String mUserId;

	private final BaseActionBarActivity mContext;
	private ListView listView;

	public GroupListAdapter(BaseActionBarActivity context, List<GroupModel> dataList,
			HashMap<String, MemberModel> memberMap) {
		mContext = context;
		mDataList = dataList;
		mInflater = LayoutInflater.from(context);
		mMemberMap = memberMap;
		// User id passed to every PermissionUtils check in getView.
		mUserId = mContext.getUserId_2();

		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.group_default)
				.showImageForEmptyUri(R.drawable.group_default).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();

		lastWrapper = new ViewWrapper();
		menuOperHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp70);
		menuOperAnimDur = 200;
	}

	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must
	 * trigger the refresh.
	 */
	public void updateData(List<GroupModel> data) {
		mDataList = data;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public GroupModel getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id is not stable when the list changes.
		return position;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Required by doMenuOperAnim, which scrolls this ListView after a menu opens.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mModel = mDataList.get(position);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_group, parent, false);

			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.create = (TextView) convertView.findViewById(R.id.create);
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.memberCount = (TextView) convertView.findViewById(R.id.member_count);

			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.viewMenuOper = convertView.findViewById(R.id.view_menu_oper);

			holder.viewMenu = convertView.findViewById(R.id.layout_item_menu);
			holder.viewRename = convertView.findViewById(R.id.view_rename);
			holder.deviderRename = convertView.findViewById(R.id.view_rename_devider);
			holder.viewTransfer = convertView.findViewById(R.id.view_transfer);
			holder.deviderTransfer = convertView.findViewById(R.id.view_transfer_devider);
			holder.viewExit = convertView.findViewById(R.id.view_exit);
			// The menu view carries its arrow icon as a tag, so animation listeners that only
			// reach the menu through a ViewWrapper can still swap the arrow image.
			holder.viewMenu.setTag(holder.icon);

			// Menu listeners are attached once per inflated row. They are told which row they
			// belong to by the position tags refreshed below.
			holder.setMenuClickListener();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled views can show a different position, so the tags that clickListener and
		// doMenuOperAnim read are reset on every bind.
		holder.viewRename.setTag(position);
		holder.viewExit.setTag(position);
		holder.viewTransfer.setTag(position);

		// Each bind collapses the menu to height 0, the value doMenuOperAnim treats as closed, so
		// a recycled row never shows another row's open menu.
		holder.viewMenu.getLayoutParams().height = 0;
		holder.viewMenu.requestLayout();
		holder.viewMenuOper.setTag(position);

		final ViewHolder operHolder = holder;
		// A fresh listener is set on each bind so it captures this row's holder.
		holder.viewMenuOper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMenuOperAnim(operHolder);
			}
		});

		holder.icon.setVisibility(View.GONE);
		holder.viewMenuOper.setClickable(true);
		holder.viewMenuOper.setVisibility(View.GONE);

		// Rename and its divider hide or show together. The transfer divider takes the opposite
		// state so only one separator line is visible.
		if (!PermissionUtils.canAlterNameAtGroup(mUserId, mModel)) {
			holder.viewRename.setVisibility(View.GONE);
			holder.deviderRename.setVisibility(View.GONE);
			holder.deviderTransfer.setVisibility(View.VISIBLE);
		} else {
			holder.viewRename.setVisibility(View.VISIBLE);
			holder.deviderRename.setVisibility(View.VISIBLE);
			// The transfer divider is hidden only when rename is allowed; the other branch shows
			// it again, so a recycled row does not keep it hidden.
			holder.deviderTransfer.setVisibility(View.GONE);
		}

		// Transfer entry visibility is set in both branches so a recycled row cannot keep the
		// previous row's state.
		if (!PermissionUtils.canTransferGroup(mUserId, mModel)) {
			holder.viewTransfer.setVisibility(View.GONE);
		} else {
			holder.viewTransfer.setVisibility(View.VISIBLE);
		}

		// Same pattern for the exit entry, controlled by canDropoutAtGroup.
		if (!PermissionUtils.canDropoutAtGroup(mUserId, mModel)) {
			holder.viewExit.setVisibility(View.GONE);
		} else {
			holder.viewExit.setVisibility(View.VISIBLE);
		}

		// Resets the arrow to the "up" image, which matches the collapsed menu set above.
		holder.icon.setImageResource(R.drawable.ic_task_oper_enter_up);

		// imageLoadListener replaces the loaded bitmap with the drawable from
		// ImageUtils.getTWSmallDrawable.
		ImageLoader.getInstance().displayImage(mModel.getThumAvatar(), holder.img, mOptions, imageLoadListener);

		holder.name.setText(mModel.getName());

		// The badge depends on the group type: OFFICIAL and ORG get an end-side icon, and any
		// other type clears all compound drawables.
		if ("OFFICIAL".equals(mModel.getType())) {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_official, 0);
		} else if ("ORG".equals(mModel.getType())) {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_org, 0);
		} else {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		int memberCnt = mModel.getMemberNumber();
		// The count is wrapped in parentheses, for example 12 members are shown as "(12)".
		holder.memberCount.setText("(" + memberCnt + ")");

		// Looks up the creator in the cache first and then the database. It can be null, which
		// leaves createName null.
		MemberModel m = getMember(mModel.getCreatorId());
		String createName = null;
		if (m != null)
			createName = m.getName();

		long createTimeStamp = mModel.getCreatedTimeStamp();
		// Formats the creation timestamp against the current time. The result is only used for
		// non-official groups.
		String createDate = TimeUtils.genTimeList(createTimeStamp, System.currentTimeMillis());

		// OFFICIAL and ORG groups always show "Admin" as creator. For other groups the text is set
		// only when the creator name is known, and cleared otherwise so a recycled row does not
		// keep its previous creator text.
		if ("OFFICIAL".equals(mModel.getType()) || "ORG".equals(mModel.getType())) {
			holder.create.setText(mContext.getResources().getString(R.string.creater) + ": " + "Admin");

		} else if (!TextUtils.isEmpty(createName)) {
			holder.create.setText(mContext.getResources().getString(R.string.creater) + ": "
					+ StringUtils.checkNull(createName) + " " + StringUtils.checkNull(createDate));
		} else {
			holder.create.setText("");
		}

		return convertView;
	}

	/**
	 * Checks mMemberMap first and falls back to MemberDBHelper, opening and closing the database
	 * on every miss. Only non-null results are cached, so an unknown id queries the database again
	 * on every later call. This includes calls from getView during scrolling.
	 */
	public MemberModel getMember(String id) {
		MemberModel member = mMemberMap.get(id);
		if (member == null) {
			MemberDBHelper memberDb = MemberDBHelper.getInstance();
			memberDb.openDatabase();
			member = memberDb.getMember(id);
			memberDb.closeDatabase();
			if (member != null)
				mMemberMap.put(id, member);
		}
		return member;
	}

	/**
	 * Views of one row, found once at inflation and kept in the row's tag. menuAnimator keeps this
	 * row's current menu animation so a new toggle can cancel it.
	 */
	public class ViewHolder {
		ImageView img;
		TextView name, create, memberCount;
		View sectionRoot;
		ImageView icon;
		View viewMenuOper;
		View viewRename, viewTransfer, viewExit;
		View deviderRename, deviderTransfer;
		View viewMenu;
		ValueAnimator menuAnimator;

		public void setMenuClickListener() {
			viewRename.setOnClickListener(clickListener);
			viewTransfer.setOnClickListener(clickListener);
			viewExit.setOnClickListener(clickListener);
		}
	}

	/**
	 * Shared by all rows. The position comes from the Integer tag that getView put on the clicked
	 * entry, and the view id picks the action.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int pos = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.view_rename:
				doGroupRename(pos);
				break;
			case R.id.view_exit:
				doGroupExit(pos);
				break;
			case R.id.view_transfer:
				doGroupTransfer(pos);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens or closes the menu of one row. Only one menu is meant to be open at a time:
	 * lastWrapper remembers the last fully opened menu, and opening another row first animates
	 * that one back to zero. A height of exactly 0 is treated as closed; any other height starts a
	 * close from the current height.
	 */
	public void doMenuOperAnim(final ViewHolder holder) {
		// A new wrapper aimed at this row's menu drives the height property, so animations of
		// different rows do not share a target.
		final ViewWrapper curWrapper = new ViewWrapper();
		curWrapper.setViewTarget(holder.viewMenu);
		// Cancelling first stops an unfinished open or close on this row from fighting the new
		// animation.
		if (holder.menuAnimator != null) {
			holder.menuAnimator.cancel();
		}
		if (holder.viewMenu.getLayoutParams().height == 0) {
			ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper, "height", 0, menuOperHeight)
					.setDuration(menuOperAnimDur);
			operAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Acts only on the frame whose value equals menuOperHeight. It flips the arrow
					// down, records this menu in lastWrapper and, if the row is the first or last
					// visible one, scrolls to it. For example, with positions 3 to 9 visible,
					// opening row 9 scrolls so its menu comes into view.
					if (menuOperHeight == (Integer) animation.getAnimatedValue()) {
						((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_down);
						lastWrapper.setViewTarget(holder.viewMenu);

						int pos = (Integer) holder.viewMenuOper.getTag();
						final int lastPos = getListView().getLastVisiblePosition();
						final int firstPos = getListView().getFirstVisiblePosition();
						if (lastPos == pos || firstPos == pos) {
							getListView().smoothScrollToPosition(pos);
						}
					}
				}
			});
			// Closes the previously opened menu from its current height. If that menu is this same
			// row, its height is 0 on this branch, so no close is started.
			if (lastWrapper.getViewTarget() != null) {
				int height = lastWrapper.getHeight();
				if (height > 0) {
					final ViewWrapper closeWrapper = new ViewWrapper();
					closeWrapper.setViewTarget(lastWrapper.getViewTarget());
					ObjectAnimator closeAnimator = ObjectAnimator.ofInt(closeWrapper, "height", height, 0).setDuration(
							menuOperAnimDur);
					closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// Once the closing menu reaches 0, its arrow goes back to "up".
							if ((Integer) animation.getAnimatedValue() == 0) {
								((ImageView) closeWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
							}
						}
					});
					closeAnimator.start();
				}
			}
			// Stored so the next toggle on this row can cancel it.
			holder.menuAnimator = operAnimator;
			operAnimator.start();
		} else {
			// The close starts from the current height; an open animation still running on this
			// menu was cancelled above.
			ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper, "height",
					holder.viewMenu.getLayoutParams().height, 0).setDuration(
					menuOperAnimDur);
			// The arrow turns back to "up" only when the height reaches 0. A close cancelled
			// midway leaves the arrow as it was.
			operAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if ((Integer) animation.getAnimatedValue() == 0) {
						((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
					}
				}
			});
			// Kept for cancellation, as in the open branch.
			holder.menuAnimator = operAnimator;
			operAnimator.start();
		}
	}

	/**
	 * Opens GroupDetailTransferActivity with the row's GroupModel under the extra "model".
	 */
	protected void doGroupTransfer(int pos) {
		GroupModel model = getItem(pos);
		Intent it = new Intent(mContext, GroupDetailTransferActivity.class);
		it.putExtra("model", model);
		mContext.startActivity(it);
	}

	/**
	 * Asks for confirmation with a message that includes the group name. Only "sure" continues to
	 * doGroupExitOK, and cancel does nothing.
	 */
	protected void doGroupExit(final int pos) {
		GroupModel model = getItem(pos);
		DialogUtils
				.createNormalDialog(
						mContext,
						0,
						mContext.getResources().getString(R.string.group_quit),
						mContext.getResources().getString(R.string.exit_group_yin) + model.getName()
								+ mContext.getResources().getString(R.string.yin_ma),
						mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doGroupExitOK(pos);
							}
						}, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	/**
	 * Stops without a request when XHttpHelper.checkHttp fails. The group and login models are
	 * read before the request and used again in the success callback.
	 */
	protected void doGroupExitOK(int pos) {
		final GroupModel mGroupModel = getItem(pos);
		final LoginModel mLoginModel = mContext.getLoginModel();
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}

		final String url = URLList.getFullUrl("/rest/group/group-quit.json");

		final XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mLoginModel.getId());
		params.put("groupId", mGroupModel.getId());

		XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating),
				true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				// checkError returns null for an error response, and then nothing local changes.
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				if (payload == null)
					return;

				Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();

				// The group is marked deleted instead of removed. The updated row is written to
				// the database, its messages are deleted, and a group broadcast is sent with
				// delete=1 so receivers can refresh.
				mGroupModel.setDelete(1);

				GroupDBHelper groupDB = GroupDBHelper.getInstance();
				groupDB.openDatabase();
				groupDB.updateGroup(mGroupModel);
				groupDB.closeDatabase();

				MessageHelper.doDelGroupMessage(mContext, mGroupModel.getId());

				Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
				it.putExtra("id", mGroupModel.getId());
				it.putExtra("delete", 1);
				mContext.sendBroadcast(it);
			}
		});
	}

	/**
	 * Shows an edit dialog prefilled with the current name, with the cursor at the end of the
	 * text.
	 */
	protected void doGroupRename(int pos) {
		final GroupModel mGroupModel = getItem(pos);
		View mDialogEditView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit, null);
		final EditText mDialogEdit = (EditText) mDialogEditView.findViewById(R.id.edit);
		mDialogEdit.setText(mGroupModel.getName());
		mDialogEdit.setSelection(mDialogEdit.length());
		DialogUtils
				.createCustomDialog(
						mContext,
						0,
						mContext.getResources().getString(R.string.group_alter_name_note),
						mDialogEditView,
						mContext.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final String updateStr = mDialogEdit.getText().toString();

								// A name rejected by StringUtils.checkName shows an error and
								// sends nothing. An unchanged name shows the success toast without
								// a request.
								if (!StringUtils.checkName(updateStr)) {
									Toast.makeText(mContext, mContext.getString(R.string.group_alter_name_error_note),
											Toast.LENGTH_SHORT).show();
									return;

								} else if (updateStr.equals(mGroupModel.getName())) {
									Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
									return;
								}

								final String url = URLList.getFullUrl("/rest/group/update-name.json");

								final XHttpParams params = new XHttpParamsWithToken(mContext);
								// The server receives the group id, the logged-in user's id and
								// the new name.
								params.put("groupId", mGroupModel.getId());
								params.put("userId", mContext.getLoginModel().getId());
								params.put("newName", updateStr);

								XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext
										.getString(R.string.operating), true) {
									@Override
									public void onSuccess(int statusCode, Header[] header, String responseBody) {
										JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
										if (payload == null)
											return;

										Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT)
												.show();

										// Updates the model object held in the list in place, so
										// the next bind shows the new name. It also sets the named
										// flag to 1 and persists the group.
										mGroupModel.setName(updateStr);
										mGroupModel.setNamed(1);

										GroupDBHelper groupDB = GroupDBHelper.getInstance();
										groupDB.openDatabase();
										groupDB.updateGroup(mGroupModel);
										groupDB.closeDatabase();

										// A group broadcast carries the id, followed by a message
										// broadcast, so screens that show the group name can
										// refresh.
										Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
										it.putExtra("id", mGroupModel.getId());
										mContext.sendBroadcast(it);

										mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
									}
								});
							}
						}, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
	}

	/**
	 * Only onLoadingComplete does anything: it replaces the loaded bitmap with
	 * ImageUtils.getTWSmallDrawable. The other callbacks leave the placeholder from mOptions in
	 * place.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
