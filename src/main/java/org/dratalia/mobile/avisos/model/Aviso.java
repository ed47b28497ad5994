/*
 * Serializable record for one notice, holding title, body text, state codes, a timestamp and
 * push-related ids. AvisosModule returns it as notification data, and the list adapter binds it to
 * a row. It has plain accessors with no validation.
 */
package org.dratalia.mobile.avisos.model;

import java.io.Serializable;

public class Aviso implements Serializable {
    /**
     * State codes are 0 received, 1 read, 2 deleted and -1 no state. The list adapter treats every
     * value other than 1 as new, so received, deleted and no-state notices all show the new
     * marker.
     */
    public static final int AVISO_ESTADO_RECIBIDO = 0;
    public static final int AVISO_ESTADO_LEIDO = 1;
    public static final int AVISO_ESTADO_ELIMINADO = 2;
    public static final int AVISO_SIN_ESTADO = -1;

    private String titulo;
    private String cuerpo;
    /**
     * The primitive flag defaults to false when never set.
     */
    private boolean masInfo;
    private Integer niu;

    /**
     * Both state fields start at -1, so an instance that never had them set reads as having no
     * state rather than as received (0).
     */
    private int estado = AVISO_SIN_ESTADO;
    private int busqueda = AVISO_SIN_ESTADO;

    /**
     * The boxed fields may be null; the adapter hides the date when fecha is null or 0.
     */
    private String regId;
    private Integer idNotificacion;
    private Long fecha;
    private String indLectura;

    @Override
    public String toString() {
        return "Aviso{" +
                "titulo='" + titulo + '\'' +
                ", cuerpo='" + cuerpo + '\'' +
                ", masInfo=" + masInfo +
                ", niu=" + niu +
                ", estado=" + estado +
                ", busqueda=" + busqueda +
                ", regId='" + regId + '\'' +
                ", idNotificacion=" + idNotificacion +
                ", fecha=" + fecha +
                ", indLectura='" + indLectura + '\'' +
                '}';
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getCuerpo() {
        return cuerpo;
    }

    public void setCuerpo(String cuerpo) {
        this.cuerpo = cuerpo;
    }

    public boolean isMasInfo() {
        return masInfo;
    }

    public void setMasInfo(boolean masInfo) {
        this.masInfo = masInfo;
    }

    public Integer getNiu() {
        return niu;
    }

    public void setNiu(Integer niu) {
        this.niu = niu;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getBusqueda() {
        return busqueda;
    }

    public void setBusqueda(int busqueda) {
        this.busqueda = busqueda;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public Integer getIdNotificacion() {
        return idNotificacion;
    }

    public void setIdNotificacion(Integer idNotificacion) {
        this.idNotificacion = idNotificacion;
    }

    public Long getFecha() {
        return fecha;
    }

    public void setFecha(Long fecha) {
        this.fecha = fecha;
    }

    public String getIndLectura() {
        return indLectura;
    }

    public void setIndLectura(String indLectura) {
        this.indLectura = indLectura;
    }
}
