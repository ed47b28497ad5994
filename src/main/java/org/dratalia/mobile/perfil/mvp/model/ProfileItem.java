/*
 * Holds one row of the profile list: either a section header or a field with its name, current
 * value, type string, weight and the editable, modified and error flags. The value first loaded is
 * kept apart from the current one so the modified flag can be recomputed after edits. Equality and
 * hashing rest on the id alone, so an item can be found in a collection by id whatever its value.
 */
package org.dratalia.mobile.perfil.mvp.model;

public class ProfileItem {

    private boolean isHeader;
    /**
     * Baseline that the current value is compared against; nothing in this class copies valor into
     * it, so callers must set both.
     */
    private String originalValue;

    private String id;
    private String nombre;
    private String valor;
    private String tipo;
    private int peso;

    private boolean editable;
    private boolean modificado;
    private boolean contieneErrores;

    @Override
    public String toString() {
        return "ProfileItem{" +
                "isHeader=" + isHeader +
                ", originalValue='" + originalValue + '\'' +
                ", id='" + id + '\'' +
                ", nombre='" + nombre + '\'' +
                ", valor='" + valor + '\'' +
                ", tipo='" + tipo + '\'' +
                ", peso=" + peso +
                ", editable=" + editable +
                ", modificado=" + modificado +
                ", contieneErrores=" + contieneErrores +
                '}';
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getPeso() {
        return peso;
    }

    public void setPeso(int peso) {
        this.peso = peso;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isModificado() {
        return modificado;
    }

    public void setModificado(boolean modificado) {
        this.modificado = modificado;
    }

    public boolean isContieneErrores() {
        return contieneErrores;
    }

    public void setContieneErrores(boolean contieneErrores) {
        this.contieneErrores = contieneErrores;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public void setOriginalValue(String originalValue) {
        this.originalValue = originalValue;
    }

    /**
     * Recomputes modificado from the baseline: if either value is null it becomes false, otherwise
     * true only when they differ, e.g. original "600" and value "601" give true and equal strings
     * give false.
     */
    public void updateModified(){
        modificado = originalValue != null
                && valor != null
                && !originalValue.equals(valor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProfileItem that = (ProfileItem) o;

        // Two items with the same id are equal even if their names or values differ; two null ids
        // also count as equal.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // Consistent with equals, since only the id feeds the hash; a null id gives 0.
        return id != null ? id.hashCode() : 0;
    }
}
