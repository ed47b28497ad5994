/*
 * Turns grade records and filters into display pieces: chips for the active filter criteria,
 * label/value rows for the detail list, and an optional calendar event for a provisional grade's
 * revision appointment. Every method is static and keeps no state; each reads a Calificacion or
 * SamovFilter and resolves labels through the given Context's string resources. The private time
 * helper is used only when building the event, to add an "HH:mm" offset to the revision day's
 * millis.
 */
package org.dratalia.mobile.samov;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import com.plumillonforge.android.chipview.Chip;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dratalia.mobile.samov.model.Calificacion;
import org.dratalia.mobile.samov.model.FilterTag;
import org.dratalia.mobile.samov.model.SamovFilter;
import org.dratalia.mobile.sigmacore.calendar.CalendarEvent;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

public class UtilCalificacion {

	/**
	 * Splits the text on ':' and adds hours and minutes to original; for example, original 0 and "
	 * 10:30" gives 10 * 3,600,000 + 30 * 60,000 = 37,800,000 ms. The hour and minute values are
	 * unboxed to int and multiplied by a long, so the arithmetic is done in long. Any further
	 * fields such as seconds are ignored. If parsing fails on a null time, a missing colon or a
	 * non-number, the error is logged and original is returned unchanged, because the sum is built
	 * before it is assigned.
	 */
	private static long addTimeToMillis(long original, String time) {
        long result = original;
        try {
            String[] parted = time.trim().split(":");
            result += (Integer.valueOf(parted[0]) * DateUtils.HOUR_IN_MILLIS)
                    + (Integer.valueOf(parted[1]) * DateUtils.MINUTE_IN_MILLIS);
        } catch (Exception e) {
            Log.e("UtilCalificacion", "getAsMillis: " + e.getMessage());
        }
        return result;
    }

	/**
	 * Adds one chip per narrowing criterion, in the order year, passed/not passed,
	 * final/provisional. A filter with all years and both states yields an empty list, which
	 * SamovMainFragment.setFilter uses to hide the chip bar. Sort order never produces a chip.
	 */
	public static List<Chip> asTags(Context context, SamovFilter samovFilter) {
		Log.d("SAMOV", "asTags: " + Locale.getDefault() + " " + context.getString(R.string.samov_incluir_provisionales));
		List<Chip> list = new ArrayList<>();
		if (samovFilter.getSelectedAcademicYear() != SamovFilter.NO_ACADEMIC_YEAR) {
			list.add(new FilterTag(context, SamovFilter.FILTER_CODE_YEAR));
		}
		if (samovFilter.getPassed() == SamovFilter.PASSED_YES) {
			list.add(new FilterTag(context, SamovFilter.FILTER_CODE_PASSED));
		}
		if (samovFilter.getPassed() == SamovFilter.PASSED_NO) {
			list.add(new FilterTag(context, SamovFilter.FILTER_CODE_NOT_PASSED));
		}
		if (samovFilter.getStatus() == SamovFilter.STATUS_FINAL) {
			list.add(new FilterTag(context, SamovFilter.FILTER_CODE_FINAL));
		}
		if (samovFilter.getStatus() == SamovFilter.STATUS_PROVISIONAL) {
			list.add(new FilterTag(context, SamovFilter.FILTER_CODE_PROVISIONAL));
		}
		return list;
	}

	public static List<Pair<String, String>> asValues(Context context, Calificacion calificacion) {
		List<Pair<String, String>> result = new ArrayList<>();

		// opcionales
		if (calificacion.isProvisional()) {
			// revision stays null unless the revision time is positive. The hour and place are
			// only appended to an existing date, so a place without a date produces no row.
			String revision = null;
			if (calificacion.getTimeRevision() > 0) {
				revision = UtilFormat.toDDMMYYYYString(calificacion.getTimeRevision(), context, true);
			}
			if (revision != null && calificacion.getHoraRevision() != null && !calificacion.getHoraRevision().trim().isEmpty()) {
				revision += " " + calificacion.getHoraRevision();
			}
			if (revision != null && calificacion.getLugarRevision() != null && !calificacion.getLugarRevision().trim().isEmpty()) {
				revision += "\n" + calificacion.getLugarRevision();
			}
			if (revision != null) {
				result.add(new Pair(context.getString(R.string.samov_revision), revision));
			}
		}

		// Grade row as "nota (calificacion)", for example nota 7.5 and calificacion "NT" give "7.5
		// (NT)".
		String calificacionData = calificacion.getNota() + " (" + calificacion.getCalificacion() + ")";
		result.add(new Pair(context.getString(R.string.samov_titulo_calificacion), calificacionData));

		// The date row is omitted when the time is zero or negative.
		if (calificacion.getTime() > 0) {
			result.add(new Pair(context.getString(R.string.samov_titulo_fecha_calificacion), UtilFormat.toDDMMYYYYString(calificacion.getTime(), context, true)));
		}

		String anoAcademico = calificacion.getAnoAcademico();
		// The convocatoria is appended in parentheses only when non-null, giving values such as
		// "2019 (Junio)".
		if (calificacion.getConvocatoria() != null) {
			anoAcademico = anoAcademico + " (" + calificacion.getConvocatoria() + ")";
		}

		result.add(new Pair(context.getString(R.string.samov_titulo_creditos), String.valueOf(calificacion.getCreditos()) + " - " + calificacion.getTipoAsignatura()));
		// The label joins two titles because the value carries both the year and the convocatoria.
		result.add(new Pair(context.getString(R.string.samov_titulo_ano_academico) + " / " + context.getString(R.string.samov_titulo_convocatoria), anoAcademico));


		return result;
	}

	/**
	 * Returns null unless the grade is provisional with a positive revision time and a non-null
	 * hour; SamovDetailFragment uses that null to leave the export button unwired. Start and end
	 * are the same instant, and the body lists calificacion before nota, the reverse of asValues.
	 */
	public static CalendarEvent parseAsEvent(Context context, Calificacion calificacion) {
		CalendarEvent calendarEvent = null;
		if (calificacion.isProvisional() && calificacion.getTimeRevision() > 0 && calificacion.getHoraRevision() != null) {
			calendarEvent = new CalendarEvent();
			calendarEvent.setTitle(context.getString(R.string.samov_revision) + ": " + calificacion.getAsignatura());
			calendarEvent.setBody(context.getString(R.string.samov_titulo_calificacion) + ": " + calificacion.getCalificacion() + " ("
					+ calificacion.getNota() + ")");
			long startTime = UtilCalificacion.addTimeToMillis(calificacion.getTimeRevision(), calificacion.getHoraRevision());
			calendarEvent.setStartTime(startTime);
			calendarEvent.setEndTime(startTime);
			if (calificacion.getLugarRevision() != null) {
				calendarEvent.setLocation(calificacion.getLugarRevision());
			}
		}
		return calendarEvent;
	}

}
