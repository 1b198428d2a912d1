/*
 * Hides the fragment's loading dialog for any request and replies at once with a null result; the
 * payload is not read.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

public class LoadingHideHandler extends BaseHandler {
    public LoadingHideHandler(OpenAppWebFragment2 fragment) {
        super(fragment);
    }


    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        super.request(data, callback);
        fragment.hideLoadingDialog();
        callback(null);
    }
}
