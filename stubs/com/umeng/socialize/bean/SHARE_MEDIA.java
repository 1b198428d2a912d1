/*
 * Stand-in for Umeng U-Share 6.x SHARE_MEDIA: the share targets the app uses, each with the
 * package of the client app that receives the share.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm");

    private final String clientPackage;

    SHARE_MEDIA(String clientPackage) {
        this.clientPackage = clientPackage;
    }

    /** Package of the client app that takes this platform's shares (stand-in's own member). */
    public String getClientPackage() {
        return clientPackage;
    }
}
