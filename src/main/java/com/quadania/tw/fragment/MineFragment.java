/*
 * Shows the signed-in user's profile header (avatar, name, job title and signature) and a menu
 * whose entries each open another activity. Header content comes from the inherited mLoginModel
 * and is written by initData. onCreateView runs initData once, and mineReceiver runs it again
 * whenever the mine broadcast arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two must stay paired. A RESULT_OK result under REQ_QR_CODE passes the scanned
 * text to QrCodeUtils.
 */
package com.quadania.tw.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.account.MineCollectActivity;
import com.quadania.tw.activity.account.MineDetailEditActivity;
import com.quadania.tw.activity.account.MineLabelActivity;
import com.quadania.tw.activity.account.MineSettingActivity;
import com.quadania.tw.activity.account.MyFileActivity;
import com.quadania.tw.activity.account.SignNameActivity;
import com.quadania.tw.activity.common.AchieveActivity;
import com.quadania.tw.activity.common.MemberHomePageActivity;
import com.quadania.tw.activity.task.AlarmCenterActivity;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.QrCodeUtils;

public class MineFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult for a QR result that carries its text in the "data"
     * extra.
     */
    private static final int REQ_QR_CODE = 101;

    private DisplayImageOptions options;
    private ImageView mImg;
    private TextView mName;
    private TextView mJob;
    private LinearLayout mine_sign_root;
    private TextView mSign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("this is registerReceiver");
        // Registered in onCreate so the receiver covers the whole fragment lifetime, matching the
        // unregister in onDestroy.
        mContext.registerReceiver(mineReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE));
        // The default member icon shows while loading and when the URL is empty; avatars are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_member_icon).showImageForEmptyUri(R.drawable.default_member_icon)
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_me, container, false);
        mImg = (ImageView) root.findViewById(R.id.img);
        mName = (TextView) root.findViewById(R.id.name);
        mJob = (TextView) root.findViewById(R.id.jobTitle);
        mine_sign_root = (LinearLayout) root.findViewById(R.id.mine_sign_root);
        mSign = (TextView) root.findViewById(R.id.mine_sign);

        root.findViewById(R.id.btn_mine_info).setOnClickListener(this);
        root.findViewById(R.id.mine_sign_root).setOnClickListener(this);
        root.findViewById(R.id.btn_share).setOnClickListener(this);
        root.findViewById(R.id.btn_note).setOnClickListener(this);
        root.findViewById(R.id.btn_collect).setOnClickListener(this);
        root.findViewById(R.id.btn_lable).setOnClickListener(this);
        root.findViewById(R.id.btn_file).setOnClickListener(this);
        root.findViewById(R.id.btn_remind).setOnClickListener(this);
        root.findViewById(R.id.btn_settings).setOnClickListener(this);


        initData();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 编辑个性签名
     */
    private void doAlterSign() {
        Intent intent = new Intent(mContext, SignNameActivity.class);
        // A null or empty signature is sent as "", so SignNameActivity always receives a non-null
        // string.
        intent.putExtra("sign_name", TextUtils.isEmpty(mLoginModel.getSign()) ? "" : mLoginModel.getSign());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share://个人主页分享
                // Opens the home page with the login model and its cover URL.
                mContext.startActivity(new Intent(mContext, MemberHomePageActivity.class).putExtra("model", mLoginModel)
                        .putExtra("coverUrl", mLoginModel.getCoverUrl()));
                break;
            case R.id.btn_remind:
                mContext.startActivity(new Intent(mContext, AlarmCenterActivity.class));
                break;
            case R.id.btn_mine_info://信息编辑
                startActivity(new Intent(mContext, MineDetailEditActivity.class));
                break;
            case R.id.mine_sign_root://编辑个性签名
                doAlterSign();
                break;
            case R.id.btn_note://成就和感悟
                mContext.startActivity(new Intent(mContext, AchieveActivity.class).putExtra("model", mLoginModel));
                break;
            case R.id.btn_collect://收藏
                mContext.startActivity(new Intent(mContext, MineCollectActivity.class));
                break;
            case R.id.btn_lable:
                mContext.startActivity(new Intent(mContext, MineLabelActivity.class));
                break;
            case R.id.btn_file:
                mContext.startActivity(new Intent(mContext, MyFileActivity.class));
                break;
            case R.id.btn_settings:
                startActivity(new Intent(mContext, MineSettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Must match the register in onCreate; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        mContext.unregisterReceiver(mineReceiver);
        super.onDestroy();
    }

    public void initData() {
        // Does nothing while no login model exists; no field is cleared, so earlier values stay on
        // screen.
        if (mLoginModel != null) {
            mName.setText(mLoginModel.getShowName());
            mJob.setText(mLoginModel.getJobTitle());
            String imgUrl = mLoginModel.getThumbAvatar();
            // With no thumbnail URL no load starts, and the image view keeps what it already
            // shows.
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, mImg, options, imageLoadListener);
            }
            // The signature row shows only for a non-empty signature and is otherwise removed from
            // the layout.
            if (mLoginModel.getSign() != null && mLoginModel.getSign().length() > 0) {
                String signStr = mLoginModel.getSign();
                mSign.setText(signStr);
                mine_sign_root.setVisibility(View.VISIBLE);
            } else {
                mine_sign_root.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the downloaded avatar with the drawable that ImageUtils.getTWBigDrawable builds
     * from it; the other callbacks are empty.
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

    /**
     * Reads mLoginModel into the header again each time the mine broadcast arrives.
     */
    BroadcastReceiver mineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("this is messageReceiver");
            initData();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_QR_CODE:
                    String code = data.getStringExtra("data");
                    // Empty or missing scan text is ignored.
                    if (!TextUtils.isEmpty(code)) {
                        QrCodeUtils.disposeCode(mContext, code);
                    }
                    break;
            }
        }
    }
}
