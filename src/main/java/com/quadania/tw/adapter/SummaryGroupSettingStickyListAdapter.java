/*
 * Binds a list of summary groups into a sticky-header list, grouping rows under a header chosen by
 * each group's enable value. getHeaderId returns that value, and getHeaderView picks the header
 * text from it. getView shows either an add action or a right-hand marker on each row. Views are
 * recycled through holder objects stored as tags, so every bind resets each visibility it can
 * change. A click on the add action is reported by row position through the listener set with
 * setOnActionAddClickListener.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.summary.SummaryGroupModel;

import java.util.List;

public class SummaryGroupSettingStickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private List<SummaryGroupModel> mMembers;
    private final Context mContext;

    public SummaryGroupSettingStickyListAdapter(Context context, List<SummaryGroupModel> list) {
        mContext = context;
        mMembers = list;
    }
    /**
     * Replaces the list reference rather than copying it, then asks the list to rebind every row.
     */
    public void updateData(List<SummaryGroupModel> list){
        this.mMembers = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty; the other accessors read the list directly.
        return mMembers == null?0:mMembers.size();
    }

    @Override
    public SummaryGroupModel getItem(int i) {
        return mMembers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SummaryGroupModel mModel = mMembers.get(i);
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.list_item_summary_group_setting, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.hint = (TextView) view.findViewById(R.id.hint);
            viewHolder.actionRoot = view.findViewById(R.id.right_root);
            viewHolder.add = view.findViewById(R.id.add);
            viewHolder.right = view.findViewById(R.id.right);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The row position is stored on the clickable area at each bind, so a recycled view's
        // click listener reads the position it now shows, not the one it was created for.
        viewHolder.actionRoot.setTag(i);
        viewHolder.name.setText(mModel.getName());
        // Hidden first because a recycled view may still show the hint from a previous default
        // group; only the branch for enabled groups with flag 0 turns it back on.
        viewHolder.hint.setVisibility(View.GONE);
        if (mModel.getEnable() == 0) {
            //可以使用
            viewHolder.add.setVisibility(View.VISIBLE);
            viewHolder.right.setVisibility(View.GONE);
            viewHolder.actionRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onActionAddClickListener != null)
                        onActionAddClickListener.onClick((Integer)view.getTag());
                }
            });
        }else{
            viewHolder.add.setVisibility(View.GONE);
            viewHolder.right.setVisibility(View.VISIBLE);
            // Clearing the listener stops a recycled row from still reporting add clicks after it
            // is rebound to an enabled group.
            viewHolder.actionRoot.setOnClickListener(null);
            if(mModel.getFlag() == 0){
                //默认群组，只有名字能被修改
                viewHolder.hint.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        ViewHeaderHolder viewHolder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.list_item_view_header, null);
            viewHolder = new ViewHeaderHolder();
            viewHolder.sectionRoot = view
                    .findViewById(R.id.section_root);
            viewHolder.section = (TextView) view.findViewById(R.id.section);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHeaderHolder) view.getTag();
        }
        // An enable value of 1 gets the flag_1 header text; any other value, including 0, gets the
        // flag_0 text.
        if (1 == mMembers.get(i).getEnable()) {
            viewHolder.section.setText(R.string.summary_group_setting_flag_1_hint);
        } else {
            viewHolder.section.setText(R.string.summary_group_setting_flag_0_hint);
        }
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // The library draws one header for each run of adjacent rows with the same id, so rows
        // must be ordered by enable for each value to get a single section.
        return mMembers.get(i).getEnable();
    }

    public class ViewHolder {
        TextView name;
        TextView hint;
        View actionRoot;
        View add;
        View right;
    }

    public class ViewHeaderHolder {
        View sectionRoot;
        TextView section;
    }

    public interface OnActionAddClickListener {
        void onClick(int position);
    }

    /**
     * Package-visible and possibly null; getView checks it before each click is reported.
     */
    OnActionAddClickListener onActionAddClickListener;

    public OnActionAddClickListener getOnActionAddClickListener() {
        return onActionAddClickListener;
    }

    public void setOnActionAddClickListener(OnActionAddClickListener onActionAddClickListener) {
        this.onActionAddClickListener = onActionAddClickListener;
    }
}
