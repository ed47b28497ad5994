/*
 * Describes one course section from the server reply: an id, a name and the list of modules it
 * contains, each exposed through a plain getter and setter.
 */
package org.dratalia.mobile.moodle_resources.model.legacy;

import java.util.List;

@SuppressWarnings("unused")
public class LMSSeccion {
    private Integer id;
    private String name;

    private List<LMSModule> modules;

    public Integer getId() {
        return id;
    }

    public List<LMSModule> getModules() {
        return modules;
    }

    public String getName() {
        return name;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setModules(List<LMSModule> modules) {
        this.modules = modules;
    }

    public void setName(String name) {
        this.name = name;
    }
}
