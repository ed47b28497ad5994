package org.dratalia.mobile.moodle_resources.model.legacy;

/**
 * Resource of a module: a file (type "file") or a link (any other type). The date is in
 * seconds and the size in bytes; both may be null when the response omits them.
 */
@SuppressWarnings("unused")
public class LMSResource {
    private String name;
    private String url;
    private String type;
    private Long size;
    private Long date;

    /**
     * Seconds, not milliseconds: multiply by 1000 before building a Date. Null when omitted.
     */
    public Long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    /**
     * Bytes. A Long, so null means unknown rather than zero.
     */
    public Long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
