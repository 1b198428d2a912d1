/*
 * A bottom-anchored share popup: the constructor picks which share targets appear in a grid from
 * the screen type, and the caller's grid click listener then calls doShare or doShareQRImage with
 * the tapped icon's drawable id. doShare builds a link share for QQ, WeChat friends or Moments
 * from the arguments plus the title and image stored by setShareData. doShareQRImage shares only
 * the bitmap stored by setShareBitmap. Both report success or failure through one shared listener
 * that shows a toast on the host activity.
 */
package com.quadania.tw.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.quadania.tw.R;
import com.quadania.tw.adapter.CommonAddGridAdapter;

/**
 * 分享弹出框
 *
 */
public class MustSharePopupWindow extends PopupWindow {
    /**
     * Screen types passed to the constructor. They decide both the grid entries and, in doShare,
     * which text is attached.
     */
    public static final int GROUP_DETAIL_SETTING = 1;
    public static final int GROUP_QR_CODE = 2;
    /**分享界面类型-关于界面分享*/
    public static final int ABOUT_MUST = 3;
    /**分享界面类型-活动分享*/
    public static final int DOCUMENT_ACTIVITY = 4;
    /**分享界面类型-文章分享*/
    public static final int DOCUMENT_ARITCLE = 5;
    /**分享界面类型-投票分享*/
    public static final int DOCUMENT_VOTE = 6;
    private View mMenuView;
    private TextView btn_cancel;
    private GridView gv;
    private Activity mContext;
    /**
     * Parallel to titles: index i gives the icon for titles[i]. doShare and doShareQRImage switch
     * on these drawable ids.
     */
    public int[] resourceIds;
    public String[] titles;
    /**
     * Set by setShareData and kept across shares. Call it before doShare, or the share goes out
     * without a title and with the bundled image.
     */
    private String mShareTitle;
    private String mShareImageUrl;
    //默认的分享url链接
    private static final String SHARE_URL = "http://share-site.example";
    /**
     * Set by setShareBitmap. Only doShareQRImage reads it.
     */
    private Bitmap qrBitmap;
    private int type;

    View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    /**
     * Shared by every ShareAction below. A cancelled share shows no toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * itemsOnClick receives grid taps and must map the tapped position to resourceIds and call a
     * share method; this class does not dispatch taps itself.
     */
    public MustSharePopupWindow(Activity context, AdapterView.OnItemClickListener itemsOnClick, int type) {
        super(context);
        this.mContext = context;
        this.type = type;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.must_share_layout, null);
        btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);
        gv = (GridView) mMenuView.findViewById(R.id.add_grid);
        // ABOUT_MUST gets four entries without MUST or QR code. The group QR and document types
        // get four entries without link or QR code. GROUP_DETAIL_SETTING and any unknown type fall
        // through to the full six-entry list.
        if (type == ABOUT_MUST) {
            titles = new String[]{"QQ", "微信好友", "朋友圈", "复制链接"};
            resourceIds = new int[]{R.drawable.share_qq_selector, R.drawable.share_weixin_selector,
                    R.drawable.share_moment_selector, R.drawable.share_link_selector};
        } else if (type == GROUP_QR_CODE || type == DOCUMENT_ACTIVITY || type == DOCUMENT_ARITCLE || type == DOCUMENT_VOTE) {
            titles = new String[]{"MUST", "QQ", "微信好友", "朋友圈"};
            resourceIds = new int[]{R.drawable.share_must_selector, R.drawable.share_qq_selector,
                    R.drawable.share_weixin_selector, R.drawable.share_moment_selector};
        } else {
            titles = new String[]{"MUST", "QQ", "微信好友", "朋友圈", "复制链接", "二维码"};
            resourceIds = new int[]{R.drawable.share_must_selector, R.drawable.share_qq_selector,
                    R.drawable.share_weixin_selector, R.drawable.share_moment_selector,
                    R.drawable.share_link_selector, R.drawable.share_qrcode_selector};
        }
        // Titles and icons must stay the same length and order, since the adapter pairs them by
        // index.
        CommonAddGridAdapter mAdapter = new CommonAddGridAdapter(context, titles, resourceIds);
        gv.setAdapter(mAdapter);
        btn_cancel.setOnClickListener(dismissClickListener);
        gv.setOnItemClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so that the popup takes key and outside-touch events while shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.umeng_socialize_popup_dialog_anim);
        // Translucent black fill (alpha 0x60) behind the popup content.
        ColorDrawable dw = new ColorDrawable(0x60000000);
        this.setBackgroundDrawable(dw);
        // Treats a finger lift above the grid's top edge as a tap outside the panel. For example,
        // if the grid top is at 120 px, a lift at y=80 dismisses the popup and a lift at y=200
        // does not.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.add_grid).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch on the root view, including ones that do not dismiss.
                return true;
            }
        });
    }

    /**
     * 分享的数据实体
     *
     * @param shareTitle
     * @param shareImageUrl
     */
    public void setShareData(String shareTitle, String shareImageUrl) {
        mShareTitle = shareTitle;
        mShareImageUrl = shareImageUrl;
    }

    /**
     * Must be set before doShareQRImage. If it is still null, that method shares with no media.
     */
    public void setShareBitmap(Bitmap bitmap) {
        qrBitmap = bitmap;
    }

    /**
     * 进行分享操作
     *
     * @param doId        点击的分享icon id
     * @param shareUrl
     * @param shareText
     */
    public void doShare(int doId, String shareUrl, String shareText) {
        // doId is a drawable id from resourceIds, not a grid position. MUST, link and QR-code ids
        // have no case here and do nothing.
        switch (doId) {
            case R.drawable.share_qq_selector:
                ShareAction qqAction = new ShareAction(mContext);
                // Document shares use the caller's text and attach none when it is empty. Other
                // types always attach a string resource: the about-screen title for ABOUT_MUST,
                // the generic tip otherwise.
                if (type == DOCUMENT_ACTIVITY || type == DOCUMENT_ARITCLE || type == DOCUMENT_VOTE) {
                    if (!TextUtils.isEmpty(shareText))
                        qqAction.withText(shareText);
                } else {
                    if (type == ABOUT_MUST) {
                        qqAction.withText(mContext.getString(R.string.share_title_must));
                    } else {
                        qqAction.withText(mContext.getString(R.string.share_title_tip));
                    }
                }
                // For example, for DOCUMENT_VOTE with shareUrl "" and shareText "", no text is
                // attached and the target becomes the default link.
                if (!TextUtils.isEmpty(shareUrl)) {
                    qqAction.withTargetUrl(shareUrl);
                } else {
                    qqAction.withTargetUrl(SHARE_URL);
                }
                if (!TextUtils.isEmpty(mShareTitle)) {
                    qqAction.withTitle(mShareTitle);
                }

                // A stored image URL is passed as a remote image. Without one, the bundled
                // about-share drawable is used, so the share always carries an image.
                if (!TextUtils.isEmpty(mShareImageUrl)) {
                    qqAction.withMedia(new UMImage(mContext, mShareImageUrl));
                } else {
                    qqAction.withMedia(new UMImage(mContext, R.drawable.ic_about_share));
                }
                // The platform and callback are set last, then share() sends it. The result
                // arrives asynchronously through umShareListener.
                qqAction.setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).share();
                break;
            // Same build steps as the QQ case; only the platform differs.
            case R.drawable.share_weixin_selector:
                ShareAction weixinAction = new ShareAction(mContext);
                if (type == DOCUMENT_ACTIVITY || type == DOCUMENT_ARITCLE || type == DOCUMENT_VOTE) {
                    if (!TextUtils.isEmpty(shareText))
                        weixinAction.withText(shareText);
                } else {
                    if (type == ABOUT_MUST) {
                        weixinAction.withText(mContext.getString(R.string.share_title_must));
                    } else {
                        weixinAction.withText(mContext.getString(R.string.share_title_tip));
                    }
                }
                if (!TextUtils.isEmpty(shareUrl)) {
                    weixinAction.withTargetUrl(shareUrl);
                } else {
                    weixinAction.withTargetUrl(SHARE_URL);
                }
                if (!TextUtils.isEmpty(mShareTitle)) {
                    weixinAction.withTitle(mShareTitle);
                }

                if (!TextUtils.isEmpty(mShareImageUrl)) {
                    weixinAction.withMedia(new UMImage(mContext, mShareImageUrl));
                } else {
                    weixinAction.withMedia(new UMImage(mContext, R.drawable.ic_about_share));
                }
                weixinAction.setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
                break;
            // Same build steps again, posted to WeChat Moments.
            case R.drawable.share_moment_selector:
                ShareAction circleAction = new ShareAction(mContext);
                if (type == DOCUMENT_ACTIVITY || type == DOCUMENT_ARITCLE || type == DOCUMENT_VOTE) {
                    if (!TextUtils.isEmpty(shareText))
                        circleAction.withText(shareText);
                } else {
                    if (type == ABOUT_MUST) {
                        circleAction.withText(mContext.getString(R.string.share_title_must));
                    } else {
                        circleAction.withText(mContext.getString(R.string.share_title_tip));
                    }
                }
                if (!TextUtils.isEmpty(shareUrl)) {
                    circleAction.withTargetUrl(shareUrl);
                } else {
                    circleAction.withTargetUrl(SHARE_URL);
                }
                if (!TextUtils.isEmpty(mShareTitle)) {
                    circleAction.withTitle(mShareTitle);
                }

                if (!TextUtils.isEmpty(mShareImageUrl)) {
                    circleAction.withMedia(new UMImage(mContext, mShareImageUrl));
                } else {
                    circleAction.withMedia(new UMImage(mContext, R.drawable.ic_about_share));
                }
                circleAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).share();
                break;
        }
    }

    /**
     * Shares the stored QR bitmap to one of the three platforms, with no text, title or link. Any
     * other doId does nothing.
     */
    public void doShareQRImage(int doId) {
        switch (doId) {
            case R.drawable.share_qq_selector:
                ShareAction qqAction = new ShareAction(mContext);
                if (qrBitmap != null) {
                    qqAction.withMedia(new UMImage(mContext, qrBitmap));
                }
                qqAction.setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).share();
                break;
            case R.drawable.share_weixin_selector:
                ShareAction weixinAction = new ShareAction(mContext);
                if (qrBitmap != null) {
                    weixinAction.withMedia(new UMImage(mContext, qrBitmap));
                }
                weixinAction.setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
                break;
            case R.drawable.share_moment_selector:
                ShareAction circleAction = new ShareAction(mContext);
                if (qrBitmap != null) {
                    circleAction.withMedia(new UMImage(mContext, qrBitmap));
                }
                circleAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).share();
                break;
        }
    }

}
