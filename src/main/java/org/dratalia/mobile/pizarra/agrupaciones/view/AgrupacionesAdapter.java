package org.dratalia.mobile.pizarra.agrupaciones.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.entity.Agrupacion;

public class AgrupacionesAdapter extends PizarraGenericAdapter<Agrupacion, AgrupacionesAdapter.ViewHolder> {

    /**
     * The view type doubles as the layout to inflate, since the base adapter passes the view type
     * straight to the inflater.
     */
    private static final int VIEW_TYPE_AGR = R.layout.pizarra_row_generic;

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_AGR;
    }

    @Override
    public ViewHolder getHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindHolder(ViewHolder holder, int position, Agrupacion agrupacion) {
        holder.descripcion.setText(agrupacion.getDescripcion());
        int pendiente = agrupacion.getConversacionesSinLeer();
        if (pendiente > 0) {

            holder.pendientes.setVisibility(View.VISIBLE);
            // Counts above 99 are capped as "99+" to keep the badge short, e.g. 150 shows "99+".
            holder.pendientes.setText(pendiente > 99 ? "99+" : String.valueOf(pendiente));

        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the description width stays
            // the same on every row.
            holder.pendientes.setVisibility(View.INVISIBLE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView descripcion;
        final TextView pendientes;

        ViewHolder(View itemView) {
            super(itemView);
            descripcion = itemView.findViewById(R.id.desc);
            pendientes = itemView.findViewById(R.id.pendiente);
        }
    }

}
