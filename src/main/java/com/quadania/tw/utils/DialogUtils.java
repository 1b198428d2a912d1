/*
 * Each public factory starts from the private builder. All but the list dialogs add buttons
 * through buttons. The overloads that take resource ids convert them with text or str, where an id
 * of 0 or less becomes null and that element is left out. The three message overloads all end in
 * the nine-argument createNormalDialog.
 */
package com.quadania.tw.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

/**
 * 对话框工具: 只创建不显示, 由调用者 show()。icon 为 0 或负数时不设图标, 文字为空时不加对应按钮。
 */
public class DialogUtils {

    private static AlertDialog.Builder builder(Context context, int icon, CharSequence title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // TextUtils.isEmpty treats null and "" alike, so both leave the dialog without a title.
        if (icon > 0) {
            builder.setIcon(icon);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder;
    }

    private static void buttons(AlertDialog.Builder builder, CharSequence ok,
                                DialogInterface.OnClickListener okListener, CharSequence cancel,
                                DialogInterface.OnClickListener cancelListener) {
        // A label with a null listener still adds a button, and that button just dismisses the
        // dialog.
        if (!TextUtils.isEmpty(ok)) {
            builder.setPositiveButton(ok, okListener);
        }
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, cancelListener);
        }
    }

    private static CharSequence text(Context context, int resId) {
        // getText keeps any styling in the resource text, unlike str, which returns a plain
        // String.
        return resId > 0 ? context.getText(resId) : null;
    }

    /**
     * 普通提示框: 标题、内容、确定与取消按钮
     */
    public static Dialog createNormalDialog(Context context, int icon, String title, String message,
                                            String ok, DialogInterface.OnClickListener okListener,
                                            String cancel, DialogInterface.OnClickListener cancelListener) {
        // Defaults cancelable to true, so the back key and taps outside close the dialog.
        return createNormalDialog(context, icon, title, message, ok, okListener, cancel, cancelListener, true);
    }

    public static Dialog createNormalDialog(Context context, int icon, String title, String message,
                                            String ok, DialogInterface.OnClickListener okListener,
                                            String cancel, DialogInterface.OnClickListener cancelListener,
                                            boolean cancelable) {
        AlertDialog.Builder builder = builder(context, icon, title);
        builder.setMessage(message);
        buttons(builder, ok, okListener, cancel, cancelListener);
        // setCancelable covers the back key and setCanceledOnTouchOutside covers taps outside.
        // Both use the same flag, so with false only a button or code can close the dialog.
        builder.setCancelable(cancelable);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /**
     * 普通提示框: 文字都用字符串资源, 为 0 时不显示该项
     */
    public static Dialog createNormalDialog(Context context, int icon, int titleId, int messageId,
                                            int okId, DialogInterface.OnClickListener okListener,
                                            int cancelId, DialogInterface.OnClickListener cancelListener) {
        // Each id goes through str, so an id of 0 drops the title, message or button. cancelable
        // is fixed at true.
        return createNormalDialog(context, icon, str(context, titleId), str(context, messageId), str(context, okId),
                okListener, str(context, cancelId), cancelListener, true);
    }

    private static String str(Context context, int resId) {
        return resId > 0 ? context.getString(resId) : null;
    }

    /**
     * 列表框: 条目来自数组资源
     */
    public static Dialog createListDialog(Context context, int icon, String title, int arrayId,
                                          DialogInterface.OnClickListener listener) {
        // arrayId must name an existing array resource, or getTextArray throws
        // Resources.NotFoundException.
        return createListDialog(context, icon, title, context.getResources().getTextArray(arrayId), listener);
    }

    /**
     * 列表框: 点击条目时 listener 收到条目下标
     */
    public static Dialog createListDialog(Context context, int icon, String title, CharSequence[] items,
                                          DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = builder(context, icon, title);
        // Tapping an item calls listener with the item's index as which and then dismisses the
        // list.
        builder.setItems(items, listener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 单选框: checkedItem 为当前选中项
     */
    public static Dialog createRadioDialog(Context context, int icon, String title, CharSequence[] items,
                                           int checkedItem, DialogInterface.OnClickListener listener,
                                           String cancel, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = builder(context, icon, title);
        // Choosing an item calls listener with its index but leaves the dialog open. A checkedItem
        // of -1 starts with nothing checked. Only a negative button is added, so the listener
        // decides when to dismiss.
        builder.setSingleChoiceItems(items, checkedItem, listener);
        buttons(builder, null, null, cancel, cancelListener);
        return builder.create();
    }

    /**
     * 带自定义视图的对话框: 标题与内容用字符串资源, messageId 为 0 时没有内容
     */
    public static Dialog createViewDialog(Context context, int icon, View view, int titleId, int messageId,
                                          String ok, DialogInterface.OnClickListener okListener,
                                          String cancel, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = builder(context, icon, text(context, titleId));
        // messageId goes straight to setMessage, so only ids above 0 are used. The title passes
        // through text.
        if (messageId > 0) {
            builder.setMessage(messageId);
        }
        builder.setView(view);
        buttons(builder, ok, okListener, cancel, cancelListener);
        return builder.create();
    }

    /**
     * 带输入视图的对话框; showSoftInput 为 true 时弹出时打开软键盘
     */
    public static Dialog createCustomDialog(Context context, boolean showSoftInput, int icon, int titleId,
                                            View view, int okId, DialogInterface.OnClickListener okListener,
                                            int cancelId, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = builder(context, icon, text(context, titleId));
        builder.setView(view);
        // Button labels come from resource ids through text, so an id of 0 leaves that button out.
        buttons(builder, text(context, okId), okListener, text(context, cancelId), cancelListener);
        Dialog dialog = builder.create();
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard when the dialog window gains focus.
        // The null check skips this for a dialog without a window.
        if (showSoftInput && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    public static Dialog createCustomDialog(Context context, int icon, String title, View view,
                                            String ok, DialogInterface.OnClickListener okListener,
                                            String cancel, DialogInterface.OnClickListener cancelListener) {
        // Like createViewDialog but with a String title and no message. The keyboard setting is
        // left at its default.
        AlertDialog.Builder builder = builder(context, icon, title);
        builder.setView(view);
        buttons(builder, ok, okListener, cancel, cancelListener);
        return builder.create();
    }
}
