/*
 * Adapter for an expandable list with one group per Expediente and one child per Calificacion in
 * that Expediente's list. Group and child rows are inflated once, given a holder stored in the
 * view's tag, and rebound on every request. setData only replaces the list reference; it sends no
 * change notification. Group rows show a credit progress bar and show centre and credit text only
 * while expanded. Child rows show the Calificacion's fields, a colour chosen by isSuperada, and
 * transition names keyed by its id.
 */
package org.dratalia.mobile.samov;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.dratalia.mobile.samov.model.Calificacion;
import org.dratalia.mobile.samov.model.Expediente;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

public class ExpandableSamovAdapter extends BaseExpandableListAdapter {
    /**
     * Null until setData is called; the count methods and isEmpty treat null as an empty list.
     */
    private List<Expediente> data;

    @SuppressLint("SetTextI18n")
    private void bindCalificacion(CalificacionHolder holder, Calificacion calificacion) {
        // The row's own context resolves the strings and colours below.
        Context context = holder.root.getContext();

        holder.asignatura.setText(calificacion.getAsignatura());
        holder.nota.setText(calificacion.getCodCalificacion());

        long timeRevision = calificacion.getTimeRevision();
        long time = calificacion.getTime();

        // A zero timestamp shows as "-"; for example, a provisional Calificacion with timeRevision
        // 0 displays "-" even when time is set.
        String revisionText = timeRevision == 0 ? "-" : UtilFormat.toDDMMYYYYString(timeRevision, context, true);
        String fechaText = time == 0 ? "-" : UtilFormat.toDDMMYYYYString(time, context, true);
        String fechaDisplay = calificacion.isProvisional() ? revisionText : fechaText;

        holder.fechaDato.setText(fechaDisplay);
        // The label matches the date chosen above: the revision string for provisional entries,
        // otherwise the date string, each followed by a colon.
        holder.fechaTag.setText((calificacion.isProvisional() ?
                context.getString(R.string.samov_revision) :
                context.getString(R.string.samov_fecha))
                + ":"
        );

        holder.convocatoria.setText(calificacion.getConvocatoria());

        // Rows are reused, so visibility is set in both cases to clear the state of the previous
        // binding.
        holder.provisional.setVisibility(calificacion.isProvisional() ? View.VISIBLE : View.GONE);

        // One colour drives both the text and the background tint, so the badge and its number
        // always agree.
        @ColorInt int notaColor = ContextCompat.getColor(context, calificacion.isSuperada() ? R.color.colorNotaSuperada : R.color.colorNotaNoSuperada);
        holder.nota.setTextColor(notaColor);
        ViewCompat.setBackgroundTintList(holder.nota, ColorStateList.valueOf(notaColor));

        // Names are unique per idCalificacion, so for id 42 they are "nota_42", "estudio_42",
        // "provisional_42" and "layout_42", which shared-element transitions can match.
        ViewCompat.setTransitionName(holder.nota, "nota_" + calificacion.getIdCalificacion());
        ViewCompat.setTransitionName(holder.asignatura, "estudio_" + calificacion.getIdCalificacion());
        ViewCompat.setTransitionName(holder.provisional, "provisional_" + calificacion.getIdCalificacion());
        ViewCompat.setTransitionName(holder.root, "layout_" + calificacion.getIdCalificacion());
    }

    private void bindExpediente(ExpedienteHolder holder, Expediente expediente, boolean expanded) {
        holder.plan.setText(expediente.getPlanDescripcion());

        // Credits are scaled by 100 so two decimals survive the int progress bar; a total of 240.5
        // gives max 24050, and 60.25 passed gives progress 6025, with further decimals truncated.
        holder.progreso.setMax((int)(expediente.getCreditosTotalesPlan() * 100F));

        // The animated setProgress overload exists only from API 24, so older devices set the
        // value without animation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            holder.progreso.setProgress((int)(expediente.getCreditosSuperados() * 100F), true);
        }else{
            holder.progreso.setProgress((int)(expediente.getCreditosSuperados() * 100F));
        }

        holder.progreso.setVisibility(View.VISIBLE);

        // Both branches set visibility because a recycled row may come from a group in the other
        // state.
        if(expanded){
            holder.descripcion.setText(expediente.getCentroDescripcion());
            // The default locale picks the decimal separator for the passed and total credit
            // numbers placed into the format string.
            holder.creditos.setText(
                    String.format(
                            Locale.getDefault(),
                            holder.root.getContext().getString(R.string.samov_creditos_formato),
                            expediente.getCreditosSuperados(),
                            expediente.getCreditosTotalesPlan()
                    )
            );
            holder.descripcion.setVisibility(View.VISIBLE);
            holder.creditos.setVisibility(View.VISIBLE);
        }else{
            holder.descripcion.setVisibility(View.GONE);
            holder.creditos.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getCalificaciones().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id, so group 2, child 5 gives 2000005. Ids stay distinct
        // only while childPosition is below 1000000 and the product fits in an int, which holds
        // for groupPosition up to 2147.
        return 1000000 * groupPosition + childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(
            int groupPosition,
            int childPosition,
            boolean lastChild,
            View convertView,
            ViewGroup viewGroup
    ) {
        CalificacionHolder holder;

        // With no view to reuse, a row is inflated against the parent without being attached, and
        // its holder is stored in the tag for later calls.
        if(convertView == null){
            convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.samov_row_calificacion, viewGroup, false);

            holder = new CalificacionHolder(convertView);
            convertView.setTag(holder);
        }else{
            // A reused view always came from the branch above, so its tag holds a
            // CalificacionHolder.
            holder = (CalificacionHolder)convertView.getTag();
        }

        bindCalificacion(holder, data.get(groupPosition).getCalificaciones().get(childPosition));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data == null ? 0 : data.get(groupPosition).getCalificaciones().size();
    }

    public List<Expediente> getCurrentData(){
        return data;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are only positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(
            int groupPosition,
            boolean expanded,
            View convertView,
            ViewGroup viewGroup
    ) {
        ExpedienteHolder holder;

        // Same inflate-once, reuse-by-tag pattern as the child rows, but with the group layout and
        // an ExpedienteHolder.
        if(convertView == null){
            convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.samov_row_expediente, viewGroup, false);

            holder = new ExpedienteHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ExpedienteHolder)convertView.getTag();
        }

        bindExpediente(holder, data.get(groupPosition), expanded);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    public void setData(List<Expediente> data) {
        this.data = data;
    }

    /**
     * Caches the child row's view lookups so rebinding a recycled row skips findViewById.
     */
    private static class CalificacionHolder {
        final View root;
        final TextView asignatura;
        final TextView nota;
        final TextView fechaTag;
        final TextView fechaDato;
        final TextView convocatoria;
        final View provisional;

        CalificacionHolder(View root) {
            this.root = root;

            asignatura = root.findViewById(R.id.row_calificacion_asignatura);
            nota = root.findViewById(R.id.row_calificacion_nota);
            fechaTag = root.findViewById(R.id.row_calificacion_fecha_tag);
            fechaDato = root.findViewById(R.id.row_calificacion_fecha_dato);
            convocatoria = root.findViewById(R.id.row_calificacion_convocatoria_dato);
            provisional = root.findViewById(R.id.row_calificacion_provisional);
        }
    }

    /**
     * Caches the group row's view lookups, used the same way as CalificacionHolder.
     */
    private static class ExpedienteHolder {
        final View root;
        final TextView plan;
        final TextView descripcion;
        final TextView creditos;
        final ProgressBar progreso;

        ExpedienteHolder(View root) {
            this.root = root;

            plan = root.findViewById(R.id.row_expediente_plan);
            descripcion = root.findViewById(R.id.row_expediente_descripcion);
            creditos = root.findViewById(R.id.row_expediente_creditos);
            progreso = root.findViewById(R.id.row_expediente_progreso);
        }
    }
}
