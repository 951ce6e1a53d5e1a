package com.ralderel.core.dataservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one file to the url in parts of at most MAX_UPLOADSIZE bytes, one POST a part, named by
 * the query fields FileName, Folder, FormName, Index and Count; the server joins the parts in
 * order. Posts connect (0), the percent sent (1) and, after the last part, the done event (2)
 * with the HTTP code and the reply text, or the error (-1) to the manager.
 */
class UploadTask implements Runnable {

	private final UploadManager manager;
	private final String fileName;
	private final String folder;
	private final String formName;
	private final String url;

	UploadTask(UploadManager manager, String fileName, String filePath, String formName, String url) {
		this.manager = manager;
		this.fileName = fileName;
		this.folder = filePath;
		this.formName = formName;
		this.url = url;
	}

	@Override
	public void run() {
		InputStream in = null;
		try {
			File file = new File(fileName);
			long length = file.length();
			int count = (int) Math.max(1, (length + UploadManager.MAX_UPLOADSIZE - 1) / UploadManager.MAX_UPLOADSIZE);
			in = new FileInputStream(file);
			manager.sendMessage(0);
			byte[] buffer = new byte[(int) UploadManager.MAX_UPLOADSIZE];
			int code = 0;
			String reply = "";
			for (int index = 0; index < count; index++) {
				int read = 0;
				int n;
				while (read < buffer.length && (n = in.read(buffer, read, buffer.length - read)) > 0)
					read += n;
				HttpURLConnection conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?")
						+ "FileName=" + URLEncoder.encode(file.getName(), "UTF-8")
						+ "&Folder=" + URLEncoder.encode(folder, "UTF-8")
						+ "&FormName=" + URLEncoder.encode(formName, "UTF-8")
						+ "&Index=" + index + "&Count=" + count).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = conn.getOutputStream();
				out.write(buffer, 0, read);
				out.close();
				code = conn.getResponseCode();
				reply = readAll(code < 400 ? conn.getInputStream() : conn.getErrorStream());
				conn.disconnect();
				if (code != 200)
					break;
				manager.sendMessage(1, (index + 1) * 100 / count, 0, null);
			}
			manager.sendMessage(2, code, 0, reply);
		} catch (Exception e) {
			manager.sendMessage(-1, e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				// nothing left to release
			}
		}
	}

	private static String readAll(InputStream in) throws Exception {
		if (in == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
