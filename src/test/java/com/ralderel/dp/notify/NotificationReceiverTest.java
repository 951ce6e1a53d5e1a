package com.ralderel.dp.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralderel.common.ui.TestGlobal;
import com.ralderel.core.xmpp.XmppManager;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.DpTestEnvironment;
import com.ralderel.dp.service.QAService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGlobal.class)
public class NotificationReceiverTest {

	private SmsManager session;

	@After
	public void tearDown() {
		if (session != null)
			session.disconnect();
	}

	@Test
	public void aQaMessageNoticeFromThePushServerRefreshesTheQas() throws Exception {
		DpTestEnvironment.install();
		final PushServer push = PushServer.start();
		DoctorPatientGlobal dp = DoctorPatientGlobal.getInstance();
		Application app = RuntimeEnvironment.getApplication();

		// the session logs in to the hosts the hospital's settings name
		session = dp.getSession();
		session.start2(DpTestEnvironment.USER);
		DpTestEnvironment.idleUntil(() -> push.isOnline(DpTestEnvironment.USER)
				&& XmppManager.getInstance(app, false).isConnected());

		assertTrue(push.push(DpTestEnvironment.USER, DpTestEnvironment.APP_CODE,
				"MSG_DiagQADetail_" + DpTestEnvironment.TENANT, "李明:新回复", "QA1001") > 0);
		DpTestEnvironment.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(QAService.class.getName(), started.getComponent().getClassName());
		assertEquals("QA_REFRESH", started.getStringExtra("action"));
		assertEquals("QA1001", started.getStringExtra("msg"));

		// the service's refresh brings the QA into the local database
		Robolectric.buildService(QAService.class, started).create().startCommand(0, 1);
		DpTestEnvironment.idleUntil(() -> dp.getListService().isQaExisting("QA1001"));
		assertTrue(dp.getListService().getLatestUnreadTime(DpTestEnvironment.USER, "QA1001") > 0);
	}

	@Test
	public void aNoticeForAnotherHospitalStartsNothing() throws Exception {
		DpTestEnvironment.install();
		Application app = RuntimeEnvironment.getApplication();

		new NotificationReceiver().dispatchNotice("MSG_DiagQADetail_1002", "", "QA1001");

		assertEquals(null, shadowOf(app).peekNextStartedService());
	}
}
