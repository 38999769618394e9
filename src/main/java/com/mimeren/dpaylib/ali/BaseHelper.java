package com.mimeren.dpaylib.ali;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.mimeren.dpaylib.common.Settings;

/**
 * Logging and the dialogs of the Alipay secure-pay path. The dialogs must be shown from the UI
 * thread.
 */
public class BaseHelper {

    /**
     * Logs only in debug mode (Settings.setDebugMode).
     */
    public static void log(String tag, String info) {
        if (Settings.isDebugMode()) {
            Log.d(tag, info);
        }
    }

    /**
     * A message with an OK button; icon 0 shows none.
     */
    public static void showDialog(Activity context, String title, String message, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (icon != 0) {
            builder.setIcon(icon);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
