/*
 * Shows task system messages, oldest first, from the local message database, and pages in older
 * ones when the user pulls down; once local storage runs out it fetches older history from the
 * server, stores it, then reads the database again. LoadDataTask runs once at creation: it loads
 * the newest page, marks it read and scrolls to the bottom. Only after that task finishes does the
 * broadcast receiver start appending newly arrived task messages to the end. LoadMoreMessageTask
 * prepends older rows, and the shared isLoading flag drops overlapping loads. viewHandler moves
 * pull-header updates and the start of the HTTP fetch onto the main thread.
 */
package com.quadania.tw.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullLoadMoreLayout;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskDynamicMessageAdapter;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.IMSysModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.view.CueListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: TaskDynamicActivity
 * @Description: 任务动态
 */
public class TaskDynamicActivity extends BaseActionBarActivity {

    /**
     * Pull-down container that starts older-page loads; its tag is read as an Integer page size
     * when mLoadHttpHistoryFlag is set, so that tag must hold an Integer then or the cast fails.
     */
    private PullLoadMoreLayout mPullToLoadView;
    private CueListView mListView;
    /**
     * Index 0 is the oldest loaded message and the last index the newest; initMessage replaces
     * this reference, so the adapter must be handed the new list afterwards.
     */
    private List<SysMessageModel> mMessageData;
    private TaskDynamicMessageAdapter mChatAdapter;

    private MessageDBHelper messageDB;
    /**
     * Set false once the server returns no result, no content or an empty list; together with
     * hasMore it decides whether a pull starts any load.
     */
    private boolean hasHttpMore = true;
    private boolean hasMore = true;
    private final int perLoadCnt = 20;
    private final int initLoadCnt = 10;
    /**
     * Shared by LoadMoreMessageTask and the HTTP handler: set in the background step, cleared when
     * the rows are shown or the HTTP request ends.
     */
    private boolean isLoading = false;
    private boolean mLoadHttpHistoryFlag;

    /**
     * Message codes for viewHandler, so background work can end the refresh, disable pulling or
     * start the HTTP fetch on the main thread.
     */
    private static final int HEADER_ADD = 10001;
    private static final int HEADER_REMOVE = 10002;
    private static final int LOAD_MORE = 10003;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_task_dynamic );
        getSupportActionBar().setTitle( R.string.msg_task_edit );

        messageDB = MessageDBHelper.getInstance();
        initView();
        initData();
    }

    /**
     * Stays false until the first LoadDataTask finishes, so broadcasts before then are ignored
     * instead of appending to a list that initMessage is about to replace.
     */
    private boolean isReceiver = false;
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            if ( MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE.equals( intent.getAction() ) ) {
                if ( isReceiver ) {
                    ArrayList<MSessionKey> sessionKeyArrayList = intent.getParcelableArrayListExtra( "sessionList" );
                    if( sessionKeyArrayList != null && !sessionKeyArrayList.isEmpty() ) {
                        // Only the first session key in the broadcast is checked for the task
                        // type.
                        if( sessionKeyArrayList.get(0).getSessionType().equals( MessageBase.TYPE_TASK ) ) {
                            String firstMessageId = "";
                            if ( mMessageData != null && !mMessageData.isEmpty() ) {
                                // The newest shown message is the anchor; an empty list leaves an
                                // empty anchor.
                                firstMessageId = mMessageData.get( mMessageData.size() - 1 ).getMessageId();
                            }
                            messageDB.openDatabase();
                            // Messages after the anchor go to the end, matching the oldest-first
                            // order, then the selection jumps to the newest.
                            mMessageData.addAll( messageDB.getSysDao().getFrontTaskMessage( firstMessageId ) );
                            messageDB.closeDatabase();
                            mChatAdapter.notifyDataSetChanged();
                            mListView.setSelection( mMessageData.size() - 1 );
                        }
                    }
                }
            }
        }
    };

    /**
     * 注册广播
     */
    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE );
        // Registered through mContext and removed in onDestroy, so the receiver lives exactly as
        // long as the activity.
        mContext.registerReceiver( messageReceiver, intentFilter );
    }

    /**
     * The adapter is bound to an empty list before the load starts; the receiver is registered
     * afterwards but stays inert until isReceiver is set.
     */
    private void initData() {
        mMessageData = new ArrayList<>();
        mChatAdapter = new TaskDynamicMessageAdapter( this, mMessageData );
        mListView.setAdapter( mChatAdapter );
        new LoadDataTask( true, true ).executeNew();
        initBroadCast();
    }

    private void initView() {
        mPullToLoadView = ( PullLoadMoreLayout ) findViewById( R.id.pullToLoadView );
        mListView = ( CueListView ) findViewById( R.id.listView );
        mListView.setDivider( null );
        mListView.setSelector( getResources().getDrawable( R.drawable.null_selector ) );
        // With normal transcript mode the list follows new rows to the bottom only when it is
        // already scrolled to the end.
        mListView.setTranscriptMode( AbsListView.TRANSCRIPT_MODE_NORMAL );
        mPullToLoadView.setPtrHandler( new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin( PtrFrameLayout frame ) {
                if ( hasMore || hasHttpMore ) {
                    // A pull asks for perLoadCnt (20) older rows unless the tag-driven count
                    // applies.
                    int loadCount = perLoadCnt;
                    if ( mLoadHttpHistoryFlag ) {
                        loadCount = ( Integer ) mPullToLoadView.getTag();
                    }
                    new LoadMoreMessageTask( true ).executeNew( loadCount );
                }
            }
        } );
        mListView.setOnScrollListener( new AbsListView.OnScrollListener() {

            private boolean mFristItemVisible;

            @Override
            public void onScrollStateChanged( AbsListView view, int scrollState ) {

                if ( scrollState == SCROLL_STATE_IDLE ) {
                    if ( mFristItemVisible ) {
                    }
                }
            }

            @Override
            public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount,
                                  int totalItemCount ) {
                // True when the top row (index 0 or none) is on screen.
                mFristItemVisible = firstVisibleItem <= 0;
            }
        } );
    }

    /**
     * Passes the list size, one past the last message index, so the view lands at the newest
     * message.
     */
    public void scrollToBottom() {
        if ( mMessageData != null ) {
            int position = mMessageData.size();
            mListView.setSelection( position );
        }
    }

    /**
     * Runs on LoadDataTask's background thread: loads the newest page, marks task messages read in
     * the database and the session, and, if the session changed, acknowledges the newest message
     * id and broadcasts the read event. It always returns -1, so the caller scrolls to the bottom.
     */
    private int initMessage( boolean async ) {
        int initIndex = -1;
        messageDB.openDatabase();
        // An empty anchor asks for the newest initLoadCnt (10) messages.
        mMessageData = messageDB.getSysDao().getTaskMessage( "", initLoadCnt );
        messageDB.readMessage( mContext, mUserId, ReadDeleteHelper.MSG_TYPE_TASK, null );
        messageDB.closeDatabase();
        MSessionKey key = new MSessionKey( MessageBase.TYPE_TASK, null );
        boolean affect = MessageHelper.readSession( mContext, key );
        if ( affect ) {
            if ( mMessageData != null && !mMessageData.isEmpty() ) {
                MessageHelper.sendOKReadSysMessage( "TASK",
                        mMessageData.get( mMessageData.size() - 1 ).getMessageId() );
            }
            Intent it = new Intent( MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE );
            it.putExtra( "type", MessageBase.TYPE_TASK );
            mContext.sendBroadcast( it );
        }
        return initIndex;
    }

    /**
     * 加载更多消息
     */
    private void httpGetMoreMessages( final String lastChatId, final int count, boolean async ) {
        String url = URLList.getFullUrl( "/histroy/all-task-message-new.json" );
        XHttpParams params = new XHttpParamsWithToken( mContext );
        params.put( "userId", mUserId );
        // An empty id, as on the first load with an empty database, sends no chatId parameter.
        if ( !TextUtils.isEmpty( lastChatId ) ) {
            params.put( "chatId", lastChatId );
        }
        params.put( "count", count );
        XHttpClient.get( url, params, async, new XHttpHandler( mContext, true, getString( R.string.loading ), true ) {
            // Set when a follow-up task has been started, so onFinish does not clear an isLoading
            // flag that task may already have set.
            private boolean reloading;

            @Override
            public void onSuccess( int statusCode, Header[] header, String responseBody ) {
                super.onSuccess( statusCode, header, responseBody );
                JSONObject payload = null;
                try {
                    JSONObject o = new JSONObject( responseBody );
                    JSONObject p = o.optJSONObject( "payload" );
                    // Any code other than SUCCESS leaves payload null, so nothing is stored and
                    // only onFinish runs its cleanup.
                    if ( o.optString( "code" ).equals( "SUCCESS" ) ) {
                        payload = p;
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
                if ( payload != null ) {
                    Gson gson = new Gson();
                    List<IMSysModel> chatList = null;
                    JSONObject json = payload.optJSONObject( "result" );
                    // Every missing level (result, content, dialogArray) ends with chatList null,
                    // which marks the server as exhausted.
                    if ( json == null ) {
                        hasHttpMore = false;
                    } else {
                        JSONObject content = json.optJSONObject( "content" );
                        if ( content == null ) {
                            hasHttpMore = false;
                        } else {
                            Type chatListType = new TypeToken<List<IMSysModel>>() {
                            }.getType();
                            JSONArray array = content.optJSONArray( "dialogArray" );
                            if ( array != null ) {
                                chatList = ( List<IMSysModel> ) gson.fromJson( array.toString(), chatListType );
                            }
                        }
                    }
                    if ( chatList != null ) {
                        List<SysMessageModel> messages = MessageHelper.imSysModel2MessageModes( chatList, mUserId );
                        MessageDBHelper messageDb = MessageDBHelper.getInstance();
                        messageDb.openDatabase();
                        messageDb.getSysDao().insertMessages( messages );
                        messageDb.closeDatabase();
                        // An empty page is still inserted (as nothing) but also marks the server
                        // exhausted.
                        if ( chatList.size() == 0 ) {
                            hasHttpMore = false;
                        }
                    } else {
                        hasHttpMore = false;
                    }

                    // Cleared before the follow-up task runs so its isLoading check does not drop
                    // it.
                    isLoading = false;
                    reloading = true;
                    new LoadMoreMessageTask( false ).executeNew( count );
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the pull indicator always stops here.
                mPullToLoadView.refreshComplete();
                if ( !reloading ) {
                    isLoading = false;
                }
                super.onFinish();
            }
        } );
    }

    /**
     * Initial loader: loadLocalData is always true, so the background step always reads the
     * database and the result is always true.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        boolean loadLocalData = true;
        int initIndex = -1;
        boolean init;
        boolean initData;

        public LoadDataTask( boolean init, boolean initData ) {
            this.init = init;
            this.initData = initData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground( Void... voids ) {
            boolean updateResult = false;
            if ( loadLocalData ) {
                initIndex = initMessage( false );
                updateResult = true;
            }
            return updateResult;
        }

        @Override
        protected void onPostExecute( Boolean aBoolean ) {
            super.onPostExecute( aBoolean );
            if ( aBoolean ) {
                // updateDataAndMap is needed because initMessage swapped mMessageData for a new
                // list that the adapter does not yet hold.
                mChatAdapter.updateDataAndMap( mMessageData );
                if ( initData ) {
                }
                if ( init ) {
                    if ( mMessageData.size() < initLoadCnt ) {
                    }
                    if ( initIndex >= 0 ) {
                        mListView.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                mListView.setSelection( mMessageData.size() - initIndex );
                            }
                        }, 100 );
                    } else {
                        scrollToBottom();
                    }
                    // Empty local storage falls back to fetching the newest initLoadCnt messages
                    // from the server.
                    if (mMessageData.isEmpty()){
                        httpGetMoreMessages("",initLoadCnt, true);
                    }
                }
            }
            // From here on, incoming broadcasts may append to the list.
            isReceiver = true;
        }
    }

    /**
     * Loads rows older than the oldest shown message; the selection and anchor are captured on the
     * main thread in onPreExecute, the database read happens in the background, and the rows are
     * prepended in onPostExecute.
     */
    public class LoadMoreMessageTask extends AsyncTask<Integer, Void, Boolean> {
        private final boolean noMoretoHttp;
        private int loadCount;
        private int currentSelectPosition;
        private String lastMessageId;
        private boolean dropped;
        List<SysMessageModel> getMoreData;

        public LoadMoreMessageTask( boolean noMoretoHttp ) {
            this.noMoretoHttp = noMoretoHttp;
        }

        @Override
        protected void onPreExecute() {
            // In touch mode this is usually -1; with 20 older rows it becomes -1 + 20 + 1 = 20,
            // which is the index the previous oldest message has after prepending, so the view
            // stays put.
            currentSelectPosition = mListView.getSelectedItemPosition();
            // A null anchor is passed when nothing is shown yet.
            lastMessageId = mMessageData.isEmpty() ? null : mMessageData.get( 0 ).getMessageId();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground( Integer... args ) {
            boolean updateResult;
            if ( isLoading ) {
                // A load already in progress makes this one a no-op that only ends the refresh
                // indicator.
                dropped = true;
                updateResult = false;
            } else {
                isLoading = true;
                messageDB.openDatabase();
                this.loadCount = args[0];
                getMoreData = messageDB.getSysDao().getTaskMessage( lastMessageId, this.loadCount );
                messageDB.closeDatabase();
                currentSelectPosition += getMoreData.size() + 1;
                try {
                    Thread.sleep( 100 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
                // Example: a pull finds 0 local rows, the server may still have more, and HTTP is
                // allowed, so LOAD_MORE carries the count and oldest id; isLoading stays true
                // until the HTTP handler clears it.
                if ( getMoreData.size() == 0 && noMoretoHttp && hasHttpMore ) {
                    String lastChatId = null;
                    if ( !mMessageData.isEmpty() ) {
                        lastChatId = mMessageData.get( 0 ).getMessageId();
                    }
                    viewHandler.obtainMessage( LOAD_MORE, this.loadCount, 0, lastChatId ).sendToTarget();
                    updateResult = false;
                } else {
                    updateResult = true;
                }
            }
            return updateResult;
        }

        @Override
        protected void onPostExecute( Boolean aBoolean ) {
            if ( aBoolean ) {
                // Older rows go to the front to keep oldest-first order.
                mMessageData.addAll( 0, getMoreData );
                mChatAdapter.updateData( mMessageData );
                mChatAdapter.notifyDataSetChanged();
                mListView.setSelection( currentSelectPosition );
                // Posted so the header decision runs after the list has laid out the new rows; no
                // rows plus an exhausted server disables pulling for good.
                mListView.post( new Runnable() {
                    @Override
                    public void run() {
                        if ( getMoreData.isEmpty() && !hasHttpMore ) {
                            hasMore = false;
                            viewHandler.obtainMessage( HEADER_REMOVE ).sendToTarget();
                        } else if ( !getMoreData.isEmpty() ) {
                            viewHandler.obtainMessage( HEADER_ADD ).sendToTarget();
                        }
                    }
                } );
                isLoading = false;
            } else if ( dropped ) {
                mPullToLoadView.refreshComplete();
            }
        }
    }

    /**
     * Created with the default constructor on the thread that builds the activity, so every case
     * runs on the main thread even when posted from doInBackground.
     */
    public final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            switch ( msg.what ) {
                case HEADER_ADD:
                    mPullToLoadView.refreshComplete();
                    break;
                // Besides ending the refresh, this turns pulling off, since neither source has
                // older messages.
                case HEADER_REMOVE:
                    mPullToLoadView.refreshComplete();
                    mPullToLoadView.setPullToRefresh( false );
                    break;

                case LOAD_MORE:
                    int loadCount = msg.arg1;
                    String lastChatId = ( String ) msg.obj;
                    // The HTTP call starts here on the main thread rather than inside the
                    // background task.
                    httpGetMoreMessages( lastChatId, loadCount, true );
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadCast.
        unregisterReceiver( messageReceiver );
    }

    @Override
    public void onResume() {
        // Clears shown notifications every time the screen comes to the foreground.
        NotificationHelper.clear( mContext );
        super.onResume();
    }
}
