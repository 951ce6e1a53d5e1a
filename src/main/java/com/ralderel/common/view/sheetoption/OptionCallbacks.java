/*
 * Groups the callback interfaces used by sheet options: click and change events carrying the
 * option, value select, edit and reset, item-code formatting, and dialog creation.
 */
package com.ralderel.common.view.sheetoption;

import android.app.Dialog;

import java.util.List;

/**
 * 选项 - 回调设置
 */
public interface OptionCallbacks {
	/**
	 * 点击某一个 按钮时 事件
	 */
	public interface OnOptionClickListener {
		void onOptionClick(SheetOption option);
	}

	/**
	 * 当选项内容改变后调用
	 */
	public interface OnOptionChangeListener {
		/**
		 * SheetOption.notifyChange calls this after the dialogs write checkedIndex or checked.
		 */
		void onOptionChange(SheetOption option);
	}

	public interface ValueCallback {
		void onSelect(String values);

		void onEdit(String name, String value);

		void onReset();
	}

	public interface ItemCodeFormatter {
		String formatItemCode(int i, String itemCodeRule, List<String> newRule,
							  boolean newRuleSucceed) throws Exception;
	}

	/**
	 * 弹窗回调事件
	 */
	public interface DialogCallback {
		void onDialogCreated(Dialog dialog);
	}
}
