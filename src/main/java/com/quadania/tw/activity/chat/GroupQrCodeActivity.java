/*
 * Shows a group's avatar, its name and a QR code for a share link fetched from the server, and
 * lets the user save or share a snapshot of that card. onCreate reads the group and a verification
 * flag from the intent. initView then fills in the header and calls doHttpGetQrCode, whose success
 * path hands the returned groupUrl to doGenQrImage. Saving, sharing and the popup's preview bitmap
 * all capture mQrCodeRoot's drawing cache. So they show whatever the card displays at that moment,
 * including a card whose QR image has not arrived yet.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.adapter.CommonAddGridAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.lib_zxing.activity.CodeUtils;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.MustSharePopupWindow;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class GroupQrCodeActivity extends BaseActionBarActivity implements View.OnClickListener {
    private ImageView mImg;
    private TextView mName;
    private ImageView mQrImg;
    private View mLoadingProgress;
    private DisplayImageOptions mOptions;
    private GroupModel mGroupModel;
    private Bitmap mQrBitmap;

    private LinearLayout mQrCodeRoot;

    private MustSharePopupWindow sharePopupWindow;
    private int mIsWithoutVerify;
    /**
     * Once the avatar has loaded, it is swapped for the drawable that ImageUtils.getTWBigDrawable
     * builds. If loading fails, the view stays as resetViewBeforeLoading left it.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWBigDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adp, View v, int pos, long ids) {
            // The tapped grid cell's view holder tag holds a drawable resource id as text, and
            // that id picks the channel. The three social icons pass the same id on to
            // doShareQRImage. The must-share icon goes through doShare, which saves a temp file
            // and starts a send. The popup is dismissed in every case, including unknown ids.
            switch (Integer.parseInt(((CommonAddGridAdapter.ViewHolder) v.getTag()).getTag().toString())) {
            case R.drawable.share_weixin_selector:
            case R.drawable.share_qq_selector:
            case R.drawable.share_moment_selector:
                sharePopupWindow.doShareQRImage(Integer.parseInt(((CommonAddGridAdapter.ViewHolder) v.getTag()).getTag().toString()));
                break;
            case R.drawable.share_must_selector:
                doShare();
                break;
            default:
                break;
            }
            sharePopupWindow.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qr);
        setTitle(R.string.group_qr_title);
        // Avatars are cached in memory and on disk, and the view is cleared before each load, so a
        // recycled image is never shown briefly.
        mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
        // Defaults to 0 when the extra is missing. The value is only forwarded unchanged as a
        // request parameter.
        mIsWithoutVerify = getIntent().getIntExtra("isWithoutVerify", 0);
        mGroupModel = getIntent().getParcelableExtra("group");
        // Without a group, initView never runs. The views stay unbound and the save and share
        // buttons get no click listeners.
        if (mGroupModel != null) {
            initView();
        }
    }

    private void initView() {
        mImg = (ImageView) findViewById(R.id.mine_img);
        mName = (TextView) findViewById(R.id.mine_name);
        mQrImg = (ImageView) findViewById(R.id.qr_img);
        mQrCodeRoot = (LinearLayout) findViewById(R.id.qrcode_root);
        mLoadingProgress = findViewById(R.id.progress_loading);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        mName.setText(mGroupModel.getName());
        ImageLoader.getInstance().displayImage(mGroupModel.getThumAvatar(), mImg, mOptions, imageLoadListener);
        doHttpGetQrCode();
    }

    private void doGenQrImage(final String code) {
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        // The code is a square two thirds of the display width. For example, a 1080-pixel-wide
        // display gives a 720×720 bitmap.
        final int qrWidth = (size.x * 2) / 3;
        final int qrHeight = qrWidth;
        // Posting to the image view puts the encoding and the setImageBitmap call on the main
        // thread's queue, after the network callback has returned.
        mQrImg.post(new Runnable() {

            @Override
            public void run() {
                mQrBitmap = CodeUtils.createQRImage(code, qrWidth, qrHeight);
                mQrImg.setImageBitmap(mQrBitmap);
            }
        });
    }

    private void doHttpGetQrCode() {
        // With no network, no request is made and the spinner is simply hidden.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/share/grouplink.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("groupId", mGroupModel.getId());
            params.put("isWithoutVerify", mIsWithoutVerify);
            XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
                @Override
                public void onStart() {
                    super.onStart();
                    mLoadingProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // A null result from checkError skips generation. An empty groupUrl does the
                    // same, so the QR area stays blank in both cases.
                    JSONObject obj = XHttpHelper.checkError(GroupQrCodeActivity.this.mContext, responseBody, true);
                    if (obj != null) {
                        String groupUrl = obj.optString("groupUrl");
                        if (!TextUtils.isEmpty(groupUrl)) {
                            doGenQrImage(groupUrl);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Hides the spinner that onStart showed, once the request ends.
                    mLoadingProgress.setVisibility(View.GONE);
                }
            });
        } else {
            mLoadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_save:
            doSave();
            break;
        case R.id.btn_share:
            showSharePopupWindow();
            break;
        }
    }

    /**
     * 分享二维码，保存到临时目录后交给用户分享
     */
    private void doShare() {
        // The name depends only on the group id, so repeated shares of one group overwrite the
        // same temp file. doSave instead uses a timestamp and writes a new file every time.
        String saveFileName = "group_qrcode_" + mGroupModel.getId() + ".jpg";
        String savePath = FileUtils.getTempPath() + File.separator + saveFileName;
        mQrCodeRoot.setDrawingCacheEnabled(true);
        mQrCodeRoot.buildDrawingCache();
        Bitmap bitmap = mQrCodeRoot.getDrawingCache();
        boolean result = FileUtils.saveBitmap(bitmap, savePath);

        if (result) {
            Intent intent = new Intent(mContext, SendToActivity.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The saved file is passed as a file URI in EXTRA_STREAM to SendToActivity, which
            // receives it like a standard ACTION_SEND of an image.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savePath)));
            mContext.startActivity(intent);
        } else {
            // The 1 passed as the last argument to ToastUtils.show is used unchanged for every
            // toast in this class.
            ToastUtils.show(mContext, R.string.no_sd_to_share, 1);
        }
    }

    /**
     * 保存二维码
     */
    private void doSave() {
        // The millisecond timestamp keeps each saved copy under its own name in the picture
        // directory.
        String saveFileName = "qrcode_" + System.currentTimeMillis() + ".jpg";
        String savePath = FileUtils.getPicturePath() + File.separator + saveFileName;
        mQrCodeRoot.setDrawingCacheEnabled(true);
        mQrCodeRoot.buildDrawingCache();
        Bitmap bitmap = mQrCodeRoot.getDrawingCache();
        boolean result = FileUtils.saveBitmap(bitmap, savePath);

        if (result) {
            // The toast shows the full path, so the user can find the file.
            String message = mContext.getString(R.string.group_qr_save_to_hint) + " " + savePath;
            ToastUtils.show(mContext, message, 1);
        } else {
            ToastUtils.show(mContext, R.string.save_faild, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 弹出分享页
     */
    private void showSharePopupWindow() {
        // A new popup replaces the field on every tap of the share button. itemClickListener
        // dismisses whichever popup is current.
        sharePopupWindow = new MustSharePopupWindow(this, itemClickListener, 2);
        sharePopupWindow.showAtLocation(this.findViewById(R.id.scroll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The preview bitmap is handed over after the popup is shown, taken from the card as it is
        // at that moment.
        sharePopupWindow.setShareBitmap(getQRRootImg());
    }

    /**
     * Uses the same capture steps as doSave and doShare. Drawing-cache mode stays enabled on the
     * card after the first capture.
     */
    private Bitmap getQRRootImg() {
        mQrCodeRoot.setDrawingCacheEnabled(true);
        mQrCodeRoot.buildDrawingCache();
        return mQrCodeRoot.getDrawingCache();
    }
}
