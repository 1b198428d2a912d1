/*
 * Shows the device's local files in five tabs (documents, pictures, recordings, videos, other) and
 * lets the user open, select, delete, forward or hand back a selection. Pictures and videos come
 * from MediaStore queries on worker threads, which post SCAN_OK or SCAN_OK_VIDEO to mHandler so
 * the grids are refreshed on the main thread. The other three tabs come from a recursive walk of
 * rootFile, where each file is followed by an age-bucket header node from confirmParent.
 * currentShow decides which list the walk fills and which view isNoData reveals. The selection
 * lives in filePathModels and chooseModels, and any change of edit state through initState empties
 * both.
 */
package com.quadania.tw.activity.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.adapter.MyFileAdapter;
import com.quadania.tw.adapter.MyFileTreeMapAdapter;
import com.quadania.tw.adapter.MyPictureAdapter;
import com.quadania.tw.helper.AudioHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.SendToModel;
import com.quadania.tw.service.UpdateGroupFileService;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * mContext and mUserId are not declared here and are inherited from BaseActionBarActivity; the
 * "action" launch extra switches the screen into one of three picker modes that start in selection
 * mode.
 */
public class MyFileActivity extends BaseActionBarActivity implements View.OnClickListener {

	private RadioButton rbtnFile;
	private RadioButton rbtnPic;
	private RadioButton rbtnRecord;
	private RadioButton rbtnVideo;
	private RadioButton rbtnOther;

	private ListView lvMyFile;
	private GridView gvMyPic;
	private ListView lvMyAudio;
	private GridView gvMyVideo;
	private ListView lvMyOther;
	private View tvNoData;

	/**
	 * Each list backs one tab, matching the currentShow values 1 to 5; lists for tabs 1, 3 and 5
	 * also hold the header nodes that confirmParent adds.
	 */
	private List<MyFileModel> mFileModels;
	private List<MyFileModel> mPicModels;
	private List<MyFileModel> mAudioModels;
	private List<MyFileModel> mVideoModels;
	private List<MyFileModel> mOtherModels;
	/**
	 * Holds the paths of the selected items in step with chooseModels: every toggle adds to or
	 * removes from both, and the title count is read from this list.
	 */
	private List<String> filePathModels;
	/**
	 * Kept as an ArrayList because it is put into intents as a parcelable list and cast to
	 * ArrayList in doServiceUpload.
	 */
	private ArrayList<MyFileModel> chooseModels;

	private LinearLayout llBottomView;
	private LinearLayout llBottomView2;
	private LinearLayout llDelete;
	private LinearLayout llTransmit;
	private LinearLayout llMainLayout;
	private LinearLayout llSend;
	private TextView tvTitle;
	private TextView btnEdit;
	private TextView tvSend;

	private MyFileAdapter mFileAdapter;
	private MyPictureAdapter mPicAdapter;
	private MyFileAdapter mAudioAdapter;
	private MyPictureAdapter mVideoAdapter; // 视频和图片公用一个适配器
	private MyFileAdapter mOtherAdapter;

	/**
	 * 当前显示的是文件（1）/图片（2）/录音（3）/视频（4）/其他（5）
	 */
	private int currentShow = 1;
	/**
	 * App folder from FileUtils.getMustAppPath; rootFile wraps it as the starting point for
	 * getFileModels.
	 */
	private String filePath;
	private File rootFile;
	/**
	 * Filled next to mPicModels and mVideoModels and cleared at the start of each scan, so both
	 * must exist before getImages or getVideos runs, which initView ensures.
	 */
	private ArrayList<String> picFilePath;
	private ArrayList<String> videoFilePath;
	/**
	 * Stays null when the intent has no "action" extra, so every mode check compares with a
	 * literal first to avoid a NullPointerException.
	 */
	private String fromFlag;

	/**
	 * Message codes that the scan threads send to mHandler when the picture or video query has
	 * finished.
	 */
	private static final int SCAN_OK = 1;
	private static final int SCAN_OK_VIDEO = 2;
	/**
	 * Created on each scan that finds mounted storage; the handler checks for null because no
	 * dialog exists when storage is missing on the first scan.
	 */
	private Dialog mPicProgressDialog;
	private Dialog mVideoProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfile);
		// initView must run first because it creates the lists that getImages and getVideos clear
		// and the adapters that initState uses. initActionbar creates btnEdit, which initData
		// reads, so it has to come before initData.
		initView();
		getImages();
		getVideos();
		initActionbar();
		initData(mFileAdapter);
		initAction();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so adapter and view updates triggered by the scan threads happen there.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				if (mPicProgressDialog != null) {
					mPicProgressDialog.dismiss();
				}
				// The grid is rebound whatever tab is open; isNoData only makes it visible when
				// currentShow is 2.
				mPicAdapter.updateData(mPicModels);
				mPicAdapter.notifyDataSetChanged();
				isNoData();
				break;
			case SCAN_OK_VIDEO:
				if (mVideoProgressDialog != null) {
					mVideoProgressDialog.dismiss();
				}
				mVideoAdapter.updateData(mVideoModels);
				mVideoAdapter.notifyDataSetChanged();
				isNoData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds mVideoModels from MediaStore on a worker thread, newest first, and always ends by
	 * sending SCAN_OK_VIDEO, including when storage is not mounted or the query returns nothing.
	 */
	private void getVideos() {
		// Lazy creation guards against a call before initView, but videoFilePath has no such guard
		// and must already exist.
		if (mVideoModels == null) {
			mVideoModels = new ArrayList<MyFileModel>();
		}
		mVideoModels.clear();
		videoFilePath.clear();

		// Without mounted storage the list stays empty and the message is still sent, so the grid
		// is cleared and the empty view shows.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, R.string.no_sd_card, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(SCAN_OK_VIDEO);
			return;
		}
		mVideoProgressDialog = new ProgressDialog(mContext).show(getResources().getString(R.string.loading));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = mContext.getContentResolver();
				// 只查询MP4,MOV
				Cursor mCursorVideo = mContentResolver.query(mVideoUri, null, MediaStore.Audio.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=?",
						new String[] { "video/mp4", "video/quicktime" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
				// A null cursor skips the loop but still reaches the message below, leaving the
				// list empty.
				if (mCursorVideo != null) {
					try {
					while (mCursorVideo.moveToNext()) {
						// 获取视频的路径
						String path = mCursorVideo.getString(mCursorVideo.getColumnIndex(MediaStore.Video.Media.DATA));
						// 获取视频的时长
						long time = mCursorVideo.getLong(mCursorVideo.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
						// Rows whose file no longer exists are deleted from MediaStore and are
						// skipped, so no model is built for them.
						File f = new File(path);
						File myFile = new File(f.getAbsolutePath());
						if (!myFile.exists()) {
							String[] myPath = new String[1];
							myPath[0] = path;
							mContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", myPath);
							continue;
						}
						MyFileModel model = new MyFileModel();
						model.setName(f.getName());
						model.setCreateDate(f.lastModified());
						model.setFileSize(f.length());
						model.setImageUrl(f.getAbsolutePath());
						model.setFilePath(f.getAbsolutePath());
						model.setId(f.getAbsolutePath());
						model.setSelect(false);
						// Videos are tagged with file type 3, like documents, while pictures use
						// 2.
						model.setFileType(3);
						model.setMediaTime(time);

						// contains relies on MyFileModel.equals, so a row that equals an existing
						// model is dropped along with its path.
						if (!mVideoModels.contains(model)) {
							mVideoModels.add(model);
							videoFilePath.add(f.getAbsolutePath());
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						mCursorVideo.close();
					}
				}
				mHandler.sendEmptyMessage(SCAN_OK_VIDEO);
			}
		}).start();
	}

	/**
	 * Same flow as getVideos for JPEG and PNG images, ending with SCAN_OK so the handler rebinds
	 * mPicAdapter.
	 */
	private void getImages() {
		if (mPicModels == null) {
			mPicModels = new ArrayList<MyFileModel>();
		}
		mPicModels.clear();
		picFilePath.clear();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(SCAN_OK);
			return;
		}
		mPicProgressDialog = new ProgressDialog(mContext).show(getResources().getString(R.string.loading));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 只查询jpeg和png的图片
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();
				// Three MIME types are matched because a JPEG may be recorded as either image/jpeg
				// or image/jpg; rows come back newest-modified first.
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=? ", new String[] { "image/jpeg", "image/png", "image/jpg" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
				if (mCursor != null) {
					try {
					while (mCursor.moveToNext()) {
						// 获取图片的路径
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File f = new File(path);
						File myFile = new File(f.getAbsolutePath());
						// Same rule as for videos: a stale MediaStore row is deleted, and the
						// missing file is skipped.
						if (!myFile.exists()) {
							String[] myPath = new String[1];
							myPath[0] = path;
							getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", myPath);
							continue;
						}
						MyFileModel model = new MyFileModel();
						model.setName(f.getName());
						model.setCreateDate(f.lastModified());
						model.setFileSize(f.length());
						model.setImageUrl(f.getAbsolutePath());
						model.setFilePath(f.getAbsolutePath());
						model.setId(f.getAbsolutePath());
						model.setSelect(false);
						model.setFileType(2);

						if (!mPicModels.contains(model)) {
							mPicModels.add(model);
							picFilePath.add(f.getAbsolutePath());
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						mCursor.close();
					}
				}
				mHandler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Only a non-null "action" extra sets fromFlag, so a missing or null extra leaves the
		// normal browsing mode.
		Intent intent = getIntent();
		if (intent.hasExtra("action") && intent.getStringExtra("action") != null) {
			fromFlag = intent.getStringExtra("action");
		}

		rbtnFile = (RadioButton) findViewById(R.id.rbtnFile);
		rbtnPic = (RadioButton) findViewById(R.id.rbtnPic);
		rbtnRecord = (RadioButton) findViewById(R.id.rbtnRecord);
		rbtnVideo = (RadioButton) findViewById(R.id.rbtnVideo);
		rbtnOther = (RadioButton) findViewById(R.id.rbtnOther);

		lvMyFile = (ListView) findViewById(R.id.lvMyFile);
		gvMyPic = (GridView) findViewById(R.id.gvMyPic);
		gvMyVideo = (GridView) findViewById(R.id.gvMyVideo);
		lvMyAudio = (ListView) findViewById(R.id.lvMyAudio);
		lvMyOther = (ListView) findViewById(R.id.lvMyOther);

		tvNoData = findViewById(R.id.tvNoData);

		tvSend = (TextView) findViewById(R.id.text_send);
		llBottomView = (LinearLayout) findViewById(R.id.llBottomView);
		llBottomView2 = (LinearLayout) findViewById(R.id.llBottomView2);
		llSend = (LinearLayout) findViewById(R.id.ll_send);
		llDelete = (LinearLayout) findViewById(R.id.llDelete);
		llTransmit = (LinearLayout) findViewById(R.id.llTransmit);
		llMainLayout = (LinearLayout) findViewById(R.id.llMainLayout);

		// The documents tab is the starting tab, matching the initial currentShow value of 1.
		rbtnFile.setChecked(true);

		filePathModels = new ArrayList<String>();
		mFileModels = new ArrayList<MyFileModel>();
		mPicModels = new ArrayList<MyFileModel>();
		mAudioModels = new ArrayList<MyFileModel>();
		mVideoModels = new ArrayList<MyFileModel>();
		mOtherModels = new ArrayList<MyFileModel>();
		picFilePath = new ArrayList<String>();
		videoFilePath = new ArrayList<String>();
		chooseModels = new ArrayList<MyFileModel>();

		filePath = FileUtils.getMustAppPath();
		rootFile = new File(filePath);

		// The adapter constructors and click wiring run in one try block, so a failure part way
		// leaves later adapters null, which initState and the tab switches later dereference.
		try {
			mFileAdapter = new MyFileAdapter(lvMyFile, mContext, 1);
			lvMyFile.setAdapter(mFileAdapter);
			toInitClickLinster(mFileAdapter);

			mPicAdapter = new MyPictureAdapter(mContext);
			gvMyPic.setAdapter(mPicAdapter);

			mAudioAdapter = new MyFileAdapter(lvMyAudio, mContext, 3);
			lvMyAudio.setAdapter(mAudioAdapter);
			toInitClickLinster(mAudioAdapter);

			mVideoAdapter = new MyPictureAdapter(mContext);
			mVideoAdapter.setVideo(true);
			gvMyVideo.setAdapter(mVideoAdapter);

			mOtherAdapter = new MyFileAdapter(lvMyOther, mContext, 5);
			lvMyOther.setAdapter(mOtherAdapter);
			toInitClickLinster(mOtherAdapter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returning false hides the keyboard without consuming the touch, so the list still
		// scrolls and handles taps.
		lvMyFile.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 关闭输入法
				InputMethodUtils.closeInputMethod(MyFileActivity.this);
				return false;
			}
		});

		// btnEdit's text doubles as the mode flag: when it reads "edit" a tap opens the image
		// viewer, otherwise it toggles selection.
		gvMyPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyFileModel model = (MyFileModel) parent.getAdapter().getItem(position);
				String name = btnEdit.getText().toString();
				if (getString(R.string.edit).equals(name)) {
					if (!Utils.isFastDoubleClick()) {
						// The viewer gets a 100 dp thumbnail size converted to pixels and the
						// tapped position; Utils.isFastDoubleClick suppresses a second launch from
						// a quick repeat tap.
						Intent intent = ConstantParams.getBigImageListIntentLocalFile(MyFileActivity.this, PxUtils.dip2px(MyFileActivity.this, 100), PxUtils.dip2px(MyFileActivity.this, 100),
								position, model);
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_in, 0);
					}
				} else {
					// The model, filePathModels and chooseModels are updated together so the flag,
					// the path list and the object list stay in step.
					if (model.isSelect()) {
						model.setSelect(false);
						filePathModels.remove(model.getFilePath());
						chooseModels.remove(model);
					} else {
						model.setSelect(true);
						filePathModels.add(model.getFilePath());
						chooseModels.add(model);
					}
					mPicAdapter.notifyDataSetChanged();
					// With two items selected the title reads the already_choose text, then "2",
					// then the file_num text.
					tvTitle.setText(getString(R.string.already_choose) + String.valueOf(filePathModels.size()) + getString(R.string.file_num));

				}
			}
		});

		lvMyAudio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 关闭输入法
				InputMethodUtils.closeInputMethod(MyFileActivity.this);
				return false;
			}
		});

		// Same mode rule as the picture grid, but in browse mode the tapped file path is passed to
		// VideoPreviewActivity.
		gvMyVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyFileModel model = (MyFileModel) parent.getAdapter().getItem(position);
				String name = btnEdit.getText().toString();
				if (getString(R.string.edit).equals(name)) {
					if (!Utils.isFastDoubleClick()) {
						Intent intent = new Intent(mContext, VideoPreviewActivity.class);
						intent.putExtra("url", model.getFilePath());
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_in, 0);
					}
				} else {
					if (model.isSelect()) {
						model.setSelect(false);
						filePathModels.remove(model.getFilePath());
						chooseModels.remove(model);
					} else {
						model.setSelect(true);
						filePathModels.add(model.getFilePath());
						chooseModels.add(model);
					}
					mVideoAdapter.notifyDataSetChanged();
					tvTitle.setText(getString(R.string.already_choose) + String.valueOf(filePathModels.size()) + getString(R.string.file_num));
				}
			}
		});

		lvMyOther.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 关闭输入法
				InputMethodUtils.closeInputMethod(MyFileActivity.this);
				return false;
			}
		});

		// The "selectFilesNoPic" picker mode hides the pictures tab, so pictures cannot be reached
		// from its radio button.
		if (!TextUtils.isEmpty(fromFlag)) {
			if (fromFlag.equals("selectFilesNoPic")) {
				rbtnPic.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Installs the tap handler shared by the documents, recordings and other adapters; the branch
	 * taken depends on the adapter's delete mode and on currentShow.
	 */
	private void toInitClickLinster(final MyFileAdapter adapter) {
		adapter.setOnTreeNodeClickListener(new MyFileTreeMapAdapter.OnTreeNodeClickListener<MyFileModel>() {
			@Override
			public void onClick(MyFileModel node, int position, int child) {
				// child 0 is a tap on the row body; other values mean the checkbox or the expand
				// control and are ignored here.
				if (child == 0) {// 点击中间区域，不是checkbox或openselect
					// Header nodes from confirmParent never get a parent ID, so this check limits
					// the action to real files.
					if (!StringUtils.isEmpty(node.getParentID())) {
						// Delete mode is set on all adapters at once by initState, so checking the
						// tapped adapter reflects the whole screen.
						if (adapter.isShowDelete()) { // 删除状态
							if (node.isSelect()) {
								node.setSelect(false);
								filePathModels.remove(node.getFilePath());
								chooseModels.remove(node);
							} else {
								node.setSelect(true);
								filePathModels.add(node.getFilePath());
								chooseModels.add(node);
							}
							adapter.notifyDataSetChanged();
							tvTitle.setText(getString(R.string.already_choose) + String.valueOf(filePathModels.size()) + getString(R.string.file_num));
						} else {
							// Preview is started for a result; on RESULT_OK, onActivityResult
							// reloads the current tab.
							if (currentShow == 1) {
								Intent it = new Intent(mContext, CollectFilePreviewActivity.class);
								LogUtils.d("MyFileModel:" + node.toString());
								it.putExtra("collect", getCollectModel(node));
								it.putExtra("from", FindConstant.FROM_MYFILE);
								startActivityForResult(it, 0);
							} else if (currentShow == 3) {
								// The check uses contains and two fixed casings, so "a.spx" and
								// "a.SPX" play here while "a.Spx" goes to the preview instead.
								if (node.getName().contains(".spx") || node.getName().contains(".SPX")) {
									// The file's absolute path is passed both as the source and as
									// the last argument, and all three player callbacks do
									// nothing.
									AudioHelper.playAudio(mContext, node.getImageUrl(), new onPlayerAudioEventLisenter() {
										@Override
										public void onStartAudioPlayer(String filePath) {
										}
										@Override
										public void onEndAudioPlayer(String filePath) {
										}
										@Override
										public void onFailAudioPlayer(String filePath) {
										}
									}, node.getImageUrl());
								} else {
									Intent it = new Intent(mContext, CollectFilePreviewActivity.class);
									LogUtils.d("MyFileModel:" + node.toString());
									it.putExtra("collect", getCollectModel(node));
									it.putExtra("from", FindConstant.FROM_MYFILE);
									startActivityForResult(it, 0);

								}

							} else if (currentShow == 5) {
								Intent it = new Intent(mContext, CollectFilePreviewActivity.class);
								it.putExtra("collect", getCollectModel(node));
								it.putExtra("from", FindConstant.FROM_MYFILE);
								startActivityForResult(it, 0);
							} else {
								CommonMethod.showCenterToast(getString(R.string.open_hint), mContext);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Replaces the action bar title with a custom view holding tvTitle and btnEdit; both fields
	 * stay null until this runs.
	 */
	private void initActionbar() {
		ActionBar actionBar = getSupportActionBar();

		// 设置标题title
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);

		// 设置标题栏的自定义view
		ActionBar.LayoutParams layout;
		layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = View.inflate(mContext, R.layout.myfile_tab_view, null);
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		btnEdit = (TextView) v.findViewById(R.id.btnEdit);
		tvTitle.setText(getString(R.string.my_file));
		// Picker modes start in selection mode with the confirm bar shown, and tvSend's label is
		// chosen by mode: upload, sure, or send.
		if ("uploadGroup".equals(fromFlag) || "selectFiles".equals(fromFlag) || "selectFilesNoPic".equals(fromFlag)) {
			btnEdit.setText(getString(R.string.cancel));
			initState(true, false, true);
			if ("uploadGroup".equals(fromFlag)) {
				tvSend.setText(getString(R.string.upload));
			} else if ("selectFilesNoPic".equals(fromFlag)) {
				tvSend.setText(getString(R.string.sure));
			} else {
				tvSend.setText(getString(R.string.send));
			}
		}
		// When btnEdit reads "edit", a tap enters selection mode; when it reads "cancel", a tap
		// either closes a picker or returns to browse mode.
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = btnEdit.getText().toString();
				if (getString(R.string.edit).equals(name)) {
					btnEdit.setText(getString(R.string.cancel));
					tvTitle.setText(getString(R.string.already_choose) + String.valueOf(filePathModels.size()) + getString(R.string.file_num));
					// Shows the bottom bar for send, forward and delete; initState also empties
					// any earlier selection, so the title shows 0.
					initState(true, true, false);
				} else {
					// In picker modes "cancel" closes the screen without a result, since these
					// modes never return to browse mode.
					if ("uploadGroup".equals(fromFlag) || "selectFiles".equals(fromFlag) || "selectFilesNoPic".equals(fromFlag)) {
						finish();
					} else {
						btnEdit.setText(getString(R.string.edit));
						tvTitle.setText(getString(R.string.my_file));
						initState(false, false, false);
					}
				}
			}
		});
		actionBar.setCustomView(v, layout);
	}

	/**
	 * 拷贝文件到群组
	 * 
	 * @param groupId
	 * @param chooseModels
	 */
	private void doServiceUpload(String groupId, List<MyFileModel> chooseModels) {
		// Hands the upload to UpdateGroupFileService with type code 1001 and the selected models
		// as a parcelable list.
		Intent intent = new Intent(this, UpdateGroupFileService.class);
		intent.putExtra("userId", mUserId);
		intent.putExtra("type", 1001);
		intent.putExtra("groupIds", groupId);
		// The cast needs an ArrayList of Parcelable models; any other List implementation throws a
		// ClassCastException here.
		intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) chooseModels);
		startService(intent);

	}

	/**
	 * 上传文件到群组
	 * 
	 * @param groupId
	 * @param chooseModels
	 */
	private void doHttpUpload(String groupId, List<MyFileModel> chooseModels) {
		// Runs only when XHttpHelper.checkHttp passes; otherwise nothing is sent and no message is
		// shown here.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/file/upload.json");
			XHttpParams params = new XHttpParamsWithToken(this.mContext);
			params.put("groupIds", groupId);
			for (MyFileModel model : chooseModels) {
				String filePath = model.getFilePath();
				// Each file is added as its own stream part keyed by its path and labelled with
				// FileUtils.getFileShowName of its name.
				params.put(filePath, FileUtils.getLocalInputStream(filePath), FileUtils.getFileShowName(model.getName()));
				LogUtils.d("upload group add file :" + filePath);
			}

			// The timeout argument is 60 * 1000 = 60000 milliseconds, that is one minute.
			XHttpClient.post(url, params, true, true, 60 * 1000, new XHttpHandler(mContext, true, mContext.getString(R.string.uploading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(MyFileActivity.this.mContext, responseBody);
					// checkError returns null when the response carries an error, so the screen
					// closes with RESULT_OK only on a valid payload.
					if (payload != null) {
						ToastUtils.show(MyFileActivity.this.mContext, "上传成功", 0);
						MyFileActivity.this.setResult(RESULT_OK);
						MyFileActivity.this.finish();
					}
				}
			});
		}

	}

	/**
	 * getFileModels appends to the current tab's list without clearing it, so callers empty that
	 * list first to avoid duplicates.
	 */
	private void initData(MyFileAdapter adapter) {
		getFileModels(rootFile); // 获取当前分类的文件
		String name = btnEdit.getText().toString();
		// The adapter's delete mode follows btnEdit: "edit" means browsing, any other text means
		// selection.
		if (getString(R.string.edit).equals(name)) {
			adapter.setShowDelete(false);
		} else {
			adapter.setShowDelete(true);
		}
		// Picks the list matching currentShow; in the shown code initData is only called with
		// currentShow 1, 3 or 5.
		if (currentShow == 1) {
			adapter.updateAllListData(mFileModels);
		} else if (currentShow == 2) {
			adapter.updateAllListData(mPicModels);
		} else if (currentShow == 3) {
			adapter.updateAllListData(mAudioModels);
		} else if (currentShow == 4) {
			adapter.updateAllListData(mVideoModels);
		} else if (currentShow == 5) {
			adapter.updateAllListData(mOtherModels);
		}
		adapter.notifyDataSetChanged();
		isNoData();
	}

	/**
	 * 初始化监听器
	 */
	private void initAction() {
		rbtnFile.setOnClickListener(this);
		rbtnPic.setOnClickListener(this);
		rbtnRecord.setOnClickListener(this);
		rbtnVideo.setOnClickListener(this);
		rbtnOther.setOnClickListener(this);

		llTransmit.setOnClickListener(this);
		llDelete.setOnClickListener(this);
		llSend.setOnClickListener(this);
	}

	// 封装方法：MyFileModel转化成CollectModel
	private CollectModel getCollectModel(MyFileModel model) {
		// Returns null for a null model; only id, date, image URL and name are copied, so file
		// size and path are not passed on.
		CollectModel collectModel;
		if (model == null) {
			collectModel = null;
		} else {
			collectModel = new CollectModel();
			collectModel.setId(model.getId());
			collectModel.setCreateDate(model.getCreateDate());
			collectModel.setImageUrl(model.getImageUrl());
			collectModel.setFileName(model.getName());
		}
		return collectModel;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Picker modes always close on Home, whatever the selection state.
			if ("uploadGroup".equals(fromFlag) || "selectFiles".equals(fromFlag) || "selectFilesNoPic".equals(fromFlag)) {
				finish();
			} else {
				String name = btnEdit.getText().toString();
				if (getString(R.string.sure).equals(name)) {
					finish();
				} else {
					// mFileAdapter stands in for all five adapters because initState switches
					// their delete mode together; in selection mode Home only leaves the mode.
					if (mFileAdapter.isShowDelete()) {
						btnEdit.setText(getString(R.string.edit));
						tvTitle.setText(getString(R.string.my_file));
						initState(false, false, false);
					} else {
						finish();
					}
				}
			}
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * @param isShowEdit
	 *        设置编辑状态
	 * @param isVisibleButtom
	 *        显示底部编辑菜单（发送、转发、删除）
	 * @param isVisibleButtom2
	 *        显示确定按钮菜单
	 */
	private void initState(boolean isShowEdit, boolean isVisibleButtom, boolean isVisibleButtom2) {
		// Bottom bars are only shown when entering edit state and only hidden when leaving it, so
		// a flag never hides a bar on entry.
		if (isShowEdit) {
			if (isVisibleButtom)
				llBottomView.setVisibility(View.VISIBLE);
			if (isVisibleButtom2)
				llBottomView2.setVisibility(View.VISIBLE);
			mFileAdapter.setShowDelete(true);
			mPicAdapter.setShowDelete(true);
			mAudioAdapter.setShowDelete(true);
			mVideoAdapter.setShowDelete(true);
			mOtherAdapter.setShowDelete(true);
		} else {
			if (!isVisibleButtom)
				llBottomView.setVisibility(View.GONE);
			if (!isVisibleButtom2)
				llBottomView2.setVisibility(View.GONE);
			mFileAdapter.setShowDelete(false);
			mPicAdapter.setShowDelete(false);
			mAudioAdapter.setShowDelete(false);
			mVideoAdapter.setShowDelete(false);
			mOtherAdapter.setShowDelete(false);
		}

		// Every adapter's items are deselected and both selection lists emptied, so any mode
		// change drops the whole selection on every tab.
		if (mFileAdapter != null && mFileAdapter.getItems() != null && mFileAdapter.getItems().size() > 0) {
			for (MyFileModel model : mFileAdapter.getItems()) {
				model.setSelect(false);
			}
		}
		if (mPicAdapter != null && mPicAdapter.getItems() != null && mPicAdapter.getItems().size() > 0) {
			for (MyFileModel model : mPicAdapter.getItems()) {
				model.setSelect(false);
			}
		}
		if (mAudioAdapter != null && mAudioAdapter.getItems() != null && mAudioAdapter.getItems().size() > 0) {
			for (MyFileModel model : mAudioAdapter.getItems()) {
				model.setSelect(false);
			}
		}
		if (mVideoAdapter != null && mVideoAdapter.getItems() != null && mVideoAdapter.getItems().size() > 0) {
			for (MyFileModel model : mVideoAdapter.getItems()) {
				model.setSelect(false);
			}
		}
		if (mOtherAdapter != null && mOtherAdapter.getItems() != null && mOtherAdapter.getItems().size() > 0) {
			for (MyFileModel model : mOtherAdapter.getItems()) {
				model.setSelect(false);
			}
		}
		filePathModels.clear();
		chooseModels.clear();
		mFileAdapter.notifyDataSetChanged();
		mPicAdapter.notifyDataSetChanged();
		mAudioAdapter.notifyDataSetChanged();
		mVideoAdapter.notifyDataSetChanged();
		mOtherAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llTransmit:// 转发
			// Forwards whatever is in chooseModels, converted to SendToModel, without changing the
			// selection or mode.
			ArrayList<SendToModel> sendToModels = SendToModel.generateSendToModelFromMyFileModel(chooseModels);
			Intent intent = new Intent(mContext, SendToActivity.class);
			intent.putParcelableArrayListExtra("modelList", sendToModels);
			startActivity(intent);
			break;

		case R.id.rbtnPic:
			currentShow = 2;
			// The gallery is rescanned only when the adapter is empty; otherwise the cached
			// mPicModels is rebound without a new query.
			if (mPicAdapter == null || mPicAdapter.getItems() == null || mPicAdapter.getItems().size() == 0) {
				getImages();
			} else {
				mPicAdapter.updateData(mPicModels);
				mPicAdapter.notifyDataSetChanged();
				isNoData();
			}
			break;
		case R.id.rbtnFile:
			currentShow = 1;
			// Same cache rule as pictures: the folder is walked again only when the adapter holds
			// nothing, after emptying the list.
			if (mFileAdapter == null || mFileAdapter.getItems() == null || mFileAdapter.getItems().size() == 0) {
				mFileModels.clear();
				initData(mFileAdapter);
			} else {
				mFileAdapter.updateAllListData(mFileModels);
				mFileAdapter.notifyDataSetChanged();
				isNoData();
			}
			break;
		case R.id.rbtnRecord:
			currentShow = 3;
			if (mAudioAdapter == null || mAudioAdapter.getItems() == null || mAudioAdapter.getItems().size() == 0) {
				mAudioModels.clear();
				initData(mAudioAdapter);
			} else {
				mAudioAdapter.updateAllListData(mAudioModels);
				mAudioAdapter.notifyDataSetChanged();
				isNoData();
			}

			break;
		case R.id.llDelete:
			deleteNativeFile();
			break;
		case R.id.rbtnVideo:
			currentShow = 4;
			// isNoData runs before the async scan finishes, so the empty view can show until
			// SCAN_OK_VIDEO arrives. The handler refreshes the grid and calls isNoData again.
			if (mVideoAdapter == null || mVideoAdapter.getItems() == null || mVideoAdapter.getItems().size() == 0) {
				getVideos();
			} else {
				mVideoAdapter.updateData(mVideoModels);
				mVideoAdapter.notifyDataSetChanged();
			}
			isNoData();
			break;
		case R.id.rbtnOther:
			currentShow = 5;
			if (mOtherAdapter == null || mOtherAdapter.getItems() == null || mOtherAdapter.getItems().size() == 0) {
				mOtherModels.clear();
				initData(mOtherAdapter);
			} else {
				mOtherAdapter.updateAllListData(mOtherModels);
				mOtherAdapter.notifyDataSetChanged();
				isNoData();
			}
			break;
		case R.id.ll_send:
			// Upload mode reads the target group from the "groupModel" extra and asks for
			// confirmation before starting.
			if ("uploadGroup".equals(fromFlag)) {
				final GroupModel groupModel = (GroupModel) getIntent().getParcelableExtra("groupModel");
				String message = "是否上传这些文件到群组" + FileUtils.getFileShowName(groupModel.getName()) + "?";
				DialogUtils.createNormalDialog(mContext, -1, "上传文件", message, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty selection shows a toast and keeps the screen open; otherwise
						// the service takes over and the screen closes.
						if (chooseModels != null && chooseModels.size() > 0) {
							doServiceUpload(groupModel.getId(), chooseModels);
							finish();
						} else {
							CommonMethod.showDefaultToast("请选择文件", mContext);
						}
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			} else if ("selectFiles".equals(fromFlag) || "selectFilesNoPic".equals(fromFlag)) {
				// Both select modes return the chosen models under "fileModes" with RESULT_OK.
				Intent intent2 = new Intent();
				intent2.putParcelableArrayListExtra("fileModes", chooseModels);
				setResult(RESULT_OK, intent2);
				finish();
			}
			break;
		default:
			break;
		}
	}

	// 数据为空处理
	private void isNoData() {
		// All five views are hidden first so exactly the one matching currentShow is shown
		// afterwards.
		lvMyFile.setVisibility(View.GONE);
		gvMyPic.setVisibility(View.GONE);
		lvMyOther.setVisibility(View.GONE);
		lvMyAudio.setVisibility(View.GONE);
		gvMyVideo.setVisibility(View.GONE);
		int size = 0;
		if (currentShow == 1) {
			lvMyFile.setVisibility(View.VISIBLE);
			size = mFileModels.size();
		} else if (currentShow == 2) {
			gvMyPic.setVisibility(View.VISIBLE);
			size = mPicModels.size();
		} else if (currentShow == 3) {
			lvMyAudio.setVisibility(View.VISIBLE);
			size = mAudioModels.size();
		} else if (currentShow == 4) {
			gvMyVideo.setVisibility(View.VISIBLE);
			size = mVideoModels.size();
		} else if (currentShow == 5) {
			lvMyOther.setVisibility(View.VISIBLE);
			size = mOtherModels.size();
		}
		// An empty list hides the whole main layout and shows the no-data view; header nodes are
		// counted, but they only exist next to files.
		if (size > 0) {
			llMainLayout.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
		} else {
			llMainLayout.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取文件
	 * 
	 * @param root
	 */
	private void getFileModels(File root) {
		// listFiles gives null for a missing or unreadable folder, and that folder is then
		// skipped.
		File[] files = root.listFiles();
		if (files != null) {
			List<File> listFile = Arrays.asList(files);
			// Newest first: a file modified at 100 compared with one at 200 gets 1, so it sorts
			// after the newer file.
			Collections.sort(listFile, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					return lhs.lastModified() < rhs.lastModified() ? 1 : (lhs.lastModified() == rhs.lastModified() ? 0 : -1);
				}
			});
			for (File f : listFile) {
				// Subfolders are walked in place, so files stay grouped by folder, and each
				// folder's files are sorted on their own.
				if (f.isDirectory()) {
					getFileModels(f);
				} else {
					if (f == null || f.getName() == null) {
						continue;
					}
					if (currentShow == 1) {
						if (FileUtils.isDoc(f.getName())) {
							searchFile(f);
						}
					} else if (currentShow == 2) {
						if (FileUtils.isPic(f.getName())) {
							searchFile(f);
						}
					} else if (currentShow == 3) {
						if (FileUtils.isAudio(f.getName())) {
							searchFile(f);
						}
					} else if (currentShow == 4) {
						if (FileUtils.isVideo(f.getName())) {
							searchFile(f);
						}
					} else if (currentShow == 5) {
						if (isOther(f.getName())) {
							searchFile(f);
						}
					}
				}
			}
		}
	}

	/**
	 * 是否是其他文件 既不是文本类型又不是音频类型
	 */
	private boolean isOther(String fileName) {
		// A name counts as "other" only when it is neither a document nor audio and
		// FileUtils.isUploadFile accepts it.
		if (FileUtils.isDoc(fileName))
			return false;
		if (FileUtils.isAudio(fileName))
			return false;
		return FileUtils.isUploadFile(fileName);
	}

	private void searchFile(File f) {
		MyFileModel model = new MyFileModel();
		model.setName(f.getName());
		model.setCreateDate(f.lastModified());
		model.setFileSize(f.length());
		model.setImageUrl(f.getAbsolutePath());
		model.setFilePath(f.getAbsolutePath());
		model.setId(f.getAbsolutePath());
		model.setSelect(false);
		// The file's modification time is mapped by CommonMethod.getParentId to a bucket number,
		// which becomes the parent ID and the header id.
		int parentId = CommonMethod.getParentId(f.lastModified());
		model.setParentID(String.valueOf(parentId));
		// Tree tabs 1, 3 and 5 add the file and then make sure its bucket header exists; the
		// picture and video branches add no header.
		if (currentShow == 1) {
			model.setFileType(3);
			mFileModels.add(model);
			confirmParent(parentId);

		} else if (currentShow == 2) {
			picFilePath.add(f.getAbsolutePath());
			model.setFileType(2);
			mPicModels.add(model);

		} else if (currentShow == 3) {
			model.setFileType(3);
			mAudioModels.add(model);
			confirmParent(parentId);

		} else if (currentShow == 4) {
			videoFilePath.add(f.getAbsolutePath());
			model.setFileType(3);
			mVideoModels.add(model);

		} else if(currentShow == 5){
			model.setFileType(3);
			mOtherModels.add(model);
			confirmParent(parentId);

		}
	}

	/**
	 * 确认父节点是否存在
	 * 
	 * @param Id
	 */
	private void confirmParent(int Id) {
		// Only the three tree tabs are searched; for any other tab size stays 0 and a header is
		// added to no list.
		int size = 0;
		if (currentShow == 1) {
			size = mFileModels.size();
		} else if (currentShow == 3) {
			size = mAudioModels.size();
		} else if (currentShow == 5) {
			size = mOtherModels.size();
		}
		boolean hasParent = false;
		for (int i = 0; i < size; i++) {
			MyFileModel parentModel = null;
			if (currentShow == 1) {
				parentModel = mFileModels.get(i);
			} else if (currentShow == 3) {
				parentModel = mAudioModels.get(i);
			} else if (currentShow == 5) {
				parentModel = mOtherModels.get(i);
			}
			// File models have absolute paths as ids, so only a header whose id equals the bucket
			// number can match here.
			if (parentModel != null && parentModel.getId().equals(String.valueOf(Id))) {
				hasParent = true;
				break;
			}
		}
		if (!hasParent) {
			MyFileModel model = new MyFileModel();
			// Buckets 4 to 1 get the labels named by their string resources; any other number
			// produces a header with no name.
			if (Id == 4) {
				model.setName(getResources().getString(R.string.one_week_little));
			} else if (Id == 3) {
				model.setName(getResources().getString(R.string.one_week_more));
			} else if (Id == 2) {
				model.setName(getResources().getString(R.string.one_month_more));
			} else if (Id == 1) {
				model.setName(getResources().getString(R.string.two_month_more));
			}
			model.setId(String.valueOf(Id));
			if (currentShow == 1) {
				mFileModels.add(model);
			} else if (currentShow == 3) {
				mAudioModels.add(model);
			} else if (currentShow == 5) {
				mOtherModels.add(model);
			}
		}
	}

	/**
	 * 删除本地的某个文件
	 */
	private void deleteNativeFile() {
		// With nothing selected the call returns without showing a dialog.
		if (filePathModels == null || filePathModels.size() == 0) {
			return;
		}
		DialogUtils.createNormalDialog(this, 0, getResources().getString(R.string.kindly_reminder), getResources().getString(R.string.file_delete_hint),
				getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toDeleteFiles();
						dialog.dismiss();
					}
				}, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 删除文件
	 */
	private void toDeleteFiles() {
		int size = filePathModels.size();
		// Missing files and empty paths are skipped without any message.
		for (int i = 0; i < size; i++) {
			String filePath = filePathModels.get(i);
			LogUtils.e("anl", "filePath============" + filePath);
			if (!StringUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists()) {
					// JPEG and PNG paths are removed through MediaStore; the endsWith check is
					// case-sensitive, so "a.PNG" goes to File.delete instead. A deleted video
					// keeps its MediaStore row until the next getVideos scan finds the file
					// missing and removes the row.
					if (filePath.endsWith(".jpeg") || filePath.endsWith(".jpg") || filePath.endsWith(".png")) {
						String[] path = new String[1];
						path[0] = filePath;
						getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", path);
					} else {
						file.delete();
					}
				}
			}
		}

		// 删除适配器数据
		mFileAdapter.clearItems();
		mPicAdapter.clearItems();
		mAudioAdapter.clearItems();
		mVideoAdapter.clearItems();
		mOtherAdapter.clearItems();

		filePathModels.clear();
		chooseModels.clear();
		tvTitle.setText(getString(R.string.already_choose) + String.valueOf(filePathModels.size()) + getString(R.string.file_num));

		// Tree tabs are rebuilt at once; pictures and videos rescan asynchronously and refresh
		// when the handler receives the scan message.
		if (currentShow == 1) {
			mFileModels.clear();
			initData(mFileAdapter);
		} else if (currentShow == 2) {
			getImages();
		} else if (currentShow == 3) {
			mAudioModels.clear();
			initData(mAudioAdapter);
		} else if (currentShow == 4) {
			getVideos();
		} else if (currentShow == 5) {
			mOtherModels.clear();
			initData(mOtherAdapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code returning RESULT_OK reloads the current tab the same way toDeleteFiles
		// does.
		if (resultCode == RESULT_OK) {
			if (currentShow == 1) {
				mFileModels.clear();
				initData(mFileAdapter);
			} else if (currentShow == 2) {
				getImages();
			} else if (currentShow == 3) {
				mAudioModels.clear();
				initData(mAudioAdapter);
			} else if (currentShow == 4) {
				getVideos();
			} else if(currentShow == 5){
				mOtherModels.clear();
				initData(mOtherAdapter);
			}
		}
	}
}
