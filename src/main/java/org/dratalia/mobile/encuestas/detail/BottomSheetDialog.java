/*
 * Bottom sheet that lists the survey's questions for quick navigation. Callers must call setData
 * before setCallback, because setCallback writes into the adapter that setData creates, and before
 * the sheet resumes, because onResume attaches that adapter to the list.
 */
package org.dratalia.mobile.encuestas.detail;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.model.Pregunta;

public class BottomSheetDialog extends BottomSheetDialogFragment {

    private RecyclerView navigationList;
    private ListPreguntasAdapter navAdapter;

    public BottomSheetDialog() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bs_dialog_fragment, container, false);
        // The inflated layout root is itself the RecyclerView; the cast depends on that.
        navigationList = (RecyclerView) v;
        return navigationList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Layout manager and adapter are set on every resume, so each resume binds whatever
        // adapter setData built last.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        navigationList.setLayoutManager(layoutManager);
        navigationList.setAdapter(navAdapter);
    }

    public void setData(List<Pregunta> data, int currentPosition) {
        // Each call replaces the adapter, dropping any callback set on the previous one, so
        // setCallback must follow.
        navAdapter = new ListPreguntasAdapter();
        navAdapter.setPreguntaList(data);
        navAdapter.setShowingQuestion(currentPosition);
    }

    public void setCallback(ListPreguntasAdapter.Callback callback) {
        // Throws NullPointerException if setData has not run yet.
        this.navAdapter.setCallback(callback);
    }
}
