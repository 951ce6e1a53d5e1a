package com.ralderel.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.webservice.support.ServiceFactory;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
public class HttpPostServiceImplTest {

	@BeforeClass
	public static void startServer() throws Exception {
		PitServer.start();
	}

	private static TransDataResult call(String url, String command, String sendMsg) {
		IWebService client = ServiceFactory.getService(ServiceFactory.SVR_HTTPPOST, "WebPost/PitPlatformHandler.ashx");
		client.setUrl(url);
		return new TransDataResult(client.TransMsgData(command, sendMsg));
	}

	@Test
	public void replyRowsReachTheCaller() {
		TransDataResult result = call("http://127.0.0.1:" + PitServer.PORT + "/", "getSvrList",
				"{\"getSvrList\":{\"AppCode\":\"MobPIT\",\"Refresh\":\"2\"}}");
		assertEquals(200, result.StatusCode);
		assertEquals(1, result.getRet());
		JSONArray rows = result.getRows("SvrList");
		assertEquals(3, rows.length());
		assertEquals("市第一人民医院", rows.optJSONObject(1).optString("TenantName"));
		assertTrue(result.getTabAttr("SvrList", "LastTime").startsWith("/Date("));
	}

	@Test
	public void failuresReachTheCallerWithTheirMessage() {
		TransDataResult refused = call("http://127.0.0.1:" + PitServer.PORT + "/", "CommonSvr",
				"{\"getNothing\":{}}");
		assertEquals(0, refused.getRet());
		assertTrue(refused.getMsg().contains("getNothing"));

		TransDataResult unreachable = call("http://127.0.0.1:1/", "CommonSvr", "{\"getBasicInfo\":{}}");
		assertEquals(0, unreachable.getRet());
		assertTrue(unreachable.getMsg().startsWith("网络"));
	}

	@Test
	public void gzippedBodyArrivesWhole() throws Exception {
		String sendMsg = "{\"getAppUpdate\":{\"LastTime\":\"\\/Date(0+08)\\/\",\"Build\":\"100\",\"AppCode\":\"MobPIT\"},"
				+ "\"getBasicInfo\":{\"LastTime\":\"\\/Date(0+08)\\/\"},"
				+ "\"getAppConfig\":{\"AppCode\":\"MobPIT\",\"LastTime\":\"\\/Date(0+08)\\/\"}}";
		TransDataResult result = call("http://127.0.0.1:" + PitServer.PORT + "/", "CommonSvr", sendMsg);
		assertEquals(1, result.getRet());
		assertNotNull(result.getRows("AppUpdate"));
		assertEquals(PitServer.start().select("BasicInfo", new org.json.JSONObject().put("TenantID", "-1"), "TenantID").size(),
				result.getRows("BasicInfo").length());
		assertEquals("ShowGuide", result.getRows("Config").optJSONObject(0).optString("Code"));
	}
}
