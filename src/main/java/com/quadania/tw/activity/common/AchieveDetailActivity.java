/*
 * Loads one diary entry by its "id" extra, shows author, time, text and like count, and offers
 * deletion to its author. The detail request fills mModel and then invalidates the options menu.
 * onPrepareOptionsMenu therefore runs again and can show the delete item once the author is known.
 * Deleting posts the same id and, on a successful reply, finishes with RESULT_OK.
 */
package com.quadania.tw.activity.common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AchieveModel;
import com.quadania.tw.utils.DateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 成就（日记）详情："id"；作者本人可删除
 */
public class AchieveDetailActivity extends BaseActionBarActivity {
	private String mId;
	/**
	 * Stays null until the detail reply arrives, and onPrepareOptionsMenu treats null as "not the
	 * author".
	 */
	private AchieveModel mModel;
	private TextView mName, mTime, mContent, mThumbup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achieve_detail);
		setTitle(R.string.achieve_detail);
		mId = getIntent().getStringExtra("id");
		mName = (TextView) findViewById(R.id.name);
		mTime = (TextView) findViewById(R.id.time);
		mContent = (TextView) findViewById(R.id.content);
		mThumbup = (TextView) findViewById(R.id.thumbup);
		doHttpGetDetail();
	}

	private void doHttpGetDetail() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		// The "id" extra is sent as the uuid parameter.
		params.put("uuid", mId);
		XHttpClient.get(URLList.getFullUrl("/rest/accomplishment/get-detail.json"), params,
				new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONObject detail = payload == null ? null : payload.optJSONObject("accomplishment");
				if (detail != null) {
					mModel = new Gson().fromJson(detail.toString(), AchieveModel.class);
					mName.setText(mModel.getUserName());
					mTime.setText(DateUtils.getFromatDateFromLong2(mModel.getCreatedDate()));
					mContent.setText(mModel.getText());
					mThumbup.setText(String.valueOf(mModel.getThumbupCount()));
					// Rebuilds the menu so the delete item's visibility reflects the newly loaded
					// mModel.
					supportInvalidateOptionsMenu();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This menu resource supplies the action_delete item that the methods below look up.
		getMenuInflater().inflate(R.menu.big_image_choose_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Visible only when mModel is loaded, a user is signed in and the entry's userId equals
		// that user; before the reply arrives the item is hidden.
		menu.findItem(R.id.action_delete).setVisible(mModel != null && mUserId != null && mUserId.equals(mModel.getUserId()));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a network the delete press falls through to the superclass handling.
		if (item.getItemId() == R.id.action_delete && XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("uuid", mId);
			XHttpClient.post(URLList.getFullUrl("/rest/accomplishment/delete.json"), params,
					new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// Finishes only when checkError returns non-null; otherwise the page stays
					// open.
					if (XHttpHelper.checkError(mContext, responseBody) != null) {
						setResult(RESULT_OK);
						finish();
					}
				}
			});
			// Returns true as soon as the request is sent, before any reply.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
