/*
 * Shows one test-style pregunta as a list of answer choices, with a hint line and an optional
 * button that explains the escala. getInstance packs the arguments, doYourThing builds the views
 * and the RespuestaTestAdapter, and onResume fills them from the inherited pregunta and the
 * "escala" argument. The adapter toggles the selected flag on the pregunta's own RespuestaTest
 * objects, and getData hands that same list back to the caller. onClick opens the escala
 * description dialog, and it can only fire when onResume has made the info view visible.
 */
package org.dratalia.mobile.encuestas.detail;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.UtilEncuestas;
import org.dratalia.mobile.encuestas.model.Escala;
import org.dratalia.mobile.encuestas.model.PreguntaTest;
import org.dratalia.mobile.encuestas.model.RespuestaTest;

public class PreguntaTestFragment
        extends PreguntaFragment<PreguntaTest>
        implements View.OnClickListener {

    private static final String TAG = "PreguntaTestFragment";
    private RespuestaTestAdapter adapter;
    private TextView help;
    private Escala escala;

    private View info;

    /**
     * Stores position, total and escala under the keys "position", "total" and "escala"; this
     * class reads back only "escala", and it does so on every onResume.
     */
    public static PreguntaFragment getInstance(int position, int size, Escala escala) {
        final Bundle arg = new Bundle();
        arg.putInt("position", position);
        arg.putInt("total", size);
        arg.putSerializable("escala", escala);
        final PreguntaFragment<PreguntaTest> fragment = new PreguntaTestFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void doYourThing(ViewGroup container, LayoutInflater inflater) {
        // With a non-null root and no attach flag, inflate attaches the layout to container and
        // returns container itself, so the findViewById calls below search the whole container.
        final View v = inflater.inflate(R.layout.pregunta_test_inner, container);
        final RecyclerView list = v.findViewById(R.id.encuestas_respuesta_test_lista);
        help = v.findViewById(R.id.encuestas_pregunta_test_hint);
        info = v.findViewById(R.id.encuestas_respuesta_test_infoescala);
        list.setLayoutManager(new LinearLayoutManager(v.getContext()));
        adapter = new RespuestaTestAdapter(getContext());
        list.setAdapter(adapter);
    }

    /**
     * Shows the scale info button when the passed {@link Escala} does not fit the pregunta
     * but has a default description; the adapter only gets the {@link Escala} when it fits.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean escalaOk = false;
        if(getArguments() != null){
            escala = (Escala) getArguments().getSerializable("escala");
            escalaOk = UtilEncuestas.checkEscala(escala, pregunta);
        }
        // The info button shows only when an escala was passed, it fails checkEscala, and it has a
        // DESCRIPCION_DIMENSION text; onClick reads that text without a null check and relies on
        // this condition.
        if(escalaOk || escala == null || escala.getDescripciones().get(Escala.DESCRIPCION_DIMENSION) == null) {
            info.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.VISIBLE);
            info.setOnClickListener(this);
        }
        // The adapter keeps this very list, so taps change the selection on the pregunta's
        // respuestas, and the escala is passed only when it fits.
        adapter.setData(pregunta.getRespuestas(),
                pregunta.isPermiteMultiselect(),
                escalaOk ? escala : null);
        final int text;
        // Picks one of four hints from multiselect versus single choice and required versus
        // optional.
        if (pregunta.isPermiteMultiselect()) {
            if (pregunta.isObligatoria()) {
                text = R.string.encuestas_multi_obligatoria;
            } else {
                text = R.string.encuestas_multi_opcional;
            }
        } else {
            if (pregunta.isObligatoria()) {
                text = R.string.mono_obligatoria;
            } else {
                text = R.string.mono_opcional;
            }
        }
        help.setText(text);
        Log.d(TAG, "onResume: " + pregunta.getRespuestas());
    }

    /**
     * Returns null until doYourThing has created the adapter.
     */
    public List<RespuestaTest> getData() {
        return adapter != null ? adapter.getData() : null;
    }

    @Override
    public void onClick(View v) {
        Spanned msg;

        // On API 24 and up the flag form of fromHtml is used, and older versions fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            msg = Html.fromHtml(escala.getDescripciones().get(Escala.DESCRIPCION_DIMENSION), Html.FROM_HTML_MODE_LEGACY);
        } else{
            msg = Html.fromHtml(escala.getDescripciones().get(Escala.DESCRIPCION_DIMENSION));
        }

        AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.titulo_info_escala)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMessage(msg).create();
        dialog.show();
    }
}
