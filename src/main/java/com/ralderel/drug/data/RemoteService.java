/*
 * Fetches platform or tenant data for an interface id and request payload, each returning a
 * TransDataResult.
 */
package com.ralderel.drug.data;

import com.ralderel.core.entity.TransDataResult;

public interface RemoteService {
    TransDataResult loadPlatformData(String interId, String senData);

    TransDataResult loadTenantData(String interId, String senData);
}
