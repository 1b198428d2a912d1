/*
 * Shows a list of shift models passed in through the launching Intent, marks the one whose shift
 * uuid matches a preselected model, and returns the tapped model to the caller. Data flows from
 * the extras into the inner adapter, which renders each row's name and shows the check icon only
 * for its single checked index. Tapping a row puts that model under "result", sets RESULT_OK and
 * closes the screen.
 */
package com.quadania.tw.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.attendance.AttendanceShiftModel;

import java.util.ArrayList;
import java.util.List;

public class AttendanceShiftSelectActivity extends BaseActionBarActivity {

    private ListView mListView;
    /**
     * The adapter is given this same list reference, so a click position indexes both alike.
     */
    private ArrayList<AttendanceShiftModel> mDatas;
    private AttendanceShiftModelAdapter mAdapter;
    private AttendanceShiftModel mSelectModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_address_select_layout);
        setTitle(R.string.work_shift_select);

        mListView = (ListView) findViewById(R.id.listView);

        initData();
    }

    private void initData() {
        // Both extras are optional. Without "extra_data" nothing is bound and the list stays
        // empty. Without "select_model" no row matching is done.
        mDatas = getIntent().getParcelableArrayListExtra("extra_data");
        mSelectModel = getIntent().getParcelableExtra("select_model");
        if (mDatas != null) {
            // Because the checked index starts at 0, the first row shows the mark until
            // setItemChecked moves it. This includes the case where no row matches the preselected
            // model.
            mAdapter = new AttendanceShiftModelAdapter(mContext, 0, mDatas);
            mListView = (ListView) findViewById(R.id.listView);
            mListView.setAdapter(mAdapter);

            //判断选中
            if (mSelectModel != null) {
                for (int i = 0; i < mDatas.size(); i++) {
                    AttendanceShiftModel tempModel = mDatas.get(i);
                    // Rows match only when both uuids are non-empty and equal. The loop does not
                    // stop at a match, so with duplicate uuids the last matching row ends up
                    // checked.
                    if (tempModel != null && !TextUtils.isEmpty(tempModel.getShiftUuid()) &&
                            !TextUtils.isEmpty(mSelectModel.getShiftUuid()) &&
                            tempModel.getShiftUuid().equals(mSelectModel.getShiftUuid())) {
                        mAdapter.setItemChecked(i);
                    }
                }
            }

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null entry ignores the tap and the screen stays open.
                    AttendanceShiftModel item = mDatas.get(position);
                    if (item != null) {
                        Intent intent = new Intent();
                        intent.putExtra("result", item);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    class AttendanceShiftModelAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<AttendanceShiftModel> mDatas;
        /**
         * Index of the single row whose check icon is visible; any value outside 0..count-1 hides
         * every icon.
         */
        private int mChecked;

        public AttendanceShiftModelAdapter(Context context, int check, List<AttendanceShiftModel> AttendanceShiftModels) {
            mContext = context;
            mDatas = AttendanceShiftModels;
            mChecked = check;
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public AttendanceShiftModel getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and tagged with their holder, and recycled rows reuse
            // those cached views.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.list_item_work_address_select, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.cb_btn = (ImageView) convertView.findViewById(R.id.cb_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AttendanceShiftModel mItem = getItem(position);
            if (mItem != null) {
                // An empty name clears the text, so a recycled row never keeps the previous
                // item's name.
                if (!TextUtils.isEmpty(mItem.getShiftName())) {
                    holder.tv_name.setText(mItem.getShiftName());
                } else {
                    holder.tv_name.setText("");
                }

                // Visibility is set in both branches because a recycled row may still show the
                // icon from an earlier position.
                if (position == mChecked) {
                    holder.cb_btn.setVisibility(View.VISIBLE);
                } else {
                    holder.cb_btn.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Only one row can be checked, and notifyDataSetChanged redraws the list so the previous
         * row loses its icon.
         */
        public void setItemChecked(int position) {
            mChecked = position;
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView tv_name;
            ImageView cb_btn;
        }
    }
}
