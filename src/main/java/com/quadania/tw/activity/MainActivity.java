/*
 * Runs the app's main screen: a five-page ViewPager (messages, contacts, schedule, find, me) that
 * is switched from a bottom RadioGroup or from action-bar tabs, under a custom action-bar view
 * holding the avatar, a page title, a status line, a "today" button and a pending-upload button.
 * onCreate builds the views and fragments, starts push and IM setup, and registers broadcast
 * receivers. Those receivers, the page listener and the delayed HANDLER_OFFLINE message all share
 * the flags isNoNet and isShowLineTitle to decide whether the status line or the plain title is
 * shown. The pending-upload count is rebuilt from local stores and a server list, and a one-minute
 * Timer triggers file sync. Some start-up requests run at most once a day, gated by dates kept in
 * SharedHelper, and onDestroy unregisters the receivers and stops the timer and screen listener.
 */
package com.quadania.tw.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braredex.chat.socket.Util.SocketConst;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.MineCollectActivity;
import com.quadania.tw.activity.account.MineDetailEditActivity;
import com.quadania.tw.activity.account.MineLabelActivity;
import com.quadania.tw.activity.account.MineSettingActivity;
import com.quadania.tw.activity.account.MyFileActivity;
import com.quadania.tw.activity.account.SignNameActivity;
import com.quadania.tw.activity.account.set.PerfectInformationActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.bravo.BravoActivity;
import com.quadania.tw.activity.chat.AddFriendActivity;
import com.quadania.tw.activity.chat.GroupListActivity;
import com.quadania.tw.activity.chat.QueryActivity;
import com.quadania.tw.activity.common.AchieveActivity;
import com.quadania.tw.activity.common.CommonSelectMemberActivity;
import com.quadania.tw.activity.common.FileUploadingActivity;
import com.quadania.tw.activity.common.MemberHomePageActivity;
import com.quadania.tw.activity.find.FindMenuEditActivity;
import com.quadania.tw.activity.schedule.ScheduleListNewActivity;
import com.quadania.tw.activity.task.AlarmCenterActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.animator.ArgbEvaluator;
import com.quadania.tw.animator.FloatEvaluator;
import com.quadania.tw.animator.PageScrollInterpolator;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.fragment.BaseMainFragment;
import com.quadania.tw.fragment.FindFragment;
import com.quadania.tw.fragment.FriendFragment;
import com.quadania.tw.fragment.MessageFragment2;
import com.quadania.tw.fragment.MineFragment;
import com.quadania.tw.fragment.ScheduleFragment;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.keeplive.singlepix.ScreenManager;
import com.quadania.tw.keeplive.singlepix.ScreenReceiverUtil;
import com.quadania.tw.lib_zxing.activity.QrCaptureActivity;
import com.quadania.tw.mipushapi.getuipushapi.GeTuiIntentService;
import com.quadania.tw.mipushapi.getuipushapi.GeTuiPushService;
import com.quadania.tw.mipushapi.huaweipushapi.HuaweiPushHelp;
import com.quadania.tw.model.attendance.TerminalReportLocalModel;
import com.quadania.tw.model.file.FileUploadingModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.service.AssociatedFileService;
import com.quadania.tw.service.SignInService;
import com.quadania.tw.service.UpLoadLogService;
import com.quadania.tw.signin.LocationDbHelper;
import com.quadania.tw.signin.LocationModel;
import com.quadania.tw.socket.SdkCommandCenter;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NotificationsUtils;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.QrCodeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CircleImageView;
import com.quadania.tw.view.ErrorUtil;
import com.quadania.tw.view.TouchViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens both as the action-bar tab listener and as the bottom RadioGroup listener. Each path
 * moves mViewPager and records the new page in selectPosition, so the two selectors stay in step.
 */
public class MainActivity extends BaseActionBarActivity implements
        ActionBar.TabListener, RadioGroup.OnCheckedChangeListener {
    /**
     * What mHandler reacts to. Each post is delayed by HANDLER_OFFLINE_TIME and is re-posted until
     * the message fragment reports that its first load has finished.
     */
    public static final int HANDLER_OFFLINE = -1;
    /**
     * Boolean intent extra read by isNeedPerfectInfo. When it is true, PerfectInformationActivity
     * is opened on top of this screen.
     */
    public static final String EXTAR_ISFIRSTLOGIN = "isfirstlogin";
    /**
     * Delay in milliseconds between HANDLER_OFFLINE polls, so the status line is rechecked once a
     * second.
     */
    public static final int HANDLER_OFFLINE_TIME = 1000;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
     * derivative, which will keep every loaded fragment in memory. If this
     * becomes too memory intensive, it may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public TouchViewPager mViewPager;
    /**
     * Holds the custom view and the tabs. It is set in onCreate before initFragments adds one tab
     * per page.
     */
    ActionBar mActionBar;
    /**
     * Action-bar avatar. It is filled here and again by MenuHolder.updateData.
     */
    CircleImageView ivCircularImage;
    ProgressBar progressBar;
    /**
     * Shows the number from checkFileUploading next to uploadingBtn.
     */
    TextView uploadCnt;
    /**
     * Shown only while the pending-upload count is above zero, as set by updateUploadMenuView.
     */
    View uploadingBtn;
    /**
     * Set to true by mLoadReceiver when a BROADCAST_INTENT_MAIN_LOAD arrives with type
     * "contact-message"; loadSquare does the same for type "find".
     */
    boolean loadContactMessage = false;
    boolean loadSquare = false;
    /**
     * Last font scale applied to the tab labels, starting at 1.0. initSpToDp compares the current
     * scale with it to decide whether the tab text sizes must be reset. The same value is handed
     * to FloatEvaluator for the tab size animations.
     */
    private float spToDp = 1.0f;
    /**
     * When true, page 0 shows titleLine (the status line) instead of textTitle. It is set to true
     * while offline messages are being fetched or after an IM disconnect. It goes back to false
     * once the message fragment has loaded and the connection is up.
     */
    private boolean isShowLineTitle = true;
    private LayoutInflater inflater;
    private MessageFragment2 mMessageFragment;
    private FriendFragment mFriendFragment;
    private FindFragment mNewFragment;
    private ScheduleFragment mScheduleFragment;
    private MineFragment mMineFragment;
    private RadioGroup radioGroup;
    /**
     * Per-page badge views, picked by getTvCircle for positions 0 to 4. ivCircle4s is a separate
     * dot that exists only for position 3.
     */
    private TextView ivCircle1, ivCircle2, ivCircle3, ivCircle4, ivCircle4s, ivCircle5;
    private TextView textTitle;
    private FrameLayout titleContainer;
    private LinearLayout layoutCalendar, titleLine;
    private ImageView tvToady;
    /**
     * Lets the schedule fragment show tvToady only while its calendar is on a day other than
     * today. The click handler in onCreate hides it again after jumping back.
     */
    ScheduleFragment.OnCalendarTodayDateChangeListener mTodayChangeListener = new ScheduleFragment.OnCalendarTodayDateChangeListener() {

        @Override
        public void onSameDay() {
            tvToady.setVisibility(View.GONE);
        }

        @Override
        public void onDifferent() {
            tvToady.setVisibility(View.VISIBLE);
        }

    };
    /**
     * Set to true on every tab or radio-button switch.
     */
    private boolean isOnClickTabScroll = false;
    /**
     * Index of the page the user last chose. It lets the selectors skip re-selecting the current
     * page, and it decides which tab keeps the larger text size.
     */
    private int selectPosition = 0;
    /**
     * Start values for the next tab animation. The selected-tab methods replace them after each
     * run, and initTabSizeAnimator restores them.
     */
    private float currentSize;
    private float selectSize;
    private int selectColor;
    private int currentColor;

    /**
     * Tab label sizes in dip: 18 for unselected tabs and 20 for the selected one. The difference
     * of 2 matches the 2 * offset step in the animators.
     */
    private static final int TAB_SIZE_START = 18;
    
    private static final int TAB_SIZE_END = 20;

    /**
     * Request code whose successful result makes onActivityResult re-check mobile-services
     * availability and pass the code to HuaweiPushHelp.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Request code for QrCaptureActivity. onActivityResult reads the scanned text from the "data"
     * extra.
     */
    private static final int REQ_QR_CODE = 101;
    private static final int TODAY = 1;
    private static final int HANDOUT = 2;
    private static final int PLAN = 3;

    boolean isNextTabViewState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById below, since all of those lookups
        // return null without it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Push registration through the application object, using this activity as the context.
        MyApplication.getAppInstance().initHuaWeiPush(MainActivity.this);
        setFinishRoot(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isBackground = true;
        inflater = getLayoutInflater();
        // Sets the size and colour start values before any tab animation can run.
        initTabSizeAnimator();
        // Runs the command check only when a login model is present.
        initSdkCommand();

        // Set up the action bar.
        mActionBar = getSupportActionBar();
        // The stock title is cleared because the custom view installed below shows its own title
        // and avatar.
        mActionBar.setTitle("");
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        ivCircle1 = (TextView) findViewById(R.id.ivCircle1);
        ivCircle2 = (TextView) findViewById(R.id.ivCircle2);
        ivCircle3 = (TextView) findViewById(R.id.ivCircle3);
        ivCircle4 = (TextView) findViewById(R.id.ivCircle4);
        ivCircle4s = (TextView) findViewById(R.id.ivCircle4_s);
        ivCircle5 = (TextView) findViewById(R.id.ivCircle5);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        // Inflated with no parent. Its layout parameters are given later to setCustomView.
        View view = View.inflate(mContext, R.layout.view_main_actionbar, null);
        ivCircularImage = (CircleImageView) view.findViewById(R.id.ivHead);
        textTitle = (TextView) view.findViewById(R.id.text_title);
        // Falls back to the bundled default logo when there is no login model or its thumbnail URL
        // is empty.
        if (mLoginModel != null && !TextUtils.isEmpty(mLoginModel.getThumbAvatar())) {
            ImageLoader.getInstance().displayImage(mLoginModel.getThumbAvatar(), ivCircularImage);
        } else {
            ImageLoader.getInstance().displayImage(PhotoUtils.getDefaultHeadUri(getResources(), R.drawable.default_logo).toString(), ivCircularImage);
        }
        ivCircularImage.setBorderWidth(3);
        ivCircularImage.setBorderColor(getResources().getColor(R.color.tw_circle_image_borader));
        uploadingBtn = view.findViewById(R.id.uploading);
        uploadCnt = (TextView) view.findViewById(R.id.upload_count);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        titleContainer = (FrameLayout) view.findViewById(R.id.title_container);
        layoutCalendar = (LinearLayout) view.findViewById(R.id.layoutCalendar);
        titleLine = (LinearLayout) view.findViewById(R.id.title_line);
        tvToady = (ImageView) view.findViewById(R.id.tvToday);

        // Starts hidden. The page listener shows layoutCalendar only on page 2, and
        // mTodayChangeListener decides on tvToady.
        progressBar.setVisibility(View.GONE);
        layoutCalendar.setVisibility(View.GONE);
        tvToady.setVisibility(View.GONE);

        // Jumps the schedule back to today and hides the button. The null check covers a click
        // before initFragments has created the fragment.
        tvToady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mScheduleFragment != null) {
                    mScheduleFragment.setTodayTime();
                    tvToady.setVisibility(View.GONE);
                }
            }
        });

        // Opens the upload list. This button is only visible while checkFileUploading reports
        // pending items.
        uploadingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FileUploadingActivity.class);
                mContext.startActivity(intent);
            }
        });

        // Full width so the custom view spans the bar, aligned left and centred vertically.
        final ActionBar.LayoutParams lp2 = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mActionBar.setCustomView(view, lp2);
        mActionBar.setDisplayShowCustomEnabled(true);
        ivCircularImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Set up the ViewPager with the sections adapter.
        mViewPager = (TouchViewPager) findViewById(R.id.pager);
        mViewPager.setNoScroll(true);
        // With five pages, a limit of 4 keeps every page's fragment view alive, so switching pages
        // never rebuilds them.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    // Chooses the title area for the new page. Page 0 shows the plain title while
                    // offline, otherwise the status line or the title as isShowLineTitle says.
                    // Page 2 shows only the calendar header. Pages 1, 3 and 4 show the plain
                    // title.
                    @Override
                    public void onPageSelected(int position) {
                        if (position == 0) {
                            layoutCalendar.setVisibility(View.GONE);
                            if (isNoNet) {
                                titleLine.setVisibility(View.GONE);
                                textTitle.setVisibility(View.VISIBLE);
                            } else {
                                if (isShowLineTitle) {
                                    titleLine.setVisibility(View.VISIBLE);
                                    textTitle.setVisibility(View.GONE);
                                } else {
                                    if (!isShowLineTitle) {
                                        titleLine.setVisibility(View.GONE);
                                        textTitle.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else if (position == 2) {
                            layoutCalendar.setVisibility(View.VISIBLE);
                            titleLine.setVisibility(View.GONE);
                            textTitle.setVisibility(View.GONE);
                        } else {
                            layoutCalendar.setVisibility(View.GONE);
                            titleLine.setVisibility(View.GONE);
                            textTitle.setVisibility(View.VISIBLE);
                        }
                        // The title text is refreshed on every change, even when it stays hidden,
                        // so it is already correct when it next becomes visible.
                        textTitle.setText(initTitle(position));
                        // supportInvalidateOptionsMenu makes onPrepareOptionsMenu run again and
                        // inflate the menu for the new page.
                        mMessageFragment.doPageChanged();
                        supportInvalidateOptionsMenu();
                        // Touch is turned off on the schedule page and turned back on for every
                        // other page.
                        if (position == 2) {
                            mViewPager.setTouchable(false);
                        } else {
                            mViewPager.setTouchable(true);
                        }

                        mFriendFragment.checkGetUserState();

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // State 0 is the idle state. Once a scroll settles, the animator start
                        // values go back to 20 and 18 for the next tab switch.
                        if (state == 0)
                            initTabSizeAnimator();
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                });

        // Order matters here: push and the IM helper start first, then initFragments creates the
        // fragments. The receivers registered next call into mMessageFragment and mFriendFragment,
        // so those fields must already be set.
        initPush();

        initSocket();

        initFragments();

        // Each receiver registered here is unregistered in onDestroy.
        mContext.registerReceiver(mMineReceiver,
                new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE));

        // The same mLoadReceiver is registered once per action. Its onReceive tells the actions
        // apart, and the single unregisterReceiver call in onDestroy removes every one of these
        // registrations.
        mContext.registerReceiver(mLoadReceiver, new IntentFilter(
                MyBroadcastIntent.BROADCAST_INTENT_MAIN_LOAD));

        mContext.registerReceiver(mLoadReceiver, new IntentFilter(
                MyBroadcastIntent.BROADCAST_INTENT_IM_CONNECT));
        mContext.registerReceiver(mLoadReceiver, new IntentFilter(
                MyBroadcastIntent.BROADCAST_INTENT_IM_DISCONNECT));
        mContext.registerReceiver(mLoadReceiver, new IntentFilter(
                MyBroadcastIntent.BROADCAST_GET_OFFLINE_MSG));
        mContext.registerReceiver(mLoadReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD));
        mContext.registerReceiver(mLoadReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_NUM));
        mContext.registerReceiver(mLoadReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILE_MAIN_UPLOAD_RESULT));
        mContext.registerReceiver(mLoadReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_TEXT_SIZE_CHANGE));
        // Connectivity changes drive isNoNet and the title area through mConnectionChangeReceiver.
        IntentFilter intentNetFilter = new IntentFilter();
        intentNetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mConnectionChangeReceiver, intentNetFilter);
        // Starts the white-list update and the server check for uploads; the fragments and views
        // it relies on exist by now. getPhoneWH then stores the screen size in FindConstant, and
        // isNeedPerfectInfo may open the profile screen.
        doHttpInit();
        getPhoneWH();
        isNeedPerfectInfo();

        // The else binds to the inner if, not to isLogined. When the socket is logged in and this
        // is a first login or an offline login, the status line shows the fetching text and
        // polling starts. When it is logged in otherwise, the plain title is shown. When it is not
        // logged in, nothing here runs and isShowLineTitle stays true.
        if (SocketHelper.isLogined())
            if (SharedHelper.isFirstLogin(mContext) || SocketConst.isLoginOffline) {
                TextView text = (TextView) titleLine.getChildAt(0);
                text.setText(getResources().getString(R.string.get_title));
                mHandler.removeMessages(HANDLER_OFFLINE);
                mHandler.sendEmptyMessageDelayed(HANDLER_OFFLINE, HANDLER_OFFLINE_TIME);
                isShowLineTitle = true;
            } else {
                titleLine.setVisibility(View.GONE);
                textTitle.setVisibility(View.VISIBLE);
                isShowLineTitle = false;
            }
        // A missing network overrides the branch above and always shows the plain title.
        if (isNoNet) {
            titleLine.setVisibility(View.GONE);
            textTitle.setVisibility(View.VISIBLE);
        }

        //检查文件上传数量
        updateUploadMenuView(checkFileUploading());

        // The upload button has just been set from local data alone; the server reply from
        // doHttpInit corrects it later. The timer started here runs file sync every minute until
        // stopTask in onDestroy.
        startTask();

        // Starts the sign-in service. The next steps remove old chat messages at most once a day,
        // report or fetch the stored expressions, and refresh the recommendation list.
        SignInService.startSignInService(mContext);
        //删除一周前的聊天记录
        removeWeekAgeChatMessage();

        // Reporting runs before fetching. Fetching returns early when expressions are already
        // stored, so a local value is never overwritten at start-up.
        reportUserExpressions();
        getUserExpressions();
        //获取推荐列表
        getUserRecommendList();
        //清除异常日志数据
        ErrorUtil.clearErrorLog();
        // After clearing stored error logs, this may show the notification-permission dialog. The
        // screen-state listener is registered last and released in onDestroy.
        NotificationsUtils.showNotificationDialog(mContext);
        //注册
        registerScreenBroadcast();

    }

    /**
     * Hides the button at zero and shows the count otherwise. For example, 3 gives a visible
     * button labelled "3", and 0 hides it while still setting the text to "0".
     */
    private void updateUploadMenuView(int menuCount) {
        uploadingBtn.setVisibility(menuCount > 0 ? View.VISIBLE : View.GONE);
        uploadCnt.setText(String.valueOf(menuCount));
    }

    /**
     * The flag comes only from the launching intent, so a MainActivity restarted without the extra
     * never reopens the profile screen.
     */
    private void isNeedPerfectInfo() {
        boolean isFirstLogin = getIntent().getBooleanExtra(EXTAR_ISFIRSTLOGIN, false);
        if (isFirstLogin) {
            startActivity(new Intent(this, PerfectInformationActivity.class));
        }
    }

    /**
     * Starts the two push SDKs with the application context, so they are not tied to this
     * activity's lifetime.
     */
    private void initPush() {
        PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
        //init pusher service
        com.igexin.sdk.PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
        com.igexin.sdk.PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
    }

    /**
     * Maps pages 0 to 4 to their title strings. Any other position gives an empty title.
     */
    private String initTitle(int position) {
        String title = "";
        switch (position) {
            case 0:
                title = getString(R.string.main_title_message);
                break;
            case 1:
                title = getString(R.string.main_title_contact);
                break;
            case 2:
                title = getString(R.string.main_title_task);
                break;
            case 3:
                title = getString(R.string.main_title_find);
                break;
            case 4:
                title = getString(R.string.main_title_me);
                break;

        }
        return title;
    }

    /**
     * Stores the screen size in the static FindConstant fields. API 13 and later use getSize, and
     * older versions use getWidth and getHeight.
     */
    private void getPhoneWH() {
        Display display = getWindowManager().getDefaultDisplay();
        if (FindConstant.CURRENT_API_VERSION >= 13) {
            Point size = new Point();
            display.getSize(size);
            FindConstant.PHONE_WIDTH = size.x;
            FindConstant.PHONE_HEIGHT = size.y;
        } else {
            FindConstant.PHONE_WIDTH = display.getWidth();
            FindConstant.PHONE_HEIGHT = display.getHeight();
        }
    }

    public TouchViewPager getViewPager() {
        return mViewPager;
    }


    /**
     * Sets the selected tab to animate from 20 and the other to start at 18, with red for selected
     * and cyan for unselected.
     */
    private void initTabSizeAnimator() {
        selectSize = TAB_SIZE_END;
        currentSize = TAB_SIZE_START;
        selectColor = getResources().getColor(R.color.tw_red);
        currentColor = getResources().getColor(R.color.tw_cyan);
    }

    /**
     * Shrinks the previously selected tab's label from selectSize to 20 − 2 × offset, which is 18
     * for the offset of 1 used by the tab handlers. It returns at once for an index outside the
     * tab range. Only the size animation is played here; the colour is set straight to cyan. The
     * end size is kept as selectSize for the next run.
     */
    private void selectViewAnimator(int position, float offset, int duration) {
        if (position > mActionBar.getTabCount() - 1 || position < 0) {
            return;
        }
        float tempSize = TAB_SIZE_END - 2 * offset;
        TextView tv = ((TabViewHolder) mActionBar.getTabAt(position).getCustomView().getTag()).title;

        ObjectAnimator animator = ObjectAnimator.ofFloat(tv, "textSize",
                selectSize, tempSize);
        animator.setDuration(duration);
        animator.setEvaluator(new FloatEvaluator(spToDp));

        ObjectAnimator animatorTextColor = ObjectAnimator.ofInt(tv, "textColor",
                selectColor, currentColor);
        animatorTextColor.setDuration(duration);
        animatorTextColor.setEvaluator(new ArgbEvaluator(this));

        AnimatorSet bouncer = new AnimatorSet();
        bouncer.setInterpolator(new PageScrollInterpolator());
        bouncer.play(animator);
        bouncer.start();
        tv.setTextColor(getResources().getColor(R.color.tw_cyan));
        selectSize = tempSize;

    }

    /**
     * Grows the newly chosen tab's label from currentSize to 18 + 2 × offset, which is 20 with
     * offset 1. The size and the colour (cyan to red) animate together over the same duration. The
     * end size is kept as currentSize.
     */
    private void currentViewAnimator(int position, float offset, int duration) {

        if (position > mActionBar.getTabCount() - 1 || position < 0) {
            return;
        }

        float tempSize = TAB_SIZE_START + 2 * offset;
        TextView tv = ((TabViewHolder) mActionBar.getTabAt(position).getCustomView().getTag()).title;
        ObjectAnimator animator = ObjectAnimator.ofFloat(tv, "textSize",
                currentSize, tempSize);
        animator.setDuration(duration);
        animator.setEvaluator(new FloatEvaluator(spToDp));

        ObjectAnimator animatorTextColor = ObjectAnimator.ofInt(tv, "textColor",
                currentColor, selectColor);
        animatorTextColor.setDuration(duration);
        animatorTextColor.setEvaluator(new ArgbEvaluator(this));

        AnimatorSet bouncer = new AnimatorSet();
        bouncer.setInterpolator(new PageScrollInterpolator());
        bouncer.play(animator).with(animatorTextColor);
        bouncer.start();

        currentSize = tempSize;
    }

    @Override
    public void onResume() {
        super.onResume();
        initSpToDp();
    }

    /**
     * 初始化sp值
     */
    private void initSpToDp() {
        // Acts only when the system font scale differs from the stored one. It then resets every
        // tab: the one at selectPosition gets 20 and the rest get 18, in dip units, which do not
        // follow font scale. At the default scale of 1.0 the first call does nothing. A scale of
        // 1.15 resets the tabs once, and later calls do nothing until the scale changes again.
        float fontScale = getResources().getConfiguration().fontScale;
        if (fontScale != spToDp) {
            spToDp = fontScale;
            for (int i = 0; i < mActionBar.getTabCount(); i++) {
                ActionBar.Tab tab = mActionBar.getTabAt(i);
                View view = tab.getCustomView();
                TabViewHolder viewHold = (TabViewHolder) view.getTag();
                if (selectPosition == i) {
                    viewHold.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            TAB_SIZE_END);
                } else {
                    viewHold.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            TAB_SIZE_START);
                }
            }
        }
    }

    /**
     * IM setup is delegated to the application object.
     */
    private void initSocket() {
        mApp.initIMHelper();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Clears and inflates the menu of the current page. A position outside 0 to 4 keeps
        // whatever items the menu already held.
        switch (mViewPager.getCurrentItem()) {
            case 0:
                menu.clear();
                getMenuInflater().inflate(R.menu.frag_msg_menu, menu);
                break;
            case 1:
                menu.clear();
                getMenuInflater().inflate(R.menu.frag_menu, menu);
                break;
            case 2:
                menu.clear();
                getMenuInflater().inflate(R.menu.task_menu, menu);
                break;
            case 3:
                menu.clear();
                getMenuInflater().inflate(R.menu.find_enter_menu, menu);
                break;
            case 4:
                menu.clear();
                getMenuInflater().inflate(R.menu.frag_menu_me, menu);
                break;

        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void doRead() {
        mMessageFragment.readAllMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs before every item, so any menu the message fragment has open is closed first.
        mMessageFragment.checkCloseMenu();
        switch (item.getItemId()) {
            // Home is consumed without any action.
            case android.R.id.home:
                break;

            // Group and chat both open the member selector with type 3.
            case R.id.group:
                Intent intent = new Intent(mContext, CommonSelectMemberActivity.class);
                intent.putExtra("type", 3);
                mContext.startActivity(intent);
                break;
            case R.id.chat:
                intent = new Intent(mContext, CommonSelectMemberActivity.class);
                intent.putExtra("type", 3);
                mContext.startActivity(intent);
                break;
            case R.id.edit_find_menu:
                intent = new Intent(mContext, FindMenuEditActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.search_member:
                // Ignores a second quick tap so the search screen is not opened twice.
                if (Utils.isFastDoubleClick()) {
                    break;
                }
                intent = new Intent(mContext, QueryActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.friend:
                intent = new Intent(mContext, AddFriendActivity.class);
                mContext.startActivity(intent);
                break;
            // Asks for confirmation before marking all messages read. Cancel only closes the
            // dialog.
            case R.id.read:
                DialogUtils.createNormalDialog(mContext,
                        -1, R.string.msg_read_all_title,
                        R.string.msg_read_all_hint, R.string.sure,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doRead();
                            }
                        }, R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;

            // The scan result comes back through onActivityResult with REQ_QR_CODE.
            case R.id.scan:
                Intent it = new Intent(
                        mContext,
                        QrCaptureActivity.class);
                startActivityForResult(it, REQ_QR_CODE);
                break;

            case R.id.task:
                intent = new Intent(mContext, TaskCreateActivity.class);
                mContext.startActivity(intent);
                break;
            // Tells the schedule list whether the fragment currently has delayed tasks.
            case R.id.fliterEt:
                intent = new Intent(mContext, ScheduleListNewActivity.class);
                if (mScheduleFragment.hasDelayTasks()) {
                    intent.putExtra("has_delay", true);
                }
                mContext.startActivity(intent);
                break;
            case R.id.task_refresh:
                mScheduleFragment.setToday();
                break;

            case R.id.new_task:

                break;
            // Items handled above return false. Unknown items go to the superclass.
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              android.support.v4.app.FragmentTransaction fragmentTransaction) {
        // A tap within 200 ms of the previous one is dropped. Otherwise the font scale is checked,
        // the pager moves, the old tab shrinks and the new tab grows over 150 ms, and only then is
        // selectPosition updated, because the animators need both the old and the new index.
        if (Utils.isFastDoubleClick4(200)) {
            return;
        }
        initSpToDp();

        mViewPager.setCurrentItem(tab.getPosition());
        isOnClickTabScroll = true;

        selectViewAnimator(selectPosition, 1, 150);
        currentViewAnimator(tab.getPosition(), 1, 150);
        selectPosition = tab.getPosition();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                android.support.v4.app.FragmentTransaction fragmentTransaction) {
    }

    /**
     * Does the same as onTabSelected, but also returns when the tab is already the recorded
     * selection, so a plain re-tap changes nothing.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                android.support.v4.app.FragmentTransaction fragmentTransaction) {
        if (Utils.isFastDoubleClick4(200)) {
            return;
        }

        if (selectPosition == tab.getPosition()) {
            return;
        }

        initSpToDp();

        mViewPager.setCurrentItem(tab.getPosition());
        isOnClickTabScroll = true;

        selectViewAnimator(selectPosition, 1, 150);
        currentViewAnimator(tab.getPosition(), 1, 150);
        selectPosition = tab.getPosition();
    }

    /**
     * Creates all five fragments at once and gives the schedule fragment the title container and
     * today listener. It then builds one tab per adapter page with the unread dot hidden.
     * initSpToDp runs after the tabs exist because it reads each tab's holder. Last, the badge
     * listener goes to the message, friend and find fragments.
     */
    private void initFragments() {
        mMessageFragment = new MessageFragment2();
        mFriendFragment = new FriendFragment();
        mMineFragment = new MineFragment();
        mNewFragment = new FindFragment();
        mScheduleFragment = new ScheduleFragment();
        mScheduleFragment.setTitleContainer(titleContainer);
        mScheduleFragment.setmTodayChangeListener(mTodayChangeListener);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the TabListener interface, as the callback (listener) for when
            // this tab is selected.
            ActionBar.Tab tab = mActionBar.newTab();
            // The holder inflates the tab view and tags it with itself. The animators and
            // initSpToDp later get the label back through getTag.
            TabViewHolder viewHold = new TabViewHolder();
            View view = viewHold.getView();
            viewHold.title.setText(mSectionsPagerAdapter.getPageTitle(i));
            viewHold.red.setVisibility(View.GONE);
            mActionBar.addTab(tab.setCustomView(view).setTabListener(
                    MainActivity.this));
        }
        initSpToDp();

        mFriendFragment.setOnNotifActionBarListener(onNotifActionBarListener);
        mMessageFragment.setOnNotifActionBarListener(onNotifActionBarListener);
        mNewFragment.setOnNotifActionBarListener(onNotifActionBarListener);

    }

    /**
     * Updates a page's badge. Only positions 0 and 3 show the number and copy it into the
     * application's unread model, as messageNum or squareNum, before the app recomputes its total.
     * Other positions only toggle visibility. The system dot exists only for position 3 and is
     * visible only when num is 0 and open is true. For example, (3, 0, true) hides the badge and
     * shows the dot, while (3, 5, true) shows "5" and hides the dot.
     */
    OnNotifActionBarListener onNotifActionBarListener = new OnNotifActionBarListener() {

        @Override
        public void onRefreshNotif(int position, long num, boolean open) {
            TextView view = getTvCircle(position);
            if (view != null) {
                view.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                if (position == 0 || position == 3) {
                    initNoReadNum(view, num);
                    if (mApp.getNoReadNumModel() != null) {
                        if (position == 0) {
                            mApp.getNoReadNumModel().messageNum = num;
                        } else {
                            mApp.getNoReadNumModel().squareNum = num;
                        }
                    }
                    mApp.initNoReadNum();
                }
            }
            TextView viewSys = getTvSysCircle(position);
            if (viewSys != null) {
                viewSys.setVisibility(num > 0 || !open ? View.GONE : View.VISIBLE);
            }
        }
    };

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case TODAY:

                    break;
                case HANDOUT:

                    break;
                case PLAN:

                    break;
                default:
                    break;
            }
        }
    };

    BroadcastReceiver mMineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("this is mineReceiver");
        }
    };

    /**
     * True when the last connectivity broadcast found no connected network. It starts false, so
     * the first broadcast sets it.
     */
    boolean isNoNet = false;
    /**
     * Assumes no network, then clears the flag if any reported network is in the CONNECTED state.
     * A null ConnectivityManager or a null list leaves the flag set.
     */
    BroadcastReceiver mConnectionChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            isNoNet = true;
            ConnectivityManager manager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                isNoNet = true;
            } else {
                NetworkInfo[] info = manager.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            isNoNet = false;
                        }
                    }
                }
            }

            // With a connection on page 0 while the status line is wanted, the line is shown.
            // Without a connection the line is hidden and the plain title is shown, except on page
            // 2, whose header is the calendar.
            if (mViewPager.getCurrentItem() == 0 && !isNoNet && isShowLineTitle) {
                titleLine.setVisibility(View.VISIBLE);
                textTitle.setVisibility(View.GONE);
            } else if (isNoNet) {
                titleLine.setVisibility(View.GONE);
                if (mViewPager.getCurrentItem() != 2) {
                    textTitle.setVisibility(View.VISIBLE);
                }
            }
            // 网络重新连接上，更新
            if (!isNoNet && !MyApplication.getAppInstance().isBackground()) {
                // Upload work is restarted only when a connection exists and the application
                // reports it is not in the background.
                MyApplication.getAppInstance().uploadUploadService();
            }
        }
    };
    /**
     * One receiver for several actions, told apart by intent.getAction(). Its branches update the
     * status line and the upload count, or restart the activity.
     */
    BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("this is loadReceiver");
            String type = intent.getStringExtra("type");
            if (MyBroadcastIntent.BROADCAST_INTENT_MAIN_LOAD
                    .equals(intent.getAction())) {
                // Only these two type values set a flag; any other type is ignored.
                if ("contact-message".equals(type)) {
                    loadContactMessage = true;
                } else if ("find".equals(type)) {
                    loadSquare = true;
                }
            } else if (MyBroadcastIntent.BROADCAST_INTENT_IM_CONNECT
                    .equals(intent.getAction())) {
                LogUtils.i("TW_IM", "MainActivity接收到连接成功广播");
                if (mMessageFragment.isInitLoadFinish() && !SocketConst.isLoginOffline) {
                    titleLine.setVisibility(View.GONE);
                    isShowLineTitle = false;
                    if (mViewPager.getCurrentItem() != 2) {
                        textTitle.setVisibility(View.VISIBLE);
                    }
                } else {
                    TextView text = (TextView) titleLine.getChildAt(0);
                    text.setText(getResources().getString(R.string.get_title));
                    mHandler.removeMessages(HANDLER_OFFLINE);
                    mHandler.sendEmptyMessageDelayed(HANDLER_OFFLINE, HANDLER_OFFLINE_TIME);
                }

            } else if (MyBroadcastIntent.BROADCAST_INTENT_IM_DISCONNECT
                    .equals(intent.getAction())) {
                LogUtils.i("TW_IM", "MainActivity接收到连接断开广播");
                if (mViewPager.getCurrentItem() == 0 && !isNoNet) {
                    titleLine.setVisibility(View.VISIBLE);
                    textTitle.setVisibility(View.GONE);
                }
                isShowLineTitle = true;
                TextView text = (TextView) titleLine.getChildAt(0);
                text.setText(getResources().getString(R.string.line_title));
            } else if (MyBroadcastIntent.BROADCAST_GET_OFFLINE_MSG
                    .equals(intent.getAction())) {
                if (mViewPager.getCurrentItem() == 0 && !isNoNet) {
                    titleLine.setVisibility(View.VISIBLE);
                    textTitle.setVisibility(View.GONE);
                }
                TextView text = (TextView) titleLine.getChildAt(0);
                text.setText(getResources().getString(R.string.get_title));
                isShowLineTitle = true;
                mHandler.removeMessages(HANDLER_OFFLINE);
                mHandler.sendEmptyMessageDelayed(HANDLER_OFFLINE, HANDLER_OFFLINE_TIME);
            } else if (MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD
                    .equals(intent.getAction())) {
                List<FileUploadingModel> modelList = SharedHelper.getFileUploadingExist(mContext);
                if (modelList == null || modelList.isEmpty()) {
                    updateUploadMenuView(checkFileUploading());
                } else {
                    if (XHttpHelper.checkHttp(mContext)) {
                        httpCheckUploading(false);
                    } else {
                        updateUploadMenuView(checkFileUploading());
                    }
                }

            } else if (MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_NUM
                    .equals(intent.getAction())) {
                updateUploadMenuView(checkFileUploading());
            } else if (MyBroadcastIntent.BROADCAST_INTENT_FILE_MAIN_UPLOAD_RESULT
                    .equals(intent.getAction())) {
                // Only a result of 1 refreshes the count. A missing extra defaults to 0 and is
                // ignored.
                int result = intent.getIntExtra("result", 0);
                if (result == 1) {
                    updateUploadMenuView(checkFileUploading());
                }
            } else if (MyBroadcastIntent.BROADCAST_INTENT_TEXT_SIZE_CHANGE
                    .equals(intent.getAction())) {
                // 刷新软件
                finish();
                // A text-size change finishes this instance and starts a new one, so every view is
                // rebuilt at the new size.
                startActivity(new Intent(MainActivity.this, MainActivity.class));
            }
        }
    };

    /**
     * Polls until the message fragment finishes its first load, re-posting itself every
     * HANDLER_OFFLINE_TIME ms. It then clears the offline-login flag, hides the status line,
     * resets its text, and shows the plain title unless page 2 is current.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_OFFLINE:
                    if (!mMessageFragment.isInitLoadFinish()) {
                        mHandler.removeMessages(HANDLER_OFFLINE);
                        mHandler.sendEmptyMessageDelayed(HANDLER_OFFLINE, HANDLER_OFFLINE_TIME);
                    } else {
                        SocketConst.isLoginOffline = false;
                        titleLine.setVisibility(View.GONE);
                        TextView text = (TextView) titleLine.getChildAt(0);
                        text.setText(getResources().getString(R.string.get_title));
                        if (mViewPager.getCurrentItem() != 2) {
                            textTitle.setVisibility(View.VISIBLE);
                        }
                        isShowLineTitle = false;
                    }
                    break;

            }
        }
    };

    /**
     * Callback for badge updates. position is the page 0 to 4, num is the unread count, and open
     * controls the system dot at position 3.
     */
    public interface OnNotifActionBarListener {
        public void onRefreshNotif(int position, long num, boolean open);
    }

    /**
     * Returns null for a position outside 0 to 4, and callers skip the badge then.
     */
    private TextView getTvCircle(int position) {
        TextView textView = null;
        switch (position) {
            case 0:
                textView = ivCircle1;
                break;
            case 1:
                textView = ivCircle2;
                break;
            case 2:
                textView = ivCircle3;
                break;
            case 3:
                textView = ivCircle4;
                break;
            case 4:
                textView = ivCircle5;
                break;
        }
        return textView;
    }

    /**
     * Only position 3 has a system dot. Every other position returns null.
     */
    private TextView getTvSysCircle(int position) {
        TextView textView = null;
        switch (position) {
            case 3:
                textView = ivCircle4s;
                break;
        }
        return textView;
    }

    /**
     * Each radio button jumps straight to its page without a smooth scroll and is skipped when
     * that page is already selected. This path does not run the tab animations.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_message:
                if (selectPosition != 0) {
                    initSpToDp();
                    mViewPager.setCurrentItem(0, false);
                    isOnClickTabScroll = true;
                    selectPosition = 0;
                }
                break;
            case R.id.rb_member:
                if (selectPosition != 1) {
                    initSpToDp();
                    mViewPager.setCurrentItem(1, false);
                    isOnClickTabScroll = true;
                    selectPosition = 1;
                }
                break;
            case R.id.rb_task:
                if (selectPosition != 2) {
                    initSpToDp();
                    mViewPager.setCurrentItem(2, false);
                    isOnClickTabScroll = true;
                    selectPosition = 2;
                }
                break;
            case R.id.rb_find:
                if (selectPosition != 3) {
                    initSpToDp();
                    mViewPager.setCurrentItem(3, false);
                    isOnClickTabScroll = true;
                    selectPosition = 3;
                }
                break;
            case R.id.rb_mine:
                if (selectPosition != 4) {
                    initSpToDp();
                    mViewPager.setCurrentItem(4, false);
                    isOnClickTabScroll = true;
                    selectPosition = 4;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Hands out the fragment instances built in initFragments, not new ones. The page order here
     * must match initTitle, onPrepareOptionsMenu, getTvCircle and the radio ids.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 4 returns null.
            BaseMainFragment fragment = null;
            switch (position) {

                case 0:
                    fragment = mMessageFragment;
                    break;
                case 1:
                    fragment = mFriendFragment;
                    break;
                case 2:
                    fragment = mScheduleFragment;
                    break;
                case 3:
                    fragment = mNewFragment;
                    break;
                case 4:
                    fragment = mMineFragment;
                    break;
            }
            return fragment;

        }

        @Override
        public int getCount() {
            // Fixed at five pages. The switch statements across this class cover indices 0 to 4.
            return 5;
        }

        /**
         * Supplies the tab labels in initFragments. A position outside the range gives null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String s = null;
            switch (position) {
                case 0:
                    s = getResources().getString(R.string.message);
                    break;
                case 1:
                    s = getResources().getString(R.string.contact);
                    break;
                case 2:
                    s = getResources().getString(R.string.group_schedule);
                    break;
                case 3:
                    s = getResources().getString(
                            R.string.find_title);
                    break;
                case 4:
                    s = getResources().getString(R.string.mine);
                    break;
            }
            return s;
        }
    }

    /**
     * Wraps one tab's label and red dot. getView must run before title or red is used, because it
     * assigns them.
     */
    public class TabViewHolder {
        TextView title;
        ImageView red;

        public View getView() {
            // Every tab label starts at the unselected size. initSpToDp and the animators then
            // enlarge the selected one.
            View view = inflater.inflate(R.layout.red_circle, null);
            title = (TextView) view.findViewById(R.id.tvTitle);
            red = (ImageView) view.findViewById(R.id.ivCircle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TAB_SIZE_START);
            view.setTag(this);
            return view;
        }
    }

    /**
     * Binds a side-menu view and routes its clicks. Most views are found inside the given view,
     * but rgMenu, the three value layouts and ivBravoLine are looked up in the activity's own
     * content view.
     */
    public class MenuHolder implements View.OnClickListener {
        CircleImageView userPhoto;// 用户头像
        TextView userName;// 用户姓名
        RelativeLayout layoutUser;
        RadioGroup rgMenu;
        LinearLayout layoutToday, layoutHandout, layoutPlan;

        ImageView ivBravoLine;
        View myAchieve;
        View calendar;
        View groupList;
        View lable;
        View alarmCenter;
        View settings;
        View myHomePage;
        View myCollect;
        View myBravo;
        View myCalendar;
        View myAlbum;
        View myTag;
        View myFile;

        TextView tvToday, tvHandout, tvPlan;
        RelativeLayout layoutSign;
        TextView sign;//签名
        TextView quotationTv;

        /**
         * Must run before updateData and reset, which use the fields assigned here. It calls
         * updateData itself before attaching the click listener.
         */
        public void init(View view) {
            layoutUser = (RelativeLayout) view.findViewById(R.id.layout_menu_user);
            userPhoto = (CircleImageView) view.findViewById(R.id.iv_user_photo);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            // A 3 dp border converted to pixels for the current screen density.
            int width = PxUtils.dip2px(mContext, 3);
            userPhoto.setBorderWidth(width);
            userPhoto.setBorderColor(getResources().getColor(R.color.tw_user_circle2));

            layoutSign = (RelativeLayout) view.findViewById(R.id.sign_rl);
            sign = (TextView) view.findViewById(R.id.tvSign);
            quotationTv = (TextView) view.findViewById(R.id.quotation_tv);

            calendar = view.findViewById(R.id.menu_item_calendar);
            groupList = view.findViewById(R.id.menu_item_group);
            lable = view.findViewById(R.id.menu_item_4);
            alarmCenter = view.findViewById(R.id.menu_item_alarm);
            settings = view.findViewById(R.id.menu_item_setting);
            myAchieve = view.findViewById(R.id.menu_item_achieve);

            myHomePage = view.findViewById(R.id.menu_item_home);
            myCalendar = view.findViewById(R.id.menu_item_calendar);
            myCollect = view.findViewById(R.id.menu_item_collect);
            myAlbum = view.findViewById(R.id.menu_item_album);
            myTag = view.findViewById(R.id.menu_item_tag);
            myBravo = view.findViewById(R.id.menu_item_bravo);

            tvToday = (TextView) view.findViewById(R.id.tvValue1);
            tvHandout = (TextView) view.findViewById(R.id.tvValue2);
            tvPlan = (TextView) view.findViewById(R.id.tvValue3);

            rgMenu = (RadioGroup) findViewById(R.id.rg_menu);
            layoutToday = (LinearLayout) findViewById(R.id.layoutToday);
            layoutHandout = (LinearLayout) findViewById(R.id.layoutHandout);
            layoutPlan = (LinearLayout) findViewById(R.id.layoutPlan);
            ivBravoLine = (ImageView) findViewById(R.id.ivBravoLine);

            myFile = view.findViewById(R.id.menu_item_myfile);

            // Fills the avatar, name and signature before the listeners are attached.
            updateData();

            myAchieve.setOnClickListener(this);
            calendar.setOnClickListener(this);
            groupList.setOnClickListener(this);
            lable.setOnClickListener(this);
            alarmCenter.setOnClickListener(this);
            settings.setOnClickListener(this);

            layoutUser.setOnClickListener(this);
            layoutToday.setOnClickListener(this);
            layoutHandout.setOnClickListener(this);
            layoutPlan.setOnClickListener(this);

            myHomePage.setOnClickListener(this);
            myCollect.setOnClickListener(this);
            myCalendar.setOnClickListener(this);
            layoutSign.setOnClickListener(this);
            myAlbum.setOnClickListener(this);
            myTag.setOnClickListener(this);
            myBravo.setOnClickListener(this);
            myFile.setOnClickListener(this);
        }

        /**
         * Also refreshes the action-bar avatar, so both images change together. A stored signature
         * is shown after an opening quote mark with quotationTv made visible. With no signature, a
         * placeholder is wrapped in both quote marks. Nothing changes when mLoginModel is null.
         */
        public void updateData() {
            if (mLoginModel != null) {
                if (!TextUtils.isEmpty(mLoginModel.getThumbAvatar())) {
                    ImageLoader.getInstance().displayImage(mLoginModel.getThumbAvatar(), userPhoto);
                    ImageLoader.getInstance().displayImage(mLoginModel.getThumbAvatar(), ivCircularImage);
                } else {
                    ImageLoader.getInstance().displayImage(PhotoUtils.getDefaultHeadUri(getResources(), R.drawable.default_logo).toString(), ivCircularImage);
                    ImageLoader.getInstance().displayImage(PhotoUtils.getDefaultHeadUri(getResources(), R.drawable.default_logo).toString(), userPhoto);
                }
                userName.setText(mLoginModel.getName());
                if (mLoginModel.getSign() != null && mLoginModel.getSign().length() > 0) {
                    String signStr = mLoginModel.getSign();
                    sign.setText("“" + signStr);
                    quotationTv.setVisibility(View.VISIBLE);
                } else {
                    sign.setText("“" + getResources().getString(R.string.edit_person_sign) + "”");
                }
            }
        }

        public void reset() {
            rgMenu.check(R.id.tvSign);
        }

        /**
         * Routes each menu item by view id. The home-page and album entries both open the member
         * home page with the login model and cover URL, but only the album entry is guarded
         * against double taps.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_menu_user:
                    mContext.startActivity(new Intent(mContext,
                            MineDetailEditActivity.class));
                    break;
                case R.id.sign_rl:
                    doAlterSign();
                    break;
                case R.id.layoutToday:
                    handler.sendEmptyMessage(TODAY);
                    break;
                case R.id.layoutHandout:
                    handler.sendEmptyMessage(HANDOUT);
                    break;
                case R.id.layoutPlan:
                    handler.sendEmptyMessage(PLAN);
                    break;
                case R.id.menu_item_home:
                    mContext.startActivity(new Intent(mContext,
                            MemberHomePageActivity.class).putExtra("model", mLoginModel).
                            putExtra("coverUrl", mLoginModel.getCoverUrl()));
                    break;
                case R.id.menu_item_album:
                    if (Utils.isFastDoubleClick()) break;

                    mContext.startActivity(new Intent(mContext,
                            MemberHomePageActivity.class).putExtra("model", mLoginModel).
                            putExtra("coverUrl", mLoginModel.getCoverUrl()));
                    break;
                case R.id.menu_item_group:
                    mContext.startActivity(new Intent(mContext,
                            GroupListActivity.class));
                    break;
                case R.id.menu_item_achieve:
                    mContext.startActivity(new Intent(mContext,
                            AchieveActivity.class)
                            .putExtra("model", mLoginModel));
                    break;
                case R.id.menu_item_collect:
                    mContext.startActivity(new Intent(mContext,
                            MineCollectActivity.class));
                    break;
                case R.id.menu_item_bravo:
                    mContext.startActivity(new Intent(mContext,
                            BravoActivity.class)
                            .putExtra("companyId", mLoginModel.getCompanyId()));
                    break;
                case R.id.menu_item_tag:
                    mContext.startActivity(new Intent(mContext,
                            MineLabelActivity.class));
                    break;
                // This entry opens the QR scanner, and its result comes back through
                // onActivityResult with REQ_QR_CODE.
                case R.id.menu_item_4:
                    Intent it = new Intent(mContext, QrCaptureActivity.class);
                    startActivityForResult(it, REQ_QR_CODE);
                    break;
                case R.id.menu_item_myfile:
                    Intent intent = new Intent(mContext, MyFileActivity.class);
                    mContext.startActivity(intent);
                    break;
                case R.id.menu_item_alarm:
                    mContext.startActivity(new Intent(mContext,
                            AlarmCenterActivity.class));
                    break;
                case R.id.menu_item_setting:
                    mContext.startActivity(new Intent(mContext,
                            MineSettingActivity.class));
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Armed by the first Back press and cleared either by a second press or by a background thread
     * after 2 seconds.
     */
    private static boolean mCancel = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so this screen is never finished by Back; checkQuit decides
        // what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d("back........");
            checkQuit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the three receivers, any pending poll, the screen listener
        // and the sync timer. It also stops UpLoadLogService and closes the message database.
        super.onDestroy();
        mContext.unregisterReceiver(mMineReceiver);
        mContext.unregisterReceiver(mLoadReceiver);
        mContext.unregisterReceiver(mConnectionChangeReceiver);
        mHandler.removeMessages(HANDLER_OFFLINE);
        mScreenListener.stopScreenReceiverListener();
        Intent intent = new Intent(this, UpLoadLogService.class);
        stopService(intent);

        stopTask();
        MessageDBHelper.getInstance().closeDatabaseOnDestroy();
    }

    /**
     * Counts above 999 show three middle-dot characters. The badge width is then fixed to the
     * measured width of "999" plus 25 px, so the badge does not shrink around the dots. Otherwise
     * the width wraps the number. For example, 1200 shows the dots and 42 shows "42".
     */
    private void initNoReadNum(TextView ivCircle, long num) {
        ViewGroup.LayoutParams lp = ivCircle.getLayoutParams();
        if (num > 999) {
            Rect bounds = new Rect();
            String text = "999";
            TextPaint textPaint = ivCircle.getPaint();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            lp.width = bounds.width() + 25;
            ivCircle.setLayoutParams(lp);
        } else {
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            ivCircle.setLayoutParams(lp);
        }
        ivCircle.setText(num > 999 ? "\u00b7\u00b7\u00b7"
                : String.valueOf(num));
    }

    /**
     * Launches the home screen in a new task, which puts the app in the background without
     * finishing this activity.
     */
    private void quitToBackGound() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * The first press shows a toast and arms mCancel, and a background thread disarms it 2000 ms
     * later. A second press inside that window goes to the home screen.
     */
    private void checkQuit() {
        if (mCancel) {
            mCancel = false;
            quitToBackGound();
        } else {
            Toast.makeText(
                    mContext,
                    getResources().getString(R.string.exit_app)
                            + mContext.getString(R.string.app_name),
                    Toast.LENGTH_SHORT).show();
            mCancel = true;
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mCancel = false;
                }
            }.start();
        }

    }

    /**
     * Unlike the radio buttons, this moves with the pager's default scroll and does not touch
     * selectPosition.
     */
    public void setPage(int page) {
        mViewPager.setCurrentItem(page);
    }

    /**
     * Updates the white list and then asks the server for upload jobs. The true argument lets
     * httpCheckUploading also re-submit uploads that failed earlier.
     */
    private void doHttpInit() {
        HttpDataHelper.httpUpdateWhiteList(mContext, true);

        //初始化已上传文件列表
        httpCheckUploading(true);
    }

    /**
     * Ignores any result that is not RESULT_OK. A scanned code is handled only when it is
     * non-empty. The resolve-error result re-checks mobile-services availability and passes the
     * code to HuaweiPushHelp.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_QR_CODE) {
                String code = data.getStringExtra("data");
                if (!TextUtils.isEmpty(code)) {
                    QrCodeUtils.disposeCode(mContext, code);
                }
            } else if (requestCode == REQUEST_RESOLVE_ERROR) {
                int resultCodeisHuawei = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this);
                HuaweiPushHelp.getInstance().doResult(resultCodeisHuawei);
            }
        }
    }

    /**
     * Sums four sources: uuids waiting in the associated-file table, server jobs whose busId is
     * not among those uuids, unsynced report images, and location records not yet uploaded. For
     * example, sync {a, b}, server jobs [a, c, d], 1 report image and 3 locations give 2 + 2 + 1 +
     * 3 = 8. A null or empty set is replaced so contains() still works.
     */
    private int checkFileUploading() {
        Set<String> sync = AssociatedFileDBHelper.getSyncAssociatedFileUuidSet(mContext);
        int result = 0;
        if (sync != null && !sync.isEmpty()) {
            result = sync.size();
        } else {
            sync = new HashSet<>();
        }

        List<FileUploadingModel> redis = SharedHelper.getFileUploadingExist(mContext);
        if (redis != null) {
            FileUploadingModel model;
            for (Iterator<FileUploadingModel> iterator = redis.iterator(); iterator.hasNext(); ) {
                model = iterator.next();
                if (!sync.contains(model.getBusId())) {
                    result++;
                }
            }
        }

        //报表图片
        List<TerminalReportLocalModel> reports = ReportLocalDBHelper.getSyncReportImageList();
        if (reports != null) {
            result = result + reports.size();
        }

        //考勤
        LocationDbHelper locationHelper = LocationDbHelper.getInstance();
        // The location database is opened only around the query and closed right after.
        locationHelper.openDatabase();
        List<LocationModel> notUpload = locationHelper.queryListNotUpload(0, "");
        locationHelper.closeDatabase();
        if(notUpload != null) {
            result += notUpload.size();
        }

        return result;
    }

    /**
     * Fetches the server's upload jobs. For sales signatures, clientId is copied into busId, the
     * list is cleared of jobs already tracked locally, stored as JSON, and the count is rebuilt.
     * On the first run only, a job that failed and still has files on the SD card is re-submitted
     * to AssociatedFileService with type 1004. A network failure or missing connection falls back
     * to the local count.
     */
    private void httpCheckUploading(final boolean inited) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/job/get-upload-job-new.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);

            XHttpClient.get(url, params, new XHttpHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String content) {
                    super.onSuccess(statusCode, headers, content);
                    JSONObject object = XHttpHelper.checkError(mContext, content);
                    if (object != null) {
                        JSONArray array = object.optJSONArray("list");
                        if (array != null) {
                            // A TypeToken keeps the generic element type that Gson needs to build
                            // FileUploadingModel objects.
                            Type type = new TypeToken<ArrayList<FileUploadingModel>>() {
                            }.getType();
                            List<FileUploadingModel> list = new Gson().fromJson(array.toString(), type);

                            //售后签名，clientId转为业务id
                            for (FileUploadingModel item : list) {
                                if (item.getBusType().equals("SALE_SIGN")) {
                                    item.setBusId(item.getClientId());
                                }
                            }

                            // Removing jobs already held locally keeps checkFileUploading from
                            // counting them a second time, since it adds the local tables
                            // separately.
                            clearDouble(list);
                            SharedHelper.setFileUploadingExist(mContext, new Gson().toJson(list));

                            //检查文件上传数量，已上传文件排除，获取未上完文件
                            updateUploadMenuView(checkFileUploading());

                            //重新上传出错且本地仍有文件的任务
                            if (inited && list != null) {
                                // Photo reports also pass the list of child ids found in their
                                // SD-card folder.
                                for (FileUploadingModel m : list) {
                                    if (AssociatedFileHelper.getNewInstance(mContext).isError(m.getBusId(), m.getMyBusType()) &&
                                            AssociatedFileHelper.getNewInstance(MainActivity.this).isCanUploadFromSDCard(m.getBusId())) {
                                        Intent intent = new Intent(mContext, AssociatedFileService.class);
                                        intent.putExtra("type", 1004);
                                        intent.putExtra("uuid", m.getBusId());
                                        intent.putExtra("businessType", m.getMyBusType());
                                        if (m.getMyBusType().equals(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)) {
                                            intent.putStringArrayListExtra("childIds", AssociatedFileHelper.getNewInstance(MainActivity.this).getPhotoSDCardDir(m.getBusId()));
                                        }
                                        mContext.startService(intent);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String content, Throwable throwable) {
                    super.onFailure(statusCode, headers, content, throwable);
                    //检查文件上传数量-网络失败，只能返回本地数据
                    updateUploadMenuView(checkFileUploading());
                }
            });
        } else {
            //检查文件上传数量-无网络，只能返回本地数据
            updateUploadMenuView(checkFileUploading());
        }
    }

    /**
     * Removes a job if its busId is already in the associated-file store, or if its clientId is
     * already in the report or location tables. Removal goes through the iterator, so the loop is
     * not broken by changing the list.
     */
    private void clearDouble(List<FileUploadingModel> list) {
        for (Iterator<FileUploadingModel> iterator = list.iterator(); iterator.hasNext(); ) {
            FileUploadingModel model = iterator.next();
            if (AssociatedFileHelper.getNewInstance(this).isExit(model.getBusId())) {
                iterator.remove();
            } else if (ReportLocalDBHelper.isExit(model.getClientId())) {
                iterator.remove();
            } else if (LocationDbHelper.isExit(model.getClientId())) {
                iterator.remove();
            }
        }
    }

    private void getMyTaskData() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/dashboard/task-counts.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);

            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, "", false) {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String content) {
                    JSONObject obj = XHttpHelper.checkError(mContext, content, getResources().getString(R.string.data_load_error));
                    if (obj != null) {
                        int handout = obj.optInt("handout");
                        int plan = obj.optInt("plan");
                        int today = obj.optInt("today");
                    }
                }
            });
        }
    }


    /**
     * Hides the system dot for position 3. Other positions do nothing.
     */
    public void toCancelSysRedView(int position) {
        View textView = null;
        switch (position) {
            case 3:
                textView = ivCircle4s;
                break;
        }
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the system dot for position 3, but only while that page is not the one on screen.
     */
    public void toAddSysRedView(int position) {
        View textView = null;
        switch (position) {
            case 3:
                textView = ivCircle4s;
                break;
        }
        if (textView != null) {
            if (position != mViewPager.getCurrentItem()) {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs at most once a day: it returns early when the stored date equals today. It fetches the
     * server time and passes it to the chat table's delete, so the cutoff uses the server clock
     * and not the device clock. The date is saved only after a successful reply, so a failed call
     * is tried again on the next start.
     */
    private void removeWeekAgeChatMessage() {
        String today = SharedHelper.getRemoveWeekagoChatMessage(mContext);
        if (!TextUtils.isEmpty(today) && today.equals(DateUtils.getYearMonthDay())) {
            return;
        }
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/basedata/get-system-time.json");
            XHttpClient.post(url, params, -2, new XHttpHandler(mContext, false, mContext.getString(R.string.request_server_time), false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String content) {
                    super.onSuccess(statusCode, headers, content);
                    JSONObject obj = XHttpHelper.checkError(mContext, content);
                    if (obj != null) {
                        long nowTime = obj.optLong("systemTime");
                        MessageDBHelper dbHelper = MessageDBHelper.getInstance();
                        dbHelper.openDatabase();
                        LogUtils.d("删除上周聊天记录:" + dbHelper.getChatDao().deleteWeekAgoMessage(nowTime));
                        dbHelper.closeDatabase();
                        SharedHelper.setRemoveWeekagoChatMessage(mContext, DateUtils.getYearMonthDay());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                    super.onFailure(statusCode, headers, content, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Uploads the stored expressions at most once a day and only when some are stored. The day is
     * recorded only when the server reply passes checkError, so a failure is retried next time.
     */
    private void reportUserExpressions() {
        String expressions = SharedHelper.getUserExpressions(mContext);
        String everyDay = SharedHelper.getUserExpressionsEveryDayReport(mContext);
        if (!TextUtils.isEmpty(expressions) && (TextUtils.isEmpty(everyDay) || !everyDay.equals(DateUtils.getYearMonthDay()))) {
            if (XHttpHelper.checkHttp(mContext, false)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("expressions", expressions);
                    String url = URLList.getFullUrl("/rest/user/update-or-save-expressions.json");
                    XHttpParams params = new XHttpParamsWithToken(mContext);
                    params.put("json", jsonObject.toString());
                    XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, null, false) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            JSONObject object = XHttpHelper.checkError(mContext, responseBody);
                            if (object != null) {
                                SharedHelper.setUserExpressionsEveryDayReport(mContext, DateUtils.getYearMonthDay());
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches expressions from the server only when none are stored locally, and saves whatever
     * "expressions" string the reply holds.
     */
    private void getUserExpressions() {
        String expressions = SharedHelper.getUserExpressions(mContext);
        if (!TextUtils.isEmpty(expressions)) {
            return;
        }
        if (XHttpHelper.checkHttp(mContext, false)) {
            String url = URLList.getFullUrl("/rest/user/get-user-expressions.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, null, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    JSONObject object = XHttpHelper.checkError(mContext, responseBody);
                    if (object != null) {
                        String strExpressions = object.optString("expressions");
                        SharedHelper.setUserExpressions(mContext, strExpressions);
                    }
                }
            });
        }
    }

    /**
     * Refreshes the recommendation list when it is empty, has no stored date, or was fetched on an
     * earlier day. The list and the date are saved together on success.
     */
    private void getUserRecommendList() {
        String strList = SharedHelper.getUserRecommendList(mContext);
        String strDay = SharedHelper.getUserRecommendListEveryday(mContext);
        if (TextUtils.isEmpty(strList) || TextUtils.isEmpty(strDay) || !strDay.equals(DateUtils.getYearMonthDay())) {
            if (XHttpHelper.checkHttp(mContext, false)) {
                String url = URLList.getFullUrl("/rest/user/list-global-recommend.json");
                XHttpParams params = new XHttpParamsWithToken(mContext);
                XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, null, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        JSONObject object = XHttpHelper.checkError(mContext, responseBody);
                        if (object != null) {
                            String strExpressions = object.optString("list");
                            SharedHelper.setUserRecommendList(mContext, strExpressions);
                            SharedHelper.setUserRecommendListEveryday(mContext, DateUtils.getYearMonthDay());
                        }
                    }
                });
            }
        }
    }

    private void doHttpLogVersion() {
        final int versionCode = AppUtils.getVersionCode(mContext);
        if (versionCode != SharedHelper.getLogVersion(mContext)) {
            if (XHttpHelper.checkHttp(mContext, false)) {
                String url = URLList.getFullUrl("/rest/logging/version-info.json");
                XHttpParams params = new XHttpParamsWithToken(mContext);
                params.put("versionCode", versionCode);// 版本号
                params.put("platform", "android");// 平台 android or pc
                params.put("mac", PhoneUtils.getMac(mContext)); // mac 地址
                params.put("os", PhoneUtils.getAndroidVersion()); // os 版本
                params.put("device", PhoneUtils.getModel()); // 手机机型
                params.put("imei", PhoneUtils.getImei(mContext)); // imei
                params.put("imsi", PhoneUtils.getImsi(mContext));
                XHttpClient.post(url, params, true, new XHttpHandler(mContext, false, null, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        //{"code":"SUCCESS"}
                        try {
                            JSONObject object = new JSONObject(responseBody);
                            if(object.optString("code").equals("SUCCESS")){
                                SharedHelper.setLogVersion(mContext,versionCode);//保存
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Passes the current signature, or an empty string when there is none.
     */
    private void doAlterSign() {
        Intent intent = new Intent(this, SignNameActivity.class);
        intent.putExtra("sign_name", TextUtils.isEmpty(mLoginModel.getSign()) ? "" : mLoginModel.getSign());
        startActivity(intent);
    }

    /*************定时任务*********************************/
    private long UPLOAD_TIME = 60 * 1000;
    /**
     * Both fields are set by startTask and cleared by stopTask.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Runs the application's file sync on the Timer's own thread, not the UI thread. The first run
     * comes after UPLOAD_TIME (60000 ms) and then repeats every 60000 ms.
     */
    private void startTask() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                MyApplication.getAppInstance().associatedFileData();
            }
        };

        mTimer.schedule(mTimerTask, UPLOAD_TIME, UPLOAD_TIME);
    }

    /**
     * Cancelling the Timer also drops every run still scheduled on it. Both checks allow a call
     * before startTask.
     */
    private void stopTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The command check runs only when a login model exists.
     */
    private void initSdkCommand() {
        if (mLoginModel != null) {
            // 作指令测试
            SdkCommandCenter.newInstance().doCheck();
        }
    }
    private ScreenReceiverUtil mScreenListener;
    private ScreenManager mScreenManager;

    private void registerScreenBroadcast() {
        // 初始化
        mScreenListener = new ScreenReceiverUtil(this);
        // The listener is set up here and stopped in onDestroy. The manager is what the screen
        // callbacks below act on.
        mScreenManager = ScreenManager.getScreenManagerInstance(this);

        // 开始监听
        mScreenListener.setScreenReceiverListener(mScreenListenerer);
    }

    /**
     * Screen on calls the manager's finishActivity, and screen off calls its startActivity.
     * User-present events are ignored.
     */
    private ScreenReceiverUtil.ScreenStateListener mScreenListenerer = new ScreenReceiverUtil.ScreenStateListener() {
        @Override
        public void onScreenOn() {
            mScreenManager.finishActivity();
        }

        @Override
        public void onScreenOff() {
            mScreenManager.startActivity();
        }

        @Override
        public void onUserPresent() {

        }
    };

}
