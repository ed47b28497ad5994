/*
 * RecyclerView adapter for the notice list, built on the shared infinite-scroll adapter, which
 * receives the data loader and a prefetch threshold. Rows show a bold title and a new marker
 * unless the notice is read, plus an optional date. A click first starts a row animation that is
 * given this adapter as its ClickHandler. Its performClick maps the row's adapter position to its
 * notice and hands both to the registered ClickCallback. The fragment also uses getItemAtPosition
 * and remove for swipe deletes.
 */
package org.dratalia.mobile.avisos.mvp;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.dratalia.mobile.avisos.R;
import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.sigmacore.tools.ClickRowAnimator;
import org.dratalia.mobile.sigmacore.tools.InfiniteScrollAdapter;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

class AvisosAdapter extends InfiniteScrollAdapter<Aviso, AvisosAdapter.ViewHolder>
        implements View.OnClickListener, ClickRowAnimator.ClickHandler<AvisosAdapter.ViewHolder> {

    private static final int AVISO_ROW = R.layout.aviso_row;
    private ClickCallback clickCallback;
    private final float defaultRowElevation;
    private final float clickedRowElevation;


    /**
     * Card elevations are read once as whole pixel sizes and handed to every click animation as
     * its resting and raised values.
     */
    AvisosAdapter(DataLoader dataLoader, int threshold, Context context) {
        super(dataLoader, threshold);
        defaultRowElevation = context.getResources().getDimensionPixelSize(R.dimen.sigma_core_default_card_elevation);
        clickedRowElevation = context.getResources().getDimensionPixelSize(R.dimen.sigma_core_default_card_click_elevation);
    }

    @Override
    protected void bind(ViewHolder holder, int position, Aviso data) {
        // The holder is stored as the row view's tag; onClick receives only the view and passes
        // ViewHolder.class to the animator.
        holder.itemView.setTag(holder);

        // Only estado 1 (read) counts as read; for 0 or -1 the title is bold, the new marker shows
        // and the read marker hides. INVISIBLE keeps the hidden marker's space, so the row layout
        // does not shift.
        boolean nuevo = data.getEstado() != Aviso.AVISO_ESTADO_LEIDO;
        holder.titulo.setText(UtilFormat.htmlToSpanned(data.getTitulo()));
        holder.titulo.setTypeface(null, nuevo ? Typeface.BOLD : Typeface.NORMAL);
        holder.nuevo.setVisibility(nuevo ? View.VISIBLE : View.INVISIBLE);
        holder.read.setVisibility(nuevo ? View.INVISIBLE : View.VISIBLE);
        // Because rows are recycled, visibility is set in both branches; a null or 0 date removes
        // the view with GONE, freeing its space.
        if (data.getFecha() != null && data.getFecha() != 0) {
            holder.fecha.setVisibility(View.VISIBLE);
            holder.fecha.setText(UtilFormat.toDDMMYYYYHHMMString(data.getFecha(), holder.fecha.getContext(), true));
        } else {

            holder.fecha.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getViewType(int position, Aviso data) {
        // The layout resource id doubles as the view type, so every row is the same kind.
        return AVISO_ROW;
    }

    @Override
    protected ViewHolder getViewHolder(int viewType, View view) {
        // The adapter is the click listener of every row view it creates.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    /**
     * This replaces the list reference and redraws all rows. remove later mutates this same list,
     * so the list passed in must support removal.
     */
    public void setData(List<Aviso> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        new ClickRowAnimator<>(v, ViewHolder.class, defaultRowElevation, clickedRowElevation).start(this);
    }

    @Override
    public void performClick(@Nullable ViewHolder item, @NonNull View view) {
        performClick(item);
    }

    private void performClick(RecyclerView.ViewHolder viewHolder) {
        if (clickCallback != null) {
            int position = viewHolder.getAdapterPosition();
            // getAdapterPosition returns -1 when the row has no current position, and the range
            // check also drops positions past the data size, so such clicks are ignored.
            if (position > -1 && position < data.size()) {
                clickCallback.onClick(data.get(position), position);
            }
        }
    }

    void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    Aviso getItemAtPosition(int adapterPosition) {
        // There is no bounds check; callers must pass a position inside the current data.
        return data.get(adapterPosition);
    }

    void remove(int adapterPosition) {
        // Removing and notifying one position animates just that row out; every later row's
        // position shifts down by one.
        data.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView titulo;
        final View read;
        final View nuevo;
        final TextView fecha;

        ViewHolder(View itemView) {
            super(itemView);
            titulo = itemView.findViewById(R.id.aviso_row_titulo);
            read = itemView.findViewById(R.id.aviso_row_leido);
            nuevo = itemView.findViewById(R.id.aviso_row_nuevo);
            fecha = itemView.findViewById(R.id.aviso_row_fecha);
        }
    }


    interface ClickCallback {
        void onClick(Aviso aviso, int position);
    }
}
