package com.quadania.tw.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.helper.TaskAlarmHelper;
import com.quadania.tw.model.AlarmInfoModel;
import com.quadania.tw.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 到点提醒的弹窗：任务提醒（“extra_alarm_item”）列出到点的任务并各发一条通知；
 * 签到/签退提醒（“alarm_type” 为 WORK_ON / WORK_OFF）显示对应的话。“查看”打开第一条任务的详情。
 */
public class AlarmPopActivity extends Activity implements View.OnClickListener {

    private ArrayList<AlarmInfoModel> mAlarms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_pop);
        TextView title = (TextView) findViewById(R.id.pop_title);
        TextView content = (TextView) findViewById(R.id.pop_content);
        findViewById(R.id.pop_close).setOnClickListener(this);
        View view = findViewById(R.id.pop_view);
        view.setOnClickListener(this);

        mAlarms = getIntent().getParcelableArrayListExtra("extra_alarm_item");
        String type = getIntent().getStringExtra("alarm_type");
        if (mAlarms != null && !mAlarms.isEmpty()) {
            title.setText(R.string.task_alarm_title);
            StringBuilder sb = new StringBuilder();
            for (AlarmInfoModel m : mAlarms) {
                String name = !TextUtils.isEmpty(m.getTitle()) ? m.getTitle() : m.getTaskTitle();
                sb.append(TimeUtils.genTimeDetail(m.getRemindTime())).append("  ").append(name).append("\n");
                NotificationHelper.send(this, null, NotificationHelper.TYPE_TASK, taskId(m),
                        getString(R.string.task_alarm_title), name);
            }
            content.setText(sb.toString().trim());
        } else if (TaskAlarmHelper.WORK_ON.equals(type)) {
            title.setText(R.string.sign_in_alarm);
            view.setVisibility(View.GONE);
        } else if (TaskAlarmHelper.WORK_OFF.equals(type)) {
            title.setText(R.string.sign_out_alarm);
            view.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /** 提醒库里读出的任务提醒只带 uuid（即任务 id） */
    private static String taskId(AlarmInfoModel m) {
        return m.getBusinessKey() != null ? m.getBusinessKey() : m.getUuid();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pop_view && mAlarms != null && !mAlarms.isEmpty()) {
            Intent intent = new Intent(this, TaskDetailActivity.class);
            intent.putExtra("id", taskId(mAlarms.get(0)));
            startActivity(intent);
        }
        finish();
    }
}
