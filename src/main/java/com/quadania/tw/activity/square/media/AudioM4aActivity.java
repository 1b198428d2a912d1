/*
 * Records an audio clip with start, pause and finish controls, a running timer, a volume meter and
 * an editable title, then returns the result to the caller. Button clicks drive start,
 * pauseAudioRecord and stopAudioRecord, which call the AudioRecorderFunc2 instance and keep
 * audioType and isRecord in step. timing posts a Runnable every 100 ms that adds to voiceLength.
 * When the recorder reports onFinish, the file path and the title (or a formatted current time) go
 * back with RESULT_OK. The title field can only gain focus through the icon row, and clearFocus
 * restores the starting title when the field is left empty.
 */
package com.quadania.tw.activity.square.media;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.medio.AudioRecorderFunc2;
import com.quadania.tw.medio.OnAudioRecordListener;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.TimeUtils;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * M4A录音Aty
 */
public class AudioM4aActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Current recorder state, one of the TYPE_ constants, starting at TYPE_NORMAL (0); the cancel
     * path reads it to finish directly when nothing was ever recorded and the title was never
     * edited.
     */
    private int audioType;

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_RECORDING = 1;
    private static final int TYPE_PAUSE = 2;
    private static final int TYPE_STOP = 3;

    private Button btn_finish;
    private Button btn_go;
    private EditText text_title;
    private TextView text_cancel;
    private TextView text_time;
    private TextView text_pause;

    private View view_audio;
    private View view_title_icon;
    private LinearLayout lin_title_icon;
    /**
     * Set to true the first time the title gains focus and never reset, so after any edit the
     * cancel button asks for confirmation.
     */
    private boolean isEdit;
    /**
     * Title passed in the "title" extra; clearFocus writes it back whenever the field is left
     * empty.
     */
    private String firstTitle;
    private RelativeLayout rel_view;

    private AudioRecorderFunc2 mAudioFunc;

    private Handler handler = new Handler();
    /**
     * Recorded time in milliseconds, grown by the timer in 100 ms steps; it is not reset between
     * pause and resume, so it totals all recorded segments and is handed to the recorder on stop.
     */
    private int voiceLength;
    /**
     * The pending timer tick, null while no timer runs; pauseAudioRecord and onDestroy check it
     * before removing callbacks.
     */
    private Runnable runnable;

    /**
     * Recording limit of 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes.
     */
    private static final long MAX_DURATON = 30 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own cancel control, so the action bar is hidden before the
        // content is set.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_audio_m4a);
        initView();
        initHandler();
        // init must run after initView because it writes the incoming title into text_title.
        init();
    }

    private void initView() {
        rel_view = (RelativeLayout) findViewById(R.id.rel_view);
        lin_title_icon = (LinearLayout) findViewById(R.id.lin_title_icon);
        text_title = (EditText) findViewById(R.id.text_title);
        text_cancel = (TextView) findViewById(R.id.text_cancel);
        text_time = (TextView) findViewById(R.id.text_time);
        text_pause = (TextView) findViewById(R.id.text_pause);
        view_audio = findViewById(R.id.view_audio);
        view_title_icon = findViewById(R.id.view_title_icon);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_go = (Button) findViewById(R.id.btn_go);

    }

    private void initHandler() {
        btn_finish.setOnClickListener(this);
        btn_go.setOnClickListener(this);
        lin_title_icon.setOnClickListener(this);
        text_cancel.setOnClickListener(this);
        rel_view.setClickable(false);
        rel_view.setOnTouchListener(touchListener);
        text_title.setOnFocusChangeListener(focusChangeListener);
        text_title.setOnTouchListener(touchListener);
        text_title.setOnEditorActionListener(editorActionListener);

    }


    private void init() {

        // The recorder is given the current time in milliseconds as a string, so each screen
        // instance gets its own value.
        mAudioFunc = new AudioRecorderFunc2(this, System.currentTimeMillis()+"");
        mAudioFunc.setOnAudioRecordListener(onMediaRecordListener);

        if (getIntent().hasExtra("title")) {
            text_title.setText(getIntent().getStringExtra("title"));
            firstTitle = getIntent().getStringExtra("title");
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_view:
                clearFocus();
                break;
            case R.id.lin_title_icon:
                // The icon acts as a clear button while editing and as an edit button otherwise;
                // focusing here is the only way into the field because touchListener swallows
                // touches on it while it is unfocused, and the cursor is then moved to the end of
                // the existing text.
                if (text_title.isFocused()) {
                    text_title.setText("");
                } else {
                    text_title.requestFocus();
                    InputMethodUtils.showInputMethod(this);
                    text_title.setSelection(text_title.getText().length());
                }
                break;
            case R.id.text_cancel:
                clearFocus();
                // Leaves without asking only when nothing was ever started and the title was never
                // focused; any recording, pause or edit brings up the confirmation dialog instead.
                if(audioType==TYPE_NORMAL&&!isEdit){
                    finish();
                }else{
                    showExitDialog();
                }
                break;
            case R.id.btn_finish:
                clearFocus();
                stopAudioRecord();
                break;
            case R.id.btn_go:
                clearFocus();
                // One button toggles: with isRecord false it starts or resumes recording, with
                // isRecord true it pauses.
                if (!isRecord) {
                    start();
                } else {
                    pauseAudioRecord();
                }
                break;

        }
    }


    /**
     * 显示退出dialog
     */
    private void showExitDialog() {

        // Confirming finishes the screen without setting a result, so the caller receives no
        // recording; the cancel choice has no listener.
        DialogUtils.createNormalDialog(
                mContext,
                0,
                mContext.getResources().getString(
                        R.string.kindly_reminder
                ),
                mContext.getResources().getString(
                        R.string.dismiss_audio
                ),
                mContext.getResources().getString(
                        R.string.sure
                ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                },
                mContext.getResources().getString(
                        R.string.cancel
                ), null, false).show();
    }


    /**
     * 清除焦点
     */
    private void clearFocus() {
        // An emptied title is restored to firstTitle before the keyboard closes and focus is
        // dropped.
        if (TextUtils.isEmpty(text_title.getText().toString())) {
            text_title.setText(firstTitle);
        }

        InputMethodUtils.closeInputMethod(this);
        text_title.clearFocus();

    }

    private boolean isRecord;

    /**
     * 开始录音
     */
    private void start() {
        // Also used to resume after a pause; each call starts a new timer chain from the current
        // voiceLength and hides the paused label, and the finish button becomes enabled from here
        // on.
        mAudioFunc.startRecord();
        audioType = TYPE_RECORDING;
        isRecord = true;
        btn_go.setBackgroundResource(R.drawable.audio_stop);
        btn_finish.setEnabled(true);
        timing();
        text_pause.setVisibility(View.INVISIBLE);
    }


    /**
     * 停止录音并返回
     */
    public void stopAudioRecord() {
        // TYPE_STOP is set before pauseAudioRecord so the paused label stays hidden;
        // pauseAudioRecord then overwrites audioType with TYPE_PAUSE. The accumulated voiceLength
        // is passed to the recorder before stopRecord, whose completion reaches onFinish.
        audioType = TYPE_STOP;
        isRecord = false;
        pauseAudioRecord();
        mAudioFunc.setAudioTime(voiceLength);
        mAudioFunc.stopRecord();
    }

    /**
     * 暂停录音
     */
    private void pauseAudioRecord() {
        mAudioFunc.pauseRecord();
        isRecord = false;
        btn_go.setBackgroundResource(R.drawable.audio_play);
        view_audio.setBackgroundResource(R.drawable.audio_0);
        // Removing the pending tick and nulling runnable stops the timer; the next start builds a
        // fresh one.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        if (audioType != TYPE_STOP) {
            text_pause.setVisibility(View.VISIBLE);
        }
        audioType = TYPE_PAUSE;
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    private String getTime() {

        // Used only as a fallback name when the title is empty when recording finishes.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH：mm：ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String time = formatter.format(curDate);
        System.out.println("当前时间");
        return time;

    }

    /**
     * 录音时间回调
     */
    private void timing() {


        // Each tick adds 100 ms and reposts itself; e.g. once voiceLength is 1,800,000 the next
        // tick makes it 1,800,100, which exceeds the limit, so it pauses instead of reposting and
        // the shown time last updates at the limit.
        runnable = new Runnable() {
            @Override
            public void run() {
                voiceLength += 100;

                if (voiceLength > MAX_DURATON) {
                    pauseAudioRecord();
                } else {
                    text_time.setText(TimeUtils.convertMilliSecondToMinute2(voiceLength));
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.postDelayed(runnable, 100);

    }


    /**
     * 录音监听
     */
    private OnAudioRecordListener onMediaRecordListener = new OnAudioRecordListener() {
        @Override
        public void onStart(MediaRecorder mediaRecorder) {
        }

        @Override
        public void onFinish(String inFie) {
            // Called once the recorder has finished; inFie is returned to the caller under "uri"
            // and the screen closes.
            Intent it = new Intent();
            it.putExtra("uri", inFie);
            // If the title is empty, the value stored under "name" is the current time from
            // getTime.
            it.putExtra("name", TextUtils.isEmpty(text_title.getText().toString()) ? (Serializable) getTime() : (Serializable) text_title.getText().toString());
            setResult(RESULT_OK, it);
            finish();

        }

        @Override
        public void onCancel() {
            finish();
        }


        @Override
        public void onRecording(int volume) {
            // Maps volume levels 1 to 8 onto frames audio_0 to audio_7; any other value leaves the
            // current frame in place.
            if (volume == 1) {
                view_audio.setBackgroundResource(R.drawable.audio_0);
            } else if (volume == 2) {
                view_audio.setBackgroundResource(R.drawable.audio_1);
            } else if (volume == 3) {
                view_audio.setBackgroundResource(R.drawable.audio_2);
            } else if (volume == 4) {
                view_audio.setBackgroundResource(R.drawable.audio_3);
            } else if (volume == 5) {
                view_audio.setBackgroundResource(R.drawable.audio_4);
            } else if (volume == 6) {
                view_audio.setBackgroundResource(R.drawable.audio_5);
            } else if (volume == 7) {
                view_audio.setBackgroundResource(R.drawable.audio_6);
            } else if (volume == 8) {
                view_audio.setBackgroundResource(R.drawable.audio_7);
            }

        }
    };

    /**
     * 输入完成时清除焦点并收起输入法
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the Done action is consumed; other actions return false and fall through to
            // default handling.
            if (actionId==EditorInfo.IME_ACTION_DONE) {
                clearFocus();
                return true;
            }
            return false;
        }
    };

    /**
     * 未获焦点的输入框拦截触摸，点击空白处清除焦点
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Consuming touches on the unfocused field stops a tap from focusing it or opening the
            // keyboard, so editing starts only through the icon row.
            if (view == text_title && !text_title.isFocused()) {
                return true;
            } else if (view == rel_view && event.getAction() == MotionEvent.ACTION_DOWN) {
                clearFocus();
                return false;
            }
            return false;
        }
    };

    /**
     * 输入框的焦点监听事件
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            // The icon shows a clear image while focused and an edit image otherwise, matching the
            // two branches of the icon click handler.
            if (focus) {
                isEdit = true;
                view_title_icon.setBackgroundResource(R.drawable.audio_title_clear);
            } else {
                view_title_icon.setBackgroundResource(R.drawable.audio_title_edit);

            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick runs against a destroyed screen, then releases the recorder.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        mAudioFunc.onDestroy();
    }
}
