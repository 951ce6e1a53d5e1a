/*
 * File system helpers: size formatting, quiet closing of streams and channels, channel-based
 * copying, directory creation, existence checks, deletion and pruning of empty directory trees.
 * Failures are logged through LogUtils and not thrown, so callers see them only through return
 * values or the resulting files. Empty-string checks go through StringUtils2.
 */
package com.ralderel.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class FileUtils2 {
	public final static String TAG = FileUtils2.class.getSimpleName();
	
	/**
	 * Uses 1024-based units with two decimals: 1536 gives "1.50K", 500 gives "500.00B" and 0 gives
	 * "0B".
	 */
	public static String formatFileSize(long bytes) {
		String fileSize = "";
		DecimalFormat df = new DecimalFormat("#.00");
		if(bytes < 1024) {
			fileSize = (bytes == 0 ? 0:df.format(bytes)) + "B";
		}
		else if(bytes < 1024 * 1024) {
			fileSize = df.format(bytes / 1024.0) + "K";
		}
		else if(bytes < 1024 * 1024 * 1024) {
			fileSize = df.format(bytes / (1024.0 * 1024)) + "M";
		}
		else {
			fileSize = df.format(bytes / (1024.0 * 1024 * 1024)) + "G";
		} 
		
		return fileSize;
	}
	
	/**
	 * Null is ignored, and a close failure is logged.
	 */
	public static void closeQuietly(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				LogUtils.error(TAG, e.getMessage());
			}
		}
	}

	
	public static void closeQuietly(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				LogUtils.error(TAG, e.getMessage());
			}
		}
	}

	
	/**
	 * Opening or copying errors are logged, so dst may be left partial; both channels are closed
	 * in finally.
	 */
	public static void copyFile(String src, String dst) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();

			long size = inChannel.size();
			long position = 0;

			while (position < size) {
				// transferTo may move fewer bytes than asked, so the loop resumes at the new
				// position; each call asks for at most 64 MiB minus 32 KiB.
				position += inChannel.transferTo(position, 64 * 1024 * 1024 - 32 * 1024, outChannel);
			}

		} catch (Exception e) {
			LogUtils.error(TAG, e.getMessage());
		} finally {
			closeChannel(inChannel);
			closeChannel(outChannel);
		}
	}
	
	
	public static void closeChannel(FileChannel channel) {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				LogUtils.error(TAG, e.getMessage());
			}
		}
	}
	
	
	/**
	 * True if the path already exists or mkdirs created it along with any missing parents; false
	 * for null.
	 */
	public static boolean ensureDirectory(File dirFile) {
		boolean ok = false;
		if(dirFile == null) return false;
		if(!dirFile.exists()) {
			ok = dirFile.mkdirs();
		}
		else {
			ok = true;
		}
		
		return ok;
	}

	
	public static boolean ensureDirectory(String dir) {
		return StringUtils2.isEmpty(dir) ? false : ensureDirectory(new File(dir));
	}


	public static boolean fileExists(File file) {
		return file == null ? false : file.exists();
	}

	
	public static boolean fileExists(String file) {
		return StringUtils2.isEmpty(file) ? false : fileExists(new File(file));
	}

	/**
	 * The text after the last '.' of the file's name, or "" when the name has none; a dot in a
	 * folder name does not count.
	 */
	public static String fileExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	 
	/**
	 * Removes empty directories under rootDir but never rootDir itself: an empty one is deleted
	 * and its parents are rechecked up to rootDir, while a non-empty one recurses into its
	 * subdirectories.
	 */
	private static void deleteEmptyDirs(String rootDir, String dirname) {
		if(StringUtils2.isEmpty(dirname)) return;
		if(rootDir == null) rootDir = "";
		if(rootDir.endsWith("/")) rootDir = rootDir.substring(0, rootDir.length() - 1);
		// Normalised to an absolute path with no trailing slash so it can be compared with
		// getAbsolutePath results.
		if(!rootDir.isEmpty()) rootDir = new File(rootDir).getAbsolutePath();
		File dir = new File(dirname);
		
	    if(dir.isDirectory()) {
	    	File[] files = dir.listFiles(); 
	        if(files == null) return;
	        int fileNum = files.length;     
	        
	        if(fileNum == 0) {
	            if(rootDir.equals(dir.getAbsolutePath())) return;
	            dir.delete();
	            // Deleting the child may leave the parent empty, so the walk climbs toward
	            // rootDir.
	            String parent = dir.getParentFile().getAbsolutePath();
	        	if(!rootDir.equals(parent)) {
	            	deleteEmptyDirs(rootDir, parent);
	            }
	        } else {
	        	for(int i = 0; i < fileNum; i++) {
	        		if(files[i].isDirectory()) {
	        			deleteEmptyDirs(rootDir, files[i].getAbsolutePath());
	        		}
	        	}
            }
	    }
		
	}
	
	
	/**
	 * Only existing regular files are deleted; directories are left alone.
	 */
	public static void deleteFile(File file) {
		if(file != null && file.exists() && file.isFile()) {
			file.delete();
		}
	}

	
	public static void deleteFile(String filename) {
		if(StringUtils2.isEmpty(filename)) return;
		deleteFile(new File(filename));
	}
	
	/**
	 * Root and start are the same path, so the given directory survives even when empty.
	 */
	public static void cleanEmptyDirs(String dirname) {
		deleteEmptyDirs(dirname, dirname);
	}


	/**
	 * Creates everything before the last '/', e.g. "a/b/c.txt" ensures "a/b/"; returns false when
	 * there is no slash or the only one is at index 0.
	 */
	public static boolean ensureParentDirectory(String filename) {
		boolean ok = false;
		int cutPos = filename.lastIndexOf("/");
		if(cutPos > 0) {
			ok = ensureDirectory(filename.substring(0, cutPos + 1));
		}
		return ok;
	}
}
