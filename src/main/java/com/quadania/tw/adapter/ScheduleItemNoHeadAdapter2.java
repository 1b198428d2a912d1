/*
 * Binds schedule entries to swipeable list rows and turns row taps and swipe-menu actions into
 * task operations. getItemView fills a recycled row from a ScheduleModel, picking the date text,
 * icons and colours from the status and from who created or evaluates the task. It also shows only
 * the swipe buttons that the model's menu keys allow. Taps reach clickListener, doEdit, doDiscuss
 * or doPingjia, or send a POST through XHttpClient. Successful replies are either applied to
 * mListModel directly (delete, urgent toggle) or turned into a ScheduleModel and broadcast by
 * modifySchedule with a numeric change type. The appraise dialog path needs showDialog to run
 * before doHttpSubmit, because the submit reads the mEdit and mRating fields that showDialog fills
 * in.
 */
package com.quadania.tw.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.daimajia.swipe.SwipeLayout;
import com.quadania.component.widget.swipe.adapters.BaseSwipeAdapter;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.square.CommentCreateActivity;
import com.quadania.tw.activity.task.TaskAppraiseActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.activity.task.TaskEditActivity;
import com.quadania.tw.helper.TaskAlarmHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MenuModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TaskUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ViewWrapper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Swipe adapter over a list of ScheduleModel rows, each row being a SwipeLayout with a right-edge
 * action menu.
 */
public class ScheduleItemNoHeadAdapter2 extends BaseSwipeAdapter {
	private final Context mContext;
	/**
	 * Backing list; updateData swaps the reference, and doHttpDelete and doHttpUrgent change it in
	 * place, so the caller's list is changed too.
	 */
	private List<ScheduleModel> mListModel;
	private final LayoutInflater mLayoutInflater;
	private String mLabel;
	/**
	 * Current user, read once in the constructor and used for the user id in done and restart
	 * requests and for the creator check in the status tap.
	 */
	private final LoginModel loginModel;
	private String mKeyword;
	private final ViewWrapper lastWrapper;
	private final ViewWrapper curWrapper;
	/**
	 * Appraise dialog built by showDialog; doHttpSubmit dismisses it when the reply arrives.
	 */
	private Dialog dialog;
	private RatingBar mRating;
	private EditText mEdit;
	private final int menuOperHeight;
	/**
	 * Duration in ms of the menu-close animation, and also the delay before a swipe action runs,
	 * so the action starts after the close.
	 */
	private final int menuOperAnimDur;
	private ListView listView;
	/**
	 * Widths in px of the important and delay icons plus 5 px, taken away from the description's
	 * max width when those icons are shown.
	 */
	private final int improtantImgWidth;
	private final int delayImgWidth;
	public class ViewHeaderHolder {
		TextView section;
		View sectionRoot;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById; stored as the row's tag.
	 */
	class ViewHolder {
		ImageView ivStatus;
		TextView tvDesc, tvDate, tvCreater, tvClock, tvComment, tvGroups;
		RelativeLayout layoutStatus;
		ImageView ivImportant;
		ImageView ivDelay;
		LinearLayout layoutMoreAction;
		ImageView ivMoreAction;
		SwipeLayout swipeLayout;
		LinearLayout view_key;
		LinearLayout view_edit;
		LinearLayout view_del;
		View viewMenu;
	}

	/**
	 * Reads the icon widths once here, so getItemView only has to subtract the cached numbers.
	 */
	public ScheduleItemNoHeadAdapter2(Context context, List<ScheduleModel> listModel) {
		super();
		this.mContext = context;
		this.mListModel = listModel;
		mLayoutInflater = LayoutInflater.from(mContext);
		loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		lastWrapper = new ViewWrapper();
		curWrapper = new ViewWrapper();
		menuOperHeight = context.getResources().getDimensionPixelOffset((R.dimen.dp70));
		menuOperAnimDur = 200;
		
		// A decode with inJustDecodeBounds fills only opts.outWidth; the second, full decode sets
		// outWidth again at sample size 1, and that last value plus 5 is kept.
		BitmapFactory.Options opts = new BitmapFactory.Options();// 测量图标宽度
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, opts);
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, opts);
		improtantImgWidth = opts.outWidth+5;
		
		// Reuses the same opts object; the bounds flag is already false here, so both delay
		// decodes are full decodes, and outWidth from the last one plus 5 becomes delayImgWidth.
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.delay, opts);
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.delay, opts);
		delayImgWidth = opts.outWidth+5;
	}

	/**
	 * Replaces the list reference without copying it and redraws all rows.
	 */
	public void updateData(List<ScheduleModel> listModel) {
		mListModel = listModel;
		notifyDataSetChanged();
	}

	/**
	 * Stores the label and keyword strings; setKeyWordText takes the same two kinds of strings as
	 * regex patterns to highlight.
	 */
	public void setLabelAndKeyword(String label, String keyword) {
		this.mLabel = label;
		this.mKeyword = keyword;
	}
	
	

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list never calls getItem on it.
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

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	 @Override
	 public View getItemView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_schedule2, null);
				viewHolder = new ViewHolder();
				viewHolder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
				viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
				viewHolder.tvCreater = (TextView) convertView.findViewById(R.id.tvCreater);
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				viewHolder.layoutStatus = (RelativeLayout) convertView.findViewById(R.id.layoutStatus);
				viewHolder.ivImportant = (ImageView) convertView.findViewById(R.id.ivImportant);
				viewHolder.ivDelay = (ImageView) convertView.findViewById(R.id.ivDelay);
				viewHolder.tvClock = (TextView) convertView.findViewById(R.id.tvClock);
				viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
				viewHolder.tvGroups = (TextView) convertView.findViewById(R.id.tvGroups);
				viewHolder.layoutMoreAction = (LinearLayout) convertView.findViewById(R.id.more_action);
				viewHolder.ivMoreAction = (ImageView) convertView.findViewById(R.id.more_action_img);
				
				viewHolder.view_key = (LinearLayout) convertView.findViewById(R.id.view_key);
				viewHolder.view_edit = (LinearLayout)  convertView.findViewById(R.id.view_edit);
				viewHolder.view_del = (LinearLayout) convertView.findViewById(R.id.view_del);
				viewHolder.viewMenu=convertView.findViewById(R.id.layout_item_menu);
				viewHolder.swipeLayout=(SwipeLayout)  convertView.findViewById(R.id.swipe);
	            // The menu view is attached as the right drag edge; LayDown keeps it in place
	            // under the row while the row slides.
	            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.viewMenu);
	            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);


	            // One shared listener serves all three action buttons; it finds the item and the
	            // action from the tags set later in this method.
	            viewHolder.view_key.setOnClickListener(clickListener);
	            viewHolder.view_edit.setOnClickListener(clickListener);
	            viewHolder.view_del.setOnClickListener(clickListener);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Action buttons start hidden and the swipe is closed without animation, so a recycled
			// row shows no buttons or open menu left over from its last item.
			viewHolder.view_key.setVisibility(View.GONE);
			viewHolder.view_edit.setVisibility(View.GONE);
			viewHolder.view_del.setVisibility(View.GONE);
			viewHolder.swipeLayout.close(false);
			ScheduleModel model = mListModel.get(position);
			if (model != null) {
				if(!TextUtils.isEmpty(model.getDesc())){
					viewHolder.tvDesc.setText(model.getDesc());
				} else {
					viewHolder.tvDesc.setText("");
				}
				// Chooses the date text by status; a REDAY row goes to the else branch at the
				// bottom.
				if (!"REDAY".equals(model.getStatus())) {
					// For finished or unappraised tasks the commit time wins over the end time; if
					// neither is positive the date text is cleared.
					if (model.getStatus().equals("DONE") || model.getStatus().equals("NOT_APPRAISED")) {
						if (model.getCommittedDt() > 0) {
							// Shows the formatted commit time, a space, then the status details
							// text.
							viewHolder.tvDate.setText(TimeUtils.getTimeByYear(model.getCommittedDt()) + " " + model.getStatusDetails());
						} else if (model.getEndTimeStamp() > 0) {
							viewHolder.tvDate.setText(TimeUtils.getTimeByYear(model.getEndTimeStamp()));
						} else {
							viewHolder.tvDate.setText("");
						}
					} else if(model.getStatus().equals("TONGBU")){
						viewHolder.tvDate.setText(model.getStatusDetails());
					} else {
						// Other statuses fall back from end time to end date to the raw status
						// details.
						if (model.getEndTimeStamp() > 0) {
							viewHolder.tvDate.setText(TimeUtils.getTimeByYear(model.getEndTimeStamp()));
						} else if (model.getEndDateStamp() > 0) {
							viewHolder.tvDate.setText(TimeUtils.getTimeByYear(model.getEndDateStamp()));
						} else {
							viewHolder.tvDate.setText(model.getStatusDetails());
						}
					}
				} else {
					// A REDAY row whose details contain the same marker that shows ivDelay gets an
					// end time or end date; any other REDAY row gets the details text.
					if(model.getStatusDetails().contains("延期")){
						if (model.getEndTimeStamp() > 0) {
							viewHolder.tvDate.setText(TimeUtils.getTimeByYear(model.getEndTimeStamp()));
						}  else if (model.getEndDateStamp() > 0){
							viewHolder.tvDate.setText(TimeUtils.getTimeByYear(model.getEndDateStamp()));
						}
					}else{
						viewHolder.tvDate.setText(model.getStatusDetails());
					}
				}
				
				if (model.isUrgent()) {
					viewHolder.ivImportant.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ivImportant.setVisibility(View.GONE);
				}
				// Header id -3 marks a compact row: the creator, clock, groups and comment views
				// are hidden in the else branch and the status icon is forced to the doing state.
				if (model.getHeaderId() != -3) {
					if (model.getLeader() != null) {
						viewHolder.tvCreater.setVisibility(View.VISIBLE);
						viewHolder.tvCreater.setText(model.getLeader().getName() + " ");
					} else {
						viewHolder.tvCreater.setVisibility(View.GONE);
					}
					
					
					// RemindTime is a string of epoch milliseconds; the clock shows only for a
					// non-empty, non-"0" value that is still in the future. For example, a
					// reminder one hour ahead shows its hour and minute, and a reminder already
					// past hides the clock.
					if (!TextUtils.isEmpty(model.getRemindTime()) && !"0".equals(model.getRemindTime()) && Long.parseLong(model.getRemindTime()) > System.currentTimeMillis()) {
						viewHolder.tvClock.setVisibility(View.VISIBLE);
						viewHolder.tvClock.setText(DateUtils.getFromatHourAndMinute(Long.parseLong(model.getRemindTime())));
					} else {
						viewHolder.tvClock.setVisibility(View.GONE);
					}
					// The more-actions icon follows whether menus3 exists, not whether it has
					// entries.
					if (model.getMenus3() != null) {
						viewHolder.ivMoreAction.setVisibility(View.VISIBLE);
						viewHolder.ivMoreAction.setImageResource(R.drawable.ic_task_oper_enter_up);
					} else {// 没有更多功能，则不显示更多图标
						viewHolder.ivMoreAction.setVisibility(View.GONE);
					}
					
					int importWidth = 0;
					if (viewHolder.ivImportant.getVisibility() == View.VISIBLE) {
						importWidth = improtantImgWidth;
					}
					
					int delayWidth = 0;
					if (model.getStatusDetails().contains("延期")) {
						delayWidth = delayImgWidth;
						viewHolder.ivDelay.setVisibility(View.VISIBLE);
					}else{
						viewHolder.ivDelay.setVisibility(View.GONE);
					}
					// Width left for the description: screen width minus 52 dp, 60 px and the
					// widths of the shown icons. Example: 1080 px screen, 52 dp = 156 px at
					// density 3, important icon 45 px (40 + 5), no delay icon gives 1080 - 156 -
					// 60 - 45 - 0 = 819 px.
					int nameRootWidth = PxUtils.getDeviceWidth() -  PxUtils.dip2px(mContext, 52) - 60 - importWidth - delayWidth;
					viewHolder.tvDesc.setMaxWidth(nameRootWidth);
					
					if (model.getComentCnt() > 0) {
						viewHolder.tvComment.setText("" + model.getComentCnt());
						viewHolder.tvComment.setVisibility(View.VISIBLE);
					} else {
						viewHolder.tvComment.setVisibility(View.GONE);
					}
					// A group name on the model wins; otherwise the first group in the group list
					// is shown, and the view is hidden when neither exists.
					if (!TextUtils.isEmpty(model.getGroupName())) {
						viewHolder.tvGroups.setText(model.getGroupName());
						viewHolder.tvGroups.setVisibility(View.VISIBLE);
					} else if (model.getGroupList() != null && model.getGroupList().size() > 0) {
						viewHolder.tvGroups.setText(model.getGroupList().get(0).getName());
						viewHolder.tvGroups.setVisibility(View.VISIBLE);
					} else {
						viewHolder.tvGroups.setVisibility(View.GONE);
					}
				}else{
					viewHolder.tvClock.setVisibility(View.GONE);
					viewHolder.tvGroups.setVisibility(View.GONE);
					viewHolder.tvCreater.setVisibility(View.GONE);
					viewHolder.tvComment.setVisibility(View.GONE);
				}
				// The status icon and text colour are chosen in order. First, an unappraised task
				// the current user does not evaluate looks done. Next, a compact row looks doing.
				// Then own tasks use the mine icon and others' tasks the friend icon, and DONE
				// turns either one grey.
				if("NOT_APPRAISED".equals(model.getStatus()) && !MyApplication.getAppInstance().getMineModel(mContext).getId().equals(model.getEvaluatorId())){
					viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
					viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
				}else if(model.getHeaderId() == -3){
					viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
					viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_black));
				}else if(model.getCreator() != null && MyApplication.getAppInstance().getMineModel(mContext).getId().equals(model.getCreator().getId())){
					if (model.getStatus().equals("DONE")) {
						viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
						viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
					} else {
						viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
						viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_black));
					}
				}else{
					if (model.getStatus().equals("DONE")) {
						viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
						viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
					} else {
						viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_friend_doing_new);
						viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_black));
					}
				}
				
				
				
			}
			// A new listener is made on each bind so it captures this row's model and position.
			viewHolder.layoutStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the second debounce helper, separate from the one used for the row tap.
					if (Utils.isFastDoubleClick2()) {
						return;
					}
					if (model == null || model.getId() == null) {
						return;
					}
					// For an unappraised task, a tap restarts it only when the current user is not
					// the creator. Any other task restarts if it has the reset key, otherwise
					// completes if it has the complete key, otherwise does nothing.
					if("NOT_APPRAISED".equals(model.getStatus()) && model.getCreator() != null && loginModel != null){
						if (!model.getCreator().getId().equals(loginModel.getId())) {
							doHttpRestart(model, position);
						}
					}else{
						if (TaskUtils.checkHasResetKey(model.getMenus3())) {
							doHttpRestart(model, position);
						} else if (TaskUtils.checkHasComplateKey(model.getMenus3())) {
							doHttpDone(model, position);
						}
					}
				}
			});
			// Both the status area and the whole row are made clickable, so the status tap and the
			// row tap are separate targets.
			viewHolder.layoutStatus.setClickable(true);
			convertView.setClickable(true);

			viewHolder.ivMoreAction.setTag(position);
			viewHolder.layoutMoreAction.setTag(position);
			// The more-actions layout is hidden on every bind, whatever the model's menus.
			viewHolder.layoutMoreAction.setVisibility(View.GONE);
			// Each menu key shows one of three swipe buttons. The button's tag holds the position,
			// and its first child's tag holds the action string read by clickListener. EDIT,
			// RETURN, COMMENT and APPRAISE all share view_edit, so when several are present the
			// last one in list order sets its text and tag.
			List<MenuModel> menu3 = model.getMenus3NoFinish();
			if(menu3 != null && menu3.size()>0){
				for(MenuModel m :menu3){
					if(m.getMenuKey().equals("DELETE")){
						viewHolder.view_del.setVisibility(View.VISIBLE);
						viewHolder.view_del.setTag(position);
						((TextView)viewHolder.view_del.getChildAt(0)).setTag("DELETE");
					}else if(m.getMenuKey().equals("COMMON")||m.getMenuKey().equals("URGENT")){
						// COMMON and URGENT both map to the URGENT action; the label names the
						// state the tap will switch to, so "normal" is shown when the task is
						// already urgent.
						viewHolder.view_key.setVisibility(View.VISIBLE);
						viewHolder.view_key.setTag(position);
						viewHolder.view_key.setBackgroundResource(R.color.color_c8c7cc);
						((TextView)viewHolder.view_key.getChildAt(0)).setTag("URGENT");
						if(model.isUrgent()){
							((TextView)viewHolder.view_key.getChildAt(0)).setText(R.string.normal);
						}else{
							((TextView)viewHolder.view_key.getChildAt(0)).setText(R.string.important);
						}
					}else if(m.getMenuKey().equals("EDIT")){
						viewHolder.view_edit.setVisibility(View.VISIBLE);
						viewHolder.view_edit.setTag(position);
						viewHolder.view_edit.setBackgroundResource(R.color.color_ff9c01);
						((TextView)viewHolder.view_edit.getChildAt(0)).setTag("EDIT");
						((TextView)viewHolder.view_edit.getChildAt(0)).setText("编辑");
					}else if(m.getMenuKey().equals("RETURN")){
						viewHolder.view_edit.setVisibility(View.VISIBLE);
						viewHolder.view_edit.setTag(position);
						viewHolder.view_edit.setBackgroundResource(R.color.color_c8c7cc);
						((TextView)viewHolder.view_edit.getChildAt(0)).setTag("RETURN");
						((TextView)viewHolder.view_edit.getChildAt(0)).setText("重置");
					}else if(m.getMenuKey().equals("COMMENT")){
						viewHolder.view_edit.setVisibility(View.VISIBLE);
						viewHolder.view_edit.setTag(position);
						viewHolder.view_edit.setBackgroundResource(R.color.color_c8c7cc);
						((TextView)viewHolder.view_edit.getChildAt(0)).setTag("COMMENT");
						((TextView)viewHolder.view_edit.getChildAt(0)).setText("讨论");
					}else if(m.getMenuKey().equals("APPRAISE")){
						viewHolder.view_edit.setVisibility(View.VISIBLE);
						viewHolder.view_edit.setTag(position);
						viewHolder.view_edit.setBackgroundResource(R.color.color_c8c7cc);
						((TextView)viewHolder.view_edit.getChildAt(0)).setTag("APPRAISE");
						((TextView)viewHolder.view_edit.getChildAt(0)).setText("评价");
					}
				}
			}
			// A row tap opens the task detail screen with the task id and the row position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.isFastDoubleClick()) {
						return;
					}
					if (model == null || model.getId() == null) {
						return;
					}
					Intent intent = new Intent(mContext, TaskDetailActivity.class);
					intent.putExtra("id", model.getId());
					intent.putExtra("position", position);
					mContext.startActivity(intent);
				}
			});
			
			// Long press opens the editor only when the edit key is present; otherwise returning
			// false lets the event continue to other handlers.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				// Opens the editor with the whole model, its header id, the position and
				// isUpdate=true; it returns true only when it does so.
				@Override
				public boolean onLongClick(View v) {
					if (model == null) {
						return false;
					}
					if (TaskUtils.checkHasEditKey(model.getMenus3())) {
						Intent intent = new Intent(mContext, TaskEditActivity.class);
						intent.putExtra("model", model);
						intent.putExtra("id", model.getId());
						intent.putExtra("headId", model.getHeaderId());
						intent.putExtra("position", position);
						intent.putExtra("isUpdate", true);
						mContext.startActivity(intent);
						return true;
					}
					return false;
				}
			});
			return convertView;
		}
	/**
	 * Handles the three swipe buttons. It closes any open task menu, reads the position from the
	 * button's tag and the action string from its first child's tag, and ignores buttons without
	 * an action string. The action runs menuOperAnimDur ms later on a new main-thread Handler, so
	 * the close animation plays first.
	 */
	View.OnClickListener clickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			closeCurrentTaskMenu();
			LinearLayout view=(LinearLayout)v;
			TextView viewtv=(TextView)view.getChildAt(0);
			int position=(Integer)v.getTag();
			final String tag = (String)viewtv.getTag();
			if(TextUtils.isEmpty(tag)){
				return ;
			}
			// The model is fetched now, so the delayed action acts on the item at this position at
			// click time even if the list changes during the 200 ms delay.
			final ScheduleModel model = mListModel.get(position);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					switch (tag) {
					case "URGENT"://加急
						doHttpUrgent(model);
						break;
					case "EDIT"://编辑
						doEdit(model);
						break;
					case "RETURN"://重置
						doHttpRestart(model, position);
						break;
					case "APPRAISE"://评价
						doPingjia(model,position);
						break;
					case "DELETE"://删除
						// Delete asks for confirmation first; only the positive button calls
						// doHttpDelete, and cancel passes a null listener.
						DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder), mContext.getResources().getString(R.string.delete_task), mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doHttpDelete(model);
							}
						} , mContext.getResources().getString(R.string.cancel), null).show();
						break;
					case "COMMENT":// 讨论(更多)
						doDiscuss(model);
						break;
					case "FINISH":// 完成(更多)
						doHttpDone(model, position);
						break;
					}
				}
			}, menuOperAnimDur);
		}
	};
	/**
	 * Animates curWrapper's "height" property from its current value to 0 over menuOperAnimDur. It
	 * does nothing when there is no target view or the height is already 0.
	 */
	public void closeCurrentTaskMenu() {
		if(curWrapper.getViewTarget()==null)
			return;
		final int lastHeight = curWrapper.getHeight();
		if(lastHeight == 0){
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofInt(curWrapper, "height", lastHeight,0).setDuration(menuOperAnimDur);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int mHeight = (Integer) animation.getAnimatedValue();
				// When the height reaches 0, the target view's tag is taken as an ImageView and
				// its arrow is reset to the up icon.
				if(mHeight==0){
					ImageView ivFlag1 = (ImageView) curWrapper.getViewTarget().getTag();
					ivFlag1.setImageResource(R.drawable.ic_task_oper_enter_up);
				}
			}
		});
		animator.start();
	}
	/**
	 * Posts a completion for the task. On a reply that passes checkError, it converts payload.task
	 * through Gson into a TaskModel, then into a ScheduleModel that keeps the row's header id, and
	 * broadcasts it as change type 3. The adapter's own list is not edited here.
	 */
	private void doHttpDone(final ScheduleModel model, final int position) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/update-done-percent.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", loginModel.getId());
			params.put("taskId", model.getId());
			params.put("isNewVersion", 1);
			XHttpClient.post(url, params, true, true,
					new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
						@Override
						public void onSuccess(int statusCode, Header[] header, String responseBody) {
							super.onSuccess(statusCode, header, responseBody);
							JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
							if (payload != null) {
								JSONObject jsonObj = payload.optJSONObject("task");
								Gson gson = new Gson();
								TaskModel taskModel = gson.fromJson(jsonObj.toString(), TaskModel.class);
								ScheduleModel sModel = ScheduleModel.task2Schedule(taskModel, model.getHeaderId());
								if(sModel != null){
									if(mListModel != null){
										modifySchedule(3, position, sModel);
																		
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Builds the appraise dialog at 80% of the phone width, centred (for example 864 px on a 1080
	 * px phone), cancelable by back but not by outside touches. It stores the comment field and
	 * rating bar in fields, which doHttpSubmit reads, so this must run before any submit.
	 */
	private void showDialog(final int pos) {
		dialog = new Dialog(mContext, R.style.Theme_dialog);
		dialog.show();
		View contentView = View.inflate(mContext, R.layout.dialog_appraise, null);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (MyApplication.getAppInstance().getPhoneWidth() * 0.8);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		window.setContentView(contentView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// Toggles the soft keyboard once the dialog is shown.
		showOrHidenKeyboard();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		TextView tvCancle = (TextView) contentView.findViewById(R.id.tvCancle);
		TextView tvSure = (TextView) contentView.findViewById(R.id.tvSure);
		mEdit = (EditText) contentView.findViewById(R.id.edit);
		mRating = (RatingBar) contentView.findViewById(R.id.rating);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doHttpSubmit(pos);// 提交数据
			}
		});
	}

	private void showOrHidenKeyboard() {
		// toggleSoftInput with show flags 0 and HIDE_NOT_ALWAYS flips the keyboard's current
		// visibility instead of forcing it to a state.
		InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Sends the final appraisal for the task at position. It uses the comment text (null-checked
	 * through StringUtils) and the rating as a string, so 4.5 stars is sent as "4.5". On success
	 * it broadcasts the updated task as change type 7.
	 */
	private void doHttpSubmit(final int position) {
		LoginModel mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/comment-on-finally.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("taskId", mListModel.get(position).getId());
			params.put("comment", StringUtils.checkNull(mEdit.getText().toString()));
			params.put("score", "" + mRating.getRating());// 评分
			params.put("isNewVersion", 1);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.evaluate_task), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					// The dialog is dismissed before checkError runs, so it closes whether or not
					// the reply reports an error.
					if (dialog != null) {
						dialog.dismiss();
					}
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, mContext.getResources().getString(R.string.error_evaluate_task));
					if (payload != null) {
						Gson gson = new Gson();
						TaskModel taskModel = gson.fromJson(payload.optJSONObject("task").toString(), TaskModel.class);
						modifySchedule(7, position, ScheduleModel.task2Schedule(taskModel));
					}
				}
			});
		}
	}
	/**
	 * Broadcasts the calendar-task update intent with the model and position in a Bundle under the
	 * "bundle" extra. A changeType from 1 to 9 is copied unchanged as change_type; any other value
	 * leaves change_type out. Callers here send 3 (done), 5 (urgent), 7 (appraised) and 8
	 * (restarted).
	 */
	private void modifySchedule(int changeType, int position, ScheduleModel scheduleModel) {
		Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
		Bundle bdl = new Bundle();
		bdl.putParcelable("taskModel", scheduleModel);
		bdl.putInt("position", position);
		switch (changeType) {
		case 1:
			bdl.putInt("change_type", 1);
			break;
		case 2:
			bdl.putInt("change_type", 2);
			break;
		case 3:
			bdl.putInt("change_type", 3);
			break;
		case 4:
			bdl.putInt("change_type", 4);
			break;
		case 5:
			bdl.putInt("change_type", 5);
			break;
		case 6:
			bdl.putInt("change_type", 6);
			break;
		case 7:
			bdl.putInt("change_type", 7);
			break;
		case 8:
			bdl.putInt("change_type", 8);
			break;
		case 9:
			bdl.putInt("change_type", 9);
			break;
		}
		intent.putExtra("bundle", bdl);
		mContext.sendBroadcast(intent);
	}
	/**
	 * Posts a restart for the task. On success it broadcasts the converted task as change type 8,
	 * using the single-argument conversion that takes no header id.
	 */
	private void doHttpRestart(final ScheduleModel model, final int position) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/restart.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", loginModel.getId());
			params.put("taskId", model.getId());
			params.put("isNewVersion", 1);
			XHttpClient.post(url, params, true, true,
					new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
						@Override
						public void onSuccess(int statusCode, Header[] header, String responseBody) {
							JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
							if (payload != null) {
								JSONObject jsonObj = payload.optJSONObject("task");
								Gson gson = new Gson();
								TaskModel taskModel = gson.fromJson(jsonObj.toString(), TaskModel.class);
								modifySchedule(8, position, ScheduleModel.task2Schedule(taskModel));
								ScheduleModel sModel = ScheduleModel.task2Schedule(taskModel, model.getHeaderId());
								if(sModel != null){
									if(mListModel != null){
										
									}
								}
							}
						}
					});
		}
	}
	/**
	 * Same editor launch as the long-click handler, but with no position extra; it is also
	 * debounced and needs the edit key in menus3.
	 */
	private void doEdit(ScheduleModel model) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		
		if (model == null || model.getId() == null) {
			return;
		}
		if (TaskUtils.checkHasEditKey(model.getMenus3())) {
			Intent intent = new Intent(mContext, TaskEditActivity.class);
			intent.putExtra("model", model);
			intent.putExtra("id", model.getId());
			intent.putExtra("headId", model.getHeaderId());
			intent.putExtra("isUpdate", true);
			mContext.startActivity(intent);
		}
	}
	/**
	 * Opens the comment screen for the task, passing the task id as squareId, the tag "task" and
	 * the description as content.
	 */
	private void doDiscuss(ScheduleModel model) {
		Intent intent = new Intent(mContext, CommentCreateActivity.class);
		intent.putExtra("squareId", model.getId());
		intent.putExtra("commentTag", "task");
		intent.putExtra("content", model.getDesc());
		mContext.startActivity(intent);
	}
	/**
	 * Posts a delete request. On success it shows a toast, cancels this task's alarm, schedules
	 * the next one, then removes the model from the list and redraws. Removal uses
	 * List.remove(Object), so it depends on the model's equals.
	 */
	private void doHttpDelete(final ScheduleModel model) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/task/delete-task.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
			params.put("taskId", model.getId());
			XHttpClient.post(url, params, true, true,
					new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
						@Override
						public void onSuccess(int statusCode, Header[] header, String responseBody) {
							JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
							if (payload != null) {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
								TaskAlarmHelper.cancelTaskById(mContext, model.getId());
								TaskAlarmHelper.setNextAlarm(mContext);
								if(model != null){
									if(mListModel != null){
										mListModel.remove(model);
										notifyDataSetChanged();
									}
								}
							}
						}
					});
		}
	}
	/**
	 * Asks the server to set urgent to the opposite of the model's current flag. On success it
	 * flips the flag on every list entry with the same id and broadcasts change type 5 with
	 * position -1, so receivers match by the model, not by a row.
	 */
	private void doHttpUrgent(final ScheduleModel model) {
		if(XHttpHelper.checkHttp(mContext)){
			String url=URLList.getFullUrl("/rest/task/update-urgent.json");
			XHttpParams params=new XHttpParamsWithToken(mContext);
			params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
			params.put("taskId", model.getId());
			if(model.isUrgent()){
				params.put("urgent", "false");// "true" 或者 "false" ,加急与否
			}else{
				params.put("urgent", "true");// "true" 或者 "false" ,加急与否
			}
			params.put("isNewVersion", 1);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if(payload != null){
						if(mListModel != null && model != null){
							// The model passed in from clickListener is the list entry itself, so
							// while the list still holds that object this loop also flips the flag
							// of the model that is broadcast next.
							for(ScheduleModel s:mListModel){
								if(s.getId().equals(model.getId())){
									if(s.isUrgent()){
										s.setUrgent(false);
									}else{
										s.setUrgent(true);
									}
								}
							}
							modifySchedule(5, -1, model);
							notifyDataSetChanged();
						}
					}
				}
			});
		}
	}
	/**
	 * Opens the appraise screen, passing the same model under both "model" and "scheduleModel"
	 * along with the row position.
	 */
	public void doPingjia(ScheduleModel model,int position) {
		Intent intent = new Intent(mContext, TaskAppraiseActivity.class);
		intent.putExtra("model", model);
		intent.putExtra("scheduleModel", model);
		intent.putExtra("position", position);
		mContext.startActivity(intent);
	}
	/**
	 * Colours matches in the text. The label and the keyword are each compiled as case-insensitive
	 * regular expressions, so regex characters in them act as patterns, not literal text. Label
	 * matches get the keyword-match colour and keyword matches get red; an empty label or keyword
	 * is skipped.
	 */
	private void setKeyWordText(TextView view, String text, String labelName, String keyword) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		if (!TextUtils.isEmpty(labelName)) {
			Pattern patternLabel = Pattern.compile(labelName, Pattern.CASE_INSENSITIVE);
			Matcher matcherLabel = patternLabel.matcher(spannable);
			while (matcherLabel.find()) {
				spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.keywork_match_red)), matcherLabel.start(), matcherLabel.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		if (!TextUtils.isEmpty(keyword)) {
			Pattern pattern = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(spannable);
			while (matcher.find()) {
				spannable.setSpan(new ForegroundColorSpan(Color.RED), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		view.setText(spannable);
	}
}
