/*
 * Binds a list of schedule entries to ListView rows, each showing a description, a status icon, a
 * date, optional badges and a collapsible strip of shortcut actions. getView fills a recycled row
 * through its ViewHolder and picks the date text and status icon from the entry's status. It also
 * wires the row's taps: the status area restarts or completes the task, the row opens its detail
 * screen, a long press opens the editor, and the arrow animates the action strip open or closed
 * through two shared ViewWrapper height animators. Shortcut taps go through clickListener, which
 * collapses the open strip and then, after the animation length, runs the matching server call or
 * screen. Successful server calls report the new task state by broadcast through modifySchedule,
 * or change the list in place and redraw.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ViewWrapper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class ScheduleItemNoHeadAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Holds the caller's list reference itself, not a copy, so deletions and urgency flips made
     * here change the caller's list too; a null list gives zero rows.
     */
    private List<ScheduleModel> mListModel;
    private final LayoutInflater mLayoutInflater;
    /**
     * Current user, read once at construction; used for the creator check on the status tap and as
     * userId in the done and restart requests.
     */
    private final LoginModel loginModel;

    /**
     * When either this or mLabel is non-empty, description and group text go through
     * setKeyWordText so matches are coloured; with both empty the text is set plainly.
     */
    private String mKeyword;
    private String mLabel;
    /**
     * Two-slot array of nulls until a constructor or updateData supplies one; it is only forwarded
     * to the edit screen on long press.
     */
    private String[] mLables = new String[2];
    /**
     * Filled by showDialog and read by doHttpSubmit, so a submit works only after the appraisal
     * dialog has been built.
     */
    private EditText mEdit;
    private RatingBar mRating;
    /**
     * Points at the strip that last finished opening, so that opening another row's strip can
     * collapse this one at the same time.
     */
    private final ViewWrapper lastWrapper;
    /**
     * Points at the strip of the row whose arrow was tapped most recently; clickListener and
     * closeCurrentTaskMenu use it to find the open strip and, through its tag, the arrow image
     * that carries the row position.
     */
    private final ViewWrapper curWrapper;
    /**
     * Full open height of a shortcut strip in pixels, from the dp70 dimension.
     */
    private final int menuOperHeight;
    /**
     * Duration in milliseconds of every open and close animation, and also the delay clickListener
     * waits before running an action.
     */
    private final int menuOperAnimDur;
    private Dialog dialog;
    /**
     * Used by doMenuOperAnim to scroll an edge row into view; the owner must supply it through
     * setListView before any strip is opened.
     */
    private ListView listView;
    /**
     * Pixel width of the important icon plus 5, subtracted from the description width while that
     * icon is visible.
     */
    private final int improtantImgWidth;
    /**
     * Pixel width of the delay icon plus 5, subtracted from the description width while the delay
     * badge is shown.
     */
    private final int delayImgWidth;


    public ScheduleItemNoHeadAdapter(Context context, List<ScheduleModel> listModel) {
        this.mContext = context;
        this.mListModel = listModel;
        mLayoutInflater = LayoutInflater.from(mContext);
        loginModel = MyApplication.getAppInstance().getMineModel(mContext);

        lastWrapper = new ViewWrapper();
        curWrapper = new ViewWrapper();

        menuOperHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp70);
        menuOperAnimDur = 200;

        // The first decode only fills the bounds; the width is read from opts.outWidth after the
        // second pass and 5 px is added.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, opts);
        improtantImgWidth = opts.outWidth + 5;

        // Reuses the same options object; inJustDecodeBounds is already false here, so both calls
        // decode the delay icon fully before its width plus 5 px is stored.
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.delay, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.delay, opts);
        delayImgWidth = opts.outWidth + 5;


    }

    /**
     * Runs the two-argument constructor, then replaces the default label array with the one given.
     */
    public ScheduleItemNoHeadAdapter(Context context, List<ScheduleModel> listModel, String[] lables) {
        this(context, listModel);
        mLables = lables;
    }

    /**
     * Swaps in the new list reference and redraws every visible row.
     */
    public void updateData(List<ScheduleModel> listModel) {
        this.mListModel = listModel;
        this.notifyDataSetChanged();
    }

    /**
     * Labels are replaced before the redraw, so rows drawn afterwards pass the new labels to the
     * editor.
     */
    public void updateData(List<ScheduleModel> listModel, String[] lables) {
        mLables = lables;
        updateData(listModel);
    }

    /**
     * Does not redraw on its own; the new highlighting shows on the next getView, for example
     * after updateData or notifyDataSetChanged.
     */
    public void setLabelAndKeyword(String label, String keyword) {
        mLabel = label;
        mKeyword = keyword;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return mListModel == null ? 0 : mListModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mListModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when an entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Rows are inflated once and then recycled; the ViewHolder kept as the row tag avoids
            // repeated findViewById calls.
            convertView = mLayoutInflater.inflate(R.layout.list_item_schedule, null);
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
            viewHolder.menuLayout = (LinearLayout) convertView.findViewById(R.id.task_layout_menu);
            // The strip's tag is its arrow image, and the arrow's tag is the row position;
            // clickListener and the animators follow this chain from a wrapper back to the row.
            viewHolder.menuLayout.setTag(viewHolder.ivMoreAction);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        final ScheduleModel model = mListModel.get(position);
        if (model != null) {

            if (TextUtils.isEmpty(mKeyword) && TextUtils.isEmpty(mLabel)) {
                viewHolder.tvDesc.setText(model.getDesc());
            } else {
                setKeyWordText(viewHolder.tvDesc, model.getDesc(), mLabel, mKeyword);
            }

            // Date text by status: DONE or NOT_APPRAISED shows the commit date plus details, else
            // the end time, else details; TONGBU shows details; any other non-REDAY status prefers
            // end time, then end date, then details; REDAY shows a date only when details mention
            // 延期.
            if (!"REDAY".equals(model.getStatus())) {
                if (model.getStatus().equals("DONE") || model.getStatus().equals("NOT_APPRAISED")) {
                    // Example: a DONE entry with committedDt above 0 shows the formatted month and
                    // day, a space, then its details text.
                    if(model.getCommittedDt()>0){
                        viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getCommittedDt())+" "+model.getStatusDetails());
                    }else if (model.getEndTimeStamp() > 0) {//已完成 日期显示结束日期
                        viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndTimeStamp()));
                    } else {
                        viewHolder.tvDate.setText(model.getStatusDetails());
                    }
                } else {
                    if (model.getStatus().equals("TONGBU")) {
                        viewHolder.tvDate.setText(model.getStatusDetails());
                    } else {
                        if (model.getEndTimeStamp() > 0) {
                            viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndTimeStamp()));
                        } else if (model.getEndDateStamp() > 0) {
                            viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndDateStamp()));
                        } else {
                            viewHolder.tvDate.setText(model.getStatusDetails());
                        }
                    }
                }
            } else {//进行中
                // Status details mentioning 延期 switch an in-progress entry from details text to
                // its end time or end date.
                if (model.getStatusDetails().contains("延期")) {
                    if (model.getEndTimeStamp() > 0) {
                        viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndTimeStamp()));
                    } else if (model.getEndDateStamp() > 0) {
                        viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndDateStamp()));
                    } else {
                        viewHolder.tvDate.setText(model.getStatusDetails());
                    }
                } else {
                    viewHolder.tvDate.setText(model.getStatusDetails());
                }
            }

            // The important icon follows the urgent flag, and its visibility feeds the width
            // calculation below.
            if (model.isUrgent()) {
                viewHolder.ivImportant.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivImportant.setVisibility(View.GONE);
            }


            // Rows whose header id is -3 get a reduced layout in the else branch: creator, clock,
            // groups, comments and delay badge are hidden, and only the arrow and description
            // width are set.
            if (model.getHeaderId() != -3) {
                if (model.getLeader() != null) {
                    viewHolder.tvCreater.setVisibility(View.VISIBLE);
                    viewHolder.tvCreater.setText(model.getLeader().getName() + " ");
                } else {
                    viewHolder.tvCreater.setVisibility(View.GONE);
                }

                // The remind time is a string of epoch milliseconds; the clock shows hour and
                // minute only for a non-empty, non-zero value that is still in the future.
                if (!TextUtils.isEmpty(model.getRemindTime()) && !"0".equals(model.getRemindTime()) &&
                        Long.parseLong(model.getRemindTime()) > System.currentTimeMillis()) {
                    viewHolder.tvClock.setVisibility(View.VISIBLE);
                    viewHolder.tvClock.setText(DateUtils.getFromatHourAndMinute(Long.parseLong(model.getRemindTime())));
                } else {
                    viewHolder.tvClock.setVisibility(View.GONE);
                }

                // The arrow is shown only when the entry has a menu list, and starts as the up
                // image because the strip is reset to closed below.
                if (model.getMenus3() != null) {
                    viewHolder.ivMoreAction.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreAction.setImageResource(R.drawable.ic_task_oper_enter_up);
                } else {
                    viewHolder.ivMoreAction.setVisibility(View.GONE);
                }

                // These locals shadow the fields so each icon's width is subtracted only while
                // that icon is visible.
                int improtantImgWidth = viewHolder.ivImportant.getVisibility() == View.VISIBLE ? ScheduleItemNoHeadAdapter.this.improtantImgWidth : 0;
                int delayImgWidth = 0;
                if(model.getStatusDetails().contains("延期")){
                    delayImgWidth = ScheduleItemNoHeadAdapter.this.delayImgWidth;
                    viewHolder.ivDelay.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.ivDelay.setVisibility(View.GONE);
                }

                // Worked example: a 1080 px screen, 97 dp converting to 291 px, and both icons
                // visible at 45 px each leaves 1080 - 291 - 60 - 45 - 45 = 639 px for the
                // description.
                int nameRootWidth = PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 97) - 60-improtantImgWidth-delayImgWidth;
                viewHolder.tvDesc.setMaxWidth(nameRootWidth);

                if (model.getComentCnt() > 0) {
                    viewHolder.tvComment.setText("" + model.getComentCnt());
                    viewHolder.tvComment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvComment.setVisibility(View.GONE);
                }

                // The group label comes from groupName first, else from the first entry of
                // groupList, with the same highlighting rule as the description.
                if (!TextUtils.isEmpty(model.getGroupName())) {
                    if (TextUtils.isEmpty(mKeyword) && TextUtils.isEmpty(mLabel)) {
                        viewHolder.tvGroups.setText(model.getGroupName());
                    } else {
                        setKeyWordText(viewHolder.tvGroups, model.getGroupName(), mLabel, mKeyword);
                    }
                    viewHolder.tvGroups.setVisibility(View.VISIBLE);
                } else if (model.getGroupList() != null && model.getGroupList().size() > 0) {
                    if (TextUtils.isEmpty(mKeyword) && TextUtils.isEmpty(mLabel)) {
                        viewHolder.tvGroups.setText(model.getGroupList().get(0).getName());
                    } else {
                        setKeyWordText(viewHolder.tvGroups, model.getGroupList().get(0).getName(), mLabel, mKeyword);
                    }
                    viewHolder.tvGroups.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvGroups.setVisibility(View.GONE);
                }


            } else {
                viewHolder.tvClock.setVisibility(View.GONE);
                viewHolder.tvGroups.setVisibility(View.GONE);
                viewHolder.tvCreater.setVisibility(View.GONE);
                viewHolder.tvComment.setVisibility(View.GONE);
                viewHolder.ivDelay.setVisibility(View.GONE);
                // Only the arrow and the description width are set in this layout; the important
                // icon keeps the visibility chosen above.
                viewHolder.ivMoreAction.setVisibility(model.getMenus3() != null ? View.VISIBLE : View.GONE);
                viewHolder.ivMoreAction.setImageResource(R.drawable.ic_task_oper_enter_up);
                // Same width formula as above without the delay icon, because the delay badge is
                // hidden in this layout.
                viewHolder.tvDesc.setMaxWidth(PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 97) - 60
                        - (viewHolder.ivImportant.getVisibility() == View.VISIBLE ? improtantImgWidth : 0));
            }

            // An entry awaiting appraisal shows the done icon in dark gray unless the current user
            // is its evaluator, whose row falls through to the normal icon choice below.
            if ("NOT_APPRAISED".equals(model.getStatus()) && !MyApplication.getAppInstance().getMineModel(mContext).getId().equals(model.getEvaluatorId())) {//待评价
                viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
                viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
            } else {
                if (model.getHeaderId() == -3) {
                    viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
                    viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.tw_black));
                } else {
                    // Own tasks and others' tasks differ only in the in-progress icon; a DONE
                    // entry shows the done icon in dark gray either way.
                    if (model.getCreator() != null && MyApplication.getAppInstance().getMineModel(mContext).getId().equals(model.getCreator().getId())) {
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
                }
            }

        }

        // The listener is set again on every bind so it acts on this row's model and position, not
        // on those of the row the view was recycled from.
        viewHolder.layoutStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick2()) {
                    return;
                }
                if (model == null || model.getId() == null) {
                    return;
                }
                // For an entry awaiting appraisal, a tap by its creator does nothing and a tap by
                // anyone else restarts it; with a null creator or login the tap falls to the
                // menu-key checks below.
                if ("NOT_APPRAISED".equals(model.getStatus())
                        && model.getCreator() != null && loginModel != null) {//待评价
                    if (model.getCreator().getId().equals(loginModel.getId())) {
                        return;
                    }
                    doHttpRestart(model, position);

                } else {//修改状态
                    // Restart is chosen over completion when the menu allows both; with neither
                    // key the tap does nothing.
                    if (TaskUtils.checkHasResetKey(model.getMenus3())) {
                        doHttpRestart(model, position);
                    } else if (TaskUtils.checkHasComplateKey(model.getMenus3())) {
                        doHttpDone(model, position);
                    }
                }
            }
        });

        viewHolder.layoutMoreAction.setVisibility(View.VISIBLE);
        viewHolder.layoutStatus.setClickable(true);
        convertView.setClickable(true);
        // A recycled row may still hold another row's menu items or an open strip, so items are
        // cleared and the strip forced to height 0, which doMenuOperAnim reads as closed.
        viewHolder.menuLayout.removeAllViews();
        viewHolder.menuLayout.getLayoutParams().height = 0;
        viewHolder.menuLayout.requestLayout();
        // Both tags carry the position, but only the arrow's tag is read back, by clickListener
        // and doMenuOperAnim.
        viewHolder.ivMoreAction.setTag(position);
        viewHolder.layoutMoreAction.setTag(position);
        viewHolder.layoutMoreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMenuOperAnim(viewHolder);
            }
        });

        // One item is inflated per entry of the non-finish menu list; with no entries the arrow
        // area is hidden.
        List<MenuModel> menus = model.getMenus3NoFinish();
        if (menus != null && menus.size() > 0) {
            viewHolder.layoutMoreAction.setVisibility(View.VISIBLE);
            for (MenuModel menuModel : menus) {
                View itemView = mLayoutInflater.inflate(R.layout.task_shortcut_menu_layout, null);
                ImageView menuImageView = (ImageView) itemView.findViewById(R.id.menu_img);
                TextView menuTextView = (TextView) itemView.findViewById(R.id.menu_tv);
                menuImageView.setTag(position);
                // Weight 1 on each item shares the strip's width evenly among them.
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                // Every item uses the shared clickListener, which tells actions apart by the
                // string tag set in the switch below.
                itemView.setOnClickListener(clickListener);

                String key = menuModel.getMenuKey();
                // COMMON and URGENT both map to the URGENT action, labelled with the opposite of
                // the current state, so an urgent task offers the normal option; an unlisted key
                // leaves the item untagged, and clickListener ignores untagged taps.
                switch (key) {
                    case "COMMON":
                    case "URGENT":
                        if (model.isUrgent()) {
                            menuTextView.setText(R.string.normal);
                            menuImageView.setImageResource(R.drawable.more_normal);
                        } else {
                            menuTextView.setText(R.string.important);
                            menuImageView.setImageResource(R.drawable.more_important);
                        }
                        itemView.setTag("URGENT");
                        break;
                    case "EDIT":
                        menuImageView.setImageResource(R.drawable.ic_task_menu_jihuo);
                        menuTextView.setText(R.string.edit);
                        itemView.setTag("EDIT");
                        break;
                    case "COMMENT":
                        menuImageView.setImageResource(R.drawable.ic_action_task_chat);
                        menuTextView.setText(R.string.discuss);
                        itemView.setTag("COMMENT");
                        break;
                    case "DELETE":
                        menuImageView.setImageResource(R.drawable.ic_action_discard);
                        menuTextView.setText(R.string.delete);
                        itemView.setTag("DELETE");
                        break;
                    case "RETURN":
                        menuImageView.setImageResource(R.drawable.ic_task_menu_reset);
                        menuTextView.setText(R.string.task_reset);
                        itemView.setTag("RETURN");
                        break;
                    case "APPRAISE":
                        menuImageView.setImageResource(R.drawable.ic_task_ment_appraise);
                        menuTextView.setText(R.string.evalute);
                        itemView.setTag("APPRAISE");
                        break;
                }

                viewHolder.menuLayout.addView(itemView);
            }

        } else {
            viewHolder.layoutMoreAction.setVisibility(View.GONE);
        }


        // A tap on the row body opens the detail screen with the task id and row position.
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


        // A long press opens the editor only when the menu holds the edit key; returning false
        // otherwise leaves the press unconsumed.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (model != null) {
                    if (TaskUtils.checkHasEditKey(model.getMenus3())) {
                        Intent intent1 = new Intent(mContext, TaskEditActivity.class);
                        intent1.putExtra("model", model);
                        intent1.putExtra("id", model.getId());
                        intent1.putExtra("headId", model.getHeaderId());
                        // Unlike doEdit, this path also passes the label array and the row
                        // position.
                        intent1.putExtra("labels", mLables);
                        intent1.putExtra("position", position);
                        intent1.putExtra("isUpdate", true);
                        mContext.startActivity(intent1);
                        return true;
                    }
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Shared by every shortcut item: it collapses the open strip, finds the row position through
     * curWrapper's strip, arrow image and position tag, then runs the action after menuOperAnimDur
     * so the strip has finished closing first.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeCurrentTaskMenu();

            // curWrapper already targets a strip here, since a shortcut item can only be tapped
            // inside a strip that doMenuOperAnim opened.
            ImageView imgView = (ImageView) curWrapper.getViewTarget().getTag();
            final int position = (Integer) imgView.getTag();
            final String tagStr = (String) v.getTag();
            if (TextUtils.isEmpty(tagStr)) {
                return;
            }
            // The entry is fetched at tap time and captured, so the delayed action works on that
            // same object.
            final ScheduleModel model = mListModel.get(position);

            new Handler().postDelayed(new Runnable() {

                public void run() {
                    switch (tagStr) {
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
                            // Deletion asks for confirmation first; only the positive button calls
                            // doHttpDelete, while cancel has a null listener.
                            Dialog dialog = DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder),
                                    mContext.getResources().getString(R.string.delete_task), mContext.getResources().getString(R.string.sure),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doHttpDelete(model);
                                        }
                                    }, mContext.getResources().getString(R.string.cancel), null);
                            dialog.show();

                            break;

                        case "RETURN":
                            doHttpRestart(model, position);
                            break;

                        case "FINISH":
                            doHttpDone(model, position);
                            break;

                        case "APPRAISE":
                            doPingjia(model, position);
                            break;

                    }
                }

            }, menuOperAnimDur);
        }
    };

    /**
     * Collapses the strip that curWrapper points at from its current height to 0 and resets its
     * arrow to the up image at 0; does nothing with no target or an already closed strip.
     */
    public void closeCurrentTaskMenu() {
        if (curWrapper.getViewTarget() != null) {
            int curViewHeight = curWrapper.getHeight();
            if (curViewHeight != 0) {
                // ObjectAnimator drives the wrapper's height property through its setter, so the
                // wrapper rather than the layout is the animation target.
                ObjectAnimator closeAnimator = ObjectAnimator.ofInt(curWrapper, "height", new int[]{
                        curViewHeight, 0}).setDuration(menuOperAnimDur);

                closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentValue = (Integer) animation.getAnimatedValue();
                        if (currentValue == 0) {
                            ((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
                        }
                    }
                });

                closeAnimator.start();
            }
        }
    }

    /**
     * Toggles the tapped row's strip: a strip at height 0 opens to menuOperHeight while any strip
     * still open in lastWrapper closes at the same time; a strip at any other height closes.
     */
    public void doMenuOperAnim(final ViewHolder holder) {
        curWrapper.setViewTarget(holder.menuLayout);

        if (holder.menuLayout.getLayoutParams().height == 0) {//控件初始高度为0，空闲的
            ObjectAnimator openAnimator = ObjectAnimator.ofInt(curWrapper, "height", new int[]{
                    0, menuOperHeight}).setDuration(menuOperAnimDur);

            openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    // At full height the arrow flips to the down image and this strip becomes
                    // lastWrapper's target, so opening another row later closes this one.
                    if (menuOperHeight == currentValue) {
                        ((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_down);
                        lastWrapper.setViewTarget(holder.menuLayout);

                        int operPos = (Integer) holder.ivMoreAction.getTag();
                        int lastVisiablePosition = getListView().getLastVisiblePosition();
                        int firstVisiablePosition = getListView().getFirstVisiblePosition();
                        // A row at the first or last visible position may have its opened strip
                        // partly off screen, so the list scrolls smoothly to it.
                        if (lastVisiablePosition == operPos || firstVisiablePosition == operPos) {
                            getListView().smoothScrollToPosition(operPos);
                        }
                    }
                }
            });

            // Only a last strip taller than 0 is closed; when it is the strip being opened, its
            // height is 0 here and it is skipped.
            if (lastWrapper.getViewTarget() != null) {
                int lastViewHeight = lastWrapper.getHeight();
                if (lastViewHeight > 0) {
                    ObjectAnimator closeAnimator = ObjectAnimator.ofInt(lastWrapper, "height", new int[]{
                            lastViewHeight, 0}).setDuration(menuOperAnimDur);

                    closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentValue = (Integer) animation.getAnimatedValue();
                            if (currentValue == 0) {
                                ((ImageView) lastWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
                            }
                        }
                    });
                    closeAnimator.start();
                }
            }
            openAnimator.start();
        } else {
            // Closing starts from menuOperHeight rather than the current height, so a tap during
            // opening sets the strip to full height before it shrinks.
            ObjectAnimator closeAnimator = ObjectAnimator.ofInt(curWrapper, "height", new int[]{
                    menuOperHeight, 0}).setDuration(menuOperAnimDur);

            closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    if (currentValue == 0) {
                        ((ImageView) curWrapper.getViewTarget().getTag()).setImageResource(R.drawable.ic_task_oper_enter_up);
                    }
                }
            });
            closeAnimator.start();
        }
    }

    /**
     * Posts a completion request; on success the task object in the body is parsed with Gson,
     * converted to a schedule entry that keeps this row's header id, and broadcast with change
     * type 3, without editing the local list.
     */
    private void doHttpDone(final ScheduleModel model, final int position) {
        // When checkHttp returns false nothing is sent and no state changes.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/update-done-percent.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", loginModel.getId());
            params.put("taskId", model.getId());
            params.put("isNewVersion", 1);

            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String body) {
                    super.onSuccess(statusCode, header, body);
                    // checkError gives the parsed body or null; on null the handler does nothing
                    // further.
                    JSONObject jsonObject = XHttpHelper.checkError(mContext, body);
                    if (jsonObject != null) {
                        JSONObject jobj = jsonObject.optJSONObject("task");
                        Gson gson = new Gson();
                        TaskModel taskModel = gson.fromJson(jobj.toString(), TaskModel.class);
                        ScheduleModel sModel = ScheduleModel.task2Schedule(taskModel, model.getHeaderId());
                        if (sModel != null && mListModel != null) {
                            modifySchedule(3, position, sModel);
                        }
                    }

                }
            });
        }
    }


    /**
     * Builds the appraisal dialog with a comment box and rating bar, stored in mEdit and mRating
     * for doHttpSubmit; the back key cancels it but touches outside do not.
     */
    private void showDialog(final int position) {
        dialog = new Dialog(mContext, R.style.Theme_dialog);
        dialog.show();
        View view = View.inflate(mContext, R.layout.dialog_appraise, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Example: a 1080 px wide phone gives an 864 px wide dialog, centred.
        attributes.width = (int) (MyApplication.getAppInstance().getPhoneWidth() * 0.8);
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        window.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The keyboard is toggled as the dialog opens so the comment box can be typed into at
        // once.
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

        // Confirm submits through doHttpSubmit, which dismisses the dialog only once the server
        // replies with success.
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doHttpSubmit(position);
            }
        });
    }

    /**
     * toggleSoftInput flips the soft keyboard, so this opens it only when it is currently hidden.
     */
    private void showOrHidenKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Sends the appraisal comment and score for the entry at position and needs showDialog to have
     * set mEdit and mRating first; on success it dismisses the dialog before checking the body,
     * then broadcasts the returned task with change type 7.
     */
    private void doHttpSubmit(final int position) {
        LoginModel mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/comment-on-finally.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("taskId", mListModel.get(position).getId());
            params.put("comment", StringUtils.checkNull(mEdit.getText().toString()));
            // The score is sent as the rating's float text, so four and a half stars becomes 4.5.
            params.put("score", "" + mRating.getRating());
            params.put("isNewVersion", 1);

            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.evaluate_task), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String body) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    JSONObject jObj = XHttpHelper.checkError(mContext, body, mContext.getResources().getString(R.string.error_evaluate_task));
                    if (jObj != null) {
                        Gson gson = new Gson();
                        TaskModel taskModel = gson.fromJson(jObj.optJSONObject("task").toString(), TaskModel.class);
                        modifySchedule(7, position, ScheduleModel.task2Schedule(taskModel));
                    }

                }
            });
        }


    }

    /**
     * Broadcasts a calendar task update with the entry as a parcelable, its position and a
     * change_type; codes 1 to 9 are copied as given and any other code leaves change_type out.
     * This adapter sends 3 after completion, 5 after an urgency toggle, 7 after appraisal and 8
     * after restart.
     */
    private void modifySchedule(int status, int position, ScheduleModel scheduleModel) {
        Intent intent1 = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
        Bundle bundle1 = new Bundle();
        bundle1.putParcelable("taskModel", scheduleModel);
        // doHttpUrgent passes -1 here because it has no row index.
        bundle1.putInt("position", position);
        switch (status) {
            case 1:
                bundle1.putInt("change_type", 1);
                break;
            case 2:
                bundle1.putInt("change_type", 2);
                break;
            case 3:
                bundle1.putInt("change_type", 3);
                break;
            case 4:
                bundle1.putInt("change_type", 4);
                break;
            case 5:
                bundle1.putInt("change_type", 5);
                break;
            case 6:
                bundle1.putInt("change_type", 6);
                break;
            case 7:
                bundle1.putInt("change_type", 7);
                break;
            case 8:
                bundle1.putInt("change_type", 8);
                break;
            case 9:
                bundle1.putInt("change_type", 9);
                break;
        }
        intent1.putExtra("bundle", bundle1);
        mContext.sendBroadcast(intent1);
    }

    /**
     * Posts a restart for the task and, on success, broadcasts the returned task with change type
     * 8; the local list is left as it is.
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
                public void onSuccess(int statusCode, Header[] header, String body) {

                    JSONObject jsonObject = XHttpHelper.checkError(mContext, body);
                    if (jsonObject != null) {
                        JSONObject jobj = jsonObject.optJSONObject("task");
                        Gson gson = new Gson();
                        TaskModel taskModel = gson.fromJson(jobj.toString(), TaskModel.class);
                        // This broadcast uses task2Schedule without a header id, unlike the one in
                        // doHttpDone.
                        modifySchedule(8, position, ScheduleModel.task2Schedule(taskModel));
                        ScheduleModel sModel = ScheduleModel.task2Schedule(taskModel, model.getHeaderId());
                        if (sModel != null && mListModel != null) {
                        }
                    }

                }
            });
        }
    }

    /**
     * Opens the editor from the shortcut menu after the same double-tap, null and edit-key checks
     * as the long press, but without the labels and position extras.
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
     * Opens the comment screen for the task, passing its id as squareId, the tag task and its
     * description as content.
     */
    private void doDiscuss(ScheduleModel model) {
        Intent intent = new Intent(mContext, CommentCreateActivity.class);
        intent.putExtra("squareId", model.getId());
        intent.putExtra("commentTag", "task");
        intent.putExtra("content", model.getDesc());
        mContext.startActivity(intent);
    }


    /**
     * On success shows a toast, cancels the task's alarm and sets the next one, then removes the
     * entry from the list by equals and redraws.
     */
    private void doHttpDelete(final ScheduleModel model) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/delete-task.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
            params.put("taskId", model.getId());

            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String body) {
                    JSONObject jsonObject = XHttpHelper.checkError(mContext, body);
                    if (jsonObject != null) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
                        TaskAlarmHelper.cancelTaskById(mContext, model.getId());
                        TaskAlarmHelper.setNextAlarm(mContext);
                        if (model != null && mListModel != null) {
                            // Removal edits the caller's list in place, so the owner sees the
                            // deletion as well.
                            mListModel.remove(model);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }


    /**
     * Sends the opposite of the current urgent flag; on success it flips the flag on every list
     * entry with the same id, broadcasts change type 5 and redraws.
     */
    private void doHttpUrgent(final ScheduleModel model) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/task/update-urgent.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
            params.put("taskId", model.getId());
            // Example: an urgent task sends urgent=false, a normal one urgent=true.
            if (model.isUrgent()) {
                params.put("urgent", "false");
            } else {
                params.put("urgent", "true");
            }
            params.put("isNewVersion", 1);

            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String body) {

                    JSONObject jsonObject = XHttpHelper.checkError(mContext, body);
                    if (jsonObject != null) {
                        if (mListModel != null && model != null) {
                            for (ScheduleModel sModel : mListModel) {
                                // Matching is by id, so equal-id entries that are distinct objects
                                // are flipped too.
                                if (sModel.getId().equals(model.getId())) {
                                    if (sModel.isUrgent()) {
                                        sModel.setUrgent(false);
                                    } else {
                                        sModel.setUrgent(true);
                                    }
                                }
                            }
                            // The menu path passes an entry taken from the list, so the broadcast
                            // carries the already flipped flag.
                            modifySchedule(5, -1, model);
                            notifyDataSetChanged();
                        }

                    }
                }
            });
        }
    }

    /**
     * Opens the appraisal screen with the entry under both the model and scheduleModel keys, plus
     * its row position.
     */
    public void doPingjia(ScheduleModel model, int position) {
        Intent intent = new Intent(mContext, TaskAppraiseActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("scheduleModel", model);
        intent.putExtra("position", position);
        mContext.startActivity(intent);
    }

    /**
     * Views looked up once per inflated row and reused on each bind.
     */
    class ViewHolder {
        ImageView ivStatus;
        TextView tvDesc;
        TextView tvCreater;
        TextView tvDate;
        RelativeLayout layoutStatus;
        ImageView ivImportant,ivDelay;
        TextView tvClock;
        TextView tvComment;
        TextView tvGroups;
        LinearLayout layoutMoreAction;
        ImageView ivMoreAction;
        LinearLayout menuLayout;
    }

    public class ViewHeaderHolder {
        TextView section;
        View sectionRoot;
    }

    /**
     * 高亮显示标签和关键词，标签用keywork_match_red颜色，关键词用红色
     */
    private void setKeyWordText(TextView view, String text, String mLabel, String mKeyword) {
        // Both terms match literally and ignore case; label matches are coloured first, then
        // keyword matches in red. Example: text Buy Milk with keyword milk colours characters 4 to
        // 8.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

        if (!TextUtils.isEmpty(mLabel)) {
            // Pattern.quote stops characters such as . or * from acting as regex syntax.
            Pattern p = Pattern.compile(Pattern.quote(mLabel), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(spannableString);
            while (m.find()) {
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.keywork_match_red)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        if (!TextUtils.isEmpty(mKeyword)) {
            Pattern p = Pattern.compile(Pattern.quote(mKeyword), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(spannableString);

            while (m.find()) {
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        view.setText(spannableString);
    }

}
