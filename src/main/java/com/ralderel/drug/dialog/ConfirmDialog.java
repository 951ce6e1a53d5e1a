/*
 * Two-button confirm dialog built from a layout the caller chooses, which must contain the title,
 * confirm and cancel view ids looked up in onCreate. The title and callbacks are set on those
 * views, so they work only after onCreate has run, for example after show(). Each button runs its
 * callback and then dismisses the dialog.
 */
package com.ralderel.drug.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralderel.drug.AppResources;

/**
 *
 * 确认对话框
 */

public class ConfirmDialog extends Dialog {
    public interface CancelCallback {
        void onCancel();
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    private TextView titleView;
    private Button cancelButton;
    private Button confirmButton;
    private int layoutRes;

    /**
     * layoutRes is only stored here and is inflated in onCreate; theme goes to Dialog.
     */
    public ConfirmDialog(int layoutRes, Context context, int theme) {
        super(context, theme);
        this.layoutRes = layoutRes;
    }

    /**
     * @param callback 取消处理方法
     */
    public void setCancelCallback(final CancelCallback callback) {
        // The callback runs before dismiss, so the dialog is still showing while it executes.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
                dismiss();
            }
        });
    }

    /**
     * @param callback 确认处理方法
     */
    public void setConfirmCallback(final ConfirmCallback callback) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm();
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutRes);
        titleView = (TextView) findViewById(AppResources.ViewIds.tv_dialog_title);
        confirmButton = (Button) findViewById(AppResources.ViewIds.btn_dialog_confirm);
        cancelButton = (Button) findViewById(AppResources.ViewIds.btn_dialog_cancel);
    }

    @Override
    public void setTitle(int titleId) {
        // Writes into the layout's own title view rather than the window title, so it needs
        // onCreate to have run first.
        titleView.setText(titleId);
    }
}
