package com.ralderel.common.message;

import com.ralderel.common.ui.TestGlobal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralderel.core.entity.HndMsgData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGlobal.class)
public class MessageSenderTest {

	private static Handler recorder(final List<Message> got) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Message copy = new Message();
				copy.copyFrom(msg);
				got.add(copy);
			}
		};
	}

	@Test
	public void deliversOnlyToTheHandlersRegisteredUnderTheKey() {
		MessageSender sender = new MessageSender((TestGlobal) RuntimeEnvironment.getApplication());
		List<Message> login = new ArrayList<Message>();
		List<Message> pay = new ArrayList<Message>();
		sender.register("LoginUpdate", recorder(login));
		sender.register("PayResultMsg", recorder(pay));

		sender.send(new HndMsgData(8, "LoginUpdate", "Logo/Icon"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, login.size());
		assertEquals(8, login.get(0).what);
		assertEquals("Logo/Icon", ((HndMsgData) login.get(0).obj).msg);
		assertTrue(pay.isEmpty());
	}
}
