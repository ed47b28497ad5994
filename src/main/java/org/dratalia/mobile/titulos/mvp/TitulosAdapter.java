/*
 * Binds a list of Titulo records to rows of the titulo_row layout for a RecyclerView. setData
 * swaps in a new list and redraws every row. getItemCount reports zero until a list is set.
 * onCreateViewHolder inflates a row, and its holder looks up the eight text views once.
 * onBindViewHolder then fills them for each position: it fills the fixed title lines, hides or
 * shows the four optional fields, and gives the status code and its description a colour chosen by
 * that code.
 */
package org.dratalia.mobile.titulos.mvp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.dratalia.mobile.titulos.R;
import org.dratalia.mobile.titulos.UtilTitulos;
import org.dratalia.mobile.titulos.mvp.model.Titulo;

public class TitulosAdapter extends RecyclerView.Adapter<TitulosAdapter.TitulosViewHolder> {

    /**
     * Only one row layout and one view type exist, so every row holder has the same set of views.
     */
    private static final int rowLayoutRes = R.layout.titulo_row;

    /**
     * This is the caller's own list reference, not a copy. It is null until setData is first
     * called.
     */
    private List<Titulo> titulos;

    @Override
    public int getItemCount() {
        // The null check lets RecyclerView ask for the count before any data arrives. With a count
        // of zero, onBindViewHolder is never reached, so it needs no null check of its own.
        return titulos != null ? titulos.size() : 0;
    }

    @Override
    public void onBindViewHolder(TitulosViewHolder holder, int position) {
        // RecyclerView only passes positions from 0 to getItemCount() - 1.
        final Titulo titulo = titulos.get(position);
        final Context context = holder.itemView.getContext();

        // Titulo data.
        holder.desTituloView.setText(titulo.getDesTitulo());
        // The code line is built from both codTitulo and tipoTitulo. The context is passed so the
        // helper can read resources.
        holder.codTituloView.setText(UtilTitulos.formatearTipoTitulo(context, titulo.getCodTitulo(), titulo.getTipoTitulo()));

        // Optional fields, hidden when empty.
        if (UtilTitulos.nullOrEmpty(titulo.getEspecialidad())) {
            // Visibility is set in both branches because holders are recycled. A view hidden for
            // an earlier item must be made visible again here, or it would stay hidden.
            holder.especialidadView.setVisibility(View.GONE);
        } else {
            holder.especialidadView.setVisibility(View.VISIBLE);
            holder.especialidadView.setText(titulo.getEspecialidad());
        }
        if (UtilTitulos.nullOrEmpty(titulo.getCodEstudioMEC())) {
            holder.codEstudioMECView.setVisibility(View.GONE);
        } else {
            holder.codEstudioMECView.setVisibility(View.VISIBLE);
            // The value is inserted into a localized label through a format argument of the string
            // resource.
            holder.codEstudioMECView.setText(context.getString(R.string.codMECLabel, titulo.getCodEstudioMEC()));
        }
        if (UtilTitulos.nullOrEmpty(titulo.getCodEstudio())) {
            holder.codEstudioView.setVisibility(View.GONE);
        } else {
            holder.codEstudioView.setVisibility(View.VISIBLE);
            holder.codEstudioView.setText(context.getString(R.string.codEstudioLabel, titulo.getCodEstudio()));
        }
        if (UtilTitulos.nullOrEmpty(titulo.getIdExpediente())) {
            holder.idExpedienteView.setVisibility(View.GONE);
        } else {
            holder.idExpedienteView.setVisibility(View.VISIBLE);
            holder.idExpedienteView.setText(context.getString(R.string.idExpedienteLabel, titulo.getIdExpediente()));
        }

        // Estado solicitud.
        holder.codSituacionView.setText(titulo.getCodSituacionSolicitud());
        // Color estado.
        final ColorStateList csl = ColorStateList.valueOf(ContextCompat.getColor(context, UtilTitulos.getColorEstado(titulo.getCodSituacionSolicitud())));
        // The status code picks a colour resource, which is wrapped as a single-colour
        // ColorStateList. That one colour tints the code view's background and colours both the
        // code text and the description text.
        ViewCompat.setBackgroundTintList(holder.codSituacionView, csl);
        holder.codSituacionView.setTextColor(csl);
        holder.descSituacionView.setText(titulo.getDescSituacionSolicitud());
        holder.descSituacionView.setTextColor(csl);
    }

    @Override
    public TitulosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still lets the row's layout params be resolved.
        return new TitulosViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(rowLayoutRes, parent, false));
    }

    /**
     * Keeps the list by reference. notifyDataSetChanged rebinds every visible row with no diffing,
     * so changes the caller makes to this list later only show after another call.
     */
    public void setData(List<Titulo> datos) {
        this.titulos = datos;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row, not on every bind.
     */
    static class TitulosViewHolder extends RecyclerView.ViewHolder {

        final TextView codTituloView;
        final TextView desTituloView;
        final TextView idExpedienteView;
        final TextView especialidadView;
        final TextView codEstudioMECView;
        final TextView codEstudioView;
        final TextView codSituacionView;
        final TextView descSituacionView;

        TitulosViewHolder(View itemView) {
            super(itemView);

            codTituloView = itemView.findViewById(R.id.codTitulo);
            desTituloView = itemView.findViewById(R.id.desTitulo);
            idExpedienteView = itemView.findViewById(R.id.idExpediente);
            especialidadView = itemView.findViewById(R.id.especialidad);
            codEstudioMECView = itemView.findViewById(R.id.codEstudioMEC);
            codEstudioView = itemView.findViewById(R.id.codEstudio);
            codSituacionView = itemView.findViewById(R.id.codSituacion);
            descSituacionView = itemView.findViewById(R.id.descSituacion);
        }
    }

}
