/*
 * Mutable, Serializable holder for one push notification's fields, filled through setters and read
 * back through getters; it does no parsing or validation of its own. Text fields are null until
 * set, the numeric keys start at 0 and bounced starts false, and toString gives a one-line debug
 * view.
 */
package org.dratalia.mobile.sigmacore.model.notification;

import java.io.Serializable;
import java.util.Map;

public class SigdroidNotification implements Serializable {

    /**
     * Public string constant, so other code can refer to this field rather than repeat the
     * literal.
     */
    public static final String INTENT_FILTER_RECEIVE_PUSH = "sigmacore.push_receive";
    private String body;
    private boolean bounced;
    /**
     * Typed as Serializable so that any payload set here keeps the object as a whole serializable.
     */
    private Serializable data;
    /**
     * Declared as a plain Map, which is not itself Serializable, so Java serialization of the
     * notification succeeds only if the map set here is a serializable implementation or null.
     */
    private Map<String, String> message;
    private int moduleId;
    private String moduleKey;
    private long primaryKey;
    private String profileKey;
    private String rawMessage;
    private String title;

    public String getBody() {
        return body;
    }

    public Serializable getData() {
        return data;
    }

    public Map<String, String> getMessage() {
        return message;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBounced() {
        return bounced;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBounced(boolean bounced) {
        this.bounced = bounced;
    }

    public void setData(Serializable data) {
        this.data = data;
    }

    public void setMessage(Map<String, String> message) {
        this.message = message;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }

    public void setRawMessage(String rawMessage) {
        this.rawMessage = rawMessage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves out bounced and data, so two notifications that differ only in those fields print the
     * same text.
     */
    @Override
    public String toString() {
        return "SigdroidNotification{" +
               "primaryKey=" + primaryKey +
               ", title='" + title + '\'' +
               ", body='" + body + '\'' +
               ", message=" + message +
               ", rawMessage='" + rawMessage + '\'' +
               ", moduleKey='" + moduleKey + '\'' +
               ", moduleId=" + moduleId +
               ", profileKey='" + profileKey + '\'' +
               '}';
    }
}
