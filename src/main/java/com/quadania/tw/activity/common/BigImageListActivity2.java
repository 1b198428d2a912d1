/*
 * Scans the device's external image store for JPEG and PNG files on a worker thread, then shows
 * them full screen in a swipeable pager where the user can mark images as chosen, up to a limit,
 * and hand the chosen list back to the caller. onCreate reads the intent extras, binds the views
 * and builds the adapter, then starts the scan. The worker posts SCAN_OK to mHandler, which fills
 * mUrlList and mSmallUrlList and calls updateView to attach the adapter and page dots. Each page
 * loads its image through FrescoHelper and stores its progress view, error view and paths as view
 * tags. A long press opens a menu whose items depend on where the caller came from: save, send,
 * collect through an HTTP call, or add to a group via a picker result.
 */
package com.quadania.tw.activity.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yixia.camera.util.DeviceUtils;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.task.TaskPickGroupActivity;
import com.quadania.tw.animator.AnimatorSetUtils;
import com.quadania.tw.helper.FrescoHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.listener.ImageLoadListener;
import com.quadania.tw.model.CardAttachment;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.SendToModel;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.utils.BitmapSize;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileSizeUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ViewPagerFixed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One onClick serves the action bar, the bottom bar and the choose and look layouts, and switches
 * on the clicked view id.
 */
public class BigImageListActivity2 extends BaseActionBarActivity implements
		View.OnClickListener {

	/**
	 * Message code that the scan thread posts with its path list; mHandler handles it and
	 * onDestroy removes any still pending.
	 */
	private final static int SCAN_OK = 1;
	private TextView actionBar_title;

	private String from_tag;
	private RelativeLayout actionbar_layout, bottom_layout;
	private ImageView actionBar_back;
	private Button mPreSelectedBt;
	private TextView mTextPickNum;
	private LinearLayout ll_pager_num;
	/**
	 * Count of images already chosen elsewhere, added to chooseUrlList's size for both the limit
	 * check and the badge; with currentPicNum 3 and picMaxNum 9, at most 6 more can be chosen
	 * here.
	 */
	private int currentPicNum;

	private ImageView img_choose_checkbox;
	private CheckBox img_look_checkbox;
	private TextView look_size;

	private LinearLayout lin_choose_checkbox;
	private LinearLayout choose_layout, look_layout;
	/**
	 * Keys for setTag/getTag on each page's image views: VIEW_TAG holds the progress view, URL_TAG
	 * holds the network-error layout, URL_ORI_PATH holds the pager path, and URL_PATH holds the
	 * path actually loaded, which may be a resized URL or the original once it has loaded.
	 */
	public static final int VIEW_TAG = R.id.view_id;
	public static final int URL_TAG = R.id.string_id;
	private static final int URL_ORI_PATH = R.id.url_ori;
	private static final int URL_PATH = R.id.url;

	private int initIndex = 0;
	private ViewPagerFixed mViewPager;
	private LayoutInflater mInflater;
	/**
	 * Filled only in mHandler, so the adapter reports zero pages until the scan result arrives;
	 * index i here and in mSmallUrlList refer to the same image.
	 */
	private List<String> mUrlList = new ArrayList<String>();
	private List<String> mSmallUrlList = new ArrayList<String>();
	/**
	 * Replaced in initData by the "urlMap" extra, so it is null when that extra is absent; every
	 * use checks for null.
	 */
	private HashMap<String, String> mLocalServerUrlMap = new HashMap<String, String>();
	/**
	 * Keyed by a page URL; a hit with a network URL not yet in the Fresco cache makes the page
	 * load a resized copy and offer the original. Also replaced from the intent and may be null.
	 */
	private HashMap<String, ChatMessageModel> mOriImageUriMap = new HashMap<String, ChatMessageModel>();
	private TextView mTextSendTitle;
	private FrameLayout top_Layout;

	private DisplayImageOptions mOptions;
	/**
	 * Paths the user has chosen, in the order they were chosen; it is returned as "selectList" by
	 * both the back path and the choose button.
	 */
	private final ArrayList<String> chooseUrlList = new ArrayList<String>();
	private boolean isOriginal;

	private int picMaxNum = 9;// 最多可以选择的数量
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * -1 means no size was passed; the small preview view is resized only when both values are
	 * positive.
	 */
	private int smallWidth = -1;
	private int smallHeight = -1;

	/**
	 * Both are set in onCreate before initActionBar, which uses them for the custom bar's height
	 * and top margin.
	 */
	private int statusBarHeight = -1;
	private int actionBarHeight = -1;

	/**
	 * When true, a long press on an image opens no menu at all.
	 */
	private boolean isNoDialog = false;
	private boolean showCircleDot = true;
	boolean isCollect = false;
	boolean isFromChat = false;
	boolean isFromFile = false;
	boolean isPreview = false;

	/**
	 * Order matters: initData must run before initView, which reads isOriginal, and the status and
	 * action bar heights must be known before initActionBar. The scan result is handled on the
	 * main thread only after onCreate returns, so initActionBar has always run before updateView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stock action bar is hidden and the window may lay out under the status bar, which is
		// why the custom bar is offset by statusBarHeight.
		getSupportActionBar().hide();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		setContentView(R.layout.activity_image_show, true);
		mInflater =LayoutInflater.from(this);

		initData();

		initView();

		getImages();

		statusBarHeight = getStatusBarHeight();
		actionBarHeight = PxUtils.dip2px(this, 48);

		initActionBar();
	}



	/**
	 * Reads the platform's status_bar_height dimension by name; if the lookup returns id 0 the
	 * height stays 0 and the custom bar has no top margin.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * The display size taken here later drives the bar slide offsets in fullScreenChange and the
	 * suffix built by appendSize.
	 */
	private void initData() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();


		Point point =new Point();
		display.getSize(point);
		mScreenHeight = point.y;
		mScreenWidth = point.x;

		Intent intent = getIntent();
		if(intent.hasExtra("iscollect")){
			isCollect = intent.getBooleanExtra("iscollect", false);
		}
		if(intent.hasExtra("isFromChat")){
			isFromChat = intent.getBooleanExtra("isFromChat", false);
		}
		if(intent.hasExtra("isFromFile")){
			isFromFile = intent.getBooleanExtra("isFromFile", false);
		}
		if(intent.hasExtra("isPreview")){
			isPreview = intent.getBooleanExtra("isPreview", false);
		}
		// Defaults when an extra is missing: not original, dots shown, nothing chosen, limit 9,
		// start at page 0.
		isOriginal = intent.getBooleanExtra("original", false);
		showCircleDot = intent.getBooleanExtra("showCircleDot", true);
		List<String> chooseList = intent.getStringArrayListExtra("choose_url");
		// Cleared first so only the caller's list seeds the selection.
		chooseUrlList.clear();
		if (chooseList != null && chooseList.size() > 0) {
			chooseUrlList.addAll(chooseList);
		}

		smallWidth = intent.getIntExtra("bitmap_big_width", -1);
		smallHeight = intent.getIntExtra("bitmap_big_height", -1);
		picMaxNum = intent.getIntExtra("picMaxNum", 9);

		initIndex = intent.getIntExtra("init", 0);
		from_tag = intent.getStringExtra("fromTag");

		currentPicNum = intent.getIntExtra("currentPicNum", 0);
		// These casts yield null when the extras are absent; later code checks the maps for null
		// before use.
		mOriImageUriMap = (HashMap<String, ChatMessageModel>) intent.getSerializableExtra("oriMap");
		mLocalServerUrlMap = (HashMap<String, String>) intent.getSerializableExtra("urlMap");

		if (intent.hasExtra("isNoDialog")) {
			isNoDialog = intent.getBooleanExtra("isNoDialog", false);
		} else {
			isNoDialog = false;
		}
	}

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中
	 */
	private void getImages() {
		// Without mounted external storage no SCAN_OK is posted, so updateView never runs and the
		// pager keeps no adapter.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The query runs off the main thread; only the handler touches views and the shared lists.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = BigImageListActivity2.this
						.getContentResolver();
				// Built and owned by the worker until it is handed to the handler in the message.
				final List<String> scanned = new ArrayList<String>();

				// 只查询jpg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=? ",
						new String[] { "image/jpeg", "image/png", "image/jpg" },
						MediaStore.Images.Media.DATE_MODIFIED + " desc");

				// A null cursor also ends the scan without posting, with the same empty result as
				// no storage.
				if (mCursor == null) {
					return;
				}

				// Each row is a media-store entry, newest first; a row whose file no longer exists
				// on disk is deleted from the media store and skipped.
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					// A media-store row whose file is gone is deleted from the store so it stops
					// appearing in later scans.
					File f = new File(path);
					File myFile = new File(f.getAbsolutePath());
					if (!myFile.exists()) {
						String[] myPath = { path };
						getContentResolver()
								.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										MediaStore.Images.Media.DATA + "=?",
										myPath);
						continue;
					}

					// Paths are de-duplicated so one file appears only once in the pager. mUrlList
					// and mSmallUrlList later get the same paths in the same order, which keeps them
					// the same length and index-aligned.
					if (!scanned.contains(f.getAbsolutePath())) {
						scanned.add(f.getAbsolutePath());
					}
				}
				// The cursor is closed before the result is posted to mHandler.
				mCursor.close();

				// 通知Handler扫描图片完成
				mHandler.obtainMessage(SCAN_OK, scanned).sendToTarget();

			}
		}).start();
	}

	/**
	 * Builds one dot per image only when dots are enabled and there are 2 to 9 images; with 5
	 * images and initIndex 2 the third dot starts white. Each dot's index equals its page index,
	 * which onPageSelected relies on. It then attaches the adapter, jumps to initIndex and sets
	 * the title.
	 */
	private void updateView() {
		// Looked up here rather than in initView; onPageSelected reads it, and it is assigned
		// before the adapter is attached.
		ll_pager_num = (LinearLayout) findViewById(R.id.ll_pager_num);
		if (showCircleDot && mUrlList != null && mUrlList.size() > 1 && mUrlList.size() < 10) {
			ll_pager_num.setVisibility(View.VISIBLE);
			for (int i = 0; i < mUrlList.size(); i++) {
				Button bt = new Button(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp8), getResources().getDimensionPixelSize(R.dimen.dp8));
				params.rightMargin = 20;
				bt.setLayoutParams(params);
				// Only the dot for initIndex starts highlighted. When
				// mPreSelectedBt stays null, the first onPageSelected has no previous dot to
				// reset.
				if (i == initIndex){
					bt.setBackgroundResource(R.drawable.circle_white);
				mPreSelectedBt = bt;
				}else{
					bt.setBackgroundResource(R.drawable.circle_dark);}
				ll_pager_num.addView(bt);
			}
		} else {
			ll_pager_num.setVisibility(View.GONE);
		}

		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(initIndex);
		initActionBarTitle(initIndex + 1);
	}

	/**
	 * The top and bottom bars start hidden and appear only after the first tap when opened from
	 * the picker grid.
	 */
	private void initView() {

		mTextPickNum = (TextView) findViewById(R.id.text_pick_num);
		mTextSendTitle = (TextView) findViewById(R.id.text_send_title);

		top_Layout = (FrameLayout) findViewById(R.id.top_Layout);
		top_Layout.setOnClickListener(this);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottom_layout.setOnClickListener(this);

		top_Layout.setVisibility(View.GONE);
		bottom_layout.setVisibility(View.GONE);
		choose_layout = (LinearLayout) findViewById(R.id.choose_layout);
		choose_layout.setOnClickListener(this);

		img_look_checkbox = (CheckBox) findViewById(R.id.img_look_checkbox);
		look_size = (TextView) findViewById(R.id.look_size);
		look_layout = (LinearLayout) findViewById(R.id.look_layout);
		look_layout.setOnClickListener(this);

		if (isOriginal) {
			look_layout.setVisibility(View.VISIBLE);
			mTextSendTitle
					.setText(getString(R.string.send_big_image_menu));
		}

		// The listener refreshes the size label whenever the original-size box changes, including
		// the setChecked below when selectOri is true.
		img_look_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						initLookSizeCheck(isChecked);
					}
				});

		boolean selectOri = getIntent().getBooleanExtra("selectOri", false);
		img_look_checkbox.setChecked(selectOri);

		mViewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Memory class is in megabytes; a larger offscreen limit keeps more decoded pages alive.
		int memoryClass = activityManager.getMemoryClass();
		// Devices with a memory class above 64 MB keep three neighbour pages alive on each side.
		// Smaller devices keep one.
		if (memoryClass > 64) {
			mViewPager.setOffscreenPageLimit(3);
		} else {
			mViewPager.setOffscreenPageLimit(1);
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps the title, the choose checkbox and the highlighted dot in step with the
			// visible page; the dot is looked up by the same position as the page.
			public void onPageSelected(int position) {
				initActionBarTitle(position + 1);
				initImgChooseCheckBok(position);

				if (ll_pager_num.getVisibility() == View.VISIBLE) {
					if (mPreSelectedBt != null) {
						mPreSelectedBt.setBackgroundResource(R.drawable.circle_dark);
					}
					Button currentBt = (Button) ll_pager_num.getChildAt(position);
					currentBt.setBackgroundResource(R.drawable.circle_white);
					mPreSelectedBt = currentBt;
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Each page view is built fresh by viewPagerItem and removed on destroy; there is no
		// recycling. isViewFromObject compares by identity because instantiateItem returns the
		// view itself.
		mAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mUrlList == null ? 0 : mUrlList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "" + position;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = viewPagerItem(position);
				container.addView(view);
				return view;
			}
		};
	}

	private PagerAdapter mAdapter;

	private void initLookSizeCheck(boolean isChecked) {
		if (isChecked) {
			long size = 0;
			for (String url : chooseUrlList) {
				size += FileSizeUtils.getFileOrFilesSize(
						url.replace("file://", ""), 1);
			}
			String s = size == 0 ? getString(R.string.look_file_size)
					: (getString(R.string.look_file_size) + "("
							+ FileSizeUtils
									.getFormatFileSize(size)
							+ ")");
			look_size.setText(s);
			look_size.setTextColor(getResources()
					.getColor(R.color.tw_white));
		} else {
			look_size.setText(R.string.look_file_size);
			look_size.setTextColor(getResources()
					.getColor(R.color.tw_dark_gray));
		}
	}

	/**
	 * Inflates the custom bar into top_Layout below the status bar, 48dp tall.
	 */
	private void initActionBar() {
		actionbar_layout = (RelativeLayout) mInflater.inflate(
				R.layout.action_bar_big_image_layout, null);

		img_choose_checkbox = (ImageView) actionbar_layout
				.findViewById(R.id.action_choose_checkbox);
		// initImgChooseCheckBok unboxes this tag as a Boolean, so it must be set before that
		// method is first called.
		img_choose_checkbox.setTag(false);
		lin_choose_checkbox = (LinearLayout) actionbar_layout
				.findViewById(R.id.lin_choose_checkbox);
		actionBar_back = (ImageView) actionbar_layout
				.findViewById(R.id.actionBar_back);
		actionBar_title = (TextView) actionbar_layout
				.findViewById(R.id.actionBar_title);

		actionBar_back.setOnClickListener(this);
		img_choose_checkbox.setOnClickListener(this);
		actionBar_title.setOnClickListener(this);
		lin_choose_checkbox.setOnClickListener(this);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
		params.topMargin = statusBarHeight;

		top_Layout.addView(actionbar_layout, params);

		// mUrlList is still empty here, so the title is hidden and the checkbox is left alone
		// until updateView runs.
		initActionBarTitle(initIndex + 1);
		initImgChooseCheckBok(initIndex);
		initChooseNum();
	}

	/**
	 * choosePosition is 1-based, for example "3/12" for index 2 of 12 images. The title is hidden
	 * for a single image or when the position is past the end, and shown again otherwise.
	 */
	private void initActionBarTitle(int choosePosition) {
		if (actionBar_title != null) {
			if (mUrlList != null && mUrlList.size() > 1
					&& mUrlList.size() >= choosePosition) {
				actionBar_title.setText(choosePosition + "/" + mUrlList.size());
				actionBar_title.setVisibility(View.VISIBLE);
			} else {
				actionBar_title.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the total of images chosen here and elsewhere, for example 2 chosen plus currentPicNum
	 * 3 shows "5"; hidden when both are zero.
	 */
	private void initChooseNum() {
		if ((chooseUrlList != null && chooseUrlList.size() > 0)|| currentPicNum > 0) {
			int sumPicNum;
			if (chooseUrlList != null) {
				sumPicNum =chooseUrlList.size()+currentPicNum;
			} else {
				sumPicNum =currentPicNum;
			}
			mTextPickNum.setVisibility(View.VISIBLE);
			mTextPickNum.setText(sumPicNum + "");
		} else {
			mTextPickNum.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 勾选框初始化
	 * 
	 * @param position
	 *            当前选中
	 */
	private void initImgChooseCheckBok(int position) {

		// The Boolean tag records what the checkbox currently shows, so the scale animation plays
		// only when the state flips; swiping between two chosen images animates nothing.
		if (img_choose_checkbox != null) {
			boolean isChoose = (Boolean) img_choose_checkbox.getTag();
			if (mUrlList != null && mUrlList.size() > 0
					&& mUrlList.size() - 1 >= position) {
				String path = mUrlList.get(position);
				if (chooseUrlList.contains(path)) {
					if (!isChoose) {
						AnimatorSetUtils.addScaleAnimation(img_choose_checkbox,
								R.drawable.photo_select_img);

					}
					img_choose_checkbox.setTag(true);
				} else {
					if (isChoose) {
						AnimatorSetUtils.addScaleAnimation(img_choose_checkbox,
								R.drawable.photo_unselect_img);
					}
					img_choose_checkbox.setTag(false);
				}
			}
		}

	}

	/**
	 * Appends screen size and a ".png" suffix, for example "a.jpg" on a 1080x1920 screen becomes
	 * "a.jpg_1080x1920x1.png".
	 */
	private String appendSize(String url) {
		return url + "_" + mScreenWidth + "x" + mScreenHeight + "x" + 1
				+ ".png";
	}


	private void loadInit(String url, ImageView imageView) {
		LogUtils.d("BigImage smallurl:" + url);
		// An empty URL is skipped and the view is left as it is.
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, imageView);
		}
	}

	/**
	 * Builds one page: a PhotoDraweeView and a SubsamplingScaleImageView that share tags and
	 * handlers, a small preview view, a progress view, an error layout and an original-size
	 * button. FrescoHelper is given both image views for the same URL.
	 */
	private View viewPagerItem(int position) {

		final View v = mInflater.inflate(
				R.layout.view_image_load, null);

		final RelativeLayout net_error_page_layout = (RelativeLayout) v
				.findViewById(R.id.net_error_page_layout);

		final View progress = v.findViewById(R.id.layout_progress);
		final TextView text_ori = (TextView) v.findViewById(R.id.text_ori);

		final PhotoDraweeView imageView = (PhotoDraweeView) v.findViewById(R.id.frescoImageView);
		final SubsamplingScaleImageView scaleImageView = (SubsamplingScaleImageView) v.findViewById(R.id.subsamplingScaleImageView);

		imageView.setMinimumScale(0.4f);

		final ImageView smallImageView = (ImageView) v.findViewById(R.id.smallImageView);
		if (smallWidth > 0 && smallHeight > 0) {
			smallImageView.getLayoutParams().width = smallWidth;
			smallImageView.getLayoutParams().height = smallHeight;
		}

		imageView.setTag(VIEW_TAG, progress);
		scaleImageView.setTag(VIEW_TAG, progress);
		imageView.setTag(URL_TAG, net_error_page_layout);
		// Both path tags start equal; they diverge only when a resized URL is loaded below.
		imageView.setTag(URL_ORI_PATH, mUrlList.get(position));
		imageView.setTag(URL_PATH, mUrlList.get(position));

		scaleImageView.setTag(URL_ORI_PATH, mUrlList.get(position));
		scaleImageView.setTag(URL_PATH, mUrlList.get(position));
		imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Only when opened from the picker grid does a tap toggle the bars; from anywhere
				// else a tap closes the screen with the zoom-out animation.
				if (!TextUtils.isEmpty(from_tag) && from_tag.equals("com.quadania.tw.activity.common.PickImageGridActivity")) {
					if (top_Layout.getVisibility() == View.GONE || bottom_layout.getVisibility() == View.GONE) {
						top_Layout.setVisibility(View.VISIBLE);
						bottom_layout.setVisibility(View.VISIBLE);
					}

					// isNowFullScreen starts false, so the first toggle takes the else branch and
					// slides the bars in.
					fullScreenChange(duration);
				} else {
					finish();
					overridePendingTransition(0, R.anim.zoom_out);
				}
			}
		});

		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long press passes the currently loaded path and the pager's original path,
				// which may differ after a resize.
				String u = (String)v.getTag(URL_PATH);
				String oriU =(String)v.getTag(URL_ORI_PATH);
				doImageLongClick(u,oriU);
				return true;
			}
		});

		// Mirrors the PhotoDraweeView tap handling so either image view behaves the same way.
		scaleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(from_tag) && from_tag.equals("com.quadania.tw.activity.common.PickImageGridActivity")) {
					if (top_Layout.getVisibility() == View.GONE || bottom_layout.getVisibility() == View.GONE) {
						top_Layout.setVisibility(View.VISIBLE);
						bottom_layout.setVisibility(View.VISIBLE);
					}

					fullScreenChange(duration);
				} else {
					finish();
					overridePendingTransition(0, R.anim.zoom_out);
				}
			}
		});

		scaleImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				String u = (String)v.getTag(URL_PATH);
				String oriU =(String)v.getTag(URL_ORI_PATH);

				doImageLongClick(u, oriU);
				return true;
			}
		});

		text_ori.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Loads the path stored under URL_ORI_PATH; progress, error and success callbacks
				// are posted to the UI thread before touching the label.
				final String url = (String) imageView.getTag(URL_ORI_PATH);
				text_ori.setText("0%");
				FrescoHelper.loadImage(getApplicationContext(), imageView, scaleImageView, url,
						new ImageLoadListener() {
							@Override
							public void onProgressUpdate(final int progress) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										text_ori.setText(progress + "%");
									}
								});
							}

							@Override
							public void imageLoadError() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										text_ori.setText("查看原图");
									}
								});
							}

							@Override
							public void imageLoadSuccess() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// After the original has loaded, URL_PATH points to it, so
										// a later long press saves or sends the original rather
										// than the resized copy.
										imageView.setTag(URL_PATH, url);
										scaleImageView.setTag(URL_PATH, url);
										text_ori.setText("已完成");
										// Fades the label out over one second; setFillAfter keeps
										// it transparent until the end callback hides it.
										Animation animation = new AlphaAnimation(1.0f, 0f);
										animation.setDuration(1000);
										animation.setFillAfter(true);
										animation.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {
											}
											@Override
											public void onAnimationEnd(Animation animation) {
												text_ori.setVisibility(View.GONE);
											}

											@Override
											public void onAnimationRepeat(Animation animation) {
											}
										});
										text_ori.setAnimation(animation);
									}
								});
							}
						});
			}
		});
		if (mSmallUrlList != null && mSmallUrlList.size() > 0 && mSmallUrlList.size() == mUrlList.size()) {
			final String smallurl = mSmallUrlList.get(position);
		}

		String url = StringUtils.checkNull(mUrlList.get(position));
		if (!TextUtils.isEmpty(url)) {

			Uri uri = Uri.parse(url);
			// The resized path is used only for a network URL that has a chat message entry and is
			// not already in the Fresco cache. The loaded URL is rewritten to a resized one
			// computed from the message's image dimensions, URL_PATH is updated, and the button
			// shows the original's size.
			if (mOriImageUriMap != null && mOriImageUriMap.containsKey(url)
					&& URLUtil.isNetworkUrl(url)
					&& !FrescoHelper.isCached(this, uri)) {
				ChatMessageModel chatMessageModel = mOriImageUriMap.get(url);
				if (chatMessageModel != null) {
					BitmapSize bitmapSize = BitmapUtils
							.computeSize(chatMessageModel.getImgWidth(),
									chatMessageModel.getImgHeight());
					url = MessageHelper.getBitmapResizeUrl(url,
							bitmapSize);
					imageView.setTag(URL_PATH, url);
					scaleImageView.setTag(URL_PATH, url);
					text_ori.setVisibility(View.VISIBLE);
					text_ori.setText("查看原图("
							+ FileUtils.getFileSize(""
									+ chatMessageModel.getSizeInfo()) + ")");
				}
			}

			// Load failures show the retry page built from this page's tags; progress and success
			// need no action here.
			FrescoHelper.loadImage(getApplicationContext(), imageView, scaleImageView, url,
					new ImageLoadListener() {

						@Override
						public void onProgressUpdate(int progress) {
						}

						@Override
						public void imageLoadError() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									View errorView = (View) imageView.getTag(URL_TAG);
									String url = (String) imageView.getTag(URL_PATH);
									showNetErrorPage(imageView,errorView,url);
								}
							});

						}

						@Override
						public void imageLoadSuccess() {
						}
					});

		}

		return v;
	}
	/**
	 * Back is routed to onClickBack so the current selection is returned as RESULT_OK; returning
	 * true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyCodeDone = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onClickBack();
			keyCodeDone = true;
			break;
		default:
			keyCodeDone = super.onKeyDown(keyCode, event);
			break;
		}

		return keyCodeDone;
	};

	/**
	 * A local path is swapped for its server URL when mLocalServerUrlMap has one, so the network
	 * checks below see the server URL. The menu is picked by the first matching flag in the order
	 * collect, chat, file, preview, with collect offered only for network URLs. For example, from
	 * chat with an unmapped local path the menu has three items and no collect.
	 */
	private void doImageLongClick(final String url,final  String oriUrl) {
		if (!isNoDialog) {
			String tempUrl = url;
			if (!URLUtil.isNetworkUrl(url)) {
				if (mLocalServerUrlMap != null) {
					String u = mLocalServerUrlMap.get(url);
					if (!TextUtils.isEmpty(u)) {
						tempUrl = u;
					}
				}
			}
			final String netUrl = tempUrl;
			int[] strRes;
			if(isCollect){//from collect
				strRes = new int[]{R.string.save_to_pic, R.string.send_to};
			}
			else if(isFromChat){//from chat
				if(URLUtil.isNetworkUrl(netUrl)){
					strRes = new int[]{R.string.chat_msg_option_menu_groupfile, R.string.save_to_pic, R.string.send_to, R.string.collect};
				}else{
					strRes = new int[]{R.string.chat_msg_option_menu_groupfile, R.string.save_to_pic, R.string.send_to};
				}
			}
			else if(isFromFile){//from my file
				strRes = new int[]{R.string.chat_msg_option_menu_groupfile, R.string.send_to};
			}
			else if(isPreview){//from preview
				strRes = new int[]{R.string.save_to_pic};
			}
			else if(URLUtil.isNetworkUrl(netUrl)){
				strRes = new int[]{R.string.save_to_pic, R.string.send_to, R.string.collect};
			}else{
				strRes = new int[]{R.string.save_to_pic, R.string.send_to};
			}
			String[] listItems = StringUtils.getResourceStrings(this, strRes);
			// The chosen index is mapped back to a string id through this array, so each action is
			// keyed by its resource id rather than its menu position.
			final int[] resStrIds = strRes;
			DialogUtils
					.createListDialog(this, -1,
							getResources().getString(R.string.do_it),
							listItems, new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {

									if (resStrIds[which] ==R.string.save_to_pic) {

										File imageFile = ImageUtils.getFrescoCaCheFile(url, getApplicationContext());
										if (imageFile == null) {
											if (FileUtils.isFileExit(url)) {
												imageFile = new File(url);
											}
										}
										if (imageFile != null) {
											String path = imageFile.getPath();

											path = ImageDownloader.Scheme
													.ofUri(path) == ImageDownloader.Scheme.UNKNOWN ? "file://"
													+ path
													: path;
											FileUtils
													.saveBitmap(BigImageListActivity2.this, path);
										} else {
											Toast.makeText(
													mContext,
													getResources()
															.getString(
																	R.string.resource_lost),
													Toast.LENGTH_SHORT)
													.show();
										}

									}
									else if(resStrIds[which] ==R.string.send_to){
										// From my files, the intent's MyFileModel is sent.
										// Otherwise a chat message keyed by the original path is
										// forwarded whole, and failing that the displayed path is
										// sent as an image stream.
										if(isFromFile){
											ArrayList<MyFileModel> modelList = new ArrayList<MyFileModel>();
											MyFileModel model = getIntent().getParcelableExtra("myFileModel");
											modelList.add(model);
											ArrayList<SendToModel> sendToModels = SendToModel.generateSendToModelFromMyFileModel(modelList);
											Intent intent = new Intent(BigImageListActivity2.this, SendToActivity.class);
											intent.putParcelableArrayListExtra("modelList", sendToModels);
											startActivity(intent);
										}else{
											if (mOriImageUriMap != null
													&& mOriImageUriMap.containsKey(oriUrl)) {

												ChatMessageModel chatMessageModel = mOriImageUriMap.get(oriUrl);
												if (chatMessageModel != null) {
													Intent intent = new Intent(BigImageListActivity2.this,SendToActivity.class);
													intent.setAction(Intent.ACTION_SEND);
													intent.putExtra("message", chatMessageModel);

													startActivity(intent);
												}
											} else {
												Intent intent = new Intent(BigImageListActivity2.this,SendToActivity.class);
												intent.setAction(Intent.ACTION_SEND);
												intent.setType("image/*");
												intent.putExtra(Intent.EXTRA_STREAM,Uri.parse(url));
												startActivity(intent);
											}
										}

									}
									else if(resStrIds[which] ==R.string.collect){
										// The network URL is looked up in the map once more; a hit
										// replaces it before the favourite call.
										String u = netUrl;
										if (mLocalServerUrlMap != null) {
											String mu = mLocalServerUrlMap.get(netUrl);
											if (!TextUtils.isEmpty(mu)) {
												u = mu;
											}
										}
										toAddCollectPic(u);
									}
									else if(resStrIds[which] ==R.string.chat_msg_option_menu_groupfile){
										Intent it = new Intent(BigImageListActivity2.this, TaskPickGroupActivity.class);
										// The picked groups come back in onActivityResult under
										// this request code.
										startActivityForResult(it, REQ_UPLOAD_FILE);
									}
								}

							}).show();
		}

	}
	private static final int REQ_UPLOAD_FILE = 10029;
	/**
	 * Posts a favourite of type IMAGE for the logged-in user; the success toast appears only when
	 * checkError returns a payload. Nothing is sent if checkHttp fails.
	 */
	private void toAddCollectPic(String imageUrl){
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);

			String url = URLList.getFullUrl("/rest/favourite/add.json");

			params.put("userId", mLoginModel.getId());
			params.put("type", "IMAGE");
			params.put("imageUrl", imageUrl);

			XHttpClient.post(url, params, true, new XHttpHandler(mContext,
					true, "收藏中...", true) {

				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);

					JSONObject payload = XHttpHelper.checkError(
							BigImageListActivity2.this.mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext,
								getResources().getString(R.string.collect_success),
								Toast.LENGTH_SHORT).show();
					}
				}

			});

		}
	}
	private boolean isNowFullScreen;

	/**
	 * Flips isNowFullScreen and animates both bars over animTime. Going from false to true clears
	 * FLAG_FULLSCREEN and slides the bars in with alpha 0.5 to 1; going back sets the flag and
	 * slides them out. With statusBarHeight 72, actionBarHeight 144 and screen height 1920, the
	 * top bar moves from -144 to 72 and the bottom bar from 1920 to 1776.
	 */
	private void fullScreenChange(long animTime) {

		if (isNowFullScreen) {
			isNowFullScreen = false;
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);

			animtorSet(actionbar_layout, statusBarHeight, -actionBarHeight, 1f, 0.5f,animTime);
			animtorSet(bottom_layout, mScreenHeight - actionBarHeight,
					mScreenHeight, 1f, 0.5f,animTime);
		} else {
			isNowFullScreen = true;
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);

			animtorSet(actionbar_layout, -actionBarHeight, statusBarHeight, 0.5f, 1f,animTime);
			animtorSet(bottom_layout, mScreenHeight, mScreenHeight
					- actionBarHeight, 0.5f, 1f,animTime);

		}
	}

	/**
	 * Duration in milliseconds used by every tap toggle.
	 */
	private static final long duration = 300;

	/**
	 * Plays the vertical move and the fade together, so both end at the same moment.
	 */
	private void animtorSet(View view, float startY, float endY,
			float startAlpha, float endAlpha, long duration) {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator translationY = AnimatorSetUtils.getTranslationYAnimator(
				view, startY, endY, duration);
		ObjectAnimator alphaAnimator = AnimatorSetUtils.getAlphaAnimator(view,
				startAlpha, endAlpha, duration);
		set.play(translationY).with(alphaAnimator);
		set.start();
	}



	/**
	 * Exits with the zoom-out animation; no result is set on this path.
	 */
	public void onBackPressed() {
		super.onBackPressed();
        overridePendingTransition(0,R.anim.zoom_out);
    }

	public void onClick(View v) {
		// Rapid repeat clicks are dropped before any branch runs.
		if (Utils.isFastDoubleClick2()) {
			return;
		}

		switch (v.getId()) {
		case R.id.actionBar_back:
			onClickBack();
			break;

		case R.id.actionBar_title:
			// The title closes the screen without setting a result.
			finish();
			break;
		case R.id.lin_choose_checkbox:
		case R.id.action_choose_checkbox:
			int position = mViewPager.getCurrentItem();
			onClickImgChooseCheckBok(position);

			initChooseNum();
			break;

		case R.id.look_layout:
			// Flipping the box fires its listener, which refreshes the size label.
			img_look_checkbox.setChecked(img_look_checkbox.isChecked() ? false
					: true);
			break;
		case R.id.choose_layout:
			// The selection is returned with result code 61441, together with the original-size
			// flag, only when at least one image is chosen.
			if (chooseUrlList.size() >= 1) {
				Intent intent_send = new Intent();
				intent_send.putStringArrayListExtra("selectList", chooseUrlList);
				intent_send.putExtra("selectOri", img_look_checkbox.isChecked());
				setResult(61441, intent_send);
				finish();
			}
			break;

		}
	}

	/**
	 * Toggles the current page's path in chooseUrlList. Adding is refused once chosen plus
	 * currentPicNum reaches picMaxNum: with 7 chosen, currentPicNum 2 and limit 9 a toast shows
	 * and nothing changes. After any change the size label is refreshed.
	 */
	private void onClickImgChooseCheckBok(int position) {
		if (mUrlList != null && mUrlList.size() > 0
				&& mUrlList.size() - 1 >= position) {
			String path = mUrlList.get(position);
			if (chooseUrlList.contains(path)) {
				AnimatorSetUtils.addScaleAnimation(img_choose_checkbox,
						R.drawable.photo_unselect_img);
				img_choose_checkbox.setTag(false);
				chooseUrlList.remove(path);
			} else {
				if ((chooseUrlList.size()+currentPicNum) >= picMaxNum) {
					Toast.makeText(
							mContext,
							getResources()
									.getString(R.string.most_select_start)
									+ picMaxNum
									+ getResources().getString(
											R.string.most_select_end),
							Toast.LENGTH_SHORT).show();
					return;
				}
				AnimatorSetUtils.addScaleAnimation(img_choose_checkbox,
						R.drawable.photo_select_img);
				img_choose_checkbox.setTag(true);
				chooseUrlList.add(path);
			}
			initLookSizeCheck(img_look_checkbox.isChecked());
		}
	}

	/**
	 * Always returns RESULT_OK with the current selection, even if it did not change.
	 */
	private void onClickBack() {
		Intent intent_back = new Intent();
		intent_back.putStringArrayListExtra("selectList", chooseUrlList);
		setResult(RESULT_OK, intent_back);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending scan result; one posted later is ignored because mViewPager is null by
		// then.
		mHandler.removeMessages(SCAN_OK);
		mViewPager.setAdapter(null);
		mAdapter = null;
		mViewPager.removeAllViews();
		mViewPager = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Group ids are joined with a trailing comma, for example picks 12 and 34 give "12,34,".
		// Nothing is sent when no group was picked or the source object is missing.
		if (requestCode == REQ_UPLOAD_FILE && resultCode == RESULT_OK) {
			ArrayList<GroupModel> mPickedList = data.getParcelableArrayListExtra("pick");
			String groupIds="";
			if(mPickedList!=null && mPickedList.size()>0){
				for(GroupModel item : mPickedList){
					groupIds+=item.getId()+",";
				}
			}

			if(isFromChat){
				final CardAttachment attachment = getIntent().getParcelableExtra("cardAttachment");
				if(!TextUtils.isEmpty(groupIds) && attachment!=null){
					addGroupFileByChat(mUserId, groupIds, attachment.getAttachUrl(), attachment.getName());
				}
			}else if(isFromFile){
				MyFileModel myFileModel = getIntent().getParcelableExtra("myFileModel");
				if(!TextUtils.isEmpty(groupIds) && myFileModel!=null){
					addGroupFileByLocal(myFileModel, groupIds);
				}
			}
		}
	}

	/**
	 * Adds an already uploaded chat attachment to the chosen groups by its attachment URL; a toast
	 * confirms only when checkError returns a payload.
	 */
	private void addGroupFileByChat(String userId, String groupIds, String file_id, final String fileName){
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);

			String url = URLList.getFullUrl("/rest/group/file/add-im-file.json");

			params.put("userId", userId);
			params.put("groupIds", groupIds);
			params.put("fileId", file_id);
			params.put("fileName", fileName);

			XHttpClient.post(url, params, true, new XHttpHandler(mContext,
					false, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);

					JSONObject payload = XHttpHelper.checkError(
							BigImageListActivity2.this.mContext, responseBody);
					if (payload != null) {
						ToastUtils.show(BigImageListActivity2.this.mContext, "添加成功", Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}


	/**
	 * Uploads the local file's stream, keyed by its path and named from the model, to the chosen
	 * groups. The response decides between the success and failure toasts.
	 */
	private void addGroupFileByLocal(MyFileModel model,String mGroupId) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/file/upload.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("groupIds", mGroupId);
			String filePath =model.getFilePath();
			params.put(filePath, FileUtils.getLocalInputStream(filePath),FileUtils.getFileShowName(model.getName()));
			LogUtils.d("upload group add file :" + filePath);
			XHttpClient.post(url, params, true, true, 60 * 1000,
					new XHttpHandler(mContext, false, mContext.getString(R.string.uploading), true) {

						@Override
						public void onSuccess(int statusCode, Header[] header,
								String responseBody) {
							JSONObject payload = XHttpHelper.checkError(BigImageListActivity2.this.mContext,
									responseBody);
							if(payload!=null){
								ToastUtils.show(BigImageListActivity2.this.mContext, "上传成功", Toast.LENGTH_SHORT);
							}else{
								ToastUtils.show(BigImageListActivity2.this.mContext, "上传失败", Toast.LENGTH_SHORT);
							}
						}
						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		}
	}

	/**
	 * The error layout is shown only while it is hidden and a path exists. Its click retries on
	 * the PhotoDraweeView through a new Fresco controller that reuses the old one and reports back
	 * through FrescoImageLoadingListener.
	 */
	private void showNetErrorPage(final PhotoDraweeView imageView, View errorView, final String url) {

		// this method called twice duplicate. So return when is shown;
		if (errorView != null && errorView.getVisibility() == View.GONE && url != null) {
			errorView.setVisibility(View.VISIBLE);
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DraweeController draweeController =
							Fresco.newDraweeControllerBuilder()
									.setControllerListener(
											new FrescoImageLoadingListener(imageView)
									)
									.setUri(Uri.parse(url))
									.setOldController(imageView.getController())
									.setAutoPlayAnimations(true)
									.build();
					imageView.setController(draweeController);
				}
			});
		}
	}

	/**
	 * Created on the main thread, so scan results are handled there. The same list is appended to
	 * both URL lists, keeping them aligned before updateView attaches the adapter.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				if (mViewPager != null) {
					List<String> scanned = (List<String>) msg.obj;
					mUrlList.addAll(scanned);
					mSmallUrlList.addAll(scanned);
					updateView();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Used only for retries from the error page; it toggles the same progress and error views that
	 * the page tags hold.
	 */
	class FrescoImageLoadingListener implements ControllerListener<ImageInfo> {

		PhotoDraweeView imageView;

		public FrescoImageLoadingListener(PhotoDraweeView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onSubmit(String id, Object callerContext) {

			View progress = (View) imageView.getTag(VIEW_TAG);
			progress.setVisibility(View.VISIBLE);

		}

		@Override
		public void onFinalImageSet(String id, ImageInfo imageInfo,
				Animatable animatable) {

			// Images smaller than two thirds of the screen in both dimensions stay at their own
			// size with CENTER_INSIDE. On a 1080x1920 screen the limits are 720 and 1280, so
			// 500x800 stays native while 800x600 is fitted with FIT_CENTER at the size from
			// ImageUtils.getGifSize.
			if(imageInfo.getWidth()  < DeviceUtils.getScreenWidth(getApplicationContext())/3 *2 && imageInfo.getHeight() < DeviceUtils.getScreenHeight(getApplicationContext())/3 *2){
				imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
				imageView.update(imageInfo.getWidth(), imageInfo.getHeight());
			}
			else{
				imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
				ImageSize imageSize = ImageUtils.getGifSize(getApplicationContext(), imageInfo.getWidth(), imageInfo.getHeight());
				imageView.update(imageSize.getWidth(),imageSize.getHeight());
			}

			View progress = (View) imageView.getTag(VIEW_TAG);
			progress.setVisibility(View.GONE);

			View errorView = (View) imageView.getTag(URL_TAG);
			errorView.setVisibility(View.GONE);

		}

		@Override
		public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

		}

		@Override
		public void onIntermediateImageFailed(String id, Throwable throwable) {

		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			// The error view is still visible from the earlier failure, so showNetErrorPage
			// returns without change and the existing retry click stays in place.
			View progress = (View) imageView.getTag(VIEW_TAG);
			progress.setVisibility(View.GONE);

			View errorView = (View) imageView.getTag(URL_TAG);
			String url = (String) imageView.getTag(URL_PATH);
			showNetErrorPage(imageView, errorView, url);
		}

		@Override
		public void onRelease(String id) {

		}
	}
}
