/*
 * Lets the user browse local files in five tabs (documents, pictures, audio, video and other) and
 * pick a limited number of them. The tab in view is chosen by currentShow. Pictures and videos
 * come from MediaStore queries that run on background threads and post their results to mHandler,
 * which fills the grids on that handler's thread. The other three tabs come from a recursive walk
 * of the directory given by FileUtils.getMustAppPath(), with files grouped under header models
 * that confirmParent adds. Every tap that toggles a file updates filePathModels and chooseModels
 * together, checks the count reported by the hosting FileSelectActivity, and asks that activity to
 * refresh its title.
 */
package com.quadania.tw.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.component.dialog.ProgressDialog;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.adapter.MyFileAdapter;
import com.quadania.tw.adapter.MyFileTreeMapAdapter;
import com.quadania.tw.adapter.MyPictureAdapter;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyFileFragment extends BaseFragment implements View.OnClickListener {
	/** 文件列表 **/
	private MyFileAdapter mFileAdapter;
	/**
	 * For tabs 1, 3 and 5 this list holds both file models and the group header models appended by
	 * confirmParent, so its size counts the headers too.
	 */
	private List<MyFileModel> mFileModels;

	/** 图片列表 **/
	private MyPictureAdapter mPicAdapter;
	/**
	 * Filled on the picture scan thread and handed to mPicAdapter only when SCAN_OK reaches
	 * mHandler.
	 */
	private List<MyFileModel> mPicModels;
	private GridView gvMyPic;

	/** 音频列表 **/
	private MyFileAdapter mAudioAdapter;
	private List<MyFileModel> mAudioModels;

	/** 视频列表 **/
	private MyPictureAdapter mVideoAdapter;
	/**
	 * Filled on the video scan thread and pushed into mVideoAdapter only by SCAN_OK_VIDEO, and
	 * only when it is not empty.
	 */
	private List<MyFileModel> mVideoModels;
	private GridView gvMyVideo;

	/** 图片路径 **/
	private ArrayList<String> picFilePath;
	/** 视频路径 **/
	private ArrayList<String> videoFilePath;
	/** 最终选中的数据 **/
	private ArrayList<MyFileModel> chooseModels;
	/**
	 * Message codes posted by the picture and video scans. Each is posted when its scan ends, and
	 * also at once when external storage isn't mounted, so the matching progress dialog gets
	 * dismissed in both cases.
	 */
	private static final int SCAN_OK = 1;
	private static final int SCAN_OK_VIDEO = 2;

	/** 其他文件 **/
	private MyFileAdapter mOtherAdapter;
	private List<MyFileModel> mOtherModels;

	/**
	 * Created by getImages or getVideos before the scan thread starts and dismissed in mHandler;
	 * each new scan replaces the reference.
	 */
	private Dialog mPicProgressDialog;
	private Dialog mVideoProgressDialog;

	private LinearLayout llBottomView;
	private LinearLayout llDelete;
	private LinearLayout llTransmit;

	/** 改变最顶端列表按钮 **/
	private RadioButton rbtnFile;
	private RadioButton rbtnPic;
	private RadioButton rbtnRecord;
	private RadioButton rbtnVideo;
	private RadioButton rbtnOther;

	private ListView lvMyFile;
	private ListView lvMyAudio;
	private ListView lvMyOther;

	/**
	 * Tab code read by every loader and by isNoData: 1 documents, 2 pictures, 3 audio, 4 video, 5
	 * other. It must be set before initData or getFileModels runs, because both pick their filter
	 * and target list from it. The default of 1 matches rbtnFile being checked in initView.
	 */
	private int currentShow = 1;

	/** 扫描的根目录 **/
	private File rootFile;
	/** 扫描的根路径 **/
	private String filePath;

	/** 真要选中的路径列表 **/
	private List<String> filePathModels;

	private LinearLayout llSend;// 发送
	private TextView tvSend;

	private LinearLayout llBottomView2;

	private LinearLayout llMainLayout;
	private View tvNoData;

	private TextView btnEdit;

	private TextView tvTitle;
	/**
	 * Only the value "selectFiles" is tested, and only the video grid uses it, to turn on the
	 * isLarge25M size check.
	 */
	private String action;// 判断是外面发消息做入口 还是进入自己 个人中心

	private FileSelectActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order matters: initView must run first because it creates the lists, adapters and root path
	 * that the later calls use. getImages and getVideos return as soon as their threads start, so
	 * the grids fill later through mHandler, while initData scans the document tab synchronously
	 * here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.activity_myfile, container, false);
		// The arguments bundle is optional; without it action stays null and the video size check
		// is skipped.
		if (getArguments() != null) {
			action = getArguments().getString("action");
		}
		initView(layout);
		getImages();
		getVideos();
		initState(true, false, false);
		initData(mFileAdapter);
		initAction();
		return layout;
	}

	private void initView(View view) {
		// This cast throws ClassCastException unless mContext is a FileSelectActivity. The click
		// handlers below cast it again to read the selection count, to call initTitle, and
		// fromFlag is read from it at the end of this method.
		activity = (FileSelectActivity) mContext;
		rbtnFile = (RadioButton) view.findViewById(R.id.rbtnFile);
		rbtnPic = (RadioButton) view.findViewById(R.id.rbtnPic);
		rbtnRecord = (RadioButton) view.findViewById(R.id.rbtnRecord);
		rbtnVideo = (RadioButton) view.findViewById(R.id.rbtnVideo);
		rbtnOther = (RadioButton) view.findViewById(R.id.rbtnOther);
		lvMyFile = (ListView) view.findViewById(R.id.lvMyFile);
		gvMyPic = (GridView) view.findViewById(R.id.gvMyPic);
		gvMyVideo = (GridView) view.findViewById(R.id.gvMyVideo);
		lvMyAudio = (ListView) view.findViewById(R.id.lvMyAudio);
		lvMyOther = (ListView) view.findViewById(R.id.lvMyOther);
		tvNoData = view.findViewById(R.id.tvNoData);
		tvSend = (TextView) view.findViewById(R.id.text_send);
		llBottomView = (LinearLayout) view.findViewById(R.id.llBottomView);
		llBottomView2 = (LinearLayout) view.findViewById(R.id.llBottomView2);
		llSend = (LinearLayout) view.findViewById(R.id.ll_send);
		llDelete = (LinearLayout) view.findViewById(R.id.llDelete);
		llTransmit = (LinearLayout) view.findViewById(R.id.llTransmit);
		llMainLayout = (LinearLayout) view.findViewById(R.id.llMainLayout);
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
		// Root of the walk in getFileModels; the document, audio and other tabs only ever see
		// files under this tree.
		filePath = FileUtils.getMustAppPath();
		rootFile = new File(filePath);
		try {
			// The int given to each MyFileAdapter is the same tab code that currentShow uses (1, 3
			// or 5). Any exception thrown while the adapters are built is printed and swallowed,
			// so onCreateView carries on.
			mFileAdapter = new MyFileAdapter(lvMyFile, mContext, 1);
			lvMyFile.setAdapter(mFileAdapter);
			toInitClickLinster(mFileAdapter);

			mPicAdapter = new MyPictureAdapter(mContext);
			gvMyPic.setAdapter(mPicAdapter);

			mAudioAdapter = new MyFileAdapter(lvMyAudio, mContext, 3);
			lvMyAudio.setAdapter(mAudioAdapter);
			toInitClickLinster(mAudioAdapter);

			mVideoAdapter = new MyPictureAdapter(mContext);
			// The video grid uses the same adapter class as the picture grid, marked through
			// setVideo(true).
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

		// Touching the list hides the soft keyboard; returning false leaves the event to the list,
		// so scrolling and clicks still work.
		lvMyFile.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodUtils.closeInputMethod(mContext);
				return false;
			}
		});

		// Toggles one picture. Deselecting always works; selecting is allowed only while
		// getSelectModelNum is below 9. For example, a count of 8 lets the tap through, and a
		// count of 9 shows the upload_file_error_max toast instead. initTitle runs even when
		// nothing changed.
		gvMyPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyFileModel model = (MyFileModel) parent.getAdapter().getItem(position);
				if (model.isSelect()) {
					model.setSelect(false);
					filePathModels.remove(model.getFilePath());
					chooseModels.remove(model);
				} else {
					if (((FileSelectActivity) mContext).getSelectModelNum() < 9) {
						model.setSelect(true);
						filePathModels.add(model.getFilePath());
						chooseModels.add(model);
					} else {
						ToastUtils.show(mContext, getString(R.string.upload_file_error_max), Toast.LENGTH_SHORT);
					}
				}
				mPicAdapter.notifyDataSetChanged();
				((FileSelectActivity) mContext).initTitle();
			}
		});

		lvMyAudio.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodUtils.closeInputMethod(mContext);
				return false;
			}
		});

		// Same toggle as the picture grid, with one extra gate. When action is "selectFiles" and
		// isLarge25M is true for the file size, the tap is rejected with a toast before any
		// toggle, so such a video can be neither selected nor deselected here.
		gvMyVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyFileModel model = (MyFileModel) parent.getAdapter().getItem(position);
				// 不能选中大于25M的文件
				if (!TextUtils.isEmpty(action) && action.equals("selectFiles") && FileUtils.isLarge25M(model.getFileSize())) {
					ToastUtils.show(mContext, "无法发送大于25.0M的文件", Toast.LENGTH_SHORT);
					return;
				}
				if (model.isSelect()) {
					model.setSelect(false);
					filePathModels.remove(model.getFilePath());
					chooseModels.remove(model);
				} else {
					if (((FileSelectActivity) mContext).getSelectModelNum() < 9) {
						model.setSelect(true);
						filePathModels.add(model.getFilePath());
						chooseModels.add(model);
					} else {
						ToastUtils.show(mContext, getString(R.string.upload_file_error_max), Toast.LENGTH_SHORT);
					}
				}
				mVideoAdapter.notifyDataSetChanged();
				((FileSelectActivity) mContext).initTitle();
			}
		});

		lvMyOther.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodUtils.closeInputMethod(mContext);
				return false;
			}
		});

		// When the activity's fromFlag is "selectFilesNoPic" the picture tab button is hidden; the
		// picture scan started in onCreateView still runs.
		if(!TextUtils.isEmpty(activity.fromFlag) && activity.fromFlag.equals("selectFilesNoPic")){
			rbtnPic.setVisibility(View.GONE);
		}
		
	}

	/**
	 * The five tab buttons and the three bottom-bar views all share this fragment's onClick.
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

	/**
	 * With isShowEdit true a bottom bar is only ever made visible (when its flag is true); with it
	 * false a bar is only ever hidden (when its flag is false). In the mixed cases a bar keeps its
	 * current visibility, so the call (true, false, false) from onCreateView leaves both bars as
	 * the layout declared them. Afterwards every adapter's delete display is switched, every item
	 * is unselected and filePathModels is cleared.
	 */
	private void initState(boolean isShowEdit, boolean isVisibleButtom, boolean isVisibleButtom2) {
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
			if (!isVisibleButtom) {
				llBottomView.setVisibility(View.GONE);
			}
			if (!isVisibleButtom2) {
				llBottomView2.setVisibility(View.GONE);
			}
			mFileAdapter.setShowDelete(false);
			mPicAdapter.setShowDelete(false);
			mAudioAdapter.setShowDelete(false);
			mVideoAdapter.setShowDelete(false);
			mOtherAdapter.setShowDelete(false);
		}
		// 全部重置为未选中状态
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
		mFileAdapter.notifyDataSetChanged();
		mPicAdapter.notifyDataSetChanged();
		mAudioAdapter.notifyDataSetChanged();
		mVideoAdapter.notifyDataSetChanged();
		mOtherAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared tree-node listener for the three list adapters. Only nodes with child 0 and a
	 * non-empty parentID are toggled. searchFile sets a parentID on every file model, but
	 * confirmParent's headers never get one, so tapping a header does nothing here. The selection
	 * cap and the paired list updates match the grid handlers.
	 */
	private void toInitClickLinster(final MyFileAdapter adapter) {
		adapter.setOnTreeNodeClickListener(new MyFileTreeMapAdapter.OnTreeNodeClickListener<MyFileModel>() {
			@Override
			public void onClick(MyFileModel node, int position, int child) {
				// 只处理带分组的文件节点
				if (child == 0 && !StringUtils.isEmpty(node.getParentID())) {
					if (node.isSelect()) {
						node.setSelect(false);
						filePathModels.remove(node.getFilePath());
						chooseModels.remove(node);
					} else {
						if (((FileSelectActivity) mContext).getSelectModelNum() < 9) {
							node.setSelect(true);
							filePathModels.add(node.getFilePath());
							chooseModels.add(node);
						} else {
							ToastUtils.show(mContext, getString(R.string.upload_file_error_max), Toast.LENGTH_SHORT);
						}
					}
					adapter.notifyDataSetChanged();
					((FileSelectActivity) mContext).initTitle();
				}
			}
		});
	}

	/**
	 * Bound to the Looper of the thread that constructs the fragment; the scan threads post here
	 * so that dialogs, adapters and views are touched on that thread. SCAN_OK always hands the
	 * picture list to the adapter, even when it is empty. SCAN_OK_VIDEO skips an empty list, which
	 * leaves any earlier video items in the adapter.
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
				mPicAdapter.updateData(mPicModels);
				mPicAdapter.notifyDataSetChanged();
				isNoData();
				break;
			case SCAN_OK_VIDEO:
				if (mVideoProgressDialog != null) {
					mVideoProgressDialog.dismiss();
				}
				// isNoData switches the visible list to currentShow, which may be a different tab
				// if the user has moved on.
				if (mVideoModels != null && mVideoModels.size() > 0) {
					mVideoAdapter.updateData(mVideoModels);
					mVideoAdapter.notifyDataSetChanged();
				}
				isNoData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Clears the picture list and paths synchronously, then queries MediaStore on a new thread for
	 * JPEG and PNG rows, newest modified first, and posts SCAN_OK when done. When external storage
	 * isn't mounted it only shows a toast and posts SCAN_OK, so the grid gets the list that was
	 * just emptied.
	 */
	private void getImages() {
		if (mPicModels == null) {
			mPicModels = new ArrayList<MyFileModel>();
		}
		mPicModels.clear();

		picFilePath.clear();
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, R.string.no_sd_card, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(SCAN_OK);
			return;
		}
		// The dialog is created here on the calling thread before the worker starts; mHandler
		// dismisses it.
		mPicProgressDialog = new ProgressDialog(mContext).show(getResources().getString(R.string.loading));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = mContext.getContentResolver();
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=? ", new String[] { "image/jpeg", "image/png", "image/jpg" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");

				if (mCursor != null) {
					try {
					while (mCursor.moveToNext()) {
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File f = new File(path);
						File myFile = new File(f.getAbsolutePath());
						// 媒体库中记录的文件已不存在时，删除该记录
						if (!myFile.exists()) {
							String[] myPath = { path };
							mContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", myPath);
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
						// The contains check relies on MyFileModel's equals to drop repeated rows.
						// picFilePath is appended only when a model is added, so it stays in step
						// with mPicModels.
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
	 * Mirrors getImages for MP4 and QuickTime videos and posts SCAN_OK_VIDEO instead. Each model
	 * also stores the row's DURATION value as its media time.
	 */
	private void getVideos() {
		if (mVideoModels == null) {
			mVideoModels = new ArrayList<MyFileModel>();
		}
		mVideoModels.clear();

		videoFilePath.clear();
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
				Cursor mCursorVideo = mContentResolver.query(mVideoUri, null, MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=?", new String[] {
						"video/mp4", "video/quicktime" }, MediaStore.Video.Media.DATE_MODIFIED + " desc");
				if (mCursorVideo != null) {
					try {
					while (mCursorVideo.moveToNext()) {
						// Images.Media.DATA and Video.Media.DATA name the same MediaColumns.DATA
						// column, so this reads the video's file path. getColumnIndexOrThrow
						// throws if there is no DURATION column, and the catch below turns that
						// into an early end of the scan.
						String path = mCursorVideo.getString(mCursorVideo.getColumnIndex(MediaStore.Images.Media.DATA));
						long time = mCursorVideo.getLong(mCursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
						File f = new File(path);

						File myFile = new File(f.getAbsolutePath());
						// As in getImages, a MediaStore row whose file no longer exists is deleted
						// from the video table and skipped.
						if (!myFile.exists()) {
							String[] myPath = { path };
							mContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", myPath);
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
						model.setFileType(3);
						model.setMediaTime(time);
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
	 * Walks the whole tree under rootFile, appending to the list chosen by currentShow, then loads
	 * that list into the given adapter and updates visibility. Callers clear the target list
	 * first, because getFileModels only appends. The adapter passed in must belong to the current
	 * tab, which onClick ensures by setting currentShow beforehand.
	 */
	private void initData(MyFileAdapter adapter) {
		getFileModels(rootFile);
		adapter.setShowDelete(true);
		if (currentShow == 1)
			adapter.updateAllListData(mFileModels);
		else if (currentShow == 2)
			adapter.updateAllListData(mPicModels);
		else if (currentShow == 3)
			adapter.updateAllListData(mAudioModels);
		else if (currentShow == 4)
			adapter.updateAllListData(mVideoModels);
		else if (currentShow == 5)
			adapter.updateAllListData(mOtherModels);
		adapter.notifyDataSetChanged();
		isNoData();
	}

	/**
	 * Hides all five lists, shows the one for currentShow, and chooses between the main layout and
	 * the empty view by that list's size. For tabs 1, 3 and 5 the size includes headers, so one
	 * matching file gives a size of 2. A currentShow outside 1 to 5 leaves size at 0 and shows the
	 * empty view.
	 */
	private void isNoData() {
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
		if (size > 0) {
			llMainLayout.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
		} else {
			llMainLayout.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Depth-first walk in which each directory's entries are sorted newest first and
	 * subdirectories are entered as they come in that order. A list therefore holds files in walk
	 * order, not one global date order. listFiles returns null for an unreadable path or a
	 * non-directory, which ends that branch.
	 */
	private void getFileModels(File root) {
		File[] files = root.listFiles();
		if (files != null) {
			// Arrays.asList is backed by the array, so Collections.sort can reorder it in place.
			List<File> listFile = Arrays.asList(files);
			// 按修改时间倒序
			Collections.sort(listFile, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					// Returning 1 when lhs is older puts newer files first; files with equal
					// timestamps keep their relative order because Collections.sort is stable.
					if (lhs.lastModified() < rhs.lastModified()) {
						return 1;
					} else if (lhs.lastModified() == rhs.lastModified()) {
						return 0;
					} else {
						return -1;
					}
				}
			});
			for (File f : listFile) {
				if (f.isDirectory()) {
					getFileModels(f);
				} else {
					if (f == null || f.getName() == null)
						continue;
					// These filters only decide which files reach searchFile: tab 5 uses isOther,
					// and the other tabs use FileUtils checks on the file name.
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
	 * Builds one model keyed by absolute path and adds it to the list for currentShow. parentID is
	 * the group code that CommonMethod.getParentId returns for the file's modification time. Tabs
	 * 1, 3 and 5 then make sure a header for that code exists through confirmParent; tabs 2 and 4
	 * record the path instead and get no header.
	 */
	private void searchFile(File f) {
		MyFileModel model = new MyFileModel();
		model.setName(f.getName());
		model.setCreateDate(f.lastModified());
		model.setFileSize(f.length());
		model.setImageUrl(f.getAbsolutePath());
		model.setFilePath(f.getAbsolutePath());
		model.setId(f.getAbsolutePath());
		model.setSelect(false);
		int parentId = CommonMethod.getParentId(f.lastModified());
		model.setParentID(String.valueOf(parentId));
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
		} else if (currentShow == 5) {
			model.setFileType(3);
			mOtherModels.add(model);
			confirmParent(parentId);
		}
	}

	/** 判断父文件夹是否已存在列表中 **/
	private void confirmParent(int Id) {
		// Scans the current list for a model whose id equals the group code. File models use their
		// absolute path as id, which starts with a slash, so only headers can match. For example,
		// the first file with code 3 finds no model with id "3", so a header named from
		// one_week_more is appended after it; later files with code 3 find that header and add
		// nothing. A code outside 1 to 4 still gets a header, but with no name set.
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
			if (parentModel != null && parentModel.getId().equals(String.valueOf(Id))) {
				hasParent = true;
				break;
			}
		}
		if (!hasParent) {
			MyFileModel model = new MyFileModel();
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
	 * True only for names that are neither documents nor audio yet pass isUploadFile. Pictures and
	 * videos are not excluded, so they appear in this tab whenever isUploadFile accepts them.
	 */
	private boolean isOther(String fileName) {
		if (!FileUtils.isDoc(fileName) && !FileUtils.isAudio(fileName)) {
			return FileUtils.isUploadFile(fileName);
		}
		return false;
	}

	/**
	 * Each tab button sets currentShow first, then reloads only when its adapter holds no items;
	 * otherwise it reuses the cached list. Pictures and videos reload through a new MediaStore
	 * scan, and the other tabs by clearing their list and walking the tree again. For example, the
	 * first tap on the audio tab finds mAudioAdapter empty, clears mAudioModels and calls
	 * initData(mAudioAdapter), while a later tap just reloads mAudioModels. A tab whose scan found
	 * nothing stays empty, so every tap on it rescans.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbtnPic:
			currentShow = 2;
			if (mPicAdapter == null || mPicAdapter.getItems() == null) {
				getImages();
				break;
			}
			if (mPicAdapter != null && mPicAdapter.getItems() != null && mPicAdapter.getItems().size() == 0) {
				getImages();
				break;
			}
			mPicAdapter.updateData(mPicModels);
			mPicAdapter.notifyDataSetChanged();
			isNoData();
			break;
		case R.id.rbtnFile:
			currentShow = 1;
			if (mFileAdapter == null || mFileAdapter.getItems() == null) {
				mFileModels.clear();
				initData(mFileAdapter);
				break;
			}
			if (mFileAdapter != null && mFileAdapter.getItems() != null && mFileAdapter.getItems().size() == 0) {
				mFileModels.clear();
				initData(mFileAdapter);
				break;
			}
			mFileAdapter.updateAllListData(mFileModels);
			mFileAdapter.notifyDataSetChanged();
			isNoData();
			break;
		case R.id.rbtnRecord:
			currentShow = 3;
			if (mAudioAdapter == null || mAudioAdapter.getItems() == null) {
				mAudioModels.clear();
				initData(mAudioAdapter);
				break;
			}
			if (mAudioAdapter != null && mAudioAdapter.getItems() != null && mAudioAdapter.getItems().size() == 0) {
				mAudioModels.clear();
				initData(mAudioAdapter);
				break;
			}
			mAudioAdapter.updateAllListData(mAudioModels);
			mAudioAdapter.notifyDataSetChanged();
			isNoData();
			break;
		case R.id.rbtnVideo:
			currentShow = 4;
			if (mVideoAdapter == null || mVideoAdapter.getItems() == null) {
				getVideos();
				break;
			}
			if (mVideoAdapter != null && mVideoAdapter.getItems() != null && mVideoAdapter.getItems().size() == 0) {
				getVideos();
				break;
			}
			mVideoAdapter.updateData(mVideoModels);
			mVideoAdapter.notifyDataSetChanged();
			isNoData();
			break;
		case R.id.rbtnOther:
			currentShow = 5;
			if (mOtherAdapter == null || mOtherAdapter.getItems() == null) {
				mOtherModels.clear();
				initData(mOtherAdapter);
				break;
			}
			if (mOtherAdapter != null && mOtherAdapter.getItems() != null && mOtherAdapter.getItems().size() == 0) {
				mOtherModels.clear();
				initData(mOtherAdapter);
				break;
			}
			mOtherAdapter.updateAllListData(mOtherModels);
			mOtherAdapter.notifyDataSetChanged();
			isNoData();
			break;
		}
	}

	/**
	 * Returns the live list itself, not a copy, so the caller sees later toggles, and any change
	 * it makes alters this fragment's selection.
	 */
	public List<MyFileModel> getChooseList() {
		return chooseModels;
	}

}
