package com.ralderel.dp.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.service.QAService;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import server.PushServer;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

	/** Runs the QAService commands the app has started; true when there were any. */
	static boolean runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (QAService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(QAService.class, intent).create().startCommand(0, 1);
				ran = true;
			}
		return ran;
	}

	/** A call command from the doctor, as the push server brings it. */
	static void fromDoctor(PushServer push, JSONObject command) throws Exception {
		assertTrue(push.push(SeedSession.USER, "MobPIT", "MSG_CallOut_1001", "李明：语音呼叫", command.toString()) > 0);
		AppTests.idleUntil(() -> runStartedServices());
	}

	@Test
	public void anIncomingCallIsAnsweredAndHungUpByTheCaller() throws Exception {
		final PushServer push = PushServer.start();
		SeedSession.online(push);
		runStartedServices();

		fromDoctor(push, new JSONObject().put("CallKey", "K1").put("Command", "CallIn").put("Caller", "D001")
				.put("CallerName", "李明").put("IPAddress", "127.0.0.1:9019"));
		Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CallInActivity.class.getName(), ringing.getComponent().getClassName());
		final CallInActivity call = Robolectric.buildActivity(CallInActivity.class, ringing).setup().get();
		assertEquals("李明", ((TextView) call.findViewById(ResourceIds.ViewIds.qa_call_in_tv_name)).getText().toString());

		call.findViewById(ResourceIds.ViewIds.qa_call_in_btn_accept).performClick();
		assertEquals(View.VISIBLE, call.findViewById(ResourceIds.ViewIds.qa_call_in_btn_handup).getVisibility());
		AppTests.idleUntil(() -> push.lastSentTo("D001") != null && push.lastSentTo("D001").contains("Accept"));
		JSONObject accepted = new JSONObject(push.lastSentTo("D001"));
		assertEquals("Accept", accepted.getString("Command"));
		assertTrue(accepted.getString("IPAddress").matches(".+:90[01]\\d"));

		fromDoctor(push, new JSONObject().put("CallKey", "K1").put("Command", "HandUp"));
		AppTests.idleUntil(() -> !call.findViewById(ResourceIds.ViewIds.qa_call_in_btn_handup).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(call.isFinishing());
	}

	/** A call to the doctor, which the doctor accepts with the address of the doctor's side. */
	static CallOutActivity callOut(PushServer push, String address) throws Exception {
		final CallOutActivity call = Robolectric.buildActivity(CallOutActivity.class,
				new Intent().putExtra("Receiver", "D001").putExtra("ReceiverName", "李明")).setup().get();
		AppTests.idleUntil(() -> push.lastSentTo("D001") != null && push.lastSentTo("D001").contains("CallIn"));
		JSONObject callIn = new JSONObject(push.lastSentTo("D001"));
		assertEquals("CallIn", callIn.getString("Command"));
		assertEquals(SeedSession.USER, callIn.getString("Caller"));

		fromDoctor(push, new JSONObject().put("CallKey", callIn.getString("CallKey")).put("Command", "Accept")
				.put("IPAddress", address));
		final TextView status = (TextView) call.findViewById(ResourceIds.ViewIds.qa_call_out_tv_status);
		AppTests.idleUntil(() -> status.getText().toString().matches("\\d\\d :\\d\\d"));
		return call;
	}

	@Test
	public void aCallOutIsAcceptedByTheDoctorAndASecondCallSpeaksToItsOwnPeer() throws Exception {
		final PushServer push = PushServer.start();
		SeedSession.online(push);
		runStartedServices();

		CallOutActivity call = callOut(push, "127.0.0.1:9019");
		call.findViewById(ResourceIds.ViewIds.qa_call_out_btn_handup).performClick();
		AppTests.idleUntil(() -> push.lastSentTo("D001").contains("HandUp"));

		// the second call's voice reaches the second call's peer
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			call = callOut(push, "127.0.0.1:" + peer.getLocalPort());
			peer.setSoTimeout(20000);
			peer.receive(new DatagramPacket(new byte[2048], 2048));
			call.findViewById(ResourceIds.ViewIds.qa_call_out_btn_handup).performClick();
		}
	}
}
