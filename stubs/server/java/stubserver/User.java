// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A user as read from {@code users.json}. Profiles and services carry the field names of the
 * app's Identification JSON, so they are written to it as they are. Read-only once loaded.
 */
public final class User {

    private String usuario;
    private String password;
    private String userId;
    private String fullname;
    private String photo;
    private boolean admin;
    private MinimalVersion minimalVersion;
    private List<Perfil> perfiles;

    /** Login name. */
    public String getUsuario() {
        return usuario;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    public String getFullname() {
        return fullname;
    }

    /** File name of the user's JPEG photo inside the data directory (may be null). */
    public String getPhoto() {
        return photo;
    }

    /** Whether the user may log in as another one ({@code userSimulation}). */
    public boolean isAdmin() {
        return admin;
    }

    /** Minimum-version notice sent at login, or null. */
    public MinimalVersion getMinimalVersion() {
        return minimalVersion;
    }

    public List<Perfil> getPerfiles() {
        return perfiles == null ? Collections.<Perfil>emptyList() : perfiles;
    }

    /** The profile with the given key, or null. */
    public Perfil perfil(String clavePerfil) {
        for (Perfil p : getPerfiles()) {
            if (p.clavePerfil != null && p.clavePerfil.equals(clavePerfil)) {
                return p;
            }
        }
        return null;
    }

    /** {@code minimalVersionData} of the Identification: type 1 = alert, 10 = block. */
    public static final class MinimalVersion {
        private int type;
        private String message;
        private String applicationId;

        public int getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        public String getApplicationId() {
            return applicationId;
        }
    }

    /** One profile of a user (Identification {@code perfiles[]}). */
    public static final class Perfil {
        private String clavePerfil;
        private String descripcionPerfil;
        private boolean identificado;
        private String ultimoServicioConocido;
        private boolean available;
        private List<Servicio> servicios;

        public String getClavePerfil() {
            return clavePerfil;
        }

        public String getDescripcionPerfil() {
            return descripcionPerfil;
        }

        public boolean isIdentificado() {
            return identificado;
        }

        public String getUltimoServicioConocido() {
            return ultimoServicioConocido;
        }

        public boolean isAvailable() {
            return available;
        }

        public List<Servicio> getServicios() {
            return servicios == null ? Collections.<Servicio>emptyList() : servicios;
        }

        /** The module keys of this profile's services. */
        public List<String> serviceNames() {
            List<String> names = new ArrayList<>();
            for (Servicio s : getServicios()) {
                names.add(s.serviceName);
            }
            return names;
        }
    }

    /** One service of a profile: {@code serviceName} is the module key, {@code internalServiceId} its id. */
    public static final class Servicio {
        private String serviceName;
        private String url;
        private int order;
        private int internalServiceId;
        private boolean available;

        public String getServiceName() {
            return serviceName;
        }

        public String getUrl() {
            return url;
        }

        public int getOrder() {
            return order;
        }

        public int getInternalServiceId() {
            return internalServiceId;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
