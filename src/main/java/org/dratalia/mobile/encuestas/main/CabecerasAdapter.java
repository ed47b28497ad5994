/*
 * Flattens a map from survey type to survey headers into RecyclerView rows, with one header row
 * per type followed by one row per survey of that type. setData rebuilds the flat viewData list.
 * getItemViewType picks a layout resource id for each row, and onCreateViewHolder inflates that id
 * and wraps it in the matching holder. Each row's root view, and on teacher rows the delete
 * button, carries the row's EncuestaCabecera as its tag. The single onClick reads that tag back
 * and passes it to the Callback as open or delete, depending on which view id was clicked.
 */
package org.dratalia.mobile.encuestas.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.UtilEncuestas;
import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.encuestas.sql.EncuestasContract;

class CabecerasAdapter extends RecyclerView.Adapter<CabecerasAdapter.BaseViewHolder> implements View.OnClickListener {

    /**
     * The view type constants are layout resource ids, so onCreateViewHolder passes viewType
     * straight to inflate.
     */
    private final static int VIEW_TYPE_NORMAL = R.layout.encuestas_row_encuesta_normal;
    private final static int VIEW_TYPE_TEACHER = R.layout.encuestas_row_encuesta_profesor;
    private final static int VIEW_TYPE_HEADER = R.layout.encuestas_row_tipo_encuesta;

    private final Context context;
    /**
     * Read once from a boolean resource; it decides whether teacher rows show their delete button
     * and listen on it.
     */
    private final boolean deleteEnabled;
    /**
     * Flat rows in display order; null until setData receives a non-null map, and getItemCount
     * counts null as zero rows.
     */
    private List<CabeceraItemView> viewData;
    /**
     * Kept exactly as passed, so getData returns null until a map has been set.
     */
    private Map<String, List<EncuestaCabecera>> data;
    private Callback callback;

    CabecerasAdapter(Context context) {
        this.context = context;
        deleteEnabled = context.getResources().getBoolean(R.bool.encuestas_delete_teacher_enabled);
    }

    /**
     * Passing null clears the list; notifyDataSetChanged redraws every row, with no per-item
     * animation.
     */
    public void setData(Map<String, List<EncuestaCabecera>> cabeceras) {
        data = cabeceras;
        viewData = cabeceras != null ? build(cabeceras) : null;
        notifyDataSetChanged();
    }

    /**
     * Row order follows the map's key iteration order. Example: {A:[a1,a2], B:[b1]} becomes header
     * A, a1, a2, header B, b1. A type whose list is empty still gets its header row.
     */
    private List<CabeceraItemView> build(Map<String, List<EncuestaCabecera>> cabeceras) {
        List<CabeceraItemView> items = new ArrayList<>();
        for (String tipo : cabeceras.keySet()) {
            //add tipo encuesta header
            CabeceraItemView header = new CabeceraItemView();
            header.text = UtilEncuestas.nameForType(tipo, context);
            items.add(header);
            //then all encuestas of that type
            List<EncuestaCabecera> list = cabeceras.get(tipo);
            for (EncuestaCabecera encuestaCabecera : list) {
                CabeceraItemView item = new CabeceraItemView();
                item.cabecera = encuestaCabecera;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Header rows are the ones with no cabecera. Survey rows whose type equals
     * TIPO_ENCUESTA_PROFESOR use the teacher layout, and all other survey rows use the normal one.
     */
    @Override
    public int getItemViewType(int position) {
        CabeceraItemView item = viewData.get(position);
        return item.cabecera == null ? VIEW_TYPE_HEADER /*header*/ :
                item.cabecera.getTipo().equals(EncuestasContract.TIPO_ENCUESTA_PROFESOR) ? VIEW_TYPE_TEACHER : VIEW_TYPE_NORMAL;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every inflated root gets the adapter as its click listener, header rows included;
        // onClick only acts on the two view ids it checks.
        View normalView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        normalView.setOnClickListener(this);
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_HEADER) {
            viewHolder = new HeaderViewHolder(normalView);
        } else if (viewType == VIEW_TYPE_NORMAL) {
            viewHolder = new EncuestaViewHolder(normalView);
        } else if (viewType == VIEW_TYPE_TEACHER) {
            EncuestaProfesorViewHolder profesorVH = new EncuestaProfesorViewHolder(normalView);
            // With deletion disabled, the button is GONE so it takes no space, and it gets no
            // listener.
            profesorVH.delete.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
            if (deleteEnabled) profesorVH.delete.setOnClickListener(this);
            viewHolder = profesorVH;
        } else {
            throw new IllegalArgumentException("unknown view type: " + viewType);
        }
        // All three holder classes extend BaseViewHolder, so this cast holds.
        return (BaseViewHolder) viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        CabeceraItemView item = viewData.get(position);
        // Header rows store a null tag here.
        holder.itemView.setTag(item.cabecera);

        // EncuestaProfesorViewHolder passes this first check because it extends
        // EncuestaViewHolder. EncuestaViewHolder also extends HeaderViewHolder, so the survey
        // check must come before the header check.
        if (holder instanceof EncuestaViewHolder) {
            bind((EncuestaViewHolder) holder, item);
        } else if (holder instanceof HeaderViewHolder) {
            bind((HeaderViewHolder) holder, item);
        }

        // Teacher rows also tag the delete button, so onClick can read the survey straight from
        // the button.
        if (holder instanceof EncuestaProfesorViewHolder) {
            EncuestaProfesorViewHolder profVh = (EncuestaProfesorViewHolder) holder;
            profVh.delete.setTag(item.cabecera);
        }
    }

    private void bind(EncuestaViewHolder holder, CabeceraItemView item) {
        holder.cabecera = item.cabecera;
        holder.texto.setText(item.cabecera.getTitulo());
        holder.subtitulo1.setText(item.cabecera.getSubtitulo1());
        holder.subtitulo2.setText(item.cabecera.getSubtitulo2());
        // A null getEmpezadaEnWeb counts as not started. INVISIBLE keeps the indicator's space, so
        // the row layout does not shift.
        holder.empezada.setVisibility(item.cabecera.getEmpezadaEnWeb() != null &&
                item.cabecera.getEmpezadaEnWeb() ? View.VISIBLE : View.INVISIBLE);
    }

    private void bind(HeaderViewHolder holder, CabeceraItemView item) {
        holder.texto.setText(item.text);
    }

    @Override
    public int getItemCount() {
        return viewData != null ? viewData.size() : 0;
    }

    @Override
    public void onClick(View view) {
        // The tag is set in onBindViewHolder before the row can be clicked.
        EncuestaCabecera cabecera = (EncuestaCabecera) view.getTag();
        if (view.getId() == R.id.encuestas_row_eliminar_profesor) {
            if (callback != null) callback.delete(cabecera);
        } else if (view.getId() == R.id.encuestas_row_clickable) {
            if (callback != null) callback.open(cabecera);
        }
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void open(EncuestaCabecera cabecera);

        void delete(EncuestaCabecera cabecera);
    }

    public Map<String, List<EncuestaCabecera>> getData() {
        return data;
    }

    /**
     * One flat row: a header sets only text, and a survey row sets only cabecera.
     */
    private static class CabeceraItemView {
        EncuestaCabecera cabecera;
        String text;
    }

    /**
     * Every row layout supplies its title TextView under the same id.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        final TextView texto;

        BaseViewHolder(View itemView) {
            super(itemView);
            this.texto = itemView.findViewById(R.id.encuestas_row_encuestas_texto);
        }
    }

    static class HeaderViewHolder extends BaseViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class EncuestaViewHolder extends HeaderViewHolder {
        final TextView subtitulo1;
        final TextView subtitulo2;
        final View empezada;
        EncuestaCabecera cabecera;

        EncuestaViewHolder(View itemView) {
            super(itemView);
            this.subtitulo1 = itemView.findViewById(R.id.encuestas_row_encuestas_sub1);
            this.subtitulo2 = itemView.findViewById(R.id.encuestas_row_encuestas_sub2);
            this.empezada = itemView.findViewById(R.id.encuestas_row_empezada);
        }
    }

    private static class EncuestaProfesorViewHolder extends EncuestaViewHolder {
        final View delete;

        EncuestaProfesorViewHolder(View itemView) {
            super(itemView);
            this.delete = itemView.findViewById(R.id.encuestas_row_eliminar_profesor);
        }
    }
}
