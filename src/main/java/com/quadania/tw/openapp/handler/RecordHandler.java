/*
 * Starts recording through the fragment for any request, ignoring the payload; the callback is
 * stored but no reply is sent here.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

public class RecordHandler extends BaseHandler {
    public RecordHandler(OpenAppWebFragment2 fragment) {
        super(fragment);
    }

    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        super.request(data, callback);
        fragment.startRecord();
    }
}
