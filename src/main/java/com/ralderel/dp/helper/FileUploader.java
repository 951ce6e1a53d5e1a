/*
 * Uploads one file with UploadManager and reports through UploadCallback. Four cases reach
 * onFailure: a missing file, a cancel, an error, and a completed upload whose reported file no
 * longer exists. The missing-file case passes a null manager and a null exception. On completion,
 * the file named by getUploadName is renamed to the path kept in obj before onSuccess runs.
 */
package com.ralderel.dp.helper;

import com.ralderel.core.dataservice.UploadManager;
import com.ralderel.core.util.FileUtils;
import com.ralderel.media.FileUtils2;

import java.io.File;

public class FileUploader extends FileUtils2 {

	public interface UploadCallback {
		public void onSuccess(UploadManager uploadManager, int result,
				Object obj);

		public void onFailure(UploadManager uploadManager, Exception ex);
	}

	/**
	 * Deletes what still waits for upload under the account's root (FilePaths' upload folders).
	 */
	public static void clearUploadCache(String root) {
		// root is joined without a separator, so it must already end with one.
		FileUtils.removeDir(new File(root + "Upload" + File.separator));
	}

	public static void uploadFile(String serverUrl, String uploadFile,
			String uploadDir, String fileName, final UploadCallback callback) {

		File file = new File(uploadFile);
		if (!file.exists()) {
			if (callback != null) {
				callback.onFailure(null, null);
			}
			return;
		}
		UploadManager man = new UploadManager();
		man.setOnUploadCancelListener(new UploadManager.OnUploadCancelListener() {

			@Override
			public void onUploadCancel(UploadManager uploadManager) {
				if (callback != null) {
					callback.onFailure(uploadManager, null);
				}
			}
		});
		man.setOnUploadCompleteListener(new UploadManager.OnUploadCompleteListener() {

			@Override
			public void onUploadComplete(UploadManager uploadManager,
					int result, Object obj) {

				File file = new File(uploadManager.getUploadName());
				if (file.exists()) {
					String path = (String) uploadManager.obj;
					FileUtils.checkFilePath(path);
					file.renameTo(new File(path));
					if (callback != null) {
						callback.onSuccess(uploadManager, result, obj);
					}
				} else if (callback != null) {
					callback.onFailure(uploadManager, null);
				}
			}
		});

		man.setOnUploadErrorListener(new UploadManager.OnUploadErrorListener() {

			@Override
			public void onUploadError(UploadManager uploadManager, Exception ex) {
				if (callback != null) {
					callback.onFailure(uploadManager, ex);
				}
			}
		});

		String dirPath = uploadFile.replace("/" + fileName, "");
		man.obj = dirPath;

		// The remote folder is the part of the source folder from uploadDir up to its last "/".
		// Example: "/sd/app/Upload/img/a.jpg" with fileName "a.jpg" and uploadDir "Upload" gives
		// dirPath "/sd/app/Upload/img" and the folder "Upload". If uploadDir is absent, or sits at
		// or past the last "/", the whole dirPath is used.
		int pos1 = dirPath.indexOf(uploadDir);
		int pos2 = dirPath.lastIndexOf("/");
		if (pos1 < 0 || pos2 < 0 || pos2 <= pos1) {
			uploadDir = dirPath;
		} else {
			uploadDir = dirPath.substring(pos1, pos2);
		}
		man.upload(serverUrl, uploadFile, uploadDir, "");
	}
}
