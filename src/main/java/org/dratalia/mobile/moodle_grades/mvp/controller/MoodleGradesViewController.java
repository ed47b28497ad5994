/*
 * Keeps the grades screen's state while views attach and detach. It starts the grades request,
 * takes the success or error event, caches the cleaned course list and pushes it to whichever view
 * is attached. status comes from the base class and records waiting, success or error. Together
 * with the cached courses, status decides whether a newly attached view triggers a load or only
 * receives the cache. Row taps come back here and open a detail only for grades with subgrades.
 */
package org.dratalia.mobile.moodle_grades.mvp.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.moodle_grades.R;
import org.dratalia.mobile.moodle_grades.UtilGrades;
import org.dratalia.mobile.moodle_grades.mvp.model.legacy.CoursesResponse;
import org.dratalia.mobile.moodle_grades.mvp.model.legacy.LMSCourse;
import org.dratalia.mobile.moodle_resources.model.legacy.LMSGrade;
import org.dratalia.mobile.moodle_grades.mvp.view.MoodleGradesView;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

public class MoodleGradesViewController extends BaseViewController<MoodleGradesView> {

    private final CoursesClient client;
    /**
     * Null until the first successful answer; onViewAvailable reads null as nothing loaded yet.
     */
    private List<LMSCourse> courses;

    public MoodleGradesViewController (Context context) {
        super(context);
        client = new CoursesClient(context);
    }

    /**
     * With no view attached the list just stays cached, and onViewAvailable pushes it later.
     */
    private void pushData () {
        if (view != null) {
            view.setData(courses);
        }
    }

    private void loadGrades () {
        // status is set before the request, so a refresh or a reattached view during the call does
        // not start a second one.
        status = STATUS_SERVER_WAITING;
        client.requestGrades();
        view.setBusy(true);
    }

    public void itemSelected (LMSGrade grade) {
        // Grades without subgrades open nothing; the adapter makes the same check before calling
        // back.
        if (grade.getSubgrades() != null && !grade.getSubgrades().isEmpty()) {
            view.showDetail(grade);
        }
    }

    @Override
    protected void onRelease () {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestError (ServerErrorEvent serverErrorEvent) {
        // The cached courses are left as they were, so a view attached later still gets the last
        // successful list.
        status = STATUS_SERVER_ERROR;
        if (view != null) {
            view.setBusy(false);
            // R.string.error_no_server is passed to parse as its default text.
            view.showError(UtilFormat.parse(getContext(), serverErrorEvent, getContext().getString(R.string.error_no_server)));
        }
    }

    /**
     * ASYNC runs this off the main thread. The view's setData therefore posts its own work to the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRestSuccess (ServerEvents.CoursesSuccessEvent coursesSuccessEvent) {
        status = STATUS_SERVER_SUCCESS;
        CoursesResponse response = coursesSuccessEvent.getData();
        // An answer without a course list is a user without courses.
        courses = response.getCourses() != null ? UtilGrades.clean(response.getCourses()) : new ArrayList<LMSCourse>();
        pushData();
    }

    /**
     * A load is started only if no request is running and nothing is cached. After a failure with
     * cached courses, nothing reloads until a refresh: the cached courses are shown again.
     */
    @Override
    protected void onViewAvailable () {
        view.setBusy(status == STATUS_SERVER_WAITING);
        // Example: after a rotation during a request, status is WAITING, so neither branch runs
        // and the new view only shows the spinner until an event arrives.
        if (status != STATUS_SERVER_WAITING && courses == null) {
            loadGrades();
        } else if (status == STATUS_SERVER_SUCCESS || status == STATUS_SERVER_ERROR) {
            pushData();
        }
    }

    @Override
    protected void onViewUnavailable () {

    }

    /**
     * A swipe during a running request is ignored. Otherwise it reloads even when courses are
     * cached, and the cache is replaced only on success.
     */
    public void refreshRequest () {
        if (status != STATUS_SERVER_WAITING) {
            loadGrades();
        }
    }
}
