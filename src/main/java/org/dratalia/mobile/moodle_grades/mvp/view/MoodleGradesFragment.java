/*
 * List screen of courses with their grades, and the view half for MoodleGradesViewController.
 * Swipe-to-refresh and row taps go to the controller. The controller calls back through
 * MoodleGradesView to set the spinner and the data, show errors or open a detail. The controller
 * class, its factory and its tag are supplied to the ControlledFragment base below.
 */
package org.dratalia.mobile.moodle_grades.mvp.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import org.dratalia.mobile.moodle_grades.R;
import org.dratalia.mobile.moodle_grades.mvp.controller.MoodleGradesViewController;
import org.dratalia.mobile.moodle_grades.mvp.model.legacy.LMSCourse;
import org.dratalia.mobile.moodle_resources.model.legacy.LMSGrade;
import org.dratalia.mobile.sigmacore.tools.UtilGeneric;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

public class MoodleGradesFragment
        extends ControlledFragment<MoodleGradesView, MoodleGradesViewController>
        implements SwipeRefreshLayout.OnRefreshListener, MoodleAdapter.ItemSelectedListener, MoodleGradesView {

    private MoodleAdapter.CourseAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected void findViews(@NonNull View target) {
        // Sends the refresh gesture and row taps to this fragment, which forwards both to the
        // controller.
        refreshLayout = target.findViewById(R.id.grades_fragment_refreshLayout);
        UtilGeneric.setColorScheme(refreshLayout);
        recyclerView = target.findViewById(R.id.grades_fragment_list);
        adapter = new MoodleAdapter.CourseAdapter(target.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(target.getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        adapter.setCallback(this);
    }

    @Override
    protected Class<? extends BaseViewController<MoodleGradesView>> getControllerClass() {
        return MoodleGradesViewController.class;
    }

    @Override
    public ViewController<MoodleGradesView> getControllerInstance(Context context) {
        return new MoodleGradesViewController(context);
    }

    @Override
    public String getControllerTag() {
        return "moodle.grades";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.moodle_grades_list;
    }

    @Override
    public void itemSelected(LMSGrade group) {
        // The controller decides whether the tapped grade opens a detail.
        viewController.itemSelected(group);
    }

    @Override
    public void onRefresh() {
        viewController.refreshRequest();
    }

    @Override
    public void setBusy(boolean isBusy) {
        // Changes the spinner only when its state differs from isBusy, so repeated calls do
        // nothing.
        if (refreshLayout.isRefreshing() && !isBusy) {
            refreshLayout.setRefreshing(false);
        } else if (!refreshLayout.isRefreshing() && isBusy) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void setData(final List<LMSCourse> courses) {
        // setData is called from the controller's background event thread, so the adapter update
        // is posted to the UI thread. The spinner is stopped there as well, because a successful
        // load never calls setBusy(false).
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setData(courses);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void showDetail(LMSGrade group) {
        // Opens the detail in the shared module container, with a back stack entry.
        MoodleGradesDumbFragment.show(group, getActivity().getSupportFragmentManager(), R.id.sigma_core_module_container);
    }

    @Override
    public void showError(String message) {
        View view = getView();
        // getView is null once the view is gone, and the message is then dropped.
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }

}
