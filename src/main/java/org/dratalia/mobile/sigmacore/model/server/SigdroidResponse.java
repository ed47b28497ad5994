/*
 * Base reply type whose error code decides success: zero means success, and any other value is a
 * server-side error with an optional message.
 */
package org.dratalia.mobile.sigmacore.model.server;

import com.google.gson.annotations.SerializedName;

public class SigdroidResponse {

    public static final int ERROR_CODE_NO_ERROR = 0;
    /**
     * Gson fills this from a JSON key named either error or errorCode; a reply with neither key
     * leaves it at 0, which isSuccessful counts as success.
     */
    @SerializedName(alternate = {"errorCode"}, value = "error")
    int error;
    @SerializedName(alternate = {"mensajeError"}, value = "msgError")
    String msgError;

    public int getError() {
        return error;
    }

    public String getMsgError() {
        return msgError;
    }

    public boolean isSuccessful() {
        return error == ERROR_CODE_NO_ERROR;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setMsgError(String msgError) {
        this.msgError = msgError;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " {" +
               "error=" + error +
               ", msgError='" + msgError + '\'' +
               '}';
    }

}
