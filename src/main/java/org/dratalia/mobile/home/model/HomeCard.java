/*
 * Holds one card of home data from the server: the service it belongs to, the text rows to show
 * and a count of new elements. The setters store the given list as is, and toString prints all
 * three fields.
 */
package org.dratalia.mobile.home.model;

import java.util.List;

public class HomeCard {

    private String idServicio;
    private List<String> cardRows;
    private int newElements;


    @Override
    public String toString() {
        return "HomeCard{" +
                "idServicio='" + idServicio + '\'' +
                ", cardRows=" + cardRows +
                ", newElements=" + newElements +
                '}';
    }

    public String getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(String idServicio) {
        this.idServicio = idServicio;
    }

    public List<String> getCardRows() {
        return cardRows;
    }

    public void setCardRows(List<String> cardRows) {
        this.cardRows = cardRows;
    }

    public int getNewElements() {
        return newElements;
    }

    public void setNewElements(int newElements) {
        this.newElements = newElements;
    }
}
