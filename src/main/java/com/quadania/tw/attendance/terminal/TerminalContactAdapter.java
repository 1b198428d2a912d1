package com.quadania.tw.attendance.terminal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.attendance.TerminalContactModel;

import java.util.List;

/**
 * Terminal contacts list: header rows (HEADER_BLANK) show their group title, the others show a
 * contact's name, job and phone.
 */
public class TerminalContactAdapter extends BaseAdapter {
    private Context context;
    private List<TerminalContactModel> modelList;

    public TerminalContactAdapter(Context context, List<TerminalContactModel> modelList) {
        this.context = context;
        this.modelList = modelList;
    }

    public void updateDate(List<TerminalContactModel> modelList) {
        this.modelList = modelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public TerminalContactModel getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler holder;
        if (convertView == null) {
            holder = new ViewHandler();
            convertView = View.inflate(context, R.layout.terminal_contact_item, null);
            holder.header_tv = (TextView) convertView.findViewById(R.id.header_tv);
            holder.contact_name_tv = (TextView) convertView.findViewById(R.id.contact_name_tv);
            holder.contact_job_tv = (TextView) convertView.findViewById(R.id.contact_job_tv);
            holder.contact_tel_tv = (TextView) convertView.findViewById(R.id.contact_tel_tv);
            holder.contact_ll = convertView.findViewById(R.id.contact_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHandler) convertView.getTag();
        }
        TerminalContactModel model = getItem(position);
        if (model.getHeaderId() == MyTerminalDetailActivity.HEADER_BLANK) {
            holder.header_tv.setVisibility(View.VISIBLE);
            holder.header_tv.setText(model.getHeaderName());
            holder.contact_ll.setVisibility(View.GONE);
        } else {
            holder.header_tv.setVisibility(View.GONE);
            holder.contact_ll.setVisibility(View.VISIBLE);
            holder.contact_name_tv.setText(model.getContactName());
            holder.contact_job_tv.setText(TextUtils.isEmpty(model.getContactJob()) ? "" : model.getContactJob());
            holder.contact_tel_tv.setText(model.getContactTel());
        }
        return convertView;
    }

    private static class ViewHandler {
        TextView header_tv;
        TextView contact_name_tv;
        TextView contact_job_tv;
        TextView contact_tel_tv;
        View contact_ll;
    }
}
