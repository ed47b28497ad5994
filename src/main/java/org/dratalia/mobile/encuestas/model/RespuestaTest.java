package org.dratalia.mobile.encuestas.model;

import java.io.Serializable;

/**
 * One option of a multiple-choice question: its value (a key of the scale's descriptions), its
 * position among the options and whether the user selected it.
 */
public class RespuestaTest implements Serializable {

    /**
     * Local row id; unique inside one question, so it also serves as stable list id.
     */
    private long primaryKey;
    /**
     * A key of the scale's descriptions rather than the text shown for it.
     */
    private String valor;
    private int posicion;
    /**
     * Kept on the option itself, so the user's choice is carried along whenever the option is
     * serialized.
     */
    private boolean selected;

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public int getPosicion() {
        return posicion;
    }

    public void setPosicion(int posicion) {
        this.posicion = posicion;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Lists every field, so two options can be told apart in a log by primaryKey even when
        // they share a value.
        return "RespuestaTest{" +
                "primaryKey=" + primaryKey +
                ", valor='" + valor + '\'' +
                ", posicion=" + posicion +
                ", selected=" + selected +
                '}';
    }
}
