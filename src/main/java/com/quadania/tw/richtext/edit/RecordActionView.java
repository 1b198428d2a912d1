/*
 * Records audio while a custom action mode with a running timer is shown. The class is its own
 * EditorActionListener, so starting the mode through startActionMode begins recording and the
 * timer. Any end of the mode, whether by the cancel button, the time limit or endActionMode, stops
 * them. When AudioFunc reports the finished file, its path is turned into a file URI and passed,
 * with the last measured duration, to the OnActionRecorderListener.
 */
package com.quadania.tw.richtext.edit;

import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Chronometer;

import com.quadania.component.media.AudioFunc;
import com.quadania.component.media.OnMediaRecordListener;
import com.quadania.component.media.SimpleMediaRecordListener;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StorageUtils;

import java.io.File;

public class RecordActionView extends EditBaseActionMode implements EditorActionListener {
    /**
     * Thirty minutes in milliseconds (1000 × 60 × 30 = 1,800,000), compared against mDuration on
     * each timer tick.
     */
    private static final long MAX_DURATON = 1000 * 60 * 30;
    private final BaseActionBarActivity mActivity;
    private ActionMode mActionMode;
    private final AudioFunc mAudioFunc;

    private OnActionRecorderListener onActionRecorderListener;

    private Chronometer mTimerView;
    private View mCancel;
    /**
     * Milliseconds since the chronometer's base, refreshed on each tick, so the reported length is
     * only as recent as the latest tick.
     */
    private long mDuration;
    private final OnMediaRecordListener onMediaRecordListener = new SimpleMediaRecordListener() {
        @Override
        public void onFinish(String file) {
            if (onActionRecorderListener != null) {
                Uri audioPath = Uri.fromFile(new File(file));
                onActionRecorderListener.onFinish(audioPath.toString(), mDuration);
            }
        }
    };

    public RecordActionView(BaseActionBarActivity act) {
        this.mActivity = act;
        // Registering itself here is what routes onCreateActionMode and onDestroyActionMode in the
        // base class to start and stop.
        setEditorActionListener(this);
        File rootPath = StorageUtils.getIndividualCacheDirectory(mActivity, "audio");
        mAudioFunc = new AudioFunc(rootPath.getAbsolutePath());
        mAudioFunc.setOnMediaRecordListener(onMediaRecordListener);
    }

    @Override
    protected int getMenuResource() {
        return 0;
    }

    public void startActionMode() {
        View root = View.inflate(mActivity, R.layout.view_action_record, null);
        mTimerView = (Chronometer) root.findViewById(R.id.timer);
        mCancel = root.findViewById(R.id.cancel);
        // Cancel discards the recording through cancelRecord before finishing the mode; finishing
        // then still runs stop through onStateChanged(false).
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAudioFunc.cancelRecord();
                mTimerView.stop();
                mActionMode.finish();
            }
        });
        mTimerView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {

                // For example, 1,800,001 ms after the base exceeds MAX_DURATON, so the recording
                // is finished and the mode closed.
                mDuration = SystemClock.elapsedRealtime() - chronometer.getBase();
                if (mDuration > MAX_DURATON) {
                    LogUtils.d(TAG, "audio recorder over max, auto stop !");
                    stop();
                    if(mActionMode != null)
                        mActionMode.finish();
                }
            }
        });
        // The timer view must be found before this call, because start(), reached through
        // onCreateActionMode, uses mTimerView; the cancel and tick handlers use the mActionMode
        // stored here.
        mActionMode = mActivity.startSupportActionMode(this);
        mActionMode.setCustomView(root);
    }

    public void endActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public boolean onAction(ActionMode mode, int id) {
        return false;
    }

    @Override
    public void onStateChanged(boolean started) {
        LogUtils.d(TAG, "onStateChanged : " + started);
        if (started) {
            start();
        } else {
            stop();
        }
    }

    private void start() {
        mTimerView.start();
        String name = System.currentTimeMillis() + ".m4a";
        mAudioFunc.startRecord(name);
    }

    private void stop() {
        mAudioFunc.finishRecord();
        mTimerView.stop();
    }

    public OnMediaRecordListener getOnMediaRecordListener() {
        return onMediaRecordListener;
    }

    public OnActionRecorderListener getOnActionRecorderListener() {
        return onActionRecorderListener;
    }

    public void setOnActionRecorderListener(OnActionRecorderListener onActionRecorderListener) {
        this.onActionRecorderListener = onActionRecorderListener;
    }

}
