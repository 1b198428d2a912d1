/*
 * AlertDialog with a 24-hour TimePicker plus ok and cancel buttons that reports the chosen time as
 * a string through DataTimeDialog.OnDataTimeSelectListener. The start hour and minute are taken
 * from initState by DateUtils.getTimeStr. Ok sends a zero-padded HH:mm:00 string and cancel sends
 * an empty string; both then dismiss the dialog.
 */
package com.quadania.tw.view.datedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.quadania.tw.R;
import com.quadania.tw.utils.DateUtils;

public class TimePickerDialog extends AlertDialog implements View.OnClickListener{
    private TimePicker time_pick;
    private Button btn_ok;
    private Button btn_cancel;
    private DataTimeDialog.OnDataTimeSelectListener mListener;

    public TimePickerDialog(Context context,String initState,DataTimeDialog.OnDataTimeSelectListener listener){
        super(context);
        this.mListener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.time_picker_dialog_layout,null);
        time_pick = (TimePicker) view.findViewById(R.id.time_pick);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        time_pick.setIs24HourView(true);
        TimeListener times = new TimeListener();
        // Hour and minute are each extracted from the same initState string by
        // DateUtils.getTimeStr, which picks the part by its second argument.
        time_pick.setCurrentHour(DateUtils.getTimeStr(initState,"hour"));
        time_pick.setCurrentMinute(DateUtils.getTimeStr(initState,"minute"));
        time_pick.setOnTimeChangedListener(times);
        setView(view);
    }

    //时间选择监听
    class TimeListener implements TimePicker.OnTimeChangedListener {
        /**
         * Only prints each change; the value is read from the picker when ok is pressed.
         */
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            System.out.println("h:" + hourOfDay + " m:" + minute);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                int h = time_pick.getCurrentHour();
                int m = time_pick.getCurrentMinute();
                String hour = h+"";
                // Pads single digits so hour 9 and minute 5 give "09:05:00"; seconds are always
                // 00.
                if(h<10){
                    hour = "0"+hour;
                }
                String minute = m+"";
                if(m<10){
                    minute = "0"+minute;
                }
                mListener.dataTimeSelected(hour+":"+minute+":00");
                dismiss();
                break;
            case R.id.btn_cancel:
                // Cancel reports an empty string, the same value DataTimeDialog's other pickers
                // use for no selection.
                mListener.dataTimeSelected("");
                dismiss();
                break;
        }
    }
}
