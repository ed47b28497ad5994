/*
 * Lists every question in the navigation sheet, followed by one last row for sending. The last row
 * uses its own layout as view type and gets a null tag, which is how onClick tells it from
 * question rows. Clicks go to a Callback: navigate with the row's adapter position for a question,
 * toSend for the last row.
 */
package org.dratalia.mobile.encuestas.detail;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.model.Pregunta;

class ListPreguntasAdapter extends RecyclerView.Adapter<ListPreguntasAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * Layout resource IDs double as view types, so onCreateViewHolder inflates viewType directly.
     */
    private static int VIEW_TYPE_QUESTION = R.layout.encuestas_nav_pregunta;
    private static int VIEW_TYPE_SENT = R.layout.encuestas_nav_enviar;
    private List<Pregunta> preguntaList;
    private int showing;
    private Callback mCallback;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The last position is the send row, which takes no question data.
        if (position != getItemCount() - 1) {
            Pregunta p = preguntaList.get(position);
            // The holder is stored as the tag so onClick can read its position.
            holder.itemView.setTag(holder);
            // "*" marks mandatory questions, unanswered mandatory ones are bold, and the row equal
            // to showing uses the primary dark color. Example: a mandatory unanswered question at
            // the showing position shows "text *" in bold with that color.
            holder.text.setText(p.getEnunciado() + (p.isObligatoria() ? " *" : ""));
            holder.text.setTypeface(null, (p.isObligatoria() && !p.checkIsAnswered()) ? Typeface.BOLD : Typeface.NORMAL);
            int color = ContextCompat.getColor(holder.itemView.getContext(), position == showing ?
                    R.color.colorPrimaryDark : R.color.namely_black);
            holder.text.setTextColor(color);
        } else {
            // The null tag is what routes a click on this row to toSend.
            holder.itemView.setTag(null);
        }
    }

    /**
     * Read only during binding; no notify is issued, so it should be set before the list is shown.
     */
    void setShowingQuestion(int questionPosition) {
        this.showing = questionPosition;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? VIEW_TYPE_SENT : VIEW_TYPE_QUESTION;
    }

    @Override
    public int getItemCount() {
        // Always at least one row; with a null list only the send row appears.
        return (preguntaList != null ? preguntaList.size() : 0) + 1;
    }

    void setPreguntaList(List<Pregunta> preguntaList) {
        this.preguntaList = preguntaList;
    }

    @Override
    public void onClick(View v) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (mCallback != null) {
            if (viewHolder != null) {
                mCallback.navigate(viewHolder.getAdapterPosition());
            } else {
                mCallback.toSend();
            }
        }

    }

    void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public interface Callback {
        void navigate(int position);

        void toSend();
    }

    /**
     * The item layout root must be a TextView; the constructor casts it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView;
        }
    }
}
