/*
 * Binds a list of schedule items to a sticky-header list whose rows open a swipe menu from the
 * right, and runs the task actions that the rows and menu offer. getItemView picks each row's date
 * text, badges, status icon and visible menu buttons from the row's ScheduleModel, and
 * getHeaderView titles and highlights each section from the model's header id. Taps go to a task
 * detail, edit, comment or appraise screen, or to a REST call. Done, restart and appraise results
 * go out as a broadcast with a change type and are not written into the list here. The urgent
 * toggle changes mListModel in place, and a delete is handed to the CustomScheduleListView.
 */
package com.quadania.tw.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.quadania.tw.utils.FindConstant;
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

public class ScheduleItemAdapter2 extends BaseSwipeAdapter implements StickyListHeadersAdapter {
    private final Context mContext;
    private List<ScheduleModel> mListModel;
    /**
     * Replaced by the constructor and by updateData; the array is passed unchanged to the edit
     * screen as "labels".
     */
    private String[] mLables = new String[2];
    /**
     * Receives updateDelete after a successful delete. It may be null, and then the deleted row
     * stays in this adapter's data.
     */
    private CustomScheduleListView mCustomScheduleListView;
    private final LayoutInflater mLayoutInflater;
    /**
     * Read once at construction; supplies userId for the done, restart, urgent and delete requests
     * and the creator check on status taps. Other methods call getMineModel again instead of using
     * this field.
     */
    private final LoginModel loginModel;
    /**
     * dialog, mEdit and mRating are filled in by showDialog and read by doHttpSubmit, so a submit
     * only works after that dialog has been built.
     */
    private Dialog dialog;
    private EditText mEdit;
    private RatingBar mRating;

    /**
     * Header id of the highlighted section. Long.MIN_VALUE means no header is highlighted unless
     * some row really has that id.
     */
    private long mSectionId;

    private final ViewWrapper lastWrapper;
    private final ViewWrapper curWrapper;
    private final int menuOperHeight;
    private final int menuOperAnimDur;
    /**
     * Pixel width of the urgent icon plus 5, set in the constructor and subtracted from the
     * description's maximum width when the icon is shown.
     */
    private final int improtantImgWidth;
    /**
     * Pixel width of the delay icon plus 5, used the same way as improtantImgWidth.
     */
    private final int delayImgWidth;
    /**
     * Stored and returned only; no other method in this class reads it.
     */
    private StickyListHeadersListView listView;

    /**
     * The labels array and list are kept by reference. The two icon widths are measured here once
     * so that binding a row does no bitmap decoding.
     */
    public ScheduleItemAdapter2(Context context, List<ScheduleModel> listModel, String[] lables, CustomScheduleListView mCustomScheduleListView) {
        this.mContext = context;
        this.mListModel = listModel;
        this.mLables = lables;
        this.mCustomScheduleListView = mCustomScheduleListView;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mSectionId = Long.MIN_VALUE;
        loginModel = MyApplication.getAppInstance().getMineModel(mContext);
        lastWrapper = new ViewWrapper();
        curWrapper = new ViewWrapper();
        menuOperHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp70);
        menuOperAnimDur = 200;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource fills only the outWidth/outHeight fields of
        // opts and returns no bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        // A full decode at sample size 1 reports the same outWidth, so the measured width is
        // unchanged by this second pass.
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, opts);
        // Example: a 40 px wide icon gives improtantImgWidth = 45.
        improtantImgWidth = opts.outWidth + 5;

        // opts is reused, and each decode overwrites outWidth, so the value read below belongs to
        // the delay drawable.
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.delay, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.delay, opts);
        delayImgWidth = opts.outWidth + 5;
    }


    /**
     * Swaps in a new list and labels by reference and redraws. Later changes the caller makes to
     * that list show up on the next redraw.
     */
    public void updateData(List<ScheduleModel> listModel, String[] lables) {
        this.mListModel = listModel;
        this.mLables = lables;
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
        // A null list counts as empty, so the list view asks for no rows.
        return mListModel == null ? 0 : mListModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mListModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when rows are inserted or removed.
        return position;
    }

    /**
     * return SwipeLayout resource id.
     *
     * @param position
     * @return
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id from list_item_schedule2.
        return R.id.swipe;


    }

    /**
     * Marks the section whose header id equals section. getHeaderView compares it with
     * getHeaderId(position), and the redraw applies the new highlight.
     */
    public void setHeaderSection(long section) {
        this.mSectionId = section;
        notifyDataSetChanged();
    }


    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: child lookups and swipe setup run only when a row is first
        // inflated, and recycled rows reuse them through the tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_schedule2, null);
            viewHolder = new ViewHolder();
            viewHolder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            viewHolder.tvCreater = (TextView) convertView.findViewById(R.id.tvCreater);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.layoutStatus = (RelativeLayout) convertView.findViewById(R.id.layoutStatus);
            viewHolder.layoutDesc = (RelativeLayout) convertView.findViewById(R.id.layoutDesc);
            viewHolder.ivImportant = (ImageView) convertView.findViewById(R.id.ivImportant);
            viewHolder.ivDelay = (ImageView) convertView.findViewById(R.id.ivDelay);
            viewHolder.tvClock = (TextView) convertView.findViewById(R.id.tvClock);
            viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
            viewHolder.tvGroups = (TextView) convertView.findViewById(R.id.tvGroups);
            viewHolder.layoutMoreAction = (LinearLayout) convertView.findViewById(R.id.more_action);
            viewHolder.ivMoreAction = (ImageView) convertView.findViewById(R.id.more_action_img);

            viewHolder.view_key = (LinearLayout) convertView.findViewById(R.id.view_key);
            viewHolder.view_edit = (LinearLayout) convertView.findViewById(R.id.view_edit);
            viewHolder.view_del = (LinearLayout) convertView.findViewById(R.id.view_del);

            viewHolder.viewMenu = convertView.findViewById(R.id.layout_item_menu);
            viewHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            // The menu layout is revealed by dragging from the right edge. LayDown keeps it fixed
            // underneath while the row slides over it.
            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.viewMenu);
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

            // One shared listener serves all rows. It finds the row from the container's tag and
            // the action from the first child's tag, and both tags are set again on every bind
            // below.
            viewHolder.view_key.setOnClickListener(clickListener);
            viewHolder.view_edit.setOnClickListener(clickListener);
            viewHolder.view_del.setOnClickListener(clickListener);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep the button visibility from their previous item, so all three are
        // hidden first. Only the keys in this model's menu list make them visible again, and the
        // swipe is closed for the same reason.
        viewHolder.view_key.setVisibility(View.GONE);
        viewHolder.view_edit.setVisibility(View.GONE);
        viewHolder.view_del.setVisibility(View.GONE);
        ((ViewHolder) convertView.getTag()).swipeLayout.close();

        final ScheduleModel model = mListModel.get(position);
        // For a null model the row keeps whatever text the recycled view held; the click handlers
        // still attach but return early.
        if (model != null) {
            Log.d("sssss", "tvDesc === " + model.getDesc());
            viewHolder.tvDesc.setText(model.getDesc());
            // The date text depends on status. "REDAY" shows the end time or date when the details
            // contain 延期, and the details text otherwise. DONE/NOT_APPRAISED show the commit date
            // plus details, else the end time, else the details. Example: DONE with committedDt 0
            // and endTimeStamp > 0 shows only the formatted end date.
            if ("REDAY".equals(model.getStatus())) {
                if (model.getStatusDetails().contains("延期")) {
                    if (model.getEndTimeStamp() > 0) {
                        viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndTimeStamp()));
                    } else if (model.getEndDateStamp() > 0) {
                        viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndDateStamp()));
                    }
                } else {
                    viewHolder.tvDate.setText(model.getStatusDetails());
                }
            } else if (model.getStatus().equals("DONE") || model.getStatus().equals("NOT_APPRAISED")) {
                if (model.getCommittedDt() > 0) {
                    viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getCommittedDt()) + " " + model.getStatusDetails());
                } else if (model.getEndTimeStamp() > 0) {
                    viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndTimeStamp()));
                } else {
                    viewHolder.tvDate.setText(model.getStatusDetails());
                }
            } else if (model.getStatus().equals("TONGBU") || (!TextUtils.isEmpty(model.getUploadStatus()) && model.getUploadStatus().equals(FindConstant.FILE_UPLOAD_STATE_PROCEEDING))) {
                viewHolder.tvDate.setText(R.string.synchronization_ing);
            } else {
                if (model.getEndTimeStamp() > 0) {
                    viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndTimeStamp()));
                } else if (model.getEndDateStamp() > 0) {
                    viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndDateStamp()));
                } else {
                    viewHolder.tvDate.setText(model.getStatusDetails());
                }
            }
            // importantWidth and delayWidth stay 0 when their icon is hidden, so the description
            // only gives up space for icons actually shown.
            int importantWidth = 0;
            if (model.isUrgent()) {
                viewHolder.ivImportant.setVisibility(View.VISIBLE);
                importantWidth = improtantImgWidth;
            } else {
                viewHolder.ivImportant.setVisibility(View.GONE);
            }

            int delayWidth = 0;
            // The delay icon depends only on the details text containing 延期, whatever the status.
            if (model.getStatusDetails().contains("延期")) {
                delayWidth = delayImgWidth;
                viewHolder.ivDelay.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivDelay.setVisibility(View.GONE);
            }

            // Header id -3 is the section getHeaderView titles 同步中. Its rows hide creator,
            // reminder, group and comment count.
            if (model.getHeaderId() != -3) {
                if (model.getLeader() != null) {
                    viewHolder.tvCreater.setVisibility(View.VISIBLE);
                    viewHolder.tvCreater.setText(model.getLeader().getName() + " ");
                } else {
                    viewHolder.tvCreater.setVisibility(View.GONE);
                }
                // The clock shows only when remindTime is non-empty, not "0", and later than now
                // as epoch milliseconds. A non-numeric value makes parseLong throw
                // NumberFormatException.
                if (!TextUtils.isEmpty(model.getRemindTime()) && !"0".equals(model.getRemindTime()) && Long.parseLong(model.getRemindTime()) > System.currentTimeMillis()) {
                    viewHolder.tvClock.setVisibility(View.VISIBLE);
                    viewHolder.tvClock.setText(DateUtils.getFromatHourAndMinute(Long.parseLong(model.getRemindTime())));
                } else {
                    viewHolder.tvClock.setVisibility(View.GONE);
                }

                if (model.getMenus3() != null) {
                    viewHolder.ivMoreAction.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivMoreAction.setVisibility(View.GONE);
                }
                viewHolder.ivMoreAction.setImageResource(R.drawable.ic_task_oper_enter_up);

                // Example: on a 1080 px-wide screen where dip2px(52) gives 156, an urgent row with
                // a 40 px icon and no delay gets 1080 - 156 - 60 - 45 - 0 = 819 px.
                int nameRootWidth = PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 52.0F) - 60 - importantWidth - delayWidth;
                viewHolder.tvDesc.setMaxWidth(nameRootWidth);

                if (model.getComentCnt() > 0) {
                    viewHolder.tvComment.setText(model.getComentCnt() + "");
                    viewHolder.tvComment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvComment.setVisibility(View.GONE);
                }

                // A direct group name takes priority; otherwise only the first entry of the group
                // list is shown.
                if (!TextUtils.isEmpty(model.getGroupName())) {
                    viewHolder.tvGroups.setText(model.getGroupName());
                    viewHolder.tvGroups.setVisibility(View.VISIBLE);
                } else if (model.getGroupList() != null && model.getGroupList().size() > 0) {
                    viewHolder.tvGroups.setText(model.getGroupList().get(0).getName());
                    viewHolder.tvGroups.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvGroups.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvClock.setVisibility(View.GONE);
                viewHolder.tvGroups.setVisibility(View.GONE);
                viewHolder.tvCreater.setVisibility(View.GONE);
                viewHolder.tvComment.setVisibility(View.GONE);
            }
            // The first match picks the icon. NOT_APPRAISED when the current user is not the
            // evaluator gives the done icon and gray text. Next, -3 rows take the "mine" icon,
            // then rows created by the current user, and all other rows take the "friend" icon.
            // DONE turns the last two gray.
            if ("NOT_APPRAISED".equals(model.getStatus()) && !MyApplication.getAppInstance().getMineModel(mContext).getId().equals(model.getEvaluatorId())) {
                viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
                viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
            } else if (model.getHeaderId() == -3) {
                viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
                viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_black));
            } else if (model.getCreator() != null && MyApplication.getAppInstance().getMineModel(mContext).getId().equals(model.getCreator().getId())) {
                if (model.getStatus().equals("DONE")) {
                    viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
                    viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
                } else {
                    viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
                    viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_black));
                }
            } else {
                if (model.getStatus().equals("DONE")) {
                    viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
                    viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
                } else {
                    viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_friend_doing_new);
                    viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_black));
                }
            }

            // The position tags are refreshed on every bind because recycled views move between
            // positions; layoutMoreAction is always hidden here.
            viewHolder.ivMoreAction.setTag(position);
            viewHolder.layoutMoreAction.setTag(position);
            viewHolder.layoutMoreAction.setVisibility(View.GONE);


            // Four keys share view_edit: EDIT, RETURN, COMMENT and APPRAISE. When several are
            // present, the last one in the list sets its label and tag. Example: menus [EDIT,
            // COMMENT] leave view_edit showing 讨论 with tag "COMMENT".
            List<MenuModel> menuModels = model.getMenus3NoFinish();
            if (menuModels != null && menuModels.size() > 0) {
                for (MenuModel menuModel : menuModels) {
                    if (menuModel.getMenuKey().equals("DELETE")) {//删除
                        viewHolder.view_del.setVisibility(View.VISIBLE);
                        viewHolder.view_del.setTag(position);
                        ((TextView) (viewHolder.view_del.getChildAt(0))).setTag("DELETE");
                    } else if (menuModel.getMenuKey().equals("URGENT") || menuModel.getMenuKey().equals("COMMON")) {
                        viewHolder.view_key.setVisibility(View.VISIBLE);
                        viewHolder.view_key.setTag(position);
                        viewHolder.view_key.setBackgroundResource(R.color.color_c8c7cc);
                        ((TextView) (viewHolder.view_key.getChildAt(0))).setTag("URGENT");
                        // The label names the state the tap will switch to: an urgent row offers
                        // "normal".
                        if (model.isUrgent()) {
                            ((TextView) (viewHolder.view_key.getChildAt(0))).setText(R.string.normal);
                        } else {
                            ((TextView) (viewHolder.view_key.getChildAt(0))).setText(R.string.important);
                        }
                    } else if (menuModel.getMenuKey().equals("EDIT")) {//编辑
                        viewHolder.view_edit.setVisibility(View.VISIBLE);
                        viewHolder.view_edit.setTag(position);
                        viewHolder.view_edit.setBackgroundResource(R.color.color_ff9c01);
                        ((TextView) (viewHolder.view_edit.getChildAt(0))).setTag("EDIT");
                        ((TextView) (viewHolder.view_edit.getChildAt(0))).setText("编辑");
                    } else if (menuModel.getMenuKey().equals("RETURN")) {//重置
                        viewHolder.view_edit.setVisibility(View.VISIBLE);
                        viewHolder.view_edit.setTag(position);
                        viewHolder.view_edit.setBackgroundResource(R.color.color_c8c7cc);
                        ((TextView) (viewHolder.view_edit.getChildAt(0))).setTag("RETURN");
                        ((TextView) (viewHolder.view_edit.getChildAt(0))).setText("重置");
                    } else if (menuModel.getMenuKey().equals("COMMENT")) {//讨论
                        viewHolder.view_edit.setVisibility(View.VISIBLE);
                        viewHolder.view_edit.setTag(position);
                        viewHolder.view_edit.setBackgroundResource(R.color.color_c8c7cc);
                        ((TextView) (viewHolder.view_edit.getChildAt(0))).setTag("COMMENT");
                        ((TextView) (viewHolder.view_edit.getChildAt(0))).setText("讨论");
                    } else if (menuModel.getMenuKey().equals("APPRAISE")) {//评价
                        viewHolder.view_edit.setVisibility(View.VISIBLE);
                        viewHolder.view_edit.setTag(position);
                        viewHolder.view_edit.setBackgroundResource(R.color.color_c8c7cc);
                        ((TextView) (viewHolder.view_edit.getChildAt(0))).setTag("APPRAISE");
                        ((TextView) (viewHolder.view_edit.getChildAt(0))).setText("评价");
                    }
                }
            }

        }
        // A new listener is attached on every bind so it captures this position's model. The
        // double-click guard drops rapid repeat taps.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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
        // Tapping the status icon works as follows. A NOT_APPRAISED task restarts only when its
        // creator is not the current user, and does nothing for the creator. If the creator or
        // login is null, the code goes on to check for a reset key (restart) and then a complete
        // key (done).
        viewHolder.layoutStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses a separate fast-click guard from the row tap, isFastDoubleClick3.
                if (Utils.isFastDoubleClick3()) {
                    return;
                }
                if (model == null || model.getId() == null) {
                    return;
                }
                if ("NOT_APPRAISED".equals(model.getStatus()) && model.getCreator() != null && loginModel != null) {
                    if (!model.getCreator().getId().equals(loginModel.getId())) {
                        doHttpRestart(model, position);
                    }
                } else if (TaskUtils.checkHasResetKey(model.getMenus3())) {
                    doHttpRestart(model, position);
                } else if (TaskUtils.checkHasComplateKey(model.getMenus3())) {
                    doHttpDone(model, position);
                }
            }
        });


        return convertView;
    }

    /**
     * True only when the item's evaluatorId is non-null and equals the current user's id.
     */
    private boolean isJudgeUser(int position) {
        LoginModel mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
        String evaluatoId = mListModel.get(position).getEvaluatorId();
        if (evaluatoId != null && mLoginModel.getId().equals(evaluatoId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The section title comes from the header id: -3 同步中, -1 已过期(n), -2 待定(n), 0 待评价(n), where n
     * is getSize(); any other id shows getHeaderTime() as yyyy-MM-dd. Example: id -1 with size 4
     * gives "已过期(4)".
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        final ViewHeaderHolder mHeaderHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_view_header, null);
            mHeaderHolder = new ViewHeaderHolder();
            mHeaderHolder.section = (TextView) convertView.findViewById(R.id.section);
            mHeaderHolder.mHeaderRightBtn = (TextView) convertView.findViewById(R.id.header_right_btn);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ScheduleModel model = mListModel.get(position);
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
        // Both branches below set fake-bold on the TextView's paint, so a recycled header never
        // keeps the previous section's boldness.
        TextPaint tp = mHeaderHolder.section.getPaint();

        // The header is highlighted when its id equals the value passed to setHeaderSection.
        if (this.mSectionId == getHeaderId(position)) {
            tp.setFakeBoldText(true);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.schedule_header_select_color));
            mHeaderHolder.section.setTextColor(mContext.getResources().getColor(R.color.tw_white));
        } else {
            tp.setFakeBoldText(false);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.tw_bg));
            mHeaderHolder.section.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
        }

        // The right-side button appears only for sections with more than 3 items. It reads "show
        // all" with a down arrow when showAll is 0, and "pack up" with an up arrow otherwise; this
        // method gives it no click handler.
        if (model.getShowAll() == 0) {
            //收起
            if (model.getSize() > 3) {
                mHeaderHolder.mHeaderRightBtn.setVisibility(View.VISIBLE);
                mHeaderHolder.mHeaderRightBtn.setText(R.string.show_all);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.arrow_down);
                // setCompoundDrawables draws using the drawable's existing bounds, so the bounds
                // must be set to the drawable's size first or it does not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHeaderHolder.mHeaderRightBtn.setCompoundDrawables(null, null, drawable, null);
            } else {
                mHeaderHolder.mHeaderRightBtn.setVisibility(View.GONE);
            }
        } else {
            //展开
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
        // The sticky-header list groups neighbouring rows with equal ids under one header, so rows
        // of a section must be contiguous in mListModel.
        return mListModel.get(position).getHeaderId();
    }


    /********************* private function *****************************/
    private void doHttpDone(final ScheduleModel model, final int position) {
        // Nothing is sent when checkHttp fails. On success, the returned "task" object is parsed
        // and converted, then broadcast with change type 3 and the row position.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/update-done-percent.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", loginModel.getId());
            params.put("taskId", model.getId());
            params.put("isNewVersion", 1);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject object = XHttpHelper.checkError(mContext, responseBody);
                    if (object != null) {
                        JSONObject json = object.optJSONObject("task");
                        Gson gson = new Gson();
                        TaskModel mTaskModel = gson.fromJson(json.toString(), TaskModel.class);
                        modifySchedule(3, position, ScheduleModel.task2Schedule(mTaskModel));
                    }
                }
            });
        }
    }

    /**
     * mEdit and mRating assigned here are the fields doHttpSubmit reads. The window is 80% of the
     * phone width, and touching outside does not close it, though back does.
     */
    private void showDialog(final int position) {
        dialog = new Dialog(mContext, R.style.Theme_dialog);
        dialog.show();

        View view = View.inflate(mContext, R.layout.dialog_appraise, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (MyApplication.getAppInstance().getPhoneWidth() * 0.8);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Toggles the soft keyboard, showing it if hidden and hiding it if shown.
        showOrHidenKeyboard();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        TextView tvCancle = (TextView) view.findViewById(R.id.tvCancle);
        TextView tvSure = (TextView) view.findViewById(R.id.tvSure);
        mEdit = (EditText) view.findViewById(R.id.edit);
        mRating = (RatingBar) view.findViewById(R.id.rating);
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
            public void onClick(View view) {
                doHttpSubmit(position);
            }
        });
    }

    private void showOrHidenKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * The rating is a float joined to a string, so 4 stars are sent as "4.0". The dialog is
     * dismissed before the error check, so it closes even when the server reports an error. A
     * parsed task goes out with change type 7.
     */
    private void doHttpSubmit(final int position) {
        final LoginModel mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/comment-on-finally.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("taskId", mListModel.get(position).getId());
            params.put("comment", StringUtils.checkNull(mEdit.getText().toString()));
            params.put("score", mRating.getRating() + "");
            params.put("isNewVersion", 1);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.evaluate_task), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    JSONObject object = XHttpHelper.checkError(mContext, responseBody, mContext.getResources().getString(R.string.error_evaluate_task));
                    if (object != null) {
                        JSONObject json = object.optJSONObject("task");
                        Gson gson = new Gson();
                        TaskModel task = gson.fromJson(json.toString(), TaskModel.class);
                        modifySchedule(7, position, ScheduleModel.task2Schedule(task));
                    }
                }
            });
        }
    }

    /**
     * Sends the updated schedule and position under "bundle" with the calendar-task update action.
     * Types 1 to 9 are copied to "change_type" unchanged; any other value leaves that key out.
     */
    private void modifySchedule(int type, int position, ScheduleModel scheduleModel) {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("taskModel", scheduleModel);
        bundle.putInt("position", position);
        switch (type) {
            case 1:
                bundle.putInt("change_type", 1);
                break;
            case 2:
                bundle.putInt("change_type", 2);
                break;
            case 3: //结束任务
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
            case 7://评价任务
                bundle.putInt("change_type", 7);
                break;
            case 8:
                bundle.putInt("change_type", 8);
                break;
            case 9:
                bundle.putInt("change_type", 9);
                break;
        }
        intent.putExtra("bundle", bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * Passing the model's own header id to task2Schedule keeps the restarted task in its section.
     * The broadcast uses change type 8.
     */
    private void doHttpRestart(final ScheduleModel model, final int position) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/restart.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", loginModel.getId());
            params.put("taskId", model.getId());
            params.put("isNewVersion", 1);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject object = XHttpHelper.checkError(mContext, responseBody);
                    if (object != null) {
                        JSONObject json = object.optJSONObject("task");
                        Gson gson = new Gson();
                        TaskModel task = gson.fromJson(json.toString(), TaskModel.class);
                        modifySchedule(8, position, ScheduleModel.task2Schedule(task, model.getHeaderId()));
                    }
                }
            });
        }
    }

    /**
     * Opens the editor only for a task with an id whose menus contain an edit key; rapid repeat
     * taps are ignored.
     */
    private void doEdit(ScheduleModel model) {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        if (model == null || model.getId() == null) {
            return;
        }
        if (!TaskUtils.checkHasEditKey(model.getMenus3())) {
            return;
        }
        Intent intent = new Intent(mContext, TaskEditActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("id", model.getId());
        intent.putExtra("headId", model.getHeaderId());
        intent.putExtra("labels", mLables);
        intent.putExtra("isUpdate", true);
        mContext.startActivity(intent);
    }

    /**
     * Opens the comment screen with the task id as squareId and "task" as commentTag, using the
     * description as the quoted content.
     */
    private void doDiscuss(ScheduleModel model) {
        Intent intent = new Intent(mContext, CommentCreateActivity.class);
        intent.putExtra("squareId", model.getId());
        intent.putExtra("commentTag", "task");
        intent.putExtra("content", model.getDesc());
        mContext.startActivity(intent);
    }

    /**
     * On success, this task's alarm is cancelled and setNextAlarm is called, and then the custom
     * list view removes the row. Unlike the other requests this sends no isNewVersion.
     */
    private void doHttpDelete(final ScheduleModel model) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/delete-task.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", loginModel.getId());
            params.put("taskId", model.getId());
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject object = XHttpHelper.checkError(mContext, responseBody);
                    if (object != null) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                        TaskAlarmHelper.cancelTaskById(mContext, model.getId());
                        TaskAlarmHelper.setNextAlarm(mContext);
                        if (mCustomScheduleListView != null) {
                            mCustomScheduleListView.updateDelete(model);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the opposite of the current urgent flag as the string "true" or "false".
     */
    private void doHttpUrgent(final ScheduleModel model) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/update-urgent.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", loginModel.getId());
            params.put("taskId", model.getId());
            if (model.isUrgent()) {
                params.put("urgent", "false");
            } else {
                params.put("urgent", "true");
            }
            params.put("isNewVersion", 1);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject object = XHttpHelper.checkError(mContext, responseBody);
                    // On success every entry with the same id is flipped from its own current
                    // flag, so a task listed in several sections stays consistent.
                    if (object != null && mListModel != null && model != null) {
                        for (ScheduleModel scheduleModel : mListModel) {
                            if (!TextUtils.isEmpty(scheduleModel.getId()) && scheduleModel.getId().equals(model.getId())) {
                                if (scheduleModel.isUrgent()) {
                                    scheduleModel.setUrgent(false);
                                } else {
                                    scheduleModel.setUrgent(true);
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Cached child views of a header, kept in the header view's tag.
     */
    public class ViewHeaderHolder {
        TextView section;
        View sectionRoot;
        TextView mHeaderRightBtn;
    }

    /**
     * Cached child views of a row, stored in the row view's tag so findViewById runs once per
     * inflated view.
     */
    class ViewHolder {
        SwipeLayout swipeLayout;
        ImageView ivStatus;
        TextView tvDesc;
        TextView tvCreater;
        TextView tvDate;
        RelativeLayout layoutStatus;
        RelativeLayout layoutDesc;
        ImageView ivImportant;
        ImageView ivDelay;
        TextView tvClock;
        TextView tvComment;
        TextView tvGroups;
        LinearLayout layoutMoreAction;
        ImageView ivMoreAction;
        LinearLayout view_key;
        LinearLayout view_edit;
        LinearLayout view_del;
        View viewMenu;
    }

    /**
     * Every view given this listener is a LinearLayout. Its Integer tag is the row position and
     * its first child's String tag is the action key, both set in getItemView. An empty key does
     * nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final LinearLayout l = (LinearLayout) view;
            TextView tvBtn = (TextView) l.getChildAt(0);
            final int position = (Integer) view.getTag();
            final String btnKey = (String) tvBtn.getTag();
            if (!TextUtils.isEmpty(btnKey)) {
                final ScheduleModel model = mListModel.get(position);
                switch (btnKey) {
                    case "COMMENT":
                        doDiscuss(model);
                        break;
                    case "EDIT":
                        doEdit(model);
                        // getItemView closes each row's swipe, so this delayed redraw shuts the
                        // open menu 300 ms after the editor is launched.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            public void run() {
                                notifyDataSetChanged();
                            }

                        }, 300);
                        break;
                    case "APPRAISE":
                        doPingjia(model, position);
                        break;
                    case "RETURN":
                        doHttpRestart(model, position);
                        break;
                    case "URGENT":
                        doHttpUrgent(model);
                        break;
                    case "FINISH":
                        doHttpDone(model, position);
                        break;
                    case "DELETE":
                        // Deletion waits for confirmation: only the positive button calls
                        // doHttpDelete, and the cancel button has no listener.
                        DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder), mContext.getResources().getString(R.string.delete_task), mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doHttpDelete(model);
                            }
                        }, mContext.getResources().getString(R.string.cancel), null).show();
                        break;
                }
            }
        }
    };

    /**
     * The same model is passed under both "model" and "scheduleModel", together with the row
     * position.
     */
    public void doPingjia(ScheduleModel model, int position) {
        Intent intent = new Intent(mContext, TaskAppraiseActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("scheduleModel", model);
        intent.putExtra("position", position);
        mContext.startActivity(intent);
    }
}
