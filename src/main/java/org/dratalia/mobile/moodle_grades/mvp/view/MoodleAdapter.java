/*
 * Renders grade rows in a RecyclerView for both screens. The abstract base binds one LMSGrade per
 * row, and each subclass only maps a position to that grade, from a course list or from a grade
 * list. Every row view carries its holder as a tag. One click listener, the adapter itself, turns
 * a tap back into a position and a grade. It calls the ItemSelectedListener only when that grade
 * has subgrades. setData replaces the whole list.
 */
package org.dratalia.mobile.moodle_grades.mvp.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.dratalia.mobile.moodle_grades.R;
import org.dratalia.mobile.moodle_grades.mvp.model.legacy.LMSCourse;
import org.dratalia.mobile.moodle_resources.model.legacy.LMSGrade;

public abstract class MoodleAdapter<Type> extends RecyclerView.Adapter<MoodleAdapter.RowViewHolder> implements View.OnClickListener {
    @LayoutRes
    private final static int layoutRes = R.layout.grade_row;
    private final NumberFormat format;
    @ColorInt
    private final int okColor, koColor, grayColor;
    /**
     * A null list counts as empty in getItemCount.
     */
    protected List<Type> data;
    private ItemSelectedListener callback;

    public MoodleAdapter(Context context) {
        // The number pattern comes from a string resource, so the digits shown for a grade are set
        // there.
        format = new DecimalFormat(context.getString(R.string.moodle_grades_grade_format));
        okColor = ContextCompat.getColor(context, R.color.moodle_grades_ok);
        koColor = ContextCompat.getColor(context, R.color.moodle_grades_ko);
        grayColor = ContextCompat.getColor(context, R.color.light_gray);
    }

    /**
     * Maps a row position to the grade to show: GradeAdapter returns the list entry, CourseAdapter
     * the course's own grade.
     */
    protected abstract LMSGrade getGrade(int position);

    public int getItemCount() {
        return this.data != null ? this.data.size() : 0;
    }

    public void onBindViewHolder(RowViewHolder holder, int position) {
        String range = null;
        // The tag lets onClick, which only gets the View, reach this row's holder and its current
        // position.
        holder.itemView.setTag(holder);
        LMSGrade grade = this.getGrade(position);
        Context context = holder.itemView.getContext();
        holder.nameView.setText(grade.getName());
        boolean hasGrade = grade.getGrade() != null;
        boolean hasRange = grade.getMin() != null && grade.getMax() != null;
        // Range text appears only when both bounds and a grade are present; otherwise null clears
        // any text left on a recycled row.
        if (hasRange && hasGrade) {
            range = context.getString(R.string.moodle_grades_range, grade.getMin(), grade.getMax());
        }

        holder.rangeView.setText(range);
        holder.gradeView.setText(hasGrade ? this.format.format(grade.getGrade()) : null);
        // Both branches set a color, so a recycled row never keeps another grade's color; isPass
        // picks ok or ko, and a missing grade is gray.
        if (hasGrade) {
            holder.gradeView.setTextColor(grade.isPass() ? this.okColor : this.koColor);
        } else {
            holder.gradeView.setTextColor(grayColor);
        }

        boolean hasSubgrades = grade.getSubgrades() != null && !grade.getSubgrades().isEmpty();
        // INVISIBLE keeps the marker's space, so rows stay aligned.
        holder.moreMarkView.setVisibility(!hasSubgrades ? View.INVISIBLE : View.VISIBLE);
        // Rows without subgrades are not clickable; onClick still checks subgrades again, since
        // the data can change after binding.
        holder.itemView.setClickable(hasSubgrades);
    }

    /**
     * getAdapterPosition is NO_POSITION while the list is changing; such a tap is ignored.
     */
    public void onClick(View v) {
        RowViewHolder holder = (RowViewHolder)v.getTag();
        // getAdapterPosition returns NO_POSITION while the list is changing; such a tap is
        // ignored.
        if (this.callback != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            LMSGrade grade = this.getGrade(holder.getAdapterPosition());
            if (grade.getSubgrades() != null && !grade.getSubgrades().isEmpty()) {
                this.callback.itemSelected(grade);
            }
        }

    }

    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        // All rows share one listener, the adapter; the tag tells the rows apart.
        view.setOnClickListener(this);
        return new RowViewHolder(view);
    }

    public void setCallback(ItemSelectedListener callback) {
        this.callback = callback;
    }

    public void setData(List<Type> data) {
        // The list is stored as given, not copied, and notifyDataSetChanged rebinds every row.
        this.data = data;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the row's four subviews, looked up once per inflated row.
     */
    static class RowViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView rangeView;
        final TextView gradeView;
        final View moreMarkView;

        RowViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.course_row_name);
            this.rangeView = itemView.findViewById(R.id.course_row_range);
            this.gradeView = itemView.findViewById(R.id.course_row_grade);
            this.moreMarkView = itemView.findViewById(R.id.course_row_more_mark);
        }
    }

    static class GradeAdapter extends MoodleAdapter<LMSGrade> {
        public GradeAdapter(Context context) {
            super(context);
        }

        protected LMSGrade getGrade(int position) {
            return this.data.get(position);
        }
    }

    /**
     * Each course row shows its course's grade, so a tap opens that grade's subgrades.
     */
    static class CourseAdapter extends MoodleAdapter<LMSCourse> {
        CourseAdapter(Context context) {
            super(context);
        }

        protected LMSGrade getGrade(int position) {
            return this.data.get(position).getGrade();
        }
    }

    /**
     * Implemented by both fragments; it only receives grades that have subgrades.
     */
    interface ItemSelectedListener {
        void itemSelected(LMSGrade group);
    }
}
