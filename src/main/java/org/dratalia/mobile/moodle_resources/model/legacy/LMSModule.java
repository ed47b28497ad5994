package org.dratalia.mobile.moodle_resources.model.legacy;

import java.util.List;

/**
 * Module of a course section; resources may be null when the response gives none.
 */
@SuppressWarnings("unused")
public class LMSModule {
    private Integer id;
    private String name;
    private String description;

    private List<LMSResource> resources;

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * May be null rather than empty when the response has no resources, so check before iterating.
     */
    public List<LMSResource> getResources() {
        return resources;
    }
}
