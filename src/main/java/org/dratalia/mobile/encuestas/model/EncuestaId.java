/*
 * Composite key that identifies a survey through twelve Integer parts. equals and hashCode both
 * cover all twelve parts and treat null as an ordinary value, so two ids match only when every
 * part matches. This lets instances serve as HashMap keys or HashSet members. The class is
 * mutable, though: changing any part after insertion changes its hash, and the entry can no longer
 * be found.
 */
package org.dratalia.mobile.encuestas.model;

import java.io.Serializable;

public class EncuestaId implements Serializable {

    /**
     * Every part is a boxed Integer and may be null. Equality below compares them by value, not by
     * reference.
     */
    private Integer qgruEqId;
    private Integer qgruCentro;
    private Integer qgruEtapa;
    private Integer qgruDniiId;
    private Integer centroAlu;
    private Integer planAlu;
    private Integer grplPlan;
    private Integer qgruGAsignatura;
    private Integer qgruGTipgrup;
    private Integer qgruGCentro;
    private Integer qgruGSemestre;
    private Integer qgruGCodgrup;


    public Integer getQgruEqId() {
        return qgruEqId;
    }

    public void setQgruEqId(Integer qgruEqId) {
        this.qgruEqId = qgruEqId;
    }

    public Integer getQgruCentro() {
        return qgruCentro;
    }

    public void setQgruCentro(Integer qgruCentro) {
        this.qgruCentro = qgruCentro;
    }

    public Integer getQgruEtapa() {
        return qgruEtapa;
    }

    public void setQgruEtapa(Integer qgruEtapa) {
        this.qgruEtapa = qgruEtapa;
    }

    public Integer getQgruDniiId() {
        return qgruDniiId;
    }

    public void setQgruDniiId(Integer qgruDniiId) {
        this.qgruDniiId = qgruDniiId;
    }

    public Integer getCentroAlu() {
        return centroAlu;
    }

    public void setCentroAlu(Integer centroAlu) {
        this.centroAlu = centroAlu;
    }

    public Integer getPlanAlu() {
        return planAlu;
    }

    public void setPlanAlu(Integer planAlu) {
        this.planAlu = planAlu;
    }

    public Integer getGrplPlan() {
        return grplPlan;
    }

    public void setGrplPlan(Integer grplPlan) {
        this.grplPlan = grplPlan;
    }

    public Integer getQgruGAsignatura() {
        return qgruGAsignatura;
    }

    public void setQgruGAsignatura(Integer qgruGAsignatura) {
        this.qgruGAsignatura = qgruGAsignatura;
    }

    public Integer getQgruGTipgrup() {
        return qgruGTipgrup;
    }

    public void setQgruGTipgrup(Integer qgruGTipgrup) {
        this.qgruGTipgrup = qgruGTipgrup;
    }

    public Integer getQgruGCentro() {
        return qgruGCentro;
    }

    public void setQgruGCentro(Integer qgruGCentro) {
        this.qgruGCentro = qgruGCentro;
    }

    public Integer getQgruGSemestre() {
        return qgruGSemestre;
    }

    public void setQgruGSemestre(Integer qgruGSemestre) {
        this.qgruGSemestre = qgruGSemestre;
    }

    public Integer getQgruGCodgrup() {
        return qgruGCodgrup;
    }

    public void setQgruGCodgrup(Integer qgruGCodgrup) {
        this.qgruGCodgrup = qgruGCodgrup;
    }


    @Override
    public String toString() {
        return "EncuestaId{" +
                "qgruEqId=" + qgruEqId +
                ", qgruCentro=" + qgruCentro +
                ", qgruEtapa=" + qgruEtapa +
                ", qgruDniiId=" + qgruDniiId +
                ", centroAlu=" + centroAlu +
                ", planAlu=" + planAlu +
                ", grplPlan=" + grplPlan +
                ", qgruGAsignatura=" + qgruGAsignatura +
                ", qgruGTipgrup=" + qgruGTipgrup +
                ", qgruGCentro=" + qgruGCentro +
                ", qgruGSemestre=" + qgruGSemestre +
                ", qgruGCodgrup=" + qgruGCodgrup +
                '}';
    }


    /**
     * Because of the getClass comparison, an instance of a subclass is never equal to a plain
     * EncuestaId, which keeps equals symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EncuestaId that = (EncuestaId) o;

        // Each line uses the same pattern. If our part is non-null, Integer.equals compares the
        // values. Otherwise the parts match only if the other part is null too. Two separately
        // boxed 1000 values are therefore equal here, though == would say no.
        if (qgruEqId != null ? !qgruEqId.equals(that.qgruEqId) : that.qgruEqId != null) return false;
        if (qgruCentro != null ? !qgruCentro.equals(that.qgruCentro) : that.qgruCentro != null) return false;
        if (qgruEtapa != null ? !qgruEtapa.equals(that.qgruEtapa) : that.qgruEtapa != null) return false;
        if (qgruDniiId != null ? !qgruDniiId.equals(that.qgruDniiId) : that.qgruDniiId != null) return false;
        if (centroAlu != null ? !centroAlu.equals(that.centroAlu) : that.centroAlu != null) return false;
        if (planAlu != null ? !planAlu.equals(that.planAlu) : that.planAlu != null) return false;
        if (grplPlan != null ? !grplPlan.equals(that.grplPlan) : that.grplPlan != null) return false;
        if (qgruGAsignatura != null ? !qgruGAsignatura.equals(that.qgruGAsignatura) : that.qgruGAsignatura != null)
            return false;
        if (qgruGTipgrup != null ? !qgruGTipgrup.equals(that.qgruGTipgrup) : that.qgruGTipgrup != null) return false;
        if (qgruGCentro != null ? !qgruGCentro.equals(that.qgruGCentro) : that.qgruGCentro != null) return false;
        if (qgruGSemestre != null ? !qgruGSemestre.equals(that.qgruGSemestre) : that.qgruGSemestre != null)
            return false;
        // The last part's result is returned directly, so this line decides equality once all
        // earlier parts match.
        return qgruGCodgrup != null ? qgruGCodgrup.equals(that.qgruGCodgrup) : that.qgruGCodgrup == null;

    }

    /**
     * Stays consistent with equals by hashing the same twelve parts in the same order, with 0 for
     * a null part. With qgruEqId=1 and qgruCentro=2, the first steps give 1 and then 31*1+2=33.
     * Each of the ten null parts after that multiplies by 31 and adds 0, and int overflow simply
     * wraps.
     */
    @Override
    public int hashCode() {
        int result = qgruEqId != null ? qgruEqId.hashCode() : 0;
        result = 31 * result + (qgruCentro != null ? qgruCentro.hashCode() : 0);
        result = 31 * result + (qgruEtapa != null ? qgruEtapa.hashCode() : 0);
        result = 31 * result + (qgruDniiId != null ? qgruDniiId.hashCode() : 0);
        result = 31 * result + (centroAlu != null ? centroAlu.hashCode() : 0);
        result = 31 * result + (planAlu != null ? planAlu.hashCode() : 0);
        result = 31 * result + (grplPlan != null ? grplPlan.hashCode() : 0);
        result = 31 * result + (qgruGAsignatura != null ? qgruGAsignatura.hashCode() : 0);
        result = 31 * result + (qgruGTipgrup != null ? qgruGTipgrup.hashCode() : 0);
        result = 31 * result + (qgruGCentro != null ? qgruGCentro.hashCode() : 0);
        result = 31 * result + (qgruGSemestre != null ? qgruGSemestre.hashCode() : 0);
        result = 31 * result + (qgruGCodgrup != null ? qgruGCodgrup.hashCode() : 0);
        return result;
    }
}
