/*
 * Question page for a free-text answer: an EditText whose every change is written straight into
 * the question's answer. The stored answer is restored in onResume before the listener is added,
 * and the listener is removed in onPause, so restoring text is not taken as an edit.
 */
package org.dratalia.mobile.encuestas.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.model.PreguntaLibre;

public class PreguntaLibreFragment extends PreguntaFragment<PreguntaLibre> implements TextWatcher {

    private static final String TAG = "PreguntaLibreFragment";
    private EditText input;

    public static PreguntaFragment getInstance(int position, int lastPosition) {
        Bundle b = new Bundle();
        b.putInt("position", position);
        // lastPosition is stored as "total", the number shown after the slash.
        b.putInt("total", lastPosition);
        PreguntaFragment<PreguntaLibre> fragment = new PreguntaLibreFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void doYourThing(ViewGroup container, LayoutInflater inflater) {
        // Inflated with container as root, so v is the container and the input is found inside it.
        View v = inflater.inflate(R.layout.pregunta_libre_inner, container);
        input = v.findViewById(R.id.encuestas_pregunta_libre_input_respuesta);
    }

    @Override
    public void onResume() {
        super.onResume();

        input.setText(pregunta.getRespuesta());
        // Added after setText so the restored text does not trigger onTextChanged.
        input.addTextChangedListener(this);

        input.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removed so the next resume does not stack a second listener on the same input.
        input.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change updates the question object directly; no other step saves the typed text.
        this.pregunta.setRespuesta(s.toString());
        Log.d(TAG, "onTextChanged: " + s);
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
