/*
 * Shows each Conversacion as a row of the pizarra_conversacion layout in a RecyclerView, through
 * the getHolder and bindHolder hooks of PizarraGenericAdapter. The constructor tints the
 * information and warning icons once, and every row reuses them. bindHolder reads the selection
 * state from the inherited selectionDelegate and the conversation's first comment. From these it
 * fills the date, the sender, the type icon, the unescaped text, and either the unread marker or
 * the selection mark. ViewHolder looks up the row's views once, so each bind only sets values on
 * them.
 */
package org.dratalia.mobile.pizarra.conversaciones.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.agrupaciones.view.PizarraGenericAdapter;
import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.utils.UtilPizarra;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

/**
 * Adapter de la lista de Conversaciones
 */
public class ConversacionesAdapter extends PizarraGenericAdapter<Conversacion, ConversacionesAdapter.ViewHolder> {

    /**
     * Amber-tinted icon, used for every conversation whose type is not the information code.
     */
    private final Drawable warnIcon;
    /**
     * Blue-tinted icon, used only when the type equals the information code, ignoring case.
     */
    private final Drawable infoIcon;

    /**
     * wrap plus mutate gives each icon its own drawable state, so the tint does not spread to
     * other drawables loaded from the same resource.
     */
    public ConversacionesAdapter(Context context) {
        // La misma "lógica", pero diferente icono según sea una conversación de 'Información' o 'Alerta'
        this.infoIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_info_black_24dp)).mutate();
        DrawableCompat.setTint(this.infoIcon, ContextCompat.getColor(context, R.color.md_blue_800));

        this.warnIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_warning_black_24dp)).mutate();
        DrawableCompat.setTint(this.warnIcon, ContextCompat.getColor(context, R.color.md_amber_800));
    }

    @Override
    public int getItemViewType(int i) {
        // Every row has the same layout id as its view type, so any recycled holder can bind any
        // conversation.
        return R.layout.pizarra_conversacion;
    }

    @Override
    public ViewHolder getHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindHolder(ViewHolder holder, int position, Conversacion conversacion) {
        // The selection flags are read once at the start of each bind and drive both the
        // long-click setup and the markers at the end.
        final boolean longClickable = selectionDelegate.isItemSelectable(conversacion, position);
        final boolean isSelecting = selectionDelegate.isSelecting();
        final boolean isSelected = selectionDelegate.isItemSelected(conversacion, position);

        Comentario primerComentario = conversacion.getPrimerComentario();
        String remitente = primerComentario.getNombreRemitente();
        StyleSpan bss = new StyleSpan(Typeface.ITALIC);

        // Only the sender's role decides the format: students show the bare name, everyone else
        // shows the name plus an italic role.
        boolean isAlumno = UtilPizarra.isStudent(primerComentario.getRolRemitente());

        holder.itemView.setLongClickable(longClickable);
        // A null listener clears the one a recycled row may still carry from a selectable item.
        // Passing this means the adapter itself handles long clicks.
        holder.itemView.setOnLongClickListener(longClickable ? this : null);

        // Dejamos visible/no visible, dependiendo si tenemos fecha válida para poner
        if (conversacion.getFechaUltimoComentario() <= 0) {
            // A date of zero or less counts as missing. Both branches set the visibility because a
            // recycled row may keep the state of its previous item.
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(UtilFormat.toDDMMYYYYHHMMString(conversacion.getFechaUltimoComentario(), holder.itemView.getContext(), true));
        }

        // formateamos de forma distinta dependiendo de si el remitente es alumno o no
        if (isAlumno) {
            holder.remitente.setText(remitente);
        } else {
            // al resto, -Nombre del remitente- (rol)
            String rol = holder.itemView.getContext().getString(UtilFormat.getDescripcionPerfil(primerComentario.getRolRemitente())).toLowerCase();
            // For example, sender "Ana" with role "Profesor" gives "Ana (profesor)", because the
            // role is lower-cased first.
            String name = String.format("%s (%s)", primerComentario.getNombreRemitente(), rol);
            SpannableStringBuilder sb = new SpannableStringBuilder(name);

            // With "Ana (profesor)" the span covers indexes 4 to 13, so it runs from the '(' up
            // to, but not including, the ')'.
            sb.setSpan(bss, name.indexOf('('), name.indexOf(')'), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            holder.remitente.setText(sb);
        }

        // equalsIgnoreCase returns false for a null type, so a conversation with no type also gets
        // the warning icon.
        holder.type.setImageDrawable(Conversacion.TIPO_CONVERSACION_INFORMACION
                .equalsIgnoreCase(conversacion.getTipoConversacion()) ? infoIcon : warnIcon);
        // ponemos la descripción (el texto del mensaje, sin escapes)
        holder.descripcion.setText(StringEscapeUtils.unescapeJava(primerComentario.getTexto()));

        // In selection mode the selection mark replaces the unread marker. INVISIBLE rather than
        // GONE keeps the row layout the same size in both modes.
        if (isSelecting) {
            holder.pendientes.setVisibility(View.INVISIBLE);
            holder.selected.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.selected.setVisibility(View.INVISIBLE);
            holder.pendientes.setVisibility(
                    conversacion.isMensajesSinLeer() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Holds the six views of one inflated row so that bindHolder does not repeat the findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView descripcion;
        final TextView pendientes;
        final TextView time;
        final ImageView type;
        final TextView remitente;
        final View selected;

        ViewHolder(View itemView) {
            super(itemView);

            descripcion = itemView.findViewById(R.id.desc);
            pendientes = itemView.findViewById(R.id.pendiente);
            time = itemView.findViewById(R.id.time);
            type = itemView.findViewById(R.id.icon_type);
            remitente = itemView.findViewById(R.id.conversacion_remitente);
            selected = itemView.findViewById(R.id.selection_mark);
        }
    }
}
