/*
 * Builds the dialogs used around purchases: an indeterminate progress dialog showing the checking
 * text, and an alert with one confirm button.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.kuaijianji.quickedit.R;

public class DialogUtil {

    public static Dialog showProgressDialog(Activity activity) {
        // The title is empty, the dialog is indeterminate and it can be cancelled. The caller
        // keeps the returned dialog so it can dismiss it when the check ends.
        return ProgressDialog.show(activity, "", activity.getString(R.string.remove_ads_checking), true, true);
    }

    /**
     * 购买帮助对话框
     *
     * @param title     标题, null 为"购买帮助"
     * @param message   内容, null 为购买帮助说明
     * @param onConfirm 确定按钮的处理, null 时仅关闭
     */
    public static void showPurchaseInfoDialog(Context context, boolean cancelable, String title, String message,
                                              DialogInterface.OnClickListener onConfirm) {
        // AlertDialog closes on a positive-button tap even when the listener is null. With
        // cancelable false, the back key and outside touches do not close it.
        new AlertDialog.Builder(context)
                .setTitle(title != null ? title : context.getString(R.string.text_purchase_info))
                .setMessage(message != null ? message : context.getString(R.string.purchase_help_text))
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setCancelable(cancelable)
                .show();
    }
}
