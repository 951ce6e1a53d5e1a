/*
 * Downloads one URL into a local file, splitting the work into byte-range blocks that each get a
 * DownloadThread. start() either fetches the size on an AsyncTask and preallocates the file, or
 * reloads saved blocks from the ".tsk" file. splitTask then builds the threads and resume() runs
 * them. Threads report back through onThreadEvent, which adds up progress, retries failed blocks
 * and declares success when none remain. Each status change goes out through notifyStatus to the
 * single listener, which DownEngine sets while the task is queued.
 */
package com.ralderel.common.download;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.ralderel.core.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class DownTask {
	protected StatusListener listener;
	public interface StatusListener{
		boolean onStatusChanged(DownTask task,int status,long value,String message);
	}
	private static boolean DEBUG = true;
	private static String TAG = "DownTask";
	public String id;
	public String url;
	public String filePath;
	public String category;
	public String reserved1;
	public String reserved2;
	public String dataId;
	public long fileSize;
	public long completeSize;
	public String errMsg;
	private int threadCount = 3;// 开启线程数量
	/**
	 * Chosen in the constructor from the URL. start() makes every non-HTTP type non-resumable.
	 */
	public static int TYPE_HTTP = 0;
	public static int TYPE_FTP_UPPER = 1;
	public static int TYPE_FTP = 2;
	public static int TYPE_FILE_URL = 3;
	public int type = TYPE_HTTP;
	
	/**
	 * Consecutive codes 0 to 9 that match getStatusName, except RESTART (6), which has no case
	 * there and is named Unknown.
	 */
	public static int STATUS_WAIT = 0;
	public static int STATUS_RUNNING = STATUS_WAIT+1;
	public static int STATUS_STEP = STATUS_RUNNING+1;
	public static int STATUS_SUCCESS = STATUS_STEP+1;
	public static int STATUS_STOP = STATUS_SUCCESS+1;
	public static int STATUS_ERROR = STATUS_STOP+1;
	public static int STATUS_RESTART = STATUS_ERROR+1;
	public static int STATUS_PAUSE = STATUS_RESTART+1;
	public static int STATUS_PAUSED = STATUS_PAUSE+1;
	public static int STATUS_ADD = STATUS_PAUSED + 1;
	public static int STATUS_RESERVED = 90;
	
	public int status = STATUS_WAIT;
	
	public static String getStatusName(int state)
	{
		String name = "Unknown";
		switch (state) {
		case 0:
			name = "Wait";
			break;
		case 1:
			name = "Runing";
			break;
		case 2:
			name = "Step";
			break;
		case 3:
			name = "Succ";
			break;
		case 4:
			name = "Stop";
			break;
		case 5:
			name = "Error";
			break;
		case 7:
			name = "Pause";
			break;
		case 8:
			name = "Paused";
			break;
		case 9:
			name = "Add";
			break;
		default:
			break;
		}
		return name;
	}
	/**
	 * Retries summed over all blocks; start() resets it.
	 */
	public int tryCount = 0;
	public long blockSize;
	public boolean resumable;
	private URL toUrl(String url) throws MalformedURLException {
		return new URL(this.url);
	}
	
	private class Task extends AsyncTask {
		/**
		 * Runs on the AsyncTask's worker thread, so an error reported by getTotalSize reaches the
		 * listener from that thread.
		 */
		protected Long fetchSize(Integer... parms) {
			 long fileLen = getTotalSize();
			 return fileLen;
		}
		 /**
		  * Runs on the main thread after the size request. It replaces any existing file with one
		  * preallocated to fileSize bytes, then splits the work. A failure to create the file is
		  * only printed, and splitting still goes ahead.
		  */
		 protected void onSizeFetched(Long fileLen) {
			 fileSize = fileLen;
			 // A failed request sets STATUS_ERROR and was already reported, so nothing further
			 // happens; an empty file goes on and succeeds with no blocks to fetch.
			 if (fileSize != 0 || status != STATUS_ERROR) {
					 if (DEBUG) Log.d(TAG, "fileSize:" + fileSize);
					 
					try {
					    FileUtils.checkFilePath(filePath);
					 	File file = new File(filePath);
						    if (file.exists())
						    {
								file.delete();
						    }
							RandomAccessFile randOut = new RandomAccessFile(filePath, "rw");
							randOut.setLength(fileSize);// 初始化设置长度
							randOut.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					 splitTask();
			 }
		 }

		@Override
		protected Object doInBackground(Object[] arg0) {
			return fetchSize((Integer[]) arg0);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onSizeFetched((Long)result);
		}
		
		
	}
	public DownTask(String id, String url,String fileName,String dataId,String category,String reserved1,String reserved2){
		this.id = id;
		
		// Re-encodes the text after the last '/' when that slash comes after the first '?' or
		// there is no '?'. '+' becomes %2B first so a literal plus survives decoding, and after
		// encoding the space's '+' becomes %20. Example: "dir/a b+c.txt" gives
		// "dir/a%20b%2Bc.txt". Any encoding error keeps the URL as given.
		try {
			int index = url.lastIndexOf("/");
			int index1 = url.indexOf("?");
			if (index > 0 && index > index1)
			{
				String s1 = url.substring(0, index+1);
				String s2 = url.substring(index + 1);
				
				this.url = s1 + URLEncoder.encode(URLDecoder.decode(s2.replace("+", "%2B"), "utf-8"), "utf-8").replace("+", "%20");
			}
			else
				this.url = url;
		} catch (Exception e) {
			this.url = url;
			e.printStackTrace();
		}
		
		// The prefix checks are case-sensitive: "ftp:" and "FTP:" give different types, "?fileUrl"
		// marks TYPE_FILE_URL, and anything else is HTTP.
		type = TYPE_HTTP;
		if (this.url.startsWith("ftp:"))
		{
			type = TYPE_FTP;
		}
		else if (this.url.startsWith("FTP:"))
		{
			type = TYPE_FTP_UPPER;
		}
		else if (this.url.contains("?fileUrl"))
		{
			type= TYPE_FILE_URL;
		}
		// Only the part before the first ';' is used as the local path.
		fileName = fileName.split(";")[0];
		this.filePath = fileName;
		FileUtils.checkFilePath(fileName);
		this.dataId = dataId;
		this.category = category;
		this.reserved1 = reserved1;
		this.reserved2 = reserved2;
		resumable = true;
		blockSize = 0;
		threads = new SparseArray<DownloadThread>();
		blockInfos = new SparseArray<BlockInfo>();
	}
	
	/**
	 * Returns the Content-Length of a GET with a 30 s connect timeout. A non-200 code, a missing
	 * or unparsable length header, or any exception sets STATUS_ERROR, notifies the listener and
	 * returns 0.
	 */
	private long getTotalSize() {
		HttpURLConnection connection = null;
		int code = -1;
		long size;
		try {
			if (DEBUG) Log.d(TAG, "get TotalSize");
			connection = (HttpURLConnection) toUrl(url)
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(30000);
			connection.setAllowUserInteraction(true);
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("Referer", url);
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0)");

			code = connection.getResponseCode();
			if (code == 200) {
				String length = connection.getHeaderField("Content-Length");
				size = length != null ? Long.parseLong(length.trim()) : -1;
				if (size < 0)
				{
					errMsg = "getSize:" + code + ",no content length";
					status = STATUS_ERROR;
					notifyStatus(STATUS_ERROR, 0, errMsg);
					size = 0;
				}
			}
			else
			{
				errMsg = "getSize:" + code + "," + connection.getResponseMessage();
				status = STATUS_ERROR;
				notifyStatus(STATUS_ERROR, 0, errMsg);
				if (DEBUG) Log.d(TAG,errMsg);
				size = 0;
			}
			
			connection.disconnect();
		} catch (Exception e) 
		{
			errMsg = "getSize:" + code + "," + e.getMessage();
			if (connection != null)
				connection.disconnect();
			e.printStackTrace();
			status = STATUS_ERROR;
			notifyStatus(STATUS_ERROR,0, errMsg);
			size = 0;
		}
		return size;
	}
	public int getThreadCount()
	{
		return threads.size();
	}
	public void onThreadEvent(int threadId,int state,long value,String msg)
	{
		if (state == STATUS_SUCCESS)
		{
			threads.remove(threadId);
		}
		else if (state == STATUS_ERROR)
		{
			// The failed block gets a new thread. Because the count is shared, the sixth failure
			// over all blocks leaves that thread unstarted and fails the whole task.
			tryCount ++;
			if (DEBUG) Log.d(TAG, "tryCount:" + tryCount);
			threads.remove(threadId);
			try {
				startThread(threadId ,toUrl(url), blockInfos.valueAt(threadId));
			} catch (Exception e) {
				notifyStatus(STATUS_ERROR,0, e.getMessage());
				return;
			}
			if (tryCount > 5)
			{
				status = STATUS_ERROR;
				notifyStatus(STATUS_ERROR,0, msg);
			}
			else 
			{
				// startThread adds nothing for an HTTP block that is already complete, so there
				// may be no thread here.
				DownloadThread thread = threads.get(threadId);
				if (thread != null)
					thread.start();
			}
		}
		else if (state == STATUS_STEP)
		{
			
			// value is an increment, not a position. The block table is rewritten to the ".tsk"
			// file on every step.
			completeSize += value;
			notifyStatus(state,completeSize,"");
			saveBlocks();
		}
		// Only a success report that empties the map finishes the task; an ERROR does not.
		if (threads.size() == 0 && state == STATUS_SUCCESS){
			status = STATUS_SUCCESS;
			notifyStatus(STATUS_SUCCESS,fileSize,"");
		}
	}
	
	public void setListener(StatusListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Returns the listener's answer, or true when there is none. Success deletes the ".tsk" block
	 * file.
	 */
	public boolean notifyStatus(int status,long value,String message)
	{
		boolean result = true;
		if (listener != null)
		{
			result = listener.onStatusChanged(this,status,value,message);
		}
		
		if (status == STATUS_SUCCESS){
			File f = new File(filePath + ".tsk");
			f.delete();
		}
		return result;
	}
	/**
	 * Every thread is stopped and interrupted before clear(), so the valueAt indexes stay valid
	 * during the loop.
	 */
	public void cancelThreads()
	{
		for (int i =0;i < threads.size();i++)
		{
			DownloadThread thread = threads.valueAt(i);
			thread.stopDownload();
			thread.interrupt();
		}
		threads.clear();
	}
	public void start() {
		tryCount = 0;
		cancelThreads();
		blockInfos.clear();
		// Read before status is overwritten; RESTART forces a fresh size fetch.
		boolean restart = status == STATUS_RESTART;
		status = STATUS_RUNNING;
		if (type == TYPE_HTTP)
		{
			if (!(new File(filePath)).exists())
				fileSize = 0;
		}
		if (type != TYPE_HTTP)
		{
			resumable = false;
			if (fileSize == 0)
				fileSize = Integer.MAX_VALUE; //FTP下载时以文件实际大小为准,直接设置为一个最大尺寸
		}
		try
		{
			// A fresh HTTP download goes through the AsyncTask. Otherwise saved blocks are
			// reloaded when the task is resumable, and splitTask reuses them or builds new ones.
			if (type == TYPE_HTTP && (fileSize == 0 || restart))
			{
				if (DEBUG) Log.d(TAG, "start Task new download");
				new Task().execute(new Integer[]{(Integer)0});
			}
			else
			{
				if (DEBUG) Log.d(TAG, "start Task continue download");
				if (resumable)
					loadBlocks();
				splitTask();
			}
		}
		catch (Exception e)
		{
			Log.d("DownTask err", "start Task " + e.getMessage());
		}
	}

	public void resume(){
		if (DEBUG) Log.d(TAG, "resumeTask");
		
		// Rebuilt from the blocks, so the running total follows the saved positions.
		completeSize = computeCompleted(); 
		if (type == TYPE_HTTP && completeSize >= fileSize)
		{
			status = STATUS_SUCCESS;// 避免空文件没有线程上报下载成功状态的情况
			notifyStatus(STATUS_SUCCESS,fileSize,"");
		}
		else if (threads == null ||threads.size() == 0)
		{
			status = STATUS_ERROR;
			notifyStatus(STATUS_ERROR,completeSize,"unknow split thread failed");
		}
		else
		{
			status = STATUS_RUNNING;
			if (!notifyStatus(STATUS_RUNNING,0,""))
			{
				stop();
			}
			else
			{
				for (int i =0; i< threads.size();i++)
				{
					DownloadThread thread = (DownloadThread) threads.valueAt(i);
					if (DEBUG) Log.d(TAG, "checkThread " + threads.keyAt(i) + " isAlive:" + thread.isAlive());
					
					// A thread already started is only resumed, since Thread.start may be called
					// once; the others are started here.
					if (thread.isAlive())
						thread.resumeDownload();
					else
						thread.start();
				}
			}
		}	
	}
	
	/**
	 * Live threads are paused and the task reports PAUSE; DownEngine later turns this into PAUSED.
	 */
	public void pause() {
		if (DEBUG) Log.d(TAG, "pauseTask");
		
		if (threads != null)
		{
			try
			{
				for (int i =0; i< threads.size();i++)
				{
					DownloadThread thread = (DownloadThread) threads.valueAt(i);
					if (thread.isAlive())
						thread.pause();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			status = STATUS_PAUSE; 
			notifyStatus(status, completeSize, "");
		}
	}

	/**
	 * cancelThreads empties the map, so the task needs start() to build threads again.
	 */
	public void stop()
	{
		if (DEBUG) Log.d(TAG, "stopTask");
		if (threads != null)
		{
			try
			{
				for (int i =0; i< threads.size();i++)
				{
					DownloadThread thread = (DownloadThread) threads.valueAt(i);
					if (thread.isAlive())
						thread.stopDownload();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			cancelThreads();
			status = STATUS_STOP; 
			notifyStatus(status, completeSize, "");
		}
	}
	/**
	 * Adds downloaded minus start for each block, counting 0 when downloaded is below start.
	 * Example: a block starting at 333 with downloaded 400 adds 67, and a new block with
	 * downloaded 0 adds 0.
	 */
	private long computeCompleted()
	{
		long completed = 0;
		for (int i =0; i<blockInfos.size();i++)
		{
			BlockInfo block = blockInfos.valueAt(i);
			completed += Math.max(block.getDownloaded(), block.getStart()) - block.getStart();
		}
		return completed;
	}
	/**
	 * Writes the blocks as one serialized BlockInfo array to filePath + ".tsk". Non-resumable
	 * downloads skip this, and write errors are only printed.
	 */
	public void saveBlocks() {
		if (resumable)
		{
			String tempFile = filePath + ".tsk";
		
			try {
				BlockInfo[] blocks = new BlockInfo[blockInfos.size()];
				for (int i =0; i<blockInfos.size();i++)
				{
					blocks[i] = blockInfos.valueAt(i);
				}
				FileOutputStream fos = new FileOutputStream(tempFile);
				try {

				ObjectOutputStream oos = new ObjectOutputStream(fos);

				oos.writeObject(blocks);

				oos.flush();

				oos.close();

				} finally {
					fos.close();
				}

			} catch (Exception logException) {
				logException.printStackTrace();

			}
		}
	};

	/**
	 * Reads that array back, keyed by each block's index. A missing or unreadable file is only
	 * printed, which leaves blockInfos empty so splitTask makes new blocks.
	 */
	public void loadBlocks() {
		if (resumable)
		{
			String tempFile = filePath + ".tsk";
			try {
				FileInputStream fis = new FileInputStream(tempFile);
				try {

				ObjectInputStream ois = new ObjectInputStream(fis);

				BlockInfo[] blocks = (BlockInfo[]) ois.readObject();
				ois.close();
				fis.close();// 关闭输入流
	
				for (int i = 0; i<blocks.length;i++)
				{
					blockInfos.put(blocks[i].getIndex(), blocks[i]);
				}
				} finally {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private void splitTask(){
		try
	    {
	    	if (blockInfos.size() == 0)
	    	{
	    		if (DEBUG) Log.d(TAG, "split downInfo brokenDown:" + resumable + ",blockSize:" + blockSize);
	    	// 分配下载任务
	    	int block = !resumable ? 1 : blockSize == -1 ? 1:Math.max(1,Math.min(10,(int) (blockSize > 0 ? fileSize / blockSize:threadCount)));
	    	// The block count is 1 when the task is not resumable or blockSize is -1. Otherwise it
	    	// is fileSize / blockSize, or threadCount when blockSize is 0, clamped to 1..10.
	    	// Example: fileSize 1000 with blockSize 0 gives 3 blocks of length 333: 0-332, 333-665
	    	// and 666-1000, with the last ending at fileSize and taking the remainder.
	    	long blockLength = fileSize / block;
	    	
	    	for (int i = 0; i < block; i++) {
				BlockInfo blockInfo = new BlockInfo(id,i,i*blockLength, i == block - 1 ? fileSize :(i+1)*blockLength-1, 0);
				blockInfos.put(i,blockInfo);
			}
	    	}
			saveBlocks();
			completeSize = computeCompleted();
			if (DEBUG) Log.d(TAG, url + ":" + completeSize + "/" + fileSize);
			for (int i =0; i<blockInfos.size();i++)
			{
				BlockInfo block = blockInfos.valueAt(i);
				
	    		startThread(blockInfos.keyAt(i), toUrl(url) , block);
	    	}
	    	
			// When every block is already complete there are no threads, so success is reported
			// here.
			if (threads.size() == 0)
			{
				status = STATUS_SUCCESS;
				notifyStatus(STATUS_SUCCESS,fileSize,"");
			}
	    	else
	    		resume();
	    }
	    catch (Exception e)
	    {
	    	notifyStatus(STATUS_ERROR,0, e.getMessage());
	    	e.printStackTrace();
	    }
	}
	private void startThread(int index,URL url,BlockInfo blockInfo) throws FileNotFoundException
	{
		// An HTTP block whose downloaded position has reached end gets no thread. Each thread gets
		// its own RandomAccessFile on the shared file.
		if (type == TYPE_HTTP && blockInfo.getDownloaded() >= blockInfo.getEnd())
			return;
    	DownloadThread thread = new DownloadThread(url, new RandomAccessFile(filePath, "rw"), this, blockInfo);
    	threads.put(index, thread);
   	}
	private SparseArray<DownloadThread> threads;
	private SparseArray<BlockInfo> blockInfos;
	@Override
	public String toString(){
		return "id:" + id + ",url:" + url + ",fileName:" + filePath + ",category:" + category + ",reserved1:" + reserved1 + ",reserved2:" + reserved2 + ",fileSize:" + fileSize
				+ ",completeSize:" + completeSize + ",status:" + getStatusName(status) + ",errMsg:" + errMsg;
	}
	
}
