/*
 * Plain mutable record of one profile: its key and description, the services it grants, flags for
 * identification and availability, and the name of the last known service. Every field is set and
 * read through accessors with no checks. getServicios returns the stored list itself, so callers
 * who edit it change this profile.
 */
package org.dratalia.mobile.sigmacore.model.ident;

import java.util.List;

public class Perfil {

    private String clavePerfil;
    private String descripcionPerfil;
    private List<Servicio> servicios;
    private boolean identificado;
    private String ultimoServicioConocido;
    private boolean available;

    public String getClavePerfil() {
        return clavePerfil;
    }

    public String getDescripcionPerfil() {
        return descripcionPerfil;
    }

    public List<Servicio> getServicios() {
        return servicios;
    }

    public String getUltimoServicioConocido() {
        return ultimoServicioConocido;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isIdentificado() {
        return identificado;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setClavePerfil(String clavePerfil) {
        this.clavePerfil = clavePerfil;
    }

    public void setDescripcionPerfil(String descripcionPerfil) {
        this.descripcionPerfil = descripcionPerfil;
    }

    public void setIdentificado(boolean identificado) {
        this.identificado = identificado;
    }

    public void setServicios(List<Servicio> servicios) {
        this.servicios = servicios;
    }

    public void setUltimoServicioConocido(String ultimoServicioConocido) {
        this.ultimoServicioConocido = ultimoServicioConocido;
    }

    /**
     * Includes the service list, so each Servicio's own toString appears inside this text.
     */
    @Override
    public String toString() {
        return "Perfil{" +
                "clavePerfil='" + clavePerfil + '\'' +
                ", descripcionPerfil='" + descripcionPerfil + '\'' +
                ", servicios=" + servicios +
                ", identificado=" + identificado +
                ", ultimoServicioConocido='" + ultimoServicioConocido + '\'' +
                ", available=" + available +
                '}';
    }
}
