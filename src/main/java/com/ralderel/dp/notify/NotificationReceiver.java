/*
 * Handles XMPP notification packets and connection-state changes for the app. Each arriving notice
 * has its id removed from SmsManager.pendingNotices. It then goes to a PacketHandler if one is
 * set, otherwise to dispatchNotice, which starts QAService with an action chosen from the notice
 * category.
 */
package com.ralderel.dp.notify;

import android.app.Application;
import android.content.Intent;

import com.ralderel.core.xmpp.IReceiveNotification;
import com.ralderel.core.xmpp.NotificationIQ;
import com.ralderel.core.xmpp.XmppManager;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.service.QAService;
import com.ralderel.media.LogUtils;
import com.ralderel.media.StringUtils2;

import org.jivesoftware.smack.packet.IQ;

public class NotificationReceiver implements IReceiveNotification
{
	// Tag used to log to adb console
	private static final String tag = NotificationReceiver.class.getSimpleName();
	private DoctorPatientGlobal config = DoctorPatientGlobal.getInstance();
    private Application app = config.getConfig().getApplication();
    private PacketHandler handler;
    
    public static interface PacketHandler{
    	public boolean handle(XmppManager xmpp, NotificationIQ notice);
    }
      
	public NotificationReceiver()
	{
		
	}
	
	protected void dispatchNotice(String category, String title, String message){
		// Only notices whose category ends with an underscore and this device's id are handled;
		// for example a category starting MSG_DiagQADetail with that suffix starts QAService with
		// action QA_REFRESH.
		if (StringUtils2.isEmpty(category)) return;
		if (!category.endsWith("_" + config.getDeviceId())) return;
		
		Intent intent = new Intent(app, QAService.class);
		String action = "";
		if (category.startsWith("MSG_DiagQAClose")) action = "QA_CLOSE_NEWREFRESH";
		else if (category.startsWith("MSG_DiagQADetail")) action = "QA_REFRESH";
		else if (category.startsWith("MSG_CallOut")) action = "PHONE_CALL_OUT";
		// An unrecognised category prefix leaves action empty, so no service is started; a null
		// title or message is sent as an empty string.
		if (!StringUtils2.isEmpty(action)){
			intent.putExtra("action", action);
			intent.putExtra("msg", StringUtils2.isEmpty(message) ? "" : message);
			intent.putExtra("title", StringUtils2.isEmpty(title) ? "" : title);
            app.startService(intent);
		}
	}
	
	@Override
	public void processIQResult(XmppManager xMgr, IQ iq)
	{
		LogUtils.debug(tag, "ProcessIQResult....");
	}
	
	@Override
	public boolean processPacket(XmppManager xMgr, NotificationIQ notice)
	{
		LogUtils.debug(tag, "ProcessPacket...." + notice.getCategory());
		if (SmsManager.pendingNotices.containsKey(notice.getId())) SmsManager.pendingNotices.remove(notice.getId());
		LogUtils.debug(tag, notice.getId());
		if (handler != null) handler.handle(xMgr, notice);
		else {
			if (notice != null) {
				String category = notice.getCategory();
				String from = notice.getFrom();
				String to = notice.getTo();
				dispatchNotice(category, notice.getTitle(),notice.getMessage()); 
			}
		}
		// Returns false whether or not the notice was handled.
		return false;
	}
	
	@Override
	public boolean processStateChanged(XmppManager xMgr, int newState)
	{
		LogUtils.debug("ReceiveNotification", "XMPPManager.ConnectStatus:" + newState + "," + (xMgr.isXmppConnected() ? "1" : "0")+ "," + XmppManager.statusAsString(newState));
		// State 3 returns false at once, without the host-count check below.
		if (newState == 3){
			return false;
		}
		
		boolean rc = false;
		// On state 8, try the next host when more than one is configured
		if (newState == 8 && config.getSession().getHostCount() > 1){
			config.getSession().connectNext();
			rc = true;
		}
		return rc;
	}
	
}
