/*
 * Builds parent directories, formats file sizes, copies and recursively deletes files, and uploads
 * files through UploadManager. copyFile and the upload callback call checkFilePath to create
 * destination directories first. Both uploadFile overloads hand the work to an UploadManager whose
 * completion listener, when one is set, moves the local file or deletes it.
 */
package com.ralderel.core.util;

import com.ralderel.core.dataservice.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * 判断文件路径是否存在,如不存在则会自动创建全路径
	 * 
	 * @param filePath
	 */
	public static void checkFilePath(String filePath) {
		// Everything up to the last / is treated as the directory, so /data/a/b.txt creates
		// /data/a/. Paths with no / or only a leading / are left alone, and the mkdirs result is
		// not checked.
		int p = filePath.lastIndexOf("/");
		if (p <= 0)
			return;

		File file = new File(filePath.substring(0, p + 1));
		if (!file.exists())
			file.mkdirs();
	}

	/**
	 * 转换文件大小(带单位)
	 * 
	 * @param fileS
	 * @return
	 */
	public static String convertFileSize(long fileS) {// 转换文件大小
		String showBytes = "B";
		int fmtSize = 1;

		if (fileS >= 1024 * 1024) {
			showBytes = "MB";
			fmtSize = 1024 * 1024;
		} else if (fileS >= 1024) {
			showBytes = "KB";
			fmtSize = 1024;
		}

		String fileSize = "";
		if (fmtSize == 1) {
			fileSize = fileS + showBytes;
		} else {
			// Hundredths are truncated, not rounded. 1050 bytes leaves 26 over one KB, 100*26/1024
			// = 2, padded to 02, giving 1.02KB. 1536 gives 1.50KB and 500 gives 500B.
			long hundredths = 100 * (fileS % fmtSize) / fmtSize;
			String fileSS = (hundredths < 10 ? "0" : "") + hundredths;
			if (fileSS == "")
				fileSS = "0";
			fileSize = fileS / fmtSize + "." + fileSS + showBytes;
		}

		return fileSize;
	}

	/**
	 * 自动创建文件路径并复制文件。
	 * 
	 * @param srcFile
	 * @param dstFile
	 */
	public static void copyFile(InputStream srcFile, String dstFile) throws IOException {
		checkFilePath(dstFile);

		try {
			File file = new File(dstFile);
			// Any existing target is deleted first. srcFile is closed in the outer finally, so the
			// method takes ownership of the stream it is given.
			if (file.exists())
				file.delete();

			FileOutputStream bos = new FileOutputStream(dstFile);
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = srcFile.read(buf)) > 0)
					bos.write(buf, 0, len);

				bos.flush();
			} finally {
				bos.close();
			}
		} finally {
			srcFile.close();
		}
	}

	/**
	 * 自动创建文件路径并复制文件。
	 * 
	 * @param srcFile
	 * @param dstFile
	 */
	public static void copyFile(String srcFile, String dstFile) throws IOException {
		checkFilePath(dstFile);

		copyFile(new FileInputStream(srcFile), dstFile);
	}

	/**
	 * 删除目录
	 * 
	 * @param file
	 */
	public static void removeDir(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isDirectory()) { // 判断是否是目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				if (files != null)
					for (File tmpFile : files) { // 遍历目录下所有的文件
						removeDir(tmpFile); // 把每个文件做一个递归调用
					}
			}
			// Children are deleted first because File.delete fails on a non-empty directory. A
			// null listFiles result skips the children.
			file.delete();// 删除文件
		}
	}

	/**
	 * 遍历目录上传所有文件，删除除当前月份目录外的空目录；上传完成后将文件移到去掉folderName的路径下。
	 * 
	 * @param url
	 * @param rootDirName
	 * @param folderName
	 * @param f
	 */
	public static void uploadFile(String url, final String rootDirName, final String folderName, File f) {
		if (f.exists() == false)
			return;

		if (f.isDirectory()) {
			if (f.list().length == 0) {
				// Only the last path element is compared, so an empty directory named for the
				// current month, such as 202405, is kept wherever it sits in the tree.
				if (!f.getName().equals(ConvertUtils.getNowCachePath())) // 删除除当前月份目录外所有的空目录
					f.delete();
			} else {
				for (File TF : f.listFiles())
					uploadFile(url, rootDirName, folderName, TF);
			}
		} else {
			UploadManager upload = new UploadManager();
			upload.setOnUploadCompleteListener(new UploadManager.OnUploadCompleteListener() {
				@Override
				public void onUploadComplete(UploadManager src, int httpCode, Object result) {
					File oldFile = new File(src.getUploadName());
					if (oldFile.exists()) {
						String entryName = (String) src.obj;
						FileUtils.checkFilePath(entryName);

						oldFile.renameTo(new File(entryName));
					}
				}
			});
			String path = f.getAbsolutePath();
			// Trace: /sdcard/app/upload/202405/a.jpg with folderName upload and rootDirName app
			// gives entryName /sdcard/app/202405/a.jpg and folder app/202405. The listener later
			// moves the uploaded file to entryName. String.replace removes every occurrence of
			// /folderName.
			String entryName = path.replace("/" + folderName, "");
			upload.obj = entryName; // 将相对路径格式化并保存到对象属性上
			String folder = "";
			int rootIndex = entryName.indexOf(rootDirName);
			int backIndex = entryName.lastIndexOf("/");
			if (rootIndex >= 0 && backIndex > rootIndex) {
				folder = entryName.substring(rootIndex, backIndex);
			} else {
				folder = entryName;
			}
			upload.upload(url, path, folder, ""); // 把本文件上传到对应的folder里
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param fileName
	 * @param url
	 * @param folderName
	 * @param delete
	 */
	public static void uploadFile(String fileName, String url, String folderName, boolean delete) {
		File f = new File(fileName);
		if (!f.exists())
			return;

		UploadManager upload = new UploadManager();
		// Without delete, no listener is set and the file stays after the upload.
		if (delete)
			upload.setOnUploadCompleteListener(new UploadManager.OnUploadCompleteListener() {
				@Override
				public void onUploadComplete(UploadManager upload, int httpCode, Object result) {
					File f = new File(upload.getUploadName());
					if (f.exists())
						f.delete();
				}
			});

		upload.upload(url, fileName, folderName, "");
	}
}
