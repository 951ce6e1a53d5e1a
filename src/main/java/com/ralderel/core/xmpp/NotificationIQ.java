/*
 * Carries a push notification as a custom XMPP IQ: optional text fields serialized into a
 * "notification" element in the "hosmartpn:iq:notification" namespace, and filled by
 * NotificationIQProvider on receipt. The isNullData flag turns off the child element, so once
 * swithDirection has swapped sender and recipient the same object can be returned as a bare reply.
 */
package com.ralderel.core.xmpp;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

public class NotificationIQ extends IQ {
	
	private String id;
	private String appCode;
	private String command;
	private String category;
	private String title;
	private String message;
	private String extMsg;
	private String deviceID; 
	private String tsUpdate;
	private String tsValid;
	
	/**
	 * When true, getChildElementXML returns null, so the IQ is sent without a child element.
	 */
	private boolean isNullData;

	public NotificationIQ() {
		super();
	}
	
	/**
	 * Sets only the recipient; every notification field stays null.
	 */
	public NotificationIQ(String jid) {
		this.setTo(jid);	
	}
	
	public String getAppCode() {
		return this.appCode;
	}

	public String getCategory() {
		return this.category;
	}
	
	/**
	 * Builds the payload by appending one element per set field in a fixed order and omitting
	 * fields left null. For example, with only id "5" and title "a<b" set, it gives <notification
	 * xmlns="hosmartpn:iq:notification"><id>5</id><title>a&lt;b</title></notification> followed by
	 * a trailing space.
	 */
	public String getChildElementXML() {
		String retXml = null;

		if (this.isNullData) {
			retXml = null;
		} else {
			StringBuilder sbBody = new StringBuilder();
			sbBody.append("<").append("notification")
					.append(" xmlns=\"").append( "hosmartpn:iq:notification")
					.append("\">");

			if (this.id != null) {
				sbBody.append("<id>").append(this.id).append("</id>");
			}

			if (this.appCode != null) {
				sbBody.append("<appCode>").append(this.appCode)
						.append("</appCode>");
			}

			if (this.command != null) {
				sbBody.append("<command>").append(this.command)
						.append("</command>");
			}

			if (this.category != null) {
				sbBody.append("<category>").append(this.category)
						.append("</category>");
			}

			// title, message, extMsg and deviceID pass through str2Xml; the other fields are
			// appended as they are.
			if (this.title != null) {
				sbBody.append("<title>").append(str2Xml(this.title))
						.append("</title>");
			}

			if (this.message != null) {
				sbBody.append("<message>").append(str2Xml(this.message))
						.append("</message>");
			}

			if (this.extMsg != null) {
				sbBody.append("<extMsg>").append(str2Xml(this.extMsg))
						.append("</extMsg>");
			}
			
			if (this.deviceID != null) {
				sbBody.append("<deviceID>").append(str2Xml(this.deviceID))
						.append("</deviceID>");
			}
			
			// Unlike the other fields, timestamps are also skipped when empty, and they use
			// lowercase element names that NotificationIQProvider matches.
			if (!TextUtils.isEmpty(this.tsUpdate)) {
				sbBody.append("<tsupdate>").append(this.tsUpdate)
						.append("</tsupdate>");
			}
			
			if (!TextUtils.isEmpty(this.tsValid)) {
				sbBody.append("<tsvalid>").append(this.tsValid)
						.append("</tsvalid>");
			}
			
			sbBody.append("</").append("notification").append("> ");

			retXml = sbBody.toString();
		}

		return retXml;
	}	
	
	public String getCommand() {
		return this.command;
	}

	public String getDeviceID() {
		return this.deviceID;
	}
	
	public String getExtMsg() {
		return this.extMsg;
	}

	public String getId() {
		return this.id;
	}

	public String getMessage() {
		return this.message;
	}

	public boolean getNullData() {
		return this.isNullData;
	}

	public String getTSUpdate() {
		return this.tsUpdate;
	}
	
	public String getTSValid() {
		return this.tsValid;
	}
	
	
	public String getTitle() {
		return this.title;
	}

	public void setAppCode(String code) {
		this.appCode = code;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setDeviceID(String id) {
		this.deviceID = id;
	}

	public void setExtMsg(String extMsg) {
		this.extMsg = extMsg;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNullData(boolean nulldata) {
		this.isNullData = nulldata;
	}

	public void setTSUpdate(String ts) {
		this.tsUpdate = ts;
	}

	public void setTSValid(String ts) {
		this.tsValid = ts;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * "&" is replaced first so the entities added by the later replacements are not escaped again.
	 * For example, "a<b&c" becomes "a&lt;b&amp;c". A null value throws NullPointerException, so
	 * callers check for null first.
	 */
	public String str2Xml(String value) {
		return (value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;"));
	}

	/**
	 * Swaps from and to so the packet can be sent back to its sender, as
	 * NotificationPacketListener does for replies.
	 */
	public void swithDirection() {
		String swapWord = this.getFrom();
		this.setFrom(this.getTo());
		this.setTo(swapWord);
	}
	
	
}
