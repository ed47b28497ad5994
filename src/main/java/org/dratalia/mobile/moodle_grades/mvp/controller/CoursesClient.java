/*
 * Asks the server for the user's grades through the shared base client. It sends the RETRIEVE
 * service name to the CoursesService endpoint. execute is given a CoursesSuccessEvent and a
 * ServerErrorEvent for the outcome, and MoodleGradesViewController subscribes to both event types.
 */
package org.dratalia.mobile.moodle_grades.mvp.controller;

import android.content.Context;

import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.retrofit.BaseClient;

public class CoursesClient extends BaseClient<CoursesService> {

    public CoursesClient (Context context) {
        super(context, CoursesService.class);
    }

    public void requestGrades () {
        ParamBuilder paramBuilder = getBuilder().setService(CoursesService.RETRIEVE);
        // getSigdroid() fills the {server} path segment of CoursesService, and the same RETRIEVE
        // name is also set as the service parameter in the form fields.
        execute(mainService.retrieve(getSigdroid(),paramBuilder.create()),new ServerEvents.CoursesSuccessEvent(),new ServerErrorEvent());
    }
}
