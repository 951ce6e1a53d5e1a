/*
 * Downloads a URL to a local file path and reports whether the file is there afterwards. An
 * existing target returns true at once. Otherwise, once the parent directory is available, the
 * HTTP body is streamed into a .tmp file named from the target's base name and then renamed to
 * base name plus suffix, so an interrupted copy keeps only the temporary name. Exceptions are
 * logged and give false, and the finally block closes both streams and disconnects any opened
 * connection.
 */
package com.ralderel.net;

import com.ralderel.media.FileUtils2;
import com.ralderel.media.LogUtils;
import com.ralderel.media.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具类。
 *
 */
public class NetUtils {

    /**
     * 从指定URL下载文件。
     *
     * @param strUrl      指定URL
     * @param strFileName 本地文件路径
     * @return 文件已存在或下载成功时返回true
     */
    public static boolean downloadFile(String strUrl, String strFileName) {
        File file = null;
        InputStream inputStream = null;
        FileOutputStream out = null;
        HttpURLConnection conn = null;
        boolean isSuccess = false;
        try {
            file = new File(strFileName);
            if (FileUtils2.fileExists(file)) {
                return true;
            }
            // Backslashes become forward slashes so Windows-style separators still form a URL
            // path.
            strUrl = strUrl.replace('\\', '/');
            String fileNames = StringUtils2.substringAfter(strFileName, "/");
            // The regex \\. splits on a literal dot: for photo.png the base name is photo and the
            // suffix is png.
            String filename = fileNames.split("\\.")[0];
            String suffix = fileNames.split("\\.")[1];
            // The download runs only when FileUtils2 reports the parent directory usable;
            // otherwise isSuccess stays false.
            boolean isFold = FileUtils2.ensureParentDirectory(strFileName);
            if (isFold) {               //目录可用时才下载，先写入临时文件再改名
                URL url = new URL(strUrl);
                file = new File(strFileName);
                String path = StringUtils2.substringBefore(strFileName, "/") + "/";
                file = new File(path + filename + ".tmp");
                conn = (HttpURLConnection) url.openConnection();
                // Any status other than 200 skips the copy and leaves isSuccess false without
                // throwing.
                if (conn.getResponseCode() == 200) {
                    inputStream = conn.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024 * 4];
                    int len = 0;
                    // Only len bytes are written per pass, so a short final read adds no stale
                    // buffer bytes.
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    file.renameTo(new File(path + filename + "." + suffix));
                    isSuccess = true;
                }
            }
        } catch (Exception ex) {
            LogUtils.error("NetUtils",ex.getMessage());
            ex.printStackTrace();
            isSuccess = false;
        } finally {
            FileUtils2.closeQuietly(out);
            FileUtils2.closeQuietly(inputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return isSuccess;
    }
}
