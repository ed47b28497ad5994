/*
 * Server reply for the home screen, made of the fields of SigdroidResponse plus a list of cards.
 * toString prints the cards followed by the parent's fields.
 */
package org.dratalia.mobile.home.model;

import java.util.List;

import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

public class HomeResponse extends SigdroidResponse {

    private List<HomeCard> cards;

    public List<HomeCard> getCards() {
        return cards;
    }

    public void setCards(List<HomeCard> cards) {
        this.cards = cards;
    }

    @Override
    public String toString() {
        return "HomeResponse{" +
                "cards=" + cards +
                "} " + super.toString();
    }
}
