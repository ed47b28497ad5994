/*
 * Carries one successful server reply of any type, set and read through plain accessors.
 */
package org.dratalia.mobile.sigmacore.rest;

public class ServerSuccessEvent<ResponseType> {
    private ResponseType data;

    public ResponseType getData() {
        return data;
    }

    public void setData(ResponseType data) {
        this.data = data;
    }
}
