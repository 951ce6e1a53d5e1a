/*
 * Message record filled from a JSON object, with the creation timestamp kept both as a long and as
 * its decimal text.
 */
package com.ralderel.model;

import com.ralderel.core.util.ConvertUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MsgItem implements Serializable {
	private String id;
	private String msg;
	private String opUpdate;
    private String describe;
	private int status;
    // buildins
    private String createTimeStr;
	private long createTs;
	private String msgType;

	public MsgItem() {
	}

	public MsgItem(JSONObject json) {
		parseJson(json);
	}
	
	public String getMsg() {
		return msg;
	}
	
	public void parseJson(JSONObject json) {
		// A null object leaves every field as it was.
		if(json != null) {
			// 字段: ID, Msg, OP_Update, MsgType, Describe, TS_Create
            status = 0;
			// optString returns an empty string for a missing key, so an absent field becomes ""
			// rather than null.
			id = json.optString("ID");
			msg = json.optString("Msg");
			opUpdate = json.optString("OP_Update");
			msgType = json.optString("MsgType");
            describe=json.optString("Describe");

			createTs = ConvertUtils.Json2Long(json.optString("TS_Create"));
            // This is the plain decimal form of the number, so 1700 becomes "1700" rather than a
            // formatted date.
            createTimeStr = "" + createTs;
		}
	}

    public String getDescribe() {
        return describe;
    }

    public String getId() {
		return id;
	}
	public String getOpUpdate() {
		return opUpdate;
	}
	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public long getCreateTs() {
		return createTs;
	}
}
