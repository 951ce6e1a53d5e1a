/*
 * Downloads one block (a byte range) of a file over FTP or a URL connection into a shared
 * RandomAccessFile, resuming from whichever is larger: the block's downloaded position or its
 * start. Each event (start, each buffer written, success, pause, stop, error) goes to the parent
 * DownTask through reportProgress, which locks the parent so events from several block threads
 * reach it one at a time. pause, resumeDownload and stopDownload change a volatile state that the
 * read loop checks after each buffer. A text/html or text/message response is read as an error
 * message rather than written to the file. The finally block closes the file, the stream and any
 * HTTP or FTP connection.
 */
package com.ralderel.common.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class DownloadThread extends Thread{

	private static boolean debug = false;
	private static String logTag = "DownThread";
	public URL url;
	public RandomAccessFile file;
	private BlockInfo task;
	private DownTask listener;
	
	/**
	 * 0 means running, 1 paused and 2 stopped; volatile so the read loop sees a change made by
	 * another thread without taking the lock.
	 */
	private volatile int state;
    
    public DownloadThread(URL url, RandomAccessFile file,DownTask parent, BlockInfo block) {
        this.url = url;
        this.file = file;
        this.task = block;
        this.listener=parent;
        state = 0;
    }

    public synchronized void pause() {
        state = 1;
    }

    /**
     * Locks the parent, not this thread, so calls to onThreadEvent from every block thread of one
     * task never overlap.
     */
    public void reportProgress(int type, long len, String msg) {
    	synchronized(this.listener){
    		listener.onThreadEvent(task.getIndex(),type, len, msg);
    	}
    }
    
    public synchronized void resumeDownload() {
        state = 0;
        // Wakes the read loop if it is blocked in wait() after a pause.
        notify();
    }

    public synchronized void stopDownload() {
        state = 2;
    }

    @Override
    public void run() {
            InputStream in = null;
            HttpURLConnection httpConn = null;
            FTPClient ftpClient = null;
            int responseCode = -1;
            String errRespnseMessage = "";
            try {
            	int type = listener.type;
            	// Resume point: with start 1000 and downloaded 0 the copy begins at 1000; with
            	// downloaded 4096 it begins at 4096.
            	long startPos = Math.max(task.getDownloaded(),task.getStart());
            	reportProgress(DownTask.STATUS_RUNNING, 0,"");
                byte[] buf = new byte[8192];
                String contentType = "";
                if(type==DownTask.TYPE_FTP){
                	String hostname = url.getHost();
                	int port = url.getPort();
                	// getPort() returns -1 when the URL gives no port, so FTP falls back to 21.
                	port = (port==-1?21:port);
                	String userInfo = url.getUserInfo();
                	// User info has the form user:password; if it is empty the login is anonymous
                	// with an empty password.
                	if(TextUtils.isEmpty(userInfo)){
                		userInfo = "anonymous";
                	}
                	String username = userInfo.split(":")[0];
                	String password = (userInfo.split(":").length>1?userInfo.split(":")[1]:"");
                	
                	// Anything after the first ';' in the URL path is dropped before the file is
                	// requested.
                	String path = url.getFile().split(";")[0];
                	FTPClient client = new FTPClient();  
                	
                	ftpClient=client;
                	client.connect(hostname, port);
                	client.login(username, password);

       	            // This is the reply to the login, so a rejected login leads to the error
       	            // branch.
       	            int reply=client.getReplyCode();
       	            if (FTPReply.isPositiveCompletion(reply)) {   
       	            	client.setControlEncoding("UTF-8");
       	            	client.enterLocalPassiveMode();
       	            	client.setFileType(FTP.BINARY_FILE_TYPE);
       	            	// A nominal 200 lets the shared check below treat an FTP success like an
       	            	// HTTP OK.
       	            	responseCode = 200;
       	            	// The server starts sending at startPos, so the stream begins at the
       	            	// resume point.
       	            	client.setRestartOffset(startPos);
       	            	in = client.retrieveFileStream(path);
               	    } else{
            	    	// A negative code fails the responseCode > 0 test below, so the error
            	    	// message is reported.
            	    	responseCode = -Math.abs(reply);
            	        errRespnseMessage = "could not connect to "+hostname+":"+port;
            	    }
                }else{
	                URLConnection conn = url.openConnection();
	                
	            	conn.setConnectTimeout(1000*60);
	            	conn.setAllowUserInteraction(true);
	            	// Only the HTTP and file URL types are cast; for any other type httpConn stays
	            	// null and the response is taken as 200 with no content type.
	            	if(type==DownTask.TYPE_HTTP || type==DownTask.TYPE_FILE_URL){
	            		httpConn = ((HttpURLConnection) conn);
	            		httpConn.setRequestMethod("GET");
	            	}
	            	
	            	conn.setRequestProperty("Accept", "*/*");
	            	conn.setRequestProperty("Accept-Language", "zh-CN");
	            	conn.setRequestProperty("Charset", "UTF-8");
	            	conn.setRequestProperty("Connection", "Keep-Alive");  
	            	conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0)");
	            	if(listener.resumable){
		                // An HTTP byte range includes both ends, so the request runs from the
		                // resume point through the block's end.
		                conn.setRequestProperty("Range", "bytes=" + startPos + "-"+ task.getEnd());
	            	}
	                responseCode = httpConn==null?200:httpConn.getResponseCode();
	                contentType = httpConn==null?"":httpConn.getContentType();
	                if(responseCode>=400){
	                	errRespnseMessage="down:"+responseCode+","+(httpConn==null?"":httpConn.getResponseMessage());
	                	
	                }else{
	                	in = conn.getInputStream();
	                }
                }
                
                // text responses are treated as an error message, not as file content
                if(responseCode<400 && responseCode>0 
                		&& !(!TextUtils.isEmpty(contentType) 
                			&& (contentType.startsWith("text/message") 
	                				|| contentType.startsWith("text/html")))){
	                // Each block writes into its own region of the shared file, starting at its
	                // resume position.
	                file.seek(startPos);
	                int len;
	                while ((len = in.read(buf)) != -1) {
	                    file.write(buf, 0, len);
	                    
	                    reportProgress(DownTask.STATUS_STEP, len,"");
	                    startPos += len;
	                    // The position is saved after every write, so a later restart resumes
	                    // right after the last byte written.
	                    task.setDownloaded(startPos);
	                    
	                    if (state == 1) {
	                        synchronized (this) {
	                            try {
	                                // Checked again under the lock so a resume that arrives
	                                // between the two checks is not missed; wait() releases the
	                                // lock until resumeDownload calls notify().
	                                if (state == 1) {
	                                    wait();
	                                }
	                            } catch (InterruptedException e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    } else if (state == 2) {
	                        // A stop leaves the loop with the downloaded position kept for a later
	                        // resume.
	                        break;
	                    }
	                }
	                if(debug){
	                	Log.d(logTag, type+",start:" + task.getStart() + ",cur:"+startPos+",end:"+task.getEnd()+","+listener.fileSize);
	                }
	                // For a type other than HTTP, when the stream ended on its own, the bytes
	                // actually received fix the block's end and the task's file size.
	                if(type!=DownTask.TYPE_HTTP 
	                		&& (state!=1 && state!=2) ){
	                	if(type==DownTask.TYPE_FTP){
	                		// The FTP data stream must be closed before completePendingCommand can
	                		// read the transfer's final reply.
	                		in.close();
	                		in = null;
	                	}
	                	// For FTP, a false result from completePendingCommand() resets startPos to 0, which
	                	// is reported as an error below.
	                	if(type==DownTask.TYPE_FTP && !ftpClient.completePendingCommand()){
	                		startPos = 0;
	                	}else{
				        	task.setEnd(startPos);
				        	listener.fileSize=startPos;
	                	}
	                }
	                
	                // A position short of the end is a pause or stop when one was requested; a
	                // stream that ended early while running is an error, so the block is tried again.
	                if(startPos>=task.getEnd()){
	                	reportProgress(DownTask.STATUS_SUCCESS, 0,"");
	                }else{
	                	// Only a stream that ended early while running gets a failure message;
	                	// pause and stop send an empty one.
	                	reportProgress(state==2?DownTask.STATUS_STOP:state==1?DownTask.STATUS_PAUSE:DownTask.STATUS_ERROR, 0,state==0?"下载失败！":"");
	                }
                }else{
                	if(responseCode<400 && responseCode>0){
	                	BufferedReader reader = new BufferedReader(
	                			new InputStreamReader(in));
	                	
	                	StringBuffer buffer = new StringBuffer();
	                	String text;
	                	// readLine drops line breaks, so the lines of the body are joined with no
	                	// separator.
	                	while((text=reader.readLine())!=null){
	                		buffer.append(text);
	                	}
	                	
	                	reader.close();
	                	
	                	errRespnseMessage = buffer.toString();
                	}else if(debug){
                		Log.d(logTag,errRespnseMessage );
                	}
	            
                	reportProgress(DownTask.STATUS_ERROR, 0,errRespnseMessage);
	            }
             } catch (Exception e) {
            	// The message carries the last response code, which is still -1 if the failure
            	// came before any response.
            	reportProgress(DownTask.STATUS_ERROR, 0,
            			"down:"+responseCode+","+e.getMessage());
            	
            	e.printStackTrace();
            } finally {
            	try{
            		// The file passed to the constructor is closed here, so it cannot be reused
            		// once the thread ends.
            		file.close();
	                if (in != null) {
	                    in.close();
	                }
	                if (httpConn != null) {
	                	httpConn.disconnect();
	                    
	                }
	                if(ftpClient!=null && ftpClient.isConnected()){
	                	try {
	                		// disconnect sits in an inner finally so it still runs if logout
	                		// throws.
	                		ftpClient.logout();
	                	} finally {
	                		ftpClient.disconnect();
	                	}
	                
	                }
            	} catch (IOException ex) {
            		ex.printStackTrace();
            	}

            }
        }
}
