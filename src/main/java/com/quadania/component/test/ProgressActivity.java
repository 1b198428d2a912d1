/*
 * Lets a tap on a VideoCtrLayout start a simulated download or reset the control, depending on its
 * action state. DownLoadSigTask sleeps in the background and publishes 0 to 100 in steps. Each
 * published value is passed to postProgress on the UI thread.
 */
package com.quadania.component.test;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.quadania.component.R;
import com.quadania.component.widget.progressimage.VideoCtrLayout;

public class ProgressActivity extends Activity {

    VideoCtrLayout videoCtrLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        videoCtrLayout = (VideoCtrLayout)findViewById(R.id.layout);
        videoCtrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only states 0 and 2 are handled; taps in any other state are ignored.
                if(videoCtrLayout.getActionState() == 0){
                    new DownLoadSigTask().execute();
                }else if(videoCtrLayout.getActionState() == 2){
                    videoCtrLayout.reset();
                }
            }
        });
    }

    class DownLoadSigTask extends AsyncTask<String,Integer,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // The loop is inclusive, so it sends 101 updates at 50 ms each, about five seconds in
            // total, ending at 100.
            for (int i = 0; i <= 100; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(i);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, so the layout is only touched from there.
            videoCtrLayout.postProgress(values[0]);
        }
    }
}
