package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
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
import com.quadania.tw.model.SquareCommentsModel;
import com.quadania.tw.utils.FindConstant;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发表评论：commentTag 为 find（广场/群公告/群分享正文，按 FindConstant.FROM_WHERE）、task（任务）
 * 或 report（群汇报）；成功后以 "squareCommentsModel" 返回新评论。
 */
public class CommentCreateActivity extends BaseActionBarActivity {
	private EditText etComment;
	private String commentTag;
	private boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_create);
		getSupportActionBar().setTitle(R.string.comment);
		commentTag = getIntent().getStringExtra("commentTag");
		etComment = (EditText) findViewById(R.id.content);
		TextView tvContent = (TextView) findViewById(R.id.desc);
		tvContent.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.submit_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			doSend();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 评论地址与对象 id */
	private String getUrl(XHttpParams params) {
		Intent i = getIntent();
		if ("report".equals(commentTag)) {
			params.put("reportId", i.getStringExtra("reportId"));
			return URLList.URL_GROUP_REPORT_ADD_COMMENT;
		}
		params.put("squareId", i.getStringExtra("squareId"));
		if ("task".equals(commentTag)) {
			return URLList.TASK_COMMENT;
		}
		if (i.getStringExtra("groupIds") != null) {
			params.put("groupIds", i.getStringExtra("groupIds"));
		}
		if (FindConstant.FROM_WHERE == 2) {
			return URLList.FIND_ANNOUNCEMENT_COMMENT_URL;
		} else if (FindConstant.FROM_WHERE == 3) {
			return URLList.FIND_SHARE_COMMENT_URL;
		}
		return URLList.URL_SQUARE_COMMENT_DATA;
	}

	private void doSend() {
		final String content = etComment.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mContext, R.string.comment_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (isSending || !XHttpHelper.checkHttp(mContext)) {
			return;
		}
		isSending = true;
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mLoginModel.getId());
		params.put("content", content);
		String url = URLList.getFullUrl(getUrl(params));
		XHttpClient.post(url, params, new XHttpHandler(mContext, true, getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				if (payload == null) {
					return;
				}
				JSONObject comment = payload.optJSONObject("comment");
				SquareCommentsModel model;
				if (comment != null) {
					model = new Gson().fromJson(comment.toString(), SquareCommentsModel.class);
				} else {
					model = new SquareCommentsModel();
					model.setId(payload.optString("id"));
					model.setContent(content);
					model.setUserId(mLoginModel.getId());
					model.setUsername(mLoginModel.getName());
					model.setDtstamp(String.valueOf(System.currentTimeMillis()));
				}
				Intent data = new Intent();
				data.putExtra("squareCommentsModel", model);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				isSending = false;
			}
		});
	}
}
