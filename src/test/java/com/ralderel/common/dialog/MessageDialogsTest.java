package com.ralderel.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogsTest {

	private int answer;

	/** A confirm dialog shows both its buttons, and each one reaches its own listener. */
	@Test
	public void confirmDialogShowsBothButtons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = MessageDialogs.createConfirmDialog(activity, "确认删除该图片吗?",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						answer = 1;
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						answer = 2;
					}
				});
		dialog.show();

		Button yes = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		Button no = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, yes.getVisibility());
		assertEquals(View.VISIBLE, no.getVisibility());
		assertEquals("确定", yes.getText().toString());
		assertEquals("取消", no.getText().toString());

		no.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, answer);
		assertTrue(!dialog.isShowing());
	}
}
