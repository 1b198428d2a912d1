/*
 * A WebView for the rich-text editor: every constructor runs init(), which paints the rich_bg
 * background color and turns on JavaScript. loadPage and showPage each build a full URL from the
 * caller's base URL and pass it to loadUrl.
 */
package com.quadania.component.richtext.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.quadania.component.R;

/**
 * 描述
 * 富文本 -- 编辑器入口的webview
 */
public class GWebView extends WebView {
    public GWebView(Context context, AttributeSet attrs, int defStyle,
                    boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    public GWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GWebView(Context context) {
        super(context);
        init();
    }

    public GWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        this.setBackgroundColor(getContext().getResources().getColor(R.color.rich_bg));
        getSettings().setJavaScriptEnabled(true);// 允许webview执行javascript代码
    }

    /**
     * 加载网页
     *
     * @param baseUrl 域名
     */
    public void loadPage(String baseUrl) {
        // Only the host part comes from the caller; the editor page path is fixed.
        String url = baseUrl + "/js/libs/ckeditor/samples/api-n.html";
        loadUrl(url);
    }

    /**
     * 显示页面
     *
     * @param baseUrl 域名
     * @param userId  用户id
     * @param itemId  广场项目id
     */
    public void showPage(String baseUrl, String userId, String itemId) {
        // Parts are joined as plain strings; e.g. base "B", userId "7" and itemId "9" give
        // "B/square-item-show?userId=7&id=9&os=android".
        String url = baseUrl + "/square-item-show?userId=" + userId + "&id=" + itemId + "&os=android";
        loadUrl(url);
    }
}
