/*
 * Turns session keys into stored session rows and reports them to listeners. Most refresh methods
 * hand a key to the MessageConvertImpl built in the constructor. Its callback opens
 * SessionDBHelper, saves the converted model, reads the stored row back by key and closes the
 * database before calling the listener. For a subscription account, that callback first folds the
 * row into one shared subscription session. refreshRead2Session skips the database and only routes
 * the model to the right listener argument. refreshAllSession reads both key lists, converts each
 * key and reports each list once all its callbacks have returned, using the two counters to track
 * conversions still pending.
 */
package com.quadania.tw.persistent.convert;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.tw.MyApplication;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息到会话对象的转换器
 */
public class SessionBuilder {




    /**
     * Gets the stored session and a second session. For a subscription account the first is the
     * shared subscription session and the second is the account's own row; otherwise the second is
     * null. refreshRead2Session instead passes a subscription account's model second, with null
     * first.
     */
    public interface OnSessionBuilderListener {
        void onBuilder(SessionModel sessionModel, SessionModel ss);
    }

    /**
     * Called twice per refreshAllSession, once for each key list, with the other argument null. A
     * list can hold null entries for conversions that produced no model.
     */
    public interface OnSessionsBuilderListener {
        void onBuilder(List<SessionModel> sessions, List<SessionModel> subscriptions);
    }

    private static SessionBuilder instance;



    /**
     * Used only to fetch the current user through getMineModel when deciding whether a
     * subscription preview starts with 我.
     */
    Context mContext;

    /**
     * Each counter holds the number of conversions still pending for its list. refreshAllSession
     * resets both and its callbacks count them down.
     */
    private final AtomicInteger mBuildCounter = new AtomicInteger();
    private final AtomicInteger mSubscriptionBuildCounter = new AtomicInteger();



    /**
     * The mineId and async arguments go only to MessageConvertImpl; this class keeps just the
     * context.
     */
    public SessionBuilder(Context cxt, String mineId, boolean async) {
        mContext = cxt;
        impl = new MessageConvertImpl(cxt, mineId, async);
    }

    /**
     * Does the conversion work for every refresh method; results come back through
     * OnSessionConvertListener callbacks.
     */
    MessageConvertImpl impl;

    /**
     * Converts through message2Session and saves a non-null result with updateMessageSession. The
     * row is then read back by key, so the listener gets the stored row rather than the converted
     * model.
     */
    public void refreshMessage2Session(final MSessionKey keys, final OnSessionBuilderListener listener) {

        impl.message2Session(keys, new OnSessionConvertListener() {
            @Override
            public void onConvert(SessionModel model) {
                SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                // All reads and writes in this callback happen between this open and the close
                // below, so new database calls belong between them too.
                sessionDBHelper.openDatabase();
                if (model != null)
                    sessionDBHelper.updateMessageSession(model);
                SessionModel sm = sessionDBHelper.getSessionModelBySessionKey(keys);
                SessionModel ss = null;
                // A subscription account's row also updates the single shared subscription session
                // returned by getSubscriptionSession.
                if (MemberModel.isSubscriptionAccount(sm.getAccountType())) {
                    MemberModel mineModel = MyApplication.getAppInstance().getMineModel(mContext);
                    String sessionContent = TextUtils.isEmpty(sm.getContent()) ? "" : sm.getContent();
                    // Preview text: when the sender is the current user it reads 我: hello,
                    // otherwise the session name first, e.g. News: hello. Null or empty content
                    // gives News: .
                    String content = (!TextUtils.isEmpty(sm.getSenderId()) && mineModel != null && sm.getSenderId().equals(mineModel.getId()))
                            ? "我" + ": " + sessionContent : sm.getSessionName() + ": " + sessionContent;

                    ss = sessionDBHelper.getSubscriptionSession();
                    // A missing shared session, or an empty chat id on either side, rebuilds it
                    // from scratch, taking this account's chat id, unread count and audio flag.
                    if (ss == null || TextUtils.isEmpty(ss.getChatId()) || TextUtils.isEmpty(sm.getChatId())) {
                        ss = new SessionModel();
                        ss.setSessionType(MessageBase.TYPE_SUBSCRIPTION);
                        ss.setContent(content);
                        ss.setChatId(sm.getChatId());
                        ss.setNoReadCnt(sm.getNoReadCnt());
                        ss.setAudioMessageRed(sm.getAudioMessageRed());
                    } else if (sm.getChatId().compareTo(ss.getChatId()) > 0) {
                        ss.setSessionType(MessageBase.TYPE_SUBSCRIPTION);
                        ss.setContent(content);
                        ss.setChatId(sm.getChatId());
                        ss.setAudioMessageRed(sm.getAudioMessageRed());
                        if (sm.getNoReadCnt() > ss.getNoReadCnt())
                            ss.setNoReadCnt(sm.getNoReadCnt());
                    }
                    // Saved even when neither branch changed it.
                    sessionDBHelper.updateOrInsertSession(ss);
                    // Swap so the listener receives the shared subscription session first and the
                    // account's own row second.
                    SessionModel s = ss;
                    ss = sm;
                    sm = s;
                }

                sessionDBHelper.closeDatabase();
                if (listener != null) {
                    listener.onBuilder(sm, ss);
                }
            }
        });
    }
    /**
     * Only routes the converted model, with no database access. Nothing is delivered when either
     * the model or the listener is null.
     */
    public void refreshRead2Session(MSessionKey key, final OnSessionBuilderListener listener) {
        impl.read2Session(key, new OnSessionConvertListener() {
            @Override
            public void onConvert(SessionModel model) {
                if (listener != null && model != null) {
                    if (MemberModel.isSubscriptionAccount(model.getAccountType()))
                        listener.onBuilder(null, model);
                    else
                        listener.onBuilder(model, null);
                }
            }
        });
    }

    /**
     * Same flow as refreshMessage2Session, but it converts with messageObject2Session and saves
     * with updateOrInsertSession instead of updateMessageSession.
     */
    public void refreshMessage2SessionCheckAdd(final MSessionKey keys, final OnSessionBuilderListener listener) {

        impl.messageObject2Session(keys, new OnSessionConvertListener() {
            @Override
            public void onConvert(SessionModel models) {
                SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                sessionDBHelper.openDatabase();
                if (models != null)
                    sessionDBHelper.updateOrInsertSession(models);

                SessionModel sm = sessionDBHelper.getSessionModelBySessionKey(keys);
                SessionModel ss = null;
                if (MemberModel.isSubscriptionAccount(sm.getAccountType())) {
                    MemberModel mineModel = MyApplication.getAppInstance().getMineModel(mContext);
                    String sessionContent = TextUtils.isEmpty(sm.getContent()) ? "" : sm.getContent();
                    String content = (!TextUtils.isEmpty(sm.getSenderId()) && mineModel != null && sm.getSenderId().equals(mineModel.getId()))
                            ? "我" + ": " + sessionContent : sm.getSessionName() + ": " + sessionContent;
                    ss = sessionDBHelper.getSubscriptionSession();
                    if (ss == null || TextUtils.isEmpty(ss.getChatId()) || TextUtils.isEmpty(sm.getChatId())) {
                        ss = new SessionModel();
                        ss.setSessionType(MessageBase.TYPE_SUBSCRIPTION);
                        ss.setContent(content);
                        ss.setChatId(sm.getChatId());
                        ss.setNoReadCnt(sm.getNoReadCnt());
                        ss.setAudioMessageRed(sm.getAudioMessageRed());
                    } else if (sm.getChatId().compareTo(ss.getChatId()) > 0) {
                        ss.setSessionType(MessageBase.TYPE_SUBSCRIPTION);
                        ss.setContent(content);
                        ss.setChatId(sm.getChatId());
                        ss.setAudioMessageRed(sm.getAudioMessageRed());
                        if (sm.getNoReadCnt() > ss.getNoReadCnt())
                            ss.setNoReadCnt(sm.getNoReadCnt());
                    }
                    sessionDBHelper.updateOrInsertSession(ss);
                    SessionModel s = ss;
                    ss = sm;
                    sm = s;
                }

                sessionDBHelper.closeDatabase();

                if (listener != null) {
                    listener.onBuilder(sm, ss);
                }
            }
        });
    }


    /**
     * Updates the object session and inserts it when no row was affected, so the key lookup that
     * follows finds a row. A null model (no member or group known) saves nothing, and the stored
     * row, or null, is passed on.
     */
    public void refreshObject2Session(final MSessionKey key, final OnSessionBuilderListener listener) {
        impl.object2Session(key, new OnSessionConvertListener() {
            @Override
            public void onConvert(SessionModel model) {
                SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                sessionDBHelper.openDatabase();
                if (model != null && sessionDBHelper.updateObjectSession(model) == 0) {
                    sessionDBHelper.insertSession(model);
                }
                SessionModel sm = sessionDBHelper.getSessionModelBySessionKey(key);
                SessionModel ss = null;
                // sm can be null here when no row matches the key, and then the listener receives
                // (null, null).
                if (sm != null && MemberModel.isSubscriptionAccount(sm.getAccountType())) {
                    MemberModel mineModel = MyApplication.getAppInstance().getMineModel(mContext);
                    String sessionContent = TextUtils.isEmpty(sm.getContent()) ? "" : sm.getContent();
                    String content = (!TextUtils.isEmpty(sm.getSenderId()) && mineModel != null && sm.getSenderId().equals(mineModel.getId()))
                            ? "我" + ": " + sessionContent : sm.getSessionName() + ": " + sessionContent;
                    ss = sessionDBHelper.getSubscriptionSession();
                    if (ss == null || TextUtils.isEmpty(ss.getChatId()) || TextUtils.isEmpty(sm.getChatId())) {
                        ss = new SessionModel();
                        ss.setSessionType(MessageBase.TYPE_SUBSCRIPTION);
                        ss.setContent(content);
                        ss.setChatId(sm.getChatId());
                        ss.setNoReadCnt(sm.getNoReadCnt());
                        ss.setAudioMessageRed(sm.getAudioMessageRed());
                    } else if (sm.getChatId().compareTo(ss.getChatId()) > 0) {
                        ss.setSessionType(MessageBase.TYPE_SUBSCRIPTION);
                        ss.setContent(content);
                        ss.setChatId(sm.getChatId());
                        ss.setAudioMessageRed(sm.getAudioMessageRed());
                        if (sm.getNoReadCnt() > ss.getNoReadCnt())
                            ss.setNoReadCnt(sm.getNoReadCnt());
                    }
                    sessionDBHelper.updateOrInsertSession(ss);
                    SessionModel s = ss;
                    ss = sm;
                    sm = s;
                }

                sessionDBHelper.closeDatabase();

                if (listener != null) {
                    listener.onBuilder(sm, ss);
                }
            }
        });
    }


    /**
     * Both key lists are read in one open database session, which is closed before any conversion
     * starts.
     */
    public void refreshAllSession(final OnSessionsBuilderListener listener) {
        SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
        sessionDBHelper.openDatabase();
        List<MSessionKey> keyList = sessionDBHelper.getMSessionKeyList();
        List<MSessionKey> subscriptionKeyList = sessionDBHelper.getSubscriptionMSessionKeyList();
        sessionDBHelper.closeDatabase();

        // Reset on each call because the counters are fields shared across calls.
        mBuildCounter.set(0);
        mSubscriptionBuildCounter.set(0);
        final List<SessionModel> container = new ArrayList<>();
        final List<SessionModel> containerSubscription = new ArrayList<>();

        // An empty list is reported at once with an empty container, so the listener still hears
        // about it.
        final int size = keyList.size();
        if (size == 0) {
            if (listener != null) {
                listener.onBuilder(container, null);
            }
        } else {
            for (int i = 0; i < size; i++) {
                // Incremented before dispatch, so each callback's decrement has a matching
                // increment.
                mBuildCounter.incrementAndGet();
                MSessionKey key = keyList.get(i);
                impl.messageObject2Session(key, new OnSessionConvertListener() {
                    @Override
                    public void onConvert(SessionModel model) {
                        // Null results are added too, so the container size still reaches the key
                        // count.
                        container.add(model);
                        int c = mBuildCounter.decrementAndGet();
                        // Both checks matter. If conversions run synchronously, the counter drops
                        // back to 0 after every key: with 3 keys it reads 0 at sizes 1, 2 and 3,
                        // and only the size test stops the first two from firing.
                        if (c == 0 && container.size() == size && listener != null) {
                            listener.onBuilder(container, null);
                        }
                    }
                });
            }
        }

        // The subscription list is handled the same way once the regular loop has dispatched. The
        // two listener calls come in an order set by when the conversions finish.
        final int subscriptionSize = subscriptionKeyList.size();
        if (subscriptionSize == 0) {
            if (listener != null) {
                listener.onBuilder(null, containerSubscription);
            }
        } else {
            for (int i = 0; i < subscriptionSize; i++) {
                mSubscriptionBuildCounter.incrementAndGet();
                MSessionKey key = subscriptionKeyList.get(i);
                impl.messageObject2Session(key, new OnSessionConvertListener() {
                    @Override
                    public void onConvert(SessionModel model) {
                        containerSubscription.add(model);
                        int c = mSubscriptionBuildCounter.decrementAndGet();
                        // Same double check as the regular list: pending count at zero and every
                        // subscription key answered.
                        if (c == 0 && containerSubscription.size() == subscriptionSize && listener != null) {
                            listener.onBuilder(null, containerSubscription);
                        }
                    }
                });
            }
        }
    }

}
