package com.quadania.tw.activity.chat;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.SignCommandModel;
import com.quadania.tw.utils.DateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * 新建群上报要求："group" 为所在群。填写标题、内容和截止日期后发布，成功返回 RESULT_OK，"result" 为服务器答复的新要求（SignCommandModel）。
 * NewGroupSignDemandActivity 用同一个表单发布签到要求，另有签到点和有效签到距离。
 */
public class NewGroupReportDemandActivity extends BaseActionBarActivity {

	protected GroupModel mGroupModel;
	private EditText mTitle, mContent;
	private TextView mEndTimeTv;
	private long mEndTime;
	private boolean mSubmitting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_demand_new);
		getSupportActionBar().setTitle(getTitleRes());
		mGroupModel = getIntent().getParcelableExtra("group");
		((TextView) findViewById(R.id.group_name)).setText(mGroupModel.getName());
		mTitle = (EditText) findViewById(R.id.title);
		mContent = (EditText) findViewById(R.id.content);
		mEndTimeTv = (TextView) findViewById(R.id.end_time);
		// 默认截止到明天这个时候
		setEndTime(System.currentTimeMillis() + 24L * 60 * 60 * 1000);
		mEndTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				c.setTimeInMillis(mEndTime);
				new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						c.set(year, month, day, 23, 59, 0);
						setEndTime(c.getTimeInMillis());
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	private void setEndTime(long time) {
		mEndTime = time;
		mEndTimeTv.setText(DateUtils.getFormatDetailDate2(time));
	}

	protected int getTitleRes() {
		return R.string.group_report_demand_new_title;
	}

	protected String getAddPath() {
		return URLList.URL_GROUP_REPORT_COMMAND_ADD;
	}

	/** 发布时表单另有的参数；缺项时提示并返回 false，不发布。 */
	protected boolean putFormParams(XHttpParams params) {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		menu.findItem(R.id.action_done).setTitle(R.string.oper_publish);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			doSubmit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doSubmit() {
		String digest = mTitle.getText().toString().trim();
		String content = mContent.getText().toString().trim();
		if (TextUtils.isEmpty(digest)) {
			Toast.makeText(mContext, R.string.group_demand_title_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		if (!putFormParams(params) || mSubmitting || !XHttpHelper.checkHttp(mContext)) {
			return;
		}
		mSubmitting = true;
		params.put("userId", mUserId);
		params.put("groupId", mGroupModel.getId());
		params.put("digest", digest);
		params.put("content", content);
		params.put("endTime", DateUtils.getFormatDetailDate2(mEndTime));
		XHttpClient.post(URLList.getFullUrl(getAddPath()), params, new XHttpHandler(mContext, true, getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody, getString(R.string.op_error));
				if (payload != null) {
					Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("result", new Gson().fromJson(payload.optJSONObject("content").toString(), SignCommandModel.class));
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mSubmitting = false;
			}
		});
	}
}
