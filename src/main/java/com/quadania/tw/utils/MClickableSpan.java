/*
 * A clickable text span holding a URL. Tapping it either opens the URL in CommonWebViewActivity
 * or, when the URL equals the preview_note_two string resource, opens the document described by
 * CollectFilePreviewActivity.tempCollectModel. That document is opened from local storage if it is
 * already there; otherwise it is downloaded first and opened on success.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadania.tw.R;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpFileHandler;

import java.io.File;

import org.apache.http.Header;

public class MClickableSpan extends ClickableSpan {
    private Context context;
    private String url;

    public MClickableSpan(String href, Context context) {
        this.url = href;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Takes the paint's link colour, so the span follows the TextView's link colour, and
        // removes the underline.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (!Utils.isFastDoubleClick()) {
            LogUtils.e("anl", "url================" + url);
            // The trigger is compared against a string resource, so it is whatever
            // preview_note_two holds for the current locale.
            if (url.equals(context.getResources().getString(R.string.preview_note_two))) {
                doDownLoad();
            } else {
                Intent intent = new Intent();
                intent.setClass(context, CommonWebViewActivity.class);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        }
    }

    /**
     * 此处指定打开文档
     */
    private void doDownLoad() {
        // Does nothing when the static field holds no model. The local path is the app file
        // directory plus the model's file name, so a file downloaded once is reused on later taps.
        if (CollectFilePreviewActivity.tempCollectModel != null) {
            String fileName = CollectFilePreviewActivity.tempCollectModel.getFileName();
            String filePath = FileUtils.getFilePath() + File.separator + fileName;
            String url = CollectFilePreviewActivity.tempCollectModel.getImageUrl();
            File file = new File(filePath);
            if (file.exists()) {
                CommonMethod.openMyPdfFile(context, file);
            } else {
                // Downloads to filePath with a 60-second timeout (60 * 1000 ms); only the success
                // callback opens the file.
                XHttpClient.getFile(context, url,
                        filePath, true, true, 60 * 1000, new XHttpFileHandler(context, true, "\u6b63\u5728\u52a0\u8f7d...", true) {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, File response) {
                                super.onSuccess(statusCode, headers, response);
                                CommonMethod.openMyPdfFile(MClickableSpan.this.context, response);
                            }

                        });
            }
        }
    }
}
