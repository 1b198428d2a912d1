/*
 * Catches navigations whose URL starts, in any letter case, with the editor callback prefix, and
 * parses the text after it as JSON into ResizeHeightModel. A "resizeheight" message sets the
 * WebView's layout height from the reported dp value. Every other URL goes to the default
 * handling.
 */
package com.quadania.component.richtext.view;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadania.component.richtext.model.ResizeHeightModel;
import com.quadania.component.utils.GsonUtils;
import com.quadania.component.utils.PxUtils;

/**
 * 描述
 * 富文本 -- 拦截编辑器的回调链接，按回传的高度调整webview高度
 */
public class GWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.toLowerCase().startsWith("musturl://ckeditor?")) {
            // The cut uses the prefix length on the original url, so the JSON keeps its own letter
            // case.
            String json = url.substring("musturl://ckeditor?".length());
            ResizeHeightModel model = GsonUtils.parseJson(json, ResizeHeightModel.class);
            // A message with an empty type is consumed by returning true, and nothing is loaded.
            if (TextUtils.isEmpty(model.getType())) {
                return true;
            }
            if (model.getType().equals("resizeheight")) {
                int height = PxUtils.dip2px(view.getContext(), model.getHeight());
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The height is converted from dp to px and then capped at 4000 px; e.g. 1500 dp
                // at density 3 gives 4500 px, which is cut to 4000.
                if (height > 4000) {
                    height = 4000;
                }
                params.height = height;
                view.requestLayout();
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
