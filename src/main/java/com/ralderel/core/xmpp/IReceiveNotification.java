/*
 * Callbacks the packet listener invokes for notifications and IQ results; CMD_ALLRECEIVE keys the
 * fallback handler for commands without their own.
 */
package com.ralderel.core.xmpp;

import org.jivesoftware.smack.packet.IQ;

public interface IReceiveNotification {
	
	public static final String CMD_ALLRECEIVE = "RECEIVEALL";

	public void processIQResult(XmppManager xmppManager, IQ packet);

	public boolean processPacket(XmppManager xmppManager, NotificationIQ packet);
	
	public boolean processStateChanged(XmppManager xmppManager, int state);
	
}
