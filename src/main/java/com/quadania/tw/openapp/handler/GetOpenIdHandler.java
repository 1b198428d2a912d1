/*
 * Starts the fragment's app-token request for any request, ignoring the payload; the callback is
 * stored but this handler sends no reply.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

public class GetOpenIdHandler extends BaseHandler {
    public GetOpenIdHandler(OpenAppWebFragment2 fragment) {
        super(fragment);
    }

    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        super.request(data, callback);
        fragment.doHttpGetAppToken();
    }
}
