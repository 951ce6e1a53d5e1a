package com.ralderel.common.model;

import android.app.Dialog;

/**
 * A screen that keeps the dialogs shown over it, to close them when it goes.
 */
public interface DialogAware {
	void attachDialog(Dialog dialog);
}
