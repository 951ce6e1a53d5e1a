/*
 * Parses the child element of an incoming notification IQ into a NotificationIQ. It pulls events
 * until the closing "notification" tag and copies each known child element's text into the
 * matching setter; unknown elements are skipped and absent ones stay null.
 */
package com.ralderel.core.xmpp;

import android.text.TextUtils;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		NotificationIQ notIQ = new NotificationIQ();
		
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("id".equals(name)) {
					// nextText reads the text and consumes the child's end tag, so only the
					// closing notification tag reaches the END_TAG branch.
					notIQ.setId(parser.nextText());
				} else if ("appCode".equals(name)) {
					notIQ.setAppCode(parser.nextText());
				} else if ("command".equals(name)) {
					notIQ.setCommand(parser.nextText());
				} else if ("category".equals(name)) {
					notIQ.setCategory(parser.nextText());
				} else if ("title".equals(name)) {
					notIQ.setTitle(parser.nextText());
				} else if ("message".equals(name)) {
					notIQ.setMessage(parser.nextText());
				} else if ("extMsg".equals(name)) {
					notIQ.setExtMsg(parser.nextText());
				} else if("deviceID".equals(name)) {
					notIQ.setDeviceID(parser.nextText());
				} else if("tsupdate".equals(name)) {
					String tsStr = parser.nextText();
					// Empty timestamps are dropped, so "<tsupdate></tsupdate>" leaves tsUpdate
					// null.
					if(!TextUtils.isEmpty(tsStr)) {
						notIQ.setTSUpdate(tsStr);
					}
				} else if("tsvalid".equals(name)) {
					String tsStr = parser.nextText();
					if(!TextUtils.isEmpty(tsStr)) {
						notIQ.setTSValid(tsStr);
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}

		return notIQ;
	}

}
