/*
 * Static factories for a short toast, a dialog with only a positive button, and a progress dialog,
 * all using the default icon from DoctorPatientGlobal. createAlertDialog adds the localized alert
 * title and calls createMessageDialog. That method adds a listener that only dismisses and calls
 * createConfirmDialog. Both dialog builders turn off closing on an outside touch.
 */
package com.ralderel.dp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.R;

/**
 * 对话框生成帮助类
 */

public class DialogHelper {
    /**
     * Read when createProgressDialog runs, so it must be set beforehand; assigning it later leaves
     * dialogs already built with their old title.
     */
    public static String progressTitle;
    /**
     * 显示Toast
     *
     * @param msg 消息内容
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 创建确认信息对话框
     *
     * @param context      上下文资源
     * @param title        标题
     * @param msg          消息内容
     * @param okListener   确定监听句柄
     */
    public static Dialog createConfirmDialog(Context context, String title, String msg, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(DoctorPatientGlobal.getInstance().getDefaultIcon());
        builder.setMessage(msg);
        // Only a positive button is set, so the dialog offers no negative or neutral choice.
        builder.setPositiveButton(context.getString(R.string.dp__btn_sure), okListener);
        Dialog dialog = builder.create();
        // Outside touches do not close it, but setCancelable stays at its default, so the back key
        // still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    /**
     * 创建Alert框
     *
     * @param context 上下文资源
     * @param message 消息内容
     */
    public static Dialog createAlertDialog(Context context, String message) {
        String title = context.getString(R.string.dp__dialog_title_alert);
        return createMessageDialog(context, title, message);
    }
    /**
     * 创建消息提示框
     *
     * @param context 上下文资源
     * @param title 标题
     * @param message 消息内容
     */
    public static Dialog createMessageDialog(Context context, String title, String message) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        return createConfirmDialog(context, title, message, okListener);
    }
    /**
     * 建立加载条
     *
     * @param stringId 显示信息
     */
    public static ProgressDialog createProgressDialog(Context context, String stringId) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setCanceledOnTouchOutside(false);
        progress.setIcon(DoctorPatientGlobal.getInstance().getDefaultIcon());
        progress.setTitle(progressTitle);
        // The stringId argument goes straight in as the message text.
        progress.setMessage(stringId);
        return progress;
    }
}
