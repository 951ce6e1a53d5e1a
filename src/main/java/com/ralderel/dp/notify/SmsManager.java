/*
 * Manages one XMPP connection for notices, either through an in-process XmppManager or through
 * SMSService, as chosen by useService. Subclasses supply a comma-separated host list and an app
 * code; start2 loads the hosts and connectNext walks them in order, wrapping back to the first.
 * buildNotice and sendNotice create and send notices tagged with the Notices command that
 * NotificationReceiver is registered under.
 */
package com.ralderel.dp.notify;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ralderel.core.xmpp.NotificationIQ;
import com.ralderel.core.xmpp.SMSService;
import com.ralderel.core.xmpp.XmppManager;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.media.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;

public abstract class SmsManager {
	
    private String hostPort;
    private String userName;
    private int hostIndex = 0;
    private boolean useService = false;
    /**
     * Together with hostPort, identifies the current connection so connectTo can skip a repeat
     * request.
     */
    private String connectedUser = "";
     
	protected DoctorPatientGlobal config = DoctorPatientGlobal.getInstance();
	protected Application app = config.getConfig().getApplication();
	/**
	 * Manager of XMPP connection.
	 */
	private XmppManager xmpp;
	private ArrayList<String> hosts;
	/**
	 * Static and replaced with an empty map by each constructor; NotificationReceiver removes a
	 * notice's id from it when that notice arrives.
	 */
	public static HashMap<String, NotificationIQ> pendingNotices;
    
	public SmsManager(){
		pendingNotices = new HashMap<String, NotificationIQ>();
		if (!useService){
			xmpp = XmppManager.getInstance(app, false);
		    xmpp.setReconnectWaitTime2(120);
		    XmppManager.DEBUG = true;
		}
		// Registers the receiver under Notices, the same command buildNotice puts on outgoing
		// notices.
		getXmpp().listReceive.put("Notices", new NotificationReceiver());
		hosts = new ArrayList<String>();
	}
	
	public  abstract String getHostList();
	
	public abstract String getAppCode();
	
	private void connectTo(String hostPort, String user){
    	Log.d("SMSManager", "ready connect " + hostPort + "," + user);
    	if (getXmpp() != null && getXmpp().isConnected()){
    		// Same host and user as the live connection: only reconnects when status is neither 2
    		// nor 3.
    		if (!StringUtils2.isEmpty(hostPort) && hostPort.equals(this.hostPort) && user.equals(connectedUser)) {
    			if (getXmpp().getConnectionStatus() != 2 && getXmpp().getConnectionStatus() != 3) connectXmpp();
    			return;
    		}
    		else if (getXmpp().getConnectionStatus() == 2 || getXmpp().getConnectionStatus() == 3){
    			// disconnect resets hostIndex to 0, so it is saved and restored. Example:
    			// connectNext with index 1 reaches here, returns and bumps it to 2; after 2 s the
    			// runnable lowers it to 1 and the same host is tried again.
    			int index = hostIndex;
    			disconnect();
    			hostIndex = index;
    			// new Handler() binds to the calling thread's Looper, so this path needs a thread
    			// that has one.
    			Handler handler = new Handler();
    			handler.postDelayed(new Runnable(){
    			    public void run() {
    			        hostIndex--;
    			        connectNext();
    			    }
    			},2000L);
    			return;	   			
    		}
    	}
    	this.hostPort = hostPort;
    	this.connectedUser = user;
    	String[] hps = hostPort.split(":"); 
    	int port = 5222;
    	// Entries are host or host:port; without a port 5222 is used, and a non-numeric port makes
    	// parseInt throw NumberFormatException.
    	if (hps.length > 1) port = Integer.parseInt(hps[1]);
    	Log.d("SMSManager", "Connecting " + hps[0]+":"+port + "," + connectedUser);
    	// The login resource is the token and session key joined by a dot.
    	String resource = config.getToken();
    	resource = resource + "." + config.getSessionKey();
    	if (useService){
    		Intent i = new Intent("com.ralderel.sms.action.Setting", null, app, SMSService.class);
            i.putExtra("XMPP_HOST", hps[0]);
            i.putExtra("XMPP_PORT", port);
            i.putExtra("XMPP_USERNAME", user);
            i.putExtra("XMPP_PASSWORD", "");
            i.putExtra("XMPP_RESOUCE", resource);
            i.putExtra("XMPP_AUTOLOGIN", true);        
            app.getApplicationContext().startService(i);
    	}
    	else{
    		getXmpp().setHostPort(hps[0], port);
    		getXmpp().setLoginUser(user, "", resource);
    		Log.d("TEST", hps[0]+","+port+","+user+","+resource);
    		connectXmpp();
    	}
    }
    
    private String buildUserJid(String user){
    	return user + "@im.example/" + config.getToken();
    }
    
    private String buildAppJid(String appCode){
    	return appCode + "@im.example/" + getAppCode();
    }
    
    private XmppManager getXmpp(){
    	return useService ? SMSService.getXmppMgr(): xmpp;
    }
    
    private void connectXmpp(){
    	Log.d("SMSManager", "connect");
    	if (useService) {
    		if (getXmpp() != null) getXmpp().setEnabledReconnect(true);
    		app.startService(new Intent("com.ralderel.sms.action.CONNECT", null, app, SMSService.class));
    	}
    	else {
        	new Thread() {
                public void run() {
                	getXmpp().setEnabledReconnect(true);
                	getXmpp().xmppRequestStateChange(3);
                }
            }.start();
    	}
    }

    public int getHostCount(){
    	return hosts == null ? 0 : hosts.size();
    }

    public NotificationIQ buildNotice(String category, String acceptor, String senderAppCode, String title, String message){
    	NotificationIQ notice = new NotificationIQ();
		notice.setType(IQ.Type.SET);
		notice.setId(NotificationIQ.nextID());
		notice.setTo(buildAppJid(senderAppCode));
		notice.setFrom(buildUserJid(acceptor));
		notice.setAppCode(getAppCode());
		notice.setDeviceID(config.getSessionKey());
		// The device-id suffix matches the filter that NotificationReceiver.dispatchNotice applies
		// to incoming categories.
		notice.setCategory(category + "_" + config.getDeviceId());
		notice.setMessage(message);
		notice.setTitle(title);
		notice.setCommand("Notices");
		return notice;
    }
    
    public void sendNotice(NotificationIQ notice){
		// Notices are dropped silently when there is no connected manager.
		if (getXmpp() != null && getXmpp().isConnected()){
			getXmpp().send(notice, null);
    	}
    }
    
    public void start2(String acceptor){
    	hosts.clear();
		String ipList = getHostList();
		if (!StringUtils2.isEmpty(ipList)){
			// Empty entries are skipped, e.g. "a:5222,,b" gives the hosts a:5222 and b.
			String[] ips = ipList.split(",");
			for (String ip : ips){
				if (!StringUtils2.isEmpty(ip)) hosts.add(ip);
			}
			hostIndex = 0;
			userName = acceptor;
			connectNext();
		}
    }
    
    public void connectNext(){
    	if (hosts == null || hosts.size() == 0) return;
    	// Wraps out-of-range indexes to 0, so with two hosts the third call connects to the first
    	// again.
    	if (hostIndex < 0 || hostIndex >= hosts.size()) hostIndex = 0;
    	connectTo(hosts.get(hostIndex), userName); 
    	hostIndex++;
    }
    
    public void disconnect(){
    	Log.d("SMSManager", "close");
    	hostIndex = 0;
    	// Clearing hostPort stops a later connectTo to the same host from taking the
    	// already-connected shortcut.
    	hostPort = "";
    	if (useService) {
    		if (getXmpp()!=null) getXmpp().setEnabledReconnect(false);
    		app.startService(new Intent("com.ralderel.sms.action.DISCONNECT", null, app, SMSService.class));
        }
    	else {
    		new Thread() {
                public void run() {
                	getXmpp().xmppRequestStateChange(1);
                	getXmpp().setEnabledReconnect(false);
                }
            }.start();
    	}
    }
    
}
