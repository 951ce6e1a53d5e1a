/*
 * Static stream and file-system helpers layered on FileUtils. They close streams quietly, copy a
 * stream to a file or into a byte array, delete files by name prefix, create directories, flatten
 * a zip into one folder, list a folder's files and fetch a URL into memory. Most methods catch I/O
 * errors and signal failure with a null, false or partial result instead of throwing. The copy
 * methods read caller-supplied streams without closing them.
 */
package com.ralderel.media2;

import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.zip.ZipReader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileHelper extends  FileUtils{
	public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
            	ex.printStackTrace();
            }
        }
    }
	public static void writeStreamToFile(InputStream ins, String filePath){
    	if(ins != null && !StringUtils.isNullOrEmpty(filePath)){
    		checkFilePath(filePath);
    	    BufferedOutputStream outBuff = null;
    	    try {
    	        int size = 0;
    	        byte[] buffer = new byte[1024];
    	                             
    	        // write the inputStream to a FileOutputStream
    	        outBuff = new BufferedOutputStream(new FileOutputStream(filePath));
    	 
    	        // read blocks until data arrives and returns -1 at end of stream, so the loop ends
    	        // when all data is read.
    	        while ((size = ins.read(buffer)) > 0) {
    	        	outBuff.write(buffer, 0, size);
    	        }
    	        // A failure in the copy is caught silently, leaving a partial file behind; finally
    	        // still closes the output.
    	        outBuff.flush();
    	    } catch(Exception ex) {
    	    	
    	    } finally {
    	    	closeOutputStream(outBuff);
    	    }  
    	}
    }
	public static void closeOutputStream(OutputStream out) {
        if (out != null){
	        try {
	            out.close();
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
        }
    }
	
	public static byte[] readAllBytes(InputStream ins) {
	    // this dynamically extends to take the bytes you read
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	 
	    // this is storage overwritten on each iteration with bytes
	    int bufferSize = 1024;
	    byte[] buffer = new byte[bufferSize];
	 
	    try {
	    	// we need to know how may bytes were read to write them to the byteBuffer
		    int len = 0;
		    // If reading fails, the loop stops and the bytes gathered so far are returned. A
		    // failed read therefore yields a truncated or empty array, never null.
		    while ((len = ins.read(buffer)) != -1) {
		        baos.write(buffer, 0, len);
		    }
		 
		    baos.flush();
	    	
	    } catch(Exception ex) {
	    	
	    } finally {
	    	// Closing a ByteArrayOutputStream does not discard its contents, so toByteArray still
	    	// works after finally.
	    	closeOutputStream(baos);
	    }	 
	    // and then we can return your byte array.
	    return baos.toByteArray();
	}
	
	/**
	  * Deletes the files whose name starts with the given prefix (all files when the prefix is empty),
	  * optionally descending into subdirectories and removing directories left empty.
	  */
	public static void deleteFilesByPrefix(String filePath, String filePrefix, boolean deleteEmptyDir, boolean isIncludeSubdir){
		if(!StringUtils.isNullOrEmpty(filePath)) {
			File file = new File(filePath);
			
			if(file.isDirectory()){
				File[] files = file.listFiles();
				if(files == null){
					return;
				}
				for(File f : files){
					// Without isIncludeSubdir, subdirectories are skipped, so only plain files at
					// this level are tested against the prefix.
					if(isIncludeSubdir || !f.isDirectory()){
						deleteFilesByPrefix(f.getAbsolutePath(), filePrefix, deleteEmptyDir, isIncludeSubdir);
					}
				}
				// Counted after the deletions, so non-matching files keep the directory alive. The
				// directory at filePath itself is also removed when it ends up empty.
				int remaining = file.listFiles().length;
				// If current directory is empty after delete, then delete it.
				if(deleteEmptyDir && remaining == 0){
					file.delete();
				}
			} else {
				String name =  file.getName();
				if(StringUtils.isNullOrEmpty(filePrefix) || name.startsWith(filePrefix)){
					file.delete();
				}
			}
		}
	}
	public static boolean ensureDirectory(File file){
    	if(file == null){
    		return false;
    	} else if(!file.exists()){
    		// mkdirs also creates missing parents and returns false if creation fails. An existing
    		// path returns true even when it is a plain file.
    		return file.mkdirs();
    	} else {
    		return true;
    	}
    }
	public static boolean ensureDirectory(String filePath){
    	if(StringUtils.isNullOrEmpty(filePath)){
    		return false;
    	} else {
    		return ensureDirectory(new File(filePath));
    	}
    }
	public static boolean unzipFile( String zipFile, String destDir){

	    ZipReader zipF = null;
	    boolean success = true;
	    if(StringUtils.isNullOrEmpty(zipFile) || StringUtils.isNullOrEmpty(destDir)) {
	    	success = false;
	    } else {
	    	BufferedOutputStream outBuff = null;
		    InputStream ins = null;
		    
		    // A trailing separator is added so each entry name can be appended by plain string
		    // concatenation.
		    if(!destDir.endsWith("\\") && !destDir.endsWith("/")){
		    	destDir += "/";
		    }
		    if(!ensureDirectory(destDir)){
		    	success = false;
		    } else {
			    try{
			    	int size = 0;
		    	    byte[] buffer = new byte[2048];
		    	    zipF = new ZipReader(zipFile,"GBK");
		    	    Enumeration<com.ralderel.zip.ZipItem> ers = zipF.getEntries();
		    	    if (ers != null) {
			    	    while (ers.hasMoreElements()) {
			    	    	com.ralderel.zip.ZipItem zipEntry = ers.nextElement();
			    	        // Directory entries are skipped, so no folders are created under
			    	        // destDir.
			    	        if (!zipEntry.isDirectory()) {
			    	        	ins = zipF.getInputStream(zipEntry);
			    	        	String fileName = zipEntry.getName(); //相对路径
			    	        	// Only the name after the last '/' or '\\' is kept, so "a/b/c.png" becomes
			    	        	// "c.png". Entries with the same name in different folders
			    	        	// overwrite each other.
			    	        	fileName = fileName.substring(Math.max(fileName.lastIndexOf("/"), fileName.lastIndexOf("\\")) + 1);
			    	        	// write the inputStream to a FileOutputStream
			    	        	outBuff = new BufferedOutputStream(new FileOutputStream(destDir + fileName));
			    	        	 
			    	    	    while ((size = ins.read(buffer)) > 0) {
			    	    	    	outBuff.write(buffer, 0, size);
			    	    	    }
			    	    	    outBuff.flush();
			    	    	    // Each entry's streams are closed and set to null inside the loop,
			    	    	    // so handles do not carry over to the next entry and finally does
			    	    	    // not close them twice.
			    	    	    closeOutputStream(outBuff);
			    	    	    outBuff = null;
			    	    	    closeInputStream(ins);
			    	    	    ins = null;
					    	}
			    	    }
		    		}
			    } catch(Exception ex) {
			    	// Any exception stops extraction and returns false; files already written
			    	// stay. Empty arguments or a directory that cannot be created also return
			    	// false.
			    	success =  false;
			    } finally {
					closeOutputStream(outBuff);
					closeInputStream(ins);
					if(zipF != null) {
		    			try {
							zipF.close();
						} catch (IOException ex2) { }
		    		}
				}
		    }
	    }
	    return success;
    }
    public static ArrayList<String> listFilePaths(String dir){
    	ArrayList<String> filePaths = new ArrayList<String>();
    	
    	if(!StringUtils.isNullOrEmpty(dir)){
    		File file = new File(dir);
    		
    		// Only direct children that are plain files are listed, with no recursion. The list is
    		// empty, never null, when the directory is missing or unreadable.
    		if(file.exists()){
    			File[] files = file.listFiles();
    			if(files == null){
    				return filePaths;
    			}
    			
    			for(File f : files){
    				if(f.isFile()){
    					filePaths.add(f.getAbsolutePath());
    				}
    			}
    		}   		
    	}
    	return filePaths;
    }
    public static boolean fileExists(File file){
    	return (file != null) ? file.exists() : false;
    }
    public static boolean fileExists(String filePath){
    	return fileExists(new File(filePath));
    }
    public static void deleteFile(String filePath){
    	if(!StringUtils.isNullOrEmpty(filePath)){
    		File file = new File(filePath);
    		
    		// Only existing plain files are deleted; a directory path is ignored.
    		if(file.exists() && file.isFile()){
    			file.delete();
    		}
    	}   
    }
    public static InputStream openUrlStream(String url) {
        InputStream in = null;
        if (!StringUtils.isNullOrEmpty(url)) {
            HttpClient client = null;
            try {
                // Backslashes are converted to forward slashes before the request is built.
                HttpGet getRequest = new HttpGet(url.replace('\\', '/'));
                client = new DefaultHttpClient();
                HttpResponse response = client.execute(getRequest);
                HttpEntity entity = response.getEntity();  
                
                in = new BufferedHttpEntity(entity).getContent(); 
            } catch (IOException ex) {

            } finally {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }
        return in;
    }
}
