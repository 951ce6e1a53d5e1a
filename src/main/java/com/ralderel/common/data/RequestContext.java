package com.ralderel.common.data;

/**
 * What a sync request was about: its key, the label shown for it and the content it asked for.
 * A result carries it (obj2) so the reply can be matched to its request.
 */
public class RequestContext {
    private String key;
    private String label;
    private String content;

    public RequestContext(String key, String label, String content) {
        this.key = key;
        this.label = label;
        this.content = content;
    }

    public RequestContext copy() {
        return new RequestContext(key, label, content);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }
}
