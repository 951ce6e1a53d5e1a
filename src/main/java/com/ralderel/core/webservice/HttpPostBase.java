/*
 * Sends HTTP POST requests to a web service and turns each outcome, whether success, HTTP error
 * status or a failure inside the request, into a WebCallResult. Each CallPost reads the active
 * network type with getNetType and builds a fresh client: a custom thread-safe one for https URLs,
 * a default one otherwise. It then sets retries, timeouts and a proxy chosen from the network
 * name, posts the body, decodes the reply and shuts the client down in a finally block. State
 * shared across calls lives in the fields: appCode and deviceID from setGlobal, userCode, and a
 * sessionID that a 200 response carrying a Set-Cookie header replaces. setGlobal must run first so
 * a Context exists; without it network detection yields null and no proxy is set.
 */
package com.ralderel.core.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralderel.core.util.CompressionUtils;
import com.ralderel.core.util.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.VersionInfo;

/**
 * Each CallPost creates and disposes of its own client, so the fields are the only state carried
 * between calls. They are read when a request is built and written when a 200 response sets a
 * cookie.
 */
public class HttpPostBase {
	/**
	 * 日志标识,用于调试
	 */
	private static final String TAG =  "HttpPost";
	
	/**
	 * Sent as the appCode form or JSON field by the five-argument CallPost; set through setGlobal.
	 */
	protected String appCode = "";
	/**
	 * Sent as sid by the five-argument CallPost and rewritten from the response cookie after a
	 * 200; setUserCode("") is the other way it gets cleared.
	 */
	protected String sessionID = "";
	/**
	 * Change this through setUserCode so that an empty value also clears the session.
	 */
	protected String userCode = "";
	protected String deviceID = "";
	
	/**
	 * Connect timeout in milliseconds: 30 * 1000 = 30000, so 30 seconds, copied into the client's
	 * CONNECTION_TIMEOUT on every call.
	 */
	protected Integer connectTimeOut = 30 * 1000;
	/**
	 * Socket read timeout (SO_TIMEOUT), also 30000 ms; a read that stalls longer surfaces as
	 * SocketTimeoutException.
	 */
	protected Integer timeOut = 30 * 1000;
	protected boolean isAcceptGzip = false;//接收的数据是否压缩传输
	/**
	 * Also switches the body format: true sends one JSON document, false a URL-encoded form.
	 * Compression applies only on the JSON path and only above 200 bytes.
	 */
	protected boolean isOutGzip = false;//输出的数据是否压缩传输
	private CompressionUtils compressionUtils = CompressionUtils.getInstance();//压缩工具类
	
	/**
	 * 操作环境
	 */
	private Context mContext;
	
	/**
	 * 返回状态解释
	 * 
	 * @param responseCode HTTP状态码
	 * @return 状态描述
	 */
	private String getResponseStatusCodeDescription(int responseCode) 
	{
		// Codes without a case, such as 306 or 418, fall to the default branch's generic
		// network-error text.
		String statusCodeDescription = "";
		switch (responseCode) {
			case 100:
				statusCodeDescription = "请求者应当继续提出请求。 服务器返回此代码表示已收到请求的第一部分，正在等待其余部分。";
				break;
			case 101:
				statusCodeDescription = "请求者已要求服务器切换协议，服务器已确认并准备切换。";
				break;
			case 200:
				statusCodeDescription = "服务器成功返回网页";
				break;
			case 201:
				statusCodeDescription = "已创建";
				break;
			case 202:
				statusCodeDescription = "已接受";
				break;
			case 203:
				statusCodeDescription = "非授权信息";
				break;
			case 204:
				statusCodeDescription = "无内容";
				break;
			case 205:
				statusCodeDescription = "重置内容";
				break;
			case 206:
				statusCodeDescription = "部分内容";
				break;
			case 300:
				statusCodeDescription = "多种选择";
				break;
			case 301:
				statusCodeDescription = "永久移动";
				break;
			case 302:
				statusCodeDescription = "临时移动";
				break;
			case 303:
				statusCodeDescription = "查看其他位置";
				break;
			case 304:
				statusCodeDescription = "没有修改";
				break;
			case 305:
				statusCodeDescription = "使用代理";
				break;
			case 307:
				statusCodeDescription = "临时重定向";
				break;
			case 400:
				statusCodeDescription = "错误请求";
				break;
			case 401:
				statusCodeDescription = "未授权的访问.";
				break;
			case 403:
				statusCodeDescription = "服务器拒绝请求。";
				break;
			case 404:
				statusCodeDescription = "请求的网页不存在";
				break;
			case 405:
				statusCodeDescription = "禁用请求中指定的方法";
				break;
			case 406:
				statusCodeDescription = "无法使用请求的内容特性响应请求的网页";
				break;
			case 407:
				statusCodeDescription = "需要代理授权";
				break;
			case 408:
				statusCodeDescription = "服务器等候请求时发生超时。";
				break;
			case 409:
				statusCodeDescription = "服务器在完成请求时发生冲突。";
				break;
			case 410:
				statusCodeDescription = "请求的资源已永久删除";
				break;
			case 411:
				statusCodeDescription = "服务器不接受不含有效内容长度标头字段的请求.";
				break;
			case 412:
				statusCodeDescription = "服务器未满足请求者在请求中设置的其中一个前提条件。";
				break;
			case 413:
				statusCodeDescription = "服务器无法处理请求，因为请求实体过大，超出服务器的处理能力。";
				break;
			case 414:
				statusCodeDescription = "请求的 URI 过长，服务器无法处理。";
				break;
			case 415:
				statusCodeDescription = "不支持的媒体类型";
				break;
			case 416:
				statusCodeDescription = "请求范围不符合要求";
				break;
			case 417:
				statusCodeDescription = "未满足期望值";
				break;
			case 500:
				statusCodeDescription = "服务器内部错误";
				break;
			case 501:
				statusCodeDescription = "服务器不具备完成请求的功能。";
				break;
			case 502:
				statusCodeDescription = "错误网关";
				break;
			case 503:
				statusCodeDescription = "服务不可用";
				break;
			case 504:
				statusCodeDescription = "网关超时";
				break;
			case 505:
				statusCodeDescription = "HTTP 版本不受支持";
				break;
			default:
				statusCodeDescription = "网络链接错误";
				break;
		}
		
		return statusCodeDescription;
	}
	
	/**
	 * 调用WebService方法(不带命令)
	 * 
	 * @param url         webService服务
	 * @param method      方法名称
	 * @param data        数据
	 * @param charsetName 返回数据的字符集
	 * @return            WebCallResult返回结果
	 */
	public WebCallResult CallPost(String url, String method, String data, String charsetName) {
		// Delegates with an empty command, so the command field is still sent, as an empty string.
		return CallPost(url, method, "", data, charsetName);
	}

	/**
	 * WebService服务调用
	 *  
	 * @param dwUrl       webService服务
	 * @param method      方法名称
	 * @param command     命令
	 * @param data        数据
	 * @param charsetName 返回数据的字符集
	 * @return            WebCallResult返回结果
	 */
	public WebCallResult CallPost(String dwUrl, String method, String command, String data, String charsetName) 
	{
		WebCallResult webcallResult = null;
		// The network type is read once per call and drives both the proxy choice and the wifi
		// prefix on connect errors; null becomes "unknow", which matches no proxy prefix.
		String wapType = getNetType();
		if (wapType == null) {
			wapType = "unknow";
		}		
		Log.d(TAG, "CallPost WapType = " + wapType);

		DefaultHttpClient dwClient = null;
		HttpPost httpPost = new HttpPost(dwUrl);

		if (dwUrl.toLowerCase(Locale.getDefault()).startsWith("https://")) {
			dwClient = this.createHttpClient();
		} else {
			dwClient = new DefaultHttpClient();
		}
		
		// 增加重试机制
		HttpRequestRetryHandler handler = new DefaultHttpRequestRetryHandler(3, false);
		// The default retry handler retries a failed request up to 3 times; false stops retries
		// once the request has been fully sent, so a POST that reached the server is not repeated.
		dwClient.setHttpRequestRetryHandler(handler);

		try {
			httpPost.setHeader("Accept", "application/xjson");
			if (this.isAcceptGzip) {
				httpPost.setHeader("Accept-Encoding", "gzip");
			}

			if (this.isOutGzip) {
				// data is appended raw after "sendMsg":, so it must already be a JSON value
				// (object, array, number or quoted string). The other fields are escaped and
				// wrapped in quotes.
				StringBuilder builder = new StringBuilder();
				// Example: sessionID "s1", other codes empty, method "m", command "" and data
				// {"a":1} give
				// {"sid":"s1","devID":"","appCode":"","userCode":"","method":"m","command":"","sendMsg":{"a":1}}.
				builder.append("{");
				builder.append("\"sid\":").append("\"" + StringUtils.jsonEscape(this.sessionID) + "\"")
						.append(",\"devID\":").append("\"" + StringUtils.jsonEscape(this.deviceID) + "\"")
						.append(",\"appCode\":").append("\"" + StringUtils.jsonEscape(this.appCode) + "\"")
						.append(",\"userCode\":").append("\"" + StringUtils.jsonEscape(this.userCode) + "\"")
						.append(",\"method\":").append("\"" + StringUtils.jsonEscape(method) + "\"")
						.append(",\"command\":").append("\"" + StringUtils.jsonEscape(command)	+ "\"").append(",\"sendMsg\":").append(data);
				builder.append("}");
				
				// The threshold counts UTF-8 bytes, not characters, so 100 Chinese characters,
				// about 300 bytes, already exceed it.
				byte[] postBytes = builder.toString().getBytes("UTF-8");
				httpPost.setHeader("Content-Type", "application/xjson");
				// A 150-byte body goes out as is; a 350-byte body is passed to CompressionUtils
				// and labelled Content-Encoding gzip.
				if (postBytes.length > 200) {
					httpPost.setHeader("Content-Encoding", "gzip");
					postBytes = compressionUtils.Compress(postBytes, 0);
				}
				
				httpPost.setEntity(new ByteArrayEntity(postBytes));//流数据直接执行
			} else {
				// Fields go in this fixed order and are URL-encoded as UTF-8; here data travels as
				// the plain sendMsg text rather than being embedded as JSON.
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("sid", this.sessionID));
				nvps.add(new BasicNameValuePair("devID", this.deviceID));
				nvps.add(new BasicNameValuePair("appCode", this.appCode));
				nvps.add(new BasicNameValuePair("userCode", this.userCode));
				nvps.add(new BasicNameValuePair("method", method));
				nvps.add(new BasicNameValuePair("command", command));
				nvps.add(new BasicNameValuePair("sendMsg", data));
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));//参数数据像表单提交
			}

			// Timeouts, TCP_NODELAY and the proxy are set on the client's own params after it is
			// built, so they apply to the https and plain clients alike.
			HttpParams params = dwClient.getParams();
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,connectTimeOut);
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);
			params.setParameter(CoreConnectionPNames.TCP_NODELAY, true);
			// 设置Proxy
			if (wapType != null && (wapType.startsWith("cmwap") || wapType.startsWith("uniwap") || wapType.startsWith("3gwap"))) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} 
			else if (wapType != null	&& (wapType.startsWith("ctwap") || wapType.startsWith("wap"))) {
				HttpHost proxy = new HttpHost("10.0.0.200", 80);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

			// 获得返回值response，包括状态和返回数据; 得到状态后，可以通过getReasonPhrase()查看具体状态代码的含义
			HttpResponse httpResponse = dwClient.execute(httpPost);// 执行Request取得response相应
			StatusLine statusLine = httpResponse.getStatusLine();
			// 获得 返回状态
			int responseCode = statusLine.getStatusCode();
			String resultStr = "";
			String errDetail = "";
			// Only 200 counts as success; another 2xx such as 204 gets the generic failure text
			// with its description.
			if (responseCode == HttpStatus.SC_OK) {
				// Only the first Set-Cookie header is read. sessionID is cleared before the
				// search, so a cookie without an SID element leaves it empty instead of keeping
				// the old value.
				Header cookie = httpResponse.getFirstHeader("Set-Cookie");
				if (cookie != null) {
					this.sessionID = "";
					for(HeaderElement e : cookie.getElements()){
						if("SID".equals(e.getName())){
							this.sessionID = e.getValue();
							break;
						}
					}
				}
				
				Header gzipHead = httpResponse.getFirstHeader("Content-Encoding");
				// The server's Content-Encoding header decides decoding, whether or not gzip was
				// requested. The gzip path decodes with charsetName, or the platform default
				// charset when it is null, and keeps line breaks.
				if (gzipHead != null && gzipHead.getValue().equalsIgnoreCase("gzip"))
				{
					// These streams are closed here only after a full read; if decoding throws,
					// the catch aborts the request and finally shuts the manager down.
					InputStream in = httpResponse.getEntity().getContent();
					GZIPInputStream gzin = new GZIPInputStream(in);
					resultStr = gzipStream2String(gzin, charsetName);
					in.close();gzin.close();
				} else {
					// EntityUtils prefers the charset named in the response Content-Type and falls
					// back to charsetName only when none is given.
					resultStr = EntityUtils.toString(httpResponse.getEntity(),charsetName);
				}
			} else if (responseCode == HttpStatus.SC_NOT_FOUND) {
				// 404
				resultStr = "找不到请求的服务，请联系管理员。";
			} else if (responseCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
				// 503
				resultStr = "服务不可用，请联系管理员。";
			} else {
				// Example: 500 with reason "Internal Server Error" gives Detail "500:Internal
				// Server Error" and text "请求服务失败！\n(500)服务器内部错误 \n".
				errDetail = responseCode+":"+statusLine.getReasonPhrase();
				resultStr = "请求服务失败！\n(" + responseCode + ")" + getResponseStatusCodeDescription(responseCode) + " \n";
			}

			// Every HTTP response, success or not, uses the status-code constructor; Command and
			// SendMsg echo the request so the caller can match a result to its call.
			webcallResult = new WebCallResult(responseCode, resultStr);
			webcallResult.Detail = errDetail;
			webcallResult.Command = command;
			webcallResult.SendMsg = data;
		} catch (java.net.ConnectException e) {
			// Aborting closes any connection the request holds before finally shuts the manager
			// down.
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());

			String erMsg = "网络不给力,请稍后再试!\n";
			// Only an exact "wifi" gets the prefix; getNetType produces that lowercase form
			// whatever case the platform reports.
			if ("wifi".equals(wapType)) {
				erMsg = "wifi" + erMsg;
			}
			// This branch and the final catch pass the exception message as the second argument;
			// the others pass a fixed text.
			webcallResult = new WebCallResult(erMsg, e.getMessage());
			webcallResult.Command = command;
			webcallResult.SendMsg = data;
		} catch (java.net.SocketTimeoutException e) {
			// 读取数据超时
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());

			String erMsg = "读取数据超时,请稍后再试!\n";
			webcallResult = new WebCallResult(erMsg, "请联系管理员");
			webcallResult.Command = command;
			webcallResult.SendMsg = data;
		} catch (ClientProtocolException e) {
			// 客户端和服务的http通信的异常。
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());

			String erMsg = "终端协议异常,请稍后再试!\n";
			webcallResult = new WebCallResult(erMsg, "请联系管理员");
			webcallResult.Command = command;
			webcallResult.SendMsg = data;
		} catch (java.net.UnknownHostException e) {
			// 未知的主机
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());
			String erMsg = "未知的主机错误,请检查网络环境!\n";
			webcallResult = new WebCallResult(erMsg, "请联系管理员");
			webcallResult.Command = command;
			webcallResult.SendMsg = data;
		} catch (org.apache.http.NoHttpResponseException e) {
			// 服务器无响应
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());
			String erMsg = "服务器无响应,请稍后再试!\n";
			webcallResult = new WebCallResult(erMsg, "请联系管理员");
			webcallResult.Command = command;
			webcallResult.SendMsg = data;
		} catch (ConnectTimeoutException e) {
			// 连接超时
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());
			String erMsg = "连接服务器超时,请稍后再试!\n";
			webcallResult = new WebCallResult(erMsg, "请联系管理员");
			webcallResult.Command = command;
			webcallResult.SendMsg = data;
		} catch (Exception e) {
			// Anything not caught above lands here, including UnsupportedEncodingException from
			// getBytes and runtime exceptions thrown while building the body.
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());
			String erMsg = "网络异常，请稍后再试!\n";
			webcallResult = new WebCallResult(erMsg, e.getMessage());
			webcallResult.Command = command;
			webcallResult.SendMsg = data;
		} finally {
			// 关闭连接,释放资源
			shutdown(dwClient);
		}

		// Every branch of the try fills Command and SendMsg, so callers get them on success and
		// failure alike.
		return webcallResult;
	}

	/**
	 * WebService服务调用
	 * 
	 * @param dwUrl       webService服务
	 * @param charsetName 返回数据的字符集
	 * @param paror       POST参数
	 * @return            WebCallResult返回结果
	 */
	public WebCallResult CallPost(String dwUrl, String charsetName, Map<String, String> paror) 
	{
		// Same flow as the five-argument CallPost, but the form comes only from paror: no sid,
		// devID, appCode, userCode, method or command are added, and the JSON and compressed paths
		// are never used.
		HttpPost httpPost = null;
		DefaultHttpClient dwClient = null;
		WebCallResult webcallResult = null;

		String wapType = getNetType();
		if (wapType == null) {
			wapType = "unknow";
		}		
		Log.d(TAG, "CallPost WapType = " + wapType);

		httpPost = new HttpPost(dwUrl);
		if (dwUrl.toLowerCase(Locale.getDefault()).startsWith("https://")) {
			dwClient = this.createHttpClient();
		} else {
			dwClient = new DefaultHttpClient();
		}
		HttpRequestRetryHandler handler = new DefaultHttpRequestRetryHandler(3, false);// 增加重试机制
		dwClient.setHttpRequestRetryHandler(handler);

		try {
			httpPost.setHeader("Accept", "application/xjson");
			if (this.isAcceptGzip) {
				httpPost.setHeader("Accept-Encoding", "gzip");
			}
			
			HttpParams params = dwClient.getParams();
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,connectTimeOut);
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);
			params.setParameter(CoreConnectionPNames.TCP_NODELAY, true);			
			
			// 设置Proxy
			if (wapType != null && (wapType.startsWith("cmwap") || wapType.startsWith("uniwap") || wapType.startsWith("3gwap"))) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} 
			else if (wapType != null && (wapType.startsWith("ctwap") || wapType.startsWith("wap"))) {
				HttpHost proxy = new HttpHost("10.0.0.200", 80);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}			

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// 添加POST参数
			for (Map.Entry<String, String> entry : paror.entrySet()) {
				// Fields follow paror's iteration order. A null paror throws NullPointerException
				// inside the try, which the catch-all turns into the generic network-error result.
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			// 获得返回值response，包括状态和返回数据; 得到状态后，可以通过getReasonPhrase()查看具体状态代码的含义
			HttpResponse httpResponse = dwClient.execute(httpPost);// 执行Request取得response相应
			StatusLine statusLine = httpResponse.getStatusLine();
			// 获得 返回状态
			int responseCode = statusLine.getStatusCode();
			String resultStr = "";
			String errDetail = "";
			// Session and decoding handling match the five-argument version, so a 200 here also
			// replaces the sessionID used by later calls.
			if (responseCode == HttpStatus.SC_OK) {
				//获取cookie
				Header cookie = httpResponse.getFirstHeader("Set-Cookie");
				if (cookie != null) {
					this.sessionID = "";
					for(HeaderElement e : cookie.getElements()){
						if("SID".equals(e.getName())){
							this.sessionID = e.getValue();
							break;
						}
					}
				}
				
				//解析数据
				Header gzipHead = httpResponse.getFirstHeader("Content-Encoding");
				if (gzipHead != null && gzipHead.getValue().equalsIgnoreCase("gzip"))
				{
					InputStream in = httpResponse.getEntity().getContent();
					GZIPInputStream gzin = new GZIPInputStream(in);
					resultStr = gzipStream2String(gzin, charsetName);
					in.close();gzin.close();
				} else {
					resultStr = EntityUtils.toString(httpResponse.getEntity(), charsetName);
				}
			} else if (responseCode == HttpStatus.SC_NOT_FOUND) {
				// 404
				resultStr = "找不到请求的服务，请联系管理员。";
			} else if (responseCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
				// 503
				resultStr = "服务不可用，请联系管理员。";
			} else {
				errDetail = responseCode + ":" + statusLine.getReasonPhrase();
				resultStr = "请求服务失败！\n(" + responseCode + ")"+ getResponseStatusCodeDescription(responseCode) + " \n";
			}

			// Command and SendMsg stay unset on this path.
			webcallResult = new WebCallResult(responseCode, resultStr);
			webcallResult.Detail = errDetail;
		} catch (java.net.ConnectException e) {
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());

			String erMsg = "网络不给力,请稍后再试!\n";
			if ("wifi".equals(wapType)) {
				erMsg = "wifi" + erMsg;
			}
			// Failure branches return straight from the catch; finally still runs and shuts the
			// client down before the value reaches the caller.
			return new WebCallResult(erMsg, e.getMessage());
		} catch (java.net.SocketTimeoutException e) {
			// 读取数据超时
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());

			String erMsg = "读取数据超时,请稍后再试!\n";
			return new WebCallResult(erMsg, "请联系管理员");
		} catch (ClientProtocolException e) {
			// 客户端和服务的http通信的异常。
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());

			String erMsg = "终端协议异常,请稍后再试!\n";
			return new WebCallResult(erMsg, "请联系管理员");
		} catch (java.net.UnknownHostException e) {
			// 未知的主机
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());

			String erMsg = "未知的主机错误,请检查网络环境!\n";
			return new WebCallResult(erMsg, "请联系管理员");
		} catch (org.apache.http.NoHttpResponseException e) {
			// 服务器无响应
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());

			String erMsg = "服务器无响应,请稍后再试!\n";
			return new WebCallResult(erMsg, "请联系管理员");
		} catch (ConnectTimeoutException e) {
			// 连接超时
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());

			String erMsg = "连接服务器超时,请稍后再试!\n";
			return new WebCallResult(erMsg, "请联系管理员");
		} catch (Exception e) {
			httpPost.abort();
			e.printStackTrace();
			Log.d(TAG, TAG + " " + e.getMessage());

			String erMsg = "网络异常，请稍后再试!\n";
			return new WebCallResult(erMsg, e.getMessage());
		} finally {
			// 关闭连接,释放资源
			shutdown(dwClient);
		}

		return webcallResult;
	}

	// 字符串转成流
	protected InputStream String2InputStream(String requestData) {
		// Encodes with the platform default charset, unlike the UTF-8 bodies CallPost builds.
		return new ByteArrayInputStream(requestData.getBytes());
	}

	// 中断请求资源
	public void abortRequest(HttpRequestBase requestBase) {
		// Does nothing for null or a request already aborted, so repeated calls abort at most
		// once.
		if (requestBase != null) {
			if (!requestBase.isAborted()) {
				requestBase.abort();
			}
		}
	}

	/**
	 * 创建HttpClient
	 */
	protected DefaultHttpClient createHttpClient() {
		// Builds the https client: HTTP/1.1, UTF-8 content charset, and Expect: 100-continue off
		// so the POST body goes out without waiting for an interim reply. http uses port 80 and
		// https port 443 with the library's default socket factories. CallPost shuts the
		// thread-safe manager down when the call ends.
		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(httpParameters, false);

		// 设置和版本相关的用户代理字符串
		final VersionInfo vi = VersionInfo.loadVersionInfo("org.apache.http.client", getClass().getClassLoader());
		// Falls back to VersionInfo.UNAVAILABLE when no HttpClient version info is found on the
		// class loader.
		final String release = (vi != null) ? vi.getRelease() : VersionInfo.UNAVAILABLE;
		HttpProtocolParams.setUserAgent(httpParameters, "Apache-HttpClient/" + release + " (java 1.4)");

		/* 支持http&https模式 */
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// create an HttpClient with the ThreadSafeClientConnManager.
		ClientConnectionManager conman = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
		return new DefaultHttpClient(conman, httpParameters);
	}
	
	/**
	 * Returns text starting 10 characters past the first "Exception: " and ending before the first
	 * " 在 ", or at the end when that marker is absent or at position 0. Without "Exception: ",
	 * indexOf gives -1, index becomes 9 and fails the >= 11 test, so the whole text comes back; a
	 * match at position 0 (index 10) does the same.
	 */
	protected String getFaultMsg(String errorMsg){
		int index = errorMsg.indexOf("Exception: ")+10;
		int index2 = errorMsg.indexOf(" 在 ");
		if(index >= 11){
			return errorMsg.substring(index,index2<1 ? errorMsg.length():index2);
		}
		
		return errorMsg;
	}
	
	/**
	 * 检测网络类型
	 * @return 网络类型,不可用时为null
	 */
	public String getNetType() {
		// Returns "wifi" for Wi-Fi in any case, the lowercased extra info for mobile, and the raw
		// type name otherwise. null means no service, no available network, or a caught exception,
		// such as a missing Context before setGlobal or mobile extra info that is null.
		String netType = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null)
				return null;
			NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
			if (networkinfo == null || !networkinfo.isAvailable()) {
				return null;
			} else {
				netType = networkinfo.getTypeName();
				if ("wifi".equalsIgnoreCase(netType)) {
					netType = "wifi";
				} else if ("mobile".equalsIgnoreCase(netType)) {
					netType = networkinfo.getExtraInfo().toLowerCase(Locale.getDefault());
				}
			}
		} catch (Exception e) {
			netType = null;
		}
		return netType;
	}

	/**
	 * Only 4xx and 5xx codes have cases; every other code, 200 and 3xx included, gets the default
	 * no-network text. Its wording differs from getResponseStatusCodeDescription, which CallPost
	 * uses.
	 */
	public String getStatusName(int code) {
		String statusName = "";
		switch (code) {
		case 400:
			statusName = "错误请求";
			break;
		case 401:
			statusName = "未授权的请求";
			break;
		case 403:
			statusName = "服务器拒绝请求";
			break;
		case 404:
			statusName = "找不到请求的服务";
			break;
		case 405:
			statusName = "指定的方法被禁用";
			break;
		case 406:
			statusName = "不接受";
			break;
		case 407:
			statusName = "需要代理授权";
			break;
		case 408:
			statusName = "请求超时";
			break;
		case 409:
			statusName = "服务器在完成请求时发生冲突";
			break;
		case 410:
			statusName = "请求的资源已永久删除";
			break;
		case 411:
			statusName = "需要有效长度";
			break;
		case 412:
			statusName = "未满足前提条件";
			break;
		case 413:
			statusName = "服务器无法处理请求";
			break;
		case 414:
			statusName = "请求的 URI 过长";
			break;
		case 415:
			statusName = "不支持的媒体类型";
			break;
		case 416:
			statusName = "请求范围不符合要求";
			break;
		case 417:
			statusName = "未满足期望值";
			break;
		case 500:
			statusName = "服务器内部错误";
			break;
		case 501:
			statusName = "尚未实施";
			break;
		case 502:
			statusName = "错误网关";
			break;
		case 503:
			statusName = "服务不可用";
			break;
		case 504:
			statusName = "网关超时";
			break;
		case 505:
			statusName = "服务器不支持请求中所用的 HTTP 协议版本";
			break;
		default:
			statusName = "暂时没有可用的网络，请稍后再试。";
			break;
		}

		return statusName;
	}

	//流转成字符串
	protected String inputStream2String(InputStream in) {
		// readLine strips line terminators, so multi-line text is joined into one line. An
		// IOException is rethrown unchecked. The platform default charset is used.
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(in), 8192);
		String line = null;
		StringBuffer buffer = new StringBuffer();
		try {
			while ((line = bufReader.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return buffer.toString();
	}

	/**
	 * Appends only the n characters each read returns, so a short last chunk adds nothing stale;
	 * the reader decodes bytes split across reads. The reader is not closed here; CallPost closes
	 * the underlying streams.
	 */
	private String gzipStream2String(InputStream in, String charsetName) throws IOException {
		InputStreamReader reader = (charsetName == null) ? new InputStreamReader(in) : new InputStreamReader(in, charsetName);
		StringBuilder buffer = new StringBuilder();
		char[] chars = new char[4096];
		int n;
		while ((n = reader.read(chars)) != -1) {
			buffer.append(chars, 0, n);
		}
		return buffer.toString();
	}
	
	/**
	 * 检测网络类型 
	 * @return 1:wap网络    0 ：非wap网络    -1：网络不可用
	 */
	public int isWapType() {
		// Returns 1 only for a mobile network whose lowercased extra info starts with cmwap,
		// uniwap, 3gwap or 4gwap; any other available network gives 0. No service, no available
		// network or a caught exception gives -1.
		int r = -1;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null)
				return -1;
			NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
			if (networkinfo == null || !networkinfo.isAvailable()) {
				return -1;
			} else{ 
				if("mobile".equals(networkinfo.getTypeName().toLowerCase(Locale.getDefault()))){
					String extraInfo = networkinfo.getExtraInfo();
					String wapType = (extraInfo == null) ? null : extraInfo.toLowerCase(Locale.getDefault());
					if(wapType != null && (wapType.startsWith("cmwap") || wapType.startsWith("uniwap") || wapType.startsWith("3gwap") || wapType.startsWith("4gwap"))){
						return 1;
					}
				}
				
				return 0;
			}
		} catch (Exception e) {
		}

		// Reached only after a caught exception, since every other path returns earlier.
		return r;
	}
	
	/**
	 * Shuts down the client's connection manager and closes its connections; the client cannot
	 * execute afterwards, so each CallPost builds a new one.
	 */
	public void shutdown(HttpClient client){
		if(client != null ) {
			client.getConnectionManager().shutdown();
		}
	} 
	
	/**
	 * Must run before any CallPost so getNetType has a Context; it leaves userCode and sessionID
	 * untouched.
	 */
	public void setGlobal(Context mContext,String appCode,String deviceID){
		this.mContext = mContext;
		this.appCode = appCode;
		this.deviceID = deviceID;
	}
	
	/**
	 * An empty user code also drops the session id, so the next five-argument call sends an empty
	 * sid; null does not equal "" and leaves the session in place.
	 */
	public void setUserCode(String userCode){
		this.userCode = userCode;
		if("".equals(userCode)){
			sessionID = "";
		}
	}
}
