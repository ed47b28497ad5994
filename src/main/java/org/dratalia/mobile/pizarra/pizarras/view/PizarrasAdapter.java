/*
 * Binds each Pizarra to a list row showing its name and either an unread-conversation badge or a
 * selection mark. bindHolder asks the inherited selectionDelegate three things for each row:
 * whether it may be selected, whether selection mode is on, and whether it is selected. Those
 * answers set the long-click wiring and which indicator is visible. Every position uses the same
 * view type, so rows are recycled interchangeably.
 */
package org.dratalia.mobile.pizarra.pizarras.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.agrupaciones.view.PizarraGenericAdapter;
import org.dratalia.mobile.pizarra.entity.Pizarra;

public class PizarrasAdapter extends PizarraGenericAdapter<Pizarra, PizarrasAdapter.ViewHolder>{

    /**
     * The single view type is the row layout's resource id, returned for every position.
     */
    private static final int VIEW_TYPE_PIZARRA = R.layout.pizarra_row_generic;

    /**
     * Caches the row's three child views so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        final TextView descripcion;
        final TextView pendientes;
        final View selectionMark;

        ViewHolder(final View itemView) {
            super(itemView);
            descripcion = itemView.findViewById(R.id.desc);
            pendientes = itemView.findViewById(R.id.pendiente);
            selectionMark = itemView.findViewById(R.id.selection_mark);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_PIZARRA;
    }

    @Override
    public ViewHolder getHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindHolder(final ViewHolder holder, final int position, final Pizarra pizarra) {
        // The long-click listener is set to null for rows that can't be selected, so a recycled
        // row never keeps the listener from an item bound earlier.
        final boolean longClickable = selectionDelegate.isItemSelectable(pizarra, position);
        final boolean isSelecting = selectionDelegate.isSelecting();
        final boolean isSelected = selectionDelegate.isItemSelected(pizarra, position);
        final int pendiente = pizarra.getConversacionesSinLeer();
        holder.itemView.setLongClickable(longClickable);
        holder.itemView.setOnLongClickListener(!longClickable ? null : this);
        holder.descripcion.setText(pizarra.getNombre());

        // In selection mode the badge is removed (GONE), and the mark only toggles between VISIBLE
        // and INVISIBLE, so its space stays reserved and rows don't shift as they are ticked.
        if(isSelecting){
            holder.pendientes.setVisibility(View.GONE);
            holder.selectionMark.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }else {
            holder.selectionMark.setVisibility(View.GONE);
            // The count is capped for display: 7 shows "7" and 150 shows "99+". Zero or a negative
            // count hides the badge (INVISIBLE) but keeps its space.
            if (pendiente > 0) {
                holder.pendientes.setVisibility(View.VISIBLE);
                holder.pendientes.setText(pendiente > 99 ? "99+" : String.valueOf(pendiente));
            } else {
                holder.pendientes.setVisibility(View.INVISIBLE);
            }
        }
    }
}
