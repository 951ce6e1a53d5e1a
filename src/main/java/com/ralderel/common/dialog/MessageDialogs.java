/*
 * Static helpers that build or show standard Android alert, confirm and progress dialogs and
 * toasts using the app's default icon. The create and build methods return a dialog for the caller
 * to show. The show methods also check that the Activity is not finishing, register the dialog
 * when the Activity implements DialogAware, and show it, logging any exception instead of throwing
 * it. Dialogs with buttons are set so that a touch outside does not close them, and the confirm
 * variants all go through buildDialog.
 */
package com.ralderel.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.model.DialogAware;
import com.ralderel.core.util.StringUtils;

public class MessageDialogs {

    /**
     * Title used only by createProgressDialog. Because it is static, a value set here applies to
     * every later progress dialog.
     */
    public static String title;

    /**
     * Confirm dialog with an empty title and the fixed OK and Cancel labels.
     */
    public static Dialog createConfirmDialog(Context context, CharSequence content, OnClickListener yesClick,
            OnClickListener noClick) {
        return createConfirmDialogWithTitle(context, "", content, yesClick, noClick);
    }

    @Deprecated
    public static Dialog createMessageDialog(Context context, String title, CharSequence content) {
        // The OK button only dismisses the dialog.
        return createOkDialog(context, title, content, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
    }

    @Deprecated
    public static Dialog createOkDialog(Context context, String title, CharSequence content, OnClickListener okClick) {
        AlertDialog dialog = new AlertDialog.Builder(context).setIcon(DisplayUtils.getDefaultIcon(context))
                .setTitle(title).setMessage(content).setPositiveButton("确定", okClick).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog createConfirmDialogWithTitle(Context context, String title, CharSequence content,
            OnClickListener yesClick, OnClickListener noClick) {
        return buildDialog(context, title, content, "确定", "取消", yesClick, noClick);
    }

    public static Dialog createDialogWithButtons(Context context, String title, CharSequence content, String okText,
            OnClickListener okClick, String cancelText, OnClickListener cancelClick) {
        return buildDialog(context, title, content, okText, cancelText, okClick, cancelClick);
    }

    /**
     * Returns null when the context is an Activity that is finishing, so callers must handle null.
     * A null context or a non-Activity context passes the check. Cancel is always added, but OK
     * only when okText is non-empty, so passing "" or null gives a dialog with Cancel only.
     */
    public static Dialog buildDialog(Context context, String title, CharSequence content, String okText,
            String cancelText, OnClickListener okClick, OnClickListener cancelClick) {
        Dialog dialog = null;
        // Example: an Application context is not an Activity, so the dialog is built.
        if (context == null || !(context instanceof Activity) || !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                    .setIcon(DisplayUtils.getDefaultIcon(context)).setMessage(content)
                    .setNegativeButton(cancelText, cancelClick);
            if (!StringUtils.isNullOrEmpty(okText)) {
                builder.setPositiveButton(okText, okClick);
            }
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    public static void showMessage(Activity activity, CharSequence content) {
        showMessageWithTitle(activity, "", content);
    }

    /**
     * Shows a message whose OK button only dismisses it.
     */
    public static void showMessageWithTitle(Activity activity, String title, CharSequence content) {
        showPrompt(activity, title, content, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing for a null or finishing Activity. isFinishing is checked again just before
     * show, and a dialog that can no longer be shown is dismissed instead. Exceptions from
     * attaching or showing are logged at debug level and swallowed.
     */
    public static void showPrompt(Activity activity, String title, CharSequence content, OnClickListener okClick) {
        if (activity != null && !activity.isFinishing()) {
            Dialog dialog = createOkDialog(activity, title, content, okClick);
            if (dialog != null) {
                try {
                    if (!activity.isFinishing()) {
                        // Lets a DialogAware Activity track the dialog before it appears.
                        if (activity instanceof DialogAware) {
                            ((DialogAware) activity).attachDialog(dialog);
                        }
                        dialog.show();
                    } else {
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    android.util.Log.d("MsgDialog", "showPrompt:" + ex.getMessage());
                }
            }
        }
    }

    public static void showToast(Context context, CharSequence content) {
        // Short-duration toast; showLongToast is the long-duration variant.
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    @Deprecated
    public static Dialog createAlertDialog(Context context, String title, CharSequence content) {
        return createAlertOkDialog(context, title, content, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Deprecated
    public static Dialog createAlertOkDialog(Context context, String title, CharSequence content, OnClickListener onClick) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setIcon(DisplayUtils.getDefaultIcon(context))
                .setMessage(content).setPositiveButton("确定", onClick).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showAlert(Activity activity, CharSequence content) {
        showAlertWithTitle(activity, "", content);
    }

    public static void showAlertWithTitle(Activity activity, String title, CharSequence content) {
        showAlertDialog(activity, title, content, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the same guards, DialogAware registration and logging as showPrompt, with a different
     * log prefix.
     */
    public static void showAlertDialog(Activity activity, String title, CharSequence content, OnClickListener okListener) {
        if (activity != null && !activity.isFinishing()) {
            Dialog dialog = createAlertOkDialog(activity, title, content, okListener);
            if (dialog != null) {
                try {
                    if (!activity.isFinishing()) {
                        if (activity instanceof DialogAware) {
                            ((DialogAware) activity).attachDialog(dialog);
                        }
                        dialog.show();
                    } else {
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    android.util.Log.d("MsgDialog", "showAlert:" + ex.getMessage());
                }
            }
        }
    }

    public static void showLongToast(Context context, CharSequence content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    /**
     * Wrapper that passes an empty title.
     */
    @Deprecated
    public static Dialog createMessageDialogNoTitle(Context context, CharSequence content) {
        return createMessageDialog(context, "", content);
    }

    @Deprecated
    public static Dialog createAlertDialogNoTitle(Context context, CharSequence content) {
        return createAlertDialog(context, "", content);
    }

    /**
     * Uses the same finishing-Activity check as buildDialog and returns null when it fails. The
     * title comes from the static field and may be null.
     */
    public static ProgressDialog createProgressDialog(Context context, CharSequence content) {
        if (context == null || !(context instanceof Activity) || !((Activity) context).isFinishing()) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIcon(DisplayUtils.getDefaultIcon(context));
            dialog.setTitle(title);
            dialog.setMessage(content);
            return dialog;
        }
        return null;
    }
}
