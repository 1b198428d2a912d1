/*
 * Uploads a queue of files to the server in chunks, resuming each file from progress saved in a
 * local database. upload() appends files to the pending queue, and addCaChe moves them into the
 * active list (at most MAX_NUM at a time), loads any saved BreakPointModel and calls uploadFile.
 * uploadFile posts one chunk, saves progress and sends the next chunk until the last one returns a
 * mediaId. Each file ends in successModels or errorModels, and removeCaChe then frees its slot,
 * starts the next pending file and fires onFinish once both queues are empty. trySingleAgain
 * re-sends a failed chunk until TRY_NUM attempts are used.
 */
package com.quadania.tw.fileupload;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.db.BreakPointDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.BreakPointModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.utils.BreakPointLogUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 断点续传多文件上传
 */
public class BreakPointUpload {

	private Context mContext;
	private String mUserId;
	private LinkedList<MyFileModel> models;
	/**
	 * A file stays here from the moment addCaChe starts it until removeCaChe drops it, so a file
	 * is counted as running for the whole of its upload.
	 */
	private List<MyFileModel> cacheModels;// 正在执行的任务，最多同时执行MAX_NUM个，其余的任务等待
	private List<MyFileModel> successModels;// 已经上传成功
	private List<MyFileModel> errorModels;// 上传失败
	private OnBreakPointUploadListener onBreakPointUploadListener;
	/**
	 * Counts, per file UUID, how many times server errors 80/82 restarted that file from page 1;
	 * entries are never cleared during the life of this object.
	 */
	private Map<String, Integer> errorMap;
	/**
	 * With a value of 1, files are uploaded one after another, never in parallel.
	 */
	public static final int MAX_NUM = 1;// 最大同时执行数量
	/**
	 * Attempts start at 1 and trySingleAgain stops once the attempt number reaches this value:
	 * attempts 1, 2 and 3 are sent, and the third failure ends the file.
	 */
	public static final int TRY_NUM = 3;// 重试次数

	/**
	 * 更新结果回调
	 */
	public interface OnBreakPointUploadListener {

		/**
		 * 上传成功
		 * 
		 * @param model
		 *            本地数据库模型
		 * @param mediaId
		 *            服务端返回的媒体id
		 */
		void onSuccess(BreakPointModel model, String mediaId);

		/**
		 * 上传失败
		 * 
		 * @param model
		 *            本地数据库模型
		 */
		void onFailure(BreakPointModel model);

		/**
		 * 上传完成（无论成功或失败）
		 */
		void onFinish();
	}

	/**
	 * No listener is set yet, so until setOnBreakPointUploadListener is called, results are kept
	 * only in the success and error lists.
	 */
	public BreakPointUpload(Context context, String mUserId) {
		this.mContext = context;
		this.mUserId = mUserId;
		this.models = new LinkedList<MyFileModel>();
		this.cacheModels = new ArrayList<MyFileModel>();
		this.successModels = new ArrayList<MyFileModel>();
		this.errorModels = new ArrayList<MyFileModel>();
		this.errorMap = new HashMap<String, Integer>();
	}

	/**
	 * A null model is ignored; otherwise the file goes to the end of the queue and starts at once
	 * if a slot is free.
	 */
	public void upload(MyFileModel model) {
		if (model != null) {
			models.add(model);
			addCaChe();
		}
	}

	public void upload(List<MyFileModel> models) {

		if (models == null || models.isEmpty()) {
			return;
		}

		this.models.addAll(models);
		addCaChe();
	}

	/**
	 * 断点上传
	 * 
	 * @param fileModel
	 *            本地数据模型
	 * @param tryNum
	 *            第几次尝试，默认应该从1开始
	 */
	private void uploadFile(final BreakPointModel fileModel, final int tryNum) {

		// A stored mediaId means an earlier run already finished this file, so it is reported as a
		// success without any request.
		if (!TextUtils.isEmpty(fileModel.getMediaId())) {
			if (onBreakPointUploadListener != null) {
				onBreakPointUploadListener.onSuccess(fileModel, fileModel.getMediaId());
			}
			successModels.add(fileModel.getFileModel());
			removeCaChe(fileModel.getFileModel());
			return;
		}

		// -1 marks a file the server rejected for its format; it goes straight to the error list
		// with no retry and no onFailure call.
		if (fileModel.getIsFinish() == -1) {
			errorModels.add(fileModel.getFileModel());
			removeCaChe(fileModel.getFileModel());
			return;
		}

		// Having no network counts as a failed attempt, and the retry is sent immediately, with no
		// wait between attempts.
		if (!XHttpHelper.checkHttp(mContext)) {
			trySingleAgain(fileModel, tryNum);
			return;
		}

		XHttpParams mXHttpParams = new XHttpParamsWithToken(mContext);
		ByteArrayInputStream bais = fileModel.getFileInputStream();
		// An empty chunk is logged and treated like a failed request.
		if (bais == null || bais.available() == 0) {
			BreakPointLogUtils.writeLog("文件块获取失败:" + fileModel.toString());
			trySingleAgain(fileModel, tryNum);
			return;
		}

		String url = URLList.getFullUrl("/rest/break/point/upload.json");

		mXHttpParams.put("userId", mUserId);
		mXHttpParams.put("fileName", fileModel.getFileModel().getName());

		// The part name is the file name up to its first dot, so "photo.v2.jpg" is sent as
		// "photo".
		mXHttpParams.put(fileModel.getFileModel().getName().split("\\.")[0], bais,
				fileModel.getFileModel().getName());
		mXHttpParams.put("partNumber", fileModel.getTranPage());
		mXHttpParams.put("isLast", (fileModel.isLastUpdate()) ? 1 : 0);
		// The uploadId comes from the server's reply to an earlier chunk; it is stored on the
		// model and sent back with every later chunk of the same file.
		mXHttpParams.put("uploadId", fileModel.getUploadId());
		if (fileModel.getFileUuid() != null) {
			// The dashes are removed, so "ab12-cd34" is sent as "ab12cd34".
			mXHttpParams.put("fileClientId", fileModel.getFileUuid().replace("-", ""));
		}

		XHttpClient.post(url, mXHttpParams, new XHttpHandler(mContext, false,
				mContext.getString(R.string.loading), true) {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);

				try {
					JSONObject json = new JSONObject(content);
					JSONObject dataJson = XHttpHelper.checkError(mContext, content, false);

					// 服务端返回的错误
					String errorCode = json.optString("errorCode");

					// A non-empty errorCode is handled before any data is read; if the message is
					// also empty, it is just one failed attempt.
					if (!TextUtils.isEmpty(errorCode)) {
						String errorString = json.optString("message");
						if (!TextUtils.isEmpty(errorString)) {

							if (errorCode.equals("MUST-000081")) {// 文件格式异常
								BreakPointLogUtils.writeLog("文件格式不支持-81错误:" + fileModel.toString());
								// The -1 mark is saved to the database, so a later run that loads
								// this file stops at the isFinish check.
								fileModel.setIsFinish(-1);
								addModelToUploadQuene(fileModel);
								errorModels.add(fileModel.getFileModel());
								removeCaChe(fileModel.getFileModel());
								return;
							}

							if (errorCode.equals("MUST-000080") || errorCode.equals("MUST-000082")) {
								BreakPointLogUtils.writeLog("文件服务端-80/82错误:" + fileModel.toString());
								int num = 0;
								if (errorMap.containsKey(fileModel.getFileUuid())) {
									num = errorMap.get(fileModel.getFileUuid());
								}
								num++;
								// Restarts 1 to 3 are stored; on the 4th, num is 4, so
								// trySingleAgain sees a count of at least TRY_NUM and gives up at
								// once.
								if (num > TRY_NUM) {
									trySingleAgain(fileModel, num);
								} else {
									errorMap.put(fileModel.getFileUuid(), num);

									// Resetting the page, uploadId and mediaId and saving them
									// makes addCaChe reload the file from its first chunk.
									fileModel.setTranPage(1);
									fileModel.setUploadId("");
									fileModel.setMediaId("");
									addModelToUploadQuene(fileModel);
									// 从头再来
									models.addFirst(fileModel.getFileModel());
									removeCaChe(fileModel.getFileModel());
								}
								return;
							}
							trySingleAgain(fileModel, tryNum);
							return;
						}
						trySingleAgain(fileModel, tryNum);
						return;
					}


					if (dataJson != null) {

						try {
							String uploadId = "";
							if (dataJson.has("uploadId")) {
								uploadId = dataJson.getString("uploadId");
							}

							// The uploadId is saved even if the reply has none, in which case it
							// is stored as an empty string.
							fileModel.setUploadId(uploadId);

							if (!fileModel.isLastUpdate()) {
								// 继续下一次断点续传
								// 下次传递到服务器的页数
								fileModel.nextPage();
								addModelToUploadQuene(fileModel);
								// The next chunk starts with its attempt count reset to 1, so
								// every chunk gets its own TRY_NUM attempts.
								uploadFile(fileModel, 1);
							} else {
								// 所有碎片已经全部上传成功
								String mediaId = dataJson.getString("mediaId");
								fileModel.setMediaId(mediaId);
								fileModel.getFileModel().setMediaId(mediaId);
								addModelToUploadQuene(fileModel);
								if (onBreakPointUploadListener != null) {
									onBreakPointUploadListener.onSuccess(fileModel, mediaId);
								}
								successModels.add(fileModel.getFileModel());
								removeCaChe(fileModel.getFileModel());
							}

						} catch (JSONException e) {
							e.printStackTrace();
							trySingleAgain(fileModel, tryNum);
						}
					} else {
						trySingleAgain(fileModel, tryNum);
					}
				} catch (Exception e) {
					// Any other exception, such as a reply that is not JSON, counts as a failed
					// attempt.
					trySingleAgain(fileModel, tryNum);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				super.onFailure(statusCode, headers, content, error);
				trySingleAgain(fileModel, tryNum);
			}
		});
	}

	private void trySingleAgain(final BreakPointModel fileModel, final int tryNum) {
		int n = tryNum;
		// When a listener is set, giving up calls onFailure and cancel, which drops every queued
		// and running file; the file is not added to errorModels and onFinish is not called.
		// Without a listener, only this file fails and the batch goes on.
		if (n >= TRY_NUM) {// 重试达到一定次数退出
			if (onBreakPointUploadListener != null) {
				onBreakPointUploadListener.onFailure(fileModel);
				cancel();
			} else {
				errorModels.add(fileModel.getFileModel());
				removeCaChe(fileModel.getFileModel());
			}
			return;
		}
		n++;
		uploadFile(fileModel, n);
	}

	public List<MyFileModel> getErrorModels() {
		// Returns the live list, so the caller sees later additions and clearErrorModels empties
		// it.
		return errorModels;
	}

	public void clearErrorModels() {
		errorModels.clear();
	}

	public List<MyFileModel> getSuccessModels() {
		return successModels;
	}

	public void clearSuccessModels() {
		successModels.clear();
	}

	public OnBreakPointUploadListener getOnBreakPointUploadListener() {
		return onBreakPointUploadListener;
	}

	public void setOnBreakPointUploadListener(OnBreakPointUploadListener onBreakPointUploadListener) {
		this.onBreakPointUploadListener = onBreakPointUploadListener;
	}

	/**
	 * 处理需要上传的文件队列，最大并行数为MAX_NUM个
	 */
	private void addCaChe() {
		if (models.isEmpty()) {
			return;
		}

		// Paths that finish a file synchronously call removeCaChe, which calls back into this
		// method, so this loop can be entered again while it is still running.
		while (!models.isEmpty() && cacheModels.size() < MAX_NUM) {
			MyFileModel fileModel = models.removeFirst();
			cacheModels.add(fileModel);
			BreakPointModel model = new BreakPointModel(fileModel);
			// A saved record replaces the fresh model, so an interrupted file resumes at its
			// stored page and uploadId.
			BreakPointModel tempModel = queryModel(model.getFileModel().getFilePath(), model.getFileMd5(), model.getFileUuid());
			if (tempModel != null) {
				model = tempModel;
			}
			if (model.isValid()) {
				uploadFile(model, 1);
			} else {
				// Invalid files fail without any listener callback.
				errorModels.add(fileModel);
				removeCaChe(fileModel);
			}
		}
	}

	private void removeCaChe(MyFileModel fileModel) {
		if (!cacheModels.isEmpty()) {
			// Removing a file that is not in the list, for example after cancel, leaves the list
			// unchanged.
			cacheModels.remove(fileModel);
		}
		if (models.isEmpty() && cacheModels.isEmpty() && onBreakPointUploadListener != null) {
			onBreakPointUploadListener.onFinish();
		}

		addCaChe();
	}

	/**
	 * 取消该批量上传
	 */
	private void cancel() {
		// Only the queues are cleared; the success and error lists are kept.
		models.clear();
		cacheModels.clear();
	}

	private void addModelToUploadQuene(BreakPointModel fileModel) {
		BreakPointDBHelper db = BreakPointDBHelper.getInstance();
		// The database is opened and closed around each single save.
		db.openDatabase();
		db.toUpdate(fileModel);
		db.closeDatabase();
	}

	private BreakPointModel queryModel(String filepath, String md5, String uuid) {
		List<BreakPointModel> models = BreakPointDBHelper.getSyncBreakPointModel(mContext, filepath, md5, uuid);
		// If the database holds several matching records, only the first is used.
		return ((models == null || models.isEmpty()) ? null : models.get(0));
	}

	/**
	 * 获取文件切片大小
	 */
	public static int getFilePageSize(long fileSize) {
		// 小于1M的切割为每块204k，否则每块512k
		return (fileSize < 1024 * 1024) ? 204 * 1024 : 512 * 1024;
	}
}
