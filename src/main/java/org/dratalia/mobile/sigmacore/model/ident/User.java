/*
 * Holds a user's name, id, token, registration id, active profiles and current profile, storing
 * each value as given through plain accessors.
 */
package org.dratalia.mobile.sigmacore.model.ident;

import java.util.List;

public class User {

    private String fullName;
    private String userid;
    private String token;
    private List<Perfil> activeProfiles;
    /**
     * Not checked against activeProfiles; any Perfil, including one missing from that list, can be
     * set.
     */
    private Perfil currentProfile;
    private String registrationId;

    public List<Perfil> getActiveProfiles() {
        return activeProfiles;
    }

    public Perfil getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Returns null when no current profile is set, instead of throwing, and otherwise that
     * profile's clavePerfil.
     */
    public String getCurrentProfileKey() {
        return currentProfile != null ? currentProfile.getClavePerfil() : null;
    }

    public String getFullName() {
        return fullName;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }

    public void setActiveProfiles(List<Perfil> activeProfiles) {
        this.activeProfiles = activeProfiles;
    }

    public void setCurrentProfile(Perfil currentProfile) {
        this.currentProfile = currentProfile;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Lists only the four string fields; the profile list and current profile are left out.
     */
    @Override
    public String toString() {
        return "User{" +
                "userid='" + userid + '\'' +
                ", fullName='" + fullName + '\'' +
                ", token='" + token + '\'' +
                ", registrationId='" + registrationId + '\'' +
                '}';
    }
}
