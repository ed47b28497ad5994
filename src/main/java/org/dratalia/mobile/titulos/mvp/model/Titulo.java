/*
 * Holds one title record as nine strings with plain getters and setters and no validation, so any
 * field may be null. The adapter reads desTitulo as the row heading and joins codTitulo with
 * tipoTitulo for the code line. It shows especialidad, codEstudioMEC, codEstudio and idExpediente
 * only when they are not empty, and uses codSituacionSolicitud both as visible text and as the key
 * for the row's status colour.
 */
package org.dratalia.mobile.titulos.mvp.model;

public class Titulo {

    private static final long serialVersionUID = -1789783561233189545L;

    private String codEstudio;
    private String codEstudioMEC;
    /**
     * This value is shown as text and also selects the status colour, so any code without a
     * matching colour affects how the row looks.
     */
    private String codSituacionSolicitud;
    /**
     * This value is never shown alone; it is formatted together with tipoTitulo.
     */
    private String codTitulo;
    private String desTitulo;
    private String descSituacionSolicitud;
    private String especialidad;
    private String idExpediente;
    private String tipoTitulo;

    public String getCodEstudio() {
        return codEstudio;
    }

    public String getCodEstudioMEC() {
        return codEstudioMEC;
    }

    public String getCodSituacionSolicitud() {
        return codSituacionSolicitud;
    }

    public String getCodTitulo() {
        return codTitulo;
    }

    public String getDesTitulo() {
        return desTitulo;
    }

    public String getDescSituacionSolicitud() {
        return descSituacionSolicitud;
    }

    public String getEspecialidad() {
        return especialidad;
    }

    public String getIdExpediente() {
        return idExpediente;
    }

    public String getTipoTitulo() {
        return tipoTitulo;
    }

    public void setCodEstudio(String codEstudio) {
        this.codEstudio = codEstudio;
    }

    public void setCodEstudioMEC(String codEstudioMEC) {
        this.codEstudioMEC = codEstudioMEC;
    }

    public void setCodSituacionSolicitud(String codSituacionSolicitud) {
        this.codSituacionSolicitud = codSituacionSolicitud;
    }

    public void setCodTitulo(String codTitulo) {
        this.codTitulo = codTitulo;
    }

    public void setDesTitulo(String desTitulo) {
        this.desTitulo = desTitulo;
    }

    public void setDescSituacionSolicitud(String descSituacionSolicitud) {
        this.descSituacionSolicitud = descSituacionSolicitud;
    }

    public void setEspecialidad(String especialidad) {
        this.especialidad = especialidad;
    }

    public void setIdExpediente(String idExpediente) {
        this.idExpediente = idExpediente;
    }

    public void setTipoTitulo(String tipoTitulo) {
        this.tipoTitulo = tipoTitulo;
    }

    /**
     * Prints all nine fields, grouped as title, study codes and request status rather than in
     * declaration order. Null fields appear as the text null inside the quotes.
     */
    @Override
    public String toString() {
        return "Titulo{" +
                "codTitulo='" + codTitulo + '\'' +
                ", desTitulo='" + desTitulo + '\'' +
                ", tipoTitulo='" + tipoTitulo + '\'' +
                ", especialidad='" + especialidad + '\'' +
                ", codEstudioMEC='" + codEstudioMEC + '\'' +
                ", codEstudio='" + codEstudio + '\'' +
                ", idExpediente='" + idExpediente + '\'' +
                ", codSituacionSolicitud='" + codSituacionSolicitud + '\'' +
                ", descSituacionSolicitud='" + descSituacionSolicitud + '\'' +
                '}';
    }
}
