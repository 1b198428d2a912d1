/*
 * Static helpers that show, hide or toggle the soft keyboard through the system
 * InputMethodManager. They key on the focused view of an activity or window, or on a given view's
 * window token. Showing and hiding by activity or window do nothing when no view has focus.
 */
package com.quadania.tw.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    public static void closeInputMethod(Activity activity) {
        InputMethodManager im = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            im.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * ActionBarActivity is an Activity, so callers holding that type bind to this overload; it
     * hides the same way as the Activity version.
     */
    public static void closeInputMethod(ActionBarActivity activity) {
        InputMethodManager im = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            im.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses the view's own window token, so it works without focus. Flag 0 hides the keyboard
     * however it was shown, and nothing happens when the manager reports no active input.
     */
    public static void closeInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }

    }

    public static void showInputMethod(Activity activity) {
        InputMethodManager im = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            im.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Reads focus from the given window rather than from an activity; the context only supplies
     * the manager.
     */
    public static void showInputMethod(Context context, Window window) {
        InputMethodManager im = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = window.getCurrentFocus();
        if (view != null) {
            im.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * toggleSoftInput shows the keyboard implicitly if it is hidden and hides it if it is shown.
     * The call is skipped when the manager reports no active input.
     */
    public static void switchSoftInput(Activity activity) {
        InputMethodManager im = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive()) {
            im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean getWatchingState(ActionBarActivity activity, View view) {
        InputMethodManager im = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return im.isWatchingCursor(view);
    }
}
