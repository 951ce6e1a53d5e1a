/*
 * Turns incoming broadcasts into in-app messages. onReceive reads the data, whatType, msgType and
 * sendKey extras and forwards them to one of two targets: the Handler set by setHandler, or, when
 * no Handler is set, the MessageDispatcher set by setSender.
 */
package com.ralderel.dp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ralderel.dp.message.MessageDispatcher;

public class BroadcastMessageReceiver extends BroadcastReceiver {
    private MessageDispatcher sender = null;
    private Handler handler = null;

    /**
     * 设置消息处理对像
     *
     * @param h Handler对象
     * @return BroadcastReceiver
     * @deprecated
     */
    @Deprecated
    public BroadcastMessageReceiver setHandler(Handler h) {
        this.handler = h;
        return this;
    }

    public BroadcastMessageReceiver setSender(MessageDispatcher sender) {
        this.sender = sender;
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is delivered until at least one target has been set. Missing int extras default
        // to 0.
        if ((sender != null || handler != null) && intent != null) {
            String msg = intent.getStringExtra("data");
            int what = intent.getIntExtra("whatType", 0x0);
            int msgType = intent.getIntExtra("msgType", 0x0);
            String sendKey = intent.getStringExtra("sendKey");
            // A set Handler takes precedence, so the dispatcher is used only when handler is null;
            // the guard above then ensures sender is non-null.
            if (handler == null) {
            	com.ralderel.dp.message.Message2 m = new com.ralderel.dp.message.Message2.MessageBuilder(what).setArg1(msgType).setStringInfo(msg).setMsgKey(sendKey).build();
            	sender.obtainMessage(m).sendToTarget();
            } else {            	
            	// On this path sendKey is dropped and arg2 is always 0.
            	handler.obtainMessage(what, msgType, 0, msg).sendToTarget();
            }
        }
    }
}
