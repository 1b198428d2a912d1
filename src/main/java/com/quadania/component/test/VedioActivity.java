/*
 * Screen that only sets the activity_vedio layout. A private helper builds a gaRecorder path at
 * the external storage root.
 */
package com.quadania.component.test;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;

import com.quadania.component.R;

import java.io.File;

public class VedioActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio);
    }

    private String getNewVideoFilePath() {
        // Path of a gaRecorder entry directly under the external storage root.
        return Environment.getExternalStorageDirectory()
                + File.separator + "gaRecorder";
    }
}
