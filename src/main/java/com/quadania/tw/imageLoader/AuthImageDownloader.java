package com.quadania.tw.imageLoader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.quadania.tw.MyApplication;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.HttpAddress;

import java.io.IOException;
import java.io.InputStream;

/**
 * ImageLoader 的下载器: 本应用服务器上的图片带上登录的 __token, 其他地址照常下载
 */
public class AuthImageDownloader extends BaseImageDownloader {

    private static final String TOKEN_KEY = "__token";

    public AuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        return super.getStreamFromNetwork(withToken(imageUri), extra);
    }

    static String withToken(String imageUri) {
        String token = SharedHelper.getAppToekn(MyApplication.getAppInstance());
        String host = Uri.parse(imageUri).getHost();
        String serverHost = Uri.parse(HttpAddress.getServerAddress()).getHost();
        if (TextUtils.isEmpty(token) || host == null || !host.equalsIgnoreCase(serverHost)
                || imageUri.contains(TOKEN_KEY + "=")) {
            return imageUri;
        }
        return imageUri + (imageUri.contains("?") ? "&" : "?") + TOKEN_KEY + "=" + Uri.encode(token);
    }
}
