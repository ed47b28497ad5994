/*
 * Shows one notice passed in as a serialized argument. The title and body are converted from HTML
 * with their links made clickable, and the date is formatted. A notice not yet read is flagged
 * read on the object in onCreateView. That state is written to the database in onResume, through a
 * helper opened there and closed in onDetach. The close control hands off to the activity's back
 * handling.
 */
package org.dratalia.mobile.avisos.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.text.util.LinkifyCompat;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;

import org.dratalia.mobile.avisos.R;
import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.avisos.sql.AvisosDataHelper;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

public class DetailFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = "DetailFragment";
    private static final String ARG_KEY_AVISO = "avisos.args.aviso";
    private Aviso toUpdate;
    private AvisosDataHelper data;

    /**
     * The notice travels in the arguments bundle, which Android keeps when the fragment is
     * re-created. onCreateView casts it back to Aviso, so target must be an Aviso.
     */
    public static DetailFragment getInstance(Serializable target)
    {
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_AVISO, target);

        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.avisos_detail_fragment, container, false);

        Bundle args = this.getArguments();
        // A missing notice leaves the text fields as inflated, but the close control is still
        // wired.
        Aviso aviso = (Aviso) args.getSerializable(ARG_KEY_AVISO);
        if (aviso != null)
        {
            // Only a change of state is queued; a notice already read needs no write.
            if (aviso.getEstado() != Aviso.AVISO_ESTADO_LEIDO)
            {
                aviso.setEstado(Aviso.AVISO_ESTADO_LEIDO);
                this.toUpdate = aviso;
            }
            TextView titulo = v.findViewById(R.id.avisos_detail_titulo);
            titulo.setText(UtilFormat.htmlToSpanned(aviso.getTitulo()));
            LinkifyCompat.addLinks(titulo, Linkify.ALL);
            ((TextView) v.findViewById(R.id.avisos_detail_fecha)).setText(UtilFormat.toDDMMYYYYHHMMString
                    (aviso.getFecha(), v.getContext(), true));
            TextView body = v.findViewById(R.id.avisos_detail_body);
            body.setText(UtilFormat.htmlToSpanned(aviso.getCuerpo()));
            LinkifyCompat.addLinks(body, Linkify.ALL);
        }
        View close = v.findViewById(R.id.avisos_detail_close);
        close.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume: " + toUpdate);
        super.onResume();
        // toUpdate is cleared after the write, so later resumes do not write again.
        if (this.toUpdate != null)
        {
            // The helper is kept in a field so that onDetach can close it.
            this.data = new AvisosDataHelper(getContext());
            this.data.actualizarEstado(toUpdate);
            this.toUpdate = null;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if (this.data != null)
        {
            this.data.close();
            this.data = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Closing behaves exactly like the back key of the hosting activity.
        this.getActivity().onBackPressed();
    }

}
