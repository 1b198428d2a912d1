/*
 * Receives the selected menu entry at either menu level.
 */
package com.quadania.tw.view.chatmenu;

import com.quadania.tw.model.ServeMenuBase;

public interface OnMenuItemSelectListener {
    void onSelect(ServeMenuBase serveMenuBase);
}
