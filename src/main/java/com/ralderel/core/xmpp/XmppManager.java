/*
 * Manages one client connection to an XMPP server that carries notification IQ packets, with
 * connect, login, scheduled reconnects and status reporting. Callers ask for a state through
 * xmppRequestStateChange, which leads to initConnection, then connectAndAuth, then
 * onConnectionEstablished, or to stop. Every status change goes through updateStatus, which sends
 * a broadcast Intent and asks the registered IReceiveNotification receivers in listReceive.
 * Failures call maybeStartReconnect, which posts mReconnectRunnable with a growing delay. Host,
 * port and login must be set through the setters before the first connect, because
 * createNewConnection and connectAndAuth read those fields.
 */
package com.ralderel.core.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;

public class XmppManager {


    /**
     * True when assertions are disabled for this class. initConnection runs its thread check only
     * when this is false.
     */
    private final static boolean $assertionsOff = !XmppManager.class.desiredAssertionStatus();

    public static final int DISCONNECTED = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECTED = 3;
    public static final int DISCONNECTING = 4;
    public static final int WAITING_TO_CONNECT = 5;
    public static final int WAITING_FOR_NETWORK = 6;
    public static final int CONNECTERROR = 7;
    public static final int RECONNECTING = 8;
    /**
     * Milliseconds that cleanupConnection waits for the background disconnect to finish.
     */
    public static final int DISCON_TIMEOUT = 10000;

    /**
     * Read when an instance is built and on each log call. Turning it on also sets Smack's global
     * Connection.DEBUG_ENABLED.
     */
    public static boolean DEBUG = false;

    /**
     * Singleton handed out by getInstance. broadcastStatus reads TLS and compression flags only
     * from this instance, not from instances made by getNewInstance.
     */
    private static XmppManager sXmppManager = null;
    /**
     * Counts connects that succeeded on a reused connection object. It is reset whenever any
     * instance is constructed.
     */
    private static int sReusedConnectionCount = 0;
    private static int sNewConnectionCount = 0;

    /**
     * Current state, one of the constants above. It is changed only through updateStatus.
     */
    private int mStatus = DISCONNECTED;
    /**
     * Random UUID made once per instance. It does not change on reconnect.
     */
    private String mXmppSession;

    private XMPPConnection mConnection = null;
    private PacketListener mPacketListener = null;
    private ConnectionListener mConnectionListener = null;

    /**
     * Number of retries scheduled since the last successful connect. It drives the delay in
     * maybeStartReconnect.
     */
    private int mCurrentRetryCount = 0;
    private Handler mReconnectHandler;

    private String xmppHost;
    private int xmppPort;
    private String username;
    private String password;
    private String resourceName;
    private boolean isTraceResult;

    /*
     * The Runnable that is used to execute simple reconnect attempts.
     * It is posted by maybeStartReconnect() with the computed retry delay.
     */
    private Runnable mReconnectRunnable = new Runnable() {

        // Runs on mReconnectHandler's looper. If any receiver returns true for RECONNECTING, it
        // takes over and nothing else is done here.
        public void run() {
            logText("attempting reconnection by issuing intent com.ralderel.sms.action.CONNECT");
            if (mIsInvokeByService) {
                if (!notifyState(RECONNECTING)) {
                    // Service mode: the reconnect is handed to SMSService as a CONNECT intent, not
                    // performed here.
                    mContext.startService(new Intent("com.ralderel.sms.action.CONNECT", null, mContext, SMSService.class));
                }
            } else {
                // The connect blocks, so it runs on a new thread instead of the handler's looper
                // thread.
                new Thread() {
                    public void run() {
                        if (!notifyState(RECONNECTING))
                            xmppRequestStateChange(CONNECTED);
                    }
                }.start();
            }
        }
    };

    /**
     * Receivers keyed by string. notifyState walks them on every status update.
     */
    public HashMap<String, IReceiveNotification> listReceive = new HashMap<String, IReceiveNotification>();
    private boolean mEnabledReconnect = true;
    /**
     * Both wait times are in milliseconds; the defaults are 30 s and 3 min. The setters below take
     * seconds.
     */
    private int mReconnectWaitTime1 = 30 * 1000;
    private int mReconnectWaitTime2 = 3 * 60 * 1000;
    private Context mContext;
    private boolean mIsInvokeByService;

    private XmppManager(Context _context, XMPPConnection _connection, boolean _isInvokeByService) {
        if (DEBUG)
            Connection.DEBUG_ENABLED = true;
        // The service looper is used when invoked by the service. Otherwise the plain Handler
        // constructor binds to the calling thread's Looper, so a non-service caller must construct
        // on a thread that has one.
        if (_isInvokeByService)
            mReconnectHandler = new Handler(SMSService.getServiceLooper());
        else
            mReconnectHandler = new Handler();
        mXmppSession = UUID.randomUUID().toString();
        mIsInvokeByService = _isInvokeByService;
        mContext = _context;
        sReusedConnectionCount = 0;
        sNewConnectionCount = 0;
        // Subscription requests are left for manual handling instead of being accepted or rejected
        // automatically.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);

        mConnection = _connection;
    }

    /**
     * Sends old_state and new_state as ints. The TLS and Compression extras are added only when
     * the new state is CONNECTED and the singleton holds a connection.
     */
    public static void broadcastStatus(Context _context, int _oldStatus, int _newStatus) {
        Intent intent = new Intent("com.ralderel.sms.action.XMPP.CONNECTION_CHANGED");
        intent.putExtra("old_state", _oldStatus);
        intent.putExtra("new_state", _newStatus);
        if (_newStatus == CONNECTED && sXmppManager != null && sXmppManager.mConnection != null) {
            intent.putExtra("TLS", sXmppManager.mConnection.isSecureConnection());
            intent.putExtra("Compression", sXmppManager.mConnection.isUsingCompression());
        }
        _context.sendBroadcast(intent);
    }

    /**
     * Detaches listeners and disconnects, but keeps mConnection, so initConnection can reuse the
     * object once isConnected() is false.
     */
    private synchronized void cleanupConnection() {

        // Drops any pending retry so a scheduled reconnect cannot fire after this teardown.
        mReconnectHandler.removeCallbacks(mReconnectRunnable);

        if (mConnection != null) {
            // remove packet listener
            if (mPacketListener != null) {
                mConnection.removePacketListener(mPacketListener);
            }

            // remove callbacks _before_ tossing old connection
            if (mConnectionListener != null) {
                mConnection.removeConnectionListener(mConnectionListener);
            }

            // disconnect() runs on a daemon thread and is waited on for at most DISCON_TIMEOUT. On
            // timeout it keeps running in the background and this method returns anyway.
            if (mConnection.isConnected()) {
                // XMPPConnection class doesn't guarantee disconnect() to return
                Thread t_disconnect = new Thread(new Runnable() {
                    public void run() {
                        try {
                            mConnection.disconnect(); //blocking call
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }, "xmpp-disconnector");

                t_disconnect.setDaemon(true);
                t_disconnect.start();

                try {
                    t_disconnect.join(DISCON_TIMEOUT);
                } catch (InterruptedException ex) {
                    // If the wait is interrupted, the connection reference is dropped, so the next
                    // connect builds a new object.
                    mConnection = null;
                }
            }
        }

        mConnectionListener = null;
    }

    /**
     * Returns true only when the connection is open and logged in. On failure it has already
     * scheduled a retry or stopped, and the caller only reports CONNECTERROR.
     */
    private boolean connectAndAuth(XMPPConnection _con) {
        // connect
        try {
            _con.connect(); // throws if failed
        } catch (Exception e) {

            logText("XMPP connection failed", e);

            if (e instanceof XMPPException) {
                StreamError streamError = ((XMPPException) e).getStreamError();
                if (streamError != null)
                    logText("XMPP connection failed because of stream error: " + streamError.toString());
            }

            // maybeStartReconnect runs cleanupConnection first, then mConnection is cleared so the
            // next attempt creates a fresh connection.
            maybeStartReconnect();
            mConnection = null;
            return false;
        }

        // authenticate
        if (!_con.isAuthenticated()) {
            try {
                _con.login(username, password, resourceName);
            } catch (Exception e) {
                // The login step is skipped when the connection is already authenticated, as a
                // reused connection may be.
                cleanupConnection();

                String msg = e != null ? e.getMessage() : "";
                if (msg == null) msg = "";
                logText("xmpp login failed: " + msg);

                // if SASL auth error, then don't auto-retry reconnects
                if (msg.indexOf("SASL authentication") == -1)
                    maybeStartReconnect();
                else
                    stop();

                return false;
            }
        }

        return true;
    }

    /**
     * Builds a fresh configured connection without opening it. The host and port come from
     * setHostPort.
     */
    private XMPPConnection createNewConnection() {
        // create connection
        new ConnectionConfiguration("", 0);
        logText("connect " + xmppHost + ":" + xmppPort);
        ConnectionConfiguration cc = new ConnectionConfiguration(xmppHost, xmppPort);

        // API 14 and later use the system CA store. Older releases use a BKS file from
        // javax.net.ssl.trustStore, or from java.home/etc/security/cacerts.bks when that property
        // is unset.
        if (Build.VERSION.SDK_INT >= 14) {
            cc.setTruststoreType("AndroidCAStore");
            cc.setTruststorePassword(null);
            cc.setTruststorePath(null);
        } else {
            cc.setTruststoreType("BKS");
            String path = System.getProperty("javax.net.ssl.trustStore");
            if (path == null)
                path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security" + File.separator + "cacerts.bks";
            cc.setTruststorePath(path);
        }
        // TLS is required, so servers without TLS fail in connect().
        cc.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

        cc.setCompressionEnabled(false);
        cc.setSASLAuthenticationEnabled(false);
        cc.setDebuggerEnabled(false);
        // Smack's own reconnection is off. Retries come only from maybeStartReconnect, and the
        // reconnect callbacks in onConnectionEstablished throw if called.
        cc.setReconnectionAllowed(false);

        // create connection
        return new XMPPConnection(cc);
    }

    /**
     * Creates the singleton on first call. Later calls return it and ignore their arguments.
     */
    public static XmppManager getInstance(Context _context, boolean _isInvokeByService) {
        if (sXmppManager == null) {
            sXmppManager = new XmppManager(_context, null, _isInvokeByService);
            sReusedConnectionCount = 0;
            sNewConnectionCount = 0;
        }

        return sXmppManager;
    }

    public static int getNewConnectionCount() {
        return sNewConnectionCount;
    }

    /**
     * Returns a separate manager that is not stored as the singleton. It shares the static
     * counters and resets them.
     */
    public static XmppManager getNewInstance(Context _context, boolean _isInvokeByService) {
        return new XmppManager(_context, null, _isInvokeByService);
    }

    public static int getReusedConnectionCount() {
        return sReusedConnectionCount;
    }

    private void informListeners(XMPPConnection _connection) {
    }

    /**
     * Blocking connect path. It reports CONNECTING first, then either CONNECTED through
     * onConnectionEstablished or CONNECTERROR on failure.
     */
    private void initConnection() {
        if (mIsInvokeByService && !$assertionsOff) {
            // With assertions enabled, a service-invoked connect must not run on the
            // "RaldeRelSMS.Service" thread, since the connect blocks.
            if (Thread.currentThread().getName().equals("RaldeRelSMS.Service")) {
                throw new AssertionError();
            }
        }

        updateStatus(CONNECTING);

        // reuse the previous connection object if it exists and is not connected
        XMPPConnection connection;
        // The existing object is reused only while isConnected() reports false; otherwise a new one is
        // built. Each counter is incremented only after connectAndAuth succeeds.
        if (mConnection != null && !mConnection.isConnected()) {
            connection = mConnection;
            if (!connectAndAuth(connection)) {
                notifyState(CONNECTERROR);
                return;
            } else
                sReusedConnectionCount++;
        } else {
            try {
                // A failure while building the configuration never reaches connectAndAuth, so the
                // retry is scheduled here.
                connection = createNewConnection();
            } catch (Exception e) {
                logText("Exception creating new XMPP Connection", e);
                notifyState(CONNECTERROR);
                maybeStartReconnect();
                return;
            }
            if (!connectAndAuth(connection)) {
                notifyState(CONNECTERROR);
                return;
            } else sNewConnectionCount++;
        }

        // connect returned
        onConnectionEstablished(connection);


    }

    private void logText(String _msg) {
        if (DEBUG) Log.d("RaldeRelSMS", _msg);
    }

    private void logText(String _msg, Exception _ex) {
        if (DEBUG) Log.d("RaldeRelSMS", _msg, _ex);
    }

    // schedules a reconnect by posting mReconnectRunnable on the reconnect handler
    private void maybeStartReconnect() {
        logText("maybeStartReconnect start " + mEnabledReconnect);
        if (mEnabledReconnect) {
            updateStatus(WAITING_TO_CONNECT);
            cleanupConnection();
            mCurrentRetryCount++;

            /*
             * Compute the time for the next retry: for the first 20 attempts
             * 5s per attempt, capped at mReconnectWaitTime1; afterwards the
             * larger of both wait times
             */
            int nextRetryTime = 0;
            // With the defaults, retry 1 waits min(30000, 5000) = 5000 ms, retry 6 or later waits
            // 30000 ms, and from retry 20 on it waits max(30000, 180000) = 180000 ms.
            if (mCurrentRetryCount < 20)
                nextRetryTime = Math.min(mReconnectWaitTime1, mCurrentRetryCount * 5 * 1000);
            else
                nextRetryTime = Math.max(mReconnectWaitTime1, mReconnectWaitTime2);

            logText("maybeStartReconnect scheduling retry in " + nextRetryTime + "ms. Retry #" + mCurrentRetryCount);
            mReconnectHandler.postDelayed(mReconnectRunnable, nextRetryTime);
        }
    }

    /**
     * Returns true if some receiver returned true. Because of the short-circuit ||, once one
     * returns true the later receivers are not called. With no receivers it returns false.
     */
    private boolean notifyState(int _status) {
        boolean delivered = false;
        for (IReceiveNotification receive : listReceive.values()) {
            delivered = delivered || receive.processStateChanged(this, _status);
        }
        return delivered;

    }

    /**
     * Installs the connection and its listeners. Only after that succeeds are the retry count
     * reset and CONNECTED reported.
     */
    private void onConnectionEstablished(XMPPConnection _connection) {
        mConnection = _connection;
        mConnectionListener = new ConnectionListener() {
            public void reconnectingIn(int seconds) {
                throw new IllegalStateException("Reconnection Manager is running");
            }

            public void reconnectionSuccessful() {
                throw new IllegalStateException("Reconnection Manager is running");
            }

            public void reconnectionFailed(Exception e) {
                throw new IllegalStateException("Reconnection Manager is running");
            }

            public void connectionClosed() {
                logText("ConnectionListener: connectionClosed() called - connection was shutdown by foreign host or by us");
                // Re-requests the current status. If it is still CONNECTED while the socket is
                // closed, this starts a fresh connect on this callback's thread.
                xmppRequestStateChange(getConnectionStatus());
                notifyState(DISCONNECTED);
            }

            // Unlike connectionClosed, this does not go through xmppRequestStateChange. It
            // schedules a delayed retry instead.
            public void connectionClosedOnError(Exception e) {
                logText("xmpp disconnected due to error: ", e);

                // report Disconnected and immediately start reconnecting
                notifyState(DISCONNECTED);
                maybeStartReconnect();
            }
        };

        mConnection.addConnectionListener(mConnectionListener);

        try {
            // do various listeners
            informListeners(mConnection);

            // Registers the parser for IQs with this element and namespace so they arrive as
            // NotificationIQ objects for the filter below.
            ProviderManager.getInstance().addIQProvider("notification", "hosmartpn:iq:notification", new NotificationIQProvider());
            PacketTypeFilter filter = new PacketTypeFilter(NotificationIQ.class);
            NotificationPacketListener pl = new NotificationPacketListener(this);
            mPacketListener = pl;
            mConnection.addPacketListener(pl, filter);
            // With trace results on, IQ result packets are also routed to the same notification
            // listener.
            if (isTraceResult)
                mConnection.addPacketListener(pl, new IQTypeFilter(IQ.Type.RESULT));

        } catch (Exception e) {
            // Any failure while wiring the listeners counts as a failed connect. A retry is
            // scheduled and CONNECTED is never reported.
            logText("xmppMgr exception caught", e);
            maybeStartReconnect();
            return;
        }

        logText("connection established with parameters: " +
                "con=" + mConnection.isConnected() + " " +
                "auth=" + mConnection.isAuthenticated() + " " +
                "enc=" + mConnection.isSecureConnection() + " " +
                "comp=" + mConnection.isUsingCompression());

        // needed for further re-connects
        mCurrentRetryCount = 0;
        updateStatus(CONNECTED);

    }

    /**
     * Accepts only CONNECTED, which starts a blocking connect, or the two waiting states, which
     * only update the status. Any other value throws.
     */
    private void start(int _status) {
        switch (_status) {
            case CONNECTED:
                initConnection();
                break;
            case WAITING_TO_CONNECT:
            case WAITING_FOR_NETWORK:
                updateStatus(_status);
                break;
            default:
                throw new IllegalStateException("xmppMgr start() Invalid State: " + _status);
        }
    }

    /**
     * Values outside the known constants, such as 9, give "??".
     */
    public static String statusAsString(int _status) {
        String str = "??";
        switch (_status) {
            case CONNECTING:
                str = "Connecting";
                break;
            case DISCONNECTED:
                str = "Disconnected";
                break;
            case DISCONNECTING:
                str = "Disconnecting";
                break;
            case CONNECTED:
                str = "Connected";
                break;
            case WAITING_TO_CONNECT:
                str = "Waiting to connect";
                break;
            case WAITING_FOR_NETWORK:
                str = "Waiting for network";
                break;
            case CONNECTERROR:
                str = "Connect Error";
                break;
            case RECONNECTING:
                str = "Try ReConnect";
                break;
        }
        return str;
    }

    /**
     * Full shutdown. Pending retries are removed by cleanupConnection, and mConnection is cleared
     * so the next connect builds a new object.
     */
    private void stop() {
        updateStatus(DISCONNECTING);
        cleanupConnection();
        updateStatus(DISCONNECTED);
        mConnection = null;
    }

    /**
     * Broadcasts only when the value changes, but notifies receivers every time, even when the
     * status is repeated.
     */
    private void updateStatus(int _status) {
        if (_status != mStatus) {
            int prevStatus = mStatus;
            mStatus = _status;
            logText("broadcasting state transition from " +
                    statusAsString(prevStatus) + " to " + statusAsString(_status) +
                    " via Intent com.ralderel.sms.action.XMPP.CONNECTION_CHANGED");

            broadcastStatus(mContext, prevStatus, mStatus);
        }
        notifyState(_status);
    }

    public boolean getCompressionStatus() {
        return (mConnection == null ? false : mConnection.isUsingCompression());
    }

    public int getConnectionStatus() {
        return mStatus;
    }

    public boolean getTLSStatus() {
        return (mConnection == null ? false : mConnection.isSecureConnection());
    }

    public boolean getTraceResult() {
        return isTraceResult;
    }

    public String getXmppSession() {
        return mXmppSession;
    }

    /**
     * Requires both an open socket and status CONNECTED. Between a successful login and
     * updateStatus(CONNECTED) it returns false.
     */
    public boolean isConnected() {
        return isXmppConnected() && mStatus == CONNECTED;
    }

    public boolean isXmppConnected() {
        return mConnection != null && mConnection.isConnected();
    }

    /**
     * Sends only when isConnected(). Otherwise it re-requests the current status, which can
     * trigger a reconnect. It returns true either way.
     */
    public boolean send(NotificationIQ _notifyIQ, String _to) {
        if (isConnected()) {
            // An empty recipient leaves the IQ's existing "to" value in place.
            if (!TextUtils.isEmpty(_to))
                _notifyIQ.setTo(_to);
            mConnection.sendPacket(_notifyIQ);
        } else {
            xmppRequestStateChange(getConnectionStatus());
        }
        return true;
    }

    /**
     * Builds a SET IQ with optional recipient, payload and message. An empty argument leaves that
     * part unset.
     */
    public boolean send(String _member, String _to, String _payload) {
        boolean handled = true;

        NotificationIQ iq;
        if (TextUtils.isEmpty(_to))
            iq = new NotificationIQ();
        else
            iq = new NotificationIQ(_to);
        if (!TextUtils.isEmpty(_payload))
            iq.setExtMsg(_payload);
        if (!TextUtils.isEmpty(_member))
            iq.setMessage(_member);
        iq.setType(IQ.Type.SET);
        if (isConnected()) {
            handled = send(iq, _to);
        } else {
            handled = true;
            logText("Adding message: \"" + _member + "\" to offline queue, because we are not connected. Status=" + statusString());
            xmppRequestStateChange(getConnectionStatus());
        }
        return handled;
    }

    public void setEnabledReconnect(boolean mEnabledReconnect) {
        this.mEnabledReconnect = mEnabledReconnect;
    }

    public void setHostPort(String _host, int _port) {
        logText("hostsvr=" + _host + ":" + _port);
        xmppHost = _host;
        xmppPort = _port;
    }

    public void setLoginUser(String _user, String _password, String _mobile) {
        username = _user;
        password = _password;
        resourceName = _mobile;
    }

    /**
     * Takes seconds and stores milliseconds, so 45 becomes 45000. It affects only retries
     * scheduled after the call.
     */
    public void setReconnectWaitTime1(int _sec) {
        mReconnectWaitTime1 = _sec * 1000;
    }

    public void setReconnectWaitTime2(int _sec) {
        mReconnectWaitTime2 = _sec * 1000;
    }

    public void setTraceResult(boolean isTraceResult) {
        this.isTraceResult = isTraceResult;
    }

    public String statusString() {
        return statusAsString(mStatus);
    }

    /**
     * Runs on the caller's thread, and a CONNECTED request blocks while connecting. Requests for
     * other states are logged and ignored.
     */
    public void xmppRequestStateChange(int _requestStatus) {
        logText("xmppRequestStateChange " +
                statusAsString(getConnectionStatus()) + " => " + statusAsString(_requestStatus));

        switch (_requestStatus) {
            case DISCONNECTED:
                stop();
                break;
            case CONNECTED:
                // A CONNECTED request is ignored while the socket is already open, even if the
                // status is not CONNECTED.
                if (!isXmppConnected()) {
                    cleanupConnection();
                    start(CONNECTED);
                }
                break;
            case WAITING_TO_CONNECT:
                cleanupConnection();
                start(WAITING_TO_CONNECT);
                break;
            case WAITING_FOR_NETWORK:
                cleanupConnection();
                start(WAITING_FOR_NETWORK);
                break;
            default:
                logText("xmppRequestStateChange() invalid state to switch to: " +
                        statusAsString(_requestStatus));
                break;
        }
    }

}
