/*
 * A clickable text span that draws its text in the reply colour and, on tap, acts according to
 * which resource string its content equals. It either downloads and opens a file described by a
 * CollectModel, or opens the first or second AppInfoModel URL in the in-app web view. Each
 * constructor fills either the model or the app list, so only the matching branch of onClick can
 * act. Files are saved under FileUtils.getFilePath after a canonical-path check, and are opened
 * with CommonMethod.openMyPdfFile.
 */
package com.quadania.tw.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpFileHandler;
import com.quadania.tw.model.AppInfoModel;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.service.DownLoadApkService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

public class CollectMClickableSpan extends ClickableSpan {

    private String content;
    private Activity activity;
    private CollectModel collectModel;

    /**
     * Null when the span was built with a CollectModel.
     */
    public List<AppInfoModel> appInfoModels;

    public CollectMClickableSpan(String content, Activity activity, CollectModel collectModel) {
        this.content = content;
        this.activity = activity;
        this.collectModel = collectModel;
    }

    public CollectMClickableSpan(String content, Activity activity, List<AppInfoModel> appInfoModels) {
        this.content = content;
        this.activity = activity;
        this.appInfoModels = appInfoModels;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Sets only the colour; super is not called, so ClickableSpan's default link colour and
        // underline are not applied.
        if (ds != null && activity != null) {
            ds.setColor(activity.getResources().getColor(R.color.color_reply));
        }
    }

    @Override
    public void onClick(View widget) {
        // The match is exact against localized strings, so content that differs in any character
        // does nothing on click.
        if (content.equals(activity.getResources().getString(R.string.preview_note_two))) {
            doDownLoad();
        } else if (content.equals(activity.getResources().getString(R.string.preview_note_four))) {
            if (appInfoModels != null && appInfoModels.size() > 0) {
                goMyWebView(appInfoModels.get(0).getUrl());

            }
        } else if (content.equals(activity.getResources().getString(R.string.preview_note_six))) {
            // The size check needs at least two entries before it reads index 1.
            if (appInfoModels != null && appInfoModels.size() > 1) {
                goMyWebView(appInfoModels.get(1).getUrl());
            }
        }
    }

    //在内置网页中打开链接
    private void goMyWebView(String url) {
        Intent intent = new Intent();
        intent.setClass(activity, CommonWebViewActivity.class);
        // The URL travels as the intent data, and "from" tells the web view where the request came
        // from.
        intent.putExtra("from", "collect");
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    //开启下载应用的服务
    private void goStartDownLoadApkService(final String url, final String fileName) {
        // When not on Wi-Fi, the download starts only if the user confirms in the dialog; on Wi-Fi
        // it starts at once, after a toast.
        if (!CommonMethod.isWifi(activity)) {
            DialogUtils.createNormalDialog(activity, 0, activity.getResources().getString(R.string.kindly_reminder),
                    activity.getResources().getString(R.string.wifi_state_note), activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goDownLoad(url, fileName);
                        }
                    }, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
            goDownLoad(url, fileName);
        }
    }

    //开启下载的服务
    private void goDownLoad(String url, String fileName) {
        Intent intent = new Intent();
        intent.setClass(activity, DownLoadApkService.class);
        intent.putExtra("url", url);
        intent.putExtra("fileName", fileName);
        // url and fileName are passed as extras, and the service is started through the
        // application context.
        activity.getApplicationContext().startService(intent);
    }

    private void doDownLoad() {
        if (collectModel != null) {
            String fileName = collectModel.getFileName();
            String baseDir = FileUtils.getFilePath();
            String filePath = baseDir + File.separator + fileName;
            String url = collectModel.getImageUrl();
            File file = new File(filePath);
            // Canonical paths resolve ".." and symbolic links, so a file name such as "../x.pdf"
            // lands outside baseDir and the tap is ignored.
            if (!isInsideFolder(baseDir, file)) {
                return;
            }
            // A file that already exists is opened directly, with no download.
            if (file.exists()) {
                CommonMethod.openMyPdfFile(activity, file);
            } else {
                XHttpClient.getFile(activity, url, filePath, true, true, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpFileHandler(activity, true, "正在加载...", true) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        super.onSuccess(statusCode, headers, response);
                        CommonMethod.openMyPdfFile(activity, response);
                    }
                });
            }
        }
    }

    /**
     * The separator appended to the prefix stops a sibling such as /base2/a.pdf from matching
     * /base. An IOException counts as outside.
     */
    private static boolean isInsideFolder(String baseDir, File file) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private String wpsApkName = "wps_office.apk";
    private String qqApkName = "qq_browser.apk";

    /**
     * When down is true the WPS file name is used, otherwise the QQ one; a copy already under
     * FileUtils.getOtherPath is reused.
     */
    private void downMyAPK(String apkPath, boolean down) {
        String mName;
        if (down) {
            mName = wpsApkName;
        } else {
            mName = qqApkName;
        }
        String filePath = FileUtils.getOtherPath() + File.separator + mName;
        File file = new File(filePath);
        if (file.exists()) {
            openFile(file);
        } else {
            XHttpClient.getFile(activity, apkPath, filePath, true, false, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpFileHandler(activity, false, "文件下载中...", true) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                    super.onSuccess(statusCode, headers, response);
                    openFile(response);
                }
            });
        }
    }

    /**
     * Launches a view of the APK with the package-archive type, using a file URI built with
     * Uri.fromFile.
     */
    private void openFile(File f) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(f), type);
        activity.startActivity(intent);
    }

}
