package org.dratalia.mobile.encuestas.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.sigmacore.tools.ClickRowAnimator;

/**
 * Last pager page with save and send actions; send is enabled only when all mandatory questions
 * are answered.
 */
public class FinalizarFragment extends Fragment implements View.OnClickListener, ClickRowAnimator.ClickHandler<Void> {

    private PreguntaFragment.PreguntaDataManager manager;
    private View guardar;
    private View hint;
    private View finalizar;

    private View sendTitle;
    private View sendText;

    private ClickRowAnimator<Void> mAnimator;
    private boolean lockClick;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_finalizar, container, false);

        guardar = v.findViewById(R.id.save_layout);
        guardar.setOnClickListener(this);
        finalizar = v.findViewById(R.id.layout_enviar);
        finalizar.setOnClickListener(this);
        hint = v.findViewById(R.id.encuestas_finalizar_error_obligatorias);
        sendTitle = v.findViewById(R.id.send_title);
        sendText = v.findViewById(R.id.desc_finalizar);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PreguntaDataManager or this cast throws.
        this.manager = (PreguntaFragment.PreguntaDataManager) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkFinish();
    }

    /**
     * The pager resumes this page while the page before it is still unanswered, so it is also
     * checked whenever it becomes the page shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            checkFinish();
        }
    }

    /**
     * Checked on every resume and every time the page is shown, so answers changed on other pages
     * are reflected.
     */
    private void checkFinish() {
        boolean canFinish = manager.canFinish();

        finalizar.setEnabled(canFinish);
        hint.setVisibility(canFinish ? View.GONE : View.VISIBLE);
        sendTitle.setAlpha(canFinish ? 1.f : .4f);
        sendText.setAlpha(canFinish ? 1.f : .4f);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.manager = null;
    }

    @Override
    public void onClick(View v) {
        // Ignores further taps until the animation finishes and performClick clears the lock.
        if (!lockClick) {
            this.lockClick = true;
            this.mAnimator = new ClickRowAnimator<Void>(v, null).start(this);
        }
    }

    @Override
    public void onPause() {
        // Cancelling avoids a click callback firing after the fragment has paused; the cancelled
        // tap is dropped, so the buttons take taps again.
        if (mAnimator != null)
            mAnimator.cancel();
        lockClick = false;
        super.onPause();
    }

    @Override
    public void performClick(@Nullable Void aVoid, @NonNull View view) {
        if (view.getId() == guardar.getId())
            manager.guardarEncuesta();
        else if (view.getId() == finalizar.getId())
            manager.finalizarEncuesta();

        mAnimator = null;
        // Released here, or in onPause when the animation is cancelled.
        lockClick = false;
    }
}
