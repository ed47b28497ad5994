/*
 * Identification reply that adds the user's token, full name, profile list, default URL, user id
 * and minimal-version data to the error fields inherited from SigdroidResponse. These fields carry
 * no SerializedName, so Gson matches them by their Java names when reading, and success is still
 * judged only through the inherited error code.
 */
package org.dratalia.mobile.sigmacore.model.server;

import java.util.List;

import org.dratalia.mobile.sigmacore.model.ident.Perfil;

public class Identification extends SigdroidResponse {

    private String fullname;
    /**
     * Has no initial value, so it stays null unless the reply carries version data or a setter
     * supplies it; check it before reading its type or message.
     */
    private MinimalVersionData minimalVersionData;
    private List<Perfil> perfiles;
    private String token;
    private String urlDefault;
    private String userId;

    public String getFullname() {
        return fullname;
    }

    public MinimalVersionData getMinimalVersionData() {
        return minimalVersionData;
    }

    public List<Perfil> getPerfiles() {
        return perfiles;
    }

    public String getToken() {
        return token;
    }

    public String getUrlDefault() {
        return urlDefault;
    }

    public String getUserId() {
        return userId;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setMinimalVersionData(MinimalVersionData minimalVersionData) {
        this.minimalVersionData = minimalVersionData;
    }

    public void setPerfiles(List<Perfil> perfiles) {
        this.perfiles = perfiles;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrlDefault(String urlDefault) {
        this.urlDefault = urlDefault;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reads error and msgError directly, which works because those fields are package-private and
     * this class shares their package.
     */
    @Override
    public String toString() {
        return "Identification{" +
               "error=" + error +
               ", msgError='" + msgError + '\'' +
               ", token='" + token + '\'' +
               ", fullname='" + fullname + '\'' +
               ", urlDefault='" + urlDefault + '\'' +
               ", perfiles=" + perfiles +
               ", userId='" + userId + '\'' +
               ", minimalVersionData=" + minimalVersionData +
               '}';
    }

}
