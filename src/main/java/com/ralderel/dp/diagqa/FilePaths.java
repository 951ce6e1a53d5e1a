/*
 * Builds path strings for diag QA files and forwards request calls to the ServerApi held by the
 * app configuration. Upload, local and DIT paths start with the value of config.getSignKey(). The
 * upload and relative directories add a yyyyMMdd segment for the current date and the media type,
 * so two calls on different days give different paths.
 */
package com.ralderel.dp.diagqa;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.error.ContentType;
import com.ralderel.dp.spi.AppEnvironment;
import com.ralderel.dp.spi.ServerApi;

import java.io.File;
import java.util.Date;

public class FilePaths {
    private AppEnvironment config;
    private ServerApi transfer;

    /**
     * Both fields are set only here; transfer is read from the AppEnvironment, so
     * global.getConfig() must return a non-null object.
     */
    public FilePaths(DoctorPatientGlobal global) {
        config = global.getConfig();
        transfer = this.config.getConfig();
    }

    public TransDataResult sendData(String methodName, String params) {
        return transfer.request(methodName, params);
    }

    public String getBasePath() {
        return transfer.getSessionId();
    }

    public String getUploadDir(ContentType mediaType) {
        StringBuilder builder = new StringBuilder();
        // Gives signKey + Upload/channelId/DIT/DITQA/<today as yyyyMMdd>/<mediaType>/, joined by
        // File.separator and ending with a separator.
        builder.append(config.getSignKey()).append("Upload").append(File.separator).append(config.getChannelId())
                .append(File.separator).append("DIT").append(File.separator).append("DITQA").append(File.separator)
                .append(ConvertUtils.getDate2Str(new Date(), "yyyyMMdd")).append(File.separator)
                .append(mediaType.toString()).append(File.separator);
        return builder.toString();
    }

    public String getLocalDir(String subDir) {
        StringBuilder builder = new StringBuilder();
        // Unlike getUploadDir, no separator goes between signKey and channelId, and none follows
        // subDir.
        builder.append(config.getSignKey()).append(config.getChannelId()).append(File.separator).append(subDir);
        return builder.toString();
    }

    public TransDataResult receiveData(String methodName, String params) {
        return transfer.requestSecure(methodName, params);
    }

    public String getCachePath() {
        return transfer.getServerHost();
    }

    public String getRelativeDir(ContentType mediaType) {
        StringBuilder builder = new StringBuilder();
        // Same tail as getUploadDir from DIT onward, without the signKey, Upload and channel
        // prefix.
        builder.append("DIT").append(File.separator).append("DITQA").append(File.separator)
                .append(ConvertUtils.getDate2Str(new Date(), "yyyyMMdd")).append(File.separator)
                .append(mediaType.toString()).append(File.separator);
        return builder.toString();
    }

    public String getDitDir(String name) {
        StringBuilder builder = new StringBuilder();
        builder.append(config.getSignKey()).append("DIT").append(File.separator).append(name).append(File.separator);
        return builder.toString();
    }

    public String getUploadRoot() {
        return new StringBuilder()
                .append(transfer.getVersion()).append("Upload").append(File.separator)
                .toString();
    }

    public String resolvePath(String input) {
        return transfer.getAuthToken(input);
    }

    public String getImagePath(String dirName, String guid) {
        // getDitDir already ends with a separator, so the result is signKey +
        // DIT/<dirName>/<guid>.jpg.
        return getDitDir(dirName) + guid + ".jpg";
    }
}
