/*
 * Binds schedule rows to a sticky-header list. getView fills each row's text, icons and colours
 * and builds its shortcut menu, and getHeaderView labels each section and its show-all toggle.
 * Only one menu is open at a time: doMenuOperAnim animates a menu layout's height through the
 * shared curWrapper and lastWrapper. clickListener reads the row position back from curWrapper's
 * target to find the model. Actions either start another screen or post to the server, then update
 * the data in place or broadcast the new task with a change type through modifySchedule.
 */
package com.quadania.tw.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.square.CommentCreateActivity;
import com.quadania.tw.activity.task.TaskAppraiseActivity;
import com.quadania.tw.activity.task.TaskEditActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MenuModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TaskUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomScheduleListView;
import com.quadania.tw.view.ViewWrapper;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Rows come from mListModel, and getHeaderId groups them into sections. Each row's menu layout,
 * its arrow icon and its position are linked through view tags, so listeners can find the model
 * without holding the adapter position themselves.
 */
public class ScheduleItemAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private final Context mContext;
	/**
	 * Replaced wholesale by updateData. getCount treats null as empty, but getItem, getView and
	 * the click handlers index it directly, so they must only run while it is non-null.
	 */
	private List<ScheduleModel> mListModel;
	private final LayoutInflater mLayoutInflater;

	/**
	 * Header id of the highlighted section. getHeaderView compares it with getHeaderId(position)
	 * to pick the bold, coloured header style.
	 */
	private long mSectionId;

	/**
	 * Required by the menu-opening animation, which scrolls this list at the end of the animation.
	 * setListView must therefore be called before any menu is opened.
	 */
	private StickyListHeadersListView listView;
	/**
	 * Shared between showDialog, which creates it, and doHttpSubmit and the cancel button, which
	 * dismiss it.
	 */
	private Dialog dialog;
	// UI
	private RatingBar mRating;
	/**
	 * Assigned only in showDialog and read in doHttpSubmit, so a submit must follow a showDialog
	 * call for the same dialog.
	 */
	private EditText mEdit;

	/**
	 * Captured once at construction and used for the userId of the done, restart, delete and
	 * urgent requests. Other methods re-read the current user from MyApplication instead.
	 */
	private final LoginModel loginModel;
	/**
	 * Extra labels array passed unchanged to the edit screen. The two-slot default is replaced by
	 * the constructor argument.
	 */
	private String[] mLables = new String[2];
	/**
	 * Receives deletions in doHttpDelete. If it is null, a successful delete shows the toast but
	 * leaves the list as it is.
	 */
	private CustomScheduleListView mCustomScheduleListView;
	private final ViewWrapper lastWrapper;// 上一个打开的菜单
	private final ViewWrapper curWrapper;// 当前点击打开的菜单
	/**
	 * Fully open height of a row menu, in pixels from the dp70 dimension. For example, 210 px on a
	 * device where the dimension resolves to 210.
	 */
	private final int menuOperHeight;// 菜单操作的高度
	/**
	 * Duration in milliseconds shared by every open and close animation.
	 */
	private final int menuOperAnimDur;// 菜单动画持续时间
	/**
	 * Width of the important icon plus a 5 px gap. getView subtracts it from the description's
	 * maximum width when the icon is shown.
	 */
	private final int improtantImgWidth;
	private final int clockImgWidth;

	public ScheduleItemAdapter(Context context, List<ScheduleModel> listModel, String[] mLables, CustomScheduleListView mCustomScheduleListView) {
		mContext = context;
		mListModel = listModel;
		this.mLables = mLables;
		this.mCustomScheduleListView = mCustomScheduleListView;
		mLayoutInflater = LayoutInflater.from(mContext);

		// Long.MIN_VALUE can never equal a header id, because getHeaderId widens an int. No
		// section is therefore highlighted until setHeaderSection is called.
		mSectionId = Long.MIN_VALUE;
		loginModel = MyApplication.getAppInstance().getMineModel(mContext);

		this.lastWrapper = new ViewWrapper();
		this.curWrapper = new ViewWrapper();
		// getDimensionPixelOffset truncates the dimension to whole pixels, so the animation always
		// targets an integer height.
		this.menuOperHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp70);
		this.menuOperAnimDur = 200;

		// 获取图片宽高
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
		// pixels.
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, options);

		// 判断要压缩的尺寸
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, options);
		// After the full decode at sample size 1, outWidth is the drawable's decoded pixel width.
		// 5 px is added as spacing.
		improtantImgWidth = options.outWidth + 5;

		// options still has inJustDecodeBounds false from the previous step, so this call already
		// decodes the clock bitmap in full. The next decode measures it the same way.
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock, options);
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock, options);
		clockImgWidth = options.outWidth + 5;
	}

	/**
	 * Swaps in a new list and label array, then redraws every visible row and header.
	 */
	public void updateData(List<ScheduleModel> listModel, String[] mLables) {
		mListModel = listModel;
		this.mLables = mLables;
		notifyDataSetChanged();
	}

	public StickyListHeadersListView getListView() {
		return listView;
	}

	public void setListView(StickyListHeadersListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return mListModel == null ? 0 : mListModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mListModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Selects which section header is drawn highlighted, then redraws so every header picks up the
	 * new style.
	 */
	public void setHeaderSection(long section) {
		mSectionId = section;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent, so the root layout parameters in the row XML are not
			// applied by the inflater.
			convertView = mLayoutInflater.inflate(R.layout.list_item_schedule, null);
			viewHolder = new ViewHolder();

			viewHolder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
			viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			viewHolder.tvCreater = (TextView) convertView.findViewById(R.id.tvCreater);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.layoutStatus = (RelativeLayout) convertView.findViewById(R.id.layoutStatus);
			viewHolder.layoutDesc = (RelativeLayout) convertView.findViewById(R.id.layoutDesc);
			viewHolder.ivImportant = (ImageView) convertView.findViewById(R.id.ivImportant);
			viewHolder.ivClock = (ImageView) convertView.findViewById(R.id.ivClock);
			viewHolder.ivAttachment = (ImageView) convertView.findViewById(R.id.ivAttachment);

			viewHolder.layoutMoreAction = (LinearLayout) convertView.findViewById(R.id.more_action);

			viewHolder.ivMoreAction = ((ImageView) convertView.findViewById(R.id.more_action_img));

			viewHolder.menuLayout = (LinearLayout) convertView.findViewById(R.id.task_layout_menu);
			// 菜单layout持有箭头图标，便于动画结束时切换图标
			viewHolder.menuLayout.setTag(viewHolder.ivMoreAction);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Fetched fresh on every bind because convertView may be a recycled row from another
		// position.
		final ScheduleModel model = mListModel.get(position);
		if (model != null) {
			Log.d("sssss", "tvDesc === " + model.getDesc());
			viewHolder.tvDesc.setText(model.getDesc());

			if (model.getLeader() != null) {
				viewHolder.tvCreater.setText(model.getLeader().getName()+" ");
			} else {
				viewHolder.tvCreater.setText("");
			}

			// Rows under header -3 never show a leader name, overriding the text set just above.
			if (model.getHeaderId() == -3) {
				viewHolder.tvCreater.setText("");
			}

			viewHolder.tvDate.setText(model.getStatusDetails());

			int improtantWidth = 0;
			int clockWidth = 0;

			if (model.isUrgent()) {
				viewHolder.ivImportant.setVisibility(View.VISIBLE);
				improtantWidth = improtantImgWidth;
			} else {
				viewHolder.ivImportant.setVisibility(View.GONE);
			}
			// The remind time is taken as epoch milliseconds. For example, "1700000000000" shows
			// the clock only while the current time is earlier. Empty or "0" hides the clock, and
			// a non-numeric value makes Long.parseLong throw.
			if (!TextUtils.isEmpty(model.getRemindTime()) && !"0".equals(model.getRemindTime()) && Long.parseLong(model.getRemindTime()) > System.currentTimeMillis()) {
				viewHolder.ivClock.setVisibility(View.VISIBLE);
				clockWidth = clockImgWidth;
			} else {
				viewHolder.ivClock.setVisibility(View.GONE);
			}

			if (model.getMenus3() != null) {
				viewHolder.ivMoreAction.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivMoreAction.setVisibility(View.GONE);
			}

			// Every bind resets the arrow to the closed icon, matching the menu height being reset
			// to 0 below.
			viewHolder.ivMoreAction.setImageResource(R.drawable.ic_task_oper_enter_up);// 更新UI

			// The description gets the screen width minus 97 dp, 60 px and the widths of any
			// visible icons. For example, 1080 - 291 - 60 - 45 - 0 = 684 px when dip2px returns
			// 291 and only the important icon (45 px) is shown.
			int nameRootWidth = PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 97) - 60 - improtantWidth - clockWidth;
			viewHolder.tvDesc.setMaxWidth(nameRootWidth);
			if (model.getAttchmentFlag()) {
				viewHolder.ivAttachment.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivAttachment.setVisibility(View.GONE);
			}

			// An unappraised task is drawn as done unless the current user is its evaluator. The
			// current user's id must be non-null here.
			if ("NOT_APPRAISED".equals(model.getStatus()) && !MyApplication.getAppInstance().getMineModel(mContext).getId().equals(model.getEvaluatorId())) {// 非我评价
				viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
				viewHolder.tvCreater.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
				viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
				viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
			} else {
				// Rows in header -3 take the mine-in-progress style before ownership is checked.
				// These rows never read getStatus.
				if (model.getHeaderId() == -3) {// 同步中-也是我的
					viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
					viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.rich_edit_title_color));
					viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_mine_color));
				} else if (model.getCreator() != null && MyApplication.getAppInstance().getMineModel(mContext).getId().equals(model.getCreator().getId())) {// 我发布的
					// In both ownership branches, status must be non-null, because equals is
					// called on it directly.
					if (model.getStatus().equals("DONE")) {
						viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
						viewHolder.tvCreater.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
						viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
						viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
					} else {
						viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
						viewHolder.tvCreater.setTextColor(mContext.getResources().getColor(R.color.schedule_mine_color));
						viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_mine_color));
						viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.rich_edit_title_color));
					}
				} else {// 不是我发布的
					if (model.getStatus().equals("DONE")) {
						viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
						viewHolder.tvCreater.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
						viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
						viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
					} else {
						viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_friend_doing_new);
						viewHolder.tvCreater.setTextColor(mContext.getResources().getColor(R.color.schedule_friend_color));
						viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_friend_color));
						viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.rich_edit_title_color));
					}
				}
			}

			// A recycled row may still hold the previous item's menu items and open height.
			// Clearing and collapsing here stops them from showing under the new item.
			viewHolder.menuLayout.removeAllViews();// 清空所有菜单
			viewHolder.menuLayout.getLayoutParams().height = 0;// 重置高度
			viewHolder.menuLayout.requestLayout();

			// doMenuOperAnim and clickListener read this tag to map the open menu back to its row
			// in mListModel.
			viewHolder.ivMoreAction.setTag(position);// 将position和view绑定起来
			viewHolder.layoutMoreAction.setTag(position);

			// The inner listener needs a final reference to this row's holder.
			final ViewHolder holder = viewHolder;
			viewHolder.layoutMoreAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doMenuOperAnim(holder);// 动画出现
				}
			});

			// Only the menus from getMenus3NoFinish become shortcut items, and an empty or null
			// list hides the more-actions button entirely. The arrow icon's own visibility was
			// decided separately above from getMenus3.
			List<MenuModel> menuModels = model.getMenus3NoFinish();
			if (null != menuModels && menuModels.size() > 0) {
				viewHolder.layoutMoreAction.setVisibility(View.VISIBLE);
				for (MenuModel menuModel : menuModels) {
					View menuItemLayout = mLayoutInflater.inflate(R.layout.task_shortcut_menu_layout, null);
					ImageView menuImg = (ImageView) menuItemLayout.findViewById(R.id.menu_img);
					TextView menuTv = (TextView) menuItemLayout.findViewById(R.id.menu_tv);

					menuImg.setTag(position);
					// Weight 1 with MATCH_PARENT width makes each inflated item take part in
					// sharing the menu row's space.
					menuItemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
					menuItemLayout.setOnClickListener(clickListener);
					switch (menuModel.getMenuKey()) {
					// Both keys produce one toggle item tagged "URGENT". Its label and icon show
					// the state it will switch to: "normal" when the task is urgent, "important"
					// when it is not.
					case "COMMON":
					case "URGENT":
						if (model.isUrgent() == true) {
							menuTv.setText(R.string.normal);
							menuImg.setImageResource(R.drawable.more_normal);
						} else {
							menuTv.setText(R.string.important);
							menuImg.setImageResource(R.drawable.more_important);
						}
						menuItemLayout.setTag("URGENT");
						break;
					case "EDIT":
						menuImg.setImageResource(R.drawable.ic_task_menu_jihuo);
						menuTv.setText(R.string.edit);
						menuItemLayout.setTag("EDIT");
						break;
					case "COMMENT":
						menuImg.setImageResource(R.drawable.ic_action_task_chat);
						menuTv.setText(R.string.discuss);
						menuItemLayout.setTag("COMMENT");
						break;
					case "DELETE":
						menuImg.setImageResource(R.drawable.ic_action_discard);
						menuTv.setText(R.string.delete);
						menuItemLayout.setTag("DELETE");
						break;
					case "RETURN":
						menuImg.setImageResource(R.drawable.ic_task_menu_reset);
						menuTv.setText(R.string.task_reset);
						menuItemLayout.setTag("RETURN");
						break;
					case "APPRAISE":
						menuImg.setImageResource(R.drawable.ic_task_ment_appraise);
						menuTv.setText(R.string.evalute);// 评价
						menuItemLayout.setTag("APPRAISE");
						break;
					// Unknown menu keys still add an item with no tag. A click on it only closes
					// the menu, since clickListener treats a missing tag as no action.
					default:
						break;
					}
					viewHolder.menuLayout.addView(menuItemLayout);
				}
			} else {// 更多菜单不可见
				viewHolder.layoutMoreAction.setVisibility(View.GONE);
			}
		}

		// Tapping the status icon is a shortcut. A row with a reset key restarts. Otherwise,
		// unless the task is not yet appraised, a row with a complete key is marked done. A row
		// with neither key does nothing.
		viewHolder.layoutStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that isFastDoubleClick3 reports as too close together are dropped, so one
				// gesture does not send two requests.
				if (Utils.isFastDoubleClick3()) {
					return;
				}
				// The listener is attached even when the row's model is null, so both the model
				// and its id are checked before any request.
				if (model != null && model.getId() != null) {
					if ("NOT_APPRAISED".equals(model.getStatus())) {
						if (TaskUtils.checkHasResetKey(model.getMenus3()))
							doHttpRestart(model, position);
					} else {
						if (TaskUtils.checkHasResetKey(model.getMenus3()))
							doHttpRestart(model, position);
						else if (TaskUtils.checkHasComplateKey(model.getMenus3())) doHttpDone(model, position);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled convertView skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView ivStatus;
		TextView tvDesc;
		TextView tvCreater;
		TextView tvDate;

		RelativeLayout layoutStatus;
		RelativeLayout layoutDesc;
		ImageView ivClock;
		ImageView ivImportant;
		ImageView ivAttachment;

		ImageView ivMoreAction;
		LinearLayout layoutMoreAction;
		LinearLayout menuLayout;// 菜单layout
	}

	/**
	 * Handles taps on menu items. The menu layout in curWrapper is its arrow icon's tag holder,
	 * and the arrow's tag holds the row position. Whatever the action, the open menu is then
	 * closed.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// curWrapper points to the menu last opened or closed by doMenuOperAnim, which is the
			// menu whose item was tapped.
			ImageView iv = (ImageView) curWrapper.getViewTarget().getTag();
			int position = (int) iv.getTag();// 取出position
			final ScheduleModel model = mListModel.get(position);
			switch (String.valueOf(v.getTag())) {
			case "URGENT":
				doHttpUrgent(model);
				break;
			case "EDIT":
				doEdit(model);
				break;
			case "COMMENT":
				doDiscuss(model);
				break;
			case "DELETE":
				// Deletion needs confirmation. Only the confirm button sends the request, while
				// the menu closes right away below.
				DialogUtils.createNormalDialog(mContext, 0, (mContext.getResources().getString(R.string.delete_task)), null, (mContext.getResources().getString(R.string.sure)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doHttpDelete(model);
							}
						}, (mContext.getResources().getString(R.string.cancel)), null).show();
				break;
			case "RETURN":// 重启
				doHttpRestart(model, position);// 重置任务
				break;
			// No menu item built in getView carries this tag, so this branch only runs for a view
			// tagged "FINISH" elsewhere.
			case "FINISH":// 完成任务
				doHttpDone(model, position);
				break;
			case "APPRAISE":// 评价任务
				doPingjia(model, position);
				break;
			default:
				break;
			}
			closeCurrentTaskMenu();// 关闭
		}

	};

	/**
	 * 关闭当前打开的菜单
	 */
	public void closeCurrentTaskMenu() {
		// Nothing happens when no menu has been opened yet or the current one is already at height
		// 0.
		if (curWrapper.getViewTarget() != null) {
			final int curHeight = curWrapper.getHeight();
			if (curHeight != 0) {
				// The animator calls the wrapper's height setter each frame, from its current
				// height down to 0.
				ObjectAnimator closeAnimator = ObjectAnimator.ofInt(curWrapper, "height", curHeight, 0).setDuration(menuOperAnimDur);
				closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The arrow flips back only on the frame with value 0, which is the final
						// frame of the collapse.
						if (((Integer) animation.getAnimatedValue()) == 0) {
							ImageView lastIv = (ImageView) curWrapper.getViewTarget().getTag();
							lastIv.setImageResource(R.drawable.ic_task_oper_enter_up);
						}
					}
				});
				closeAnimator.start();
			}
		}
	}

	/**
	 * 打开对应的菜单
	 * 
	 * @param holder
	 */
	public void doMenuOperAnim(final ViewHolder holder) {
		// Recorded before the animation starts, so clickListener and closeCurrentTaskMenu act on
		// this row's menu from now on.
		curWrapper.setViewTarget(holder.menuLayout);
		// A layout height of 0 means the menu is closed, so the tap opens it. Any other height
		// means it is open, so the tap closes it.
		if (holder.menuLayout.getLayoutParams().height == 0) {

			ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper, "height", 0, menuOperHeight).setDuration(menuOperAnimDur);
			operAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// On the final frame (menuOperHeight) the arrow points down, and this menu
					// becomes lastWrapper's target, so the next open on another row collapses it.
					if (menuOperHeight == (Integer) animation.getAnimatedValue()) {
						((ImageView) (curWrapper.getViewTarget().getTag())).setImageResource(R.drawable.ic_task_oper_enter_down);

						lastWrapper.setViewTarget(holder.menuLayout);

						// The row's position, read back from the arrow's tag set in getView.
						int pos = (int) holder.ivMoreAction.getTag();
						int lastVisiblePosition = getListView().getLastVisiblePosition();
						int firstVisibleItem = getListView().getFirstVisiblePosition();

						/****************** 菜单打开的时候，移动到对应需要显示的item ******************/
						if (lastVisiblePosition == pos || firstVisibleItem == pos) {
							getListView().smoothScrollToPosition(pos);
						}
					}
				}
			});
			// 如果其他的item中的菜单是打开的就需要关闭
			if (lastWrapper.getViewTarget() != null) {
				// The previously opened menu may already be collapsed, for example by
				// closeCurrentTaskMenu or by recycling in getView. Its height is checked so no
				// animation runs from 0 to 0.
				final int height = lastWrapper.getHeight();

				if (height > 0) {
					ObjectAnimator closeAnimator = ObjectAnimator.ofInt(lastWrapper, "height", height, 0).setDuration(menuOperAnimDur);
					closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							if (((Integer) animation.getAnimatedValue()) == 0) {
								((ImageView) (lastWrapper.getViewTarget().getTag())).setImageResource(R.drawable.ic_task_oper_enter_up);
							}
						}
					});
					closeAnimator.start();
				}
			}
			operAnimator.start();
		} else {
			// Collapses from the full menuOperHeight even if an earlier animation left the layout
			// part-way.
			ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper, "height", menuOperHeight, 0).setDuration(menuOperAnimDur);
			operAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if (((Integer) animation.getAnimatedValue()) == 0) {
						ImageView lastIv = (ImageView) curWrapper.getViewTarget().getTag();
						lastIv.setImageResource(R.drawable.ic_task_oper_enter_up);
					}
				}
			});
			operAnimator.start();
		}
	}

	/**
	 * True only when the row has an evaluator id and it equals the current user's id. A null
	 * evaluator gives false.
	 */
	private boolean isJudgeUser(int position) {
		LoginModel mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
		String evaluatoId = mListModel.get(position).getEvaluatorId();
		if (evaluatoId != null) {
			return mLoginModel.getId().equals(evaluatoId);
		}
		return false;
	}

	// 区头
	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder mHeaderHolder;
		if (convertView == null) {
			// View.inflate with a null root, as for rows, and the holder is cached in the tag for
			// reuse.
			convertView = View.inflate(mContext, R.layout.list_item_view_header, null);
			mHeaderHolder = new ViewHeaderHolder();
			mHeaderHolder.section = (TextView) convertView.findViewById(R.id.section);
			mHeaderHolder.mHeaderRightBtn = (TextView) convertView.findViewById(R.id.header_right_btn);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final ScheduleModel model = mListModel.get(position);
		// Fixed header ids get fixed labels, with the section's item count from getSize where
		// shown: -3 syncing, -1 expired, -2 pending, 0 awaiting appraisal. Any other id shows the
		// header time as yyyy-MM-dd.
		if (model.getHeaderId() == -3) {
			mHeaderHolder.section.setText("同步中");
		} else if (model.getHeaderId() == -1) {
			mHeaderHolder.section.setText("已过期(" + model.getSize() + ")");
		} else if (model.getHeaderId() == -2) {
			mHeaderHolder.section.setText("待定(" + model.getSize() + ")");
		} else if (model.getHeaderId() == 0) {
			mHeaderHolder.section.setText("待评价(" + model.getSize() + ")");
		} else {
			mHeaderHolder.section.setText(sdf.format(model.getHeaderTime()));
		}
		mHeaderHolder.section.setVisibility(View.VISIBLE);
		TextPaint tp = mHeaderHolder.section.getPaint();
		// The section chosen with setHeaderSection gets bold text, the selection background and
		// white text. Every other header is reset to the normal style because header views are
		// recycled.
		if (mSectionId == getHeaderId(position)) {
			tp.setFakeBoldText(true);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.schedule_header_select_color));
			mHeaderHolder.section.setTextColor(mContext.getResources().getColor(R.color.tw_white));
		} else {
			tp.setFakeBoldText(false);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.tw_bg));
			mHeaderHolder.section.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
		}

		// The toggle button appears only for sections with more than 3 items. With getShowAll 0 it
		// offers "show all" with a down arrow, otherwise "pack up" with an up arrow.
		if (model.getShowAll() == 0) {
			if (model.getSize() > 3) {
				mHeaderHolder.mHeaderRightBtn.setVisibility(View.VISIBLE);
				mHeaderHolder.mHeaderRightBtn.setText(R.string.show_all);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.arrow_down);
				// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
				// to its minimum size first, or the arrow would not appear.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mHeaderHolder.mHeaderRightBtn.setCompoundDrawables(null, null, drawable, null);

			} else {
				mHeaderHolder.mHeaderRightBtn.setVisibility(View.GONE);
			}
		} else {
			if (model.getSize() > 3) {
				mHeaderHolder.mHeaderRightBtn.setVisibility(View.VISIBLE);
				mHeaderHolder.mHeaderRightBtn.setText(R.string.pack_up);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.arrow_up);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mHeaderHolder.mHeaderRightBtn.setCompoundDrawables(null, null, drawable, null);

			} else {
				mHeaderHolder.mHeaderRightBtn.setVisibility(View.GONE);
			}
		}

		convertView.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The int header id is widened to long. Consecutive rows with equal ids share one sticky
		// header, and setHeaderSection values are compared with this.
		return (long) mListModel.get(position).getHeaderId();
	}

	public class ViewHeaderHolder {
		TextView section;
		TextView mHeaderRightBtn;
		View sectionRoot;
	}

	/******************* 完成任务 ********************/
	private void doHttpDone(final ScheduleModel model, final int position) {
		// The request is only made when XHttpHelper.checkHttp allows it, and otherwise the tap
		// does nothing here.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/update-done-percent.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", loginModel.getId());
			params.put("taskId", model.getId());

			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// checkError returns null for an error response, so only a valid reply is
					// parsed and broadcast.
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						JSONObject taskJson = payload.optJSONObject("task");
						Gson gson = new Gson();
						TaskModel newModel = gson.fromJson(taskJson.toString(), TaskModel.class);
						// The server's updated task is converted to a schedule row and broadcast
						// with change type 3 and the row position. This adapter's list is not
						// changed here.
						modifySchedule(3, position, ScheduleModel.task2Schedule(newModel));
					}
				}
			});
		}

	}

	private void showDialog(final int position) {
		// 显示的dialog
		dialog = new Dialog(mContext, R.style.Theme_dialog);
		dialog.show();
		View view = View.inflate(mContext, R.layout.dialog_appraise, null);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is 80% of the phone width. For example, 864 px on a 1080 px wide phone.
		lp.width = (int) (MyApplication.getAppInstance().getPhoneWidth() * 0.8);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		window.setContentView(view);
		dialog.setCancelable(true);
		// Back still cancels the dialog, but a touch outside it does not.
		dialog.setCanceledOnTouchOutside(false);
		// toggleSoftInput flips the keyboard: it shows it when hidden and hides it when shown.
		showOrHidenKeyboard();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});

		TextView tvCancle = (TextView) view.findViewById(R.id.tvCancle);
		TextView tvSure = (TextView) view.findViewById(R.id.tvSure);
		mEdit = (EditText) view.findViewById(R.id.edit);
		mRating = (RatingBar) view.findViewById(R.id.rating);

		// 取消按钮
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		// 确认
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submits for the same position the dialog was opened for, using the rating and
				// text entered in this dialog.
				doHttpSubmit(position);
			}
		});

	}

	/**
	 * 显示或者隐藏键盘 <br/>
	 * 这里不使用第一个参数，使用一个int参数控制显示与隐藏的方法 InputMethodManager.HIDE_NOT_ALWAYS表示显示 InputMethodManager.HIDE_IMPLICIT_ONLY表示隐藏
	 */
	private void showOrHidenKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A first argument of 0 passes no show flags, and HIDE_NOT_ALWAYS is the hide flag given
		// to the toggle.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 提交评价
	 * @param position
	 */
	private void doHttpSubmit(final int position) {
		LoginModel mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/comment-on-finally.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			// The position indexes the current mListModel, so the list must not have changed since
			// the dialog opened.
			params.put("taskId", mListModel.get(position).getId());
			params.put("comment", StringUtils.checkNull(mEdit.getText().toString()));
			// The float rating is sent as text. For example, 3.5 stars become "3.5".
			params.put("score", "" + mRating.getRating());
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.evaluate_task), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					// The dialog is dismissed before the reply is checked, so it closes whether or
					// not the server reports an error.
					if (dialog != null) {
						dialog.dismiss();
					}
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, mContext.getResources().getString(R.string.error_evaluate_task));
					if (payload != null) {
						Gson gson = new Gson();
						TaskModel model = gson.fromJson(payload.optJSONObject("task").toString(), TaskModel.class);
						// The appraised task is broadcast with change type 7.
						modifySchedule(7, position, ScheduleModel.task2Schedule(model));// 更新客户端UI
					}
				}
			});
		}
	}

	/******************* 重做 ********************/
	private void doHttpRestart(final ScheduleModel model, final int position) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/restart.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", loginModel.getId());
			params.put("taskId", model.getId());

			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						JSONObject taskJson = payload.optJSONObject("task");
						Gson gson = new Gson();
						TaskModel newModel = gson.fromJson(taskJson.toString(), TaskModel.class);
						// Unlike doHttpDone, the row's current header id is passed into the
						// conversion, so the broadcast task keeps its section. It is sent with
						// change type 8.
						modifySchedule(8, position, ScheduleModel.task2Schedule(newModel, model.getHeaderId()));
					}
				}
			});
		}
	}

	/******************* 编辑 ********************/
	private void doEdit(final ScheduleModel model) {
		// Repeated taps that isFastDoubleClick reports as too fast are ignored, so one tap opens
		// at most one edit screen.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		if (model != null && model.getId() != null) {
			// The editor opens only when the row's menus contain an edit key.
			if (TaskUtils.checkHasEditKey(model.getMenus3())) {
				Intent intent = new Intent(mContext, TaskEditActivity.class);
				intent.putExtra("model", model);
				intent.putExtra("id", model.getId());
				// The edit screen receives the model, its id, its section header id, the label
				// array and isUpdate true.
				intent.putExtra("headId", model.getHeaderId());
				intent.putExtra("labels", mLables);
				intent.putExtra("isUpdate", true);
				mContext.startActivity(intent);
			}
		}
	}

	/******************* 讨论 ********************/
	private void doDiscuss(final ScheduleModel model) {
		Intent intent = new Intent(mContext, CommentCreateActivity.class);
		// The task id is passed as squareId with commentTag "task", so the comment screen attaches
		// the comment to this task.
		intent.putExtra("squareId", model.getId());
		intent.putExtra("commentTag", "task");
		mContext.startActivity(intent);
	}

	/******************* 删除 ********************/
	private void doHttpDelete(final ScheduleModel model) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/delete-task.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", loginModel.getId());
			params.put("taskId", model.getId());

			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						// On success the toast is shown even when mCustomScheduleListView is null.
						// Removal and redraw happen only when it is set.
						Toast.makeText(mContext, mContext.getResources().getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
						if (mCustomScheduleListView != null) {
							mCustomScheduleListView.updateDelete(model);
							ScheduleItemAdapter.this.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	/******************* 重要 ********************/
	private void doHttpUrgent(final ScheduleModel model) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/update-urgent.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", loginModel.getId());
			params.put("taskId", model.getId());
			// The request asks for the opposite of the row's current urgent flag.
			if (model.isUrgent()) {
				params.put("urgent", "false");
			} else {
				params.put("urgent", "true");
			}
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						if (mListModel != null) {
							if (model != null) {
								// The server reply is not parsed. Every local item with the same
								// id is flipped instead, and each item's id must be non-null for
								// equals to be called.
								for (ScheduleModel item : mListModel) {
									if (item.getId().equals(model.getId())) {
										if (item.isUrgent()) {
											item.setUrgent(false);
										} else {
											item.setUrgent(true);
										}
									}
								}
								// One redraw after the loop updates every flipped row, including
								// its icon and menu label.
								notifyDataSetChanged();
							}
						}
					}
				}
			});
		}

	}

	/******************* 评价任务 ********************/
	public void doPingjia(final ScheduleModel model, final int position) {
		Intent intent = new Intent(mContext, TaskAppraiseActivity.class);
		intent.putExtra("model", model);
		// The same model goes under both "model" and "scheduleModel", along with its list
		// position.
		intent.putExtra("scheduleModel", model);
		intent.putExtra("position", position);
		mContext.startActivity(intent);
	}

	/**
	 * 广播更改后的任务数据，type 作为 change_type 传出
	 */
	private void modifySchedule(int type, int position, ScheduleModel scheduleModel) {
		// Listeners receive the updated row under "taskModel" and its position, wrapped in a
		// Bundle stored as the "bundle" extra.
		Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
		Bundle bundle = new Bundle();
		bundle.putParcelable("taskModel", scheduleModel);
		bundle.putInt("position", position);
		// Types 1 to 9 are copied into "change_type" unchanged. Any other type leaves the key out
		// of the bundle.
		switch (type) {
		case 1:
			bundle.putInt("change_type", 1);
			break;
		case 2:
			bundle.putInt("change_type", 2);
			break;
		case 3:
			bundle.putInt("change_type", 3);
			break;
		case 4:
			bundle.putInt("change_type", 4);
			break;
		case 5:
			bundle.putInt("change_type", 5);
			break;
		case 6:
			bundle.putInt("change_type", 6);
			break;
		case 7:
			bundle.putInt("change_type", 7);
			break;
		case 8:
			bundle.putInt("change_type", 8);
			break;
		case 9:
			bundle.putInt("change_type", 9);
			break;
		default:
			break;
		}
		intent.putExtra("bundle", bundle);
		// Sent with the adapter's context. Whatever receives this action applies the change, since
		// this method does not touch mListModel.
		mContext.sendBroadcast(intent);
	}
}
