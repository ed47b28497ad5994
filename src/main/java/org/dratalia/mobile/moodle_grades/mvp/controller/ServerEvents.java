/*
 * Holds the event type that carries a parsed CoursesResponse from CoursesClient to the subscriber
 * in MoodleGradesViewController, which selects it by parameter type.
 */
package org.dratalia.mobile.moodle_grades.mvp.controller;

import org.dratalia.mobile.moodle_grades.mvp.model.legacy.CoursesResponse;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class ServerEvents {
    public static class CoursesSuccessEvent extends ServerSuccessEvent<CoursesResponse> {
    }

}
