package com.quadania.tw.activity.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.HomePageAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.HomeFindModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员相册主页："model" 为成员，"coverUrl" 为封面；列出他发布过的带图动态
 */
public class MemberHomePageActivity extends BaseActionBarActivity {
	private final List<HomeFindModel> mDatas = new ArrayList<HomeFindModel>();
	private HomePageAdapter mAdapter;
	private MemberModel mMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_uploading);
		setTitle(R.string.album);
		mMember = getIntent().getParcelableExtra("model");
		ListView listView = (ListView) findViewById(R.id.list);
		View header = View.inflate(mContext, R.layout.view_member_home_header, null);
		String coverUrl = getIntent().getStringExtra("coverUrl");
		if (!TextUtils.isEmpty(coverUrl)) {
			ImageLoader.getInstance().displayImage(StringUtils.getFormatUrl(coverUrl), (ImageView) header.findViewById(R.id.cover));
		}
		if (mMember != null) {
			((TextView) header.findViewById(R.id.name)).setText(mMember.getName());
			ImageLoader.getInstance().displayImage(StringUtils.getFormatUrl(mMember.getAvatarUrl()),
					(ImageView) header.findViewById(R.id.avatar));
		}
		listView.addHeaderView(header, null, false);
		mAdapter = new HomePageAdapter(mContext, mDatas);
		listView.setAdapter(mAdapter);
		doHttpGetAlbum();
	}

	private void doHttpGetAlbum() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mMember == null ? mUserId : mMember.getId());
		XHttpClient.get(URLList.getFullUrl("/rest/square/get-album.json"), params, new XHttpHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONArray list = payload == null ? null : payload.optJSONArray("list");
				if (list != null) {
					List<HomeFindModel> models = new Gson().fromJson(list.toString(),
							new TypeToken<List<HomeFindModel>>() {}.getType());
					mDatas.clear();
					mDatas.addAll(models);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
