/*
 * Exports the device log to a file: exportLogText recreates the file, writes the caller's text and
 * a newline, then copies the output of logcat line by line, and clearLog empties the log buffer
 * with logcat -c.
 */
package com.ralderel.core.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * <导出Log日志工具类>
 */
public class LogUtils 
{
	private final static String TAG = "ExportLog";
	
	public static void exportLogText(String filePath, String logText) throws IOException
	{
		FileUtils.checkFilePath(filePath);
		File fileText = new File(filePath);
		if (fileText.exists())
			fileText.delete();
		
		fileText.createNewFile();
		OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(filePath, true));
		Process process = null;
		BufferedReader bufferedReader = null;
		try
		{
		fileWriter.write(logText);
		fileWriter.write("\n");
		fileWriter.flush();
		
		// logcat -d dumps the buffered entries and exits instead of following the log, so the read
		// loop ends; -v time adds timestamps and *:V keeps every tag at every level.
		ArrayList<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		commandLine.add("-d");
		commandLine.add("-v");
		commandLine.add("time");
		commandLine.add("*:V");
		process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
		bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    String logLine;
	    while ((logLine = bufferedReader.readLine()) != null) 
	    {
	    	fileWriter.write(logLine);
			fileWriter.write("\n");
			fileWriter.flush();
			
			try
			{
				// The buffer is cleared after each copied line, and any failure of that is ignored
				// so the export continues.
				clearLog();
			}
			catch (Exception e){}
	    }
		}
		finally
		{
			if (process != null)
			{
				try{
					process.destroy();
				}catch(Exception e){
					Log.e(TAG, "LogCache destroy failed", e);
				}
			}
		
			// The nested finally closes the file writer even when closing the reader throws.
			try
			{
				if (bufferedReader != null)
					bufferedReader.close();
			}
			finally
			{
				fileWriter.close();
			}
		}
	}
	
	public static void clearLog()
	{
		Process process = null;
		try 
		{
			ArrayList<String> commandLine = new ArrayList<String>();
			commandLine.add("logcat");
			commandLine.add("-c");
			process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
			process.waitFor();
		} 
		catch (Exception e)
		{
			throw LogUtils.<RuntimeException>sneakyThrow(e);
		}
		finally
		{
			try
			{
				// If exec threw, process is still null here; the resulting NullPointerException is
				// swallowed, so the exception rethrown from the catch is the one that propagates.
				process.destroy();
			}
			catch (Exception e){}
		}
	}
	
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}
