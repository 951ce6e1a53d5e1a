/*
 * Holds one byte range of a download and how far it has got; it is Serializable so DownTask can
 * store an array of these in its ".tsk" file.
 */
package com.ralderel.common.download;

import java.io.Serializable;

public class BlockInfo implements Serializable{
	private int index;
	private String taskId;

	private long start;
	private long end;
	/**
	 * Compared with start and end as an absolute file position, not as a byte count.
	 */
	private long downloaded;
	public BlockInfo(String taskId,int index,long start,long end,long downloaded)
	{
		this.taskId = taskId;
		this.index = index;
		this.start = start;
		this.end = end;
		this.downloaded = downloaded ;
	}
	public long getStart() {
		return start;
	}
	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}
	public long getDownloaded() {
		return downloaded;
	}
	public void setEnd(long end) {
		this.end = end;
	}
	public long getEnd() {
		return end;
	}
	public int getIndex() {
		return index;
	}
}
