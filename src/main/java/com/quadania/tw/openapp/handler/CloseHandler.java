/*
 * Closes the window through the fragment, then replies at once with a null result, so the reply
 * follows closeWindow returning.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

public class CloseHandler extends BaseHandler {
    public CloseHandler(OpenAppWebFragment2 fragment) {
        super(fragment);
    }

    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        super.request(data, callback);
        fragment.closeWindow();
        callback(null);
    }
}
