/*
 * Contract for server calls: plain and secure named requests that return TransDataResult, plus the
 * session id, a token, the version and the host.
 */
package com.ralderel.dp.spi;

import com.ralderel.core.entity.TransDataResult;

public interface ServerApi {
    String getSessionId();

    TransDataResult request(String name, String data);

    String getAuthToken(String name);

    TransDataResult requestSecure(String name, String data);

    String getVersion();

    String getServerHost();
}
