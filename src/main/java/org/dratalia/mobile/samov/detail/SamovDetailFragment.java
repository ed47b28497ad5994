/*
 * Shows one grade in detail: a header with the grade code and subject, a provisional badge, a list
 * of label/value rows from UtilCalificacion.asValues, and a calendar export button when a revision
 * event can be built. getInstance packs the grade and four shared-element transition names into
 * the arguments, and onCreateView reads them back into fields before bindViews runs, because every
 * binding step reads calificacion. Text and badge tint use a passed or not-passed color, and
 * tapping the header behaves like the back key.
 */
package org.dratalia.mobile.samov.detail;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import org.dratalia.mobile.samov.R;
import org.dratalia.mobile.samov.UtilCalificacion;
import org.dratalia.mobile.samov.model.Calificacion;
import org.dratalia.mobile.sigmacore.calendar.CalendarEvent;
import org.dratalia.mobile.sigmacore.calendar.UtilCoreCalendar;
import org.dratalia.mobile.sigmacore.tools.PairAdapter;

public class SamovDetailFragment extends Fragment {

	public static final String ARGS_CALIFICACION = "samov.detail.calificacion";
	public static final String ARGS_TRANSITIONS = "samov.detail.transitions";
	
	private TextView notaView;
	private TextView asignaturaView;
	private View provisionalView;
	private View cabeceraView;

	private PairAdapter adapter;
	
	private Calificacion calificacion;
	/**
	 * Holds the transition names in the order header, nota, asignatura, provisional, matching the
	 * array built in SamovMainFragment.showDetails. It is null when getInstance did not receive
	 * exactly four names.
	 */
	private String[] transitionNames;

	/**
	 * Requires calificacion to be set already, as done in onCreateView.
	 */
	private void bindViews(View view) {
		notaView = view.findViewById(R.id.samov_detail_nota);
		asignaturaView = view.findViewById(R.id.samov_detail_asignatura);
		provisionalView = view.findViewById(R.id.samov_detail_provisional);
		cabeceraView = view.findViewById(R.id.samov_detail_grupo_cabecera);
		setupExportButton(view);
		cabeceraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as back, so it pops the "samov.detail" entry that SamovMainFragment pushed.
				getActivity().onBackPressed();
			}
		});
		RecyclerView list = view.findViewById(R.id.samov_detail_list);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new PairAdapter(R.layout.samov_master_detail, R.id.samov_pair_master, R.id.samov_pair_detail);
		list.setAdapter(adapter);
        // Names are assigned to the same four views the list row shares, so the shared-element
        // transition can pair them. Without names the fragment still works, only without shared
        // elements.
        if (transitionNames != null) {
            ViewCompat.setTransitionName(cabeceraView, transitionNames[0]);
			ViewCompat.setTransitionName(notaView, transitionNames[1]);
			ViewCompat.setTransitionName(asignaturaView, transitionNames[2]);
			ViewCompat.setTransitionName(provisionalView, transitionNames[3]);
		}
        // The header shows the grade code, not the numeric nota, which appears in the list rows.
        notaView.setText(calificacion.getCodCalificacion());
        asignaturaView.setText(calificacion.getAsignatura());
        if (calificacion.isProvisional()) {
			provisionalView.setVisibility(View.VISIBLE);
		} else {
            provisionalView.setVisibility(View.GONE);
        }
        adapter.setValues(UtilCalificacion.asValues(getContext(), calificacion));

        // One color drives the nota text, its background tint and the subject text.
        int statusColorId = calificacion.isSuperada() ? R.color.colorBGNotaSuperada : R.color.colorBGNotaNoSuperada;
        int statusColor = ContextCompat.getColor(getContext(), statusColorId);
        notaView.setTextColor(statusColor);
		ViewCompat.setBackgroundTintList(notaView, ColorStateList.valueOf(statusColor));
		asignaturaView.setTextColor(statusColor);
	}

	/**
	 * The button is wired and shown only when parseAsEvent returns an event; otherwise it is left
	 * as the layout defines it. It is shown 500 ms after binding instead of at once.
	 */
	private void setupExportButton(View view) {
		final CalendarEvent calendarEvent = UtilCalificacion.parseAsEvent(view.getContext(), calificacion);
		if (calendarEvent != null) {
			final FloatingActionButton exportFab = view.findViewById(R.id.samov_detail_export);
			exportFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilCoreCalendar.sendToCalendar(v.getContext(), calendarEvent);
				}
			});
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					exportFab.show();
				}
			}, 500);
		}
	}

	public static Fragment getInstance(Map<String, String> data) {
		return null;
	}
	
	/**
	 * A null grade throws immediately. A wrong number of transition names is only logged, and the
	 * fragment is still created without the transition argument.
	 */
	public static SamovDetailFragment getInstance(Calificacion		calificacion, 
												  String... 		transitionNames) {
		
		if (calificacion == null)
			throw new NullPointerException("target may not be null");
		
		Bundle args = new Bundle();
		args.putSerializable(ARGS_CALIFICACION, calificacion);
		if (transitionNames != null && transitionNames.length == 4) {
			args.putStringArray(ARGS_TRANSITIONS, transitionNames);
		} else {
			Log.e("SamovDetailFragment", "getInstance: invalid transition names " );
		}
		
		SamovDetailFragment frag = new SamovDetailFragment();
		frag.setArguments(args);
		return frag;
	}

	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater	inflater, 
			@Nullable 
			ViewGroup 		container, 
			@Nullable 
			Bundle 			savedInstanceState) {
		
		// getArguments() is dereferenced directly, which works for instances made through
		// getInstance.
		calificacion = (Calificacion) getArguments().getSerializable(ARGS_CALIFICACION);
		transitionNames = getArguments().getStringArray(ARGS_TRANSITIONS);
		View view = inflater.inflate(R.layout.samov_detail_fragment_export, container, false);
		bindViews(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
}
