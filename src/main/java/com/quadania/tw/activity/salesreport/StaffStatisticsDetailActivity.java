/*
 * Shows one person's statistics row as a vertical list of label and value lines built in code.
 * onCreate reads the StatisticalCollectModel extra and titles the screen with the person's name.
 * It then calls addRow once per figure, in a fixed order, to fill the detail container.
 */
package com.quadania.tw.activity.salesreport;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.StatisticalCollectModel;

/**
 * 人员统计详情：统计列表中一名人员（"model"）的管理终端数、巡查次数、巡查/未巡查终端数与巡查次数分布。
 */
public class StaffStatisticsDetailActivity extends BaseActionBarActivity {

    private LinearLayout mDetailLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_statistics_detail);
        mDetailLl = (LinearLayout) findViewById(R.id.detail_ll);
        StatisticalCollectModel model = getIntent().getParcelableExtra("model");
        if (model == null) {
            // A missing model closes the screen at once instead of showing an empty page.
            finish();
            return;
        }
        // name is preferred, and userName is used only when name is empty. The department falls
        // back to the current organisation name in the same way.
        String name = !TextUtils.isEmpty(model.getName()) ? model.getName() : model.getUserName();
        setTitle(name);
        addRow("部门", TextUtils.isEmpty(model.getDepartment()) ? model.getCurentOrgName() : model.getDepartment());
        addRow("职位", model.getJobTitle());
        addRow("管理终端数", String.valueOf(model.getManageTerminalNum()));
        addRow("终端数", String.valueOf(model.getTerminalNum()));
        addRow("巡查次数", String.valueOf(model.getPatrolNum()));
        addRow("已巡查终端", String.valueOf(model.getPatrolTerminalNum()));
        addRow("未巡查终端", String.valueOf(model.getUnPatrolTerminalNum()));
        addRow("巡查0次", String.valueOf(model.getNum0()));
        addRow("巡查1-3次", String.valueOf(model.getNum1_3()));
        addRow("巡查4-5次", String.valueOf(model.getNum4_5()));
        addRow("巡查6-10次", String.valueOf(model.getNum6_10()));
        addRow("巡查10次以上", String.valueOf(model.getNum10()));
    }

    /**
     * Appends one text line made of the label, a full-width colon and the value; a null value
     * prints as an empty string. The padding is in pixels, and the colour is opaque dark grey.
     */
    private void addRow(String label, String value) {
        TextView row = new TextView(this);
        row.setPadding(24, 18, 24, 18);
        row.setTextColor(0xFF333333);
        row.setText(label + "：" + (value == null ? "" : value));
        mDetailLl.addView(row);
    }
}
