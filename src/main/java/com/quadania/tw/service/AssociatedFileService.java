/*
 * Uploads the files attached to business records (photo report, sign-in, task creation, terminal
 * supervision, terminal patrol) and then tells the server which uploaded media belong to which
 * record. onStartCommand reads an int "type" extra and takes one of three paths: one stored row by
 * uuid, every pending stored row, or a record rebuilt from files on external storage. Each path
 * ends in a per-business init method that hands the file list to a BreakPointUpload. Each file the
 * uploader reports is queued in relationMap under the record uuid and linked by a post with
 * finishUpload=0, with up to three tries per file. When the uploader finishes without errors, a
 * post with finishUpload=1 deletes the stored row and broadcasts result 1000, while the failure
 * branches drop the uuid from the helper's upload cache and broadcast 999.
 */
package com.quadania.tw.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.db.BreakPointDBHelper;
import com.quadania.tw.db.TaskLocalDBHelper;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.fileupload.BreakPointUpload;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.model.BreakPointModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.attendance.ImageReportUploadModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 文件关联
 */
public class AssociatedFileService extends Service {

	/**
	 * Log tag, also prefixed to the Success and error messages logged in the server-post
	 * callbacks.
	 */
	private static final String TAG = "AssociatedFile";
	/**
	 * Application context assigned in onCreate; every helper, database and HTTP call below goes
	 * through it, so it is null until onCreate has run.
	 */
	Context mContext;

	/**
	 * Maps a record uuid to the uploaded pieces still to be linked on the server. The relation
	 * methods append to it and post the first entry whose isFinish is 0. An accepted intermediate
	 * post marks that entry finished, and a successful final post empties the list but keeps the
	 * key. It is created in onCreate and is only read or written from command handling and upload
	 * or HTTP callbacks.
	 */
	private HashMap<String, List<BreakPointModel>> relationMap;

	/**
	 * Binding is not offered; the service is driven only by start intents handled in
	 * onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Dispatches one start request. A null intent skips everything, and every exit returns
	 * Service's default start mode through super.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// 1001: single file, 1002: all pending files, 1004: files from SD card
			int type = intent.getIntExtra("type", 0);

			// A single-file request first sends a bare file-upload broadcast with no extras, then
			// a result of 998 with empty type and uuid. Both go out before the network check, so
			// they are sent even when that check stops the service; a missing type extra gives 0,
			// which skips this and every branch below.
			if (type == 1001) {
				Intent broadcast = new Intent(
						MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD);
				sendBroadcast(broadcast);

				sendResultBroadCast(998, "", "");
			}

			// Without Wi-Fi, work continues only when the stored mobile-data flag is non-zero.
			// With flag 0 the application stops the upload service and this command ends without
			// dispatching anything.
			if (!NetworkUtils.isWifiAvailable(AssociatedFileService.this)) {
				if (SharedHelper.getFileUploadGprsFlag(AssociatedFileService.this) == 0) {
					MyApplication.getAppInstance().stopFileUploadService();
					return super.onStartCommand(intent, flags, startId);
				}
			}


			// Branches correspond to the codes in the comment above; any other code falls through
			// to the return and starts no work.
			if (type == 1001) {
				LogUtils.d(TAG, "do single associated file");
				String uuid = intent.getStringExtra("uuid");
				singleAssociatedFile(uuid);
			} else if (type == 1002) {
				LogUtils.d(TAG, "do background associated file");
				backgroundAssociatedFile();
			} else if (type == 1004) {
				// The external storage path takes the record uuid, its business type and a list of
				// child ids. businessType must be present because sdCardAssociatedFile calls
				// equals on it directly; childIds is only used by the photo report and terminal
				// patrol variants.
				String uuid = intent.getStringExtra("uuid");
				String businessType = intent.getStringExtra("businessType");
				List<String> childIds = intent.getStringArrayListExtra("childIds");

				sdCardAssociatedFile(uuid, businessType, childIds);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Unregisters the receiver registered in onCreate. The two calls must stay paired, since
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stopSelfReceiver);
	}

	/**
	 * Android calls onCreate before the first onStartCommand, so relationMap and the stop receiver
	 * exist before any upload can start.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		relationMap = new HashMap<String, List<BreakPointModel>>();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_STOP);
		registerReceiver(stopSelfReceiver, intentFilter);
	}

	/**
	 * Handles the stop action by calling stopSelf, which only asks the system to stop the service;
	 * nothing here cancels uploads or posts already started.
	 */
	private BroadcastReceiver stopSelfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_STOP.equals(intent.getAction())) {
				AssociatedFileService.this.stopSelf();
			}
		}
	};

	/**
	 * 单个虚拟文件
	 *
	 * @param uuid
	 */
	private void singleAssociatedFile(String uuid) {
		// Looks up the pending rows for this uuid and uses only the first; a null or empty result
		// does nothing and sends no result broadcast.
		List<AssociatedFileModel> listModel = AssociatedFileDBHelper.getSyncAssociatedFileModel(mContext, uuid);
		if (listModel != null && !listModel.isEmpty()) {
			AssociatedFileModel item = listModel.get(0);
			// Work continues only when addUploadCache returns true for the uuid. Each failure
			// branch and the final success later call removeUploadCache for the same uuid.
			if (AssociatedFileHelper.getNewInstance(mContext).addUploadCache(item.getUuid())) {
				// If the helper reports the files as damaged and the row is not yet flagged
				// (isFileDamage 0), a damage report is sent first. The record still goes on to
				// handlerAssociatedFile either way, and this path passes the row itself as the
				// last argument.
				if (AssociatedFileHelper.getNewInstance(mContext).isAssociatedFileDamage(item.getUuid(), item.getBusinessType(), false, item)) {
					if (item.getIsFileDamage() == 0) {
						AssociatedFileHelper.getNewInstance(mContext).sendAssociatedFileDamage(item, true, FindConstant.ASSOCIATED_FILE_ERROR_FILE);
					}
				}

				handlerAssociatedFile(item);
			}
		}
	}

	/**
	 * 后台虚拟文件
	 */
	private void backgroundAssociatedFile() {
		// Background sync runs only while a user is logged in; otherwise the command does nothing.
		if (MyApplication.getAppInstance().hasLogin()) {
			List<AssociatedFileModel> listModel = AssociatedFileDBHelper.getSyncAssociatedFileModelAll(mContext);
			if (listModel != null && !listModel.isEmpty()) {
				// Each pending row goes through the same cache check, damage check and dispatch as
				// the single-file path. Every record keeps its own relationMap entry keyed by its
				// uuid.
				for (AssociatedFileModel item : listModel) {
					if (AssociatedFileHelper.getNewInstance(mContext).addUploadCache(item.getUuid())) {
						// Unlike the single-file path, the damage check here receives null instead
						// of the row.
						if (AssociatedFileHelper.getNewInstance(mContext).isAssociatedFileDamage(item.getUuid(), item.getBusinessType(), false, null)) {
							if (item.getIsFileDamage() == 0) {
								AssociatedFileHelper.getNewInstance(mContext).sendAssociatedFileDamage(item, true, FindConstant.ASSOCIATED_FILE_ERROR_FILE);
							}
						}

						handlerAssociatedFile(item);
					}
				}
			}
		}
	}

	/**
	 * SDCard 虚拟文件
	 *
	 * @param uuid
	 * @param businessType
	 */
	private void sdCardAssociatedFile(String uuid, String businessType, List<String> childIds) {
		// Picks the storage-based variant by business type. Only the photo report and terminal
		// patrol variants receive childIds, and a type matching no branch produces no upload and
		// no broadcast.
		if (businessType.equals(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)) {
			initPhotoReportSDCard(uuid, childIds);
		} else if (businessType.equals(FindConstant.ASSOCIATED_FILE_SIGN_IN)) {
			initSignInSDCard(uuid);
		} else if (businessType.equals(FindConstant.ASSOCIATED_FILE_TASK_CREATE)) {

		} else if (businessType.equals(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION)) {
			initTerminalSupervisionSDCard(uuid);
		} else if (businessType.equals(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL)) {
			initTerminalPatrolSDCard(uuid, childIds);
		}
	}


	/**
	 * Routes a stored row to its business-specific upload by comparing getBusinessType with the
	 * five constants in turn; a type matching none starts nothing.
	 */
	private void handlerAssociatedFile(AssociatedFileModel associatedFileModel) {
		if (associatedFileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)) {
			initPhotoReport(associatedFileModel);
		} else if (associatedFileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_SIGN_IN)) {
			initSignIn(associatedFileModel);
		} else if (associatedFileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TASK_CREATE)) {
			initTaskCreate(associatedFileModel);
		} else if (associatedFileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION)) {
			initTerminalSupervision(associatedFileModel);
		} else if (associatedFileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL)) {
			initTerminalPatrol(associatedFileModel);
		}
	}

	/**
	 * 创建任务
	 *
	 * @param associatedFileModel
	 */
	private void initTaskCreate(final AssociatedFileModel associatedFileModel) {
		// Uploads the task's files, then links them to the task. Each file the uploader reports as
		// done goes through taskRelation, which posts its media id with finishUpload=0. When the
		// uploader finishes with no error models and no damage, all success media ids are joined
		// and posted once more with finishUpload=1.
		LogUtils.d(TAG, "start task create");
		final List<MyFileModel> myFileModels = AssociatedFileHelper.getNewInstance(mContext).getTaskUploadFileModels(associatedFileModel);
		// The logged-in user's id keys the resumable uploader; with no login model the record
		// fails at once in the else branch.
		LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (loginModel != null) {
			final BreakPointUpload breakPointUpload = new BreakPointUpload(mContext, loginModel.getId());
			breakPointUpload.setOnBreakPointUploadListener(new BreakPointUpload.OnBreakPointUploadListener() {
				// Fires for each uploaded file; the try count for linking that file starts at 1.
				@Override
				public void onSuccess(BreakPointModel breakPointModel, String mediaId) {
					taskRelation(associatedFileModel, breakPointModel, 1);
				}

				// One failed file upload ends the whole record: its uuid leaves the upload cache
				// and result 999 is broadcast with the business type and uuid.
				@Override
				public void onFailure(BreakPointModel breakPointModel) {
					LogUtils.i("file upload tryAgain error");
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());

					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}

				@Override
				public void onFinish() {

					// The final post needs an empty error list and a damage check that now returns
					// false; if either condition fails, the record ends with 999.
					if (breakPointUpload.getErrorModels().isEmpty()
							&& !AssociatedFileHelper.getNewInstance(mContext).isAssociatedFileDamage(associatedFileModel.getUuid(), associatedFileModel.getBusinessType(), false, null)) {
						List<MyFileModel> models = breakPointUpload.getSuccessModels();
						// Joins the success media ids in list order, placing a comma only between
						// ids: ids a, b, c become "a,b,c", and an empty success list sends an
						// empty string.
						String mediaIds = "";
						for (MyFileModel item : models) {
							mediaIds += (TextUtils.isEmpty(mediaIds) ? item.getMediaId() : ("," + item.getMediaId()));
						}

						// No BreakPointModel is passed because the final branch of doTaskCreate
						// never reads that argument.
						doTaskCreate(associatedFileModel, mediaIds, true, null, 1);
					} else {
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					}
				}
			});
			// Starts the upload; results come back only through the listener set above.
			breakPointUpload.upload(myFileModels);
		} else {
			LogUtils.i("loginModel null");
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
		}
	}

	private void initSignIn(final AssociatedFileModel associatedFileModel) {
		// Same upload-then-link flow as initTaskCreate, using the sign-in file list, signRelation
		// for each uploaded file and doSignIn for the final post.
		LogUtils.d(TAG, "start sign in");
		final List<MyFileModel> myFileModels = AssociatedFileHelper.getNewInstance(mContext).getSignUploadFileModels(associatedFileModel);
		LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (loginModel != null) {
			final BreakPointUpload breakPointUpload = new BreakPointUpload(mContext, loginModel.getId());
			breakPointUpload.setOnBreakPointUploadListener(new BreakPointUpload.OnBreakPointUploadListener() {
				@Override
				public void onSuccess(BreakPointModel breakPointModel, String mediaId) {
					// Each uploaded sign-in file is queued and linked through signRelation with a
					// fresh try count.
					signRelation(associatedFileModel, breakPointModel, 1);
				}

				@Override
				public void onFailure(BreakPointModel breakPointModel) {
					LogUtils.i("file upload tryAgain error");
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}

				@Override
				public void onFinish() {

					// As in the task flow, the final call requires no upload errors and a damage
					// check that now returns false.
					if (breakPointUpload.getErrorModels().isEmpty()
							&& !AssociatedFileHelper.getNewInstance(mContext).isAssociatedFileDamage(associatedFileModel.getUuid(), associatedFileModel.getBusinessType(), false, null)) {
						List<MyFileModel> models = breakPointUpload.getSuccessModels();
						String mediaIds = "";
						for (MyFileModel item : models) {
							mediaIds += (TextUtils.isEmpty(mediaIds) ? item.getMediaId() : ("," + item.getMediaId()));
						}
						// The final sign-in post carries all comma-joined media ids with
						// finishUpload=1.
						doSignIn(associatedFileModel, mediaIds, true, null, 1);
					} else {
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					}
				}
			});
			breakPointUpload.upload(myFileModels);
		} else {
			LogUtils.i("loginModel null");
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
		}
	}

	/**
	 * SDCard - 签到
	 *
	 * @param uuid
	 */
	private void initSignInSDCard(String uuid) {
		// Storage-based records have no stored row, so a bare model is built holding only the uuid
		// and the business type. Its JSON data and client id are never set here.
		final AssociatedFileModel associatedFileModel = new AssociatedFileModel();
		associatedFileModel.setUuid(uuid);
		associatedFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_SIGN_IN);

		LogUtils.d(TAG, "start sdcard sign in");
		// The files to upload are found through the helper's storage lookup by uuid alone.
		final List<MyFileModel> myFileModels = AssociatedFileHelper.getNewInstance(mContext).getSDCardUploadFileModels(uuid);
		LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (loginModel != null) {
			final BreakPointUpload breakPointUpload = new BreakPointUpload(mContext, loginModel.getId());
			breakPointUpload.setOnBreakPointUploadListener(new BreakPointUpload.OnBreakPointUploadListener() {
				@Override
				public void onSuccess(BreakPointModel breakPointModel, String mediaId) {
					signRelation(associatedFileModel, breakPointModel, 1);
				}

				@Override
				public void onFailure(BreakPointModel breakPointModel) {
					LogUtils.i("file upload tryAgain error");
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}

				@Override
				public void onFinish() {
					// Unlike the stored-row variant, the final post here depends only on the
					// uploader's error list; no damage check is made.
					if (breakPointUpload.getErrorModels().isEmpty()) {
						List<MyFileModel> models = breakPointUpload.getSuccessModels();
						String mediaIds = "";
						for (MyFileModel item : models) {
							mediaIds += (TextUtils.isEmpty(mediaIds) ? item.getMediaId() : ("," + item.getMediaId()));
						}
						doSignIn(associatedFileModel, mediaIds, true, null, 1);
					} else {
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					}
				}
			});
			breakPointUpload.upload(myFileModels);
		} else {
			LogUtils.i("loginModel null");
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
		}
	}

	/**
	 * 后台 - 终端分析
	 *
	 * @param associatedFileModel
	 */
	private void initTerminalPatrol(final AssociatedFileModel associatedFileModel) {
		// Sends terminal patrol images. Per-image details are parsed into detailList once, and
		// that same list object is shared by every relation call and post for this record. The
		// relation calls write media ids into its items, and the finish step removes items.
		LogUtils.d(TAG, "start terminal patrol report");
		Gson gson = new Gson();
		// getJsonData must hold a JSON array of image report objects; Gson returns null for null
		// or empty text.
		final List<ImageReportUploadModel> detailList = gson.fromJson(associatedFileModel.getJsonData(),
				new TypeToken<List<ImageReportUploadModel>>() {
				}.getType());
		final List<MyFileModel> myFileModels = AssociatedFileHelper.getNewInstance(mContext).getTerminalPatrolFileModels(associatedFileModel);
		LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (loginModel != null) {
			final BreakPointUpload breakPointUpload = new BreakPointUpload(mContext, loginModel.getId());
			breakPointUpload.setOnBreakPointUploadListener(new BreakPointUpload.OnBreakPointUploadListener() {
				@Override
				public void onSuccess(BreakPointModel breakPointModel, String mediaId) {
					// Each uploaded file is matched against detailList in terminalPatrolRelation
					// and linked as a one-item JSON array.
					terminalPatrolRelation(associatedFileModel, breakPointModel, detailList, 1);
				}

				@Override
				public void onFailure(BreakPointModel breakPointModel) {
					LogUtils.i("file upload tryAgain error");
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}

				@Override
				public void onFinish() {
					// Final call only with no upload errors and a damage check that now returns
					// false.
					if (breakPointUpload.getErrorModels().isEmpty()
							&& !AssociatedFileHelper.getNewInstance(mContext).isAssociatedFileDamage(associatedFileModel.getUuid(), associatedFileModel.getBusinessType(), false, null)) {
						List<MyFileModel> models = breakPointUpload.getSuccessModels();
						// Prunes and fills detailList. Items with no file path are removed. Each
						// remaining item takes the media id of the success model with the same
						// fileUuid, and keeps its earlier media id if none match. Example: items
						// with paths p1, empty and p3 leave two items, each carrying its matched
						// media id.
						Iterator<ImageReportUploadModel> iterator = detailList.iterator();
						while (iterator.hasNext()) {
							ImageReportUploadModel item = iterator.next();
							if (!TextUtils.isEmpty(item.getFilePath())) {
								for (MyFileModel model : models) {
									if (model.getFileUuid().equals(item.getFileUuid())) {
										item.setMediaId(model.getMediaId());
									}
								}
							} else {
								iterator.remove();
							}
						}

						// The whole pruned list is serialised for the final call, whereas the
						// per-file calls send a one-element array.
						Gson gson = new Gson();
						doTerminalPatrolUploadImage(associatedFileModel, gson.toJson(detailList), detailList, true, null, 1);
					} else {
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					}
				}
			});
			breakPointUpload.upload(myFileModels);
		} else {
			LogUtils.i("loginModel null");
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
		}
	}

	private void initTerminalPatrolSDCard(String uuid, List<String> businessUuid) {
		// Builds a uuid-only patrol model. The helper builds the file list from storage and
		// detailList from the child ids and that file list; the businessUuid parameter receives
		// the childIds extra.
		final AssociatedFileModel associatedFileModel = new AssociatedFileModel();
		associatedFileModel.setUuid(uuid);
		associatedFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL);
		LogUtils.d(TAG, "start terminal patrol report");
		final List<MyFileModel> myFileModels = AssociatedFileHelper.getNewInstance(mContext).getSDCardUploadFileModels(uuid);
		final List<ImageReportUploadModel> detailList = AssociatedFileHelper.getNewInstance(mContext).getSDCardTerminalPatrolModels(uuid, businessUuid, myFileModels);
		LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (loginModel != null) {
			final BreakPointUpload breakPointUpload = new BreakPointUpload(mContext, loginModel.getId());
			breakPointUpload.setOnBreakPointUploadListener(new BreakPointUpload.OnBreakPointUploadListener() {
				@Override
				public void onSuccess(BreakPointModel breakPointModel, String mediaId) {
					// Per-file linking uses the detailList built from storage, so media ids set by
					// the relation calls land in that list.
					terminalPatrolRelation(associatedFileModel, breakPointModel, detailList, 1);
				}

				@Override
				public void onFailure(BreakPointModel breakPointModel) {
					LogUtils.i("file upload tryAgain error");
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}

				@Override
				public void onFinish() {
					// Only the uploader's error list gates the final call here; no damage check is
					// made for storage-based records.
					if (breakPointUpload.getErrorModels().isEmpty()) {
						List<MyFileModel> models = breakPointUpload.getSuccessModels();
						// Same pruning as the stored-row variant: items without a path are
						// dropped, and the rest take matching media ids.
						Iterator<ImageReportUploadModel> iterator = detailList.iterator();
						while (iterator.hasNext()) {
							ImageReportUploadModel item = iterator.next();
							if (!TextUtils.isEmpty(item.getFilePath())) {
								for (MyFileModel model : models) {
									if (model.getFileUuid().equals(item.getFileUuid())) {
										item.setMediaId(model.getMediaId());
									}
								}
							} else {
								iterator.remove();
							}
						}

						Gson gson = new Gson();
						doTerminalPatrolUploadImage(associatedFileModel, gson.toJson(detailList), detailList, true, null, 1);
					} else {
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					}
				}
			});
			breakPointUpload.upload(myFileModels);
		} else {
			LogUtils.i("loginModel null");
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
		}
	}

	private void initPhotoReport(final AssociatedFileModel associatedFileModel) {
		// Photo reports follow the patrol flow, with photoRelation for each file. Both the
		// intermediate and the final posts go through doTerminalImageUploadImage, which sends the
		// record id under "uuid" and the details under "dataJson".
		LogUtils.d(TAG, "start photo report");
		Gson gson = new Gson();
		// The row's JSON data must be an array of image report objects; the parsed list is shared
		// with every relation call for this record.
		final List<ImageReportUploadModel> detailList = gson.fromJson(associatedFileModel.getJsonData(),
				new TypeToken<List<ImageReportUploadModel>>() {
				}.getType());
		final List<MyFileModel> myFileModels = AssociatedFileHelper.getNewInstance(mContext).getPhotoUploadFileModels(associatedFileModel);
		LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (loginModel != null) {
			final BreakPointUpload breakPointUpload = new BreakPointUpload(mContext, loginModel.getId());
			breakPointUpload.setOnBreakPointUploadListener(new BreakPointUpload.OnBreakPointUploadListener() {
				@Override
				public void onSuccess(BreakPointModel breakPointModel, String mediaId) {
					// Each uploaded photo goes through photoRelation with the shared detailList
					// and a try count of 1.
					photoRelation(associatedFileModel, breakPointModel, detailList, 1);
				}

				@Override
				public void onFailure(BreakPointModel breakPointModel) {
					LogUtils.i("file upload tryAgain error");
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}

				@Override
				public void onFinish() {
					// The final call needs no upload errors and a damage check that now returns
					// false; otherwise the record ends with 999.
					if (breakPointUpload.getErrorModels().isEmpty()
							&& !AssociatedFileHelper.getNewInstance(mContext).isAssociatedFileDamage(associatedFileModel.getUuid(), associatedFileModel.getBusinessType(), false, null)) {
						List<MyFileModel> models = breakPointUpload.getSuccessModels();
						// Drops items that have no file path and copies matching media ids from
						// the success models onto the rest, as in the patrol flow.
						Iterator<ImageReportUploadModel> iterator = detailList.iterator();
						while (iterator.hasNext()) {
							ImageReportUploadModel item = iterator.next();
							if (!TextUtils.isEmpty(item.getFilePath())) {
								for (MyFileModel model : models) {
									if (model.getFileUuid().equals(item.getFileUuid())) {
										item.setMediaId(model.getMediaId());
									}
								}
							} else {
								iterator.remove();
							}
						}

						Gson gson = new Gson();
						// Sends the pruned list as the closing call with finishUpload=1.
						doTerminalImageUploadImage(associatedFileModel, gson.toJson(detailList), detailList, true, null, 1);
					} else {
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					}
				}
			});
			breakPointUpload.upload(myFileModels);
		} else {
			LogUtils.i("loginModel null");
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
		}
	}

	private void initPhotoReportSDCard(String uuid, List<String> businessUuid) {
		// Builds a uuid-only photo report model. detailList comes from the helper, using the child
		// ids passed in as businessUuid and the storage file list.
		final AssociatedFileModel associatedFileModel = new AssociatedFileModel();
		associatedFileModel.setUuid(uuid);
		associatedFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT);

		LogUtils.d(TAG, "start photo sdcard report");
		final List<MyFileModel> myFileModels = AssociatedFileHelper.getNewInstance(mContext).getSDCardUploadFileModels(uuid);
		final List<ImageReportUploadModel> detailList = AssociatedFileHelper.getNewInstance(mContext).getSDCardPhotoDataModels(uuid, businessUuid, myFileModels);
		LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (loginModel != null) {
			final BreakPointUpload breakPointUpload = new BreakPointUpload(mContext, loginModel.getId());
			breakPointUpload.setOnBreakPointUploadListener(new BreakPointUpload.OnBreakPointUploadListener() {
				@Override
				public void onSuccess(BreakPointModel breakPointModel, String mediaId) {
					// Uploaded files are linked one at a time through photoRelation, which sets
					// media ids on the shared detailList.
					photoRelation(associatedFileModel, breakPointModel, detailList, 1);
				}

				@Override
				public void onFailure(BreakPointModel breakPointModel) {
					LogUtils.i("file upload tryAgain error");
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}

				@Override
				public void onFinish() {
					// Storage-based photo reports skip the damage check; only upload errors block
					// the final call.
					if (breakPointUpload.getErrorModels().isEmpty()) {
						List<MyFileModel> models = breakPointUpload.getSuccessModels();
						Iterator<ImageReportUploadModel> iterator = detailList.iterator();
						while (iterator.hasNext()) {
							ImageReportUploadModel item = iterator.next();
							if (!TextUtils.isEmpty(item.getFilePath())) {
								for (MyFileModel model : models) {
									if (model.getFileUuid().equals(item.getFileUuid())) {
										item.setMediaId(model.getMediaId());
									}
								}
							} else {
								iterator.remove();
							}
						}

						Gson gson = new Gson();
						// The closing call carries the pruned detail list as JSON with
						// finishUpload=1.
						doTerminalImageUploadImage(associatedFileModel, gson.toJson(detailList), detailList, true, null, 1);
					} else {
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					}
				}
			});
			breakPointUpload.upload(myFileModels);
		} else {
			LogUtils.i("loginModel null");
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
		}
	}

	private void initTerminalSupervision(final AssociatedFileModel associatedFileModel) {
		// Supervision sends comma-joined media ids, like task and sign-in. Each file is linked
		// through terminalSupervisionRelation, and the last step is a final
		// doTerminalSupervisionImage call.
		LogUtils.d(TAG, "start terminal supervision");
		final List<MyFileModel> myFileModels = AssociatedFileHelper.getNewInstance(mContext).getTerminalSupervisionFileModels(associatedFileModel);
		LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (loginModel != null) {
			final BreakPointUpload breakPointUpload = new BreakPointUpload(mContext, loginModel.getId());
			breakPointUpload.setOnBreakPointUploadListener(new BreakPointUpload.OnBreakPointUploadListener() {
				@Override
				public void onSuccess(BreakPointModel breakPointModel, String mediaId) {
					// Each uploaded file starts its own linking attempt with a try count of 1.
					terminalSupervisionRelation(associatedFileModel, breakPointModel, 1);
				}

				@Override
				public void onFailure(BreakPointModel breakPointModel) {
					LogUtils.i("file upload tryAgain error");
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}

				@Override
				public void onFinish() {
					// Upload errors or a remaining damage report end the record with 999 instead
					// of a final post.
					if (breakPointUpload.getErrorModels().isEmpty()
							&& !AssociatedFileHelper.getNewInstance(mContext).isAssociatedFileDamage(associatedFileModel.getUuid(), associatedFileModel.getBusinessType(), false, null)) {
						List<MyFileModel> models = breakPointUpload.getSuccessModels();
						// Builds "a,b,c" from ids a, b, c, with commas only between ids.
						String mediaIds = "";
						for (MyFileModel item : models) {
							mediaIds += (TextUtils.isEmpty(mediaIds) ? item.getMediaId() : ("," + item.getMediaId()));
						}
						doTerminalSupervisionImage(associatedFileModel, mediaIds, true, null, 1);
					} else {
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					}
				}
			});
			breakPointUpload.upload(myFileModels);
		} else {
			LogUtils.i("loginModel null");
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
		}
	}

	private void initTerminalSupervisionSDCard(String uuid) {
		// Builds a uuid-only supervision model and uploads whatever files the helper finds on
		// storage for that uuid.
		final AssociatedFileModel associatedFileModel = new AssociatedFileModel();
		associatedFileModel.setUuid(uuid);
		associatedFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION);
		LogUtils.d(TAG, "start sdcard terminal supervision");
		final List<MyFileModel> myFileModels = AssociatedFileHelper.getNewInstance(mContext).getSDCardUploadFileModels(uuid);
		LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
		if (loginModel != null) {
			final BreakPointUpload breakPointUpload = new BreakPointUpload(mContext, loginModel.getId());
			breakPointUpload.setOnBreakPointUploadListener(new BreakPointUpload.OnBreakPointUploadListener() {
				@Override
				public void onSuccess(BreakPointModel breakPointModel, String mediaId) {
					terminalSupervisionRelation(associatedFileModel, breakPointModel, 1);
				}

				@Override
				public void onFailure(BreakPointModel breakPointModel) {
					LogUtils.i("file upload tryAgain error");
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}

				@Override
				public void onFinish() {
					// Only the uploader's error list gates the final supervision post for
					// storage-based records.
					if (breakPointUpload.getErrorModels().isEmpty()) {
						List<MyFileModel> models = breakPointUpload.getSuccessModels();
						String mediaIds = "";
						for (MyFileModel item : models) {
							mediaIds += (TextUtils.isEmpty(mediaIds) ? item.getMediaId() : ("," + item.getMediaId()));
						}
						doTerminalSupervisionImage(associatedFileModel, mediaIds, true, null, 1);
					} else {
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					}
				}
			});
			breakPointUpload.upload(myFileModels);
		} else {
			LogUtils.i("loginModel null");
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
		}
	}

	private void doTaskCreate(final AssociatedFileModel associatedFileModel, String mediaIds, final boolean isFinishUpload,
							  final BreakPointModel breakPointModel, final int tryNumber) {
		// Posts media ids for a task. With isFinishUpload false this links one file: an accepted
		// response marks the given entry finished, broadcasts progress and returns to taskRelation
		// with the try count reset to 1. A rejected response, an HTTP failure or no network sends
		// taskRelation the same entry with tryNumber + 1. With isFinishUpload true any failure
		// ends the record with 999.
		if (XHttpHelper.checkHttp(mContext)) {
			// Parameters carry the login token; userId is added only when a login model exists.
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList.getFullUrl("/rest/task/add-upload-image-mediaIds.json");
			LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
			if (loginModel != null) {
				params.put("userId", loginModel.getId());
			}
			// The record uuid is sent as the task id.
			params.put("taskId", associatedFileModel.getUuid());
			params.put("mediaIds", mediaIds);
			// finishUpload is 1 for the closing call and 0 for per-file calls, matching
			// isFinishUpload.
			params.put("finishUpload", isFinishUpload ? 1 : 0);
			XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					// A null result from checkError is handled in the else branch below as a
					// rejected response.
					JSONObject result = XHttpHelper.checkError(mContext, responseBody, false);
					if (result != null) {
						if (isFinishUpload) {
							// Final success deletes the stored row by uuid, opening and closing
							// the helper's database around the delete.
							AssociatedFileDBHelper associatedFileDBHelper = AssociatedFileDBHelper.getInstance();
							associatedFileDBHelper.openDatabase();
							associatedFileDBHelper.delByUuid(associatedFileModel.getUuid());
							associatedFileDBHelper.closeDatabase();

							LogUtils.i(TAG + " Success");
							AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
							// Empties the relation list but keeps its key, so a later run for the
							// same uuid starts from an empty list.
							List<BreakPointModel> list = relationMap.get(associatedFileModel.getUuid());
							if (list != null) {
								list.clear();
							}

							// Result 1000 signals completion to listeners of the file-upload
							// action.
							sendResultBroadCast(1000,
									associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
							// Task records then drop the local task by client id and announce that
							// task sync is done.
							sendTaskUploadSuccess(associatedFileModel.getClientId());
						} else {
							// breakPointModel is non-null here, because only taskRelation passes a
							// model with isFinishUpload false. Saving it as finished keeps
							// taskRelation's scan from choosing it again.
							breakPointModel.setIsFinish(1);
							BreakPointDBHelper breakPointDBHelper = BreakPointDBHelper.getInstance();
							breakPointDBHelper.openDatabase();
							breakPointDBHelper.toUpdate(breakPointModel);
							breakPointDBHelper.closeDatabase();

							// Progress text is computed by the helper for this uuid and sent on
							// the progress action.
							sendProgressBroadCast(associatedFileModel.getUuid(),
									AssociatedFileHelper.getNewInstance(mContext).getUploadProgress(associatedFileModel.getUuid()));
							// Null and 1 re-scan the list for the next unfinished file with a
							// fresh try count; if every entry is finished, nothing more is posted
							// from here.
							taskRelation(associatedFileModel, null, 1);
						}
					} else {
						if (isFinishUpload) {
							LogUtils.i(TAG + " Service error");
							AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
							sendResultBroadCast(999,
									associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
						} else {
							// The entry is still unfinished, so taskRelation posts it again. Tries
							// 1, 2 and 3 post, and try 4 hits the limit and ends the record with
							// 999.
							taskRelation(associatedFileModel, null, tryNumber + 1);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					if (isFinishUpload) {
						LogUtils.i(TAG + " error");
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					} else {
						taskRelation(associatedFileModel, null, tryNumber + 1);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} else {
			// When checkHttp reports no usable connection, the same split applies without any
			// request being made.
			if (isFinishUpload) {
				LogUtils.i("internet error");
				AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());

				sendResultBroadCast(999,
						associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
			} else {
				taskRelation(associatedFileModel, null, tryNumber + 1);
			}
		}
	}

	private void doSignIn(final AssociatedFileModel associatedFileModel, String mediaIds, final boolean isFinishUpload,
						  final BreakPointModel breakPointModel, final int tryNumber) {
		// Same contract as doTaskCreate against the sign-in linking endpoint, with the record uuid
		// sent as detailClientId. Retries and continuations go through signRelation.
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList.getFullUrl("/rest/upload/union-business-json-mediaIds.json");
			LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
			if (loginModel != null) {
				params.put("userId", loginModel.getId());
			}
			// The record uuid is sent as detailClientId.
			params.put("detailClientId", associatedFileModel.getUuid());
			params.put("mediaIds", mediaIds);
			params.put("finishUpload", isFinishUpload ? 1 : 0);
			XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					JSONObject result = XHttpHelper.checkError(mContext, responseBody, false);
					if (result != null) {
						if (isFinishUpload) {
							AssociatedFileDBHelper associatedFileDBHelper = AssociatedFileDBHelper.getInstance();
							associatedFileDBHelper.openDatabase();
							// Final success removes the stored row before the cache entry and
							// relation list are cleared.
							associatedFileDBHelper.delByUuid(associatedFileModel.getUuid());
							associatedFileDBHelper.closeDatabase();

							LogUtils.i(TAG + " Success");
							AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
							List<BreakPointModel> list = relationMap.get(associatedFileModel.getUuid());
							if (list != null) {
								list.clear();
							}

							sendResultBroadCast(1000,
									associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
							// Sign-in records then call the helper's deleteAssociatedFile for the
							// record instead of touching the task table.
							AssociatedFileHelper.getNewInstance(mContext).deleteAssociatedFile(associatedFileModel);
						} else {
							// Marks the per-file entry finished and saves it, so signRelation
							// moves on to the next unfinished entry.
							breakPointModel.setIsFinish(1);
							BreakPointDBHelper breakPointDBHelper = BreakPointDBHelper.getInstance();
							breakPointDBHelper.openDatabase();
							breakPointDBHelper.toUpdate(breakPointModel);
							breakPointDBHelper.closeDatabase();

							sendProgressBroadCast(associatedFileModel.getUuid(),
									AssociatedFileHelper.getNewInstance(mContext).getUploadProgress(associatedFileModel.getUuid()));
							// Continues with the next unfinished sign-in entry, starting its try
							// count at 1.
							signRelation(associatedFileModel, null, 1);
						}
					} else {
						if (isFinishUpload) {
							LogUtils.i(TAG + " Service error");
							AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
							sendResultBroadCast(999,
									associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
						} else {
							// A rejected per-file post re-sends the same entry with the try count
							// raised; after three tries the record ends with 999.
							signRelation(associatedFileModel, null, tryNumber + 1);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					if (isFinishUpload) {
						LogUtils.i(TAG + " error");
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					} else {
						// HTTP failure on a per-file call retries through signRelation with
						// tryNumber + 1.
						signRelation(associatedFileModel, null, tryNumber + 1);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} else {
			if (isFinishUpload) {
				LogUtils.i("internet error");
				AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());

				sendResultBroadCast(999,
						associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
			} else {
				// With no connection, a per-file call still counts as a try, so three offline
				// attempts end the record.
				signRelation(associatedFileModel, null, tryNumber + 1);
			}
		}
	}

	private void doTerminalImageUploadImage(final AssociatedFileModel associatedFileModel, String dataJson,
											final List<ImageReportUploadModel> detailList, final boolean isFinishUpload,
											final BreakPointModel breakPointModel, final int tryNumber) {
		// Same contract, but the payload is JSON in dataJson: a one-element array for a per-file
		// call, or the pruned full detail list for the final call. Retries and continuations go
		// back through photoRelation with the shared detailList.
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList.getFullUrl("/rest/terminal/add-upload-image-mediaIds.json");
			LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
			if (loginModel != null) {
				params.put("userId", loginModel.getId());
			}
			// The record uuid is sent under "uuid" for this endpoint.
			params.put("uuid", associatedFileModel.getUuid());
			params.put("dataJson", dataJson);
			params.put("finishUpload", isFinishUpload ? 1 : 0);
			XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					JSONObject result = XHttpHelper.checkError(mContext, responseBody, false);
					if (result != null) {
						if (isFinishUpload) {
							// Closing success deletes the stored row, clears the cache entry and
							// relation list, broadcasts 1000 and asks the helper to delete the
							// record's files.
							AssociatedFileDBHelper associatedFileDBHelper = AssociatedFileDBHelper.getInstance();
							associatedFileDBHelper.openDatabase();
							associatedFileDBHelper.delByUuid(associatedFileModel.getUuid());
							associatedFileDBHelper.closeDatabase();

							LogUtils.i(TAG + " Success");
							AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
							List<BreakPointModel> list = relationMap.get(associatedFileModel.getUuid());
							if (list != null) {
								list.clear();
							}

							sendResultBroadCast(1000,
									associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
							AssociatedFileHelper.getNewInstance(mContext).deleteAssociatedFile(associatedFileModel);
						} else {
							// Marks the linked photo entry finished so photoRelation picks the
							// next one.
							breakPointModel.setIsFinish(1);
							BreakPointDBHelper breakPointDBHelper = BreakPointDBHelper.getInstance();
							breakPointDBHelper.openDatabase();
							breakPointDBHelper.toUpdate(breakPointModel);
							breakPointDBHelper.closeDatabase();

							sendProgressBroadCast(associatedFileModel.getUuid(),
									AssociatedFileHelper.getNewInstance(mContext).getUploadProgress(associatedFileModel.getUuid()));
							// photoRelation finds the next unfinished entry and matches it to its
							// detail item again.
							photoRelation(associatedFileModel, null, detailList, 1);
						}
					} else {
						if (isFinishUpload) {
							LogUtils.i(TAG + " Service error");
							AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
							sendResultBroadCast(999,
									associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
						} else {
							// A rejected per-file post retries the same entry with tryNumber + 1;
							// try 4 ends the record.
							photoRelation(associatedFileModel, null, detailList, tryNumber + 1);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					if (isFinishUpload) {
						LogUtils.i(TAG + " error");
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					} else {
						photoRelation(associatedFileModel, null, detailList, tryNumber + 1);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} else {
			if (isFinishUpload) {
				LogUtils.i("internet error");
				AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());

				sendResultBroadCast(999,
						associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
			} else {
				// No connection counts as a failed try for per-file calls and as a final failure
				// for the closing call.
				photoRelation(associatedFileModel, null, detailList, tryNumber + 1);
			}
		}
	}

	private void doTerminalPatrolUploadImage(final AssociatedFileModel associatedFileModel, String dataJson,
											 final List<ImageReportUploadModel> detailList, final boolean isFinishUpload,
											 final BreakPointModel breakPointModel, final int tryNumber) {
		// Same contract for terminal patrol, with the record uuid sent as detailClientId and the
		// JSON payload sent as mediaJson. Retries and continuations go through
		// terminalPatrolRelation.
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList.getFullUrl("/rest/upload/union-business-json-mediaIds-new.json");
			LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
			if (loginModel != null) {
				params.put("userId", loginModel.getId());
			}
			params.put("detailClientId", associatedFileModel.getUuid());
			// The payload is a one-element array for per-file calls, or the pruned detail list for
			// the closing call.
			params.put("mediaJson", dataJson);
			params.put("finishUpload", isFinishUpload ? 1 : 0);
			XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					JSONObject result = XHttpHelper.checkError(mContext, responseBody, false);
					if (result != null) {
						if (isFinishUpload) {
							// Closing success removes the stored row, the cache entry and the
							// relation list, then deletes the record's files through the helper.
							AssociatedFileDBHelper associatedFileDBHelper = AssociatedFileDBHelper.getInstance();
							associatedFileDBHelper.openDatabase();
							associatedFileDBHelper.delByUuid(associatedFileModel.getUuid());
							associatedFileDBHelper.closeDatabase();

							LogUtils.i(TAG + " Success");
							AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
							List<BreakPointModel> list = relationMap.get(associatedFileModel.getUuid());
							if (list != null) {
								list.clear();
							}

							sendResultBroadCast(1000,
									associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
							AssociatedFileHelper.getNewInstance(mContext).deleteAssociatedFile(associatedFileModel);
						} else {
							// Saves the entry as finished so terminalPatrolRelation skips it next
							// time.
							breakPointModel.setIsFinish(1);
							BreakPointDBHelper breakPointDBHelper = BreakPointDBHelper.getInstance();
							breakPointDBHelper.openDatabase();
							breakPointDBHelper.toUpdate(breakPointModel);
							breakPointDBHelper.closeDatabase();

							sendProgressBroadCast(associatedFileModel.getUuid(),
									AssociatedFileHelper.getNewInstance(mContext).getUploadProgress(associatedFileModel.getUuid()));
							// Moves on to the next unfinished patrol entry with a fresh try count.
							terminalPatrolRelation(associatedFileModel, null, detailList, 1);
						}
					} else {
						if (isFinishUpload) {
							LogUtils.i(TAG + " Service error");
							AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
							sendResultBroadCast(999,
									associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
						} else {
							// Retries the same patrol entry; three tries are allowed before the
							// record ends with 999.
							terminalPatrolRelation(associatedFileModel, null, detailList, tryNumber + 1);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					if (isFinishUpload) {
						LogUtils.i(TAG + " error");
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					} else {
						terminalPatrolRelation(associatedFileModel, null, detailList, tryNumber + 1);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} else {
			if (isFinishUpload) {
				LogUtils.i("internet error");
				AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());

				sendResultBroadCast(999,
						associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
			} else {
				// Offline per-file calls are retried like failed requests, raising the try count
				// each time.
				terminalPatrolRelation(associatedFileModel, null, detailList, tryNumber + 1);
			}
		}
	}

	private void doTerminalSupervisionImage(final AssociatedFileModel associatedFileModel, String mediaIds, final boolean isFinishUpload,
											final BreakPointModel breakPointModel, final int tryNumber) {
		// Same contract for terminal supervision, with the record uuid sent as businessUuid and
		// media ids sent as a comma-joined string. Retries and continuations go through
		// terminalSupervisionRelation.
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList.getFullUrl("/rest/tsupload/union-business-json-mediaIds.json");
			LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
			if (loginModel != null) {
				params.put("userId", loginModel.getId());
			}
			// The record uuid is sent under "businessUuid" for this endpoint.
			params.put("businessUuid", associatedFileModel.getUuid());
			params.put("mediaIds", mediaIds);
			params.put("finishUpload", isFinishUpload ? 1 : 0);
			XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					JSONObject result = XHttpHelper.checkError(mContext, responseBody, false);
					if (result != null) {
						if (isFinishUpload) {
							// Closing success deletes the stored row and clears the record's cache
							// entry and relation list before broadcasting 1000.
							AssociatedFileDBHelper associatedFileDBHelper = AssociatedFileDBHelper.getInstance();
							associatedFileDBHelper.openDatabase();
							associatedFileDBHelper.delByUuid(associatedFileModel.getUuid());
							associatedFileDBHelper.closeDatabase();

							LogUtils.i(TAG + " Success");
							AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
							List<BreakPointModel> list = relationMap.get(associatedFileModel.getUuid());
							if (list != null) {
								list.clear();
							}

							sendResultBroadCast(1000,
									associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
							AssociatedFileHelper.getNewInstance(mContext).deleteAssociatedFile(associatedFileModel);
						} else {
							// Persists the finished flag for the linked file so the scan in
							// terminalSupervisionRelation passes over it.
							breakPointModel.setIsFinish(1);
							BreakPointDBHelper breakPointDBHelper = BreakPointDBHelper.getInstance();
							breakPointDBHelper.openDatabase();
							breakPointDBHelper.toUpdate(breakPointModel);
							breakPointDBHelper.closeDatabase();

							sendProgressBroadCast(associatedFileModel.getUuid(),
									AssociatedFileHelper.getNewInstance(mContext).getUploadProgress(associatedFileModel.getUuid()));
							// Continues with the next unfinished supervision entry, starting at
							// try 1.
							terminalSupervisionRelation(associatedFileModel, null, 1);
						}
					} else {
						if (isFinishUpload) {
							LogUtils.i(TAG + " Service error");
							AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
							sendResultBroadCast(999,
									associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
						} else {
							// Re-posts the same entry with the try count raised; try 4 is refused
							// and ends the record.
							terminalSupervisionRelation(associatedFileModel, null, tryNumber + 1);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					if (isFinishUpload) {
						LogUtils.i(TAG + " error");
						AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
						sendResultBroadCast(999,
								associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
					} else {
						terminalSupervisionRelation(associatedFileModel, null, tryNumber + 1);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} else {
			if (isFinishUpload) {
				LogUtils.i("internet error");
				AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
				sendResultBroadCast(999,
						associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
			} else {
				// Without a connection the per-file call counts as a failed try and is retried
				// through terminalSupervisionRelation.
				terminalSupervisionRelation(associatedFileModel, null, tryNumber + 1);
			}
		}
	}

	/**
	 * Publishes an outcome on the file-upload action: 998 when a single-file request starts, 1000
	 * on final success, 999 on failure. The business type travels as a String under "type", while
	 * onStartCommand reads "type" as an int from its own start intents.
	 */
	private void sendResultBroadCast(int result, String businessType, String uuid) {
		Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD);
		intent.putExtra("result", result);
		intent.putExtra("type", businessType);
		intent.putExtra("uuid", uuid);
		sendBroadcast(intent);
	}

	/**
	 * Progress goes out as a String under "result", unlike the int "result" that
	 * sendResultBroadCast puts on the other action.
	 */
	private void sendProgressBroadCast(String uuid, String uploadProgress) {
		Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_PROGRESS);
		intent.putExtra("uuid", uuid);
		intent.putExtra("result", uploadProgress);
		sendBroadcast(intent);
	}

	/**
	 * With a non-empty client id, deletes the local task by that id and calls clearDB on the
	 * helper. The task-sync-done broadcast with isUploadSuccess true is sent in every case.
	 */
	private void sendTaskUploadSuccess(String clientId) {
		if (!TextUtils.isEmpty(clientId)) {
			TaskLocalDBHelper taskLocalDBHelper = TaskLocalDBHelper.getInstance();
			taskLocalDBHelper.openDatabase();
			taskLocalDBHelper.delByClientTaskId(clientId);
			taskLocalDBHelper.clearDB();
		}
		Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_TASK_SYNC_DONE);
		intent.putExtra("isUploadSuccess", true);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Per-file linking driver for tasks. It gives up once tryNumber exceeds 3, makes sure the
	 * record has a list in relationMap and appends the reported upload unless an entry with the
	 * same fileUuid is already there. It then posts the first entry still marked unfinished; for
	 * example, with A finished and B unfinished it posts B, and a repeat report for B's file adds
	 * nothing.
	 */
	private void taskRelation(AssociatedFileModel associatedFileModel, BreakPointModel breakPointModel, int tryNumber) {
		// Attempts are numbered from 1, so a per-file post is tried at most three times before the
		// record ends with 999.
		if (tryNumber > 3) {
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
			return;
		}

		List<BreakPointModel> list = relationMap.get(associatedFileModel.getUuid());
		if (list == null) {
			list = new ArrayList<BreakPointModel>();
			relationMap.put(associatedFileModel.getUuid(), list);
		}

		if (breakPointModel != null) {
			boolean isExits = false;
			for (BreakPointModel item : list) {
				if (item.getFileUuid().equals(breakPointModel.getFileUuid())) {
					isExits = true;
				}
			}

			if (!isExits) {
				list.add(breakPointModel);
			}
		}

		// Posts one entry at a time; the chain continues from that post's callback, which calls
		// back into this method.
		for (BreakPointModel item : list) {
			if (item.getIsFinish() == 0) {
				doTaskCreate(associatedFileModel, item.getMediaId(), false, item, tryNumber);
				break;
			}
		}
	}


	/**
	 * Same driver as taskRelation for sign-ins, except a reported upload is appended without first
	 * looking for an entry with the same file uuid.
	 */
	private void signRelation(AssociatedFileModel associatedFileModel, BreakPointModel breakPointModel, int tryNumber) {
		if (tryNumber > 3) {
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
			return;
		}

		List<BreakPointModel> list = relationMap.get(associatedFileModel.getUuid());
		if (list == null) {
			list = new ArrayList<BreakPointModel>();
			relationMap.put(associatedFileModel.getUuid(), list);
		}

		if (breakPointModel != null) {
			list.add(breakPointModel);
		}

		// Only the first unfinished entry is posted on each call; later entries wait for that
		// post's callback.
		for (BreakPointModel item : list) {
			if (item.getIsFinish() == 0) {
				doSignIn(associatedFileModel, item.getMediaId(), false, item, tryNumber);
				break;
			}
		}
	}

	/**
	 * For photo reports, the first unfinished entry is matched to the detail item whose fileUuid
	 * equals the entry's file model uuid, skipping items with no file path. The match takes the
	 * entry's media id and is posted alone as a one-element JSON array. If nothing matches, or the
	 * match has an empty fileUuid, the record ends with 999.
	 */
	private void photoRelation(AssociatedFileModel associatedFileModel, BreakPointModel breakPointModel,
							   List<ImageReportUploadModel> detailList, int tryNumber) {
		if (tryNumber > 3) {
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
			return;
		}

		List<BreakPointModel> list = relationMap.get(associatedFileModel.getUuid());
		if (list == null) {
			list = new ArrayList<BreakPointModel>();
			relationMap.put(associatedFileModel.getUuid(), list);
		}

		// The new upload is appended without a duplicate check, so each call to this method with a
		// non-null model adds one entry.
		if (breakPointModel != null) {
			list.add(breakPointModel);
		}

		for (BreakPointModel item : list) {
			if (item.getIsFinish() == 0) {
				ImageReportUploadModel imageReportUploadModel = null;
				// Writing the media id here also changes the shared detailList, so the final post
				// later sees it. If several items share the file uuid, each takes the media id and
				// the last one is posted.
				for (ImageReportUploadModel imageReportItem : detailList) {
					if (!TextUtils.isEmpty(imageReportItem.getFilePath())) {
						if (item.getFileModel().getFileUuid().equals(imageReportItem.getFileUuid())) {
							imageReportItem.setMediaId(item.getMediaId());
							imageReportUploadModel = imageReportItem;
						}
					}
				}

				if (imageReportUploadModel != null && !TextUtils.isEmpty(imageReportUploadModel.getFileUuid())) {
					Gson jsonData = new Gson();
					// Wraps the single item in brackets by hand; for an item X the payload is [X],
					// the same array shape the final call sends for the whole list.
					String json = "[" + jsonData.toJson(imageReportUploadModel) + "]";
					doTerminalImageUploadImage(associatedFileModel, json, detailList, false, item, tryNumber);
				} else {
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}
				// Returns after handling the first unfinished entry, whether it was posted or the
				// record was failed.
				return;
			}
		}
	}

	/**
	 * Patrol counterpart of photoRelation. The first unfinished entry is matched to its detail
	 * item by file uuid, and that item is posted alone through doTerminalPatrolUploadImage. No
	 * matching item ends the record with 999.
	 */
	private void terminalPatrolRelation(AssociatedFileModel associatedFileModel, BreakPointModel breakPointModel,
										List<ImageReportUploadModel> detailList, int tryNumber) {
		if (tryNumber > 3) {
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
			return;
		}

		List<BreakPointModel> list = relationMap.get(associatedFileModel.getUuid());
		if (list == null) {
			list = new ArrayList<BreakPointModel>();
			relationMap.put(associatedFileModel.getUuid(), list);
		}

		if (breakPointModel != null) {
			list.add(breakPointModel);
		}

		for (BreakPointModel item : list) {
			if (item.getIsFinish() == 0) {
				ImageReportUploadModel imageReportUploadModel = null;
				// Items without a file path are never matched. A matching item takes the entry's
				// media id in the shared detailList, and the last match is the one posted.
				for (ImageReportUploadModel imageReportItem : detailList) {
					if (!TextUtils.isEmpty(imageReportItem.getFilePath())) {
						if (item.getFileModel().getFileUuid().equals(imageReportItem.getFileUuid())) {
							imageReportItem.setMediaId(item.getMediaId());
							imageReportUploadModel = imageReportItem;
						}
					}
				}

				if (imageReportUploadModel != null && !TextUtils.isEmpty(imageReportUploadModel.getFileUuid())) {
					Gson jsonData = new Gson();
					// Builds [X] for the matched item X, so the endpoint always receives an array.
					String json = "[" + jsonData.toJson(imageReportUploadModel) + "]";
					doTerminalPatrolUploadImage(associatedFileModel, json, detailList, false, item, tryNumber);
				} else {
					AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
					sendResultBroadCast(999,
							associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
				}
				return;
			}
		}
	}


	/**
	 * Supervision counterpart of signRelation: enforces the three-try limit, appends the reported
	 * upload and posts the media id of the first unfinished entry.
	 */
	private void terminalSupervisionRelation(AssociatedFileModel associatedFileModel, BreakPointModel breakPointModel, int tryNumber) {
		if (tryNumber > 3) {
			AssociatedFileHelper.getNewInstance(mContext).removeUploadCache(associatedFileModel.getUuid());
			sendResultBroadCast(999,
					associatedFileModel.getBusinessType(), associatedFileModel.getUuid());
			return;
		}

		List<BreakPointModel> list = relationMap.get(associatedFileModel.getUuid());
		if (list == null) {
			list = new ArrayList<BreakPointModel>();
			relationMap.put(associatedFileModel.getUuid(), list);
		}

		if (breakPointModel != null) {
			list.add(breakPointModel);
		}

		// Only the first unfinished entry is posted; once every entry is finished, this call posts
		// nothing.
		for (BreakPointModel item : list) {
			if (item.getIsFinish() == 0) {
				doTerminalSupervisionImage(associatedFileModel, item.getMediaId(), false, item, tryNumber);
				break;
			}
		}
	}
}
