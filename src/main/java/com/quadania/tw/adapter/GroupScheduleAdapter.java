/*
 * Feeds a sticky-header list of a group's schedule items: rows are grouped by each item's header
 * id, styled by status and by whether the signed-in user created them, and an empty list shows one
 * no-data row. Rows share two ViewWrapper fields: curWrapper points at the menu being toggled and
 * lastWrapper at the last one opened, so opening a menu also animates the previous one shut. A
 * menu-item click recovers its row position through the tags on the current menu layout and its
 * arrow image. Actions either start an activity or post to a REST endpoint; done, restart and
 * appraisal posts then broadcast the updated item, while urgent and delete change the list locally
 * or through the fragment. setListView must be called before any menu opens, because the open
 * animation scrolls the list.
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
import android.text.TextUtils;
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
import com.quadania.tw.fragment.GroupDetailFragment;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MenuModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TaskUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ViewWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves both the plain adapter contract and StickyListHeadersAdapter: getHeaderId decides which
 * neighbouring rows share one header, and getHeaderView draws that header from the row at the
 * given position.
 */
public class GroupScheduleAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final LoginModel loginModel;
    private List<ScheduleModel> mListModel;
    private EditText mEdit;
    private RatingBar mRating;
    private Dialog dialog;
    /**
     * Label array replaced by the constructor and by updateData, and passed unchanged to
     * TaskEditActivity under "labels" when a row is edited.
     */
    private String[] mLables = new String[2];

    // 上一次展开菜单的视图包装
    private ViewWrapper lastWrapper;
    // 当前展开或收起菜单的视图包装
    private ViewWrapper curWrapper;
    // 菜单展开高度
    private final int menuOperHeight;
    // 菜单动画时长
    private final int menuOperAnimDur;
    /**
     * Pixel width of the important icon plus 5, subtracted from the description's maximum width
     * whenever that icon is visible in a row; clockImgWidth plays the same role for the clock
     * icon.
     */
    private final int improtantImgWidth;
    private final int clockImgWidth;

    private final GroupModel mGroupModel;
    /**
     * Must be set before any shortcut menu opens, because the open animation reads its visible
     * range and scrolls it.
     */
    private StickyListHeadersListView listView;
    /**
     * May be null; doHttpDelete then still shows its toast but neither removes the item nor
     * refreshes the list.
     */
    private GroupDetailFragment mGroupDetailFragment;

    public GroupScheduleAdapter(Context context, List<ScheduleModel> listModel, String [] labels,
            GroupModel model, GroupDetailFragment detailfragment) {
        mContext = context;
        mListModel = listModel;
        mLables = labels;
        mGroupModel = model;
        this.mGroupDetailFragment = detailfragment;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Captured once at construction; doHttpDone and doHttpRestart send this user id, while the
        // other requests and the status styling read the current user again at call time.
        loginModel = MyApplication.getAppInstance().getMineModel(mContext);

        this.lastWrapper = new ViewWrapper();
        this.curWrapper = new ViewWrapper();
        // Full height a shortcut menu opens to, read from the dp70 dimension and used as the end
        // value of every open animation.
        this.menuOperHeight = context.getResources().getDimensionPixelOffset(R.dimen.dp70);
        this.menuOperAnimDur = 200;
        // The first decode only fills opts.outWidth with the drawable's size; the second decode of
        // the same resource also sets outWidth, so the stored width is the decoded bitmap width
        // plus 5, for example 40 + 5 = 45.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, opts);
        this.improtantImgWidth = opts.outWidth + 5;
        // opts still has inJustDecodeBounds false from the important icon, so this decode already
        // loads the whole clock bitmap before the flags are set again.
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock, opts);
        this.clockImgWidth = opts.outWidth + 5;
    }

    /**
     * Replaces both the list and the labels, then redraws; the adapter keeps the caller's list and
     * does not copy it.
     */
    public void updateData(List<ScheduleModel> listModel, String[] labels) {
        mListModel = listModel;
        mLables = labels;
        notifyDataSetChanged();
    }

    public StickyListHeadersListView getListView() {
        return listView;
    }

    public void setListView(StickyListHeadersListView listView) {
        this.listView = listView;
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        // A null list yields 0 rows, an empty list yields 1 row so getView can show the no-data
        // hint, and otherwise one row per item; for example, 5 items give 5.
        int count = mListModel == null ? 0 : mListModel.isEmpty() ? 1 : mListModel.size();
        return count;
    }

    /** {@inheritDoc} */
    @Override
    public Object getItem(int position) {
        return mListModel.get(position);
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    /**
     * Maps each status to a header id: "TONGBU" to -3, "NEW" to -2, "DELAY" to -1, "NOT_APPRAISED"
     * to 0 and every other status to 1; getHeaderView turns these ids into section titles.
     */
    private void genHeaderId() {
        Map<String, ArrayList<TaskModel>> mapChild = new HashMap<String, ArrayList<TaskModel>>();
        /**
         * 同步中标识
         */
        for (ScheduleModel item : mListModel) {
            if (item.getStatus().equals("TONGBU")) {
                item.setHeaderId(-3);
                /**
                 * 新的定约标识
                 */
            } else if (item.getStatus().equals("NEW")) {
                item.setHeaderId(-2);
            } else if (item.getStatus().equals("DELAY")) {
                /**
                 * 标识为延时
                 */
                item.setHeaderId(-1);
                /**
                 * 标识为待评价
                 */
            } else if (item.getStatus().equals("NOT_APPRAISED")) {
                item.setHeaderId(0);
            } else {
                item.setHeaderId(1);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The no-data branch runs only for an empty list; a null list never reaches getView
        // because getCount returns 0 for it.
        boolean showNoData = false;
        if (mListModel == null) {
            showNoData = false;
        } else if (mListModel.isEmpty()) {
            showNoData = true;
        }
        if (showNoData) {
            // The hint view is inflated fresh and gets no ViewHolder tag, so when it is later
            // recycled as convertView the tag check below finds null and inflates a normal row
            // instead.
            convertView = mLayoutInflater.inflate(R.layout.view_no_data_hint, null);
            TextView tv = (TextView) convertView.findViewById(R.id.show);
            tv.setText(R.string.group_no_schedule);
        } else {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_schedule, null);
                viewHolder = new ViewHolder();
                viewHolder.getView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    convertView = mLayoutInflater.inflate(R.layout.list_item_schedule, null);
                    viewHolder = new ViewHolder();
                    viewHolder.getView(convertView);
                    convertView.setTag(viewHolder);
                }
            }
            final ScheduleModel model = mListModel.get(position);

            if (model != null) {

                viewHolder.tvDesc.setText(model.getDesc());
                if (model.getLeader() != null) {
                    viewHolder.tvCreater.setText(model.getLeader().getName() + " ");
                }
                // Items in the -3 group show no leader name, even when a leader is set.
                if (model.getHeaderId() == -3) {
                    viewHolder.tvCreater.setText("");
                }

                if (model.getAttchmentFlag()) {
                    viewHolder.ivAttachment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivAttachment.setVisibility(View.GONE);
                }

                viewHolder.tvDate.setText(model.getStatusDetails());
                if (model.isUrgent()) {
                    viewHolder.ivImportant.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivImportant.setVisibility(View.GONE);
                }
                // The reminder string is read as epoch milliseconds and must parse as a long; the
                // clock shows only for a reminder still in the future, so a past time or "0" hides
                // it.
                if (!TextUtils.isEmpty(model.getRemindTime())
                        && !"0".equals(model.getRemindTime())
                        && Long.parseLong(model.getRemindTime()) > System.currentTimeMillis()) {
                    viewHolder.ivClock.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivClock.setVisibility(View.GONE);
                }

                // Every bind starts with the up arrow, matching the collapsed menu that is set
                // further down for this row.
                viewHolder.ivMoreAction.setImageResource(R.drawable.ic_task_oper_enter_up);
                int importWidth = 0;
                if (viewHolder.ivImportant.getVisibility() == View.VISIBLE) {
                    importWidth = improtantImgWidth;
                }
                int clockWidth = 0;
                if (viewHolder.ivClock.getVisibility() == View.VISIBLE) {
                    clockWidth = clockImgWidth;
                }

                // Description width is the device width minus the pixel value PxUtils.dip2px gives
                // for 97, minus 60, minus the widths of the visible icons; with a 1080 px screen,
                // 291 px for 97 and only the 45 px important icon, the maximum is 1080 - 291 - 60
                // - 45 = 684.
                int nameRootWidth = PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 97.0F)
                        - 60 - importWidth - clockWidth;
                viewHolder.tvDesc.setMaxWidth(nameRootWidth);
            }
            // Branch order decides the style: an unappraised item the current user does not
            // evaluate looks done, "TONGBU" items get the own-item icon and date colour, then
            // items the current user created are split into done and in-progress, and all
            // remaining items use the friend style.
            if (null != model && model.getCreator() != null) {
                if ("NOT_APPRAISED".equals(model.getStatus())
                        && !MyApplication.getAppInstance().getMineModel(mContext).getId()
                                .equals(model.getEvaluatorId())) {
                    viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
                    viewHolder.tvCreater
                            .setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
                    viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
                    viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
                } else if ("TONGBU".equals(model.getStatus())) {
                    viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
                    viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_mine_color));
                } else if (MyApplication.getAppInstance().getMineModel(mContext).getId()
                        .equals(model.getCreator().getId())) {
                    /**
                     * 创建者，所以是自己的标志
                     */
                    if (model.getStatus().equals("DONE")) {
                        viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
                        viewHolder.tvCreater.setTextColor(mContext.getResources()
                                .getColor(R.color.schedule_done_color));
                        viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
                        viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
                    } else {
                        viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
                        viewHolder.tvCreater
                                .setTextColor(mContext.getResources().getColor(R.color.schedule_mine_color));
                        viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_mine_color));
                        viewHolder.tvDesc.setTextColor(mContext.getResources()
                                .getColor(R.color.rich_edit_title_color));
                    }
                } else {
                    /**
                     * 他人创建
                     */
                    if (model.getStatus().equals("DONE")) {
                        viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
                        viewHolder.tvCreater
                                .setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
                        viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
                        viewHolder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.schedule_done_color));
                    } else {
                        viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_friend_doing_new);
                        viewHolder.tvCreater.setTextColor(mContext.getResources()
                                .getColor(R.color.schedule_friend_color));
                        viewHolder.tvDate
                                .setTextColor(mContext.getResources().getColor(R.color.schedule_friend_color));
                        viewHolder.tvDesc.setTextColor(mContext.getResources()
                                .getColor(R.color.rich_edit_title_color));
                    }
                }
            }

            // Tapping the status area is ignored on a fast double click and for "NOT_APPRAISED"
            // items; otherwise a reset key in the item's menus restarts the task, and only without
            // one does a complete key mark it done.
            viewHolder.layoutStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    if (model != null && model.getId() != null) {
                        if ("NOT_APPRAISED".equals(model.getStatus())) {

                        } else {
                            if (TaskUtils.checkHasResetKey(model.getMenus3())) {
                                doHttpRestart(model, position);
                            } else if (TaskUtils.checkHasComplateKey(model.getMenus3())) {
                                doHttpDone(model, position);
                            }
                        }
                    }
                }

            });

            // A recycled row may still hold another item's menu items or an opened height, so the
            // menu is emptied and collapsed before this item's entries are added.
            viewHolder.menuLayout.removeAllViews();
            viewHolder.menuLayout.getLayoutParams().height = 0;
            viewHolder.menuLayout.requestLayout();
            // The arrow image carries the row position and the more-action layout carries the
            // holder; together with the menu layout's tag set in ViewHolder.getView, this lets
            // clickListener and the animations find the row and its arrow.
            viewHolder.ivMoreAction.setTag(position);
            viewHolder.layoutMoreAction.setTag(viewHolder);
            viewHolder.layoutMoreAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    doMenuOperAnim(holder);
                }
            });
            // Only the menu entries from getMenus3NoFinish become shortcut items; when there are
            // none, the more-action control is hidden and the row has no menu.
            List<MenuModel> menuModels = model.getMenus3NoFinish();
            if (null != menuModels && menuModels.size() > 0) {
                viewHolder.layoutMoreAction.setVisibility(View.VISIBLE);
                for (MenuModel menuModel : menuModels) {
                    View menuItemLayout = mLayoutInflater
                            .inflate(R.layout.task_shortcut_menu_layout, null);
                    ImageView menuImg = (ImageView) menuItemLayout.findViewById(R.id.menu_img);
                    TextView menuTv = (TextView) menuItemLayout.findViewById(R.id.menu_tv);
                    menuImg.setTag(position);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                    menuItemLayout.setLayoutParams(params);
                    menuItemLayout.setOnClickListener(clickListener);
                    // Each known key sets the icon, the text and a tag naming the action for
                    // clickListener; an unknown key still adds an item with no tag, which
                    // clickListener matches to no action.
                    switch (menuModel.getMenuKey()) {
                        case "COMMON":
                        // "COMMON" and "URGENT" produce one toggle whose text and icon offer the
                        // opposite of the current flag: an urgent item offers normal, any other
                        // offers important, and both are tagged "URGENT".
                        case "URGENT": {

                            if (model.isUrgent()) {
                                menuTv.setText(R.string.normal);
                                menuImg.setImageResource(R.drawable.more_normal);
                            } else {
                                menuTv.setText(R.string.important);
                                menuImg.setImageResource(R.drawable.more_important);
                            }
                            menuItemLayout.setTag("URGENT");

                            break;

                        }
                        case "EDIT": {

                            menuImg.setImageResource(R.drawable.ic_task_menu_jihuo);
                            menuTv.setText(R.string.edit);
                            menuItemLayout.setTag("EDIT");
                            break;

                        }
                        case "COMMENT": {

                            menuImg.setImageResource(R.drawable.ic_action_task_chat);
                            menuTv.setText(R.string.discuss);
                            menuItemLayout.setTag("COMMENT");
                            break;

                        }

                        case "DELETE": {

                            menuImg.setImageResource(R.drawable.ic_action_discard);
                            menuTv.setText(R.string.delete);
                            menuItemLayout.setTag("DELETE");
                            break;

                        }

                        case "RETURN": {

                            menuImg.setImageResource(R.drawable.ic_task_menu_reset);
                            menuTv.setText(R.string.task_reset);
                            menuItemLayout.setTag("RETURN");
                            break;

                        }

                        case "APPRAISE": {

                            menuImg.setImageResource(R.drawable.ic_task_ment_appraise);
                            menuTv.setText(R.string.evalute);
                            menuItemLayout.setTag("APPRAISE");
                            break;

                        }

                    }
                    // Items are added in the order the menu list gives them, each with weight 1 so
                    // they share the row's width equally.
                    viewHolder.menuLayout.addView(menuItemLayout);
                }

            } else {
                viewHolder.layoutMoreAction.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Shared by all menu items; the row position is read from the arrow image tagged on the menu
     * layout that curWrapper currently targets, so this works only after doMenuOperAnim has
     * pointed curWrapper at that row's menu.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageView iv = (ImageView) curWrapper.getViewTarget().getTag();
            int position = (Integer) iv.getTag();
            final ScheduleModel model = mListModel.get(position);
            // The view tag set in getView picks the action; "RETURN" restarts the task, "APPRAISE"
            // opens the appraisal screen and "FINISH" marks it done.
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
                    // Deletion waits for confirmation: only the positive button calls
                    // doHttpDelete, and the cancel button has no listener.
                    Dialog dialog = DialogUtils.createNormalDialog(mContext, 0, mContext
                            .getResources().getString(R.string.delete_task), null, mContext
                            .getResources().getString(R.string.sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doHttpDelete(model);
                                }
                            },
                            mContext.getResources().getString(R.string.cancel), null);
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
            // Runs after every action, including a delete still waiting for confirmation, so the
            // menu starts closing at once.
            closeCurrentTaskMenu();
        }
    };

    /**
     * Animates the menu curWrapper targets from its current height down to 0 and switches its
     * arrow back to up when 0 is reached; nothing happens when no menu has been targeted yet or it
     * is already closed.
     */
    public void closeCurrentTaskMenu() {
        if(curWrapper.getViewTarget() != null) {
            int curHeight = curWrapper.getHeight();
            if (curHeight != 0) {
                ObjectAnimator closeAnimator = ObjectAnimator.ofInt(curWrapper, "height",
                        new int[] {
                                curHeight, 0
                        }).setDuration(menuOperAnimDur);
                closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // An int animation reports exactly its end value on the last frame, so
                        // this check switches the arrow once, at the end.
                        int floatValue = (Integer) animation.getAnimatedValue();
                        if (0 == floatValue) {
                            ImageView iv = (ImageView) curWrapper.getViewTarget().getTag();
                            iv.setImageResource(R.drawable.ic_task_oper_enter_up);
                        }
                    }
                });

                closeAnimator.start();
            }
        }
    }

    /**
     * Toggles the given row's menu: a collapsed menu opens to menuOperHeight while any other menu
     * still open in lastWrapper closes, and an open menu closes.
     */
    public void doMenuOperAnim(final ViewHolder holder) {
        curWrapper.setViewTarget(holder.menuLayout);
        // A collapsed menu is recognised by a layout height of 0, which getView sets on every
        // bind.
        if (holder.menuLayout.getLayoutParams().height == 0) {
            ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper, "height", new int[] {
                    0, menuOperHeight
            }).setDuration(menuOperAnimDur);
            operAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int floatValue = (Integer) animation.getAnimatedValue();
                    // On the final frame the arrow turns down and lastWrapper records this menu so
                    // the next open can close it.
                    if (menuOperHeight == floatValue) {
                        ImageView iv = (ImageView) curWrapper.getViewTarget().getTag();
                        iv.setImageResource(R.drawable.ic_task_oper_enter_down);
                        lastWrapper.setViewTarget(holder.menuLayout);
                        int pos = (Integer) holder.ivMoreAction.getTag();
                        int lastPos = getListView().getLastVisiblePosition();
                        int firstPos = getListView().getFirstVisiblePosition();
                        // When the opened row is the first or last visible row its menu may be cut
                        // off, so the list scrolls to that row; for visible rows 4 to 9, opening
                        // row 9 scrolls and opening row 6 does not.
                        if (lastPos == pos || firstPos == pos) {
                            getListView().smoothScrollToPosition(pos);
                        }
                    }
                }
            });
            // The previous menu closes only if it still has height, so an already closed or reused
            // target does not start an animation.
            if (lastWrapper.getViewTarget() != null) {
                int height = lastWrapper.getHeight();
                if (height > 0) {
                    ObjectAnimator closeAnimator = ObjectAnimator.ofInt(lastWrapper, "height",
                            new int[] {
                                    height, 0
                            }).setDuration(menuOperAnimDur);
                    closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int floatValue = (Integer) animation.getAnimatedValue();
                            if (0 == floatValue) {
                                ImageView iv = (ImageView) lastWrapper.getViewTarget().getTag();
                                iv.setImageResource(R.drawable.ic_task_oper_enter_up);
                            }
                        }
                    });

                    closeAnimator.start();
                }
            }
            operAnimator.start();
        } else {
            // Runs from the full menu height rather than the current one, so a menu tapped
            // mid-animation first jumps to full height before closing.
            ObjectAnimator operAnimator = ObjectAnimator.ofInt(curWrapper, "height", new int[] {
                    menuOperHeight, 0
            }).setDuration(menuOperAnimDur);

            operAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int floatValue = (Integer) animation.getAnimatedValue();
                    if (0 == floatValue) {
                        ImageView iv = (ImageView) curWrapper.getViewTarget().getTag();
                        iv.setImageResource(R.drawable.ic_task_oper_enter_up);
                    }
                }
            });
            operAnimator.start();
        }
    }

    /**
     * Caches a row's child views once per inflated row so that rebinding in getView skips repeated
     * lookups.
     */
    static class ViewHolder {
        ImageView ivStatus;
        TextView tvDesc;
        TextView tvCreater;
        TextView tvDate;
        RelativeLayout layoutStatus;
        ImageView ivImportant;
        ImageView ivClock;
        ImageView ivAttachment;
        LinearLayout menuLayout;
        ImageView ivMoreAction;
        LinearLayout layoutMoreAction;

        /**
         * Must run on a list_item_schedule view; all later binding reads these fields.
         */
        public void getView(View V) {
            ivStatus = (ImageView) V.findViewById(R.id.ivStatus);
            tvDesc = (TextView) V.findViewById(R.id.tvDesc);
            tvCreater = (TextView) V.findViewById(R.id.tvCreater);
            tvDate = (TextView) V.findViewById(R.id.tvDate);
            layoutStatus = (RelativeLayout) V.findViewById(R.id.layoutStatus);
            ivImportant = (ImageView) V.findViewById(R.id.ivImportant);
            ivClock = (ImageView) V.findViewById(R.id.ivClock);
            ivAttachment = (ImageView) V.findViewById(R.id.ivAttachment);
            layoutMoreAction = (LinearLayout) V.findViewById(R.id.more_action);
            ivMoreAction = (ImageView) V.findViewById(R.id.more_action_img);
            menuLayout = (LinearLayout) V.findViewById(R.id.task_layout_menu);
            // The arrow image becomes the menu layout's tag, so code holding only the menu layout
            // can swap the arrow icon and read the position tagged on that image.
            menuLayout.setTag(ivMoreAction);
        }
    }

    /**
     * Caches the header's root, title and right-hand button views for reuse in getHeaderView.
     */
    public class ViewHeaderHolder {
        View sectionRoot;
        TextView section;
        TextView mHeaderRightBtn;
    }

    /** {@inheritDoc} */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {

        ViewHeaderHolder mHeaderHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.list_item_view_header, null);
            mHeaderHolder = new ViewHeaderHolder();
            mHeaderHolder.sectionRoot = convertView.findViewById(R.id.section_root);
            mHeaderHolder.section = (TextView) convertView.findViewById(R.id.section);
            mHeaderHolder.mHeaderRightBtn = (TextView) convertView
                    .findViewById(R.id.header_right_btn);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
        }
        // Unlike getView, a null list is treated here as empty too, hiding the section title and
        // its root.
        boolean showNoData = false;
        if (mListModel == null) {
            showNoData = true;
        } else if (mListModel.isEmpty()) {
            showNoData = true;
        }
        if (showNoData) {
            mHeaderHolder.sectionRoot.setVisibility(View.GONE);
            mHeaderHolder.section.setVisibility(View.GONE);
        } else {
            mHeaderHolder.sectionRoot.setVisibility(View.VISIBLE);
            mHeaderHolder.section.setVisibility(View.VISIBLE);
            final ScheduleModel model = mListModel.get(position);
            // Header ids -1, -2 and 0 show their title with the group size in brackets, for
            // example a size of 4 gives "(4)"; -3 shows its title with no count and every other id
            // shares one fallback title.
            if (model.getHeaderId() == -3) {
                mHeaderHolder.section.setText("同步中");
            } else if (model.getHeaderId() == -1) {
                mHeaderHolder.section.setText("已过期" + "(" + model.getSize() + ")");
            } else if (model.getHeaderId() == -2) {
                mHeaderHolder.section.setText("待定" + "(" + model.getSize() + ")");
            } else if (model.getHeaderId() == 0) {
                mHeaderHolder.section.setText("待评价" + "(" + model.getSize() + ")");
            } else {
                mHeaderHolder.section.setText("其他");
            }

            // The button appears only for groups larger than 3: a show-all flag of 0 offers "show
            // all" with a down arrow, and any other value offers "pack up" with an up arrow; for
            // example, a size of 5 shows it and a size of 3 hides it.
            if (model.getShowAll() == 0) {
                if (model.getSize() > 3) {
                    mHeaderHolder.mHeaderRightBtn.setVisibility(View.VISIBLE);
                    mHeaderHolder.mHeaderRightBtn.setText(R.string.show_all);
                    Drawable drawable = mContext.getResources()
                            .getDrawable(R.drawable.arrow_down);
                    // setCompoundDrawables needs explicit bounds, so the drawable is sized to its
                    // own minimum width and height.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());// 设置边界
                    mHeaderHolder.mHeaderRightBtn.setCompoundDrawables(null, null, drawable, null);
                } else {
                    mHeaderHolder.mHeaderRightBtn.setVisibility(View.GONE);
                }
            } else {
                if (model.getSize() > 3) {
                    mHeaderHolder.mHeaderRightBtn.setVisibility(View.VISIBLE);
                    mHeaderHolder.mHeaderRightBtn.setText(R.string.pack_up);
                    Drawable drawable = mContext.getResources().getDrawable(
                            R.drawable.arrow_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());// 设置边界
                    mHeaderHolder.mHeaderRightBtn.setCompoundDrawables(null, null, drawable, null);
                } else {
                    mHeaderHolder.mHeaderRightBtn.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /** {@inheritDoc} */
    @Override
    public long getHeaderId(int position) {
        // Rows with equal ids that sit next to each other share one sticky header; the single
        // no-data row of an empty list gets id 0.
        return mListModel.isEmpty() ? 0 : mListModel.get(position).getHeaderId();
    }

    /**
     * Posts the current user and task id to the done-percent endpoint when XHttpHelper.checkHttp
     * allows a request.
     */
    private void doHttpDone(final ScheduleModel model, final int position) {

        if (XHttpHelper.checkHttp(mContext)) {

            String url = URLList.getFullUrl("/rest/task/update-done-percent.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", loginModel.getId());
            params.put("taskId", model.getId());

            XHttpClient
                    .post(url,
                            params,
                            true,
                            true,
                            new XHttpHandler(mContext, true, mContext
                                    .getString(R.string.operating), true) {
                                @Override
                                public void onSuccess(int statusCode, Header[] header,
                                        String responseBody) {
                                    super.onSuccess(statusCode, header, responseBody);
                                    JSONObject json = XHttpHelper.checkError(mContext,
                                            responseBody);
                                    if (null != json) {
                                        // The response's "task" object is parsed into a TaskModel
                                        // and converted back to a schedule item before
                                        // broadcasting.
                                        JSONObject taskModel = json.optJSONObject("task");
                                        Gson gson = new Gson();
                                        TaskModel mTaskModel = gson.fromJson(taskModel.toString(),
                                                TaskModel.class);
                                        // Change type 3 marks a completion; receivers get the
                                        // updated item together with this row's position.
                                        modifySchedule(3,
                                                position, ScheduleModel.task2Schedule(mTaskModel));
                                    }

                                }
                            });
        }
    }

    /**
     * Builds the appraisal dialog at 80% of the phone width, centred; mEdit and mRating are
     * assigned here, so doHttpSubmit can only run after this dialog has been built.
     */
    private void showDialog(final int position) {
        dialog = new Dialog(mContext, R.style.Theme_dialog);
        dialog.show();
        View view = View.inflate(mContext, R.layout.dialog_appraise, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (MyApplication.getAppInstance().getPhoneWidth() * 0.8);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        window.setAttributes(params);
        window.setContentView(view);
        dialog.setCancelable(true);
        // Back can cancel the dialog but taps outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        // toggleSoftInput switches the keyboard's state, so it shows or hides it depending on
        // whether it was already visible.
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
            public void onClick(View v) {
                doHttpSubmit(position);
            }
        });
    }

    private void showOrHidenKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sends the appraisal for the item at the given position, with the text from mEdit and the
     * score from mRating.
     */
    private void doHttpSubmit(final int position) {

        LoginModel mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
        if (XHttpHelper.checkHttp(mContext)) {

            String url = URLList.getFullUrl("/rest/task/comment-on-finally.json");

            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("taskId", mListModel.get(position).getId());
            params.put("comment", StringUtils.checkNull(mEdit.getText().toString()));
            // The float rating is sent as its string form, for example 4.5 becomes "4.5".
            params.put("score", "" + mRating.getRating());

            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext
                    .getResources().getString(R.string.evaluate_task), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // The dialog closes on every success callback, before the response is checked
                    // for an error.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    JSONObject json = XHttpHelper.checkError(mContext, responseBody, mContext
                            .getResources().getString(R.string.error_evaluate_task));
                    if (null == json) {
                        return;
                    }
                    Gson gson = new Gson();
                    JSONObject jsonTask = json.optJSONObject("task");
                    TaskModel mTaskModel = gson.fromJson(jsonTask.toString(), TaskModel.class);
                    // Change type 7 broadcasts the appraised item with its row position.
                    modifySchedule(7,
                            position, ScheduleModel.task2Schedule(mTaskModel));
                }
            });
        }
    }

    /**
     * Sends the updated item, its row position and the change type as a "bundle" extra of the
     * calendar task update broadcast.
     */
    private void modifySchedule(final int type, final int position, ScheduleModel scheduleModel) {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("taskModel", scheduleModel);
        bundle.putInt("position", position);
        // Only types 1 to 9 are copied to "change_type"; any other value sends the bundle without
        // that key.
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

        }

        intent.putExtra("bundle", bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * Posts to the restart endpoint; reached from the status area when a reset key exists and from
     * the "RETURN" menu item.
     */
    private void doHttpRestart(final ScheduleModel model, final int position) {

        if (XHttpHelper.checkHttp(mContext)) {

            String url = URLList.getFullUrl("/rest/task/restart.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", loginModel.getId());
            params.put("taskId", model.getId());

            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext
                    .getResources().getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    JSONObject json = XHttpHelper.checkError(mContext, responseBody);
                    if (json != null) {
                        JSONObject taskModel = json.optJSONObject("task");
                        Gson gson = new Gson();
                        TaskModel mTaskModel = gson.fromJson(taskModel.toString(), TaskModel.class);
                        modifySchedule(8,
                                position, ScheduleModel.task2Schedule(mTaskModel, model.getHeaderId()));
                    }
                }
            });
        }
    }

    /**
     * Opens TaskEditActivity in update mode, guarded against fast double clicks; nothing opens
     * unless the item has an id and its menus contain an edit key.
     */
    private void doEdit(final ScheduleModel model) {

        if (Utils.isFastDoubleClick()) {
            return;
        }

        if (model != null && model.getId() != null &&
                TaskUtils.checkHasEditKey(model.getMenus3())) {
            Intent intent = new Intent(mContext, TaskEditActivity.class);
            intent.putExtra("model", model);
            intent.putExtra("id", model.getId());
            intent.putExtra("headId", model.getHeaderId());
            intent.putExtra("labels", mLables);
            intent.putExtra("isUpdate", true);
            mContext.startActivity(intent);
        }
    }

    /**
     * The task id is passed as "squareId" with comment tag "task", so the comment screen attaches
     * the discussion to this task.
     */
    private void doDiscuss(final ScheduleModel model) {

        Intent intent = new Intent(mContext, CommentCreateActivity.class);
        intent.putExtra("squareId", model.getId());
        intent.putExtra("commentTag", "task");
        mContext.startActivity(intent);
    }

    /**
     * Runs only after the confirmation dialog in clickListener; the item is removed through the
     * fragment, not from this adapter's list directly.
     */
    private void doHttpDelete(final ScheduleModel model) {

        if (XHttpHelper.checkHttp(mContext)) {

            String url = URLList.getFullUrl("/rest/task/delete-task.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
            params.put("taskId", model.getId());

            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true,
                    mContext.getResources().getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {

                    JSONObject json = XHttpHelper.checkError(mContext, responseBody);
                    if (json != null) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.op_ok),
                                Toast.LENGTH_SHORT).show();
                        // The list is redrawn only after the fragment has removed the item.
                        if (mGroupDetailFragment != null) {
                            mGroupDetailFragment.updateDelete(model);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the opposite of the current flag, "false" for an urgent item and "true" otherwise.
     */
    private void doHttpUrgent(final ScheduleModel model) {

        if (XHttpHelper.checkHttp(mContext)) {

            String url = URLList.getFullUrl("/rest/task/update-urgent.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", MyApplication.getAppInstance().getMineModel(mContext).getId());
            params.put("taskId", model.getId());
            // The local flag is not touched until the server accepts, so a failed request leaves
            // the row as it was.
            if (model.isUrgent()) {
                params.put("urgent", "false");
            } else {
                params.put("urgent", "true");
            }
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {

                            JSONObject json = XHttpHelper.checkError(mContext, responseBody);
                            if (json != null) {
                                if (mListModel != null && model != null) {
                                    // Every list entry with the same id is flipped, so duplicates
                                    // stay in step before the list is redrawn.
                                    for (ScheduleModel item : mListModel) {
                                        if (item.getId().equals(model.getId())) {
                                            if (item.isUrgent()) {
                                                item.setUrgent(false);
                                            } else {
                                                item.setUrgent(true);
                                            }
                                        }
                                    }
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Opens TaskAppraiseActivity with the same item under both "model" and "scheduleModel", plus
     * its row position.
     */
    public void doPingjia(final ScheduleModel model, final int position) {
        Intent intent = new Intent(mContext, TaskAppraiseActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("scheduleModel", model);
        intent.putExtra("position", position);
        mContext.startActivity(intent);
    }

}
