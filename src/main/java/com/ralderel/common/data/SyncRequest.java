/*
 * Holds one download request: the sign sent to the server, text used for progress and reporting, a
 * part number, and flags for retrying.
 */
package com.ralderel.common.data;

public class SyncRequest {
    private String sign;
    private int    count;
    private String key;
    private String label;
    private String content;
    private String description; //请求内容描述
    private String command;
    private int partNo;
    private boolean retryable;
    private boolean finished;

    /**
     * Starts with empty texts, retryable false and finished true; count and partNo start at 0 and
     * command at null by Java defaults.
     */
    public SyncRequest(String signId) {
        setSign(signId);
        setKey("");
        setLabel("");
        setContent("");
        setRetryable(false);
        setFinished(true);
        setDescription("");
    }

    public void setSign(String signId) {
        // Ids shorter than 10 characters are stored as an empty sign. A null id throws from
        // length().
        if(signId.length() < 10)
            sign = "";
        else
            sign = signId;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public String getSign() {
        return sign;
    }

    public String getCommand() {
        return command;
    }

    public int getCount() {
        return count;
    }

    public int getPartNo() {
        return partNo;
    }

    @Override
    public String toString() {
        return sign;
    }

    public void reset() {
        // Clears the sign and the display texts, leaving key, count, partNo and the flags as they
        // were.
        sign = "";
        setLabel("");
        setContent("");
        setDescription("");
    }
}
