package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.SquareDeepDetailModel;
import com.quadania.tw.utils.FindConstant;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑正文：改标题和正文文字（"detailmodel" 为原正文，"squareId" 为其 id），按 FindConstant.FROM_WHERE
 * 提交到广场、群公告或群分享，成功后以 RESULT_OK 返回，详情页重新加载。
 */
public class EditArticleActivity extends BaseActionBarActivity {
	private EditText edtTitle;
	private EditText etContent;
	private String squareId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_article);
		getSupportActionBar().setTitle(R.string.edit);
		Intent intent = getIntent();
		squareId = intent.getStringExtra("squareId");
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		SquareDeepDetailModel detail = intent.getParcelableExtra("detailmodel");
		if (detail != null) {
			edtTitle.setText(detail.getTitle());
			if (detail.getBody() != null) {
				etContent.setText(detail.getBody().getContent());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.submit_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			doSave();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private String getEditUrl() {
		if (FindConstant.FROM_WHERE == 2) {
			return URLList.FIND_ANNOUNCEMENT_EDIT_URL;
		} else if (FindConstant.FROM_WHERE == 3) {
			return URLList.FIND_SHARE_EDIT_URL;
		}
		return "/rest/square/edit-item.json";
	}

	private void doSave() {
		String title = edtTitle.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(mContext, R.string.title_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mLoginModel.getId());
		params.put("id", squareId);
		params.put("title", title);
		params.put("text", etContent.getText().toString());
		XHttpClient.post(URLList.getFullUrl(getEditUrl()), params, new XHttpHandler(mContext, true,
				getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				if (payload != null) {
					setResult(RESULT_OK, getIntent());
					finish();
				}
			}
		});
	}
}
