/*
 * Shows a list of Citacion items as RecyclerView rows and reports taps to an ItemListener. Each
 * row view is tagged with its item when bound, so one adapter-wide click and long-click listener
 * can tell which item was touched. A short tap goes to itemAlmostSelected and a long press goes to
 * itemSelected. setCitaciones replaces the whole list, and a null list shows zero rows.
 */
package org.dratalia.mobile.citaciones.mvp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.dratalia.mobile.citaciones.R;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

class CitacionesAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    private static final int ROW_LAYOUT = R.layout.citacion_row;
    private final ItemListener listener;
    /**
     * Null until setCitaciones is first called; getItemCount then reports zero, so bindRowHolder
     * is not asked for a position in a null list.
     */
    private List<Citacion> citaciones;

    CitacionesAdapter(@NonNull ItemListener listener) {
        this.listener = listener;
    }

    public RowViewHolder createRowHolder(ViewGroup parent, int viewType) {
        // The view is inflated against parent to get its layout params, but not attached, because
        // RecyclerView adds the row itself.
        final View v = LayoutInflater.from(parent.getContext()).inflate(ROW_LAYOUT, parent, false);
        final RowViewHolder holder = new RowViewHolder(v);
        // The adapter is the listener for every row; the row's tag, set in bindRowHolder,
        // identifies the item.
        holder.itemView.setOnLongClickListener(this);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    public void setCitaciones(List<Citacion> citaciones) {
        this.citaciones = citaciones;
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public void bindRowHolder(final RowViewHolder holder, int position) {
        Citacion c = citaciones.get(position);
        Context context = holder.itemView.getContext();

        // Set on every bind because holders are reused for other positions; otherwise a tap could
        // report the item that was shown there before.
        holder.itemView.setTag(c);
        holder.centroText.setText(c.getCentro());
        holder.planText.setText(c.getPlan());

        // With fechaInicio null the line is GONE and takes no space. Visibility is reset in both
        // branches because a reused holder may have been hidden for an earlier item.
        if (c.getFechaInicio() != null) {
            holder.inicioText.setVisibility(View.VISIBLE);
            holder.inicioText.setText(context.getString(R.string.citaciones_inicio, UtilFormat.toDDMMYYYYHHMMString(c.getFechaInicio(), context, true)));
        } else {
            holder.inicioText.setVisibility(View.GONE);
        }

        if (c.getFechaFin() != null) {
            holder.finText.setVisibility(View.VISIBLE);
            holder.finText.setText(context.getString(R.string.citaciones_fin, UtilFormat.toDDMMYYYYHHMMString(c.getFechaFin(), context, true)));
        } else {
            holder.finText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return citaciones != null ? citaciones.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRowHolder((RowViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        listener.itemAlmostSelected((Citacion) v.getTag());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public boolean onLongClick(View v) {
        listener.itemSelected((Citacion) v.getTag());
        // Returning true consumes the long press, so onClick does not also fire when the finger is
        // lifted.
        return true;
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {

        final TextView centroText;
        final TextView inicioText;
        final TextView finText;
        final TextView planText;

        /**
         * The four lookups run once per holder, not on every bind.
         */
        RowViewHolder(View v) {
            super(v);
            centroText = v.findViewById(R.id.citacion_row_centro);
            planText = v.findViewById(R.id.citacion_row_plan);
            inicioText = v.findViewById(R.id.citacion_row_inicio);
            finText = v.findViewById(R.id.citacion_row_fin);
        }

    }

    interface ItemListener {

        /**
         * Advises that an item was tapped briefly, which may precede selecting it.
         */
        void itemAlmostSelected(Citacion c);

        /**
         * Advises that an item was selected, which normally means that the user pressed and
         * kept pressed an item.
         */
        void itemSelected(Citacion c);
    }
}
