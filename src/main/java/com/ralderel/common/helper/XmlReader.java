/*
 * Reads an XML string with Android's pull parser and turns its events into callbacks. parse
 * creates the parser, and parseEvents walks the events. The object each callback returns becomes
 * the parent for the next event, so the callback builds its own tree from the top down. The walk
 * stops at the end of the document, or at the first closing tag equal to endTag, ignoring case.
 */
package com.ralderel.common.helper;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML解析器，采用回调方式触发处理事件
 */
public class XmlReader {
	
	public interface XmlParseCallback {
		/**
		 * 文档开始时
		 */
		void onDocumentStart(XmlPullParser xpr);
		/**
		 * 文档解析结束时
		 */
		void onDocumentEnd(XmlPullParser xpr);
		/**
		 * 根节点开始时
		 * @param rootTag 根节点标签
		 * @return Object 返回当前节点对象，作为下次事件的parentObject，不可为空
		 */
		Object onRootStart(XmlPullParser xpr, String rootTag);
		/**
		 * 子节点开始时
		 * @param parentObject 父节点对象
		 * @param nodeTag 当前节点标签
		 * @return Object 返回当前节点对象，作为下次事件的parentObject
		 */
		Object onChildStart(XmlPullParser xpr, Object parentObject, String nodeTag);
		/**
		 * 子节点结束时
		 * @param parentObject 父节点对象
		 * @param nodeTag 当前节点标签
		 * @return Object 返回父节点对象，作为下次事件的parentObject，可以为空，则onChildEnd事件的parentObject将为空
		 */
		Object onChildEnd(XmlPullParser xpr, Object parentObject, String nodeTag);
		/**
		 * 子节点文本内容时
		 * @param parentObject 父节点对象
		 * @param nodeTag 当前节点标签
		 * @param value 文本内容
		 */
		void onText(XmlPullParser xpr, Object parentObject, String nodeTag, String value);
	}
		
	private String rootTag;
	
	private String endTag;
	
	private final XmlParseCallback handler;

	/**
	 * @param rootTag 根节点标签
	 */
	public XmlReader(String rootTag, XmlParseCallback handler) {
		// By default, a closing CANCEL tag, in any case, ends the walk early.
		this(rootTag, "CANCEL", handler);
	}
	
    /**
     * @param rootTag 根节点标签
     * @param endTag 结束节点标签
     * @param handler 回调处理对象
     */
	public XmlReader(String rootTag, String endTag, XmlParseCallback handler) {
		this.rootTag = rootTag;
		this.endTag = endTag;
		this.handler = handler;
	}

	private void parseEvents(XmlPullParser xpr) throws IOException,
			XmlPullParserException {

		int evtType = xpr.getEventType();
		String tag = "";
		// Stays null until the root tag is seen, so start tags before the root are skipped.
		Object parentObject = null;
		boolean finished = false;

		while (evtType != XmlPullParser.END_DOCUMENT && !finished) {
			tag = xpr.getName();
			switch (evtType) {
			case XmlPullParser.START_DOCUMENT:
				handler.onDocumentStart(xpr);
				break;
			case XmlPullParser.END_DOCUMENT:
				handler.onDocumentEnd(xpr);
				break;
			case XmlPullParser.START_TAG:
				// An empty rootTag treats every start tag as a root, so the parent is replaced
				// each time.
				if (tag.equalsIgnoreCase(rootTag) || "".equals(rootTag)) {
					parentObject = handler.onRootStart(xpr, tag);
				} else if (parentObject != null) {
					parentObject = handler.onChildStart(xpr, parentObject, tag);
					// Reads one event ahead to get text directly inside the element. If the next
					// event is not text, continue skips the next() at the bottom, so that event is
					// handled on the next pass. Example: for <a><b>x</b></a> with root a, b gives
					// onChildStart, then onText with "x", then onChildEnd.
					evtType = xpr.next();
					if (evtType == XmlPullParser.TEXT) {
						handler.onText(xpr, parentObject, tag, xpr.getText());
					} else {
						continue;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (tag.equalsIgnoreCase(endTag)) {
					finished = true;
				} else {
					parentObject = handler.onChildEnd(xpr, parentObject, tag);
				}
				break;
			default:
				break;
			}

			evtType = xpr.next();
		}

		// onDocumentEnd fires only when the document ran to its end, not when endTag stopped the
		// walk.
		if (evtType == XmlPullParser.END_DOCUMENT) {
			handler.onDocumentEnd(xpr);
		}
	}

	public void parse(String xmlData) throws IOException,
			XmlPullParserException {
		XmlPullParser xpr = Xml.newPullParser();
		xpr.setInput(new StringReader(xmlData));

		parseEvents(xpr);
	}

}
