/*
 * Groups the grade records of one expediente with descriptions of its centre, study and plan, and
 * with its passed and total credit counts. The controller gets lists of these from the data
 * controller and passes them to the view.
 */
package org.dratalia.mobile.samov.model;

import java.util.List;

public class Expediente {
    /**
     * Null until set; the getter returns this same list object, so changes made through it show in
     * this record.
     */
    private List<Calificacion> calificaciones;
    private String    centroDescripcion;
    /**
     * Both credit counts are stored as given, with no check that passed credits stay within the
     * plan total.
     */
    private float     creditosSuperados;
    private float     creditosTotalesPlan;
    private String    estudioDescripcion;
    private int       idExpediente;
    private String    planDescripcion;

    public List<Calificacion> getCalificaciones() {
        return calificaciones;
    }

    public String getCentroDescripcion() {
        return centroDescripcion;
    }

    public float getCreditosSuperados() {
        return creditosSuperados;
    }

    public float getCreditosTotalesPlan() {
        return creditosTotalesPlan;
    }

    public String getEstudioDescripcion() {
        return estudioDescripcion;
    }

    public int getIdExpediente() {
        return idExpediente;
    }

    public String getPlanDescripcion() {
        return planDescripcion;
    }

    public void setCalificaciones(List<Calificacion> calificaciones) {
        this.calificaciones = calificaciones;
    }

    public void setCentroDescripcion(String centroDescripcion) {
        this.centroDescripcion = centroDescripcion;
    }

    public void setCreditosSuperados(float creditosSuperados) {
        this.creditosSuperados = creditosSuperados;
    }

    public void setCreditosTotalesPlan(float creditosTotalesPlan) {
        this.creditosTotalesPlan = creditosTotalesPlan;
    }

    public void setEstudioDescripcion(String estudioDescripcion) {
        this.estudioDescripcion = estudioDescripcion;
    }

    public void setIdExpediente(int idExpediente) {
        this.idExpediente = idExpediente;
    }

    public void setPlanDescripcion(String planDescripcion) {
        this.planDescripcion = planDescripcion;
    }

    /**
     * Includes the whole grade list, printed through each Calificacion's toString, so the output
     * grows with the number of grades.
     */
    @Override
    public String toString() {
        return "Expediente{" +
               "idExpediente=" + idExpediente +
               ", planDescripcion='" + planDescripcion + '\'' +
               ", centroDescripcion='" + centroDescripcion + '\'' +
               ", estudioDescripcion='" + estudioDescripcion + '\'' +
               ", creditosSuperados=" + creditosSuperados +
               ", creditosTotalesPlan=" + creditosTotalesPlan +
               ", calificaciones=" + calificaciones +
               '}';
    }
}
