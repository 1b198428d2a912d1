/*
 * Lists the user's own summaries as a timeline for one type, given as a day, week or month string
 * key. A row is either a "create" placeholder or a normal entry showing digest, time and
 * attachment count. A normal row shows a year or date group label only when that differs from the
 * previous item or, for the first row, from now. Clicks on a row's content report its position
 * through OnContentClickListener, reading the position from a tag refreshed on every bind.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.summary.MineSummaryModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.List;

public class MineSummaryListAdapter extends BaseAdapter{

	private Context mContext;
	private List<MineSummaryModel> mDatas;
	private OnContentClickListener onContentClickListener;

	/**
	 * Compared against "WORK_SUMMARY_DAY", "WORK_SUMMARY_WEEK" and "WORK_SUMMARY_MONTH". Each
	 * method decides separately what an unmatched value falls back to.
	 */
	private String mType;

    public MineSummaryListAdapter(Context context,String type,List<MineSummaryModel> datas){
        this.mContext = context;
		this.mDatas = datas;
		this.mType = type;
    }

	@Override
	public int getCount() {
		return (mDatas == null) ? 0 : mDatas.size();
	}

	@Override
	public MineSummaryModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,R.layout.list_item_mine_summary,null);
			holder = new ViewHolder();
			holder.year = (TextView) convertView.findViewById(R.id.year);
			holder.yearRoot = convertView.findViewById(R.id.year_root);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.week = (TextView) convertView.findViewById(R.id.week);
			holder.date  = (TextView) convertView.findViewById(R.id.date);
			holder.dot = (ImageView)convertView.findViewById(R.id.dot);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.attach = (TextView) convertView.findViewById(R.id.attach);
		    holder.contentRoot = convertView.findViewById(R.id.content_root);
		    holder.timeRoot = convertView.findViewById(R.id.time_root);
		    holder.dateRoot = convertView.findViewById(R.id.layoutDate);
		    holder.holdLine = convertView.findViewById(R.id.holder_line);
		    holder.upLine = convertView.findViewById(R.id.upLine);

			// Attached once per inflated view. The position comes from the tag, not from the
			// captured position, so a recycled view reports the row it currently shows.
			holder.contentRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					if(onContentClickListener!=null){
						onContentClickListener.onClick(pos);
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		MineSummaryModel model = getItem(position);
		// Must be set on every bind, before any click, or the click handler would read a stale or
		// null tag.
		holder.contentRoot.setTag(position);

		boolean isCreate = model.isCreateFlag();

		//新建模块
		if(isCreate){
			// A placeholder row hides the year and time and shows the current-period title, such
			// as today or this week, with no date. It uses the red create icon and red text.
			holder.yearRoot.setVisibility(View.GONE);
			holder.dateRoot.setVisibility(View.VISIBLE);
			holder.week.setText(getThisDateTitleRes());
			holder.date.setVisibility(View.GONE);

			holder.timeRoot.setVisibility(View.GONE);
			holder.dot.setBackgroundResource(R.drawable.ic_session_unread_bg);
			holder.content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_summary_mine_create_flag, 0, 0, 0);
			holder.content.setTextColor(mContext.getResources().getColor(R.color.tw_red));


			// Any type other than day or week falls back to the month label.
			int titleRes = R.string.summary_day;
			if("WORK_SUMMARY_DAY".equals(mType)){
				titleRes = R.string.summary_day;
			}else if("WORK_SUMMARY_WEEK".equals(mType)){
				titleRes = R.string.summary_week;
			}else {
				titleRes = R.string.summary_month;
			}
			String createHint = String.format(mContext.getString(R.string.summary_mine_list_create_content_format)
					, mContext.getString(titleRes));
			holder.content.setText(createHint);
			
			//普通数据
		}else {
			// Resets the icon, colour and time area, because a recycled view may have held a
			// create row.
			holder.content.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			holder.content.setTextColor(mContext.getResources().getColor(R.color.tw_black));
			holder.timeRoot.setVisibility(View.VISIBLE);
			holder.dot.setBackgroundResource(R.drawable.achieve_doing);

			//根据类型设置数据
			setDataByType(holder, position, model);

			long myTime = model.getCreateTime();
			holder.content.setText(model.getDigest());
			// Day summaries show "HH:mm". Week and month show "MM-dd HH:mm" because one group
			// spans several days. Other types keep "HH:mm".
			String time = TimeUtils.genDateFormatByFormatStr(myTime, "HH:mm");
			if("WORK_SUMMARY_WEEK".equals(mType)){
				time = TimeUtils.genDateFormatByFormatStr(myTime, "MM-dd HH:mm");
			}else if("WORK_SUMMARY_MONTH".equals(mType)){
				time = TimeUtils.genDateFormatByFormatStr(myTime, "MM-dd HH:mm");
			}
			holder.time.setText(time);
			// The count is shown only when positive, and the view is hidden again for recycled
			// rows.
			int number = model.getAttachmentNumber();
			if(number>0){
				holder.attach.setVisibility(View.VISIBLE);
				holder.attach.setText(""+model.getAttachmentNumber());
			}else {
				holder.attach.setVisibility(View.GONE);
			}
		}

	    // The connector below is hidden on the last row. The line above the first row takes the
	    // background colour.
	    holder.holdLine.setVisibility(position<(getCount()-1)?View.VISIBLE:View.GONE);
		int color = position==0?R.color.tw_bg:R.color.tw_light_gray;
	    holder.upLine.setBackgroundResource(color);

		return convertView;
	}

	
	/**
	 * Decides the year and date labels by comparing the row's creation time with the previous
	 * item. The first row compares its year with the current time and always shows a date. For
	 * example, in week mode a row from the same week as the row above hides its date label.
	 */
	private void setDataByType(ViewHolder holder,int position,MineSummaryModel model){
		boolean isShowYear  = false;
		boolean isShowDate = false;
		long myTime = model.getCreateTime();
		if(position==0){
			// Only the year is tested against now. The first row's date label is always shown.
			isShowYear = !DateUtils.isSameYear(System.currentTimeMillis(), myTime);
			isShowDate = true;
		}else{
			MineSummaryModel before = getItem(position-1);
			isShowYear = !DateUtils.isSameYear(before.getCreateTime(), myTime);

			if("WORK_SUMMARY_DAY".equals(mType)){
				isShowDate = !DateUtils.isSameDay(before.getCreateTime(), myTime);
			}else if("WORK_SUMMARY_WEEK".equals(mType)){
				isShowDate = !DateUtils.isSameWeek(before.getCreateTime(), myTime);
			}else if("WORK_SUMMARY_MONTH".equals(mType)){
				isShowDate = !DateUtils.isSameMonth(before.getCreateTime(), myTime);
			}else {
				// Unknown types show a date label on every row.
				isShowDate = true;
			}
		}
		
		//年份
		if(isShowYear){
			holder.yearRoot.setVisibility(View.VISIBLE);
			holder.year.setText(TimeUtils.genDateFormatByFormatStr(myTime, "y"));
		}else{
			holder.yearRoot.setVisibility(View.GONE);
		}
		
		//日期
		if(isShowDate){
			holder.dateRoot.setVisibility(View.VISIBLE);
			// Stays false for unknown types. They then get an empty title, and the date view keeps
			// whatever visibility it last had.
			boolean isThisDate = false;

			if("WORK_SUMMARY_DAY".equals(mType)){
				isThisDate = DateUtils.isToady(myTime);
			}else if("WORK_SUMMARY_WEEK".equals(mType)){
				isThisDate = DateUtils.isThisWeek(myTime);
			}else if("WORK_SUMMARY_MONTH".equals(mType)){
				isThisDate = DateUtils.isThisMonth(myTime);
			}

			if(isThisDate){
				holder.week.setText(getThisDateTitleRes());
				holder.date.setVisibility(View.GONE);
			}else{

				String weekStr = "";
				String dateStr;
				if("WORK_SUMMARY_DAY".equals(mType)){
					weekStr = DateUtils.getWeekStr(myTime);
					dateStr = DateUtils.getFromatMonthAndDay(myTime);
					holder.date.setText(dateStr);
					holder.date.setVisibility(View.VISIBLE);
				}else if("WORK_SUMMARY_WEEK".equals(mType)){
					// Week rows show the week-of-year label plus a start-end range built from
					// DateUtils' two strings.
					String weekSt = DateUtils.getWeekStart(myTime);
					String weekEd = DateUtils.getWeekEnd(myTime);
					weekStr = DateUtils.getWeekOfYearStr(myTime);
					dateStr = weekSt + "-" +weekEd;
					holder.date.setText(dateStr);
					holder.date.setVisibility(View.VISIBLE);
				}else if("WORK_SUMMARY_MONTH".equals(mType)){
					weekStr = DateUtils.getMonthStr(myTime);
					holder.date.setVisibility(View.GONE);
				}
				holder.week.setText(weekStr);

			}
		}else{
			// INVISIBLE keeps the label's space in the layout, unlike GONE, so grouped rows stay
			// aligned with the first row of their group.
			holder.dateRoot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Defaults to the "today" string when the type is not recognised.
	 */
	private int getThisDateTitleRes(){
		int titleRes = R.string.today;
		if("WORK_SUMMARY_DAY".equals(mType)){
			titleRes = R.string.today;
		}else if("WORK_SUMMARY_WEEK".equals(mType)){
			titleRes = R.string.this_week;
		}else if("WORK_SUMMARY_MONTH".equals(mType)){
			titleRes = R.string.this_month;
		}
		return titleRes;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, then redraws.
	 */
	public void updateList(List<MineSummaryModel> datas){
	   this.mDatas = datas;
	   notifyDataSetChanged();
    }

	public OnContentClickListener getOnContentClickListener() {
		return onContentClickListener;
	}

	public void setOnContentClickListener(OnContentClickListener onContentClickListener) {
		this.onContentClickListener = onContentClickListener;
	}

	static class ViewHolder {
		TextView year;
		TextView content;
		View yearRoot;
		View timeRoot;
	    TextView week;
	    TextView date;
	    View dateRoot;
	    ImageView dot;
	    TextView time;
	    TextView attach;
	    View contentRoot;
	    View holdLine;
	    View upLine;
	}

	/**
	 * Receives the adapter position of the row whose content area was tapped.
	 */
	public interface OnContentClickListener{
		public void onClick(int pos);
	}
}
