/*
 * Binds sales-report rows, each showing a location line, the report time and a formatted total.
 * Reports not yet on the server also get an upload status label. getView reuses recycled rows
 * through the ViewHandler tag and reads each TerminalSalesReportInfoModel by position.
 */
package com.quadania.tw.attendance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.attendance.TerminalSalesReportInfoModel;
import com.quadania.tw.utils.DateUtils;

import java.util.List;

public class SalesReportListAdapter extends BaseAdapter {
    private Context context;
    private List<TerminalSalesReportInfoModel> modelList;
    private String salesType;

    public SalesReportListAdapter(Context context, String salestype, List<TerminalSalesReportInfoModel> modelList) {
        super();
        this.salesType = salestype;
        this.context = context;
        this.modelList = modelList;

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem is only called for positions inside the
        // list.
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler viewHandler = null;
        // Child views are looked up once per inflated row; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null) {
            viewHandler = new ViewHandler();
            convertView = View.inflate(context, R.layout.view_sales_report_item, null);
            viewHandler.text_state = (TextView) convertView.findViewById(R.id.text_state);
            viewHandler.text_terminal = (TextView) convertView.findViewById(R.id.text_terminal);
            viewHandler.text_content = (TextView) convertView.findViewById(R.id.text_content);
            viewHandler.text_time = (TextView) convertView.findViewById(R.id.text_time);
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }
        TerminalSalesReportInfoModel model = (TerminalSalesReportInfoModel) getItem(position);
        String terminalStr = "";
        // Four cases are checked in order. Located (non-zero X) with a terminal name gives the
        // distance in meters plus the name. A name alone gives the not-located string plus the
        // name. With no name, the line falls back to the location name, and otherwise to the
        // not-located string alone. A located report without a name therefore lands in the
        // location-name case.
        if (model.getLocationX() != 0 && !TextUtils.isEmpty(model.getTerminalName())) {
            terminalStr = "距终端" + model.getDistance() + "米 " + model.getTerminalName();
        } else if (!TextUtils.isEmpty(model.getTerminalName())) {
            terminalStr = context.getString(R.string.not_do_location) + " " + model.getTerminalName();

        } else if (!TextUtils.isEmpty(model.getLocationName())) {
            terminalStr = model.getLocationName();
        } else {
            terminalStr = context.getString(R.string.not_do_location);

        }
        viewHandler.text_terminal.setText(terminalStr);
        // busDate must parse as a decimal long, since Long.parseLong throws otherwise. The one
        // value supplies the date, weekday and hour:minute text.
        long busDate = Long.parseLong(model.getBusDate());
        viewHandler.text_time.setText(DateUtils.getFromatDateFromLong(busDate) + " " + DateUtils.getWeekStr(busDate)
                + " " + DateUtils.getFromatHourAndMinute(busDate));
        // The total is converted to an Integer before being substituted into the report_total
        // format string.
        viewHandler.text_content.setText(String.format(context.getString(R.string.report_total),
                Integer.valueOf(model.getTotal())));
        // Only local rows show status: uploading in black while isUpload is set, retry in red
        // otherwise. Server rows hide the label, which also resets a recycled view.
        if (model.isLocal()) {
            viewHandler.text_state.setVisibility(View.VISIBLE);
            if (model.isUpload()) {
                viewHandler.text_state.setText(context.getString(R.string.report_ing));
                viewHandler.text_state.setTextColor(context.getResources().getColorStateList(R.color.tw_black));
            } else {
                viewHandler.text_state.setText(context.getString(R.string.report_error_again));
                viewHandler.text_state.setTextColor(context.getResources().getColorStateList(R.color.tw_red));
            }
        } else {
            viewHandler.text_state.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHeaderHolder {
        View sectionRoot;
        TextView section;
    }

    class ViewHandler {

        TextView text_terminal;// 终端名称
        TextView text_time;// 时间
        TextView text_content;// 描述
        TextView text_state;

    }

}
