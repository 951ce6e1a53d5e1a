/*
 * Queues DownTask objects and runs at most maxTasks of them at once. addTask hooks each task to
 * taskListener and starts a one-second poll timer. Each tick of pollTasks starts waiting tasks in
 * free slots and drops finished ones, and the timer stops once the list is empty. Task reports
 * pass through onTaskStatus, which saves progress through the data sync layer and posts each
 * report to every registered Handler.
 */
package com.ralderel.common.download;

import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.util.AppTimer;

import java.util.ArrayList;

public class DownEngine {
	protected BaseGlobal context;
	public DownEngine(BaseGlobal context)
	{
		this.context = context;
		tasks = new ArrayList<DownTask>();
		handlers = new ArrayList<Handler>();
		
		// Ticks every 1000 ms; it is cancelled at once so IsEnabled stays false until addTask
		// starts it.
		pollTimer = new AppTimer(1000L, 1000L) {
			
			@Override
			public void onTick() {
				pollTasks();
			}
		};
		pollTimer.cancel();//build and cancel
	}
	public DownTask findTask(String taskId){
		for (int i =0;i < tasks.size();i++)
		{
			if (tasks.get(i).id.equals(taskId))
			{
				return tasks.get(i);
			}
		}
		return null;
	}
	
	private static boolean DEBUG = true;
	private static String LOG_TAG = "DownEngine";
	private int maxTasks = 3;
	private int runningCount = 0;
	private ArrayList<DownTask> tasks;
	protected ArrayList<Handler> handlers;
	private AppTimer pollTimer = null;
	
	/**
	 * A PAUSE task becomes PAUSED and frees its slot. SUCCESS, ERROR and STOP tasks also free
	 * theirs, and they are removed after the loop because removing inside the for-each would throw
	 * ConcurrentModificationException. A WAIT task starts while runningCount is below maxTasks,
	 * through resume() if it still holds threads from an earlier split and through start()
	 * otherwise.
	 */
	public void pollTasks()
	{
		ArrayList<DownTask> doneTasks = new ArrayList<DownTask>();
		for (DownTask task: tasks)
		{
			if (task.status == DownTask.STATUS_PAUSE)
			{
				runningCount--;
				task.status = DownTask.STATUS_PAUSED;
			}
			else if (task.status == DownTask.STATUS_SUCCESS ||
					task.status == DownTask.STATUS_ERROR || task.status == DownTask.STATUS_STOP)
					{
				doneTasks.add(task);
				runningCount--;
			}
			if (task.status == DownTask.STATUS_WAIT && runningCount < maxTasks)
			{
				runningCount++;
				if (task.getThreadCount() > 0)
					task.resume();
				else
					task.start();
			}
		}
		for (DownTask task: doneTasks)
		{
			tasks.remove(task);
			// Detached so later reports from a removed task no longer reach the database or the
			// handlers.
			task.setListener(null);
		}
		
		if(tasks.size() == 0)
		{
			if (DEBUG)
				Log.d(LOG_TAG, "PollTask wait:" + 0 + " cancel");
			pollTimer.cancel();
			runningCount = 0;
		}
	}
	
	public void removeHandler(Handler handler)
	{
		if (handler != null && handlers.indexOf(handler) != -1)
		{
			handlers.remove(handler);
		}
	}
	public void addTask(DownTask task)
	{
		tasks.add(task);
		task.setListener(taskListener);
		if (DEBUG)
			Log.d(LOG_TAG, task.toString() + ",wait:" + tasks.size());
		
		if(!pollTimer.IsEnabled)
		{
			if (DEBUG)
				Log.d(LOG_TAG, "addTask start PollTask");
			// The running count restarts from zero when polling is turned back on for an empty list.
			if (tasks.size() == 1)
				runningCount = 0;
			pollTimer.start();
		}
	}
	/**
	 * With reDown the task is stopped and its sizes zeroed, so the file size is fetched again.
	 * Without it, a waiting or running task is left alone and any other task is stopped first.
	 * Either way it goes back to WAIT and is queued again.
	 */
	public void startTask(String taskId,boolean reDown)
	{
		DownTask downInfo = findTask(taskId);
		if(downInfo != null)
		{
			if (reDown)
			{
				stopTask(downInfo);
				downInfo.fileSize = 0;
				downInfo.completeSize = 0;
			}
			else 
			{
				if (downInfo.status == DownTask.STATUS_WAIT ||
				downInfo.status == DownTask.STATUS_RUNNING)
					return;				
				else
					stopTask(downInfo);
			}
			downInfo.status = DownTask.STATUS_WAIT;
			addTask(downInfo);
		}
		else
		{
			// An id with no database row is ignored; the cursor is closed either way.
			Cursor localCursor = context.getDatabase().queryDownloadTask(taskId);
			if (localCursor.getCount() > 0)
			{
				localCursor.moveToFirst();
				downInfo = new DownTask(taskId, localCursor.getString(localCursor.getColumnIndex("Url")), 
						localCursor.getString(localCursor.getColumnIndex("FileName")),
						localCursor.getString(localCursor.getColumnIndex("DataID")),
						localCursor.getString(localCursor.getColumnIndex("Category")),
						localCursor.getString(localCursor.getColumnIndex("Reserved1")),
						localCursor.getString(localCursor.getColumnIndex("Reserved2")));
				
				downInfo.status = DownTask.STATUS_WAIT;
				// Only a non-redown HTTP task keeps its stored completed bytes. An HTTP reDown
				// also zeroes fileSize, while other types keep the stored size.
				downInfo.fileSize = downInfo.type == DownTask.TYPE_HTTP && reDown ? 0 : localCursor.getLong(localCursor.getColumnIndex("FileSize"));
				downInfo.completeSize = downInfo.type == DownTask.TYPE_HTTP && !reDown ? localCursor.getLong(localCursor.getColumnIndex("CompleteSize")) : 0; 
				insertTask(downInfo);
			}
			localCursor.close();
		}
	}
	private DownTask.StatusListener taskListener = new DownTask.StatusListener() {
		
		@Override
		public boolean onStatusChanged(DownTask task,int status,long value,String message) {
			return DownEngine.this.onTaskStatus(task, status, value, message);
		}
	};
	/**
	 * RUNNING, SUCCESS and ERROR save status and sizes, and STEP saves only the completed size.
	 * Every report goes to each handler as message what 8, with the status in arg1 and the task in
	 * obj. Returning true lets DownTask.resume go on rather than stop the task.
	 */
	protected boolean onTaskStatus(DownTask task, int status,long value,String message)
	{
		if (status == DownTask.STATUS_RUNNING)
		{
			context.getDataSync().updateDownloadTask(task.id, status, task.fileSize, task.completeSize, "");
		}
		else if (status == DownTask.STATUS_STEP)
		{
			context.getDataSync().updateCompleteSize(task.id, task.completeSize);
		}
		else if (status == DownTask.STATUS_SUCCESS)
		{
			context.getDataSync().updateDownloadTask(task.id, status, task.fileSize, task.completeSize,"");
		}
		else if (status == DownTask.STATUS_ERROR)
		{
			task.errMsg = message;
			context.getDataSync().updateDownloadTask(task.id, status, task.fileSize, task.completeSize,message);
		}
		for (int i =0; i < handlers.size();i++)
		{
			handlers.get(i).obtainMessage(8, status, 0,task).sendToTarget();
		}
		return true;
	}
	public void stopPolling(){
		if(pollTimer.IsEnabled)
			pollTimer.cancel();
	}
	public void addHandler(Handler handler){
		if (handler != null && handlers.indexOf(handler) == -1)
		{
			handlers.add(handler);
		}
	}
	/**
	 * Handlers receive STATUS_ADD before the task can report any status of its own.
	 */
	public void insertTask(DownTask task)
	{
		for (int i =0; i < handlers.size();i++)
		{
			handlers.get(i).obtainMessage(8, DownTask.STATUS_ADD, 0,task).sendToTarget();
		}
		addTask(task);
	}
	
	public void stopTask(DownTask downInfo){
		// A running task is paused, but its status is then set to STOP. The pollTasks call below
		// therefore removes it as finished and frees its slot.
		if (downInfo.status == DownTask.STATUS_RUNNING)
		{
			downInfo.pause();
		
		}
		else if (downInfo.status == DownTask.STATUS_PAUSED || downInfo.status == DownTask.STATUS_WAIT)
		{
			// A task holding no running slot leaves the list here so no slot is freed for it.
			tasks.remove(downInfo);
			downInfo.setListener(null);
		}
		downInfo.status = DownTask.STATUS_STOP;
		pollTasks();
	}
}
