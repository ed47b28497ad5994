/*
 * Base page for one question in the survey pager. onCreate reads position and total from the
 * arguments, onCreateView inflates the shared layout and lets the subclass fill the inner
 * container through doYourThing, and onResume fetches the question from the host activity, which
 * must implement PreguntaDataManager, then shows its text, mandatory marker and progress.
 * Subclasses may use the protected question field only after calling super.onResume.
 */
package org.dratalia.mobile.encuestas.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.model.Pregunta;

public abstract class PreguntaFragment<PreguntaType extends Pregunta> extends Fragment {

    private static final String TAG = "PreguntaFragment";

    private TextView enunciado;

    private View obligatoria;

    /**
     * The host activity, cast in onAttach and cleared in onDetach.
     */
    protected PreguntaDataManager manager;
    private TextView progresoText;
    private int maxPosition;
    protected int position;
    protected PreguntaType pregunta;

    @Override
    public void onResume() {
        super.onResume();

        // Fetched again on every resume rather than saved in state; the unchecked cast requires
        // the host to return the subtype this page was built for at this position.
        this.pregunta = (PreguntaType) manager.getPregunta(this.position);
        enunciado.setText(pregunta.getEnunciado());
        // INVISIBLE keeps the marker's space, so the layout does not shift between questions.
        obligatoria.setVisibility(pregunta.isObligatoria() ? View.VISIBLE : View.INVISIBLE);
        // Example: position 0 with total 5 shows "1/5".
        progresoText.setText(String.format(Locale.getDefault(), "%d/%d",
                position + 1, maxPosition));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.manager = (PreguntaDataManager) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.manager = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments position and total stay 0.
        if (getArguments() != null) {
            Bundle args = getArguments();
            this.position = args.getInt("position");
            this.maxPosition = args.getInt("total");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pregunta, container, false);

        enunciado = v.findViewById(R.id.encuestas_pregunta_enunciado);
        obligatoria = v.findViewById(R.id.encuestas_cmp);
        progresoText = v.findViewById(R.id.encuestas_responder_progreso_text);

        doYourThing(v.findViewById(R.id.encuestas_responder_fragment_inner_container), inflater);

        return v;
    }

    public Pregunta getPregunta() {
        return pregunta;
    }

    /**
     * Subclasses add their answer widgets to container here; this runs in onCreateView, before the
     * question is loaded, so pregunta is not yet available.
     */
    protected abstract void doYourThing(ViewGroup container, LayoutInflater inflater);

    /**
     * Contract the host activity must fulfil for the question pages and the finish page.
     */
    interface PreguntaDataManager {
        Pregunta getPregunta(int position);
        void guardarEncuesta();
        void finalizarEncuesta();
        boolean canFinish();
    }

}
