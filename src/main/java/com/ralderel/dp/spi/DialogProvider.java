/*
 * Supplies a Dialog through its single method, getDialog.
 */
package com.ralderel.dp.spi;

import android.app.Dialog;

public interface DialogProvider {
    Dialog getDialog();
}
