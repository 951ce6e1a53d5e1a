package com.ralderel.core.entity;

import com.ralderel.core.webservice.WebCallResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A server reply. The body is one JSON object:
 * {"ret":1,"msg":"","count":2,"partSign":0,"packNum":1,"nextReqNo":"","result":{...},
 *  "tables":{"Name":{"LastTime":"...","EmptyData":0,"rows":[{...},{...}]}}}
 * ret 0 is a failure with msg as its reason; partSign 0 marks the last packet of a part, and
 * nextReqNo asks for the next one. A call that got no 200 reply is a failure with the call's text.
 */
public class TransDataResult {

	public int StatusCode;
	public String command;
	public String sendMsg;
	public Object obj;
	public Object obj2;
	public Object obj3;
	public int arg1;
	public int arg2;
	public int arg3;
	public int requestPart;
	public Long execTime;
	public Long parseTime;

	private int ret;
	private String msg = "";
	private JSONObject body = new JSONObject();

	public TransDataResult(WebCallResult call) {
		StatusCode = call.StatusCode;
		command = call.Command;
		sendMsg = call.SendMsg;
		msg = call.Msg;
		if (StatusCode != 200)
			return;
		long start = System.currentTimeMillis();
		try {
			body = new JSONObject(call.Msg);
			ret = body.optInt("ret");
			msg = body.optString("msg");
		} catch (Exception e) {
			msg = "返回数据格式错误";
		}
		parseTime = System.currentTimeMillis() - start;
	}

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	private JSONObject getTable(String table) {
		JSONObject tables = body.optJSONObject("tables");
		return tables == null ? null : tables.optJSONObject(table);
	}

	/**
	 * The rows of the named table, or null when the reply has no such table.
	 */
	public JSONArray getRows(String table) {
		JSONObject tab = getTable(table);
		return tab == null ? null : tab.optJSONArray("rows");
	}

	public String getTabAttr(String table, String attr) {
		JSONObject tab = getTable(table);
		return tab == null ? "" : tab.optString(attr);
	}

	public int getTabAttrAsInt(String table, String attr) {
		JSONObject tab = getTable(table);
		return tab == null ? 0 : tab.optInt(attr);
	}

	public JSONObject getResult() {
		return body.optJSONObject("result");
	}

	public int getCount() {
		return body.optInt("count");
	}

	public int getPartSign() {
		return body.optInt("partSign");
	}

	public int getPackNum() {
		return body.optInt("packNum");
	}

	public String getNextReqNo() {
		return body.optString("nextReqNo");
	}

	public void close() {
		body = new JSONObject();
	}
}
