package com.ralderel.common.data;

import android.text.TextUtils;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.StringUtils;
import com.ralderel.core.webservice.HttpPostBase;
import com.ralderel.core.webservice.IWebService;
import com.ralderel.core.webservice.WebCallResult;
import com.ralderel.core.webservice.support.ServiceFactory;

import org.json.JSONObject;

/**
 * The app's session with its servers: the platform (hospital list, app updates, shared base
 * data) and the chosen hospital's tenant server. Each has a main and a backup address; a call
 * that gets no 200 reply from the main one is sent to the backup. Every call posts a service
 * name and its JSON to the server's handler and returns the reply as a TransDataResult.
 * transactTenant and transactPlatform go to the one named; the other calls go to the session's
 * server, the tenant's once one is chosen and the platform's before.
 */
public class DataService {

	protected BaseGlobal context;
	protected IWebService platformClient;
	protected IWebService tenantClient;
	/** Whether the session keeps in touch with the server by itself (message sync). */
	protected boolean enabled = true;
	protected String thead = "";
	/** The patient account the session acts for; empty when logged out. */
	protected String query = "";

	protected String userCode = "";
	protected String userName = "";
	protected String userId = "";

	protected String platformUrl = "";
	protected String platformUrl2 = "";
	protected String tenantUrl = "";
	protected String tenantUrl2 = "";

	/** The service of the last requestData; requestNextData asks it for the next packets. */
	private String lastCommand = "";

	public DataService(BaseGlobal context) {
		this.context = context;
		platformClient = ServiceFactory.getService(ServiceFactory.SVR_HTTPPOST, "WebPost/PitPlatformHandler.ashx");
		tenantClient = ServiceFactory.getService(ServiceFactory.SVR_HTTPPOST, "WebPost/PitTenantHandler.ashx");
	}

	//region Transport

	/**
	 * Posts the service name and data to url, or to url2 when url gives no 200 reply.
	 */
	protected TransDataResult transact(IWebService client, String url, String url2, String serviceType, String dataIn) {
		if (client instanceof HttpPostBase) {
			((HttpPostBase) client).setGlobal(context, context.getAppCode(), StringUtils.emptyIfNull(context.getDeviceKey()));
		}
		long start = System.currentTimeMillis();
		WebCallResult call = null;
		if (!TextUtils.isEmpty(url)) {
			call = client.TransMsgData(url, serviceType, dataIn);
		}
		if ((call == null || call.StatusCode != 200) && !TextUtils.isEmpty(url2)) {
			call = client.TransMsgData(url2, serviceType, dataIn);
		}
		if (call == null) {
			call = new WebCallResult("未设置服务器地址，请先选择服务器！", "");
			call.Command = serviceType;
			call.SendMsg = dataIn;
		}
		TransDataResult result = new TransDataResult(call);
		result.execTime = System.currentTimeMillis() - start;
		return result;
	}

	public TransDataResult transactTenant(String serviceType, String dataIn) {
		return transact(tenantClient, tenantUrl, tenantUrl2, serviceType, dataIn);
	}

	public TransDataResult transactPlatform(String serviceType, String dataIn) {
		return transact(platformClient, platformUrl, platformUrl2, serviceType, dataIn);
	}

	public boolean hasTenant() {
		return !TextUtils.isEmpty(tenantUrl) || !TextUtils.isEmpty(tenantUrl2);
	}

	/** A request to the session's server: the chosen hospital's, or the platform before one is chosen. */
	public TransDataResult request(String serviceType, String dataIn) {
		return hasTenant() ? transactTenant(serviceType, dataIn) : transactPlatform(serviceType, dataIn);
	}

	/** A request whose reply may come in several packets; requestNextData asks for the next ones. */
	public TransDataResult requestData(String command, String dataIn) {
		lastCommand = command;
		return request(command, dataIn);
	}

	/** requestData, sent again up to DisplayUtils.iconStyle times while no 200 reply comes. */
	public TransDataResult requestDataWithRetry(String command, String dataIn) {
		TransDataResult result = requestData(command, dataIn);
		for (int i = 0; i < DisplayUtils.iconStyle && result.StatusCode != 200; i++) {
			result = requestData(command, dataIn);
		}
		return result;
	}

	/** The next packet of the last requestData reply, by the reply's nextReqNo. */
	public TransDataResult requestNextData(String nextReqNo) {
		String dataIn = "{\"getNextData\":{\"NextReqNo\":" + JSONObject.quote(nextReqNo) + "}}";
		return request(lastCommand, dataIn);
	}

	public TransDataResult requestNextDataWithRetry(String nextReqNo) {
		TransDataResult result = requestNextData(nextReqNo);
		for (int i = 0; i < DisplayUtils.iconStyle && result.StatusCode != 200; i++) {
			result = requestNextData(nextReqNo);
		}
		return result;
	}

	public TransDataResult transactSync(String command, String dataIn) {
		return requestData(command, dataIn);
	}

	public TransDataResult transactNext(String nextReqNo) {
		return requestNextData(nextReqNo);
	}

	public TransDataResult loadPlatformData(String serviceType, String dataIn) {
		return transactPlatform(serviceType, dataIn);
	}

	public TransDataResult loadTenantData(String serviceType, String dataIn) {
		return transactTenant(serviceType, dataIn);
	}

	public TransDataResult queryData(String serviceType, String dataIn) {
		return request(serviceType, dataIn);
	}

	public TransDataResult query(String serviceType, String dataIn) {
		return request(serviceType, dataIn);
	}

	public TransDataResult callService(String serviceType, String dataIn) {
		return request(serviceType, dataIn);
	}

	public TransDataResult sendRequest(String serviceType, String dataIn) {
		return request(serviceType, dataIn);
	}

	public TransDataResult transactSecure(String serviceType, String dataIn) {
		return request(serviceType, dataIn);
	}

	public TransDataResult transactPit(String serviceType, String dataIn) {
		return request(serviceType, dataIn);
	}

	public TransDataResult transactPitTest(String serviceType, String dataIn) {
		return request(serviceType, dataIn);
	}

	/**
	 * Checks a user's password with the platform's login. Returns "" when it is right, else the
	 * reason.
	 */
	public String checkPassword(String userCode, String password, String tenant, String appCode) {
		String dataIn = "{\"loginUser\":{\"UserCode\":" + JSONObject.quote(StringUtils.emptyIfNull(userCode))
				+ ",\"Password\":" + JSONObject.quote(TextUtils.isEmpty(password) ? "" : StringUtils.getMD5(password)) + "}}";
		TransDataResult result = transactPlatform("CommonSvr", dataIn);
		if (result.getRet() != 0) {
			return "";
		}
		return TextUtils.isEmpty(result.getMsg()) ? "用户名或密码错误！" : result.getMsg();
	}

	//endregion

	//region Servers

	public void setPlatformUrls(String url, String url2) {
		platformUrl = StringUtils.emptyIfNull(url);
		platformUrl2 = StringUtils.emptyIfNull(url2);
	}

	public void connectPlatform(String url, String url2) {
		setPlatformUrls(url, url2);
	}

	public void setServiceUrls(String url, String url2) {
		setPlatformUrls(url, url2);
	}

	public boolean isPlatformConnected(String url) {
		return !TextUtils.isEmpty(url) && url.equals(platformUrl);
	}

	public boolean isUrlSet(String url) {
		return isPlatformConnected(url);
	}

	public void setTenantAddress(String addr, String addr2) {
		tenantUrl = StringUtils.emptyIfNull(addr);
		tenantUrl2 = StringUtils.emptyIfNull(addr2);
	}

	public void saveServiceUrls(String addr, String addr2) {
		setTenantAddress(addr, addr2);
	}

	/** The address of the chosen hospital's server, or the platform's before one is chosen. */
	public String getServerUrl() {
		return TextUtils.isEmpty(tenantUrl) ? (TextUtils.isEmpty(tenantUrl2) ? platformUrl : tenantUrl2) : tenantUrl;
	}

	/** The platform's address. */
	public String getBaseUrl() {
		return TextUtils.isEmpty(platformUrl) ? platformUrl2 : platformUrl;
	}

	public String getServiceUrl() {
		return getBaseUrl();
	}

	public String getFileServer() {
		return getServerUrl();
	}

	public String getFileServerUrl() {
		return getServerUrl();
	}

	public String getFileServiceUrl() {
		return getServerUrl();
	}

	public String getDownloadUrlBase() {
		return getServerUrl();
	}

	//endregion

	//region Local files

	/** The app's own folder for the files it keeps, ending with "/". */
	public String getLocalPath() {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	public String getLocalRootPath() {
		return getLocalPath();
	}

	public String getStoragePath() {
		return getLocalPath();
	}

	public String getDataDir() {
		return getLocalPath();
	}

	public String getFileRootPath() {
		return getLocalPath();
	}

	public String getDownloadDir() {
		return getLocalPath();
	}

	/** Prefix of the files (in the storage folder) under which the hospital's files are cached. */
	public String getKeyPrefix() {
		return getStoragePath() + DisplayUtils.tenantId + "-";
	}

	//endregion

	//region User

	public String getUserCode() {
		return userCode;
	}

	/**
	 * The user also becomes the transports' user; an empty code ends their server session.
	 */
	public void setUserCode(String userCode) {
		this.userCode = StringUtils.emptyIfNull(userCode);
		if (platformClient instanceof HttpPostBase)
			((HttpPostBase) platformClient).setUserCode(this.userCode);
		if (tenantClient instanceof HttpPostBase)
			((HttpPostBase) tenantClient).setUserCode(this.userCode);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = StringUtils.emptyIfNull(userName);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = StringUtils.emptyIfNull(userId);
	}

	public String getUserKey() {
		return userCode;
	}

	public String getPatName() {
		return userName;
	}

	public String getLoginInfo() {
		return userCode;
	}

	/** The logged-in user, or null when nobody is logged in. */
	public String getUser() {
		return TextUtils.isEmpty(userCode) ? null : userCode;
	}

	public String getToken() {
		return userCode;
	}

	public void setThead(String thead) {
		this.thead = thead;
	}

	public boolean isOnline() {
		return enabled && !TextUtils.isEmpty(userCode);
	}

	//endregion
}
