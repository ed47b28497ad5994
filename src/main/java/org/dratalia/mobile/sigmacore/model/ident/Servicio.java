/*
 * Mutable value type for one service entry with a name, URL, order, internal id and availability
 * flag. equals and hashCode both use all five fields, so two entries are equal only when every
 * field matches.
 */
package org.dratalia.mobile.sigmacore.model.ident;

public class Servicio {
    private String serviceName;
    private String url;
    private int order;
    private int internalServiceId;
    private boolean available;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Servicio servicio = (Servicio) o;

        // Primitives are compared first as a cheap early exit; the strings then follow, with null
        // treated as equal only to null.
        if (order != servicio.order) return false;
        if (internalServiceId != servicio.internalServiceId) return false;
        if (available != servicio.available) return false;
        if (serviceName != null ? !serviceName.equals(servicio.serviceName) : servicio.serviceName != null)
            return false;
        return url != null ? url.equals(servicio.url) : servicio.url == null;

    }

    public int getInternalServiceId() {
        return internalServiceId;
    }

    public int getOrder() {
        return order;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same fields as equals; for example a null name and
        // URL with order 2, id 5 and available true gives 0, 0, 2, 67 and then 2078.
        int result = serviceName != null ? serviceName.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + order;
        result = 31 * result + internalServiceId;
        result = 31 * result + (available ? 1 : 0);
        return result;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Every setter changes the hash, so an instance should not be altered while it sits in a
     * hash-based set or map.
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setInternalServiceId(int internalServiceId) {
        this.internalServiceId = internalServiceId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Servicio{" +
                "serviceName='" + serviceName + '\'' +
                ", url='" + url + '\'' +
                ", order=" + order +
                ", internalServiceId=" + internalServiceId +
                ", available=" + available +
                '}';
    }
}
