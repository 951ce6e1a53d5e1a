/*
 * Carries an event for MessageDispatcher. It has public what, arg1 and arg2 fields plus a private
 * map of optional payloads: an error, a transfer result, raw extra data, a text and a key. The
 * constructor is private, so instances come only from MessageBuilder.build. build copies the
 * builder's fields and stores only the payloads that are present. The getters read them back from
 * the map.
 */
package com.ralderel.dp.message;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.error.AppException;
import com.ralderel.media.StringUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息类
 *
 */
public class Message2 {
    /**
     * Only put writes to this map, and only build calls put. Each key therefore always holds the
     * type its getter casts to.
     */
    private Map<String, Object> data = null;
    //自定义消息类型，与Message.what一致
    public int what;
    public int arg1;
    public int arg2;

    private Message2() {
        data = new HashMap<>();
    }

    /**
     * Drops null values and empty keys, so a key missing from the map means the value was never
     * given.
     */
    private void put(String key, Object obj) {
        if (!StringUtils2.isEmpty(key)) {
            if (obj != null)
                data.put(key, obj);
        }
    }

    /**
     * Returns "" when nothing was stored. Because build skips empty strings, an empty text and a
     * missing text look the same here.
     */
    public String getStringInfo() {
        Object obj = data.get("StringInfo");
        return obj == null ? "" : obj.toString();
    }

    public String getMsgKey( ) {
        Object obj = data.get("MsgKey");
        return obj == null ? "" : obj.toString();
    }

    public Object getSendExtra() {
        return data.get("SendExtra");
    }

    public TransDataResult getSendData() {
        return (TransDataResult) data.get("SendData");
    }

    public AppException getErrorInfo() {
        return (AppException) data.get("ErrorInfo");
    }

    public static class MessageBuilder {
        private Object extra; //发送的原始数据
        private TransDataResult sendData;
        private AppException errorInfo;

        private String stringInfo;
        private int what, arg1, arg2;
        private String msgKey;

        /**
         * Each constructor fixes what and sets at most one payload. Java overload resolution picks
         * the constructor by the argument's static type, so a String picks the text constructor,
         * not the Object one.
         */
        public MessageBuilder(int what) {
            this.what = what;
        }

        public MessageBuilder(int what, TransDataResult sendData) {
            this.sendData = sendData;
            this.what = what;
        }

        public MessageBuilder(int what, Object obj) {
            this.what = what;
            this.extra = obj;
        }

        public MessageBuilder(int what, AppException errorInfo) {
            this.errorInfo = errorInfo;
            this.what = what;
        }

        public MessageBuilder(int what, String stringInfo) {
            this.what = what;
            this.stringInfo = stringInfo;
        }

        public MessageBuilder setArg1(int arg1) {
            this.arg1 = arg1;
            return this;
        }

        public MessageBuilder setExtra(Object extra) {
            this.extra = extra;
            return this;
        }

        public MessageBuilder setMsgKey(String msgKey) {
            this.msgKey = msgKey;
            return this;
        }

        /**
         * Payloads are stored only when non-null, or non-empty for the two strings. what, arg1 and
         * arg2 are always copied and default to 0.
         */
        public Message2 build() { //最后再配置消息对象
            Message2 msg = new Message2();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            if (extra != null) msg.put("SendExtra", extra);
            if (errorInfo != null) msg.put("ErrorInfo", errorInfo);
            if (sendData != null) msg.put("SendData", sendData);
            if (!StringUtils2.isEmpty(stringInfo)) msg.put("StringInfo", stringInfo);
            if (!StringUtils2.isEmpty(msgKey)) msg.put("MsgKey", msgKey);
            return msg;
        }

        public MessageBuilder setArg2(int arg2) {
            this.arg2 = arg2;
            return this;
        }

        public MessageBuilder setStringInfo(String stringInfo) {
            this.stringInfo = stringInfo;
            return this;
        }
    }
}
