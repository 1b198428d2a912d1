/*
 * Drives the chat screen of one group. A window of stored messages is loaded from the local
 * message database into mMessageData, which GroupChatMessageAdapter renders in a CueListView;
 * pull-to-refresh pages older messages from the database first and then from the server history
 * endpoint. Outgoing text, image, audio, video, file, card and location messages are appended to
 * the list, persisted, tracked in mSendMap by send timestamp and pushed through SocketHelper.
 * Socket callbacks then update send state, read receipts and incoming rows. onActivityCreated
 * creates the list and the broadcast receivers; onResume and onPause handle the proximity sensor
 * and the session's read state, and onDestroy releases the socket handler and receivers and saves
 * the draft. Unread and new-message counters drive two sliding hint buttons.
 */
package com.quadania.tw.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braredex.chat.socket.Component.Audio.AudioData;
import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.Component.Audio.Interface.onRecorderAudioInfoBack;
import com.quadania.component.at.AtUtils;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.component.emoji.EmojiModel;
import com.quadania.component.emoji.EmojiPopView2;
import com.quadania.component.emoji.EmojiUtils;
import com.quadania.component.widget.refresh.PullLoadMoreLayout;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.ChatMessageScanActivity;
import com.quadania.tw.activity.chat.GroupChatDetailActivity;
import com.quadania.tw.activity.chat.GroupReportDemandDetailActivity;
import com.quadania.tw.activity.chat.GroupSelectMemberListActivity;
import com.quadania.tw.activity.chat.GroupSignDemandDetailActivity;
import com.quadania.tw.activity.chat.NewGroupReportDemandActivity;
import com.quadania.tw.activity.chat.NewGroupSignDemandActivity;
import com.quadania.tw.activity.common.CommonSelectMemberActivity;
import com.quadania.tw.activity.common.ImageEditActivity;
import com.quadania.tw.activity.common.VideoCaptureActivity;
import com.quadania.tw.activity.map.MapSelectActivity;
import com.quadania.tw.activity.photo.TakePhotoOnlyActivity;
import com.quadania.tw.activity.square.NewDocumentActivity;
import com.quadania.tw.activity.square.RecruitActivity;
import com.quadania.tw.activity.square.RecruitArticleActivity;
import com.quadania.tw.activity.square.ViewCommentsAtMessageActivity;
import com.quadania.tw.activity.square.ViewCommentsMessageActivity;
import com.quadania.tw.activity.square.VoteCreateActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.adapter.GroupChatMessageAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.dialog.NoVolumeDialog;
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
import com.quadania.tw.model.GroupAtModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.IMChatModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.persistent.AtDBHelper;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.cache.MemberGroupCache;
import com.quadania.tw.persistent.obj.ChatMessageModel;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.socket.ISocketHandler;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.AtMePopView;
import com.quadania.tw.view.CueListView;
import com.quadania.tw.view.CustomEditText;
import com.quadania.tw.view.CustomViewPager;
import com.quadania.tw.view.SendMorePopView;
import com.quadania.tw.view.SpeechPopView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正常聊天的界面
 */
public class CommonGroupChatFragment extends BaseFragment implements HttpDataHelper.HttpGetDataBooleanListener, SensorEventListener{
    private static final String TAG = "CommonGroupChatFragment";
    /**
     * Set by init or restored from saved state under "model", and replaced by a database read when
     * a group-update broadcast arrives; when it is null, LoadDataTask fetches the group from the
     * server instead of loading local messages.
     */
    private GroupModel mGroupModel;

    /**
     * When true, doOnPause skips marking the session read and skips the read and session
     * broadcasts.
     */
    private boolean isExitGroup;
    private NoVolumeDialog noVolumeDialog;
    private AtMePopView mAtMePopView;

    public boolean isFragPause() {
        return mFragPause;
    }

    public void setIsExitGroup(boolean isExitGroup){
        this.isExitGroup = isExitGroup;
    }

    /**
     * Must be set before onCreateView, because initView reads it once to decide whether to open
     * the soft keyboard 300 ms after the view is built.
     */
    public void setShowInputSoft(boolean show){
        this.mShowInputSoft = show;
    }

    /**
     * Set by the host while another page covers this chat. Disabling transcript mode stops
     * incoming messages from auto-scrolling the list. On resume, if new messages arrived, a read
     * receipt is sent for the last loaded message id. The view must already exist, because
     * mListView is used unguarded.
     */
    public void setFragPause(boolean pause) {
        mFragPause = pause;
        if (mFragPause) {
            mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        } else {
            mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            if (mNewMoreMessageCount > 0 && !mMessageData.isEmpty()) {
                doSendOkReadMessages(mMessageData.get(mMessageData.size() - 1).getMessageId());
            }
        }
    }

    private boolean mFragPause, mShowInputSoft;

    /**
     * Group id taken from mGroupModel; it keys drafts, database queries, socket filtering and
     * broadcasts, so init or restored state must supply it before the view is built.
     */
    private String mGroupId;
    /**
     * The draft text as last restored or saved; doDestroy compares the current input against it so
     * that an unchanged draft is neither rewritten nor rebroadcast.
     */
    private String mDraft;
    private LinearLayout mFootPopCover;
    private View mRoot, mEditRoot, mMore, mBtnNoRead, mBtnNewMore;
    private PullLoadMoreLayout mPullToLoadView;
    private Button mSpeechRoot;
    private CueListView mListView;
    /**
     * hasHttpMore turns false once the server returns no result or an empty list. hasMore turns
     * false only when a local page is empty and the server is also exhausted, which removes
     * pull-to-refresh.
     */
    private boolean hasHttpMore = true;
    private boolean hasMore = true;
    /**
     * Guards LoadMoreMessageTask so that only one page load runs at a time; it is cleared in
     * onPostExecute, by the HTTP callbacks, or before the reload they trigger.
     */
    private boolean isLoading = false;
    /**
     * Becomes true at the end of the first onResume, so only later resumes run checkUnRead; the
     * first check is made by LoadDataTask.
     */
    private boolean mIsFirstResumed;
    /**
     * Page size for pull-to-refresh. initLoadCnt is only the minimum of the first window:
     * initMessage grows that window to the unread count or to the target message's index when
     * either is larger.
     */
    private final int perLoadCnt = 20;
    private final int initLoadCnt = 10;
    private CustomEditText mEdit;
    private Button mSend;
    private CheckBox mCbEmoji, mCbSpeech, mCbMore;
    private TextView mMoreNoReadTextView, mNewMoreTextView;
    /**
     * Pending outgoing messages keyed by the decimal string of their send timestamp.
     * receiveCallback uses it to find the local row for a socket acknowledgement, and removes the
     * entry only on success, so a failed send can still be matched later.
     */
    private final Map<String, ChatMessageModel> mSendMap = new HashMap<>();
    /**
     * Created lazily in initMessage and handed to the adapter through updateDataAndMap; the
     * adapter's getMember is used elsewhere to resolve sender names.
     */
    private Map<String, MemberModel> mMemberMap;
    /**
     * Rows shown by the adapter, oldest at index 0. initMessage replaces the list object on a
     * background thread, which is why LoadDataTask merges in rows added to the old list while it
     * ran.
     */
    private List<ChatMessageModel> mMessageData;
    private GroupChatMessageAdapter mChatAdapter;
    private SendMorePopView mSendMorePopView;
    private SpeechPopView mSpeechPopView;
    private EmojiPopView2 mEmojiPopView;
    private AudioFactory mAudioFactoy;
    private int mAtColor = 0;
    private MessageDBHelper messageDB;
    /**
     * mNoReadMessageCount starts from the session's unread count and drives the unread button.
     * mNewMoreMessageCount counts incoming unread messages that arrived while the end of the list
     * was not visible.
     */
    private int mNoReadMessageCount, mNewMoreMessageCount;
    /**
     * Message to jump to on first load; initMessage turns it into an index counted back from the
     * newest message.
     */
    private String mInitSelectMessageId;

    /**
     * Cleared while LoadDataTask loads and set after the draft is restored, so an '@' inside a
     * restored draft does not open the member picker.
     */
    private boolean mMessageInited;

    private GroupChatDetailActivity.INoReadHintListener mNoReadHintListener;
    private boolean isDialogShowing = false;

    /**
     * Skips starting another recent-photo lookup thread while one is still running.
     */
    private boolean isThinking = false;
    private View mImageSendHintRoot;
    /**
     * URI of the last photo offered in the send hint, so the same photo is not offered twice.
     */
    private String mThinkedImageUri;
    /**
     * Makes the group's last-operate time update and its broadcast happen once per fragment
     * instance, on the first send.
     */
    private boolean updateGroupLastOperTime;
    private long ANIM_DURATION = 300;

    /**
     * Comma-separated recent emoji codes, most recent first. Reordered on each pick and saved in
     * onDestroy.
     */
    private String userEexpressions;//最近使用的表情列表

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private AudioManager audioManager;

    /**
     * Set by doLookMoreUnRead. The next pull-to-refresh then loads the number of messages stored
     * in mPullToLoadView's tag instead of perLoadCnt, and flags the first unread row of that page.
     */
    private boolean mLoadHttpHistoryFlag;

    /**
     * Cleared while the hold-to-talk button is pressed, and pushed to viewPage, so a horizontal
     * drag during recording does not switch pages.
     */
    public boolean canParentScroll = true;//父Scroll是否可以滚动
    /**
     * Pixels above and below the record button within which a finger still counts as inside; see
     * checkInViewRect.
     */
    private final int TOUCH_OFFSET_HEIGHT = 100;

    /**
     * 松手时是否发送录音
     */
    private boolean shouldSend;

    /**
     * Created by initSo. Every caller unregisters the previous instance first, so at most one
     * handler of this fragment stays registered; onDestroy removes it.
     */
    private ISocketHandler mSocketHanlder;

    /**
     * Height of the emoji panel in dp; initView converts it to pixels.
     */
    private static final int POP_VIEW_HEIGHT = 220;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them. Results from
     * screens started through mContext.startActivity do not come back here.
     */
    private static final int REQ_SELECT_LOCATION = 10026;
    public static final int REQ_UPLOAD_FILE = 10029;
    public static final int REQ_CAPTURE_VIDEO = 10030;
    private static final int REQ_SELECT_FILES=10028;
    private static final int REQ_AT_MEMBER=10100;
    private static final int PICK_FRIEND_REQUEST = 10001;
    private static final int REQ_SEND_NOTICE = 20001;
    private static final int REQ_SEND_SHARE= 20002;
    private static final int REQ_SEND_ARTICLE= 20003;
    private static final int REQ_SEND_VOTE= 20004;
    private static final int REQ_SEND_DOCUMENT= 20005;

    /**
     * What codes for viewHandler. They share numeric space only with each other, not with the
     * request codes above.
     */
    private static final int HEADER_ADD = 10001;
    private static final int HEADER_REMOVE = 10002;
    private static final int LOAD_MORE = 10003;

    private OnFragementViewChangedListener onFragementViewChangedListener;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Background tasks post here to end the refresh indicator or to start a server history load.
     */
    public final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case HEADER_ADD:
                    // Ends the refresh animation but leaves pull-to-refresh enabled for later
                    // pages.
                    mPullToLoadView.refreshComplete();
                    break;

                case HEADER_REMOVE:
                    // Ends the refresh animation and disables pulling once local and server
                    // history are both exhausted.
                    mPullToLoadView.refreshComplete();
                    mPullToLoadView.setPullToRefresh(false);
                    break;

                case LOAD_MORE:

                    // arg1 carries the page size and obj carries the oldest loaded message id, or
                    // null when the list is empty; both come from LoadMoreMessageTask.
                    int loadCount = msg.arg1;
                    String lastChatId=(String)msg.obj;
                    httpGetMoreMessages(lastChatId,loadCount,true);
                    break;
            }
        }
    };

    /** 初始化群组资料 */
    public void init(GroupModel groupModel, String initMessageId){
        // Must be called before the view is created, and groupModel must be non-null because its
        // id is read at once; onSaveInstanceState keeps both values for recreation.
        mGroupModel = groupModel;
        mGroupId = mGroupModel.getId();
        mInitSelectMessageId = initMessageId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        // Shared helper. Each use in this class is bracketed by openDatabase and closeDatabase.
        messageDB = MessageDBHelper.getInstance();

        // Loads the saved recent-emoji list for the emoji panel and falls back to a fixed default
        // list when nothing is saved.
        userEexpressions = SharedHelper.getUserExpressions(mContext);
        if (TextUtils.isEmpty(userEexpressions)) {
            userEexpressions ="e_78,e_21,e_43,e_77,e_3,e_41,e_12,e_1,e_19,e_88,e_62,e_17,e_40,e_49,e_22,e_81,e_37,e_16,e_54,e_44,e_46";
        }
        // The proximity sensor is looked up here; its listener is registered in onResume and
        // removed in onPause, and onSensorChanged switches audio routing.
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        //注册传感器管理器
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // 获取传感器
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        getMusicVolume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "onSaveInstanceState");
        // Saved so that onCreateView can rebuild the group and the jump target after the system
        // recreates the fragment.
        outState.putParcelable("model", mGroupModel);
        outState.putString("initMessageId", mInitSelectMessageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restored values override whatever init set; the bundle must hold a non-null model,
        // because its id is read without a check.
        if (savedInstanceState != null) {
            LogUtils.d(TAG, "onCreateView get data from savedInstanceState");
            mGroupModel = savedInstanceState.getParcelable("model");
            mGroupId = mGroupModel.getId();
            mInitSelectMessageId = savedInstanceState.getString("initMessageId");
        }

        mRoot = inflater.inflate(R.layout.fragment_common_chat, container, false);
        // initView builds the adapter and the panels, and reads mGroupModel when the more-panel
        // grid is built.
        initView(inflater, mRoot);

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        LogUtils.d(TAG, "onActivityCreated");

        // The list is created here, after initView, so on first creation the adapter starts
        // without data and receives the list later through LoadDataTask's updateDataAndMap.
        mMessageData = new ArrayList<>();

        //预先加载群组消息
        new LoadDataTask(true, true).executeNew();

        // 监听@消息、群组更新和删除消息广播
        IntentFilter it = new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_AT_MESSAGE);
        // mGroupReceiver handles @-message, group-update and message-delete broadcasts;
        // mSyncReceiver handles task-sync and group card creation. onDestroy unregisters both.
        it.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP);
        it.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_MESSAGE);
        mContext.registerReceiver(mGroupReceiver, it);

        IntentFilter iFilter = new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_GROUP_COMMON_CREATE);
        iFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_TASK_SYNC_DONE);
        mContext.registerReceiver(mSyncReceiver, iFilter);

    }

    /**
     * Inserts the saved draft for this group. Called while mMessageInited is false, so the text
     * watcher does not treat an '@' in the draft as a request to pick a member.
     */
    private void restoreDraft(){
        mDraft = SharedUtils.getGroupChat(mContext, mGroupId);
        if(!TextUtils.isEmpty(mDraft)){
            mEdit.insertText(mDraft);
        }
    }

    public GroupChatDetailActivity.INoReadHintListener getmNoReadHintListener(){
        return mNoReadHintListener;
    }

    public void setmNoReadHintListener(GroupChatDetailActivity.INoReadHintListener mNoReadHintListener){
        this.mNoReadHintListener = mNoReadHintListener;
    }

    /**
     * Same decision as LoadDataTask but run on the calling thread. Without a group it fetches the
     * group from the server only when init is true; a deleted group shows the dialog and still
     * loads local messages, re-registering the socket handler when initData is set.
     */
    private void doInitChat1(boolean init, boolean initData) {

        boolean loadLocalData = true;

        if (mGroupModel == null) {
            loadLocalData = false;
        } else if (mGroupModel.getDelete() == 1) {
            showDialog("提示", "您已经不是该群成员,请加群后发言");
        }

        if (loadLocalData) {
            //成功获取数据，初始化页面和SOCKET
            if (initData) {
                initMessage(true);
                SocketHelper.unRegister(mSocketHanlder);
                initSo();
            } else {
                initMessage(true);
            }
        } else if (init) {
            // The id is sent as "groupId=0"; the result arrives through getData, which reloads
            // through LoadDataTask.
            HttpDataHelper.httpGetGroupsByIdUpdateDates(true, this, true, mContext,
                    mUserId, mGroupId + "=0");
        }
    }

    @Override
    public void getData(boolean get) {
        // Called after the server group fetch. It reloads with init=false, so no draft restore,
        // scrolling or unread check, and with initData=true, so the socket handler is
        // re-registered.
        if (get) {
            //在httpGetGroupsByIdUpdateDates结束后执行
            new LoadDataTask(false, true).executeNew();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 通过event.values[0]可以得到传感器的值，为0时表示被遮挡
        float range = event.values[0];
        // values[0] is the proximity reading, with 0 meaning covered; any positive value is
        // treated as uncovered. Covered switches to communication mode with the speaker off and
        // asks the adapter to replay the current audio, so playback moves to the earpiece.
        if (mSensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (range > 0.0) { // 未被遮挡，使用扬声器
                //用来改变mode（模式）
                audioManager.setMode(AudioManager.MODE_NORMAL);
                //打开扬声器
                audioManager.setSpeakerphoneOn(true);
            } else {
                //用来改变mode（模式）
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                //关闭扬声器
                audioManager.setSpeakerphoneOn(false);
                if(mChatAdapter!=null){
                    mChatAdapter.rePlayAudio();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * isDialogShowing is set in onShow and cleared on dismiss, so calls made while the dialog is
     * visible are ignored. The dialog can't be cancelled by an outside touch or by the back key;
     * confirming deletes this group's local messages and finishes the host activity.
     */
    private void showDialog(String title, String hint) {

        if (!isDialogShowing) {
            Dialog dialog = DialogUtils.createNormalDialog(mContext, 0, title, hint,
                    mContext.getString(R.string.sure), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MessageHelper.doDelGroupMessage(mContext, mGroupId);
                            mContext.finish();

                        }
                    }, null, null);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Returning true for the first back press consumes it; other keys and repeats
                    // pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }

                    return false;
                }
            });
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
        }

    }

    /** 初始化view **/
    private void initView(LayoutInflater inflater, final View root) {

        // Binds the input bar, the list and the hint views, builds the three bottom panels and the
        // @-me pop, and wires every listener. mGroupModel must already be set.
        mCbEmoji = (CheckBox) root.findViewById(R.id.cbEmoji);
        mCbSpeech = (CheckBox) root.findViewById(R.id.cbSpeech);
        mCbMore = (CheckBox) root.findViewById(R.id.cb_more);
        mEditRoot = root.findViewById(R.id.edit_root);
        mSpeechRoot = (Button)root.findViewById(R.id.speech_root);
        mFootPopCover = (LinearLayout) root.findViewById(R.id.foot_pop_cover);
        mBtnNoRead = root.findViewById(R.id.btn_unread);
        mBtnNewMore=root.findViewById(R.id.btn_new_more);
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

        // The tag is the URI of a recent camera photo set by doSendImageThink; its path is sent as
        // an image message (type 2). The hint is hidden whether or not a URI was present.
        mImageSendHintRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = (Uri) v.getTag();
                if (uri != null) {
                    sendNewMessage(uri.getPath(), 0, 2, null);
                }
                setSendImageHintVisiable(false);
            }
        });
        mEdit = (CustomEditText) root.findViewById(R.id.edit);
        mSend = (Button) root.findViewById(R.id.send);
        mMore = root.findViewById(R.id.more);


        mAtColor = mContext.getResources().getColor(R.color.tw_cyan);

        // Converts 220 dp to pixels for the emoji panel's fixed height.
        int height = PxUtils.dip2px(mContext, POP_VIEW_HEIGHT);
        mEmojiPopView = new EmojiPopView2(mContext, ViewGroup.LayoutParams.MATCH_PARENT, height, userEexpressions);
        mEmojiPopView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.frame_no_side_bg));
        mSpeechPopView = new SpeechPopView(mContext);
        // Each SendGridModel's first argument is the index dispatched by the send-more click
        // listener below, while list order sets display order, so the camera entry (12) appears
        // second.
        mSendMorePopView = new SendMorePopView(mContext, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,2) {

            @Override
            public List<SendGridModel> initGridDatas() {

                List<SendGridModel> list = new ArrayList<>();

                list.add(new SendGridModel(0, R.drawable.chat_image_selector, R.string.chat_send_more_image));    //图片
                list.add(new SendGridModel(12, R.drawable.chat_camera_selector, R.string.chat_send_more_camera));    //拍照
                list.add(new SendGridModel(1, R.drawable.chat_video_selector, R.string.chat_send_more_video));    //视频
                list.add(new SendGridModel(9, R.drawable.chat_file_selector, R.string.chat_send_more_file));    //文件
                list.add(new SendGridModel(5, R.drawable.chat_task_selector, R.string.chat_send_more_task));    //任务
                list.add(new SendGridModel(6, R.drawable.chat_article_selector, R.string.chat_send_more_article));    //文章
                list.add(new SendGridModel(2, R.drawable.chat_card_selector, R.string.chat_send_more_card));    //名片
                list.add(new SendGridModel(3, R.drawable.chat_location_selector, R.string.chat_send_more_location));    //位置

                // 管理员才可发送通知、上报、签到
                boolean canAdmin = PermissionUtils.canManageGroup(mUserId, mGroupModel);
                if(canAdmin){
                    list.add(new SendGridModel(4, R.drawable.chat_ann_selector, R.string.chat_send_more_ann));    //通知
                    list.add(new SendGridModel(11, R.drawable.chat_report_selector, R.string.chat_send_more_report));    //上报
                    list.add(new SendGridModel(10, R.drawable.chat_sign_selector, R.string.chat_send_more_sign));    //签到
                }
                return list;
            }
        };
        mSendMorePopView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.frame_no_side_bg));
        noVolumeDialog=new NoVolumeDialog(mContext);

        mAtMePopView = new AtMePopView(mContext, root.findViewById(R.id.layout_at_me));
        mAtMePopView.setOnAtItemActionListener(new AtMePopView.OnAtItemActionListener() {
            @Override
            public boolean onItemClick(GroupAtModel at) {
                // Dispatch on the @ record's type: 0 scrolls to the message in this chat after 300
                // ms, 3 opens the task, 4 the sign request, 5 the report request, and any other
                // type opens the comment view, with the reply variant when a reply id exists.
                // Every non-null record is then marked read.
                if (at != null) {
                    //根据额外信息，跳转对应任务页面
                    if (at.getType() == 0) {
                        //群消息
                        postAtSelect(at.getMessageId(), 300);
                    } else if (3 == at.getType()) {
                        Intent intent = new Intent(mContext, TaskDetailActivity.class);
                        intent.putExtra("id", at.getTaskId());
                        // When the group is missing from the member cache, the task screen opens
                        // without the group and come_from extras.
                        GroupModel model = MemberGroupCache.getIntance().getGroup(at.getGroupId());
                        if (model != null) {
                            intent.putExtra("group", model);
                            intent.putExtra("come_from", 1);
                        }
                        startActivity(intent);
                    } else if (4 == at.getType()) {
                        Intent intent = new Intent(mContext, GroupSignDemandDetailActivity.class);
                        intent.putExtra("id", at.getGroupSignRequestId());
                        startActivity(intent);
                    } else if (5 == at.getType()) {
                        Intent intent = new Intent(mContext, GroupReportDemandDetailActivity.class);
                        intent.putExtra("id", at.getGroupReportRequestId());
                        startActivity(intent);

                    } else {
                        Intent intent;
                        String replyId = at.getReplyId();
                        if (TextUtils.isEmpty(replyId)) {
                            intent = new Intent(mContext, ViewCommentsAtMessageActivity.class);
                        } else {
                            intent = new Intent(mContext, ViewCommentsMessageActivity.class);
                        }
                        intent.putExtra("model", at);
                        mContext.startActivity(intent);
                    }
                    MessageHelper.setReadAtMessage(mContext, at.getMessageId());
                }
                return true;
            }

            @Override
            public boolean onItemClose(GroupAtModel at) {
                if (at != null) {
                    // Closing one entry marks only that message read; onCloseAll marks every @
                    // record of this group read.
                    MessageHelper.setReadAtMessage(mContext, at.getMessageId());
                }
                return true;
            }

            @Override
            public boolean onCloseAll() {
                MessageHelper.setReadAllAtMessage(mContext, mGroupId);
                return true;
            }
        });
        mAtMePopView.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, mAtColor));

        // The panels resize mFootPopCover to make room at the bottom, so each show or dismiss
        // below is followed by requestLayout on that cover.
        mEmojiPopView.setBackBraceView(mFootPopCover);
        mSendMorePopView.setBackBraceView(mFootPopCover);


        //文本框文本变化事件回调
        mEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text swaps the More button for Send. Once initialization is done, if
                // the text up to the cursor forms an @ trigger and the group lists more than one
                // member id, the member picker opens and its result comes back as REQ_AT_MEMBER.
                // Empty text restores More and unchecks it.
                if (s.length() > 0 && mMessageInited) {
                    mCbMore.setVisibility(View.GONE);
                    mSend.setVisibility(View.VISIBLE);

                    // Only the text before the cursor is tested, so an '@' typed in the middle of
                    // existing text also triggers the picker.
                    CharSequence front = s.subSequence(0, mEdit.getSelectionStart());

                    if (AtUtils.isToAt(front.toString()) && StringUtils.getIdNum(mGroupModel.getMembers()) > 1) {
                        Intent intent = new Intent(mContext, GroupSelectMemberListActivity.class);
                        intent.putExtra("model", mGroupModel);
                        startActivityForResult(intent, REQ_AT_MEMBER);
                    }
                } else if (s.length() > 0) {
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
        mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mEditRoot.setBackgroundResource(R.drawable.input_bar_bg_active);
                }else{
                    mEditRoot.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }
            }
        });

        // Only one bottom panel shows at a time, so the more panel is dismissed first. Checked
        // closes the keyboard and shows emoji; unchecked hides emoji and reopens the keyboard.
        // Focus is requested in both cases so typing continues into the edit box.
        mCbEmoji.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                mSendMorePopView.dismiss();

                if (mCbEmoji.isChecked()) {
                    //显示表情
                    InputMethodUtils.closeInputMethod(mContext);
                    mEmojiPopView.showAtLocation(root);
                } else {
                    //隐藏表情
                    InputMethodUtils.showInputMethod(mContext);
                    mEmojiPopView.dismiss();
                }

                //重新调整高度
                mEdit.requestFocus();
                mFootPopCover.requestLayout();
                setSendImageHintVisiable(false);
                mCbMore.setChecked(false);
            }
        });

        //语音录入
        mCbSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the other panels before switching modes. In voice mode the edit root is
                // made INVISIBLE, not GONE, which keeps its layout space while the hold-to-talk
                // button shows. Single-line mode is toggled along with it.
                mCbEmoji.setChecked(false);
                mCbMore.setChecked(false);
                mSendMorePopView.dismiss();
                mEmojiPopView.dismiss();

                mFootPopCover.requestLayout();
                setSendImageHintVisiable(false);

                if (mCbSpeech.isChecked()) {
                    // 显示录音
                    InputMethodUtils.closeInputMethod(mContext);
                    mSpeechRoot.setVisibility(View.VISIBLE);
                    mEditRoot.setVisibility(View.INVISIBLE);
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

        //按住说话
        mSpeechRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN locks the pager and starts recording. MOVE updates the pop's hint depending
                // on whether the finger is still within the button's tolerance area. UP or CANCEL
                // unlocks the pager, records in shouldSend whether release happened inside, and
                // stops recording; onEndRecorder then sends or discards. Returning false lets the
                // Button process the touch too.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        canParentScroll = false;
                        if(viewPage != null)
                            viewPage.setCanScroll(canParentScroll);
                        startRecord();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getX();
                        int moveY = (int) event.getY();
                        if (checkInViewRect(moveX, moveY, mSpeechRoot)) {
                            mSpeechPopView.setFingerHint(true);
                        } else {
                            mSpeechPopView.setFingerHint(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        canParentScroll = true;
                        if(viewPage != null)
                            viewPage.setCanScroll(canParentScroll);
                        int upX = (int) event.getX();
                        int upY = (int) event.getY();
                        if (checkInViewRect(upX, upY, mSpeechRoot)) {
                            shouldSend = true;
                        } else {
                            shouldSend = false;
                        }
                        endRecord();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        //更多 [textchange]
        mCbMore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The click has already toggled the box, so unchecked means the user closed the
                // panel: all panels go away and the keyboard returns. Checked opens the more panel
                // and, when it was not already showing, starts the recent-photo lookup.
                if(!mCbMore.isChecked()){
                    mCbSpeech.setChecked(false);
                    mCbEmoji.setChecked(false);
                    mEmojiPopView.dismiss();
                    mSendMorePopView.dismiss();
                    mFootPopCover.requestLayout();
                    //显示键盘
                    InputMethodUtils.showInputMethod(mContext);
                    mSpeechRoot.setVisibility(View.GONE);
                    mEditRoot.setVisibility(View.VISIBLE);
                }else{
                    if(!mSendMorePopView.isShowing()){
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
                // Same as opening through the More checkbox, but without checking its state first.
                if(!mSendMorePopView.isShowing()){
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
        });


        mEdit.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, mAtColor));
        mEmojiPopView.setOnEmojiItemSelectListener(new EmojiPopView2.OnEmojiItemSelectListener() {
            @Override
            public void onSelect(EmojiModel emoji, int gridViewPos) {

                // The delete key is simulated with a synthetic DEL key event so the edit box
                // removes a whole span as the keyboard would.
                if ("del".equals(emoji.getCoding())) {
                    KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                            0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    mEdit.dispatchKeyEvent(event);

                } else {
                    mEdit.insertText(emoji.getCoding());

                    // Moves the picked code to the front and keeps the list length. For "A,B,C,D"
                    // picking C gives "C,A,B,D"; picking X, which is absent, drops the last entry
                    // and gives "X,A,B,C". For a one-entry list and an absent pick the loop breaks
                    // at once and the list stays unchanged.
                    if(!TextUtils.isEmpty(userEexpressions)){
                        String currentCode = EmojiUtils.getTwServerCodeFromEmojiCode(emoji.getCoding());

                        String[] arr = userEexpressions.split("\\,");
                        boolean isHave = false;
                        String saveExpression1= "";
                        for(int i=0; i<arr.length; i++){
                            String eex = arr[i];
                            if(eex.equals(currentCode)){
                                isHave = true;
                            }else{
                                //当前表情不在常用列表中时，丢弃最后一个
                                if(i == arr.length -1 && !isHave){
                                    break;
                                }
                                saveExpression1 += eex+",";

                            }
                        }
                        if(!TextUtils.isEmpty(saveExpression1)){

                            userEexpressions = currentCode+","+saveExpression1.substring(0,saveExpression1.length()-1);

                        }
                    }
                }
            }

            @Override
            public void onSend() {

                // Sends the edit box's whole text as a text message, and only when it is
                // non-empty.
                String content = mEdit.getText().toString();

                if (!TextUtils.isEmpty(content)) {
                    sendNewMessage(content);
                }
            }

            @Override
            public void onDel() {
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                        0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                mEdit.dispatchKeyEvent(event);

            }
        });

        mSendMorePopView.setOnSendMoreItemClickListener(new SendMorePopView.OnSendMoreItemClickListener() {
            @Override
            public void onClick(int index) {
                // isFastDoubleClick drops rapid repeat taps. Each index matches the first argument
                // of a grid entry built in initGridDatas.
                if (!Utils.isFastDoubleClick()) {
                    if (index == 0) {
                        doSendImage(root);
                    } else if (1 == index) {
                        doSendVideo();
                    } else if (2 == index) {
                        doSendCard();
                    } else if (3 == index) {
                        doSendLocation();
                    } else if (4 == index) {
                        doSendNotice();
                    } else if (5 == index) {
                        doSendSchedule();
                    } else if (6 == index) {
                        doSendArticle();
                    } else if (7 == index) {
                        doSendShare();
                    } else if (8 == index) {
                        doSendVote();
                    } else if (9 == index) {
                        doSendFile();
                    } else if (10 == index) {
                        doSendSign();
                    } else if (11 == index) {
                        doSendReport();
                    } else if (12 == index) {
                        doCamera();
                    }
                }
            }
        });

        //编辑框点击事件，为了解决用户无法键盘消失问题
        mEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the edit box collapses every panel and checkbox and shows the keyboard.
                // Returning false lets the edit box still handle the touch, for cursor placement.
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

        mSend.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // An empty string is stopped inside sendNewMessage, which shows the empty-message
                // toast.
                sendNewMessage(mEdit.getText().toString());
            }
        });

        mPullToLoadView = (PullLoadMoreLayout) root.findViewById(R.id.pullToLoadView);
        mListView = (CueListView) root.findViewById(R.id.listView);
        mListView.setDivider(null);

        // Fragment.getResources throws when the fragment is not attached to its host, hence the
        // isAdded check.
        if (isAdded()) {
            mListView.setSelector(getResources().getDrawable(R.drawable.null_selector));
        }

        // In NORMAL transcript mode, a data change scrolls to the bottom only when the last item
        // is already visible; setFragPause disables this while the page is hidden.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

        mListView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 滑动隐藏表情
                resetActionView();
                return false;
            }
        });

        mPullToLoadView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // LoadMoreMessageTask(true) may fall back to the server when the local page is
                // empty. In history mode the page size is the unread count that doLookMoreUnRead
                // stored in the pull layout's tag.
                if (hasMore || hasHttpMore) {
                    LogUtils.d(TAG, "load more");

                    int loadCount = perLoadCnt;
                    if (mLoadHttpHistoryFlag) {
                        loadCount = (int) mPullToLoadView.getTag();
                    }
                    new LoadMoreMessageTask(true).executeNew(loadCount);

                }
            }
        });



        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private static final int FLING_JUMP_HIGH_THRESHOLD = 120;
            private static final int FLING_JUMP_LOW_THRESHOLD = 80;
            private boolean dragging = false;
            private boolean mFristItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mFristItemVisible) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The unread button hides once the rows from the first visible one to the end
                // cover the unread count: with 50 rows and 12 unread, first visible 40 gives 10
                // and it stays, first visible 38 gives 12 and it hides. The new-message button
                // hides when the last row is visible, that is first plus visible equals total.
                mFristItemVisible = firstVisibleItem <= 0;

                // 有未读消息
                if (totalItemCount - firstVisibleItem >= mNoReadMessageCount
                        && mBtnNoRead.getTag() != null
                        && Boolean.TRUE == mBtnNoRead.getTag()) {
                    setUnReadBtnVisiable(false, ANIM_DURATION);
                    mNoReadMessageCount = 0;

                }
                if (Math.abs(firstVisibleItem + visibleItemCount - totalItemCount) < 1
                        && mNewMoreMessageCount>0
                        && mBtnNewMore.getTag() != null
                        && Boolean.TRUE == mBtnNewMore.getTag()){
                    setNewMoreBtnVisiable(false);
                    mNewMoreMessageCount = 0;

                }
            }
        });

        mEdit.setOnPositionChangeListener(new CustomEditText.OnPositionChangesListener() {
            @Override
            public void onUpChange() {
                // Passes the edit box's position changes to the host, which may be null.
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
            @Override
            public void onChange() {
                // A list position change is followed 100 ms later by a jump to the bottom, after
                // the layout has settled.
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
        //返回键先关闭底部弹出面板
        mEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean dealFlag = false;
                // Back is consumed only while the bottom cover has height, meaning a panel is
                // open; otherwise it returns false and the key reaches the activity.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if(mFootPopCover.getLayoutParams().height>0){
                        mEmojiPopView.dismiss();
                        mSendMorePopView.dismiss();
                        mFootPopCover.requestLayout();
                        setNewMoreBtnVisiable(false);
                        dealFlag = true;
                    }

                }
                return dealFlag;
            }
        });

        // On first creation mMessageData and mMemberMap are still null here; LoadDataTask later
        // supplies both through updateDataAndMap.
        mChatAdapter = new GroupChatMessageAdapter(mContext, mGroupModel, mMessageData, mMemberMap);
        mChatAdapter.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, mAtColor));

        mListView.setAdapter(mChatAdapter);

        mChatAdapter.setOnAudioPlayListener(new GroupChatMessageAdapter.OnAudioPlayListener() {
            @Override
            public void onPlay() {
                // Playback with the music stream at volume 0 shows the no-volume pop.
                if(noVolumeDialog!=null){
                    if(getMusicVolume()==0){//用户手机没有音量
                        noVolumeDialog.showPopupWindow(mRoot);
                    }
                }
            }
        });
        mChatAdapter.setOnReplyClickListener(new GroupChatMessageAdapter.OnReplyClickListener() {

            @Override
            public void onReply(String content) {
                // Replaces the whole input with the quoted content followed by a dashed separator
                // line and moves the cursor to the end.
                mEdit.setText("「" + content + "」\n - - - - - - - - - - - - - - -\n");
                mEdit.setSelection(mEdit.getText().length());
            }
        });

        mChatAdapter.setOnReSendClickListener(new GroupChatMessageAdapter.OnReSendClickListener() {

            @Override
            public void onReSend(final ChatMessageModel resendMsg) {

                // Resending happens only after the user confirms; the cancel button does nothing.
                DialogUtils.createNormalDialog(mContext, 0, "重发消息", "重发该消息？", "重发",
                        new DialogInterface.OnClickListener() {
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

        mChatAdapter.setOnAvatarLongClickListener(new GroupChatMessageAdapter.OnAvatarLongClickListener() {
            @Override
            public void onLongClick(String id, String oriName) {
                // Long-pressing an avatar inserts that member's @ coding at the cursor, the same
                // form insertAtMember produces.
                String atCoding = AtUtils.getTWAtCodingFromId(id, oriName);
                mEdit.insertText(atCoding);
            }
        });

        // Delayed 300 ms so the window is ready when the keyboard is requested.
        if (mShowInputSoft) {
            mEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodUtils.showInputMethod(mContext);
                }
            }, 300);
        }

        // With duration 0 the unread button is pushed 150 dp to the side at once and its tag
        // becomes false.
        setUnReadBtnVisiable(false, 0);
    }

    /**
     * Host pager; it may stay null, so the record-button handler checks it before calling
     * setCanScroll.
     */
    private CustomViewPager viewPage;

    public void setViewPage(CustomViewPager viewPage) {
        this.viewPage = viewPage;
    }

    private void doSendReport() {

        // Started without a result code. Report and sign demand cards for this group arrive
        // instead through the GROUP_COMMON_CREATE broadcast handled by mSyncReceiver.
        Intent intent = new Intent(mContext, NewGroupReportDemandActivity.class);
        intent.putExtra("group", mGroupModel);
        mContext.startActivity(intent);
    }

    private void doSendSign() {

        Intent intent = new Intent(mContext, NewGroupSignDemandActivity.class);
        intent.putExtra("group", mGroupModel);
        mContext.startActivity(intent);
    }

    private void doSendImageThink() {

        // Runs PhotoUtils.fetchLatestCameraPhoto with a 20 * 1000 window on a new thread. A photo
        // not offered before is shown as a thumbnail hint, and if that hint is still visible 10
        // seconds later it hides itself. isThinking is set inside the thread, around the lookup.
        if (!isThinking) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isThinking = true;
                    final Uri uri = PhotoUtils.fetchLatestCameraPhoto(mContext, 20 * 1000);
                    if (uri != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //表示未提示过这张照片
                                if (!uri.toString().equals(mThinkedImageUri)) {
                                    mImageSendHintRoot.setTag(uri);
                                    ImageView img = (ImageView) mImageSendHintRoot.findViewById(R.id.img);
                                    ImageLoader.getInstance().displayImage(uri.toString(), img);
                                    setSendImageHintVisiable(true);
                                    mThinkedImageUri = uri.toString();

                                    mImageSendHintRoot.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mImageSendHintRoot.getVisibility() == View.VISIBLE)
                                                mImageSendHintRoot.setVisibility(View.GONE);
                                        }
                                    }, 10 * 1000);
                                }
                            }
                        });
                    }

                    isThinking = false;
                }
            }).start();
        }

    }

    //查看最新消息
    private void doLookNewMore() {
        // dis is the number of rows past the last visible one. When there are any and new messages
        // are counted, the list jumps to the end, instantly for more than 30 rows and smoothly
        // otherwise: 25 rows with last visible 18 gives dis 7 and a smooth scroll to 25.
        int dis = mMessageData.size() - mListView.getLastVisiblePosition();
        //有跨页
        if (dis > 0 && mNewMoreMessageCount > 0) {
            int newMoreMessageIndex = mMessageData.size();
            if (newMoreMessageIndex > 30) {
                mListView.setSelection(newMoreMessageIndex);
            } else {
                mListView.smoothScrollToPosition(newMoreMessageIndex);
            }
            mNewMoreMessageCount = 0;
        }
        setNewMoreBtnVisiable(false);
    }

    /**
     * 查看未读消息。
     * 已在最顶部：从网络加载未读的历史消息
     * 否则：定位到第一条未读消息
     * */
    private void doLookMoreUnRead() {

        // dis is the number of rows from the first visible one to the end. dis >= size - 1 means
        // the first or second row is at the top. In that case the unread count becomes the next
        // page size and a refresh is started, which loads more history and flags the first unread
        // row.
        int dis = mMessageData.size() - mListView.getFirstVisiblePosition();


        //已经是最顶部
        if (dis >= mMessageData.size() - 1) {
            mPullToLoadView.setTag(mNoReadMessageCount);
            mLoadHttpHistoryFlag = true;
            mPullToLoadView.autoRefresh();
            mNoReadMessageCount = 0;

        } else {
            //有跨页
            if (mNoReadMessageCount - dis > 0) {
                // When the unread count exceeds the visible tail, the list moves to the first
                // unread row. With 40 rows, first visible 30 (dis 10) and 15 unread, it
                // smooth-scrolls to 25. If unread exceeds the row count it goes to row 0, jumping
                // instead of scrolling above 30.
                int holdSize = mMessageData.size();
                if (mNoReadMessageCount > holdSize) {
                    //超过30条直接定位，否则平滑滚动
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

    private void setUnReadBtnVisiable(boolean visiable, long duration) {
        // Slides the button horizontally: shown sits at translation 0, hidden sits 150 dp to the
        // side. Nothing runs when the button is already at the target. The tag is autoboxed
        // through Boolean.valueOf, which makes the `Boolean.TRUE ==` reference checks elsewhere
        // valid.
        float start = visiable ? PxUtils.dip2px(mContext, 150) : 0;
        float end = visiable ? 0 : PxUtils.dip2px(mContext, 150);
        if (end != mBtnNoRead.getTranslationX()) {
            startHintSwitchAnimation("translationX", start, end, mBtnNoRead, duration);
            mBtnNoRead.setTag(visiable);
        }
    }

    private void startHintSwitchAnimation(String property, float start, float end, View target, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, start, end).setDuration(duration);
        animator.start();
    }

    /***
     * 设置新消息布局可视化
     * @param visiable
     */
    private void setNewMoreBtnVisiable(boolean visiable) {

        // The view is made VISIBLE once and never hidden. Showing and hiding are a vertical slide
        // with fillAfter, so a hidden button stays VISIBLE but is drawn shifted down by its own
        // height. The tag records the state for checkNewMore and the scroll listener.
        if(mBtnNewMore.getVisibility()!=View.VISIBLE){
            mBtnNewMore.setVisibility(View.VISIBLE);
        }
        // 滑入滑出的动画
        mBtnNewMore.startAnimation(createHintSwitchAnimation(true,
                visiable));
        mBtnNewMore.setTag(visiable);
    }

    private void setSendImageHintVisiable(boolean visiable) {
        mImageSendHintRoot.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }


    /**
     * verOrhe selects a vertical slide, by the view's own height, or a horizontal one, by its
     * width. expanded slides in from offset 1.0 to 0.0, and collapsed slides out from 0.0 to 1.0,
     * over 100 ms. fillAfter keeps the end offset after the animation.
     */
    private static Animation createHintSwitchAnimation(boolean verOrhe, boolean expanded) {
        Animation animation = null;
        if (verOrhe) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, expanded ? 1.0f
                    : 0.0f, Animation.RELATIVE_TO_SELF,
                    expanded ? 0.0f : 1.0f);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, expanded ? 1.0f : 0.0f, Animation.RELATIVE_TO_SELF, expanded ? 0.0f
                    : 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        animation.setStartOffset(0);
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    private void doSendSchedule() {

        // Task creation is started without a result code. Synced tasks that list this group come
        // back through the TASK_SYNC_DONE broadcast and become cards in checkSendTaskMessage.
        Intent intent = new Intent(mContext, TaskCreateActivity.class);
        intent.putExtra("sync", false);
        intent.putExtra("come_from", 1);
        intent.putExtra("group", mGroupModel);
        startActivity(intent);

    }

    private void doSendNotice() {

        Intent intent = new Intent(mContext, RecruitArticleActivity.class);
        // Writes the static FindConstant fields before launching. The result is used only when its
        // returned groupId list contains this group.
        FindConstant.FROM_WHERE = 2;
        FindConstant.IS_ANNOUNCEMENT=true;
        intent.putExtra("groupId", mGroupModel.getId());
        intent.putExtra("groupName", mGroupModel.getName());
        startActivityForResult(intent, REQ_SEND_NOTICE);
    }

    private void doSendShare() {

        Intent intent = new Intent(mContext, RecruitActivity.class);
        FindConstant.FROM_WHERE = 3;
        intent.putExtra("groupId", mGroupModel.getId());
        intent.putExtra("groupName", mGroupModel.getName());
        startActivityForResult(intent, REQ_SEND_SHARE);
    }

    private void doSendArticle() {

        // Uses REQ_SEND_DOCUMENT, whose result branch picks the card title and theme from the
        // returned "type" extra.
        Intent intent = new Intent(mContext, NewDocumentActivity.class);
        FindConstant.FROM_WHERE = 3;
        FindConstant.IS_ANNOUNCEMENT = false;

        intent.putExtra("groupId", mGroupModel.getId());
        intent.putExtra("groupName", mGroupModel.getName());
        startActivityForResult(intent, REQ_SEND_DOCUMENT);
    }


    private void doSendVote() {
        Intent intent = new Intent(mContext, VoteCreateActivity.class);
        FindConstant.FROM_WHERE = 3;
        intent.putExtra("groupId", mGroupModel.getId());
        intent.putExtra("groupName", mGroupModel.getName());
        startActivityForResult(intent, REQ_SEND_VOTE);
    }

    private void doSendFile() {

        Intent intent=new Intent(mContext, FileSelectActivity.class);
        intent.putExtra("action", "selectFiles");
        startActivityForResult(intent, REQ_SELECT_FILES);
    }

    protected void doCamera() {
        // The photo path returned under PiC_FROM_CAMERA is sent on to ImageEditActivity, and only
        // the edited image under PiC_FROM_EDIT is sent.
        Intent intent = new Intent(mContext, TakePhotoOnlyActivity.class);
        startActivityForResult(intent, ConstantParams.PiC_FROM_CAMERA);
    }

    public void resetActionView() {
        // Collapses every bottom panel, hides the photo hint, closes the keyboard and shrinks the
        // @-me pop. Called on list touches, in doDestroy and after group updates.
        mCbEmoji.setChecked(false);
        mCbMore.setChecked(false);
        mEmojiPopView.dismiss();
        mSendMorePopView.dismiss();
        mFootPopCover.requestLayout();
        setSendImageHintVisiable(false);
        InputMethodUtils.closeInputMethod(mContext);
        mAtMePopView.shrink();
    }

    private boolean checkInViewRect(int x, int y, View view) {

        int pressX = x;
        int pressY = y;

        // Coordinates are relative to the view, as MotionEvent.getX/getY report them for its own
        // touch listener. x must lie within the width; y may extend 100 px past either edge, so a
        // 120 px tall button accepts y from -100 to 220.
        if (pressX < 0 || pressX > view.getWidth()
                || pressY < -TOUCH_OFFSET_HEIGHT || pressY > view.getHeight() + TOUCH_OFFSET_HEIGHT) {

            return false;
        }

        return true;
    }

    /**
     * 开始录音
     */
    protected void startRecord() {
        // Stops playback and any running recording first, so only one recorder is active and voice
        // playback doesn't overlap the new recording.
        initAudioFactoy();
        mAudioFactoy.stopPlayerAudio();
        mAudioFactoy.stopRecoderAudio();
        mAudioFactoy.startRecorderAudio();
    }

    private void initAudioFactoy() {

        // Created once and reused. Its callbacks may arrive off the UI thread, so every view
        // update in them is posted with runOnUiThread.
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
                            // Shows the recording pop and changes the button text to the
                            // release-to-send prompt.
                            mSpeechPopView.showAtLocation(mRoot);
                            mSpeechRoot.setText(R.string.release_to_send);
                        }
                    });
                }

                @Override
                public void onDoingRecorder(final int level, final int time) {

                    // Recordings longer than 60 are cancelled. This callback arrives off the UI
                    // thread, so the Toast is posted to the UI thread.
                    if (time > 60) {
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(mContext, "语音太长，取消发送", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // shouldSend is cleared before endRecord, so onEndRecorder discards the
                        // over-long recording.
                        shouldSend = false;
                        endRecord();
                    } else {
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Feeds the current level to the pop's volume display.
                                mSpeechPopView.setSpeechVolume(level);
                            }
                        });
                    }
                }

                @Override
                public void onEndRecorder(final AudioData data) {

                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Restores the idle UI, then sends only when release happened inside
                            // the button. The recording must report time above 1 and carry bytes;
                            // otherwise a "too short" toast appears. A cancelled recording shows
                            // nothing.
                            mSpeechPopView.dismiss();
                            mSpeechRoot.setText(R.string.press_to_speak);
                            if (shouldSend) {

                                if (data.getTime() > 1 && data.mAduioBytes != null) {
                                    sendAudioMessage(data);
                                } else {
                                    Toast.makeText(mContext, "录音时间太短", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 发送音频
     * @param data
     */
    protected void sendAudioMessage(AudioData data) {

        // Writes the recording to a new .spx file named after the current time in the audio cache
        // directory. If writing fails the method returns without sending; otherwise the path is
        // sent as an audio message (type 3) with the duration as its size info.
        File path = StorageUtils.getIndividualCacheDirectory(mContext, "audio");
        String fileName = System.currentTimeMillis() + ".spx";
        File audioFile = new File(path, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(audioFile);
            out.write(data.mAduioBytes);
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

        sendNewMessage(audioFile.getAbsolutePath(), data.getTime(), 3, null);
    }

    /**
     * 停止录音
     */
    private void endRecord() {
        // Makes sure the factory exists even if release arrives without a prior start.
        initAudioFactoy();
        mAudioFactoy.stopRecoderAudio();
    }

    /** 从服务器加载历史消息 **/
    private void httpGetMoreMessages(String lastChatId,final int count,boolean isAsyncHttp) {

        // Requests up to count history rows. chatId is sent only when an anchor id exists; without
        // one the request has no anchor, which is how the newest message is fetched for an empty
        // chat.
        String url = URLList.getFullUrl("/histroy/group.json");
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("groupId", mGroupId);
        params.put("userId", mUserId);
        if(!TextUtils.isEmpty(lastChatId)){
            params.put("chatId", lastChatId);
        }

        params.put("count", count);
        params.put("isOldVersion", 0);
        // The caller passes isAsyncHttp, and it is passed on to the stranger-member lookup as
        // well.
        XHttpClient.get(url, params, isAsyncHttp, new XHttpHandler(mContext, false, null, true) {

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);

                JSONObject payload = null;
                try {
                    // A payload is used only when "code" is "SUCCESS"; unparsable JSON leaves it
                    // null.
                    JSONObject response = new JSONObject(responseBody);
                    JSONObject payString = response.optJSONObject("payload");
                    if (response.optString("code").equals("SUCCESS")) {
                        payload = payString;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Without a payload the load ends, the guard is cleared and the refresh indicator
                // stops; hasHttpMore stays true, so a later pull tries again.
                if (payload == null) {
                    isLoading = false;
                    viewHandler.obtainMessage(HEADER_ADD).sendToTarget();
                }
                if (payload != null) {
                    Gson gson=new Gson();
                    List<IMChatModel> list = null;
                    // A missing "result" object ends server history. A missing "dialogArray" gives
                    // a null list, which below also ends server history.
                    JSONObject jsonObject=payload.optJSONObject("result");
                    if(null==jsonObject){
                        hasHttpMore = false;
                    }else{
                        Type listType = new TypeToken<List<IMChatModel>>(){}.getType();
                        JSONArray array = jsonObject.optJSONArray("dialogArray");
                        if(null==array){
                            list=null;
                        }else{
                            list=gson.fromJson(array.toString(), listType);
                        }
                    }
                    if (null!=list) {
                        // Server rows are converted and stored in the database. The reload below
                        // then reads them back through LoadMoreMessageTask(false), which can't
                        // call the server again, so there is no loop.
                        List<ChatMessageModel> ms = MessageHelper.imChatModel2MessageModes(list, mUserId);
                        messageDB.openDatabase();
                        messageDB.getChatDao().insertMessages(ms);
                        messageDB.closeDatabase();

                        if (list.size() == 0) {
                            hasHttpMore = false;
                        }else{
                            // Senders not yet known locally are fetched first and the reload runs
                            // in that callback; the return skips the direct reload below so the
                            // page is loaded once.
                            Set<String> ids=MessageHelper.getInvisibaleMessageMemberIds(ms,mContext);
                            if(!ids.isEmpty()){
                                MessageHelper.getStrangeMembers(mContext, mUserId,ids,isAsyncHttp,false,new HttpDataHelper.HttpGetDataListener(){

                                    @Override
                                    public void getData() {
                                        isLoading=false;
                                        new LoadMoreMessageTask(false).executeNew(count);
                                    }

                                });
                                return;
                            }
                        }
                    } else {
                        hasHttpMore = false;
                    }

                    isLoading = false;
                    new LoadMoreMessageTask(false).executeNew(count);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                // A failed request clears the guard and stops the indicator but leaves hasHttpMore
                // unchanged.
                isLoading = false;
                viewHandler.obtainMessage(HEADER_ADD).sendToTarget();
            }
        });


    }

    // 加载更早的消息，本地没有时转向服务器
    public class LoadMoreMessageTask extends AsyncTask<Integer,Void,Boolean> {
        /**
         * Id of the oldest loaded row, captured on the UI thread; older messages are queried
         * before it.
         */
        private String lastMessageId;
        /**
         * Keeps the list anchored on the row that was on top before the page was prepended. In
         * touch mode the selected position is -1, so for a 20-row page it becomes -1 + 21 = 20,
         * the index of the former first row.
         */
        private int currentSelectPosition;
        List<ChatMessageModel> getMoreData;
        /**
         * True only for user-started loads, allowing an empty local page to fall back to the
         * server.
         */
        private final boolean noMoretoHttp;
        /**
         * Page size taken from the first execute argument.
         */
        private int loadCount;


        public LoadMoreMessageTask(boolean noMoretoHttp){
            this.noMoretoHttp=noMoretoHttp;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the list state is read before the background query.
            currentSelectPosition = mListView.getSelectedItemPosition();
            lastMessageId = mMessageData.isEmpty() ? null : mMessageData.get(0).getMessageId();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean resultFlag=false;
            // When a load is already running this returns false and onPostExecute does nothing;
            // the running load stops the indicator.
            if(isLoading){
                resultFlag=false;
            }else{

                isLoading = true;
                messageDB.openDatabase();
                loadCount =params[0] ;
                // Reads up to loadCount messages older than lastMessageId from the database.
                getMoreData = messageDB.getChatDao().getMessageByGroupId(mContext,
                        mGroupId, lastMessageId,
                        loadCount);
                messageDB.closeDatabase();

                currentSelectPosition += getMoreData.size()+1;

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // An empty local page with fallback allowed and server history left posts
                // LOAD_MORE and returns false with isLoading still set. httpGetMoreMessages clears
                // it before the reload.
                if (getMoreData.size()==0&& noMoretoHttp&&hasHttpMore) {
                    String lastChatId=null;
                    if(!mMessageData.isEmpty()){
                        lastChatId=mMessageData.get(0).getMessageId();
                    }
                    viewHandler.obtainMessage(LOAD_MORE,loadCount,0,lastChatId).sendToTarget();
                } else {
                    resultFlag= true;
                }
            }

            return resultFlag;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            if (aBoolean) {
                // Removing the page's rows first keeps rows already in the list from appearing
                // twice after prepending.
                mMessageData.removeAll(getMoreData);
                mMessageData.addAll(0,getMoreData);
                // In history mode the row where unread messages begin is flagged: a 20-row page
                // loaded for 15 unread flags index 5, and 25 unread with only 20 rows flags index
                // 0.
                if(mLoadHttpHistoryFlag){
                    int hintNewIndex = -1;
                    int size=getMoreData.size();
                    if (loadCount>= size) {
                        hintNewIndex = 0;
                    } else if (loadCount > 0) {
                        hintNewIndex = size - loadCount;
                    }

                    if (hintNewIndex >= 0 && size >= hintNewIndex + 1) {
                        mMessageData.get(hintNewIndex).setHintNewFlag(true);
                    }

                    mLoadHttpHistoryFlag=false;
                }
                mChatAdapter.notifyDataSetChanged();

                // Keeps the former top row in place after the page is inserted above it.
                mListView.setSelection(currentSelectPosition);
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after layout. An empty page with no server history left disables
                        // pulling; a non-empty page only ends the indicator.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消监听
        SocketHelper.unRegister(mSocketHanlder);
        mContext.unregisterReceiver(mGroupReceiver);
        mContext.unregisterReceiver(mSyncReceiver);
        SharedHelper.setUserExpressions(mContext,userEexpressions);

        doDestroy();
    }

    private void doDestroy() {
        String draft = mEdit.getText().toString();
        // The draft is written only when it differs from the restored or last saved text. An empty
        // draft removes the stored one, and the message broadcast lets session views pick up the
        // change.
        if (!StringUtils.isEqual(draft, mDraft)) {
            //记录草稿
            if (TextUtils.isEmpty(draft)) {
                SharedUtils.removeGroupChat(mContext, mGroupId);
            } else {
                SharedUtils.setGroupChat(mContext, mGroupId, draft);
                mDraft = draft;
            }
            //发送广播消息，会话可见
            mContext.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE));
        }
        resetActionView();
    }


    /**
     * Broadcasts a MESSAGE_BACK event with the message id and the display name of its sender.
     */
    private void sendMessageBackBroadCast(final String messageId, String sendName) {

        Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_MESSAGE_BACK);
        it.putExtra("messageId", messageId);
        it.putExtra("senderName", sendName);
        mContext.sendBroadcast(it);

    }

    /** 初始化socket **/
    private void initSo() {
        // Socket callbacks may run off the UI thread; each path below posts its list changes with
        // runOnUiThread.
        mSocketHanlder = new ISocketHandler() {

            @Override
            public void onReceiveMessage(final ChatMessageModel model) {

                if (model != null) {

                    // Content type 7 doesn't add a row. The broadcast names the sender "你" when it
                    // is the current user; for others it is sent only when the adapter knows the
                    // member.
                    if(model.getContentType() == 7){
                        if(mUserId.equals(model.getSenderId())){
                            sendMessageBackBroadCast(model.getMessageId(),"你");

                        }else{
                            if(mChatAdapter != null){
                                MemberModel mModel = mChatAdapter.getMember(model.getSenderId());
                                if(mModel != null){
                                    sendMessageBackBroadCast(model.getMessageId(),mModel.getName());

                                }

                            }
                        }
                    }

                    receiveGroupMessage(model);
                }

            }

            @Override
            public void onCallBackSendMsg(final ChatMessageModel message,Object extra, final boolean success) {
                //发送结果回执
                if (message != null) {
                    // Send acknowledgements go to receiveCallback; receipts without a message id
                    // are ignored below.
                    receiveCallback(message, extra, success);
                }
            }

            @Override
            public void onCallBackReceiptMsg(final int type, final String msgId,
                                             final boolean all, String extra) {
                //已读状态回执
                if (!TextUtils.isEmpty(msgId)) {
                    receiptCallback(type,msgId,all);
                }
            }

        };

        SocketHelper.register(mSocketHanlder);

    }

    protected void receiptCallback(final int state,final String msgId, final boolean all) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without all, only the matching message gets the state. With all, every own
                // message whose id is lexicographically not greater than msgId under
                // String.compareTo gets it.
                if (!all) {
                    for (ChatMessageModel m : mMessageData) {
                        if (msgId.equals(m.getMessageId())) {
                            m.setSendState(state);
                            break;
                        }
                    }
                } else {
                    for (ChatMessageModel m : mMessageData) {
                        if (mUserId.equals(m.getSenderId())) {
                            if (msgId.compareTo(m.getMessageId()) >= 0) {
                                m.setSendState(state);
                            }
                        }
                    }
                }
                mChatAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 群聊天消息收到
     *
     * @param model
     */
    private void receiveGroupMessage(final ChatMessageModel model) {
        final String groupId = model.getSessionId();
        // Messages for other sessions are ignored. The read receipt goes out at once, from the
        // socket thread, only while the fragment is resumed and not paused by the host.
        if (!TextUtils.isEmpty(groupId) && groupId.equals(mGroupId)) {
            //发送已读回执
            if (isResumed() && !mFragPause) {
                MessageHelper.sendOKReadGroupMessage(false, model.getMessageId(), model.getSenderId(), mGroupId);
            }

            //在UI线程更新列表
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While visible, or for type 7, the whole group is marked read in the
                    // database; otherwise the unread counter grows so checkUnRead can show the
                    // hint later.
                    if (isResumed() || 7 ==model.getContentType() ) {
                        messageDB.openDatabase();

                        messageDB.readMessage(mContext, mLoginModel.getId(), ReadDeleteHelper.MSG_TYPE_GROUP, mGroupId);
                        messageDB.closeDatabase();
                    } else {
                        mNoReadMessageCount ++;
                    }

                    // Type 7 changes the content type of the already loaded row with the same id.
                    // Other types are appended unless an equal row is already present.
                    if(7 ==model.getContentType()){
                        for (ChatMessageModel mm : mMessageData) {
                            if(mm.getMessageId().equals(model.getMessageId())){
                                mm.setContentType(7);
                                break;
                            }
                        }
                    }else{
                        if(!mMessageData.contains(model)){
                            mMessageData.add(model);
                            if(Boolean.TRUE == mBtnNoRead.getTag()){
                                mNoReadMessageCount++;
                            }
                        }
                    }


                    mChatAdapter.notifyDataSetChanged();

                    // Unread incoming rows bump the new-message count after layout, notify the
                    // host, and let checkNewMore decide whether the button shows.
                    if(7 != model.getContentType() && model.getRead()==0){
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mNewMoreMessageCount++;
                                if (null !=mNoReadHintListener) {
                                    mNoReadHintListener.onHint(mNewMoreMessageCount);
                                }
                                checkNewMore();
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * 回执事件
     *
     * @param msg 回执消息
     * @param obj 附加数据
     * @param sendSuccess 是否发送成功
     */
    private void receiveCallback(final ChatMessageModel msg, Object obj, final boolean sendSuccess) {
        final int revokeType=msg.getRevokeType();
        // A non-zero revoke type ends the adapter's progress dialog, and type 2 also shows a
        // failure toast.
        if(revokeType!=0){//撤回状态（0-无效（默认），1-操作成功，2-操作失败）
            if(mChatAdapter!=null){
                mChatAdapter.dismissProgressDialog();
            }

            if(revokeType==2){
                ToastUtils.show(mContext, "消息撤回失败，请重试", Toast.LENGTH_SHORT);
            }
        }
        String serialNum = "" + msg.getTimeStamp();
        ChatMessageModel m = null;

        // Acknowledgements are matched by the decimal string of the timestamp. Resent and
        // offline-created messages are never put into mSendMap, so they are found by scanning
        // mMessageData instead.
        if (!mSendMap.containsKey(serialNum)) {
            for (ChatMessageModel temp : mMessageData) {
                if ((serialNum).equals("" + temp.getTimeStamp())) {
                    m = temp;
                    break;
                }
            }
        } else {
            m = mSendMap.get(serialNum);
        }

        if (m != null) {

            final ChatMessageModel model = m;
            // The id assigned on send is replaced by the id in the acknowledgement.
            model.setMessageId(msg.getMessageId());

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mMessageData.contains(model)) {
                        // A failed plain send marks the row failed (-1); success, and any revoke
                        // acknowledgement, marks it sent (1).
                        if (!sendSuccess && revokeType==0) { //发送失败
                            model.setSendSuccess(-1);
                        } else {
                            model.setSendSuccess(1);
                        }
                        mChatAdapter.notifyDataSetChanged();
                    }
                }
            });

            if (sendSuccess) {
                // The entry stays on failure so that a later acknowledgement for a retry can still
                // find it.
                mSendMap.remove(serialNum);
            }
        }
    }

    /**
     * 重发消息
     * @param msg
     */
    public void reSendMessage(final ChatMessageModel msg) {

        // Works only for a message still pending in mSendMap or still in the list. The original
        // timestamp is kept, since it is the key acknowledgements are matched by. Only the send
        // time is renewed, and the state is reset to pending or failed depending on the network.
        if (msg != null) {

            if (TextUtils.isEmpty(msg.getContent())) {//说明为空时候的处理
                Toast.makeText(mContext, "消息不得为空",
                        Toast.LENGTH_SHORT).show();
            } else {
                ChatMessageModel mapModel = mSendMap.get("" + msg.getTimeStamp());
                if (mapModel != null || mMessageData.contains(msg)) {

                    String s1 = "" + msg.getTimeStamp();
                    msg.setSendTime(System.currentTimeMillis());

                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        msg.setSendSuccess(0);
                    } else {
                        msg.setSendSuccess(-1);
                    }

                    mChatAdapter.notifyDataSetChanged();

                    String groupNickName = mGroupModel.getName();
                    String sendNickName = mLoginModel.getName();

                    messageDB.openDatabase();
                    messageDB.getChatDao().updateOrInsertMessage(msg);
                    messageDB.closeDatabase();

                    if(msg.getSendSuccess() != -1){
                        // genExplicitLinkMessage returning false sends at once; returning true
                        // leaves sending to its onGetData callback. The last sendMessage argument
                        // is true here and false for new messages.
                        if(!MessageHelper.genExplicitLinkMessage(mContext, true, mUserId, msg, new MessageHelper.OnGetExplicitLinkDataListener() {
                            @Override
                            public void onGetData(String uuid, MessageBase m) {

                                mChatAdapter.notifyDataSetChanged();
                                SocketHelper.sendMessage(msg, sendNickName, groupNickName, false,true);
                            }
                        })){
                            SocketHelper.sendMessage(msg, sendNickName, groupNickName, false,true);
                        }
                    }

                }
            }
        }
    }

    public void sendNewMessage(String content) {
        // Plain input is sent as content type 1 through the four-argument overload.
        sendNewMessage(content, 0, 1, null);
    }
    /**
     * Same flow as the five-argument overload below, but it also records whether the original
     * image was chosen (imgOri 1 or 0) and sets no video thumbnail; onActivityResult uses it for
     * album images.
     */
    public void sendNewMessage(String content, int time, int type, boolean isOriginal, String fileName) {
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(mContext, "消息不得为空",
                            Toast.LENGTH_SHORT).show();
        } else {
            // The first send of this fragment stamps the group's last-operate time and broadcasts
            // a group update; later sends skip it.
            if (!updateGroupLastOperTime) {//更新群组最后操作时间（只执行一次）
                GroupDBHelper groupDb = GroupDBHelper.getInstance();
                groupDb.openDatabase();
                groupDb.updateGroupLastOperate(mGroupId,
                        System.currentTimeMillis());
                groupDb.closeDatabase();

                mContext.sendBroadcast(new Intent(
                        MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP));
                updateGroupLastOperTime = true;
            }

            ChatMessageModel model = new ChatMessageModel();
            try {
                long sendTime = System.currentTimeMillis();
                String s = "" + sendTime;
                model.setImgOri(isOriginal?1:0);
                model.setContentType(type);
                model.setContent(content);
                model.setRead(1);
                model.setSenderId(mUserId);
                model.setTimeStamp(sendTime);
                model.setSendTime(sendTime);
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    model.setSendSuccess(0);
                } else {
                    model.setSendSuccess(-1);
                }
                //@强制已读
                String ids = AtUtils.getAtIds(model.getContent());
                if (!TextUtils.isEmpty(ids)) {
                    model.setForcedReadFlag(1);
                    model.setForcedReadObject(ids);
                }

                if (time != 0) {
                    model.setSizeInfo(time);
                }
                if (2 == type || 3 == type || 4 == type) { // 图片 语音 视频
                    model.setLocalFileName(content);
                }
                if(6==type){ // 文件
                    model.setLocalFileName(fileName);
                }
                model.setMessageId(MessageHelper.getDbIncreaseMessageId(mContext, 1));
                model.setSessionId(mGroupId);
                model.setType(MessageBase.TYPE_GROUP);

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
                String groupNickName = mGroupModel.getName();
                String sendNickName = mLoginModel.getName();

                messageDB.openDatabase();
                messageDB.getChatDao().updateOrInsertMessage(model);
                messageDB.closeDatabase();
                mEdit.setText("");

                if (model.getSendSuccess() != -1) {//成功状态0
                    mSendMap.put(s, model);
                    if (!MessageHelper.genExplicitLinkMessage(mContext, true, mUserId, model, new MessageHelper.OnGetExplicitLinkDataListener() {
                        @Override
                        public void onGetData(String uuid, MessageBase m) {
                            mChatAdapter.notifyDataSetChanged();
                            SocketHelper.sendMessage(model, sendNickName, groupNickName, false,false);
                        }
                    })) {
                        SocketHelper.sendMessage(model, sendNickName, groupNickName, false,false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "发送消息出错",
                                Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void sendNewMessage(String content, int time, int type,String fileName) {
        sendNewMessage(content, time, type,fileName,null);
    }

    /*制作新消息*/
    public void sendNewMessage(String content, int time, int type,String fileName,String thumbUrl) {
        // Builds a new outgoing row, appends it and refreshes the list before the database write,
        // persists it, clears the input and, when the network is available, registers it in
        // mSendMap and pushes it through the socket. Any exception shows a send-error toast. Types
        // here: 1 text, 2 image, 3 audio, 4 video, 5 card, 6 file.
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(mContext, "消息不得为空",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (!updateGroupLastOperTime) {//更新群组最后操作时间（只执行一次）
                GroupDBHelper groupDb = GroupDBHelper.getInstance();
                groupDb.openDatabase();
                groupDb.updateGroupLastOperate(mGroupId,
                        System.currentTimeMillis());
                groupDb.closeDatabase();

                mContext.sendBroadcast(new Intent(
                        MyBroadcastIntent.BROADCAST_INTENT_FILTER_GROUP));
                updateGroupLastOperTime = true;
            }

            ChatMessageModel model = new ChatMessageModel();
            try {
                long sendTime = System.currentTimeMillis();
                // The send timestamp as a decimal string is the mSendMap key that receiveCallback
                // matches.
                String s = "" + sendTime;

                model.setContentType(type);
                model.setContent(content);
                model.setRead(1);
                model.setSenderId(mUserId);
                model.setTimeStamp(sendTime);
                model.setSendTime(sendTime);
                model.setVideoThumbUrl(thumbUrl);
                // Without a network the row is created already failed (-1) and is not sent; it can
                // be resent later from the adapter.
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    model.setSendSuccess(0);
                } else {
                    model.setSendSuccess(-1);
                }
                //@强制已读
                String ids = AtUtils.getAtIds(model.getContent());
                // Any @ ids in the content mark the message as forced-read for those ids.
                if (!TextUtils.isEmpty(ids)) {
                    model.setForcedReadFlag(1);
                    model.setForcedReadObject(ids);
                }

                // For audio the duration arrives in time and is stored as size info; 0 leaves it
                // unset.
                if (time != 0) {
                    model.setSizeInfo(time);
                }
                // For image, audio and video the content itself is the local path. For files (6)
                // the display name passed in is stored instead.
                if (2 == type || 3 == type || 4 == type) {
                    model.setLocalFileName(content);
                }
                if(6==type){
                    model.setLocalFileName(fileName);
                }
                // A local incremental id; the acknowledgement replaces it in receiveCallback.
                model.setMessageId(MessageHelper.getDbIncreaseMessageId(mContext, 1));
                model.setSessionId(mGroupId);
                model.setType(MessageBase.TYPE_GROUP);

                mMessageData.add(model);
                mChatAdapter.notifyDataSetChanged();

                // While the unread button is showing, own sends also count, keeping its target row
                // aligned with the growing list.
                if (Boolean.TRUE == mBtnNoRead.getTag()) {
                    mNoReadMessageCount++;
                }

                // Scrolls 100 ms later, after the list has laid out the new row.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                }, 100);
                String groupNickName = mGroupModel.getName();
                String sendNickName = mLoginModel.getName();

                messageDB.openDatabase();
                messageDB.getChatDao().updateOrInsertMessage(model);
                messageDB.closeDatabase();
                // Clears the input for every send type, so typed text is also cleared when an
                // image or file goes out.
                mEdit.setText("");

                // Only messages created online are tracked for acknowledgement and pushed through
                // the socket.
                if (model.getSendSuccess() != -1) {//成功状态0
                    mSendMap.put(s, model);
                    if (!MessageHelper.genExplicitLinkMessage(mContext, true, mUserId, model, new MessageHelper.OnGetExplicitLinkDataListener() {
                        @Override
                        public void onGetData(String uuid, MessageBase m) {
                            mChatAdapter.notifyDataSetChanged();
                            SocketHelper.sendMessage(model, sendNickName, groupNickName, false,false);
                        }
                    })) {
                        SocketHelper.sendMessage(model, sendNickName, groupNickName, false,false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "发送消息出错",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检测未读消息
     */
    private synchronized void checkUnRead() {
        // Runs only while the unread button is hidden. It shows the count when the unread rows
        // reach above the first visible row: with 30 rows and first visible 20 (dis 10), 12 unread
        // shows the button; 8 unread hides it and resets the count to 0.
        if (Boolean.TRUE != mBtnNoRead.getTag()) {
            if (mNoReadMessageCount > 0) {
                int dis = mMessageData.size() - mListView.getFirstVisiblePosition();
                if (mNoReadMessageCount - dis > 0) {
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
     * 新消息加载后
     * 设置新消息布局数字，若最后可见，不处理
     */
    private void checkNewMore() {
        // When the last row is off screen and new messages are counted, the button slides in
        // unless already shown, and its text caps at "99+", so 150 reads "99+". With the last row
        // visible the count resets to 0.
        int v=mListView.getLastVisiblePosition();
        if (v<mMessageData.size()-1&&mNewMoreMessageCount>0) {
            if  (mBtnNewMore.getTag() == null) {
                setNewMoreBtnVisiable(true);
            } else if(Boolean.FALSE == mBtnNewMore.getTag()){
                setNewMoreBtnVisiable(true);
            }
            String newMoreDesc = mNewMoreMessageCount > 99 ? "99+" : mNewMoreMessageCount + "";
            mNewMoreTextView.setText(newMoreDesc);

        } else {
            mNewMoreMessageCount =0;
        }

    }


    /**
     * Reads this group's @ records on a background thread and fills the sender avatar and name for
     * type-0 records from the adapter's member map before the pop is updated.
     */
    private class LoadAtTask extends AsyncTask<Void, Void, Boolean>{

        List<GroupAtModel> atData = null;

        public LoadAtTask(){}

        @Override
        protected Boolean doInBackground(Void... params) {
            AtDBHelper atDBHelper = AtDBHelper.getInstance();

            atDBHelper.openDatabase();
            atData = atDBHelper.getGroupAtModelList(mGroupId);
            atDBHelper.closeDatabase();
            //设置头像和姓名
            for (GroupAtModel model : atData) {
                if (model.getType() == 0) {
                    MemberModel member = mChatAdapter.getMember(model.getSenderId());
                    if (member != null) {
                        model.setSenderAvatar(member.getAvatar());
                        model.setSenderName(member.getName());
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                mAtMePopView.updateData(atData);
            }
        }
    }

    /**
     * Loads or reloads the local message window. init controls first-load work (draft,
     * positioning, unread check, server fetch when empty); initData controls socket
     * re-registration.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean>{

        boolean loadLocalData = true;
        int initIndex = -1;
        boolean init;
        boolean initData;
        List<ChatMessageModel> oldData;
        List<ChatMessageModel> oldSnapshot;

        public LoadDataTask(boolean init, boolean initData){
            this.init = init;
            this.initData = initData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Keeps both the old list object and a copy of its contents. Rows appended to the old
            // object while the background load ran can then be carried over: snapshot [a,b], c
            // sent meanwhile, new list [a,b] → c is appended.
            oldData = mMessageData;
            oldSnapshot = new ArrayList<ChatMessageModel>(mMessageData);
            // A group with delete flag 1 shows the leave dialog and loads nothing.
            if (mGroupModel == null) {
                loadLocalData = false;
            } else if (mGroupModel.getDelete() == 1) {
                showDialog("提示", mContext.getString(R.string.group_delete_hint));
                loadLocalData = false;
            } else {
                loadLocalData = true;
            }
            if (init) {
                // Until onPostExecute sets it again, typing an '@' won't open the member picker.
                mMessageInited = false;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean resultFlag;
            if (loadLocalData) {
                // initMessage replaces mMessageData on this background thread and returns the jump
                // index.
                initIndex = initMessage(false);
                resultFlag = true;
            } else {
                // With no group, the group is fetched from the server; the reply triggers getData
                // and a second load.
                if (init) {
                    //本地没有群组资料，从服务器获取后回调getData
                    HttpDataHelper.httpGetGroupsByIdUpdateDates(true, CommonGroupChatFragment.this, true,
                            mContext, mUserId, mGroupId + "=0");
                }
                resultFlag = false;
            }
            return resultFlag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                for (ChatMessageModel m : oldData) {
                    if (!oldSnapshot.contains(m) && !mMessageData.contains(m)) {
                        mMessageData.add(m);
                    }
                }
                // The adapter receives the new list object and the member map.
                mChatAdapter.updateDataAndMap(mGroupModel, mMessageData, mMemberMap);
                if (initData) {
                    SocketHelper.unRegister(mSocketHanlder);
                    initSo();
                }
                if (init) {
                    if (mMessageData.size() < initLoadCnt) {
                    }
                    restoreDraft();
                    // initIndex counts back from the end: with 30 rows and index 5 the list
                    // selects position 25, 100 ms later once the rows are laid out.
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
                    // Runs after layout so the first visible position used by checkUnRead is
                    // valid.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            checkUnRead();
                        }
                    });
                    mMessageInited = true;
                    // With no local messages the newest one is fetched from the server; it is
                    // stored and then shown through LoadMoreMessageTask.
                    if (mMessageData.isEmpty()) {
                        //本地无消息时从服务器拉取最新一条
                        httpGetMoreMessages("", 1, true);
                    }
                }
                // Each successful load refreshes the @-me pop.
                new LoadAtTask().executeNew();
            }
        }
    }

    /**
     * 加载本地消息
     * @return 指定消息的位置索引，没有则为-1
     */
    private int initMessage(boolean initData) {
        // The window size is the largest of initLoadCnt, the session's unread count and the target
        // message's index: unread 25 with index 40 loads 40. Every message of the group is then
        // marked read in the database.
        int initIndex = -1;
        if (null == mMemberMap) {
            mMemberMap = new HashMap<String, MemberModel>();
        }

        SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
        sessionDBHelper.openDatabase();

        mNoReadMessageCount = (int)sessionDBHelper.getSessionNoCount(new MSessionKey(MessageBase.TYPE_GROUP, mGroupId));

        sessionDBHelper.closeDatabase();
        messageDB.openDatabase();
        //加载历史数据，未读数多于默认条数时全部加载
        int loadCnt = initLoadCnt;
        if (mNoReadMessageCount > loadCnt) {
            loadCnt = mNoReadMessageCount;
        }

        if (!TextUtils.isEmpty(mInitSelectMessageId)) {
            initIndex = (int) messageDB.getChatDao().getMessageLevelIndex(MessageBase.TYPE_GROUP, mGroupId, mInitSelectMessageId);
            if (initIndex > loadCnt) {
                loadCnt = initIndex;
            }
        }

        mMessageData = messageDB.getChatDao().getMessageByGroupId(mContext, mGroupId, loadCnt);
        //执行一次所有消息已读
        messageDB.readMessage(mContext, mLoginModel.getId(), ReadDeleteHelper.MSG_TYPE_GROUP, mGroupId);
        messageDB.closeDatabase();

        //设置新消息标志tag
        int size=mMessageData.size();
        // Flags the first unread row: 10 rows with 3 unread flags index 7, and 12 unread with only
        // 10 rows flags index 0.
        int hintNewIndex = -1;
        if (mNoReadMessageCount >= size) {
            hintNewIndex = 0;
        } else if (mNoReadMessageCount > 0) {
            hintNewIndex = size - mNoReadMessageCount;
        }


        if (hintNewIndex >= 0 && size >= hintNewIndex + 1) {
            mMessageData.get(hintNewIndex).setHintNewFlag(true);
        }

        return initIndex;
    }

    private void postAtSelect(final String messageId, long delay) {
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Looks for the message among loaded rows. When found, it is selected and, 100 ms
                // later, highlighted through the adapter. When not found, the message scan screen
                // opens on it, which requires the host activity to be a BaseActionBarActivity.
                if (mMessageData == null || TextUtils.isEmpty(messageId)) return;

                int size = mMessageData.size();

                int selectIndex = -1;

                for (int i=0; i < size; i++){
                    ChatMessageModel model = mMessageData.get(i);
                    if (messageId.equals(model.getMessageId())){
                        selectIndex = i;
                        break;
                    }
                }

                if(selectIndex != -1){
                    final int index = selectIndex;
                    mListView.setSelection(selectIndex);
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mChatAdapter.setSelectedItem(index);
                        }
                    }, 100);
                }else{
                    Intent intent = new Intent(mContext, ChatMessageScanActivity.class);
                    intent.putExtra("sessionId", mGroupModel.getId());
                    intent.putExtra("sessionName", mGroupModel.getName());
                    intent.putExtra("sessionType", "2");
                    intent.putExtra("targetMessageId", messageId);
                    ((BaseActionBarActivity) getActivity()).startActivityForFinishResult(intent);
                }

            }
        }, delay);
    }

    /**
     * 发送群消息已读回执
     */
    private void doSendOkReadMessages(String okRead) {
        // A group-wide receipt for everything up to okRead, with no single sender.
        MessageHelper.sendOKReadGroupMessage(true, okRead, null, mGroupId);
    }

    @Override
    public void onResume() {
        // SocketHelper.mChatId names the visible session so incoming socket messages for it skip
        // notifications; doOnPause clears it. Pending notifications are cleared on each resume.
        super.onResume();
        String lastNotifId = NotificationHelper.lastNotifId;
        String currentNotifId = NotificationHelper.getTypeId(mGroupId, NotificationHelper.TYPE_GROUP);
        //当前SESSION进入可见默认SOCKET不用通知
        SocketHelper.mChatId = currentNotifId;

        NotificationHelper.clear(mContext);

        // While visible and unpaused with unread messages, a read receipt goes out for the newest
        // local message id, falling back to the id stored for the session when the message table
        // has none.
        if (isResumed() && !mFragPause) {
            messageDB.openDatabase();
            String lastId = messageDB.getChatDao().getLastMessageIdByGroupId(mGroupId);
            messageDB.closeDatabase();
            if (TextUtils.isEmpty(lastId)) {
                //如果会话为空值，去会话记录中去查找
                SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                sessionDBHelper.openDatabase();
                lastId = sessionDBHelper.getLastMessageId(new MSessionKey(MessageBase.TYPE_GROUP, mGroupId));
                sessionDBHelper.closeDatabase();
            }

            if (mNoReadMessageCount > 0) {
                doSendOkReadMessages(lastId);
            }
        }

        if (mNoReadMessageCount > 0) {
            messageDB.openDatabase();
            messageDB.readMessage(mContext, mLoginModel.getId(), ReadDeleteHelper.MSG_TYPE_GROUP, mGroupId);
            messageDB.closeDatabase();
        }

        //非首次进入时检查未读
        if (mIsFirstResumed) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    checkUnRead();
                }
            });
        }

        mIsFirstResumed = true;
        //注册监听
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public void onPause() {
        super.onPause();

        // doOnPause runs before the sensor is released so routing changes stop with playback.
        doOnPause();
        //取消监听
        mSensorManager.unregisterListener(this);


    }

    private void doOnPause() {

        //释放正在播放的音频
        SocketHelper.mChatId = null;
        AudioFactory.newInstance(mContext).stopPlayerAudio();
        if(!isExitGroup){
            MSessionKey key=new MSessionKey(MessageBase.TYPE_GROUP, mGroupId);
            MessageHelper.readSession(mContext, key);
            Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
            it.putExtra("type", MessageBase.TYPE_GROUP);
            it.putExtra("id", mGroupId);
            mContext.sendBroadcast(it);

            sendMessageSession(key);
        }
        setSendImageHintVisiable(false);

    }

    /**
     * Broadcasts a session list holding just this key with the atMe flag set.
     */
    public void sendMessageSession(MSessionKey sessionKey) {
        ArrayList<MSessionKey> sessionKeyArrayList=new ArrayList<>();
        sessionKeyArrayList.add(sessionKey);
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
        intent.putExtra("atMe", true);
        intent.putParcelableArrayListExtra("sessionList", sessionKeyArrayList);
        mContext.sendBroadcast(intent);
    }


    public void scrollToBottom() {
        // Passes the list size, one past the last message index, to setSelection.
        if (mMessageData != null) {
            int size = mMessageData.size();
            mListView.setSelection(size);
        }
    }

    private void scrollToSelection(int position) {
        if (mMessageData == null) return;

        // Scrolls smoothly when the target is visible or fewer than 5 rows outside the visible
        // range; otherwise jumps. With rows 10 to 20 visible, 7 scrolls and 3 jumps.
        boolean doSmooth = false;

        int firstIndex = mListView.getFirstVisiblePosition();
        int lastIndex = mListView.getLastVisiblePosition();

        if (position > firstIndex && position < lastIndex) {
            doSmooth = true;
        } else {
            if (position <= firstIndex) {
                if ((firstIndex - position) < 5) {
                    doSmooth = true;
                } else {
                    doSmooth = false;
                }
            } else if (position >= lastIndex) {
                if ((position - lastIndex) < 5) {
                    doSmooth = true;
                } else {
                    doSmooth = false;
                }
            }
        }

        if (doSmooth) {
            mListView.smoothScrollToPosition(position);
        } else {
            mListView.setSelection(position);
        }
    }

    private final BroadcastReceiver mGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final android.content.Context context, Intent intent) {
            // @ broadcasts reload the @-me pop when this group is in the comma-separated id list
            // or when the broadcast marks records read.
            if (MyBroadcastIntent.BROADCAST_INTENT_AT_MESSAGE.equals(intent.getAction())){
                String gorupIds = intent.getStringExtra("groupId");
                boolean read = intent.getBooleanExtra("read", false);
                if (StringUtils.containInIds(mGroupId, gorupIds) || read){
                    new LoadAtTask().executeNew();
                }
            }else if(MyBroadcastIntent.BROADCAST_INTENT_FILTER_DEL_MESSAGE.equals(intent.getAction())){
                String id = intent.getStringExtra("id");
                String msgId = intent.getStringExtra("msgId");
                // Deletes the loaded row whose message id matches, using a model built from that
                // id for the list comparison.
                if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(msgId) && StringUtils.containInIds(mGroupId, id)){
                    mMessageData.remove(new ChatMessageModel(msgId));
                    mChatAdapter.notifyDataSetChanged();
                }


            }else{
                String ids = intent.getStringExtra("id");
                int delete = intent.getIntExtra("delete", 0);

                // Group-update broadcasts for this group, unless flagged deleted, re-read the
                // group. A group not deleted reloads its messages without first-load work, and the
                // panels are reset so the more panel can rebuild its admin entries.
                if (!TextUtils.isEmpty(ids) && StringUtils.containInIds(mGroupId, ids) &&  delete == 0){

                    GroupDBHelper groupDB = GroupDBHelper.getInstance();
                    groupDB.openDatabase();
                    mGroupModel = groupDB.getGroup(mGroupId);
                    groupDB.closeDatabase();

                    if (mGroupModel != null) {
                        if (mGroupModel.getDelete() != 1) {
                            new LoadDataTask(false, false).executeNew();
                        }
                    }


                    if (mSendMorePopView != null){
                        resetActionView();
                        mSendMorePopView.notifyData(-1, -2);
                        mSendMorePopView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.frame_no_side_bg));
                    }
                }

            }




        }
    };
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // Each synced task becomes a card here if it lists this group.
            if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_TASK_SYNC_DONE.equals(intent.getAction())) {
                ArrayList<TaskModel> tasks = intent.getParcelableArrayListExtra("extra_tasks");
                if (tasks != null) {
                    for (TaskModel tm: tasks){
                        checkSendTaskMessage(tm);
                    }
                }
            }else if(MyBroadcastIntent.BROADCAST_INTENT_GROUP_COMMON_CREATE.equals(intent.getAction())){
                String groupId = intent.getStringExtra("groupId");
                ChatCardModel chatModel = intent.getParcelableExtra("chatModel");
                // Report and sign demand cards are added only for this group.
                if(mGroupId.equals(groupId) && chatModel != null){
                    int type = chatModel.getType();
                    if(ChatCardModel.TYPE_REPORT_DEMAND ==type){
                        addSharedMessage(chatModel,"REPORT_DEMAND", chatModel.getReportDemand().getId(), null, true);
                    }else if(ChatCardModel.TYPE_SIGN_DEMAND ==type){
                        addSharedMessage(chatModel,"SIGN_DEMAND", chatModel.getSignDemand().getId(), null, true);
                    }
                }
            }
        }
    };

    private void checkSendTaskMessage(TaskModel tm){
        // Only the first entry that matches this group adds a card. The task's client id becomes
        // the dedup remark, and a positive created timestamp marks the card as sent.
        List<GroupModel> groupModelList = tm.getGroupList();
        if(groupModelList != null){
            for (GroupModel model : groupModelList){
                if(mGroupId.equals(model.getId())){
                    String imageUrl = tm.getAvatar();
                    String title = "我创建了任务";

                    ChatCardModel cardModel = ChatCardModel.newTaskInstance(tm.getId(), title, tm.getTitle(), imageUrl);

                    cardModel.setSysPattern(true);
                    cardModel.setRemindMsg(title);

                    addSharedMessage(cardModel, "TASK", tm.getId(), tm.getClientTaskId(), tm.getCreatedTimeStamp() > 0 );
                    break;
                }
            }
        }
    }

    /**
     * Creates a local card message (content type 5) without sending it through the socket. The
     * remark is the client id or a key built from type, id and group. An unknown remark inserts a
     * new row; a known one updates content and state of loaded rows with that remark, so repeated
     * syncs don't duplicate cards.
     */
    private void addSharedMessage(ChatCardModel cardModel,String remarkType,
                                  String remarkId, String clientId, boolean isCreate){
        LogUtils.d("addSharedMessage:" + cardModel.toString());
        ChatMessageModel model = new ChatMessageModel();
        model.setContent(cardModel.toJsonString());
        model.setContentType(5);
        model.setType(MessageBase.TYPE_GROUP);
        model.setMessageId(MessageHelper.getDbIncreaseMessageId(mContext, 1));
        model.setSessionId(mGroupId);
        model.setSenderId(mUserId);
        String remark;
        if (TextUtils.isEmpty(clientId)) {
            remark = MessageHelper.getMessageRemarkUUid(remarkType, remarkId, mGroupId);
        } else {
            remark = clientId;
        }
        model.setRemarkBuf(remark);
        // isCreate marks the card as sent (1); otherwise it stays pending (0).
        model.setSendSuccess(isCreate ? 1 : 0);
        model.setRead(1);
        model.setTimeStamp(System.currentTimeMillis());
        model.setSendTime(System.currentTimeMillis());

        messageDB.openDatabase();

        boolean exist = messageDB.getChatDao().checkExist("remark", remark);
        if(!exist){
            messageDB.getChatDao().insertMessage(model);
            mMessageData.add(model);
            mChatAdapter.notifyDataSetChanged();
            if(Boolean.TRUE == mBtnNoRead.getTag()){
                mNoReadMessageCount++;
            }
        } else {
            for (ChatMessageModel messageModel : mMessageData) {
                if(!TextUtils.isEmpty(messageModel.getRemarkBuf()) && messageModel.getRemarkBuf().equals(model.getRemarkBuf())){
                    messageModel.setContent(model.getContent());
                    messageModel.setSendSuccess(model.getSendSuccess());
                    mChatAdapter.notifyDataSetChanged();
                }
            }
        }

        messageDB.closeDatabase();

        // Tells session views this group's session changed, in both the insert and update cases.
        SocketHelper.sendBroadcaseMessageSession(model.generateSessionKey());
    }

    private void doSendVideo() {

        // The captured video comes back under REQ_CAPTURE_VIDEO and is sent as type 4 with its
        // thumbnail.
        Intent intent = new Intent(mContext, VideoCaptureActivity.class);
        startActivityForResult(intent, REQ_CAPTURE_VIDEO);

    }

    /**
     * 发送名片
     */
    private void doSendCard() {

        Intent intent = new Intent(mContext, CommonSelectMemberActivity.class);
        intent.putExtra("type", 4);
        startActivityForResult(intent, PICK_FRIEND_REQUEST);
    }

    private void doSendLocation() {
        Intent intent=new Intent(mContext, MapSelectActivity.class);
        startActivityForResult(intent, REQ_SELECT_LOCATION);
    }


    private void doSendImage(View v) {

        // The chooser's result arrives under PiC_FROM_ALBUM and may hold several images, one
        // camera photo or a video.
        Intent intents = ConstantParams.getChooseImageOriginalIntent(getActivity(), null, ConstantParams.FROM_CHAT, ConstantParams.PIC_MAX_NUM);
        startActivityForResult(intents, ConstantParams.PiC_FROM_ALBUM);

    }

    /**
     * 确认后发送所选文件
     *
     * @param fileModes
     */
    private void doSendFilesTo(final ArrayList<MyFileModel> fileModes) {
        // The confirm text names the single file or uses a generic phrase for several. On confirm
        // each file is sent as its own file message (type 6) with its path and display name.
        String picture = "是否发送";
        if (fileModes.size() == 1) {
            String fileName = fileModes.get(0).getName();
            String afterCovert = FileUtils.getFileShowName(fileName);
            picture += afterCovert;
        } else {
            picture += FileUtils.getFileShowName("这些文件");
        }
        picture = picture + "到当前聊天?";
        DialogUtils.createNormalDialog(mContext, Dialog.BUTTON_POSITIVE,
                "发送文件", picture, "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      for(MyFileModel c:fileModes){

                         sendNewMessage(c.getFilePath() ,0, 6, FileUtils.getFileShowName(c.getName()));
                      }
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消选择。
                    }
                }).show();

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and most branches read data without a null check.
        if (resultCode == Activity.RESULT_OK) {
            String mImgFile = "";

            if (requestCode == ConstantParams.PiC_FROM_CAMERA) {
                // A camera photo goes through the image editor first; the edited path returns as
                // PiC_FROM_EDIT.
                String filePath = data.getStringExtra("path");

                if (!TextUtils.isEmpty(filePath)) {
                    Intent intent = new Intent(mContext, ImageEditActivity.class);
                    intent.putExtra("imgPath", filePath);
                    startActivityForResult(intent, ConstantParams.PiC_FROM_EDIT);
                }
            } else if (requestCode == ConstantParams.PiC_FROM_EDIT) {
                mImgFile = data.getStringExtra("imgPath");
                LogUtils.e("imgPath : " + mImgFile);

                if (!TextUtils.isEmpty(mImgFile)) {

                    if (mImgFile.startsWith("file://")) {
                        sendNewMessage(mImgFile.replace("file://", ""), 0, 2, null);
                    } else {
                        sendNewMessage(mImgFile,0,2, null);
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == ConstantParams.PiC_FROM_ALBUM) {
                if (data != null) {
                    boolean isCamera = data.getBooleanExtra("isFromCamera", false);
                    if (isCamera) {
                        String filePath = data.getStringExtra("imgPath");

                        if (!TextUtils.isEmpty(filePath)) {
                            if (filePath.startsWith("file://")) {
                                sendNewMessage(filePath.replace("file://", ""), 0, 2, null);
                            } else {
                                sendNewMessage(filePath,0,2, null);
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Each selected image is sent separately with the original-image flag. A
                        // video chosen in the same result is sent as a file message (type 6) named
                        // after the file.
                        ArrayList<String> li = data.getStringArrayListExtra("selectList");
                        boolean selectOri = data.getBooleanExtra("selectOri", false);
                        if (li != null) {
                            for (int i = 0; i < li.size(); i++) {
                                LogUtils.e("selectList : " + li.get(i));
                                String url = li.get(i);
                                sendNewMessage(url.replace("file://", ""), 0, 2, selectOri, null);
                            }
                        }
                        //视频
                        String videoUrl = data.getStringExtra("videoUrl");
                        if (!TextUtils.isEmpty(videoUrl)) {
                            sendNewMessage(videoUrl.replace("file://", ""), 0, 6, FileUtils.getFileNameHaveType(videoUrl));
                        }
                    }
                }


            }else if(requestCode == PICK_FRIEND_REQUEST){
                List<CardMember> listCard = data.getParcelableArrayListExtra("cards");
                doSendMemberCardsTo(listCard);

            }else if(requestCode == REQ_AT_MEMBER){
                // Ids arrive comma-separated and each is inserted as an @ coding; the keyboard
                // reopens 300 ms later.
                String ids = data.getStringExtra("id");
                if(!TextUtils.isEmpty(ids)){
                    String[] idArray = ids.split(",");
                    for (String i : idArray){
                        insertAtMember(i);
                    }
                    mEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodUtils.showInputMethod(mContext);

                        }
                    }, 300);
                }
            }else if(requestCode == REQ_SELECT_LOCATION){
                // The picked location is wrapped in a location card and sent as a card message
                // (type 5).
                CardLocation location = (CardLocation) data.getParcelableExtra("location");
                if(location!=null){
                    ChatCardModel card = new ChatCardModel();
                    card.setType(ChatCardModel.TYPE_LOCATION);
                    card.setLocation(location);

                    sendNewMessage(MessageHelper.card2Message(card), 0, 5, null);
                }
            }else if(requestCode==REQ_SEND_NOTICE){
                String groupIds=data.getStringExtra("groupId");
                // Only results whose groupId list contains this group add a card, keyed by square
                // id so a repeat does not add a second card.
                if(StringUtils.containInIds(mGroupId, groupIds)){
                    String squareId = data.getStringExtra("squareId");
                    String imageUrl = data.getStringExtra("imageUrl");
                    String content = data.getStringExtra("title");
                    String title = "我创建了公告";

                    ChatCardModel chatCardModel = ChatCardModel.newSquareInstance(squareId, "GROUP_ANNOUNCEMENT", null, "ANNOUNMNT",
                            title, content, imageUrl);
                    chatCardModel.setSysPattern(true);
                    chatCardModel.setRemindMsg(title);

                    addSharedMessage(chatCardModel, "SQUARE", squareId, null, true);

                }
            }else if(requestCode==REQ_SEND_SHARE){
                String groupIds=data.getStringExtra("groupId");
                if(StringUtils.containInIds(mGroupId, groupIds)){
                    String squareId = data.getStringExtra("squareId");
                    String imageUrl = data.getStringExtra("imageUrl");
                    String content = data.getStringExtra("title");
                    String title = "我创建了活动";

                    ChatCardModel chatCardModel = ChatCardModel.newSquareInstance(squareId, "GROUP_SHARE", null, "ACTIVITY",
                            title, content, imageUrl);
                    chatCardModel.setSysPattern(true);
                    chatCardModel.setRemindMsg(title);

                    addSharedMessage(chatCardModel, "SQUARE", squareId, null, true);

                }
            }else if(requestCode==REQ_SEND_ARTICLE){
                String groupIds=data.getStringExtra("groupId");
                if(StringUtils.containInIds(mGroupId, groupIds)){
                    String squareId = data.getStringExtra("squareId");
                    String imageUrl = data.getStringExtra("imageUrl");
                    String content = data.getStringExtra("title");
                    String title = "我创建了文章";

                    ChatCardModel chatCardModel = ChatCardModel.newSquareInstance(squareId, "GROUP_SHARE", null, "ARTICLE",
                            title, content, imageUrl);
                    chatCardModel.setSysPattern(true);
                    chatCardModel.setRemindMsg(title);

                    addSharedMessage(chatCardModel, "SQUARE", squareId, null, true);

                }
            }else if(requestCode==REQ_SEND_VOTE){
                String groupIds=data.getStringExtra("groupId");
                if(StringUtils.containInIds(mGroupId, groupIds)){
                    String squareId = data.getStringExtra("squareId");
                    String imageUrl = data.getStringExtra("imageUrl");
                    String content = data.getStringExtra("title");
                    String title = "我创建了投票";

                    ChatCardModel chatCardModel = ChatCardModel.newSquareInstance(squareId, "GROUP_SHARE", null, "SURVEY",
                            title, content, imageUrl);
                    chatCardModel.setSysPattern(true);
                    chatCardModel.setRemindMsg(title);

                    addSharedMessage(chatCardModel, "SQUARE", squareId, null, true);

                }

            }else if(requestCode==REQ_SEND_DOCUMENT){
                String groupIds=data.getStringExtra("groupId");
                if(StringUtils.containInIds(mGroupId, groupIds)){
                    String squareId = data.getStringExtra("squareId");
                    String imageUrl = data.getStringExtra("imageUrl");
                    String content = data.getStringExtra("title");
                    String type = data.getStringExtra("type");
                    String title;
                    String themeType;

                    // The returned type chooses the card title and theme; any unknown type falls
                    // back to the article title and theme.
                    if("find_create_new_article".equals(type)){//文章
                        title = mContext.getResources().getString(R.string.chat_msg_card_new_acticle_title);
                        themeType="ARTICLE";
                    }else if("find_create_new_activity".equals(type)){//活动
                        title = mContext.getResources().getString(R.string.chat_msg_card_new_activity_title);
                         themeType="ACTIVITY";
                    }else if("find_create_new_vote".equals(type)){//调查投票
                        title =  mContext.getResources().getString(R.string.chat_msg_card_new_vote_title);
                         themeType="SURVEY";
                    }else if("find_create_new_notice".equals(type)){//公告
                        title = mContext.getResources().getString(R.string.chat_msg_card_new_notice_title);
                         themeType="ANNOUNMNT";
                    }else{
                        title = mContext.getResources().getString(R.string.chat_msg_card_new_acticle_title);
                        themeType="ARTICLE";
                    }

                    ChatCardModel chatCardModel = ChatCardModel.newSquareInstance(squareId, "GROUP_SHARE", null, themeType,
                            title, content, imageUrl);
                    chatCardModel.setSysPattern(true);
                    chatCardModel.setRemindMsg(title);

                    addSharedMessage(chatCardModel, "SQUARE", squareId, null, true);

                }

            }else if(requestCode == REQ_SELECT_FILES){

                ArrayList<MyFileModel> fileModes = data.getParcelableArrayListExtra("fileModes");
                // An empty or missing selection returns without showing a confirm dialog.
                if (fileModes == null || fileModes.isEmpty()) {
                    return;
                }

                doSendFilesTo(fileModes);
            }else if(requestCode == REQ_UPLOAD_FILE){

                ArrayList<GroupModel> mPickedList = data.getParcelableArrayListExtra("pick");
                CardAttachment attach = data.getParcelableExtra("model");
                if (mPickedList != null && mPickedList.size() > 0) {
                    // Builds "id1,id2," with a trailing comma from the picked groups; attach must
                    // be present whenever groups were picked.
                    String table = "";
                    for (GroupModel item : mPickedList) {
                        table += item.getId()+",";
                    }

                    addGroupFileByChat(mUserId,table, attach.getAttachUrl(), attach.getName());
                }
            }else if(requestCode == REQ_CAPTURE_VIDEO){
                //发送视频
                String videlPath = data.getStringExtra("path");
                String thumbPath = data.getStringExtra("thumbPath");

                if(!TextUtils.isEmpty(videlPath)){
                    // The path goes in as both content and file name, but only type 6 uses the
                    // file name.
                    sendNewMessage(videlPath, 0, 4, videlPath,thumbPath);
                }

            }

        }
    }

    /**
     *  把文件添加到IM聊天的群文件中
     * @param userId
     * @param groupIds
     * @param file_id
     * @param fileName
     */
    private void addGroupFileByChat(String userId,String groupIds, String file_id,String fileName) {

        // The request is sent only when checkHttp passes, and success is reported with a toast
        // once checkError returns a payload.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params=new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/group/file/add-im-file.json");

            params.put("userId", userId);
            params.put("groupIds", groupIds);
            params.put("fileId",file_id);
            params.put("fileName",fileName);

            XHttpClient.post(url,params, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String content) {
                    super.onSuccess(statusCode, header, content);

                    JSONObject payload = XHttpHelper.checkError(mContext, content);
                    if (payload != null) {
                        ToastUtils.show(mContext, "添加成功", Toast.LENGTH_SHORT);
                    }
                }
            });

        }

    }

    /**
     * 发送名片
     * @param list
     */
    private void doSendMemberCardsTo( final List<CardMember> list) {
        // The confirm text lists up to three names; 5 cards show the first three names and then a
        // count of 5. Each confirmed card is sent as a separate card message (type 5).
        if (!list.isEmpty()) {
            StringBuffer memberNamesBuffer = new StringBuffer();
            if(list.size()>3){
                memberNamesBuffer.append(list.get(0).getName()+",");
                memberNamesBuffer.append(list.get(1).getName()+",");
                memberNamesBuffer.append(list.get(2).getName());
                memberNamesBuffer.append("...等"+list.size()+"个名片");
            }else{
                for(int i=0;i<list.size();i++){
                    memberNamesBuffer.append(list.get(i).getName());
                    if(i<list.size()-1){
                        memberNamesBuffer.append(",");
                    }
                }
            }

            String picture = "是否发送";
            picture += memberNamesBuffer.toString();
            picture = picture + "到当前聊天?";
            DialogUtils.createNormalDialog(mContext, Dialog.BUTTON_POSITIVE,
                    "发送名片", picture, "确定",
                    new DialogInterface.OnClickListener() {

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
                            //取消选择。
                        }
                    }).show();

        }
    }

    public void insertAtMember(String id){
        // "all" uses the localized all-members label. Otherwise the name comes from the adapter's
        // members and stays null for an unknown id. A typed '@' just before the cursor is removed
        // first, so the inserted coding replaces it.
        String oriName = null;
        if ("all".equals(id)){
            oriName = mContext.getString(R.string.msg_at_all);
        }else{
            MemberModel memberModel = mChatAdapter.getMember(id);
            if(memberModel != null){
                oriName = memberModel.getName();
            }
        }
        int cursor = mEdit.getSelectionStart();
        String foreStr = mEdit.getEditableText().subSequence(0, cursor).toString();
        if(foreStr.endsWith("@")){
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                    0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            mEdit.dispatchKeyEvent(event);
        }
        String atCoding = AtUtils.getTWAtCodingFromId(id, oriName);
        mEdit.insertText(atCoding);
    }
    /**
     * 获取当前系统音量
     * @return
     */
    public int getMusicVolume(){
        // Reads the music stream's current volume; the audio-play listener shows the no-volume pop
        // when it is 0.
        AudioManager manager = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
        return manager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Implemented by the host to follow the edit box's position changes forwarded from initView.
     */
    public interface OnFragementViewChangedListener {
        void onUp();

        void onDown();
    }

    public OnFragementViewChangedListener getOnFragementViewChangedListener() {
        return onFragementViewChangedListener;
    }

    public void setOnFragementViewChangedListener(OnFragementViewChangedListener onFragementViewChangedListener) {
        this.onFragementViewChangedListener = onFragementViewChangedListener;
    }

}
