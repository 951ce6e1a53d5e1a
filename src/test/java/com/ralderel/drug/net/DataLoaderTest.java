package com.ralderel.drug.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.webservice.IWebService;
import com.ralderel.core.webservice.support.ServiceFactory;
import com.ralderel.drug.DrugTestProvider;
import com.ralderel.drug.data.RemoteService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

	private final CountDownLatch done = new CountDownLatch(1);
	private int resultCode, errorCode;
	private TransDataResult result;
	private Exception error;

	private final DataLoader.ResultCallback onResult = new DataLoader.ResultCallback() {
		@Override
		public void onResult(int requestCode, TransDataResult tdr) {
			resultCode = requestCode;
			result = tdr;
			done.countDown();
		}
	};

	private final DataLoader.ErrorCallback onError = new DataLoader.ErrorCallback() {
		@Override
		public void onError(int requestCode, Exception exception) {
			errorCode = requestCode;
			error = exception;
			done.countDown();
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		PitServer.start();
	}

	/** Platform data goes to the drug knowledge base handler; tenant data has no source, as in the app. */
	@Before
	public void setUp() throws Exception {
		DrugTestProvider.service = new RemoteService() {
			@Override
			public TransDataResult loadPlatformData(String interId, String senData) {
				IWebService client = ServiceFactory.getService(ServiceFactory.SVR_HTTPPOST, "WebPost/DrugKBHandler.ashx");
				client.setUrl("http://127.0.0.1:" + PitServer.PORT + "/");
				return new TransDataResult(client.TransMsgData(interId, senData));
			}

			@Override
			public TransDataResult loadTenantData(String interId, String senData) {
				return null;
			}
		};
		DrugTestProvider.install();
	}

	@Test
	public void replyReachesTheResultCallbackWithItsRequestId() throws Exception {
		new DataLoader().request(1001, "CommonSvr", "{\"getDrugList\":{\"Search\":\"华法林\",\"StartPos\":0}}",
				onResult, onError, false);

		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(1001, resultCode);
		assertNotNull(result);
		assertEquals(1, result.getRet());
		JSONArray rows = result.getRows("DrugList");
		assertEquals(1, rows.length());
		assertEquals("华法林钠片", rows.optJSONObject(0).optString("DrugName"));
		assertTrue(result.obj instanceof Long);
		assertNull(error);
	}

	@Test
	public void failureReachesTheErrorCallbackWithItsRequestId() throws Exception {
		new DataLoader().request(1005, "CommonSvr", "{\"getDrugInteractList\":{\"Drug\":\"D005\"}}",
				onResult, onError, true);

		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(1005, errorCode);
		assertNotNull(error);
		assertFalse(error.getMessage().isEmpty());
		assertNull(result);
	}

	@Test
	public void emptyRequestFailsAtOnceWithItsRequestId() {
		new DataLoader().request(1002, "CommonSvr", "", onResult, onError, false);

		assertEquals(0, done.getCount());
		assertEquals(1002, errorCode);
		assertNull(result);
	}
}
