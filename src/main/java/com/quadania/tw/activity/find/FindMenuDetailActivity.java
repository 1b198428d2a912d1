/*
 * Shows the details of one menu item received as the "model" parcelable extra, and lets the user
 * switch it on or off. onCreate looks up the views, wires the click listeners and image options,
 * then fills the views from the model. The button's label, colour and installed marker follow the
 * model's isShow value. A button tap posts to the close or open endpoint; on success the model is
 * flipped, FindConstant.IS_EDIT is set, the updated model is broadcast and the button is redrawn.
 * Tapping either preview image opens an image list viewer at that position.
 */
package com.quadania.tw.activity.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PxUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 产品应用明细界面
 */
public class FindMenuDetailActivity extends BaseActionBarActivity implements
        View.OnClickListener {

    private LinearLayout lin_image, lin_introduce;
    private ImageView image_icon, image_1, image_2;
    private TextView text_menu_name, text_menu_desc, text_introduce,
            text_is_install;
    private Button btn_submit;// 开启、关闭按钮
    private View view_area;

    /**
     * Taken from the launching intent and may be null, in which case the layout keeps its defaults
     * and the button does nothing. The open/close success handlers mutate it, so its isShow always
     * reflects the last confirmed server state.
     */
    private FindMenuModel model;

    /**
     * Built in initHandler and shared by every displayImage call in initData.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.menu_detail);
        setContentView(R.layout.activity_find_menu_detail);
        // Order matters: initHandler needs the views found here, and initData needs the options
        // built in initHandler.
        initView();
        initHandler();
        initData();
    }

    private void initView() {
        lin_image = (LinearLayout) findViewById(R.id.lin_image);
        lin_introduce = (LinearLayout) findViewById(R.id.lin_introduce);
        image_icon = (ImageView) findViewById(R.id.image_icon);
        image_1 = (ImageView) findViewById(R.id.image_1);
        image_2 = (ImageView) findViewById(R.id.image_2);
        text_menu_name = (TextView) findViewById(R.id.text_menu_name);
        text_menu_desc = (TextView) findViewById(R.id.text_menu_desc);
        text_introduce = (TextView) findViewById(R.id.text_introduce);
        text_is_install = (TextView) findViewById(R.id.text_is_install);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        view_area = findViewById(R.id.view_area);// 图片间的间隔布局
    }

    private void initHandler() {
        btn_submit.setOnClickListener(this);
        image_1.setOnClickListener(this);
        image_2.setOnClickListener(this);

        // Loading, empty-URI and failure states all show the same light gray colour. Images are
        // cached in memory and on disk, and the view is cleared before each load so a reused view
        // never shows an old picture.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.tw_light_gray)
                .showImageForEmptyUri(R.color.tw_light_gray)
                .showImageOnFail(R.color.tw_light_gray).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    private void initData() {
        model = getIntent().getParcelableExtra("model");
        if (model != null) {
            ImageLoader.getInstance().displayImage(model.getLogo(), image_icon,
                    options, imageLoadListener);
            text_menu_name.setText(model.getName());
            text_menu_desc.setText(model.getCompanyName());
            if (!TextUtils.isEmpty(model.getDescription()))
                text_introduce.setText(model.getDescription());
            else
                lin_introduce.setVisibility(View.GONE);// 如果描述为空，则隐藏介绍布局和分割线
            if (!TextUtils.isEmpty(model.getDescriptionImage())) {
                // The "\\," regex matches a literal comma. "a.png,b.png" gives two entries and
                // fills both images, while "a.png" gives one and fills only image_1. Because split
                // drops trailing empty strings, a value made only of commas such as ",," gives
                // zero entries and takes the branch that hides the section.
                String[] images = model.getDescriptionImage().split("\\,");
                if (images.length == 0)
                    lin_image.setVisibility(View.GONE);
                else {
                    image_1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(images[0], image_1,
                            options, imageLoadListener);
                    // Only the first two URLs are shown here. Any further entries are still passed
                    // to the viewer when an image is tapped.
                    if (images.length > 1) {
                        view_area.setVisibility(View.VISIBLE);
                        image_2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(images[1], image_2,
                                options, imageLoadListener);
                    }
                }
            } else {
                lin_image.setVisibility(View.GONE);// 隐藏介绍图片显示布局和分割线
            }

            // The button always offers the opposite of the current state: Close with red text when
            // the item is open, Install with blue text when it is closed.
            if (model.getIsShow() == 1) {// 菜单是否开启。0为关闭，1为开启
                btn_submit.setText(getString(R.string.menu_close));
                btn_submit.setTextColor(getResources().getColorStateList(
                        R.color.tw_red));
                text_is_install.setVisibility(View.VISIBLE);
            } else {
                btn_submit.setText(getString(R.string.menu_install));
                btn_submit.setTextColor(getResources().getColorStateList(
                        R.color.tw_blue2));
                text_is_install.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            if (model != null) {
                // The choice reads the current model, and both success handlers flip isShow.
                // Repeated taps therefore alternate between close and open, but only after each
                // request succeeds.
                if (model.getIsShow() == 1) {
                    // 关闭
                    closeMenu();
                } else {
                    // 开启
                    openMenu();
                }
            }
        } else if (v.getId() == R.id.image_1 || v.getId() == R.id.image_2) {
            // The URL list is rebuilt from the full description-image string, so the viewer
            // receives every image and not just the two previews. The same list is passed for both
            // URL arguments. The start index is 0 for image_1 and 1 for image_2.
            ArrayList<String> imageUrls = new ArrayList<String>();
            String[] strImages = model.getDescriptionImage().split("\\,");
            for (String mUrl: strImages) {
                imageUrls.add(mUrl);
            }
            Intent mIntent = ConstantParams.getBigImageListIntent(this,
                    imageUrls, imageUrls, PxUtils.dip2px(this, 100.0F),
                    PxUtils.dip2px(this, 100.0F), v.getId() == R.id.image_1 ? 0 : 1);
            startActivity(mIntent);
        }
    }

    /**
     * 关闭产品应用
     */
    private void closeMenu() {
        // When checkHttp fails, no request is sent and the UI is left as it is.
        if (XHttpHelper.checkHttp(mContext, true)) {
            String url = URLList.getFullUrl("/rest/square/close-menu.json");
            // Token-carrying params. The user id comes from mLoginModel, a field of the base
            // activity.
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("menuId", model.getMenuId());
            XHttpClient.post(url, params, new XHttpHandler(mContext, true,
                    mContext.getResources().getString(R.string.loading), false) {

                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseString) {
                    // checkError returns null for an error response. In that case the model, the
                    // flag and the button all stay unchanged.
                    JSONObject jsonobj = XHttpHelper.checkError(mContext,
                            responseString, false);
                    if (jsonobj != null) {
                        // Set before the broadcast is built so that the "model" extra carries the
                        // new closed state.
                        model.setIsShow(0);
                        // Static flag that other screens can read to see that a menu state
                        // changed.
                        FindConstant.IS_EDIT = true;
                        Intent sendInt = new Intent();
                        sendInt.setAction(MyBroadcastIntent.BROADCAST_INTENT_FIND_MENU_DETAIL_STATIC_UPDATE);
                        sendInt.putExtra("model", model);
                        sendBroadcast(sendInt);// 发送刷新用户策划列表和用户具体策划的静态广播

                        // The button now offers installing again, and the installed marker is
                        // hidden.
                        btn_submit.setText(getString(R.string.menu_install));
                        btn_submit.setTextColor(getResources()
                                .getColorStateList(R.color.tw_blue2));
                        text_is_install.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }

            });
        }
    }

    /**
     * 开启产品应用
     */
    private void openMenu() {
        if (XHttpHelper.checkHttp(mContext, true)) {
            // Mirror of closeMenu against the open endpoint, with the same parameters and the same
            // gating.
            String url = URLList.getFullUrl("/rest/square/open-menu.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("menuId", model.getMenuId());
            XHttpClient.post(url, params, new XHttpHandler(mContext, true,
                    mContext.getResources().getString(R.string.loading), false) {

                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseString) {
                    JSONObject jsonobj = XHttpHelper.checkError(mContext,
                            responseString, false);
                    if (jsonobj != null) {
                        // Set before the broadcast so that receivers see the item as open.
                        model.setIsShow(1);
                        FindConstant.IS_EDIT = true;
                        Intent sendInt = new Intent();
                        sendInt.setAction(MyBroadcastIntent.BROADCAST_INTENT_FIND_MENU_DETAIL_STATIC_UPDATE);
                        sendInt.putExtra("model", model);
                        sendBroadcast(sendInt);// 发送刷新用户策划列表和用户具体策划的静态广播

                        // The button now offers closing, and the installed marker is shown.
                        btn_submit.setText(getString(R.string.menu_close));
                        btn_submit.setTextColor(getResources()
                                .getColorStateList(R.color.tw_red));
                        text_is_install.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }

            });
        }
    }

    /**
     * Shared by all four displayImage calls in initData. Only completion is handled; start,
     * failure and cancel fall back to the placeholders set in options.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // A completed load without a bitmap falls back to the same light gray used for loading
            // and failure.
            if (loadedImage == null)
                ((ImageView) view).setImageResource(R.color.tw_light_gray);
            else {
                // The bitmap passes through ImageUtils.getTWSmallDrawable, and the view shows the
                // resulting drawable rather than the raw bitmap the loader delivered.
                Drawable d = ImageUtils.getTWSmallDrawable(loadedImage);
                ((ImageView) view).setImageDrawable(d);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
}
