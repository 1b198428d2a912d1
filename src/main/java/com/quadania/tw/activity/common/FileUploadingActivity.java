package com.quadania.tw.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.FileUploadingAdapter;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.model.file.FileUploadingModel;
import com.quadania.tw.service.AssociatedFileService;
import com.quadania.tw.utils.FindConstant;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件上传列表：本机待传的业务附件（可看进度、失败后重传）与服务端记录的未完成任务（可取消）
 */
public class FileUploadingActivity extends BaseActionBarActivity implements FileUploadingAdapter.OnActionListener {
	private final List<FileUploadingModel> mDatas = new ArrayList<FileUploadingModel>();
	private FileUploadingAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_uploading);
		setTitle(R.string.file_uploading);
		mApp.addToUploadCacheList(this);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty_hint));
		mAdapter = new FileUploadingAdapter(mContext, mDatas);
		mAdapter.setOnActionListener(this);
		listView.setAdapter(mAdapter);
		IntentFilter filter = new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_PROGRESS);
		filter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD);
		filter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_CANCEL);
		filter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILE_MAIN_UPLOAD_RESULT);
		registerReceiver(mReceiver, filter);
		loadLocal();
		doHttpGetJobs();
	}

	/**
	 * 本机记录的业务附件，加上服务端缓存里本机没有的任务
	 */
	private void loadLocal() {
		mDatas.clear();
		AssociatedFileHelper helper = AssociatedFileHelper.getNewInstance(mContext);
		List<AssociatedFileModel> locals = AssociatedFileDBHelper.getSyncAssociatedFileModelAll(mContext);
		if (locals != null) {
			for (AssociatedFileModel local : locals) {
				FileUploadingModel model = new FileUploadingModel(local);
				model.setHasLocal(true);
				if (helper.isUpload(local.getUuid())) {
					model.setResult(FileUploadingModel.RESULT_UPLOADING);
					model.setProgress(helper.getUploadProgress(local.getUuid()));
				} else {
					model.setResult(FileUploadingModel.RESULT_FAILURE);
				}
				mDatas.add(model);
			}
		}
		List<FileUploadingModel> remote = SharedHelper.getFileUploadingExist(mContext);
		if (remote != null) {
			for (FileUploadingModel model : remote) {
				if (!mDatas.contains(model)) {
					model.setResult(FileUploadingModel.RESULT_FAILURE);
					mDatas.add(model);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void doHttpGetJobs() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpClient.get(URLList.getFullUrl("/rest/job/get-upload-job-new.json"), new XHttpParamsWithToken(mContext),
				new XHttpHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				JSONObject object = XHttpHelper.checkError(mContext, content);
				JSONArray array = object == null ? null : object.optJSONArray("list");
				if (array != null) {
					Type type = new TypeToken<ArrayList<FileUploadingModel>>() {}.getType();
					List<FileUploadingModel> list = new Gson().fromJson(array.toString(), type);
					for (FileUploadingModel item : list) {
						// 售后签名以 clientId 作业务 id，与本机记录对应
						if ("SALE_SIGN".equals(item.getBusType())) {
							item.setBusId(item.getClientId());
						}
					}
					SharedHelper.setFileUploadingExist(mContext, new Gson().toJson(list));
					loadLocal();
				}
			}
		});
	}

	@Override
	public void onCancel(int position) {
		FileUploadingModel model = mAdapter.getItem(position);
		AssociatedFileHelper.doHttpCancel(mContext, true, model.getBusId(), model.getBusType());
	}

	@Override
	public void onRetry(int position) {
		FileUploadingModel model = mAdapter.getItem(position);
		AssociatedFileHelper helper = AssociatedFileHelper.getNewInstance(mContext);
		if (helper.isUpload(model.getBusId()) || !helper.isCanUploadFromSDCard(model.getBusId())) {
			return;
		}
		Intent intent = new Intent(mContext, AssociatedFileService.class);
		intent.putExtra("type", 1004);
		intent.putExtra("uuid", model.getBusId());
		intent.putExtra("businessType", model.getMyBusType());
		if (FindConstant.ASSOCIATED_FILE_PHOTO_REPORT.equals(model.getMyBusType())) {
			intent.putStringArrayListExtra("childIds", helper.getPhotoSDCardDir(model.getBusId()));
		}
		startService(intent);
		model.setResult(FileUploadingModel.RESULT_UPLOADING);
		mAdapter.notifyDataSetChanged();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_PROGRESS.equals(intent.getAction())) {
				String uuid = intent.getStringExtra("uuid");
				for (FileUploadingModel model : mDatas) {
					if (!TextUtils.isEmpty(uuid) && uuid.equals(model.getBusId())) {
						model.setResult(FileUploadingModel.RESULT_UPLOADING);
						model.setProgress(intent.getStringExtra("result"));
					}
				}
				mAdapter.notifyDataSetChanged();
			} else {
				loadLocal();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		mApp.removeToUploadCacheList(this);
		super.onDestroy();
	}
}
