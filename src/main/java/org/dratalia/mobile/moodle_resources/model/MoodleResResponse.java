package org.dratalia.mobile.moodle_resources.model;

import java.util.List;

import org.dratalia.mobile.moodle_resources.model.legacy.LMSCourse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;

/**
 * Respuesta del servidor ante una actualización de los recursos
 * disponibles para el usuario, en moodle.
 *
 * Devuelve un Array con cada uno de los cursos del usuario,
 * con sus secciones, y en cada una, un array de los módulos
 * contenidos.
 */
public class MoodleResResponse extends SigdroidResponse {
    /**
     * Null if the server response carried no course list; callers should check before iterating.
     */
    private List<LMSCourse> courses;

    public List<LMSCourse> getCourses() {
        return courses;
    }

    public void setCourses(List<LMSCourse> courses) {
        this.courses = courses;
    }

}
