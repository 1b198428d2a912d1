/*
 * Builds an Android Dialog in two overridable steps and forwards a few calls to it. create() takes
 * the dialog from onCreateDialog and its content from onCreateDialogCustomView, then installs that
 * content. show, dimiss, isShowing and setCancelable all use mDialog, so create() must run before
 * any of them.
 */
package com.quadania.tw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quadania.tw.R;

public class BaseCustomDialog {

    protected Dialog mDialog;

    protected View mContentView;

    protected Context mContext;

    public BaseCustomDialog(Context context) {
        mContext = context;
    }

    public void create() {
        mDialog = onCreateDialog();
        mContentView = onCreateDialogCustomView();

        mDialog.setContentView(mContentView);
    }

    protected Dialog onCreateDialog() {
        return new Dialog(mContext, R.style.CustomDialog);
    }

    /**
     * Subclasses override this to supply the content view that create() installs in the dialog.
     */
    protected View onCreateDialogCustomView() {
        return null;
    }

    public void show() {
        mDialog.show();
    }
    
    public void dimiss(){
    	mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }
}
