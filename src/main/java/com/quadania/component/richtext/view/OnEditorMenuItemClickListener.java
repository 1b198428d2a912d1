/*
 * Callback for editor menu taps and for pushing a menu item's selected status.
 */
package com.quadania.component.richtext.view;

public interface OnEditorMenuItemClickListener {
    void onEditorMenuItemClick(int styleSpanType);
    void setMenuItemSelect(int styleSpanType, int status);
}
