/*
 * Holds one record for the list: a centre, a plan and optional start and end times as Long values.
 * Either time may be null, and the adapter then hides that line of the row. toString prints all
 * four fields for logging.
 */
package org.dratalia.mobile.citaciones.mvp;

public class Citacion {

    private String centro;
    private Long fechaFin;
    private Long fechaInicio;
    private String plan;

    public String getCentro() {

        return centro;
    }

    public Long getFechaFin() {
        return fechaFin;
    }

    public Long getFechaInicio() {
        return fechaInicio;
    }

    public String getPlan() {
        return plan;
    }

    public void setCentro(String centro) {
        this.centro = centro;
    }

    public void setFechaFin(Long fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setFechaInicio(Long fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    @Override
    public String toString() {
        return "Citacion{" +
                "centro='" + centro + '\'' +
                ", plan='" + plan + '\'' +
                ", fechaInicio=" + fechaInicio +
                ", fechaFin=" + fechaFin +
                '}';
    }
}
