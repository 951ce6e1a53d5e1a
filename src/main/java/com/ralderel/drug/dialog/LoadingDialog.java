/*
 * Progress dialog using the CustomDialog style, whose content is the progress bar layout set when
 * the dialog is first created.
 */
package com.ralderel.drug.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ralderel.drug.AppResources;

/**
 *
 * 请求数据时显示给用户的加载状态对话框
 */

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, AppResources.StyleIds.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.dialog_progress_bar);
    }
}
