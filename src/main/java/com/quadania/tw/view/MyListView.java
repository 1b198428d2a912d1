/*
 * Shows a list with a profile header (avatar, name, signature and a square cover image) whose
 * cover grows as the user drags down at the top of the list. Touch handling grows the header by a
 * third of the finger movement and spins a circle. On release, the header snaps back, and a long
 * enough pull sets the loading state and calls LoadData.down(). loadDataForThreeSecond1 ends a
 * refresh: through handler messages a background thread slides the circle to margin 0, stops its
 * rotation and returns to idle. The cover URL is either given to initHeadBg or fetched from the
 * server, and the response feeds back into initHeadBg.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.CircleAnimation;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 封装的ListView 可以下拉刷新内容
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * Header root inflated from R.layout.header and added as the list's header view; all header
	 * widgets are looked up inside it.
	 */
	private View headView;

	private ImageView ivHeadImage;
	private ImageView ivBg;
	private TextView tvUserName, tvSign;
	private DisplayImageOptions options;
	private ProgressBar progressBar;

	/**
	 * Measured header height, captured once by the pre-draw listener and zero until then; on
	 * release, the header bottom is compared with it to decide whether to refresh.
	 */
	private int headViewHeight;
	private Context mContext;

	private int currentScrollState;
	/**
	 * Y of the last ACTION_DOWN; deltaCount is measured from it.
	 */
	private float lastDownY;
	/**
	 * Drag distance since ACTION_DOWN divided by 3 and truncated, so positive means pulled down;
	 * reset to 0 on each ACTION_DOWN.
	 */
	private int deltaCount;
	private LoadData loadData;

	private ImageView circle;
	/** 圆形至头部的高度 */
	private int CircleMarginTop;

	private RelativeLayout bg_layout;
	/**
	 * Message codes handled by handler; background threads send them so that view changes run on
	 * the handler's thread.
	 */
	public final int DECREASE_HEADVIEW_PADDING = 100;
	public final int LOAD_DATA = 101;
	public final int DISMISS_CIRCLE = 102;

	/**
	 * Steps deltaCount down to 0 over 25 messages about 10 ms apart, and each message reapplies
	 * padding and circle margin. For a count of 100 the step is 100 / 25 = 4; a count below 25
	 * gives a step of 0, so only the final message changes it.
	 */
	private class DecreaseThread implements Runnable {
		public DecreaseThread(int count) {
			decrease_length = count / TIME;
		}

		private static final int TIME = 25;
		private final int decrease_length;

		@Override
		public void run() {
			for (int i = 0; i < TIME; i++) {
				// The last pass sets exactly 0 so no remainder from the integer division is left
				// over, and it sends without sleeping.
				if (i == TIME - 1) {
					deltaCount = 0;
				} else {
					deltaCount -= decrease_length;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {

					}
				}
				Message msg = Message.obtain();
				msg.what = DECREASE_HEADVIEW_PADDING;
				handler.sendMessage(msg);
			}
		}
	}

	// ----------------- 背景图-----------------
	private String urlPath;
	/**
	 * Both are set to the device width in initHeadView; the header rests at bgViewMinHeight plus
	 * whatever sumHeight a drag adds.
	 */
	private int bgViewMinHeight = 0;
	private int bgViewMaxHeight = 0;

	private LoginModel loginModel;
	private MemberModel mModel;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the view; the worker threads post here rather than touching views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Thread thread = null;
			switch (msg.what) {
			case DECREASE_HEADVIEW_PADDING: {
				setHeadViewPaddingTop(deltaCount);
				setCircleMargin();
				break;
			}
			// Ends a refresh by starting the circle's retreat and returning to idle so the next
			// pull can refresh again.
			case LOAD_DATA: {
				thread = new Thread(new DismissCircleThread());
				thread.start();
				currentState = LoadState.LOADSTATE_IDLE;
				break;
			}
			case DISMISS_CIRCLE: {
				int margin = msg.arg1;
				setCircleMargin(margin);
				// Only the final DISMISS_CIRCLE message carries margin 0, so rotation stops once
				// the circle is fully back.
				if (margin == 0) {
					CircleAnimation.stopRotateAnmiation(circle);
				}
				break;
			}
			}
		}
	};

	// 圆圈消失
	private class DismissCircleThread implements Runnable {
		private final int COUNT = 10;
		/**
		 * Computed when the runnable is created; with CircleMarginTop 76 this gives 7, so margins
		 * 76, 69, …, 13 are sent, then 0.
		 */
		private final int deltaMargin = CircleMarginTop / COUNT;

		@Override
		public void run() {
			for (int i = 0; i <= COUNT; i++) {
				int temp;
				if (i == COUNT) {
					temp = 0;
				} else {
					temp = CircleMarginTop - deltaMargin * i;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {

					}
				}
				Message msg = Message.obtain();
				msg.what = DISMISS_CIRCLE;
				msg.arg1 = temp;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * The worker threads and loadDataForThreeSecond1 read this field at send time, so replacing it
	 * changes who receives the message codes.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	// 圆圈移动
	protected void setCircleMargin(int margin) {
		MarginLayoutParams lp = (MarginLayoutParams) circle.getLayoutParams();
		lp.topMargin = margin;
		circle.setLayoutParams(lp);
	}

	/**
	 * Keeps the circle aligned with the header padding: topMargin = 76 − paddingTop.
	 */
	protected void setCircleMargin() {
		MarginLayoutParams lp = (MarginLayoutParams) circle.getLayoutParams();
		lp.topMargin = CircleMarginTop - headView.getPaddingTop();
		circle.setLayoutParams(lp);
	}

	// --------------共有方法-------------------
	public MyListView(Context context) {
		super(context);
		initHeadView(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeadView(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeadView(context);
	}

	/**
	 * Shared by all three constructors; it must run before any touch, click or scroll callback,
	 * since these use the fields set here.
	 */
	private void initHeadView(Context context) {
		mContext = context;

		bgViewMaxHeight = PxUtils.getDeviceWidth();
		bgViewMinHeight = bgViewMaxHeight * 5 / 5;

		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageOnLoading(0).showImageForEmptyUri(null)
				.resetViewBeforeLoading(false).cacheInMemory(false)
				.cacheOnDisk(true).build();

		headView = LayoutInflater.from(context).inflate(R.layout.header, null);
		bg_layout = (RelativeLayout) headView.findViewById(R.id.bg_layout);
		ivHeadImage = (ImageView) headView.findViewById(R.id.ivHeadImage);
		ivBg = (ImageView) headView.findViewById(R.id.ivBg);
		tvUserName = (TextView) headView.findViewById(R.id.tvUserName);
		tvSign = (TextView) headView.findViewById(R.id.tvSign);
		progressBar = (ProgressBar) headView.findViewById(R.id.progressBar);
		addHeaderView(headView);// 为ListView设置拥有的一个头部的headView
		circle = (ImageView) headView.findViewById(R.id.circleprogress);
		// The height is 0 before the first layout pass, so the listener waits for a positive
		// measurement, stores it and removes itself; returning true lets the frame draw.
		headView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (headView.getMeasuredHeight() > 0) {
							headViewHeight = headView.getMeasuredHeight();
							headView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}
				});

		setOnScrollListener(this);
		currentScrollState = OnScrollListener.SCROLL_STATE_IDLE;
		currentState = LoadState.LOADSTATE_IDLE;
		firstVisibleItem = 0;

		// Raw value used directly as a layout topMargin, so it is in pixels.
		CircleMarginTop = 76;

		ivHeadImage.setOnClickListener(this);
		ivBg.setOnClickListener(this);

		// ------------- 背景图 -----------
		ViewGroup.LayoutParams layoutParams = ivBg.getLayoutParams();
		layoutParams.height = bgViewMinHeight;
		layoutParams.width = bgViewMaxHeight;
		ivBg.setLayoutParams(layoutParams);

		ViewGroup.LayoutParams layoutParams1 = bg_layout.getLayoutParams();
		layoutParams1.height = bgViewMinHeight;
		layoutParams1.width = bgViewMaxHeight;
		bg_layout.setLayoutParams(layoutParams1);

		// Signed-in user; its id is compared with mModel's id to decide click actions and whose
		// cover URL to cache.
		loginModel = MyApplication.getAppInstance().getMineModel(mContext);
	}

	/**
	 * Must be called before initHeadBg, loadCover or any click, because those dereference mModel.
	 */
	public void initViewData(MemberModel model) {
		mModel = model;

		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(),
				ivHeadImage, options);
		tvUserName.setText(mModel.getName());
		tvSign.setText(mModel.getSign());
	}

	/**
	 * A non-empty URL is loaded directly, with the progress listener; a null or empty one asks the
	 * server for the cover URL instead.
	 */
	public void initHeadBg(String urlPaht) {
		this.urlPath = urlPaht;
		LogUtils.d("背景图地址:" + urlPaht);
		if (urlPaht != null && urlPaht.length() > 0) {
			ImageLoader.getInstance().displayImage(this.urlPath, ivBg, options,
					imageLoadListener);
		} else {
			loadCoverUrl();
		}
	}

	public void loadCoverUrl() {
		loadCover();
	}

	/**
	 * An avatar tap opens the home page only for other members; a cover tap asks to change the
	 * cover only on the user's own profile.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivHeadImage:
			if (!mModel.getId().equals(loginModel.getId())) {
				if (loadData != null) {
					loadData.home();
				}
			}
			break;
		case R.id.ivBg:
			if (mModel.getId().equals(loginModel.getId())) {
				if (loadData != null) {
					loadData.updateCover();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing if the network check fails; otherwise sends the viewer id and the profile owner
	 * id.
	 */
	private void loadCover() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList
					.getFullUrl("/rest/square/load-cover-url.json");

			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", loginModel.getId());
			params.put("owner", mModel.getId());

			XHttpClient.get(url, params, true, true, new XHttpHandler(mContext,
					false, getResources().getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					super.onSuccess(statusCode, header, responseBody);

					if (responseBody != null && responseBody.length() > 0) {
						JSONObject payload = XHttpHelper.checkError(mContext,
								responseBody);
						if (payload != null && payload.length() > 0) {
							// 保存背景图地址到登陆用户信息
							String url = payload.optString("coverUrl");

							// The cached cover URL is updated only when viewing one's own profile.
							if (loginModel.getId().equals(mModel.getId())) {
								loginModel.setCoverUrl(url);
							}

							// Reloads the cover only when the server URL differs from the one
							// currently shown.
							if (urlPath != null) {
								if (!urlPath.equals(url)) {
									initHeadBg(url);
								}
							} else {
								initHeadBg(url);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Extra header height, in pixels, added during the current drag; cleared on down and on
	 * release.
	 */
	private int sumHeight = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float downY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh starts only if the drag went down, no load is running, the list is at the
			// top and the header reached its measured height.
			if (deltaCount > 0 && currentState != LoadState.LOADSTATE_LOADING
					&& firstVisibleItem == 0) {
				if (headView.getBottom() >= headViewHeight) {// 处于下拉状态，刷新数据
					System.out.println(loadData + "===loadData==");
					currentState = LoadState.LOADSTATE_LOADING;
					// 执行数据刷新
					if (loadData != null) {
						loadData.down();
					}
					startCircleAnimation();
				}
			}

			// Header snaps back to its resting height on every release, whether or not a refresh
			// started.
			startAnimator(bgViewMinHeight + sumHeight, bgViewMinHeight, 200);

			nextMoveY = 0;
			sumHeight = 0;
			break;
		case MotionEvent.ACTION_DOWN:
			lastDownY = downY;
			deltaCount = 0;
			sumHeight = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The first move after a release only records a reference Y.
			if (nextMoveY == 0) {
				nextMoveY = downY;
			} else {
				// Only downward moves of at least 3 px (dy ≥ 1) with the list at its top grow the
				// header. Moving back up does not shrink it until release.
				int dy = (int) ((downY - nextMoveY) / 3.0);
				int lastHeight = bgViewMinHeight + sumHeight + dy;
				if (downY > nextMoveY && dy != 0) {
					if (firstVisibleItem == 0) {
						startAnimator(bgViewMinHeight + sumHeight, lastHeight, 0);
						sumHeight += dy;
					}
					nextMoveY = downY;
				}
			}
			// Rotates the circle from its previous angle to the new one at 5 degrees per unit.
			// Dragging from y=100 to 130 and then to 145 gives deltaCount 10 then 15, so the
			// circle rotates from 50° to 75°.
			int nowDeltaCount = (int) ((downY - lastDownY) / 3.0);
			int grepDegree = nowDeltaCount - deltaCount;
			deltaCount = nowDeltaCount;
			if (deltaCount > 0 && currentState != LoadState.LOADSTATE_LOADING
					&& firstVisibleItem == 0) {
				// The circle only turns while the cover container is no taller than
				// bgViewMaxHeight.
				if (bg_layout.getHeight() <= bgViewMaxHeight) {
					setCircleViewStay();
					CircleAnimation.startCWAnimation(circle,
							(deltaCount - grepDegree) * 5, deltaCount * 5);
				}
			}
			break;
		}
		// The event still reaches ListView, so normal scrolling keeps working alongside the
		// stretch.
		return super.onTouchEvent(event);
	}

	private void startCircleAnimation() {
		CircleAnimation.startRotateAnimation(circle);
	}

	/**
	 * Sets both heights straight to end and requests layout; start and duration only appear in the
	 * log.
	 */
	private void startAnimator(int start, int end, int duration) {
		LogUtils.i("tester MyListView startAnimator start:" + start + ",end:"
				+ end);
		bg_layout.getLayoutParams().height = end;
		headView.getLayoutParams().height = end;
		requestLayout();
	}

	private void setCircleViewStay() {
		// Pins the circle only once the header padding exceeds 76.
		if (headView.getPaddingTop() > CircleMarginTop) {
			MarginLayoutParams lp = (MarginLayoutParams) circle
					.getLayoutParams();
			lp.topMargin = CircleMarginTop - headView.getPaddingTop();
			circle.setLayoutParams(lp);
		}
	}

	/**
	 * Call when a refresh completes; after 800 ms the handler dismisses the circle and returns to
	 * idle.
	 */
	public void loadDataForThreeSecond1() {
		Message msg = Message.obtain();
		msg.what = LOAD_DATA;
		handler.sendMessageDelayed(msg, 800);
	}

	// 头部间距不做调整
	private void setHeadViewPaddingTop(int deltaY) {
	}

	private void decreasePadding(int count) {
		Thread thread = new Thread(new DecreaseThread(count));
		thread.start();
	}

	// ----------------------数据加载回调---------------------

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored so that stretching and refresh happen only while the first adapter position (the
		// header) is visible.
		this.firstVisibleItem = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			currentScrollState = OnScrollListener.SCROLL_STATE_IDLE;
			// 判断滚动是否到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// loading
				if (loadData != null) {
					loadData.up();
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			currentScrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			currentScrollState = OnScrollListener.SCROLL_STATE_FLING;
			break;
		}
	}

	/**
	 * Callbacks fired from touch, click and scroll handling; each call site skips them when no
	 * listener is set.
	 */
	public interface LoadData {
		void updateCover();

		// 上拉获取更多
		void up();

		// 下拉更新数据
		void down();

		// 头像详情
		void home();
	}

	public LoadData getLoadData() {
		return loadData;
	}

	public void setLoadData(LoadData loadData) {
		this.loadData = loadData;
	}

	public interface LoadState {
		public int LOADSTATE_IDLE = 0;// 空闲状态

		public int LOADSTATE_LOADING = 1;// 加载数据中
	}

	/**
	 * LOADSTATE_LOADING from a refresh-triggering release until the LOAD_DATA message is handled.
	 */
	private int currentState;
	/** ListView 第一个可见条目的位置 */
	private int firstVisibleItem = 0;
	private float nextMoveY = 0;

	/**
	 * Shows the progress bar while the cover image loads and hides it on failure, completion or
	 * cancel.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			progressBar.setVisibility(View.GONE);
		}
	};

}
