/*
 * Detail screen for one grade. It shows the grade's name, value and range at the top and lists its
 * subgrades below with GradeAdapter. The grade and the id of its container travel in the arguments
 * bundle, so a recreated fragment rebuilds the same screen. Tapping a subgrade that has subgrades
 * of its own opens another instance in the same container through show. Each level goes onto the
 * back stack, so Back walks up one level at a time.
 */
package org.dratalia.mobile.moodle_grades.mvp.view;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.dratalia.mobile.moodle_grades.R;
import org.dratalia.mobile.moodle_resources.model.legacy.LMSGrade;

public class MoodleGradesDumbFragment extends Fragment implements MoodleAdapter.ItemSelectedListener {

    /**
     * putSerializable requires LMSGrade, with its subgrades, to be Serializable. The container id
     * is kept so that deeper levels replace the same container.
     */
    static MoodleGradesDumbFragment newInstance(LMSGrade parentGrade, int containerId) {
        MoodleGradesDumbFragment fragment = new MoodleGradesDumbFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_grade", parentGrade);
        args.putInt("arg_container_id", containerId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is wired before the arguments are read, so without a grade the list still exists
     * and stays empty.
     */
    private void bindViews(@NonNull View target) {
        TextView courseNameView = target.findViewById(R.id.grades_fragment_course_name);
        TextView courseGradeView = target.findViewById(R.id.grades_fragment_course_grade);

        TextView rangeView = target.findViewById(R.id.grades_fragment_range);
        RecyclerView recyclerView = target.findViewById(R.id.grades_fragment_list);

        MoodleAdapter.GradeAdapter adapter = new MoodleAdapter.GradeAdapter(target.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(target.getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setCallback(this);


        LMSGrade grade = (LMSGrade) getArguments().getSerializable("arg_grade");
        if (grade != null) {
            bindGrade(courseNameView, courseGradeView, rangeView, grade);
            // Subgrades may be null; the adapter then shows no rows.
            adapter.setData(grade.getSubgrades());
        }
    }

    /**
     * Uses the same display rules as a MoodleAdapter row, except that a missing grade is drawn in
     * black rather than gray.
     */
    private void bindGrade(TextView gradeNameView, TextView gradeValueView,
                           TextView rangeView, LMSGrade grade) {
        @ColorInt int okColor = ContextCompat.getColor(getContext(), R.color.moodle_grades_ok);
        @ColorInt int koColor = ContextCompat.getColor(getContext(), R.color.moodle_grades_ko);
        @ColorInt int defaultColor = ContextCompat.getColor(getContext(), R.color.md_black_1000);
        DecimalFormat format = new DecimalFormat(getString(R.string.moodle_grades_grade_format));
        String range = null;

        boolean hasGrade = grade.getGrade() != null;
        boolean hasRange = grade.getMin() != null && grade.getMax() != null;
        if (hasRange && hasGrade) {
            range = getString(R.string.moodle_grades_range, grade.getMin(), grade.getMax());
        }
        rangeView.setText(range);
        gradeNameView.setText(grade.getName());
        gradeValueView.setText(hasGrade ? format.format(grade.getGrade()) : null);

        if (hasGrade) {
            gradeValueView.setTextColor(grade.isPass() ? okColor : koColor);
        } else {
            gradeValueView.setTextColor(defaultColor);
        }
    }

    static void show(LMSGrade parentGrade,
                     FragmentManager manager,
                     @IdRes int containerId) {
        // Each call adds a back stack entry named grade_fragment, undone by one Back press. The
        // four animations are for enter, exit, pop enter and pop exit.
        manager
                .beginTransaction()
                .setCustomAnimations(org.dratalia.mobile.sigmacore.R.anim.right_in,
                        org.dratalia.mobile.sigmacore.R.anim.left_out,
                        org.dratalia.mobile.sigmacore.R.anim.left_in,
                        org.dratalia.mobile.sigmacore.R.anim.right_out)
                .replace(containerId, MoodleGradesDumbFragment.newInstance(parentGrade, containerId))
                .addToBackStack("grade_fragment")
                .commit();

    }

    @Override
    public void itemSelected(LMSGrade subgrade) {
        // The subgrade opens in the container id stored in this fragment's arguments, so the new
        // level replaces this one.
        show(subgrade, getActivity().getSupportFragmentManager(), getArguments().getInt("arg_container_id"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moodle_grades_detail, container, false);
        // Binding runs on every view creation, so returning through Back rebuilds the screen from
        // the arguments.
        bindViews(view);
        return view;
    }

}
