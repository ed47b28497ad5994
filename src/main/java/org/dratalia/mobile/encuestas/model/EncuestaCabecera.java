/*
 * Holds the header data of one survey: a local primary key, a type string, a composite EncuestaId,
 * a title and two subtitles, two questionnaire numbers and a flag for whether it was started on
 * the web. It is a plain serializable bean with only accessors and toString, so instances compare
 * by identity. EncuestaDetalle extends it to add the question lists.
 */
package org.dratalia.mobile.encuestas.model;

import java.io.Serializable;

public class EncuestaCabecera implements Serializable {

    /**
     * A primitive long, so it reads 0 until set, while every other field stays null until its
     * setter runs.
     */
    private long primaryKey;
    private String tipo; //Tipo de la encuesta
    private EncuestaId idEncuesta;
    private String titulo;
    private String subtitulo1;
    private String subtitulo2;
    private Integer ccCuestionario;
    /**
     * A boxed Boolean with three states: true, false or null when never set. Unboxing it directly,
     * for example in an if, throws NullPointerException when it is null.
     */
    private Boolean empezadaEnWeb;
    private Integer cuestionarioId; //Id del cuestionario
    
    /**
     * The nested idEncuesta is rendered through EncuestaId.toString, so the output shows all
     * twelve of its fields inline.
     */
    @Override
    public String toString() {
        return "EncuestaCabecera{" +
                "primaryKey=" + primaryKey +
                ", tipo='" + tipo + '\'' +
                ", idEncuesta=" + idEncuesta +
                ", titulo='" + titulo + '\'' +
                ", subtitulo1='" + subtitulo1 + '\'' +
                ", subtitulo2='" + subtitulo2 + '\'' +
                ", ccCuestionario=" + ccCuestionario +
                ", empezadaEnWeb=" + empezadaEnWeb +
                ", cuestionarioId=" + cuestionarioId +
                '}';
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public EncuestaId getIdEncuesta() {
        return idEncuesta;
    }

    public void setIdEncuesta(EncuestaId idEncuesta) {
        this.idEncuesta = idEncuesta;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSubtitulo1() {
        return subtitulo1;
    }

    public void setSubtitulo1(String subtitulo1) {
        this.subtitulo1 = subtitulo1;
    }

    public String getSubtitulo2() {
        return subtitulo2;
    }

    public void setSubtitulo2(String subtitulo2) {
        this.subtitulo2 = subtitulo2;
    }

    public Integer getCcCuestionario() {
        return ccCuestionario;
    }

    public void setCcCuestionario(Integer ccCuestionario) {
        this.ccCuestionario = ccCuestionario;
    }

    public Boolean getEmpezadaEnWeb() {
        return empezadaEnWeb;
    }

    public void setEmpezadaEnWeb(Boolean empezadaEnWeb) {
        this.empezadaEnWeb = empezadaEnWeb;
    }

    public Integer getCuestionarioId() {
        return cuestionarioId;
    }

    public void setCuestionarioId(Integer cuestionarioId) {
        this.cuestionarioId = cuestionarioId;
    }


    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
