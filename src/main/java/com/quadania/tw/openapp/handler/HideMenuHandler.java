/*
 * Hides the fragment's option menu for any request, ignoring the payload, and replies at once with
 * a null result.
 */
package com.quadania.tw.openapp.handler;

import com.quadania.tw.openapp.OpenAppWebFragment2;
import com.quadania.tw.openapp.WVJBWebViewClient;

public class HideMenuHandler extends BaseHandler {
    public HideMenuHandler(OpenAppWebFragment2 fragment) {
        super(fragment);
    }

    @Override
    public void request(Object data, final WVJBWebViewClient.WVJBResponseCallback callback) {
        super.request(data, callback);
        fragment.hideOptionMenu();
        callback(null);
    }
}
