/*
 * Reply carrying a server message and a server version string on top of the inherited error code
 * and message.
 */
package org.dratalia.mobile.sigmacore.model.server;

public class InfoLogin extends SigdroidResponse {

    private String mensaje;
    private String serverVersion;

    public String getMensaje() {
        return mensaje;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    /**
     * Prints only the two fields declared here, not the inherited error code or message.
     */
    @Override
    public String toString() {
        return "InfoLogin{" + "mensaje='" + mensaje + '\'' + ", serverVersion='" + serverVersion + '\'' + '}';
    }

}
