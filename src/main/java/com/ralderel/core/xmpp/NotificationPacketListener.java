package com.ralderel.core.xmpp;

import android.util.Log;

import org.c.a.b.d;
import org.c.a.b.f;
import org.c.a.j;

public class NotificationPacketListener implements j {

	private static final String LOGTAG = "NotificationPacketListener";
	
	private final XmppManager xmppManager;

	public NotificationPacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	@Override
	public void processPacket(f packet) {
		Log.d(LOGTAG, "receive packet id:" + packet.getPacketID());
		
		if(packet instanceof NotificationIQ) {
			NotificationIQ notiIq = (NotificationIQ)packet;
			if(notiIq != null) {		
				// Looks up the handler for the command, falling back to the catch-all handler.
				IReceiveNotification iNot = xmppManager.listReceive.get(notiIq.getCommand());
				if(iNot == null) {
					iNot = xmppManager.listReceive.get(IReceiveNotification.CMD_ALLRECEIVE);
				}
				
				if(iNot != null) {
					// If the handler declines, the same packet is returned with no child element
					// and with type d.a_2.c.
					if(!iNot.processPacket(xmppManager, notiIq)) {
						notiIq.setNullData(true);
						notiIq.swithDirection();
						notiIq.setType(d.a_2.c);
						xmppManager.send(notiIq, null);
					}
				} else {
					notiIq.setNullData(true);
					notiIq.swithDirection();
					notiIq.setType(d.a_2.c);
					xmppManager.send(notiIq, null);
				}
			}
		} else if(packet instanceof d) {
			IReceiveNotification iNotiIQ = xmppManager.listReceive.get("IQ.RESULT");
			if(iNotiIQ != null) {
				iNotiIQ.processIQResult(xmppManager, (d)packet);
			}
		}
		
	}

}
