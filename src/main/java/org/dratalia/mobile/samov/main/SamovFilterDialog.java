/*
 * Lets the user edit a SamovFilter: sort field and direction, passed state, provisional/final
 * status, and academic year. The filter arrives through the arguments, updateViews copies it into
 * the radio buttons and spinner, and applyFilter writes the widget state back into the same filter
 * object. onDismiss applies the widget state and then hands the filter to the registered callback
 * once. The reset button restores the filter's defaults and refreshes the widgets without closing,
 * and outside touches do not close the dialog.
 */
package org.dratalia.mobile.samov.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.dratalia.mobile.samov.R;
import org.dratalia.mobile.samov.model.SamovFilter;

public class SamovFilterDialog extends DialogFragment {
	
	private RadioButton orderByDate;
	private RadioButton orderAlphabetic;
	private RadioButton ascending;
	private RadioButton descending;

	private RadioButton includePassed;
	private RadioButton includeNotPassed;
	private RadioButton bothPassed;

	private RadioButton includeProvisional;
	private RadioButton includeFinal;
	private RadioButton bothProvisionalStatus;

	private Spinner academicYearSpinner;

	private SamovFilterCallback callback;

	/**
	 * Spinner position 0 means all years; any position p > 0 maps to academicYears.get(p - 1).
	 */
	private List<Integer> academicYears;
	private SamovFilter filter;

	public static SamovFilterDialog newInstance(SamovFilter filter) {
		SamovFilterDialog frag = new SamovFilterDialog();
		Bundle args = new Bundle();
		args.putSerializable("filter", filter);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(
			Bundle savedInstanceState) {
		filter = (SamovFilter) getArguments().getSerializable("filter");
		academicYears = filter.getAvailableAcademicYears();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View inflate = getActivity().getLayoutInflater().inflate(R.layout.samov_filter_dialog, null);
		bindViews(inflate);
		// Bound outside bindViews, but it must be set before updateViews, which selects a spinner
		// item.
		academicYearSpinner = inflate.findViewById(R.id.spinner_a_academico);
		List<String> yearLabels = new ArrayList<>();
		yearLabels.add(getString(R.string.todos_a_academicos));
		for (int year : academicYears) {
			// Labels each year as a span, for example 2019 becomes "2019 - 2020".
			yearLabels.add(year + " - " + String.valueOf(year + 1));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, yearLabels);
		academicYearSpinner.setAdapter(adapter);
		// Runs after the adapter is attached, because setSelection indexes into the adapter's
		// items.
		updateViews();
		builder.setView(inflate).setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void bindViews(View inflate) {
		orderByDate = inflate.findViewById(R.id.crono);
		orderAlphabetic = inflate.findViewById(R.id.alfabetico);
		ascending = inflate.findViewById(R.id.asc);
		descending = inflate.findViewById(R.id.desc);

		includePassed = inflate.findViewById(R.id.incluir_superadas);
		includeNotPassed = inflate.findViewById(R.id.incluir_no_superadas);
		bothPassed = inflate.findViewById(R.id.ambas_superadas);

		includeProvisional = inflate.findViewById(R.id.incluir_provisionales);
		includeFinal = inflate.findViewById(R.id.incluir_definitivas);
		bothProvisionalStatus = inflate.findViewById(R.id.ambas_provisionales);
		View done = inflate.findViewById(R.id.aplicar);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the dialog; the filter is written and delivered in onDismiss.
				dismiss();
			}
		});
		inflate.findViewById(R.id.restablecer_filtro).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilter();
			}
		});
	}

	/**
	 * Changes the filter in place and mirrors it on screen; nothing is reported until dismissal.
	 */
	private void resetFilter() {
		filter.reset();
		updateViews();
	}

	private void updateViews() {
		orderByDate.setChecked(filter.getOrder() == SamovFilter.ORDER_DATE);
		orderAlphabetic.setChecked(filter.getOrder() == SamovFilter.ORDER_NAME);

		ascending.setChecked(filter.isAscending());
		descending.setChecked(!filter.isAscending());

		includePassed.setChecked(filter.getPassed() == SamovFilter.PASSED_YES);
		includeNotPassed.setChecked(filter.getPassed() == SamovFilter.PASSED_NO);
		bothPassed.setChecked(filter.getPassed() == SamovFilter.PASSED_ALL);

		includeProvisional.setChecked(filter.getStatus() == SamovFilter.STATUS_PROVISIONAL);
		includeFinal.setChecked(filter.getStatus() == SamovFilter.STATUS_FINAL);
		bothProvisionalStatus.setChecked(filter.getStatus() == SamovFilter.STATUS_ALL);
		if (filter.getSelectedAcademicYear() == SamovFilter.NO_ACADEMIC_YEAR) {
			academicYearSpinner.setSelection(0);
		} else {
			// The index is offset by one for the "all years" entry, so with academicYears [2019,
			// 2018] a selected 2018 gives position 2. A year missing from the list gives indexOf
			// -1, which lands on position 0, "all years".
			academicYearSpinner.setSelection((academicYears.indexOf(filter.getSelectedAcademicYear()))+1);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		applyFilter();
		if (callback != null) {
			callback.onFilterSelected(filter);
			callback = null;
		}
		super.onDismiss(dialog);
	}

	/**
	 * Writes the codes that asTags and updateViews expect.
	 */
	private void applyFilter() {
		// Maps the spinner back to a year, for example position 2 with [2019, 2018] gives 2018.
		int position = academicYearSpinner.getSelectedItemPosition();

		int academicYear = SamovFilter.NO_ACADEMIC_YEAR;
		if (position > 0) {
			academicYear = academicYears.get(position - 1);
		}
		filter.setSelectedAcademicYear(academicYear);
		filter.setAscending(ascending.isChecked());
		// Any state other than "by date", including none checked, becomes ORDER_NAME.
		filter.setOrder(orderByDate.isChecked() ? SamovFilter.ORDER_DATE : SamovFilter.ORDER_NAME);

		// Status and passed default to ALL when neither specific radio button is checked.
		int status = SamovFilter.STATUS_ALL;
		if (includeProvisional.isChecked()) {
			status = SamovFilter.STATUS_PROVISIONAL;
		} else if (includeFinal.isChecked()) {
			status = SamovFilter.STATUS_FINAL;
		}
		filter.setStatus(status);
		int passed = SamovFilter.PASSED_ALL;
		if (includePassed.isChecked()) {
			passed = SamovFilter.PASSED_YES;
		} else if (includeNotPassed.isChecked()) {
			passed = SamovFilter.PASSED_NO;
		}
		filter.setPassed(passed);
	}

	@Override
	public void onStop() {
		super.onStop();
		applyFilter();
	}

	/**
	 * Not kept across recreation, so SamovMainFragment re-registers itself in onResume.
	 */
	public void setCallback(SamovFilterCallback callback) {
		this.callback = callback;
	}

	public interface SamovFilterCallback {
		void onFilterSelected(SamovFilter filter);
	}
}
