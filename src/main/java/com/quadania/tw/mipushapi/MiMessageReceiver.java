/*
 * Receives push SDK callbacks and hands message work to MIReceiverService. Each of the three
 * message callbacks records the content plus the topic or alias, then starts the service with its
 * own type code and the content. All parsing and handling of the content happens in that service.
 * The command callbacks store the registration id, alias, topic or accept-time window, but only
 * when the SDK reports success.
 */
package com.quadania.tw.mipushapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.quadania.tw.utils.LogUtils;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "com.quadania.tw";
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Topic takes precedence: when the message has a topic the alias is not updated, so a log
        // line may show an alias from an earlier message.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // The service is started once per message; it reads TYPE to pick the handler and MESSAGE
        // as the JSON payload.
        Intent service = new Intent(context, MIReceiverService.class);
        service.putExtra(MiConstant.TYPE, MiConstant.RECEIVER_PASSTHROUGHMESSAGE);
        service.putExtra(MiConstant.MESSAGE, mMessage);
        context.startService(service);

        LogUtils.d("MI推送 透传:" + mMessage + ",Topic:" + mTopic + ",mAlias:" + mAlias);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // Clicks use RECEIVER_MESSAGECLICKED, for which the service brings the app forward and
        // clears notifications.
        Intent service = new Intent(context, MIReceiverService.class);
        service.putExtra(MiConstant.TYPE, MiConstant.RECEIVER_MESSAGECLICKED);
        service.putExtra(MiConstant.MESSAGE, mMessage);
        context.startService(service);

        LogUtils.d("MI推送 通知栏点击:" + mMessage + ",Topic:" + mTopic + ",mAlias:" + mAlias);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // Arrivals use RECEIVER_MESSAGEARRIVED, for which the service updates the badge count.
        Intent service = new Intent(context, MIReceiverService.class);
        service.putExtra(MiConstant.TYPE, MiConstant.RECEIVER_MESSAGEARRIVED);
        service.putExtra(MiConstant.MESSAGE, mMessage);
        context.startService(service);

        LogUtils.d("MI推送 前台不通知:" + mMessage + ",Topic:" + mTopic + ",mAlias:" + mAlias);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are read only when the list exists and is long enough, otherwise null; for the
        // accept-time command the first two are the start and end of the window.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mRegId = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAlias = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAlias = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mTopic = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mTopic = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * Records the registration id from the first argument on success, the same way onCommandResult
     * handles the register command.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mRegId = cmdArg1;
            }
        }
    }
}
