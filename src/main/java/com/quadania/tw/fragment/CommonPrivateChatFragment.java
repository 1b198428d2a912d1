/*
 * Runs a one-to-one chat screen that serves both member chats and service accounts. In member mode
 * it shows the input bar; in any other mode it shows a custom menu that can slide in place of the
 * input bar. Messages are read from the local message database a page at a time: LoadDataTask
 * loads the first page and LoadMoreMessageTask loads older pages on pull. When the database runs
 * out, the history HTTP endpoint is called, its rows are stored and the local load runs again.
 * Outgoing messages are appended to mMessageData, saved, tracked in mSendMap by their millisecond
 * timestamp and sent through SocketHelper; the socket callbacks registered in initSo update send
 * state, receipts and incoming rows on the UI thread. init, or a saved state, must supply the
 * model and mode before onCreateView runs.
 */
package com.quadania.tw.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.braredex.chat.socket.Component.Audio.AudioData;
import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.Component.Audio.Interface.onRecorderAudioInfoBack;
import com.quadania.component.emoji.EmojiModel;
import com.quadania.component.emoji.EmojiPopView2;
import com.quadania.component.emoji.EmojiUtils;
import com.quadania.component.widget.refresh.PullLoadMoreLayout;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.activity.common.CommonSelectMemberActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.ImageEditActivity;
import com.quadania.tw.activity.common.VideoCaptureActivity;
import com.quadania.tw.activity.map.MapSelectActivity;
import com.quadania.tw.activity.photo.TakePhotoOnlyActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.adapter.GroupChatMessageAdapter;
import com.quadania.tw.adapter.PrivateChatMessageAdapter;
import com.quadania.tw.dialog.NoVolumeDialog;
import com.quadania.tw.helper.CustomMenuSharedHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CardAttachment;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CardMember;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.IMChatModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.ServeMenu;
import com.quadania.tw.model.ServeMenuBase;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.socket.ISocketHandler;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CueListView;
import com.quadania.tw.view.CustomEditText;
import com.quadania.tw.view.SendMorePopView;
import com.quadania.tw.view.SpeechPopView;
import com.quadania.tw.view.chatmenu.ChatMenuGroup;
import com.quadania.tw.view.chatmenu.OnMenuItemSelectListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊页面fragement，聊天与服务号Fragment都用该类
 *
 */
public class CommonPrivateChatFragment extends BaseFragment implements HttpDataHelper.HttpGetDataBooleanListener,
        SensorEventListener {
    private static final String TAG = "CommonPrivateChatFragment";

    /**
     * Height in dp of the emoji panel; initActionView converts it to pixels with PxUtils.dip2px
     * before building EmojiPopView2.
     */
    private static final int POP_VIEW_HEIGHT = 220;
    /**
     * Request codes are matched in onActivityResult; each must stay distinct from the picture
     * codes 1024, 1025 and 1034 (ConstantParams) used there.
     */
    public static final int REQ_UPLOAD_FILE = 10029;
    private static final int REQ_SELECT_LOCATION = 10026;
    private static final int REQ_SELECT_FILES = 10028;
    private static final int REQ_CAPTURE_VIDEO = 10030;
    private static final int PICK_FRIEND_REQUEST = 10001;
    /**
     * CHAT_MODE_MEMBER selects the plain chat root in onCreateView; any other value selects the
     * menu root. A mode equal to CHAT_MODE_SERVE also skips the friend or colleague check in
     * LoadDataTask and sets the serve flag on every SocketHelper.sendMessage call.
     */
    public static final int CHAT_MODE_MEMBER = 1;
    public static final int CHAT_MODE_SERVE = 2;

    /**
     * Name of the View property the ObjectAnimators in doSwitch drive, so it must match the
     * setTranslationY setter; PROPERTY_HOR does the same job for the unread button.
     */
    private static final String PROPERTY = "translationY";
    private MemberModel mPrivateModel;
    /**
     * Rows shown by the adapter, oldest first, so index 0 is the oldest loaded message.
     * initMessage replaces this list with a new instance, which is why LoadDataTask hands the
     * current list to the adapter again through updateDataAndMap.
     */
    private List<ChatMessageModel> mMessageData;
    /**
     * Cleared once the history endpoint answers with no result, no dialog array or an empty array;
     * a pull keeps loading while this or hasMore is still true.
     */
    private boolean hasHttpMore = true;
    /**
     * Cleared only when a local page came back empty after hasHttpMore was already false, at the
     * same moment the pull header is disabled.
     */
    private boolean hasMore = true;
    private AudioManager audioManager;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    private CueListView mListView;

    private CheckBox mCbEmoji, mCbSpeech, mCbMore;
    private View mEditRoot, mMore, mBtnNoRead, mBtnNewMore, mImageSendHintRoot;
    /**
     * Guards LoadMoreMessageTask so that only one page load runs at a time. It is set in
     * doInBackground, cleared on a successful post step, and cleared by the HTTP callbacks when a
     * load was handed off to the server.
     */
    private boolean isLoading = false;
    private EmojiPopView2 mEmojiPopView;
    private CustomEditText mEdit;
    private Button mSend, mSpeechRoot;
    private ISocketHandler mSocketHanlder;
    /**
     * Page size for each pull-to-load, unless an unread jump has put its own count in the pull
     * view's tag.
     */
    private final int perLoadCnt = 20;
    /**
     * Lower bound of the first page: initMessage loads the larger of this and the unread count.
     */
    private final int initLoadCnt = 10;
    /**
     * Messages waiting for a socket reply, keyed by the decimal string of the timestamp set when
     * they were created. receiveCallback looks replies up by the same string and removes the entry
     * only after a successful parse.
     */
    private final Map<String, ChatMessageModel> mSendMap = new HashMap<String, ChatMessageModel>();
    /**
     * mNewMoreMessageCount counts incoming rows that arrived while the user was not at the bottom;
     * mNoReadMessageCount starts as the session's unread count and feeds the jump-to-unread
     * button.
     */
    private int mNewMoreMessageCount, mNoReadMessageCount;
    private String mPrivateId;
    /**
     * Draft text restored when the view was created; doOnDestroy compares the current input
     * against it to decide whether the draft store needs writing.
     */
    private String mDraft;

    private LinearLayout mFootPopCover;
    private TextView mMoreNoReadTextView, mNewMoreTextView;
    private SpeechPopView mSpeechPopView;

    private MessageDBHelper messageDB;

    private PrivateChatMessageAdapter mChatAdapter;
    /**
     * Comma-separated server codes of recently used emoji, most recent first; the emoji select
     * handler reorders it and onDestroy saves it through SharedHelper.
     */
    private String userEexpressions;
    private AudioFactory mAudioFactoy;
    /**
     * Decided on finger up by whether the finger was still over the speech button, and set false
     * when a recording runs too long; onEndRecorder reads it to choose between sending and
     * dropping the clip.
     */
    private boolean shouldSend;
    private PullLoadMoreLayout mPullToLoadView;
    /**
     * False until the first onResume finishes, so the first resume leaves the unread check to
     * LoadDataTask, which runs it after the first page is shown.
     */
    private boolean mIsFirstResumed;
    private int mMode;
    private View mRoot;
    private ChatMenuGroup mMenuGroup;

    private NoVolumeDialog noVolumeDialog;
    private SendMorePopView mSendMorePopView;
    private boolean mShowInputSoft;
    private OnReceiveMessageListener onReceiveMessageListener;
    /**
     * Set by doLookMoreUnRead to ask the next pull load for the count stored in the pull view's
     * tag and to mark the first unread row of that batch; LoadMoreMessageTask clears it after
     * using it.
     */
    private boolean mLoadHttpHistoryFlag;
    /**
     * When set, initMessage loads at least enough rows to include this message and LoadDataTask
     * scrolls to it.
     */
    private String mInitSelectMessageId;// 查询历史的选择的项目ID

    /**
     * Read in initCommonView, so it only has effect when set before onCreateView; when true the
     * soft keyboard opens 300 ms after the views are built.
     */
    public void setShowInputSoft(boolean mShowInputSoft) {
        this.mShowInputSoft = mShowInputSoft;
    }

    /**
     * Must run before the fragment's views are created, because onCreateView reads the mode and
     * the id drives menu, draft and history lookups. The model's id is cached in mPrivateId, which
     * every database, socket and HTTP call in the class uses as the chat key.
     */
    public void init(MemberModel privateModel, int mode, String initMessageId) {
        mPrivateModel = privateModel;
        mPrivateId = mPrivateModel.getId();
        mMode = mode;
        mInitSelectMessageId = initMessageId;
    }

    /**
     * Loads the page of older messages just before the oldest row shown, prepends it and keeps the
     * viewport on the same row. When the database has nothing older, a task built with
     * noMoretoHttp true hands over to httpGetMoreMessages through viewHandler. That method stores
     * what it gets and starts a new task with noMoretoHttp false, so one pull makes at most one
     * HTTP request.
     */
    public class LoadMoreMessageTask extends AsyncTask<Integer, Void, Boolean> {
        List<ChatMessageModel> getMoreData;
        private String lastMessageId;
        /**
         * True for a user pull, which may fall back to HTTP; false for the rerun after an HTTP
         * fetch, which only reads the database.
         */
        private final boolean noMoretoHttp;
        private int currentSelectPosition;
        private int loadCount;

        public LoadMoreMessageTask(boolean noMoretoHttp) {
            this.noMoretoHttp = noMoretoHttp;
        }

        @Override
        protected void onPreExecute() {

            // Both values are captured on the UI thread before the background step. lastMessageId
            // is the id of the oldest row shown, or null when the list is empty.
            currentSelectPosition = mListView.getSelectedItemPosition();
            lastMessageId = mMessageData.isEmpty() ? null : mMessageData.get(0).getMessageId();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Check and set of the shared flag. A task that finds a load already running returns
            // false, and its post step then changes nothing.
            if (!isLoading) {
                isLoading = true;
                messageDB.openDatabase();
                loadCount = params[0];
                getMoreData = messageDB.getChatDao().getMessageByPrivateId(mContext, mPrivateId, lastMessageId,
                        loadCount);
                messageDB.closeDatabase();
                // Rows are inserted above the old ones, so the selection moves down by the number
                // loaded. getSelectedItemPosition returns -1 when nothing is selected, as in touch
                // mode, so with 20 rows loaded the result is -1 + 20 + 1 = 20, the index the old
                // first row moves to.
                currentSelectPosition += getMoreData.size() + 1;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The HTTP fallback runs only for a user pull that found nothing locally while the
                // server may still have older history.
                if (getMoreData.size() == 0 && noMoretoHttp && hasHttpMore) {
                    String lastChatId = null;
                    if (!mMessageData.isEmpty()) {
                        lastChatId = mMessageData.get(0).getMessageId();
                    }
                    // httpGetMoreMessages must start on the thread that owns viewHandler, so the
                    // count travels in arg1 and the oldest id in obj. Returning false here leaves
                    // isLoading set until the HTTP callbacks clear it.
                    viewHandler.obtainMessage(LOAD_MORE, loadCount, 0, lastChatId).sendToTarget();
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // removeAll first drops any loaded message that is already in the list, by equals,
                // so rows that overlap the current list are not doubled when the batch is
                // prepended at index 0.
                mMessageData.removeAll(getMoreData);
                mMessageData.addAll(0, getMoreData);
                // Marks the row where the requested unread messages start within the new batch.
                // For example, loadCount 5 with 20 rows loaded gives index 15; loadCount 25 with
                // 20 rows gives index 0, the oldest row of the batch.
                if (mLoadHttpHistoryFlag) {
                    int hintNewIndex = -1;
                    int size = getMoreData.size();
                    if (loadCount >= size) {
                        hintNewIndex = 0;
                    } else if (loadCount > 0) {
                        hintNewIndex = size - loadCount;
                    }
                    if (hintNewIndex >= 0 && size >= hintNewIndex + 1) {
                        mMessageData.get(hintNewIndex).setHintNewFlag(true);
                    }
                    mLoadHttpHistoryFlag = false;
                }
                mChatAdapter.notifyDataSetChanged();
                // Restores the viewport to the row that was on top before the prepend, as computed
                // in doInBackground.
                mListView.setSelection(currentSelectPosition);
                // Posted so the decision runs after the list has laid out the new rows. An empty
                // page with no more server history stops the pull header for good; a non-empty
                // page just ends the refresh animation.
                mListView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (getMoreData.isEmpty() && !hasHttpMore) {
                            hasMore = false;
                            viewHandler.obtainMessage(HEADER_REMOVE).sendToTarget();
                        } else if (!getMoreData.isEmpty()) {
                            viewHandler.obtainMessage(HEADER_ADD).sendToTarget();
                        }

                    }
                });
                isLoading = false;
            }

        }
    }

    /**
     * Reloads the first page from the database off the UI thread, merges in any rows added to the
     * live list while it ran, pushes the result to the adapter, and on first load also scrolls and
     * checks for unread messages. When there is no model, it asks the server for the member
     * instead.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        boolean loadLocalData = true;
        int initIndex = -1;
        boolean init;
        boolean initData;
        /**
         * oldData keeps the list object that was live when the task started, and oldSnapshot
         * copies its contents. initMessage swaps in a new list, so any row sent or received during
         * the load is in oldData but not in oldSnapshot, and the post step copies it into the new
         * list.
         */
        List<ChatMessageModel> oldData;
        List<ChatMessageModel> oldSnapshot;

        public LoadDataTask(boolean init, boolean initData) {
            this.init = init;
            this.initData = initData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            oldData = mMessageData;
            oldSnapshot = new ArrayList<ChatMessageModel>(mMessageData);

            // With no model, nothing is read locally and the member is fetched over HTTP. A member
            // who has left the office can still be viewed. Outside serve mode, a chat partner who
            // is neither friend nor colleague gets the exit dialog; the early return leaves
            // loadLocalData at its initial true, so the history still loads behind the dialog.
            if (mPrivateModel == null) {
                loadLocalData = false;
            } else {
                if (1 == mPrivateModel.getLeaveOffice()) {
                    loadLocalData = true;
                } else {
                    if (mMode != CHAT_MODE_SERVE) {
                        if (mPrivateModel.getFriend() == 0 && mPrivateModel.getColleague() == 0) {
                            showDialog("提示", "非同事或好友不能聊天", false);
                            return;
                        }
                    }
                    loadLocalData = true;
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (loadLocalData) {
                initIndex = initMessage(false);
                return true;
            } else {
                if (init) {// 初始化获取私聊人员数据
                    // Asks the server for the member's data; the answer comes back through
                    // getData, which starts a new LoadDataTask.
                    HttpDataHelper.httpGetMembersByIdUpdateDates(true, CommonPrivateChatFragment.this, true, mContext,
                            mUserId, mPrivateId + "=0");
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // Carries over rows that were appended to the old list while the background load
                // ran and are still missing from the new one, as explained at the snapshot fields.
                for (ChatMessageModel m : oldData) {
                    if (!oldSnapshot.contains(m) && !mMessageData.contains(m)) {
                        mMessageData.add(m);
                    }
                }
                mChatAdapter.updateDataAndMap(mPrivateModel, mMessageData);
                // Registers a fresh socket handler. The old one is unregistered first so that
                // messages are not delivered twice.
                if (initData) {
                    SocketHelper.unRegister(mSocketHanlder);
                    initSo();
                }
                if (init) {
                    if (mMessageData.size() < initLoadCnt) {
                    }
                    // initIndex is counted back from the end of the loaded list: with 30 rows and
                    // an index of 5, row 25 is selected. The 100 ms delay gives the adapter change
                    // time to reach the list first.
                    if (initIndex >= 0) {
                        mListView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mListView.setSelection(mMessageData.size() - initIndex);
                            }
                        }, 100);
                    } else {
                        scrollToBottom();
                    }
                    mListView.post(new Runnable() {

                        @Override
                        public void run() {
                            checkUnRead();// 提示新计数
                        }
                    });
                    // An empty local history asks the server for one message, so a chat with only
                    // remote history shows its latest entry.
                    if (mMessageData.isEmpty()) {// 如果刚开始聊天，则查询一条消息
                        httpGetMoreMessages("", 1, true);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");

        // The database helper is a shared instance, and every use in this class brackets its work
        // with openDatabase and closeDatabase.
        messageDB = MessageDBHelper.getInstance();

        userEexpressions = SharedHelper.getUserExpressions(mContext);
        // When no recent emoji are saved yet, this fixed list of server codes seeds the recent
        // panel.
        if (TextUtils.isEmpty(userEexpressions)) {
            userEexpressions = "e_78,e_21,e_43,e_77,e_3,e_41,e_12,e_1,e_19,e_88,e_62,e_17,e_40,e_49,e_22,e_81,e_37,e_16,e_54,e_44,e_46";
        }
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // The proximity sensor is only registered between onResume and onPause, where it switches
        // audio between speaker and earpiece.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState");
        // These keys must match the ones read back in onCreateView and onActivityCreated.
        outState.putParcelable("privateModel", mPrivateModel);
        outState.putInt("mode", mMode);
        outState.putString("initMessageId", mInitSelectMessageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated fragment gets its model and mode back here, before the layout choice below;
        // initMessageId is restored later in onActivityCreated.
        if (savedInstanceState != null) {
            mPrivateModel = savedInstanceState.getParcelable("privateModel");
            mMode = savedInstanceState.getInt("mode");
            mPrivateId = mPrivateModel.getId();
        }
        mRoot = inflater.inflate(R.layout.fragment_common_private_chat, container, false);
        View chatRoot = mRoot.findViewById(R.id.chat);
        View menuRoot = mRoot.findViewById(R.id.menu);
        // Both roots carry the same input-bar ids, because initActionView binds to whichever root
        // is visible. Only the menu root also gets the menu bar wiring.
        if (mMode == CHAT_MODE_MEMBER) {
            chatRoot.setVisibility(View.VISIBLE);
            menuRoot.setVisibility(View.GONE);
            initActionView(inflater, chatRoot);
        } else {
            chatRoot.setVisibility(View.GONE);
            menuRoot.setVisibility(View.VISIBLE);
            initActionView(inflater, menuRoot);
            initMenuView(menuRoot);
        }
        initCommonView(inflater, mRoot);
        return mRoot;
    }

    private View mMenu;
    private View mMsg;
    private View mMenuBtn;
    private View mMsgBtn;
    private float mActionHeight;

    /**
     * Wires the service-account bar. The menu button calls doSwitch(false), which brings the input
     * bar in; the message button calls doSwitch(true), which brings the menu bar back. A selected
     * menu item goes to doMenu, and loadChatMenu then shows the cached menu and asks for updates.
     */
    private void initMenuView(View menuRoot) {
        mMenuGroup = (ChatMenuGroup) menuRoot.findViewById(R.id.menu_group);
        mMenu = menuRoot.findViewById(R.id.menu_root);
        mMsg = menuRoot.findViewById(R.id.msg_root);
        mMenuBtn = menuRoot.findViewById(R.id.btn_menu);
        mMsgBtn = menuRoot.findViewById(R.id.btn_msg);
        mMenu.setVisibility(View.VISIBLE);
        mMsg.setVisibility(View.VISIBLE);
        mActionHeight = PxUtils.dip2px(mContext, 56);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetActionView();
                doSwitch(false);
            }
        });
        mMsgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetActionView();
                doSwitch(true);
            }
        });
        mMenuGroup.setOnMenuItemSelectListener(new OnMenuItemSelectListener() {

            @Override
            public void onSelect(ServeMenuBase menu) {
                doMenu(menu);
            }
        });
        loadChatMenu();
    }

    /**
     * Type 2 asks the server for the item's content by uuid. Type 3 opens its content in the
     * in-app web view, but only when it is a valid URL. Other types do nothing beyond the reset
     * below. Selecting a level-0 item collapses the menu group.
     */
    private void doMenu(ServeMenuBase menu) {
        int menuType = menu.getMenuType();
        menu.getMenuContentType();
        String content = menu.getMenuContent();
        String uuid = menu.getUuid();
        if (2 == menuType) {
            doHttpGetMenuInfo(uuid);
        } else if (3 == menuType) {
            if (!TextUtils.isEmpty(content) && URLUtil.isValidUrl(content)) {// 外部URL
                Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.setData(Uri.parse(content));
                startActivity(intent);
            }
        }
        if (menu.getLevel() == 0) {
            mMenuGroup.resetAction();
        }
    }

    // 获取默认的菜单
    private void loadChatMenu() {
        List<ServeMenu> menus = CustomMenuSharedHelper.getServeMenusById(mContext, mPrivateId);
        long updateTime = CustomMenuSharedHelper.getMenuUpdateTime(mContext, mPrivateId);
        boolean switchMenu;
        mMsgBtn.setVisibility(View.GONE);
        if (menus != null) {
            mMenuGroup.initMenu(menus);
            if (menus.isEmpty()) {
                switchMenu = false;
            } else {
                switchMenu = true;
                mMsgBtn.setVisibility(View.VISIBLE);
            }
        } else {
            switchMenu = false;
        }
        doSwitch(switchMenu);
        doHttpGetUpdateMenu(updateTime);
    }

    // 获取服务号某个子类按钮消息
    private void doHttpGetMenuInfo(String uuid) {
        // Only a failure is acted on here: the response body goes through XHttpHelper.checkError
        // and nothing else is read from it.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/custommenu/get-by-uuid.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);

            params.put("msUserId", mPrivateId);
            params.put("userId", mUserId);
            params.put("menuUuid", uuid);

            XHttpClient.get(url, params, new XHttpHandler(mContext, false,
                    mContext.getString(R.string.serve_msg_receiving), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    XHttpHelper.checkError(mContext, responseBody);
                }
            });
        }
    }

    // 更新某类服务号的菜单
    private void doHttpGetUpdateMenu(long updateTime) {
        // The stored timestamp is sent so the server can answer with changes only.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/custommenu/get-custommenu.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);

            params.put("msUserId", mPrivateId);
            params.put("userId", mUserId);
            params.put("timestamp", updateTime);

            XHttpClient.get(url, params,
                    new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                            if (payload != null) {
                                Type listType = new TypeToken<List<ServeMenu>>() {
                                }.getType();
                                JSONArray array = payload.optJSONArray("customMenulist");
                                long timeStamp = payload.optLong("timeStamp");
                                // A missing or empty list leaves the shown menu, the cache and the
                                // stored timestamp unchanged. A non-empty list replaces the menu,
                                // decides which bar to show, and is saved together with the new
                                // timestamp for the next request.
                                if (array != null && array.length() > 0) {
                                    Gson gson = new Gson();
                                    List<ServeMenu> menus = gson.fromJson(array.toString(), listType);
                                    mMenuGroup.initMenu(menus);
                                    if (menus == null || menus.isEmpty()) {
                                        doSwitch(false);
                                        mMsgBtn.setVisibility(View.GONE);
                                    } else {
                                        doSwitch(true);
                                        mMsgBtn.setVisibility(View.VISIBLE);
                                    }
                                    CustomMenuSharedHelper.updateOrInsertMenu(mContext, mPrivateId, array);
                                    CustomMenuSharedHelper.updateOrInsertMenuUpdateTime(mContext, mPrivateId, timeStamp);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * msg true slides the menu bar in and the input bar out; false does the reverse. The menu is
     * measured with UNSPECIFIED specs so its natural height is known even while it is GONE; the
     * input bar's height comes from its last measure. Visibility is switched from the update
     * listener, so it flips on the first animation frame.
     */
    private void doSwitch(boolean msg) {
        if (msg) {
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mMenu.measure(width, height);
            float menuHeight = mMenu.getMeasuredHeight();
            float msgHeight = mMsg.getMeasuredHeight();
            ObjectAnimator menuAnimator = ObjectAnimator.ofFloat(mMenu, PROPERTY, menuHeight, 0).setDuration(
                    ANIM_DURATION);
            ObjectAnimator msgAnimator = ObjectAnimator.ofFloat(mMsg, PROPERTY, 0, msgHeight).setDuration(ANIM_DURATION);
            msgAnimator.start();
            menuAnimator.start();
            menuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mMenu.setVisibility(View.VISIBLE);
                    mMsg.setVisibility(View.GONE);
                }
            });
        } else {
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mMenu.measure(width, height);
            float menuHeight = mMenu.getMeasuredHeight();
            float msgHeight = mMsg.getMeasuredHeight();

            ObjectAnimator menuAnimator = ObjectAnimator.ofFloat(mMenu, PROPERTY, 0, menuHeight).setDuration(
                    ANIM_DURATION);
            ObjectAnimator msgAnimator = ObjectAnimator.ofFloat(mMsg, PROPERTY, msgHeight, 0).setDuration(ANIM_DURATION);
            menuAnimator.start();
            msgAnimator.start();
            msgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mMsg.setVisibility(View.VISIBLE);
                    mMenu.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the distance reading. A reading above 0 counts as far and plays through the
        // speaker. A reading of 0 switches to in-communication mode on the earpiece and asks the
        // adapter to replay audio, so playback continues by the ear.
        float range = event.values[0];
        if (mSensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (range > 0.0) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
                if (mChatAdapter != null) {
                    mChatAdapter.rePlayAudio();
                }
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d(TAG, "onActivityCreated");

        // The same restore as in onCreateView, adding initMessageId, which initMessage needs for
        // its jump target.
        if (savedInstanceState != null) {
            LogUtils.d(TAG, "onActivityCreated get data from savedInstanceState");
            mPrivateModel = savedInstanceState.getParcelable("privateModel");
            mMode = savedInstanceState.getInt("mode");
            mInitSelectMessageId = savedInstanceState.getString("initMessageId");
            mPrivateId = mPrivateModel.getId();
        }
        // The list is created here, after onCreateView, so the adapter built there starts without
        // it and receives the live list from LoadDataTask.
        mMessageData = new ArrayList<>();
        // First a synchronous load on the UI thread fills the list and registers the socket
        // handler. The background task then reloads, merges, re-registers, scrolls and runs the
        // unread check.
        doInitChat1(true, true);
        new LoadDataTask(true, true).executeNew();

        // A saved draft for this chat goes back into the input box, and mDraft keeps it for the
        // change check in doOnDestroy.
        mDraft = SharedUtils.getPrivateChat(mContext, mPrivateId);
        if (!TextUtils.isEmpty(mDraft)) {
            mEdit.insertText(mDraft);
        }

        IntentFilter filter = new IntentFilter(MyBroadcastIntent.BROADCAST_CHAT_USER_NOT_EXIST);
        filter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND);
        filter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_TASK_SYNC_DONE);
        filter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_MESSAGE);
        filter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_SESSION);
        // Registered here and unregistered in onDestroy; the actions are handled by
        // mPrivateReceiver.
        mContext.registerReceiver(mPrivateReceiver, filter);
    }

    @Override
    public void getData(boolean get) {
        if (get) {// 异步获取数据
            new LoadDataTask(false, true).executeNew();
        }
    }

    /**
     * Synchronous counterpart of LoadDataTask. It shows the exit dialog for a partner who is
     * neither friend nor colleague, or who has left, but still loads local history whenever a
     * model exists. initData also replaces the socket handler; without a model only the member
     * request is sent, and only when init is true.
     */
    private void doInitChat1(boolean init, boolean initData) {
        boolean loadLocalData = true;
        if (mPrivateModel == null) {
            loadLocalData = false;
        } else {
            if (mPrivateModel.getFriend() == 0 && mPrivateModel.getColleague() == 0) {
                showDialog("提示", "非同事或好友不能聊天", false);
            } else if (mPrivateModel.getLeaveOffice() != 0) {
                showDialog("提示", "对方已离职不能聊天", false);
            }
        }
        if (loadLocalData) {
            if (initData) {
                initMessage(true);
                SocketHelper.unRegister(mSocketHanlder);
                initSo();
            } else {
                initMessage(true);
            }
        } else {
            if (init) {// 初始化获取私聊人员数据
                HttpDataHelper.httpGetMembersByIdUpdateDates(true, this, true, mContext, mUserId, mPrivateId + "=0");
            }
        }
    }

    private boolean isDialogShowing;

    /**
     * Only one exit dialog at a time. The flag is set when show() is called and cleared on
     * dismiss.
     */
    private void showDialog(String title, String message, boolean touchCancel) {
        if (!isDialogShowing) {
            Dialog dialog = DialogUtils.createNormalDialog(mContext, 0, title, message,
                    mContext.getString(R.string.quit), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing the host activity closes the whole chat, not just the
                            // dialog.
                            mContext.finish();
                        }
                    }, null, null);
            dialog.setCanceledOnTouchOutside(touchCancel);
            if (!touchCancel) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes the initial back press, with repeat count 0, so the dialog
                        // cannot be backed out of.
                        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
                            return true;
                        }
                        return false;
                    }
                });
            }
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    isDialogShowing = true;
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDialogShowing = false;
                }
            });
            dialog.show();
            isDialogShowing = true;
        }
    }

    /**
     * Builds the input bar. Three toggles — emoji, speech and more — share one area below the
     * input and are kept mutually exclusive: each handler unchecks the others and dismisses their
     * panels. mFootPopCover is re-laid out after every change because both pop views use it as
     * their brace view.
     */
    private void initActionView(LayoutInflater inflater, final View root) {
        mCbEmoji = (CheckBox) root.findViewById(R.id.cbEmoji);
        mCbSpeech = (CheckBox) root.findViewById(R.id.cbSpeech);
        mCbMore = (CheckBox) root.findViewById(R.id.cb_more);
        mEditRoot = root.findViewById(R.id.edit_root);
        mSpeechRoot = (Button) root.findViewById(R.id.speech_root);
        mEdit = (CustomEditText) root.findViewById(R.id.edit);
        mSend = (Button) root.findViewById(R.id.send);
        mMore = root.findViewById(R.id.more);

        int height = PxUtils.dip2px(mContext, POP_VIEW_HEIGHT);
        mEmojiPopView = new EmojiPopView2(mContext, ViewGroup.LayoutParams.MATCH_PARENT, height, userEexpressions);
        mEmojiPopView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.frame_no_side_bg));

        noVolumeDialog = new NoVolumeDialog(mContext);
        mSpeechPopView = new SpeechPopView(mContext);

        // The first argument of each SendGridModel is the id passed to the click listener at the
        // dispatch below, not the grid slot; the camera entry, for example, has id 12 but is
        // listed second. Seven entries fill a grid sized by Point(4, 2).
        mSendMorePopView = new SendMorePopView(mContext, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 2) {
            @Override
            public List<SendGridModel> initGridDatas() {
                List<SendGridModel> list = new ArrayList<SendGridModel>();
                list.add(new SendGridModel(0, R.drawable.chat_image_selector,
                        R.string.chat_send_more_image));
                list.add(new SendGridModel(12, R.drawable.chat_camera_selector,
                        R.string.chat_send_more_camera));
                list.add(new SendGridModel(1, R.drawable.chat_video_selector,
                        R.string.chat_send_more_video));
                list.add(new SendGridModel(5, R.drawable.chat_file_selector,
                        R.string.chat_send_more_file));
                list.add(new SendGridModel(4, R.drawable.chat_task_selector,
                        R.string.chat_send_more_task));
                list.add(new SendGridModel(2, R.drawable.chat_card_selector,
                        R.string.chat_send_more_card));
                list.add(new SendGridModel(3, R.drawable.chat_location_selector,
                        R.string.chat_send_more_location));
                return list;
            }

            @Override
            protected Point initGridMatrixSize() {
                return new Point(4, 2);
            }
        };
        mSendMorePopView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.frame_no_side_bg));

        mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditRoot.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    mEditRoot.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }
            }
        });

        mEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text swaps the more toggle for the send button; emptying the box brings
                // the toggle back unchecked.
                if (s.length() > 0) {
                    mCbMore.setVisibility(View.GONE);
                    mSend.setVisibility(View.VISIBLE);
                } else {
                    mCbMore.setChecked(false);
                    mCbMore.setVisibility(View.VISIBLE);
                    mSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mCbEmoji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSendMorePopView.dismiss();
                // The checkbox has already flipped when onClick runs, so checked means the user
                // just asked for the emoji panel, which replaces the keyboard.
                if (mCbEmoji.isChecked()) {// 显示表情框
                    InputMethodUtils.closeInputMethod(mContext);
                    mEmojiPopView.showAtLocation(root);
                } else {
                    InputMethodUtils.showInputMethod(mContext);
                    mEmojiPopView.dismiss();
                }
                mEdit.requestFocus();
                mFootPopCover.requestLayout();
                // Any panel change hides the recent-photo suggestion and unchecks the more toggle.
                setSendImageHintVisiable(false);
                mCbMore.setChecked(false);
            }
        });
        mCbSpeech.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCbEmoji.setChecked(false);
                mCbMore.setChecked(false);
                mSendMorePopView.dismiss();
                mEmojiPopView.dismiss();
                mFootPopCover.requestLayout();
                setSendImageHintVisiable(false);
                if (mCbSpeech.isChecked()) {
                    InputMethodUtils.closeInputMethod(mContext);
                    mSpeechRoot.setVisibility(View.VISIBLE);
                    mEditRoot.setVisibility(View.INVISIBLE);
                    // The hidden edit box goes single-line while the speech button shows and back
                    // to multi-line when text input returns.
                    mEdit.setSingleLine(true);
                } else {
                    InputMethodUtils.showInputMethod(mContext);
                    mSpeechRoot.setVisibility(View.GONE);
                    mEditRoot.setVisibility(View.VISIBLE);
                    mEdit.setSingleLine(false);
                    mEdit.requestFocus();
                }
            }
        });
        mSpeechRoot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down starts recording and blocks parent scrolling. Up or cancel decides whether
                // to send from the finger position and stops recording, which leads to
                // onEndRecorder. Move updates the pop-up hint. Returning false lets the button run
                // its normal touch handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        canParentScroll = false;
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        canParentScroll = true;
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // The finger counts as inside when within the button horizontally and up
                        // to TOUCH_OFFSET_HEIGHT pixels above or below it.
                        if (checkInViewRect(x, y, mSpeechRoot)) {
                            shouldSend = true;
                        } else {
                            shouldSend = false;
                        }
                        endRecord();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = (int) event.getX();
                        y = (int) event.getY();
                        if (checkInViewRect(x, y, mSpeechRoot)) {
                            mSpeechPopView.setFingerHint(true);
                        } else {
                            mSpeechPopView.setFingerHint(false);
                        }
                        break;
                }

                return false;
            }
        });
        mCbMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unchecked after the click means the more panel was just closed, so the keyboard
                // and text input come back.
                if (!mCbMore.isChecked()) {
                    mCbSpeech.setChecked(false);
                    mCbEmoji.setChecked(false);
                    mEmojiPopView.dismiss();
                    mSendMorePopView.dismiss();
                    mFootPopCover.requestLayout();

                    InputMethodUtils.showInputMethod(mContext);
                    mSpeechRoot.setVisibility(View.GONE);
                    mEditRoot.setVisibility(View.VISIBLE);
                } else {
                    // A probe for a recent camera photo starts only when the panel was not already
                    // open, so repeated taps do not restart it.
                    if (!mSendMorePopView.isShowing()) {
                        doSendImageThink();
                    }
                    mCbSpeech.setChecked(false);
                    mCbEmoji.setChecked(false);
                    mEmojiPopView.dismiss();
                    mSendMorePopView.showAtLocation(root);
                    mFootPopCover.requestLayout();
                    InputMethodUtils.closeInputMethod(mContext);
                    mSpeechRoot.setVisibility(View.GONE);
                    mEditRoot.setVisibility(View.VISIBLE);
                }
            }
        });
        mMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mSendMorePopView.isShowing()) {
                    doSendImageThink();
                }
                mCbSpeech.setChecked(false);
                mCbEmoji.setChecked(false);
                mEmojiPopView.dismiss();
                mSendMorePopView.showAtLocation(root);
                mFootPopCover.requestLayout();
                mEdit.requestFocus();
                InputMethodUtils.closeInputMethod(mContext);
                mSpeechRoot.setVisibility(View.GONE);
                mEditRoot.setVisibility(View.VISIBLE);
            }
        });
        mEmojiPopView.setOnEmojiItemSelectListener(new EmojiPopView2.OnEmojiItemSelectListener() {

            @Override
            public void onSelect(EmojiModel model, int gridViewPos) {
                // Inserts the emoji and moves its server code to the front of the recent list,
                // keeping the list length. With "a,b,c" and b picked, the loop builds "a,c," and
                // the result is "b,a,c". With a new code d, the last item is dropped and the
                // result is "d,a,b". The "del" entry sends a backspace instead.
                if (!"del".equals(model.getCoding())) {
                    mEdit.insertText(model.getCoding());
                    String code = EmojiUtils.getTwServerCodeFromEmojiCode(model.getCoding());
                    String[] expressionsList = userEexpressions.split("\\,");
                    String newExpressions = "";
                    boolean isHave = false;
                    for (int i = 0; i < expressionsList.length; i++) {
                        String item = expressionsList[i];
                        if (item.equals(code)) {
                            isHave = true;
                            continue;
                        }
                        if (i == expressionsList.length - 1 && !isHave) {
                            break;
                        } else {
                            newExpressions = newExpressions + item + ",";
                        }
                    }
                    if (!TextUtils.isEmpty(newExpressions)) {
                        userEexpressions = code + "," + newExpressions.substring(0, newExpressions.length() - 1);
                    }
                } else {
                    // A synthetic DEL key event makes the edit box delete exactly as a
                    // soft-keyboard backspace would.
                    KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    mEdit.dispatchKeyEvent(event);

                }
            }

            @Override
            public void onSend() {
                // The panel's send key sends only non-empty text; an empty box is ignored here
                // without a toast.
                String content = mEdit.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    sendNewMessage(content);
                }
            }

            @Override
            public void onDel() {
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                mEdit.dispatchKeyEvent(event);
            }
        });
        mSendMorePopView.setOnSendMoreItemClickListener(new SendMorePopView.OnSendMoreItemClickListener() {

            @Override
            public void onClick(int index) {
                // Fast double taps are dropped so one tap cannot open two pickers. The index is
                // the id given to each grid entry in initGridDatas.
                if (!Utils.isFastDoubleClick()) {
                    if (index == 0) {// 发送图片
                        doSendImage(root);
                    } else if (1 == index) {
                        doSendVideo();
                    } else if (2 == index) {// 发送名片
                        doSendCard();
                    } else if (3 == index) {
                        doSendLocation();
                    } else if (4 == index) {// 任务
                        doSendTask();
                    } else if (5 == index) {// 发送文件
                        doSendFile();
                    } else if (12 == index) {
                        doCamera();
                    }
                }
            }
        });
        mEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input closes every panel and unchecks every toggle. Returning false
                // lets the edit box still place the cursor.
                mEmojiPopView.dismiss();
                mSendMorePopView.dismiss();
                mFootPopCover.requestLayout();
                mCbEmoji.setChecked(false);
                mCbMore.setChecked(false);
                mCbSpeech.setChecked(false);
                setSendImageHintVisiable(false);

                InputMethodUtils.showInputMethod(mContext);
                v.requestFocus();
                return false;
            }
        });
        mEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A positive layout height on mFootPopCover means a panel is holding space open.
                // Back then closes the panels and is consumed instead of leaving the screen.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    ViewGroup.LayoutParams params = mFootPopCover.getLayoutParams();
                    int originHeight = 0;
                    if (params.height > originHeight) {
                        mEmojiPopView.dismiss();
                        mSendMorePopView.dismiss();
                        mFootPopCover.requestLayout();
                        setNewMoreBtnVisiable(false);
                        return true;
                    }
                }
                return false;
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendNewMessage(mEdit.getText().toString());
            }
        });
    }

    private void initCommonView(LayoutInflater inflater, final View root) {
        // Views shared by both modes: the panel spacer, the unread and new-message hint buttons,
        // and the recent-photo suggestion.
        mFootPopCover = (LinearLayout) root.findViewById(R.id.foot_pop_cover);
        mBtnNoRead = root.findViewById(R.id.btn_unread);
        mBtnNewMore = root.findViewById(R.id.btn_new_more);
        mMoreNoReadTextView = (TextView) root.findViewById(R.id.unread);
        mNewMoreTextView = (TextView) root.findViewById(R.id.newMore);
        mImageSendHintRoot = root.findViewById(R.id.image_hint_root);

        mBtnNoRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doLookMoreUnRead();
            }
        });
        mBtnNewMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doLookNewMore();
            }
        });
        mImageSendHintRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the Uri set by doSendImageThink; its path is sent as a type 2
                // message, the type the image flows use, and the suggestion closes either way.
                Uri uri = (Uri) v.getTag();
                if (uri != null) {
                    sendNewMessage(uri.getPath(), 0, 2, null);
                }
                setSendImageHintVisiable(false);
            }
        });

        mEmojiPopView.setBackBraceView(mFootPopCover);
        mSendMorePopView.setBackBraceView(mFootPopCover);

        mPullToLoadView = (PullLoadMoreLayout) root.findViewById(R.id.pullToLoadView);
        mListView = (CueListView) root.findViewById(R.id.listView);
        mListView.setDivider(null);
        if (isAdded()) {
            mListView.setSelector(getResources().getDrawable(R.drawable.null_selector));
        }
        // NORMAL transcript mode scrolls to new rows only when the list is already at the bottom,
        // so reading older history is not interrupted.
        mListView.setTranscriptMode(CueListView.TRANSCRIPT_MODE_NORMAL);
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the message list closes panels and the keyboard; returning false keeps
                // normal scrolling.
                resetActionView();
                return false;
            }
        });
        mPullToLoadView.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each pull loads perLoadCnt rows, or the unread count stored in the pull view's
                // tag after doLookMoreUnRead set mLoadHttpHistoryFlag.
                if (hasMore || hasHttpMore) {// 如果还没全部加载
                    LogUtils.d(TAG, "load more");
                    int loadCount = perLoadCnt;
                    if (mLoadHttpHistoryFlag) {
                        loadCount = (Integer) mPullToLoadView.getTag();
                    }
                    new LoadMoreMessageTask(true).executeNew(loadCount);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean mFristItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mFristItemVisible) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows from the first visible one to the end are compared with the unread count.
                // With 50 rows, first visible 30 and 15 unread, 20 ≥ 15, so the unread button
                // hides and the count resets.
                mFristItemVisible = firstVisibleItem <= 0;
                if (totalItemCount - firstVisibleItem >= mNoReadMessageCount) {
                    if (mBtnNoRead.getTag() != null && Boolean.TRUE == mBtnNoRead.getTag()) {// 已经显示，则隐藏
                        setUnReadBtnVisiable(false, ANIM_DURATION);
                        mNoReadMessageCount = 0;
                    }
                }
                // The sum equals the total only when the last row is visible, which hides the
                // new-message button and clears its count.
                if (Math.abs(firstVisibleItem + visibleItemCount - totalItemCount) < 1) {// 在最底部,隐藏
                    if (mNewMoreMessageCount > 0) {
                        if (mBtnNewMore.getTag() != null && Boolean.TRUE == mBtnNewMore.getTag()) {// 已经显示，则隐藏
                            setNewMoreBtnVisiable(false);
                            mNewMoreMessageCount = 0;
                        }
                    }
                }
            }
        });
        mEdit.setOnPositionChangeListener(new CustomEditText.OnPositionChangesListener() {

            @Override
            public void onUpChange() {
                if (onFragementViewChangedListener != null) {
                    onFragementViewChangedListener.onUp();
                }
            }

            @Override
            public void onDownChange() {
                if (onFragementViewChangedListener != null) {
                    onFragementViewChangedListener.onDown();
                }
            }
        });
        mListView.setOnPositionChangeListener(new CueListView.OnPositionChangeListener() {

            // Any position change reported by the list jumps to the bottom 100 ms later.
            @Override
            public void onChange() {
                if (mMessageData != null) {
                    mListView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            scrollToBottom();
                        }
                    }, 100);
                }
            }
        });
        // The list passed here is the field's value before onActivityCreated assigns one;
        // LoadDataTask later gives the adapter the live list through updateDataAndMap.
        mChatAdapter = new PrivateChatMessageAdapter(mContext, mPrivateModel, mMessageData);
        mListView.setAdapter(mChatAdapter);
        mChatAdapter.setOnAudioPlayListener(new PrivateChatMessageAdapter.OnAudioPlayListener() {

            @Override
            public void onPlay() {
                // Music stream volume at 0 when a voice message starts playing shows the no-volume
                // pop-up over the root view.
                if (noVolumeDialog != null) {
                    int musicVolume = getMusicVolume();
                    if (musicVolume == 0) {
                        noVolumeDialog.showPopupWindow(mRoot);
                    }
                }
            }
        });
        mChatAdapter.setOnReSendClickListener(new PrivateChatMessageAdapter.OnReSendClickListener() {

            @Override
            public void onReSend(final ChatMessageModel resendMsg) {
                // Resending goes through a confirm dialog; the cancel button does nothing.
                DialogUtils.createNormalDialog(mContext, 0, "重发消息", "重发该消息？", "重发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reSendMessage(resendMsg);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
        mChatAdapter.setOnReplyClickListener(new GroupChatMessageAdapter.OnReplyClickListener() {

            @Override
            public void onReply(String content) {
                // The quoted text goes between corner brackets with a dashed separator line below,
                // and the cursor moves to the end so the reply follows the quote.
                mEdit.setText("「" + content + "」\n - - - - - - - - - - - - - - -\n");
                mEdit.setSelection(mEdit.getText().length());
            }
        });

        if (mShowInputSoft) {
            mEdit.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodUtils.showInputMethod(mContext);
                }
            }, 300);
        }

        // Duration 0 moves the unread button off-screen at once and sets its tag to false, the
        // hidden state the other checks read.
        setUnReadBtnVisiable(false, 0);
    }

    private boolean isThinking;

    private String mThinkedImageUri;

    /**
     * A background thread asks PhotoUtils for the latest camera photo within the 20000 window. A
     * photo not suggested before appears as a thumbnail hint that hides itself after 10 seconds.
     * mThinkedImageUri keeps the last suggestion, so the same photo is never offered twice in a
     * row.
     */
    private void doSendImageThink() {
        if (!isThinking) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The flag is set inside the thread and cleared when it ends; it stops a
                    // second probe while one is running.
                    isThinking = true;
                    final Uri uri = PhotoUtils.fetchLatestCameraPhoto(mContext, 20000);
                    if (uri != null) {
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!uri.toString().equals(mThinkedImageUri)) {
                                    mImageSendHintRoot.setTag(uri);
                                    ImageView img = (ImageView) mImageSendHintRoot.findViewById(R.id.img);
                                    ImageLoader.getInstance().displayImage(uri.toString(), img);
                                    setSendImageHintVisiable(true);
                                    mThinkedImageUri = uri.toString();
                                    mImageSendHintRoot.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (mImageSendHintRoot.getVisibility() == View.VISIBLE) {
                                                mImageSendHintRoot.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 10000);
                                }
                            }
                        });
                    }
                    isThinking = false;
                }
            }).start();
        }
    }

    /**
     * Jumps to the newest row only when rows remain below the visible area and new messages were
     * counted. More than 30 rows uses an instant jump instead of a long smooth scroll.
     */
    private void doLookNewMore() {
        int belowCount = mMessageData.size() - mListView.getLastVisiblePosition();
        if (belowCount > 0) {
            if (mNewMoreMessageCount > 0) {
                int position = mMessageData.size();
                if (position > 30) {
                    mListView.setSelection(position);
                } else {
                    mListView.smoothScrollToPosition(position);
                }
                mNewMoreMessageCount = 0;
            }
        }
        setNewMoreBtnVisiable(false);
    }

    private void doLookMoreUnRead() {
        // fromEnd is the number of rows from the first visible one to the end. A value of 0 or 1
        // means the list shows only the tail, so a pull load sized to the unread count is started
        // instead of a scroll.
        int fromEnd = mMessageData.size() - mListView.getFirstVisiblePosition();
        if (fromEnd == 0 || fromEnd == 1) {
            mPullToLoadView.setTag(mNoReadMessageCount);
            // 直接加载出未读条数的消息
            mLoadHttpHistoryFlag = true;
            mPullToLoadView.autoRefresh();
            mNoReadMessageCount = 0;
        } else {
            // Scrolls only when the unread rows start above the viewport. With 40 rows, 25 unread
            // and row 35 first visible, fromEnd is 5 and the target is 40 − 25 = 15; when the
            // unread count exceeds the loaded rows the target is the top.
            if (mNoReadMessageCount - fromEnd > 0) {
                int holdSize = mMessageData.size();
                if (mNoReadMessageCount > holdSize) {
                    if (holdSize > 30) {
                        mListView.setSelection(0);
                    } else {
                        mListView.smoothScrollToPosition(0);
                    }
                } else {
                    if (mNoReadMessageCount > 30) {
                        mListView.setSelection(holdSize - mNoReadMessageCount);
                    } else {
                        mListView.smoothScrollToPosition(holdSize - mNoReadMessageCount);
                    }
                }
                mNoReadMessageCount = 0;
            }
        }
        setUnReadBtnVisiable(false, ANIM_DURATION);
    }

    /**
     * The button slides horizontally by 150 dp. Shown from GONE, it is only made visible, with no
     * animation and no tag change. Otherwise it animates only when it is not already at the end
     * offset, and the tag records the new state that the scroll listener, checkUnRead and the send
     * paths read.
     */
    private void setUnReadBtnVisiable(boolean visiable, long duration) {
        float end = 0;
        if (mBtnNoRead.getVisibility() == View.GONE && visiable) {
            mBtnNoRead.setVisibility(View.VISIBLE);
        } else {
            float start = visiable ? PxUtils.dip2px(mContext, 150) : 0;
            end = visiable ? 0 : PxUtils.dip2px(mContext, 150);
            if (end != mBtnNoRead.getTranslationX()) {
                startHintSwitchAnimation(PROPERTY_HOR, start, end, mBtnNoRead, duration);
                mBtnNoRead.setTag(visiable);
            }
        }
    }

    /**
     * The button stays VISIBLE and is moved in or out by a view animation; the tag holds the
     * logical shown state read by the scroll listener and checkNewMore.
     */
    private void setNewMoreBtnVisiable(boolean visiable) {
        if (mBtnNewMore.getVisibility() != View.VISIBLE) {
            mBtnNewMore.setVisibility(View.VISIBLE);
        }
        mBtnNewMore.startAnimation(createHintSwitchAnimation(true, visiable));
        mBtnNewMore.setTag(visiable);
    }

    private void setSendImageHintVisiable(boolean visiable) {
        mImageSendHintRoot.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    private static final String PROPERTY_HOR = "translationX";
    /**
     * Duration in milliseconds for the unread button slide and the menu bar switch.
     */
    private long ANIM_DURATION = 300;

    /**
     * verOrhe true moves vertically, false horizontally, in fractions of the view's own size.
     * expanded goes from 1.0, one full size away, to 0; collapsed goes the other way. fillAfter
     * keeps the end position after the 100 ms run.
     */
    private static Animation createHintSwitchAnimation(boolean verOrhe, boolean expanded) {
        TranslateAnimation animations = null;
        if (verOrhe) {
            animations = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, expanded ? 1.0f : 0.0f, Animation.RELATIVE_TO_SELF,
                    expanded ? 0.0f : 1.0f);
        } else {
            animations = new TranslateAnimation(Animation.RELATIVE_TO_SELF, expanded ? 1.0f : 0.0f,
                    Animation.RELATIVE_TO_SELF, expanded ? 0.0f : 1.0f, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
        }
        animations.setStartOffset(0);
        animations.setDuration(100);
        animations.setInterpolator(new DecelerateInterpolator());
        animations.setFillAfter(true);
        return animations;
    }

    private void startHintSwitchAnimation(String property, float start, float end, View target, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, start, end).setDuration(duration);
        animator.start();
    }

    protected void doCamera() {
        // The captured photo comes back as PiC_FROM_CAMERA and goes through the image editor
        // before sending.
        Intent intent = new Intent(mContext, TakePhotoOnlyActivity.class);
        startActivityForResult(intent, ConstantParams.PiC_FROM_CAMERA);
    }

    /**
     * Closes every panel, the suggestion, the keyboard and the service menu. The speech toggle is
     * left as it is.
     */
    public void resetActionView() {
        mCbEmoji.setChecked(false);
        mCbMore.setChecked(false);
        mEmojiPopView.dismiss();
        mSendMorePopView.dismiss();
        mFootPopCover.requestLayout();
        setSendImageHintVisiable(false);
        InputMethodUtils.closeInputMethod(mContext);
        if (mMenuGroup != null) {
            mMenuGroup.resetAction();
        }
    }

    private final int TOUCH_OFFSET_HEIGHT = 100;

    private boolean checkInViewRect(int x, int y, View view) {
        // x and y are relative to the view. Horizontal limits are exact; vertically there are 100
        // pixels of slack, so a 120-pixel button accepts y from −100 to 220.
        return x >= 0 && x <= view.getWidth() && y >= -TOUCH_OFFSET_HEIGHT && y <= view.getHeight() + TOUCH_OFFSET_HEIGHT;
    }

    protected void startRecord() {
        // Any playing voice message and any unfinished recording are stopped before a new
        // recording starts.
        initAudioFactoy();
        mAudioFactoy.stopPlayerAudio();
        mAudioFactoy.stopRecoderAudio();
        mAudioFactoy.startRecorderAudio();
    }

    /**
     * Creates the recorder once, on first use, set to SPX. Its callbacks post UI work with
     * runOnUiThread: start shows the pop-up, progress feeds the volume level, and end sends the
     * clip when shouldSend is true and the clip is longer than 1 with bytes present.
     */
    private void initAudioFactoy() {
        if (mAudioFactoy == null) {
            mAudioFactoy = AudioFactory.newInstance(mContext);
            mAudioFactoy.setAudioType(AudioFactory.AudioEnviroment.SPX);
            mAudioFactoy.init();
            mAudioFactoy.setOnRecorderAudioInfoBack(new onRecorderAudioInfoBack() {

                @Override
                public void onStartRecorder() {
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mSpeechPopView.showAtLocation(mRoot);
                            mSpeechRoot.setText(R.string.release_to_send);
                        }
                    });
                }

                @Override
                public void onEndRecorder(final AudioData audioData) {
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mSpeechPopView.dismiss();
                            mSpeechRoot.setText(R.string.press_to_speak);
                            if (shouldSend) {
                                if (audioData.getTime() > 1 && audioData.mAduioBytes != null) {
                                    sendAudioMessage(audioData);
                                } else {
                                    Toast.makeText(mContext, "录音时间太短", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onDoingRecorder(final int level, final int time) {
                    // A recording longer than 60 is cancelled: shouldSend is cleared before
                    // stopping, so onEndRecorder only closes the pop-up.
                    if (time > 60) {
                        Toast.makeText(mContext, "语音太长，取消发送", Toast.LENGTH_SHORT).show();
                        shouldSend = false;
                        endRecord();
                    } else {
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mSpeechPopView.setSpeechVolume(level);
                            }
                        });
                    }
                }
            });
        }
    }

    protected void sendAudioMessage(AudioData audioData) {

        // The clip is written to a file in the audio cache directory, named with the current
        // milliseconds and ending in .spx. Any open or write error stops here without sending. The
        // stream is closed in every case.
        File path = StorageUtils.getIndividualCacheDirectory(mContext, "audio");
        String fileName = System.currentTimeMillis() + ".spx";
        File audioFile = new File(path, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(audioFile);
            out.write(audioData.mAduioBytes);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The file path goes as a type 3 message, with the clip duration as sizeInfo.
        sendNewMessage(audioFile.getAbsolutePath(), audioData.getTime(), 3, null);
    }

    private void endRecord() {
        // Stopping the recorder triggers onEndRecorder, where shouldSend decides what happens to
        // the clip.
        initAudioFactoy();
        mAudioFactoy.stopRecoderAudio();
    }

    private static final int HEADER_ADD = 10001;
    private static final int HEADER_REMOVE = 10002;
    private static final int LOAD_MORE = 10003;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the fragment, which
     * lets LoadMoreMessageTask start HTTP work and end the pull header from its background step.
     */
    public final Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HEADER_ADD:
                    mPullToLoadView.refreshComplete();
                    break;
                case HEADER_REMOVE:
                    mPullToLoadView.refreshComplete();
                    mPullToLoadView.setPullToRefresh(false);
                    break;
                case LOAD_MORE:
                    int loadCount = msg.arg1;
                    String lastChatId = (String) msg.obj;
                    httpGetMoreMessages(lastChatId, loadCount, true);
                    break;
            }
        }
    };
    private boolean canParentScroll = true;

    /**
     * Requests count older messages before lastChatId; chatId is left out when the id is empty. On
     * success, rows that MessageHelper.doPrivateCustomMessage handles are dropped, the rest are
     * inserted into the database, and a new LoadMoreMessageTask(false) reads them back. A missing
     * result, a missing array or an empty array marks the server history as exhausted.
     */
    private void httpGetMoreMessages(String lastChatId, final int count, boolean async) {
        XHttpParams params = new XHttpParamsWithToken(mContext);
        String url = URLList.getFullUrl("/histroy/private.json");

        params.put("privateId", mPrivateId);
        params.put("userId", mUserId);
        if (!TextUtils.isEmpty(lastChatId)) {
            params.put("chatId", lastChatId);
        }
        params.put("count", count);
        params.put("isOldVersion", 0);
        XHttpClient.get(url, params, async, new XHttpHandler(mContext, false, null, true) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = null;
                try {
                    JSONObject o = new JSONObject(responseBody);
                    JSONObject p = o.optJSONObject("payload");
                    // Only a response whose code is SUCCESS is used; unparsable JSON or any other
                    // code takes the else branch, which only ends the refresh.
                    if (o.optString("code").equals("SUCCESS")) {
                        payload = p;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (payload != null) {
                    Gson gson = new Gson();
                    JSONObject result = payload.optJSONObject("result");
                    List<IMChatModel> chatList = null;
                    if (result == null) {
                        hasHttpMore = false;
                    } else {
                        Type chatListType = new TypeToken<List<IMChatModel>>() {
                        }.getType();
                        JSONArray array = result.optJSONArray("dialogArray");
                        if (array != null) {
                            chatList = gson.fromJson(array.toString(), chatListType);
                        }
                    }
                    if (chatList != null) {
                        List<ChatMessageModel> messages = MessageHelper.imChatModel2MessageModes(chatList, mUserId);
                        Iterator<ChatMessageModel> item = messages.iterator();
                        while (item.hasNext()) {
                            if (MessageHelper.doPrivateCustomMessage(mContext, item.next())) {
                                item.remove();
                            }
                        }

                        MessageDBHelper messageDb = MessageDBHelper.getInstance();
                        messageDb.openDatabase();
                        messageDb.getChatDao().insertMessages(messages);
                        messageDb.closeDatabase();
                        if (chatList.size() == 0) {
                            hasHttpMore = false;
                        }
                    } else {
                        hasHttpMore = false;
                    }

                    // isLoading must be cleared before the rerun, or its doInBackground would see
                    // a load in progress and return false.
                    isLoading = false;
                    new LoadMoreMessageTask(false).executeNew(count);
                } else {
                    isLoading = false;
                    viewHandler.obtainMessage(HEADER_ADD).sendToTarget();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                isLoading = false;
                viewHandler.obtainMessage(HEADER_ADD).sendToTarget();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SocketHelper.unRegister(mSocketHanlder);
        mContext.unregisterReceiver(mPrivateReceiver);
        SharedHelper.setUserExpressions(mContext, userEexpressions);
        doOnDestroy();
    }

    private void doOnDestroy() {
        // The draft is written only when it changed: empty text removes the stored draft, other
        // text replaces it. The broadcast lets listeners refresh for the change.
        String draft = mEdit.getText().toString();
        if (!StringUtils.isEqual(draft, mDraft)) {// 草稿有变化时保存
            if (TextUtils.isEmpty(draft)) {
                SharedUtils.removePrivateChat(mContext, mPrivateId);
            } else {
                SharedUtils.setPrivateChat(mContext, mPrivateId, draft);
                mDraft = draft;
            }
            mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
        }
        resetActionView();
    }

    private final BroadcastReceiver mPrivateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "User not exist" opens a cancellable exit dialog. A friend change reloads the chat.
            // Task sync adds task cards. A deleted message is removed from the list. A deleted
            // session only sets isDelSession. Each branch first checks that the broadcast concerns
            // this chat.
            if (MyBroadcastIntent.BROADCAST_CHAT_USER_NOT_EXIST.equals(intent.getAction())) {// 私聊用户不存在（该用户离职或其他）
                String id = intent.getStringExtra("id");
                if (!TextUtils.isEmpty(id) && StringUtils.containInIds(mPrivateId, id)) {
                    showDialog("提示", "聊天对象不存在或已经离职", true);
                }
            } else if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND.equals(intent.getAction())) {
                String id = intent.getStringExtra("id");
                if (!TextUtils.isEmpty(mPrivateId) && StringUtils.containInIds(mPrivateId, id)) {
                    doInitChat1(false, false);
                    new LoadDataTask(false, false).executeNew();
                }
            } else if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_TASK_SYNC_DONE.equals(intent.getAction())) {// 更新任务的数据
                List<TaskModel> list = intent.getParcelableArrayListExtra("extra_tasks");
                if (list != null) {
                    for (TaskModel tm : list) {
                        checkSendTaskMessage(tm);
                    }
                }
            } else if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_MESSAGE.equals(intent.getAction())) {
                String id = intent.getStringExtra("id");
                String msgId = intent.getStringExtra("msgId");
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(msgId)) {
                    if (StringUtils.containInIds(mPrivateId, id)) {
                        // Removes the entry equal to a model built from the message id, then
                        // redraws.
                        mMessageData.remove(new ChatMessageModel(msgId));
                        mChatAdapter.notifyDataSetChanged();
                    }
                }
            } else if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_SESSION.equals(intent.getAction())) {
                String id = intent.getStringExtra("id");
                String type = intent.getStringExtra("type");
                if (mPrivateId.equals(id) && MessageBase.TYPE_PRIVATE.equals(type)) {
                    isDelSession = true;
                }
            }
        }
    };
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
            .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Set when this session is deleted elsewhere, so doOnPause does not mark it read or broadcast
     * it again.
     */
    private boolean isDelSession;

    /**
     * Adds a task card to this chat when the partner is among the task's members or is its leader.
     * The loop stops at the first match, so the card is added at most once per task. A created
     * timestamp above 0 marks the card as already sent.
     */
    private void checkSendTaskMessage(TaskModel tm) {
        List<MemberModel> memberList = tm.getMembers();
        if (memberList == null) {
            memberList = new ArrayList<MemberModel>();
        }

        if (tm.getLeader() != null) {
            memberList.add(tm.getLeader());
        }

        if (memberList != null) {
            for (MemberModel model : memberList) {
                if (mPrivateId.equals(model.getId())) {
                    String imageUrl = tm.getAvatar();
                    String title = "我创建了任务";
                    ChatCardModel cardModel = ChatCardModel.newTaskInstance(tm.getId(), title, tm.getTitle(), imageUrl);
                    cardModel.setSysPattern(true);
                    cardModel.setRemindMsg(title);
                    addSharedMessage(cardModel, "TASK", tm.getId(),
                            tm.getClientTaskId(), tm.getCreatedTimeStamp() <= 0 ? false : true);
                    break;
                }
            }
        }
    }

    /**
     * Creates or refreshes a card message (content type 5) keyed by its remark: the client id when
     * there is one, otherwise one generated from type, id and partner. A new remark is inserted
     * and appended; a known remark updates the content and send state of each loaded row with that
     * remark.
     */
    private void addSharedMessage(ChatCardModel cardModel, String remarkType, String remarkId, String clientId,
            boolean isCreate) {
        LogUtils.d("addSharedMessage:" + cardModel.toString());
        ChatMessageModel model = new ChatMessageModel();
        model.setContent(cardModel.toJsonString());
        model.setContentType(5);
        model.setType(MessageBase.TYPE_PRIVATE);
        model.setMessageId(MessageHelper.getDbIncreaseMessageId(mContext, 1));
        model.setSessionId(mPrivateId);
        model.setSenderId(mUserId);
        String remark;
        if (TextUtils.isEmpty(clientId)) {
            remark = MessageHelper.getMessageRemarkUUid(remarkType, remarkId, mPrivateId);
        } else {
            remark = clientId;
        }
        model.setRemarkBuf(remark);
        model.setSendSuccess(isCreate ? 1 : 0);
        model.setRead(1);
        model.setTimeStamp(System.currentTimeMillis());
        model.setSendTime(System.currentTimeMillis());

        messageDB.openDatabase();
        boolean exist = messageDB.getChatDao().checkExist("remark", remark);
        if (!exist) {
            messageDB.getChatDao().insertMessage(model);
            mMessageData.add(model);
            mChatAdapter.notifyDataSetChanged();
            // While the unread button is showing, each appended row moves the unread start one row
            // further from the end, so the count grows with it to keep pointing at the same row.
            if (Boolean.TRUE == mBtnNoRead.getTag()) {
                mNoReadMessageCount++;
            }
        } else {
            for (ChatMessageModel item : mMessageData) {
                if (!TextUtils.isEmpty(item.getRemarkBuf()) && item.getRemarkBuf().equals(model.getRemarkBuf())) {
                    item.setContent(model.getContent());
                    item.setSendSuccess(model.getSendSuccess());
                    messageDB.getChatDao().updateOrInsertMessageByRemark(item);
                    mChatAdapter.notifyDataSetChanged();
                }
            }
        }
        messageDB.closeDatabase();

        // Tells the session list that this session has a new or changed message.
        SocketHelper.sendBroadcaseMessageSession(model.generateSessionKey());
    }

    private void sendOkReadSubScriptionMessage(String chatId) {
        MSessionKey msk = new MSessionKey(MessageBase.TYPE_SUBSCRIPTION, null);
        MessageHelper.readSession(mContext, msk);
        SocketHelper.sendOkReadSubScriptionMessage(false, chatId);
    }

    /**
     * Ignores messages for other sessions. Runs partly on the calling thread: while resumed, read
     * receipts go out at once. The list changes are posted to the UI thread. Type 7 only rewrites
     * the type of the matching loaded row; other types are appended if not already present and
     * bump the new-message counter after layout.
     */
    private void receivePrivateMessage(final ChatMessageModel model) {
        String privateId = model.getSessionId();
        if (!TextUtils.isEmpty(privateId) && privateId.equals(mPrivateId)) {

            if (isResumed()) {// 如果是当前聊天用户有消息，主动已读
                MessageHelper.sendOKReadPrivateMessage(false, model.getMessageId(), model.getSessionId());
                if (MemberModel.isSubscriptionAccount(mPrivateModel.getAccountType())) {
                    sendOkReadSubScriptionMessage(model.getMessageId());
                }

            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While the chat is in front, or for a type 7 message, every message of this
                    // session is marked read in the database; otherwise the message adds to the
                    // unread count.
                    if (isResumed() || 7 == model.getContentType()) {
                        MessageDBHelper messageDB = MessageDBHelper.getInstance();
                        messageDB.openDatabase();
                        messageDB.readMessage(mContext, mUserId, ReadDeleteHelper.MSG_TYPE_PRIVATE, mPrivateId);
                        messageDB.closeDatabase();
                    } else {
                        mNoReadMessageCount++;
                    }

                    if (7 == model.getContentType()) {
                        for (ChatMessageModel m : mMessageData) {
                            if (m.getMessageId().equals(model.getMessageId())) {
                                m.setContentType(7);
                                break;
                            }
                        }

                    } else {
                        if (!mMessageData.contains(model)) {// 正在与我聊天的，如果消息已经合并，就不用加入
                            mMessageData.add(model);
                            if (Boolean.TRUE == mBtnNoRead.getTag()) {
                                mNoReadMessageCount++;
                            }
                        }
                    }

                    mChatAdapter.notifyDataSetChanged();
                    if (7 != model.getContentType()) {
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mNewMoreMessageCount++;
                                checkNewMore();
                            }
                        });
                    }
                }
            });
        }
    }

    private void sendMessageBackBroadCast(String messageId, String sendName) {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_MESSAGE_BACK);
        intent.putExtra("messageId", messageId);
        intent.putExtra("senderName", sendName);
        mContext.sendBroadcast(intent);
    }

    private void initSo() {
        // Handler registered with SocketHelper. Incoming messages go to receivePrivateMessage, and
        // type 7 also broadcasts with "你" as the sender when the current user sent it, or the
        // partner's show name otherwise. Send replies go to receiveCallback and receipts to
        // receiptCallback, with null or empty ids skipped.
        mSocketHanlder = new ISocketHandler() {

            @Override
            public void onReceiveMessage(ChatMessageModel model) {
                if (model != null) {
                    if (model.getContentType() == 7) {
                        if (mUserId.equals(model.getSenderId())) {
                            sendMessageBackBroadCast(model.getMessageId(), "你");
                        } else {
                            sendMessageBackBroadCast(model.getMessageId(), mPrivateModel.getShowName());
                        }
                    }
                    receivePrivateMessage(model);

                    if (onReceiveMessageListener != null) {
                        onReceiveMessageListener.onReceive();
                    }
                }
            }

            @Override
            public void onCallBackSendMsg(ChatMessageModel message, Object obj, boolean parseSuccess) {
                if (message != null) {
                    receiveCallback(message, obj, parseSuccess);
                }
            }

            @Override
            public void onCallBackReceiptMsg(int receiptType, String receptMessageId, boolean autoRead,
                    String originalReceiver) {
                if (!TextUtils.isEmpty(receptMessageId)) {
                    receiptCallback(receiptType, receptMessageId, autoRead);
                }
            }
        };
        SocketHelper.register(mSocketHanlder);
    }

    /**
     * Without autoRead only the message with the receipt id changes state. With autoRead, every
     * message sent by this user whose id is at or before the receipt id, by String.compareTo,
     * takes the state; "105" covers "100" because "105".compareTo("100") > 0.
     */
    protected void receiptCallback(final int receiptType, final String receptMessageId, final boolean autoRead) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!autoRead) {
                    for (ChatMessageModel model : mMessageData) {
                        if (receptMessageId.equals(model.getMessageId())) {
                            model.setSendState(receiptType);
                            break;
                        }
                    }
                } else {
                    for (ChatMessageModel model : mMessageData) {
                        if (mUserId.equals(model.getSenderId()) && receptMessageId.compareTo(model.getMessageId()) >= 0) {// 小及其同样置为未读，如果是我的消息
                            model.setSendState(receiptType);
                        }
                    }
                }
                mChatAdapter.notifyDataSetChanged();
            }
        });
    }

    private void receiveCallback(ChatMessageModel msg, Object obj, final boolean parseSuccess) {
        // A non-zero revoke type closes the adapter's progress dialog, and type 2 also shows the
        // recall-failed toast.
        final int revokeType = msg.getRevokeType();
        if (revokeType != 0) {
            if (mChatAdapter != null) {
                mChatAdapter.dismissProgressDialog();
            }
            if (revokeType == 2) {
                ToastUtils.show(mContext, "消息撤回失败，请重试", Toast.LENGTH_SHORT);
            }
        }
        // The reply is matched by the creation timestamp string. mSendMap is checked first; a scan
        // of the list covers resent messages, which are not put in the map.
        String serialNum = msg.getTimeStamp() + "";
        final ChatMessageModel m;
        if (mSendMap.containsKey(serialNum)) {
            m = mSendMap.get(serialNum);
        } else {
            ChatMessageModel model = null;
            for (ChatMessageModel item : mMessageData) {
                if (serialNum.equals(item.getTimeStamp() + "")) {
                    model = item;
                    break;
                }
            }
            m = model;
        }
        if (m != null) {
            final ChatMessageModel model = m;
            // The server's message id replaces the local one right away; the send state is set
            // later on the UI thread, and only if the row is still in the list.
            model.setMessageId(msg.getMessageId());
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mMessageData.contains(model)) {
                        // 1 on a successful parse or any revoke reply, −1 otherwise; the failed
                        // row keeps its map entry so a later reply can still match it.
                        if (parseSuccess || revokeType != 0) {
                            model.setSendSuccess(1);
                        } else {
                            model.setSendSuccess(-1);
                        }
                        mChatAdapter.notifyDataSetChanged();
                    }
                }
            });
            if (parseSuccess) {
                mSendMap.remove(serialNum);
            }
        }
    }

    /**
     * Only messages still tracked in mSendMap or in the list are resent. The original timestamp is
     * kept, so the reply still matches, and only the send time is renewed. Without a network the
     * state becomes −1 and nothing is sent. The final true marks the send as a resend.
     */
    public void reSendMessage(final ChatMessageModel msg) {
        if (msg != null) {
            if (TextUtils.isEmpty(msg.getContent())) {
                Toast.makeText(mContext, "消息不得为空", Toast.LENGTH_SHORT).show();
            } else {
                ChatMessageModel mapModel = mSendMap.get(msg.getTimeStamp() + "");
                if (mapModel != null || mMessageData.contains(msg)) {
                    String s = msg.getTimeStamp() + "";
                    msg.setSendTime(System.currentTimeMillis());
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        msg.setSendSuccess(0);
                    } else {
                        msg.setSendSuccess(-1);
                    }
                    mChatAdapter.notifyDataSetChanged();
                    final String sendNickName = mLoginModel.getName();

                    MessageDBHelper messageDB = MessageDBHelper.getInstance();
                    messageDB.openDatabase();
                    messageDB.getChatDao().updateOrInsertMessage(msg);
                    messageDB.closeDatabase();

                    // When genExplicitLinkMessage returns false, the message is sent right away;
                    // otherwise sending waits for its onGetData callback.
                    if (msg.getSendSuccess() != -1) {
                        if (!MessageHelper.genExplicitLinkMessage(mContext, true, mUserId, msg,
                                new MessageHelper.OnGetExplicitLinkDataListener() {

                                    @Override
                                    public void onGetData(String formatMessageContent, MessageBase linkMessage) {
                                        mChatAdapter.notifyDataSetChanged();
                                        SocketHelper.sendMessage(msg, sendNickName, null, mMode == CHAT_MODE_SERVE,
                                                true);
                                    }
                                })) {
                            SocketHelper.sendMessage(msg, sendNickName, null, mMode == CHAT_MODE_SERVE, true);
                        }
                    }
                }
            }
        }

    }

    public void sendNewMessage(String msg) {
        // Plain text is sent as type 1 with no size and no local file name.
        sendNewMessage(msg, 0, 1, null);
    }

    /**
     * Same flow as the five-argument overload below, but it records oriSend as the image-original
     * flag and sets no video thumbnail; the album flow uses it to keep the user's original-size
     * choice.
     */
    public void sendNewMessage(final String content, int sizeInfo, int type, boolean oriSend, String localFileName) {
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(mContext, "消息不得为空", Toast.LENGTH_SHORT).show();
        } else {
            final ChatMessageModel model = new ChatMessageModel();
            try {
                long token = System.currentTimeMillis();
                String tokenStr = token + "";
                model.setImgOri(oriSend ? 1 : 0);
                model.setContentType(type);
                model.setContent(content);
                model.setRead(1);
                model.setSenderId(mUserId);
                model.setTimeStamp(token);
                model.setSendTime(token);
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    model.setSendSuccess(0);
                } else {
                    model.setSendSuccess(-1);
                }
                if (sizeInfo != 0) {
                    model.setSizeInfo(sizeInfo);
                }
                // For types 2, 3 and 4 the content is a local path, which is also stored as the
                // local file name. Type 6 takes the name from the caller instead.
                if (2 == type || 3 == type || 4 == type) {// 图片或语音,用本地文件名代替
                    model.setLocalFileName(content);
                }
                if (6 == type) {
                    model.setLocalFileName(localFileName);
                }
                // A local id from MessageHelper's database counter fills the row until
                // receiveCallback replaces it with the server's id.
                model.setMessageId(MessageHelper.getDbIncreaseMessageId(mContext, 1));
                model.setSessionId(mPrivateId);
                model.setType(MessageBase.TYPE_PRIVATE);
                mMessageData.add(model);
                mChatAdapter.notifyDataSetChanged();
                // With 15 unread in 50 rows the unread block starts at index 35; after this append
                // there are 51 rows and 16 counted, so it still starts at 35.
                if (Boolean.TRUE == mBtnNoRead.getTag()) {
                    mNoReadMessageCount++;
                }
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                }, 100);

                final String sendNickName = mLoginModel.getName();

                MessageDBHelper messageDB = MessageDBHelper.getInstance();
                messageDB.openDatabase();
                messageDB.getChatDao().updateOrInsertMessage(model);
                messageDB.closeDatabase();

                // The input box is cleared for every send, including images and files.
                mEdit.setText("");
                if (model.getSendSuccess() != -1) {
                    // Only messages that are actually sent wait in mSendMap; offline ones stay at
                    // −1 for a manual resend.
                    mSendMap.put(tokenStr, model);
                    if (!MessageHelper.genExplicitLinkMessage(mContext, true, mUserId, model,
                            new MessageHelper.OnGetExplicitLinkDataListener() {

                                @Override
                                public void onGetData(String formatMessageContent, MessageBase linkMessage) {
                                    mChatAdapter.notifyDataSetChanged();
                                    SocketHelper.sendMessage(model, sendNickName, null, mMode == CHAT_MODE_SERVE,
                                            false);
                                }
                            })) {
                        SocketHelper.sendMessage(model, sendNickName, null, mMode == CHAT_MODE_SERVE, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "发送消息出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void sendNewMessage(final String content, int sizeInfo, int type, String localFileName) {
        sendNewMessage(content, sizeInfo, type, localFileName, null);
    }

    public void sendNewMessage(final String content, int sizeInfo, int type, String localFileName, String videoThumbUrl) {
        // Used for images, audio, video, files and cards. videoThumbUrl is stored on the model as
        // given, null included.
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(mContext, "消息不得为空", Toast.LENGTH_SHORT).show();
        } else {
            final ChatMessageModel model = new ChatMessageModel();
            try {
                long token = System.currentTimeMillis();
                String tokenStr = token + "";
                model.setContentType(type);
                model.setContent(content);
                model.setRead(1);
                model.setSenderId(mUserId);
                model.setTimeStamp(token);
                model.setSendTime(token);
                model.setVideoThumbUrl(videoThumbUrl);
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    model.setSendSuccess(0);
                } else {
                    model.setSendSuccess(-1);
                }
                if (sizeInfo != 0) {
                    model.setSizeInfo(sizeInfo);
                }
                if (2 == type || 3 == type || 4 == type) {// 图片或语音,用本地文件名代替
                    model.setLocalFileName(content);
                }
                if (6 == type) {
                    model.setLocalFileName(localFileName);
                }
                model.setMessageId(MessageHelper.getDbIncreaseMessageId(mContext, 1));
                model.setSessionId(mPrivateId);
                model.setType(MessageBase.TYPE_PRIVATE);
                mMessageData.add(model);
                mChatAdapter.notifyDataSetChanged();
                if (Boolean.TRUE == mBtnNoRead.getTag()) {
                    mNoReadMessageCount++;
                }
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                }, 100);

                final String sendNickName = mLoginModel.getName();

                messageDB.openDatabase();
                messageDB.getChatDao().updateOrInsertMessage(model);
                messageDB.closeDatabase();

                mEdit.setText("");
                if (model.getSendSuccess() != -1) {
                    mSendMap.put(tokenStr, model);
                    if (!MessageHelper.genExplicitLinkMessage(mContext, true, mUserId, model,
                            new MessageHelper.OnGetExplicitLinkDataListener() {

                                @Override
                                public void onGetData(String formatMessageContent, MessageBase linkMessage) {
                                    mChatAdapter.notifyDataSetChanged();
                                    SocketHelper.sendMessage(model, sendNickName, null, mMode == CHAT_MODE_SERVE,
                                            false);
                                }
                            })) {
                        SocketHelper.sendMessage(model, sendNickName, null, mMode == CHAT_MODE_SERVE, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "发送消息出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs only while the unread button is not already shown. With 40 rows, first visible 30 and
     * 12 unread, 12 − 10 > 0, so the button shows "12" plus the hint text and the adapter shows
     * its new-message tag. Otherwise the button is hidden, and the count is reset when unread rows
     * are already in view.
     */
    private synchronized void checkUnRead() {
        if (Boolean.TRUE != mBtnNoRead.getTag()) {// 这里防止重复
            if (mNoReadMessageCount > 0) {// 如果有未读的
                int firstVisiablePosition = mListView.getFirstVisiblePosition();
                int size = mMessageData.size() - firstVisiablePosition;
                if (mNoReadMessageCount - size > 0) {
                    setUnReadBtnVisiable(true, ANIM_DURATION);
                    mMoreNoReadTextView.setText(mNoReadMessageCount + mContext.getString(R.string.msg_no_read_hint));
                    mChatAdapter.setShowNewHintTag(true);
                    mChatAdapter.notifyDataSetChanged();
                } else {
                    setUnReadBtnVisiable(false, ANIM_DURATION);
                    mNoReadMessageCount = 0;
                }
            } else {
                setUnReadBtnVisiable(false, ANIM_DURATION);
            }
        }
    }

    /**
     * Shows the new-message button, capped at "99+", only while the last row is off-screen. When
     * the bottom is visible the counter resets instead.
     */
    private void checkNewMore() {
        int lastVisiablePosition = mListView.getLastVisiblePosition();
        if (lastVisiablePosition < mMessageData.size() - 1 && mNewMoreMessageCount > 0) {
            if (mBtnNewMore.getTag() == null) {
                setNewMoreBtnVisiable(true);
            } else if (Boolean.FALSE == mBtnNewMore.getTag()) {
                setNewMoreBtnVisiable(true);
            }
            String s;
            if (mNewMoreMessageCount > 99) {
                s = "99+";
            } else {
                s = mNewMoreMessageCount + "";
            }
            mNewMoreTextView.setText(s);
        } else {
            mNewMoreMessageCount = 0;
        }
    }

    /**
     * 初始化消息数据，同时返回消息索引
     * 
     * @return 消息索引
     */
    private int initMessage(boolean async) {
        int loadCount = 0;
        int initIndex = -1;

        messageDB.openDatabase();

        SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
        sessionDBHelper.openDatabase();
        mNoReadMessageCount = (int) sessionDBHelper.getSessionNoCount(new MSessionKey(MessageBase.TYPE_PRIVATE, mPrivateId));
        sessionDBHelper.closeDatabase();

        messageDB.openDatabase();
        loadCount = mNoReadMessageCount > initLoadCnt ? mNoReadMessageCount : initLoadCnt;
        if (!TextUtils.isEmpty(mInitSelectMessageId)) {
            initIndex = (int) messageDB.getChatDao().getMessageLevelIndex(MessageBase.TYPE_PRIVATE, mPrivateId,
                    mInitSelectMessageId);
            // Ensures the jump target falls inside the loaded page.
            if (initIndex > loadCount) {
                loadCount = initIndex;
            }
        }
        mMessageData = messageDB.getChatDao().getMessageByPrivateId(mContext, mPrivateId, loadCount);
        messageDB.readMessage(mContext, mUserId, ReadDeleteHelper.MSG_TYPE_PRIVATE, mPrivateId);
        messageDB.closeDatabase();
        int localLoadCnt = mMessageData.size();
        int hintNewIndex = -1;

        if (mNoReadMessageCount >= localLoadCnt) {
            hintNewIndex = 0;
        } else if (mNoReadMessageCount > 0) {
            hintNewIndex = localLoadCnt - mNoReadMessageCount;
        }

        if (hintNewIndex >= 0 && localLoadCnt >= hintNewIndex + 1) {
            mMessageData.get(hintNewIndex).setHintNewFlag(true);
        }

        return initIndex;
    }

    private void doSendOkReadMessages(String srcMessageId) {
        // Sends a read receipt up to the given message for this chat.
        MessageHelper.sendOKReadPrivateMessage(true, srcMessageId, mPrivateId);
    }

    @Override
    public void onResume() {
        super.onResume();
        String lastNotifId = NotificationHelper.lastNotifId;
        // The notification key for this chat goes into SocketHelper.mChatId, so incoming-message
        // handling knows which chat is open; onPause clears it.
        String currentNotifId = NotificationHelper.getTypeId(mPrivateId, NotificationHelper.TYPE_PRIVATE);

        SocketHelper.mChatId = currentNotifId;// 正在跟谁聊天，用于收到消息的时候处理
        NotificationHelper.clear(mContext);// 清除通知

        messageDB.openDatabase();
        // The last message id from the partner drives the read receipt; with no such row locally,
        // the session table's last message id is used instead.
        String lastMessageId = messageDB.getChatDao().getLastMessageIdBySendId(mPrivateId);
        messageDB.closeDatabase();

        /**
         * 如果为空 ，则要从会话表取
         */
        if (TextUtils.isEmpty(lastMessageId)) {
            SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
            sessionDBHelper.openDatabase();
            lastMessageId = sessionDBHelper.getLastMessageId(new MSessionKey(MessageBase.TYPE_PRIVATE, mPrivateId));
            sessionDBHelper.closeDatabase();
        }

        doSendOkReadMessages(lastMessageId);
        if (mNoReadMessageCount > 0) {
            MessageDBHelper messageDB = MessageDBHelper.getInstance();
            messageDB.openDatabase();
            messageDB.readMessage(mContext, mUserId, ReadDeleteHelper.MSG_TYPE_PRIVATE, mPrivateId);
            messageDB.closeDatabase();
        }
        // The first resume is skipped because LoadDataTask runs the unread check itself once the
        // first page is shown.
        if (mIsFirstResumed) {
            mListView.post(new Runnable() {

                @Override
                public void run() {
                    checkUnRead();// 提示新计数
                }
            });
        }

        mIsFirstResumed = true;

        // Registered here and removed in onPause, so the proximity sensor only switches audio
        // while the chat is in front.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public void onPause() {
        super.onPause();
        doOnPause();

        mSensorManager.unregisterListener(this);
    }

    private void doOnPause() {
        // Stops playback, hides the photo suggestion, and, unless the session was deleted, marks
        // the session read, broadcasts the read and refreshes the session list.
        SocketHelper.mChatId = null;

        AudioFactory.newInstance(mContext).stopPlayerAudio();
        setSendImageHintVisiable(false);
        if (!isDelSession) {
            MSessionKey key = new MSessionKey(MessageBase.TYPE_PRIVATE, mPrivateId);
            MessageHelper.readSession(mContext, key);
            Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
            it.putExtra("type", MessageBase.TYPE_PRIVATE);
            it.putExtra("id", mPrivateId);
            mContext.sendBroadcast(it);
            sendMessageSession(key);
        }
    }

    /**
     * Broadcasts a one-item session list so receivers of the message broadcast refresh only this
     * session.
     */
    public void sendMessageSession(final MSessionKey sessionKey) {
        ArrayList<MSessionKey> sessionKeyArrayList = new ArrayList<MSessionKey>();
        sessionKeyArrayList.add(sessionKey);
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
        intent.putParcelableArrayListExtra("sessionList", sessionKeyArrayList);
        mContext.sendBroadcast(intent);
    }

    public void scrollToBottom() {
        if (mMessageData != null) {
            // The row count, one past the last index, is passed to land at the end of the list.
            int position = mMessageData.size();
            mListView.setSelection(position);
        }
    }

    private void doSendVideo() {
        Intent intent = new Intent(mContext, VideoCaptureActivity.class);
        startActivityForResult(intent, REQ_CAPTURE_VIDEO);
    }

    private void doSendCard() {
        Intent intent = new Intent(mContext, CommonSelectMemberActivity.class);
        intent.putExtra("type", 4);
        startActivityForResult(intent, PICK_FRIEND_REQUEST);
    }

    private void doSendLocation() {
        Intent intent = new Intent(mContext, MapSelectActivity.class);
        startActivityForResult(intent, REQ_SELECT_LOCATION);
    }

    private void doSendTask() {
        Intent intent = new Intent(mContext, TaskCreateActivity.class);
        intent.putExtra("member", mPrivateModel);
        // Started without a result code; task cards reach this chat through the task-sync
        // broadcast handled by checkSendTaskMessage.
        mContext.startActivity(intent);
    }

    private void doSendFile() {
        Intent intent = new Intent(mContext, FileSelectActivity.class);
        intent.putExtra("action", "selectFiles");
        startActivityForResult(intent, REQ_SELECT_FILES);
    }

    private void doSendImage(View v) {
        // The picker returns either a freshly taken photo or a list of selected images with an
        // original-size flag, handled under PiC_FROM_ALBUM.
        Intent intents = ConstantParams.getChooseImageOriginalIntent(getActivity(), null, ConstantParams.FROM_CHAT, ConstantParams.PIC_MAX_NUM);
        startActivityForResult(intents, ConstantParams.PiC_FROM_ALBUM);
    }

    private void loadLocalImage2ImagleLoader(String url) {
        int width = PxUtils.dip2px(mContext, 80);
        int height = PxUtils.dip2px(mContext, 100);
        ImageLoader.getInstance().loadImageSync(url, new ImageSize(width, height), mOptions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ConstantParams.PiC_FROM_CAMERA) {// 拍照
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent(mContext, ImageEditActivity.class);
                    intent.putExtra("imgPath", path);
                    startActivityForResult(intent, ConstantParams.PiC_FROM_EDIT);
                }
            } else if (requestCode == ConstantParams.PiC_FROM_EDIT) {
                String mImgFile = data.getStringExtra("imgPath");
                LogUtils.e("imgPath : " + mImgFile);
                if (!TextUtils.isEmpty(mImgFile)) {
                    if (mImgFile.startsWith("file://")) {
                        sendNewMessage(mImgFile.replace("file://", ""), 0, 2, null);
                    } else {
                        sendNewMessage(mImgFile, 0, 2, null);
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {// 图片选择
                if (data != null) {
                    if (data.getBooleanExtra("isFromCamera", false)) {// 新拍照的逻辑
                        String mImgFile = data.getStringExtra("imgPath");
                        if (!TextUtils.isEmpty(mImgFile)) {
                            if (mImgFile.startsWith("file://")) {
                                sendNewMessage(mImgFile.replace("file://", ""), 0, 2, null);
                            } else {
                                sendNewMessage(mImgFile, 0, 2, null);
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {// 相册选图的逻辑
                        ArrayList<String> li = data.getStringArrayListExtra("selectList");
                        boolean selectOri = data.getBooleanExtra("selectOri", false);
                        if (li != null) {
                            // Each selected image is sent as its own message, all with the same
                            // original-size choice.
                            for (int i = 0; i < li.size(); i++) {
                                LogUtils.e("selectList : " + li.get(i));
                                String uri = li.get(i);
                                sendNewMessage(uri.replace("file://", ""), 0, 2, selectOri, null);
                            }
                        }
                        String videoUrl = data.getStringExtra("videoUrl");
                        if (!TextUtils.isEmpty(videoUrl)) {
                            // A video picked in the album goes as a type 6 message, named from its
                            // file name with extension.
                            sendNewMessage(videoUrl.replace("file://", ""), 0, 6, FileUtils.getFileNameHaveType(videoUrl));
                        }
                    }
                }
            } else if (requestCode == PICK_FRIEND_REQUEST) {// 共享名片回来
                List<CardMember> listCard = data.getParcelableArrayListExtra("cards");
                doSendMemberCardsTo(listCard);
            } else if (requestCode == REQ_SELECT_LOCATION) {
                CardLocation location = data.getParcelableExtra("location");
                if (location != null) {
                    ChatCardModel card = new ChatCardModel();
                    card.setType(ChatCardModel.TYPE_LOCATION);
                    card.setLocation(location);
                    sendNewMessage(MessageHelper.card2Message(card), 0, 5, null);
                }
            } else if (requestCode == REQ_SELECT_FILES) {// 从文件选择中返回，选择文件
                ArrayList<MyFileModel> fileModes = data.getParcelableArrayListExtra("fileModes");
                if (fileModes != null && !fileModes.isEmpty()) {
                    doSendFilesTo(fileModes);
                }
            } else if (requestCode == REQ_UPLOAD_FILE) {
                ArrayList<GroupModel> mPickedList = data.getParcelableArrayListExtra("pick");
                CardAttachment attach = data.getParcelableExtra("model");
                if (mPickedList != null && mPickedList.size() > 0) {
                    // Group ids are joined with a trailing comma, for example "g1,g2,", which is
                    // the form the add-file request gets.
                    String groupIds = "";
                    for (GroupModel item : mPickedList) {
                        groupIds += item.getId() + ",";
                    }
                    addGroupFileByChat(mUserId, groupIds, attach.getAttachUrl(), attach.getName());
                }
            } else if (requestCode == REQ_CAPTURE_VIDEO) {
                String path = data.getStringExtra("path");
                String thumbPath = data.getStringExtra("thumbPath");
                if (!TextUtils.isEmpty(path)) {
                    sendNewMessage(path, 0, 4, path, thumbPath);
                }
            }
        }
    }

    /**
     * Posts the attachment to each listed group and shows a success toast when the server reports
     * no error.
     */
    private void addGroupFileByChat(String userId, String groupIds, String file_id, String fileName) {
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/group/file/add-im-file.json");

            params.put("userId", userId);
            params.put("groupIds", groupIds);
            params.put("fileId", file_id);
            params.put("fileName", fileName);

            XHttpClient.post(url, params, true, new XHttpHandler(mContext, false,
                    mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        ToastUtils.show(mContext, "添加成功", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    private void doSendFilesTo(final ArrayList<MyFileModel> fileModes) {
        // The prompt names the file when there is one, or uses the generic "these files" text. On
        // confirm, each file is sent as type 6 with its display name.
        String message = "是否发送" + FileUtils.getFileShowName(fileModes.size() == 1 ? fileModes.get(0).getName() : "这些文件")
                + "到当前聊天?";
        DialogUtils.createNormalDialog(mContext, -1, "发送文件", message, "确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (MyFileModel c : fileModes) {
                    sendNewMessage(c.getFilePath(), 0, 6, FileUtils.getFileShowName(c.getName()));
                }
            }
        }, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * 确认后将选择的名片发送到当前聊天
     * 
     * @param list
     */
    private void doSendMemberCardsTo(final List<CardMember> list) {
        // An empty list does nothing. More than three cards lists the first three names plus the
        // total: five cards give "A,B,C...等5个名片". On confirm, each card is sent as its own type 5
        // message.
        if (!list.isEmpty()) {
            StringBuffer memberNamesBuffer = new StringBuffer();
            if (list.size() > 3) {
                memberNamesBuffer.append(list.get(0).getName() + ",");
                memberNamesBuffer.append(list.get(1).getName() + ",");
                memberNamesBuffer.append(list.get(2).getName());
                memberNamesBuffer.append("...等" + list.size() + "个名片");
            } else {
                for (int i = 0; i < list.size(); i++) {
                    memberNamesBuffer.append(list.get(i).getName());

                    if (i < list.size() - 1) {
                        memberNamesBuffer.append(",");
                    }
                }
            }
            String message = "是否发送" + memberNamesBuffer.toString() + "到当前聊天?";
            DialogUtils.createNormalDialog(mContext, -1, "发送名片", message, "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    for (CardMember c : list) {
                        ChatCardModel card = new ChatCardModel();
                        card.setType(ChatCardModel.TYPE_MEMBER);
                        card.setMember(c);
                        sendNewMessage(MessageHelper.card2Message(card), 0, 5, null);
                    }
                }
            }, "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

    private OnFragementViewChangedListener onFragementViewChangedListener;

    public OnFragementViewChangedListener getOnFragementViewChangedListener() {
        return onFragementViewChangedListener;
    }

    public void setOnFragementViewChangedListener(OnFragementViewChangedListener onFragementViewChangedListener) {
        this.onFragementViewChangedListener = onFragementViewChangedListener;
    }

    /**
     * Receives the edit box's up and down position changes, forwarded from the listener in
     * initCommonView.
     */
    public static interface OnFragementViewChangedListener {
        void onUp();

        void onDown();
    }

    /**
     * Called after every non-null message the socket handler delivers, whatever its session.
     */
    public interface OnReceiveMessageListener {
        public void onReceive();
    }

    public OnReceiveMessageListener getOnReceiveMessageListener() {
        return onReceiveMessageListener;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {
        this.onReceiveMessageListener = onReceiveMessageListener;
    }

    /**
     * 得到当前音乐音量
     * @return 0~15
     */
    public int getMusicVolume() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

}
