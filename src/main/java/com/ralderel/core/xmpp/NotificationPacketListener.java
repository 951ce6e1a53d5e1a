/*
 * Routes incoming packets to handlers registered in xmppManager.listReceive. A NotificationIQ goes
 * to the handler keyed by its command, or else to the CMD_ALLRECEIVE handler; one that is
 * unhandled or declined is answered with an empty RESULT sent back to its sender. Any other IQ
 * goes to the handler keyed "IQ.RESULT" and is dropped if none is registered.
 */
package com.ralderel.core.xmpp;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.PacketListener;

public class NotificationPacketListener implements PacketListener {

	private static final String LOGTAG = "NotificationPacketListener";
	
	private final XmppManager xmppManager;

	public NotificationPacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	@Override
	public void processPacket(Packet packet) {
		Log.d(LOGTAG, "receive packet id:" + packet.getPacketID());
		
		if(packet instanceof NotificationIQ) {
			NotificationIQ notiIq = (NotificationIQ)packet;
			if(notiIq != null) {		
				IReceiveNotification iNot = xmppManager.listReceive.get(notiIq.getCommand());
				if(iNot == null) {
					iNot = xmppManager.listReceive.get(IReceiveNotification.CMD_ALLRECEIVE);
				}
				
				if(iNot != null) {
					// If the handler declines, the same packet is returned with no child element
					// and with type IQ.Type.RESULT.
					if(!iNot.processPacket(xmppManager, notiIq)) {
						notiIq.setNullData(true);
						notiIq.swithDirection();
						notiIq.setType(IQ.Type.RESULT);
						xmppManager.send(notiIq, null);
					}
				} else {
					// When there is no handler for the command or the catch-all key, the same
					// empty reply is sent.
					notiIq.setNullData(true);
					notiIq.swithDirection();
					notiIq.setType(IQ.Type.RESULT);
					xmppManager.send(notiIq, null);
				}
			}
		} else if(packet instanceof IQ) {
			IReceiveNotification iNotiIQ = xmppManager.listReceive.get("IQ.RESULT");
			if(iNotiIQ != null) {
				iNotiIQ.processIQResult(xmppManager, (IQ)packet);
			}
		}
		
	}

}
