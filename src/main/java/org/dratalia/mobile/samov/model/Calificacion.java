/*
 * Holds one grade record for one subject and exam sitting: the academic year, semester, credits,
 * mark, pass and provisional flags, and review place and time. It is Serializable, and the
 * controller reads it as a notification payload, while Expediente groups a list of these records
 * under one expediente.
 */
package org.dratalia.mobile.samov.model;

import java.io.Serializable;

/**
 * Calificacion de Samov
 */
public class Calificacion implements Serializable {
    /**
     * Text form of the year; the numeric anoAcademicoNum is the one used in the composite id.
     */
    private String anoAcademico;
    private int anoAcademicoNum;
    private String asignatura;
    private String calificacion;
    private String codCalificacion;
    private String convocatoria;
    /**
     * Held as double here, while Expediente keeps its credit totals as float.
     */
    private double creditos;
    private String horaRevision;
    private int idAsignatura;
    /**
     * Composite key, null until buildId or setIdCalificacion sets it.
     */
    private String idCalificacion;
    private int idExp;
    private String lugarRevision;
    /**
     * Numeric mark, kept apart from the text grade in calificacion and its code in
     * codCalificacion.
     */
    private float nota;
    /**
     * Sitting number, part of the composite id; convocatoria holds the text form of the sitting.
     */
    private int numConvocatoria;
    private boolean presentaExamen;
    private boolean provisional;
    /**
     * Part of the composite id, so the same subject in another semester gets a different key.
     */
    private int semestre;
    private boolean superada;
    private long time;
    private long timeRevision;
    private String tipoAsignatura;

    /**
     * Joins the expediente id, subject id, numeric year, semester and sitting number with "#"; for
     * example, 12, 345, 2020, 1 and 2 give "12#345#2020#1#2". Call it after those five fields are
     * set, because unset ones appear as 0, and records that match in all five fields get the same
     * id.
     */
    public void buildId() {
        idCalificacion = idExp + "#" + idAsignatura + "#" + anoAcademicoNum + "#" + semestre + "#"
                         + numConvocatoria;
    }

    public String getAnoAcademico() {
        return anoAcademico;
    }

    public int getAnoAcademicoNum() {
        return anoAcademicoNum;
    }

    public String getAsignatura() {
        return asignatura;
    }

    public String getCalificacion() {
        return calificacion;
    }

    public String getCodCalificacion() {
        return codCalificacion;
    }

    public String getConvocatoria() {
        return convocatoria;
    }

    public double getCreditos() {
        return creditos;
    }

    public String getHoraRevision() {
        return horaRevision;
    }

    public int getIdAsignatura() {
        return idAsignatura;
    }

    public String getIdCalificacion() {
        return idCalificacion;
    }

    public int getIdExp() {
        return idExp;
    }

    public String getLugarRevision() {
        return lugarRevision;
    }

    public float getNota() {
        return nota;
    }

    public int getNumConvocatoria() {
        return numConvocatoria;
    }

    public int getSemestre() {
        return semestre;
    }

    public long getTime() {
        return time;
    }

    public long getTimeRevision() {
        return timeRevision;
    }

    public String getTipoAsignatura() {
        return tipoAsignatura;
    }

    public boolean isPresentaExamen() {
        return presentaExamen;
    }

    public boolean isProvisional() {
        return provisional;
    }

    public boolean isSuperada() {
        return superada;
    }

    public void setAnoAcademico(String anoAcademico) {
        this.anoAcademico = anoAcademico;
    }

    public void setAnoAcademicoNum(int anoAcademicoNum) {
        this.anoAcademicoNum = anoAcademicoNum;
    }

    public void setAsignatura(String asignatura) {
        this.asignatura = asignatura;
    }

    public void setCalificacion(String calificacion) {
        this.calificacion = calificacion;
    }

    public void setCodCalificacion(String codCalificacion) {
        this.codCalificacion = codCalificacion;
    }

    public void setConvocatoria(String convocatoria) {
        this.convocatoria = convocatoria;
    }

    public void setCreditos(double creditos) {
        this.creditos = creditos;
    }

    public void setHoraRevision(String horaRevision) {
        this.horaRevision = horaRevision;
    }

    public void setIdAsignatura(int idAsignatura) {
        this.idAsignatura = idAsignatura;
    }

    public void setIdCalificacion(String idCalificacion) {
        this.idCalificacion = idCalificacion;
    }

    public void setIdExp(int idExp) {
        this.idExp = idExp;
    }

    public void setLugarRevision(String lugarRevision) {
        this.lugarRevision = lugarRevision;
    }

    public void setNota(float nota) {
        this.nota = nota;
    }

    public void setNumConvocatoria(int numConvocatoria) {
        this.numConvocatoria = numConvocatoria;
    }

    public void setPresentaExamen(boolean presentaExamen) {
        this.presentaExamen = presentaExamen;
    }

    public void setProvisional(boolean provisional) {
        this.provisional = provisional;
    }

    public void setSemestre(int semestre) {
        this.semestre = semestre;
    }

    public void setSuperada(boolean superada) {
        this.superada = superada;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeRevision(long timeRevision) {
        this.timeRevision = timeRevision;
    }

    public void setTipoAsignatura(String tipoAsignatura) {
        this.tipoAsignatura = tipoAsignatura;
    }

    /**
     * Prints every field, starting with the id so that a record can be told apart in logs; String
     * fields that were never set print as "null".
     */
    @Override
    public String toString() {
        return "Calificacion{" +
               "idCalificacion='" + idCalificacion + '\'' +
               ", tipoAsignatura='" + tipoAsignatura + '\'' +
               ", creditos=" + creditos +
               ", asignatura='" + asignatura + '\'' +
               ", calificacion='" + calificacion + '\'' +
               ", codCalificacion='" + codCalificacion + '\'' +
               ", presentaExamen=" + presentaExamen +
               ", superada=" + superada +
               ", time=" + time +
               ", timeRevision=" + timeRevision +
               ", convocatoria='" + convocatoria + '\'' +
               ", numConvocatoria=" + numConvocatoria +
               ", nota=" + nota +
               ", provisional=" + provisional +
               ", lugarRevision='" + lugarRevision + '\'' +
               ", horaRevision='" + horaRevision + '\'' +
               ", anoAcademico='" + anoAcademico + '\'' +
               ", anoAcademicoNum=" + anoAcademicoNum +
               ", semestre=" + semestre +
               ", idAsignatura=" + idAsignatura +
               ", idExp=" + idExp +
               '}';
    }
}
