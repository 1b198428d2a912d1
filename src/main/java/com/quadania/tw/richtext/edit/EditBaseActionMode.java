/*
 * Base ActionMode callback that inflates a menu chosen by the subclass and reports the mode's
 * lifecycle and item clicks to one EditorActionListener. Creation sends onStateChanged(true),
 * destruction sends onStateChanged(false), and each click forwards the item id to onAction. All
 * forwarding is skipped while no listener is set.
 */
package com.quadania.tw.richtext.edit;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.quadania.tw.utils.LogUtils;

public abstract class EditBaseActionMode implements ActionMode.Callback {
    protected static final String TAG = "ActionMode";
    private EditorActionListener mEditorActionListener;

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        LogUtils.d(TAG, "onActionItemClicked : " + item.getItemId());
        if (mEditorActionListener != null) {
            mEditorActionListener.onAction(mode, item.getItemId());
        }

        // Returns false whatever the listener's onAction returns.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LogUtils.d(TAG, "onCreateActionMode");
        MenuInflater inflater = mode.getMenuInflater();
        int resId = getMenuResource();
        // A subclass returning 0 gets an empty menu, as RecordActionView does.
        if (resId != 0) {
            inflater.inflate(resId, menu);
        }

        if (mEditorActionListener != null) {
            mEditorActionListener.onStateChanged(true);
        }

        // Returning true lets the mode start; the listener is told only after the menu is
        // inflated.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        LogUtils.d(TAG, "onDestroyActionMode");
        if (mEditorActionListener != null) {
            mEditorActionListener.onStateChanged(false);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        LogUtils.d(TAG, "onPrepareActionMode");
        // False tells the framework the menu was not changed here.
        return false;
    }

    /**
     * 获取actionmode的菜单资源，0表示没有菜单
     */
    protected abstract int getMenuResource();

    /**
     * 获取触发事件
     */
    public EditorActionListener getEditorActionListener() {
        return mEditorActionListener;
    }

    /**
     * 触发action事件
     */
    public void setEditorActionListener(EditorActionListener l) {
        this.mEditorActionListener = l;
    }
}
