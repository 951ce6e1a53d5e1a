/*
 * Ordered list of SyncRequest items that the downloader consumes from the head.
 */
package com.ralderel.common.data;

import java.util.ArrayList;
import java.util.List;

public class RequestQueue {
    private List<SyncRequest> items;

    private int totalCount;

    public RequestQueue() {
        items = new ArrayList<SyncRequest>();
    }

    public List<SyncRequest> getItems() {
        return items;
    }

    public SyncRequest peekFirst() {
        SyncRequest result = items.size() == 0 ? null : items.get(0);

        return result;
    }

    /**
     * Removes the head and subtracts its count from totalCount. Returns true only when items
     * remain afterwards, which startDownload uses to decide whether to chain another request.
     */
    public boolean removeFirst() {
        boolean result = false;

        if(items.size() != 0) {
            totalCount -= items.get(0).getCount();
            items.remove(0);
            result = items.size() > 0;
        }

        return result;
    }

    public void clear() {
        for(SyncRequest request : items)
        {
            request.reset();
        }
        items.clear();
        items = null;
    }
}
