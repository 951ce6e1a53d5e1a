/*
 * Implements ServerApi and RemoteService on top of the user session's PitTransService. Each
 * request method passes command and data on to one of the service's transact calls. The URL
 * getters build handler addresses by appending a path to the service or file-service base URL, so
 * those base URLs need a trailing slash for the paths to join.
 */
package com.ralderel.pit.provider;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.spi.ServerApi;
import com.ralderel.drug.data.RemoteService;
import com.ralderel.pit.AppGlobal;
import com.ralderel.service.PitTransService;

public class WebUrlProvider implements ServerApi, RemoteService {
    private PitTransService service;

    public WebUrlProvider(AppGlobal appGlobal) {
        this.service = appGlobal.getUserSession2();
    }

    @Override
    public TransDataResult request(String command, String data) {
        return service.transactDitTenant(command, data);
    }

    @Override
    public String getSessionId() {
        return service.getServiceUrl();
    }

    @Override
    public String getAuthToken(String userId) {
        // Builds the download handler URL with userId as the userCode query value, e.g. base +
        // "WebPost/SmartPlatformHandler.ashx?method=Download&userCode=42".
        StringBuilder sb = new StringBuilder();
        sb.append(getSessionId());
        sb.append("WebPost/SmartPlatformHandler.ashx?method=Download&userCode=")
                .append(userId)
                .append("");
        return sb.toString();
    }

    @Override
    public TransDataResult requestSecure(String command, String data) {
        // Uses the tenant transact call, whereas request uses transactDitTenant.
        return service.transactTenant(command, data);
    }

    @Override
    public String getServerHost() {
        // The merge-file handler under the file-service base URL returned by getVersion.
        return getVersion() + "WebPost/MergeFileHandler.ashx";
    }

    @Override
    public TransDataResult loadPlatformData(String command, String data) {
        // Passes the call on to the service's transactDrugKb call.
        return service.transactDrugKb(command, data);
    }

    @Override
    public String getVersion() {
        return service.getFileServiceUrl();
    }

    @Override
    public TransDataResult loadTenantData(String command, String data) {
        return null;
    }
}
