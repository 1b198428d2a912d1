/*
 * Binds ScheduleModel tasks to rows showing description, leader name, a date and status line, and
 * optional urgent, delay, reminder, comment-count and group markers. The constructor measures the
 * urgent and delay drawables once so getView can subtract their widths when it limits the
 * description width. Rows with header id -3 get only the basic text and urgency marker. The
 * more-action area and menu are always hidden, and the status icon is hidden for every non-null
 * task.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.PxUtils;

import java.util.List;

public class CommonAddTaskSelectAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<ScheduleModel> mListModel;
    /**
     * Pixel width of the urgent drawable plus 5, subtracted from the description width when that
     * marker shows.
     */
    private final int improtantImgWidth;
    private final int delayImgWidth;
    private ListView listView;

    public CommonAddTaskSelectAdapter(Context mContext, List<ScheduleModel> listModel) {
        this.mContext = mContext;
        this.mListModel = listModel;

        mLayoutInflater = LayoutInflater.from(mContext);

        // Each width is the decoded drawable's outWidth plus 5 pixels; the same Options object is
        // reused for both drawables.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.important, opts);
        improtantImgWidth = opts.outWidth + 5;

        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.delay, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.delay, opts);
        delayImgWidth = opts.outWidth + 5;
    }

    /**
     * Swaps the list reference and redraws; null is allowed and shows no rows.
     */
    public void updateData(List<ScheduleModel> listModel) {
        this.mListModel = listModel;
        notifyDataSetChanged();
    }
    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
    class ViewHolder {
        ImageView ivStatus;
        TextView tvDesc;
        TextView tvCreater;
        TextView tvDate;
        RelativeLayout layoutStatus;
        ImageView ivImportant;
        ImageView ivDelay;
        TextView tvClock;
        TextView tvComment;
        TextView tvGroups;
        ImageView ivMoreAction;
        LinearLayout layoutMoreAction;
        LinearLayout menuLayout;
    }

    @Override
    public int getCount() {
        return null == mListModel ? 0 : mListModel.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A recycled view keeps earlier text, so the description and leader are always set
        // again, empty when absent.
        if (convertView == null) {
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
            // The menu layout carries the more-action image view as its tag.
            viewHolder.menuLayout.setTag(viewHolder.ivMoreAction);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the recycled row's earlier text and markers in place; only the two
        // layouts hidden at the end are reset.
        final ScheduleModel model = mListModel.get(position);
        if (null != model) {
            if (!TextUtils.isEmpty(model.getDesc())) {
                viewHolder.tvDesc.setText(model.getDesc());
            } else {
                viewHolder.tvDesc.setText("");
            }
            if (null != model.getLeader()) {
                viewHolder.tvCreater.setText(model.getLeader().getName());
            } else {
                viewHolder.tvCreater.setText("");
            }

            // Ready or delayed tasks show only the status details; others run the else branch.
            if ("REDAY".equals(model.getStatus()) || "DELAY".equals(model.getStatus())) {
                viewHolder.tvDate.setText(model.getStatusDetails());
            } else {
                // Otherwise the date prefers the end time, then the committed time, each only when
                // positive, formatted as month and day and joined to the status details by a
                // space.
                if (model.getEndTimeStamp() > 0) {
                    viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getEndTimeStamp()) + " "+ model.getStatusDetails());
                } else if (model.getCommittedDt() > 0) {
                    viewHolder.tvDate.setText(DateUtils.getFromatMonthAndDay(model.getCommittedDt()) + " "+ model.getStatusDetails());
                } else {
                    viewHolder.tvDate.setText(model.getStatusDetails());
                }

            }

            // The visibility set here is read again below to size the description.
            if (model.isUrgent()) {
                viewHolder.ivImportant.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivImportant.setVisibility(View.GONE);
            }

            // Header id -3 skips the reminder, comment, group and width handling, and those views
            // are hidden instead.
            if (model.getHeaderId() != -3) {
                // The reminder is a millisecond timestamp string; it shows as hour and minute only
                // when non-empty, not "0" and still in the future. Any other non-numeric value
                // makes Long.parseLong throw NumberFormatException.
                if (!TextUtils.isEmpty(model.getRemindTime())&& !"0".equals(model.getRemindTime())&& (Long.parseLong(model.getRemindTime()) > (System.currentTimeMillis()))) {
                    viewHolder.tvClock.setVisibility(View.VISIBLE);
                    viewHolder.tvClock.setText(DateUtils.getFromatHourAndMinute(Long.parseLong(model.getRemindTime())));
                } else {
                    viewHolder.tvClock.setVisibility(View.GONE);
                }

                // A non-null third menu list shows the more-action arrow.
                if (model.getMenus3() != null) {
                    viewHolder.ivMoreAction.setVisibility(View.VISIBLE);
                    viewHolder.ivMoreAction.setImageResource(R.drawable.ic_task_oper_enter_up);
                } else {
                    viewHolder.ivMoreAction.setVisibility(View.GONE);
                }

                int importantWidth = 0;
                if (viewHolder.ivImportant.getVisibility() == View.VISIBLE) {
                    importantWidth = improtantImgWidth;
                }

                int delayWidth = 0;
                // The delay marker depends on the status details containing the text 延期, not on
                // the status field; status details must be non-null here.
                if (model.getStatusDetails().contains("延期")) {
                    delayWidth = delayImgWidth;
                    viewHolder.ivDelay.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivDelay.setVisibility(View.GONE);
                }

                // Description width is the device width minus 57 dp minus whichever marker widths
                // apply. Example: on a 1080 px screen where 57 dp is 171 px, with an urgent marker
                // of width 50 and no delay, the cap is 1080 - 171 - 50 = 859 px.
                int nameRootWidth = PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 57) - importantWidth - delayWidth;
                viewHolder.tvDesc.setMaxWidth(nameRootWidth);

                // The comment count appears only when positive.
                if (model.getComentCnt() > 0) {
                    viewHolder.tvComment.setText(model.getComentCnt() + "");
                    viewHolder.tvComment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvComment.setVisibility(View.GONE);
                }
                // The group label prefers the group name, then the first entry of the group list.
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
                // Hides each optional marker so a recycled row does not show another task's
                // markers; the urgent marker is still set above and the description width is left
                // as it was.
                viewHolder.tvClock.setVisibility(View.GONE);
                viewHolder.ivMoreAction.setVisibility(View.GONE);
                viewHolder.ivDelay.setVisibility(View.GONE);
                viewHolder.tvComment.setVisibility(View.GONE);
                viewHolder.tvGroups.setVisibility(View.GONE);
            }
            viewHolder.ivStatus.setVisibility(View.GONE);
        }
        // Hidden for every row, null entries included.
        viewHolder.layoutMoreAction.setVisibility(View.GONE);
        viewHolder.menuLayout.setVisibility(View.GONE);
        return convertView;
    }

    public class ViewHeaderHolder {
        View sectionRoot;
        TextView section;
    }
}
