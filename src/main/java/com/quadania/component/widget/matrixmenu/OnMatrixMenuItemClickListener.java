/*
 * Callback for a click on one matrix menu item, given that item's view.
 */
package com.quadania.component.widget.matrixmenu;

import android.view.View;

public interface OnMatrixMenuItemClickListener {
    void onItemClick(View item);
}
