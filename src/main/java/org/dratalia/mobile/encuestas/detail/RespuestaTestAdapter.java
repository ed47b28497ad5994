/*
 * Lists a pregunta's RespuestaTest choices as checkable cards, for either single or multiple
 * selection. setData replaces the list, the mode and the optional escala, then rebinds every row.
 * A click changes the selected flags on the items in that list, plays a pulse on the card, and
 * rebinds every row when the pulse ends so the check marks match the new state. When an escala is
 * set, each row's text adds the escala description for its valor.
 */
package org.dratalia.mobile.encuestas.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;

import java.util.List;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.model.Escala;
import org.dratalia.mobile.encuestas.model.RespuestaTest;

class RespuestaTestAdapter
    extends
        RecyclerView.Adapter<RespuestaTestAdapter.ViewHolder>
    implements
        View.OnClickListener
{
    private static final String TAG = "RespuestaTestAdapter";

    /**
     * The layout id also serves as the view type, so onCreateViewHolder inflates viewType
     * directly.
     */
    private static final int VIEW_TYPE_RESPUESTA_TEST = R.layout.respuesta_test;

    private boolean multiselect;

    private List<RespuestaTest> data;
    private Drawable checkDrawable;
    private final Animation clickAnimation;
    private Escala escala;

    RespuestaTestAdapter(Context context){
        // A single Animation object is shared by every row, and its end triggers the full rebind
        // that shows the new selection.
        clickAnimation = AnimationUtils.loadAnimation(context, R.anim.encuestas_inverse_pulse);
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Rebind once the click animation ends so the new selection shows.
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Item ids come from getPrimaryKey, so the keys must be unique within a list.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getPrimaryKey();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_RESPUESTA_TEST;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // Built once and then reused; mutate keeps the accent tint from changing other uses of the
        // same drawable resource.
        if(checkDrawable == null){
            checkDrawable = DrawableCompat.wrap(
                    ContextCompat.getDrawable(context, R.drawable.ic_check_circle_black_18dp).mutate());
            DrawableCompat.setTint(checkDrawable, ContextCompat.getColor(context, R.color.colorAccent));
        }
        final View v = LayoutInflater.from(context)
                .inflate(viewType, parent, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RespuestaTest item = data.get(position);
        // The tag lets onClick get the holder back from the clicked view.
        holder.itemView.setTag(holder);
        final String infoEscala;
        // A row whose valor is a key in the escala descriptions shows "valor - description"; any
        // other row shows the valor alone.
        if(escala != null && escala.getDescripciones().containsKey(item.getValor())) {
             infoEscala = item.getValor() + " - " + escala.getDescripciones().get(item.getValor());
        }else {
            infoEscala = item.getValor();
        }
        holder.text.setText(infoEscala);
        holder.text.setChecked(item.isSelected());
        holder.text.setCheckMarkDrawable(item.isSelected()? checkDrawable : null);
        holder.text.setTypeface(null, item.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        holder.text.setLines(2);
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData is called, or when it is given null.
        return data != null ? data.size() : 0;
    }

    public List<RespuestaTest> getData() {
        return data;
    }

    void setData(List<RespuestaTest> data, boolean multiselect, Escala escala){
        this.multiselect = multiselect;
        this.data = data;
        this.escala = escala;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        // getAdapterPosition is negative while the holder has no valid position; the selection is
        // then left alone, but the pulse still plays.
        final int position = holder.getAdapterPosition();
        if(position >= 0){
            final RespuestaTest item = data.get(position);
            // The new value comes from the check state on screen, so a tap toggles. In
            // single-select mode every item is cleared first: with A selected, a tap on B leaves
            // only B selected, and a second tap on A leaves nothing selected.
            boolean newValue = !holder.text.isChecked();
            if(!multiselect){
                for(RespuestaTest respuestaTest : data){
                    respuestaTest.setSelected(false);
                }
            }
            item.setSelected(newValue);
        }
        // Clears any pulse still running on this card so the shared animation restarts from the
        // beginning.
        holder.itemView.clearAnimation();
        holder.itemView.startAnimation(clickAnimation);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        final CardView card;
        final CheckedTextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // The root view of the respuesta_test layout is cast to a CardView, so that root must
            // be a CardView.
            card = (CardView) itemView;
            text = itemView.findViewById(R.id.encuestas_respuesta_test_respuesta);
        }
    }
}
