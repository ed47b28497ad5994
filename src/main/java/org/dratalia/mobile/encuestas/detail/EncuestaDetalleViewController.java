/*
 * Keeps the state of one survey being answered: init loads the questions and scales once from the
 * local database, the pager and question pages read questions from it, and send stores the answers
 * and hands the survey to the server client. Sending runs in two steps: a background task writes
 * the answers and reloads the complete survey, then on the main thread passes it to the client.
 * Results arrive as main-thread EventBus events; statusSend blocks overlapping sends, and
 * doneWithSuccess keeps a success that arrived while no view was attached.
 */
package org.dratalia.mobile.encuestas.detail;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.encuestas.model.EncuestaDetalle;
import org.dratalia.mobile.encuestas.model.Escala;
import org.dratalia.mobile.encuestas.model.Pregunta;
import org.dratalia.mobile.encuestas.model.PreguntaLibre;
import org.dratalia.mobile.encuestas.model.PreguntaTest;
import org.dratalia.mobile.encuestas.rest.EncuestasClient;
import org.dratalia.mobile.encuestas.rest.ServerEvents;
import org.dratalia.mobile.encuestas.sql.EncuestasDataController;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

public class EncuestaDetalleViewController extends BaseViewController<ResponderEncuestaView> {
    private static final String TAG = "EncuestaDetalleViewCont";

    /**
     * Owned by this controller and disposed in onRelease.
     */
    private final EncuestasDataController dataController;
    private final EncuestasClient client;
    private EncuestaCabecera cabecera;
    private List<Pregunta> preguntas;
    private Map<Integer, Escala> escalas;

    /**
     * STATUS_READY means no send in progress; any other value blocks a new send and shows the view
     * as busy.
     */
    private int statusSend;
    /**
     * Set only when a success event arrives while no view is attached; onViewAvailable reads it.
     */
    private boolean doneWithSuccess;

    EncuestaDetalleViewController(Context context) {
        super(context);
        this.dataController = new EncuestasDataController(context);
        this.client = new EncuestasClient(context);

        this.statusSend = STATUS_READY;
    }

    @Override
    protected void onRelease() {
        this.dataController.dispose();
    }

    @Override
    protected void onViewAvailable() {
        // Restores visible state when a view attaches: busy while a send is pending, otherwise a
        // success stored earlier.
        if (statusSend != STATUS_READY)
            this.view.setBusy(true);
        else if (doneWithSuccess) {
            this.view.doneWithSuccess();
        }
    }

    int getPageCount() {
        // Zero before init or with no questions, leaving the pager with only the finish page.
        return preguntas != null ? preguntas.size() : 0;
    }

    Pregunta getPregunta(int position) {
        return preguntas.get(position); //throws NPE if init() has not been called yet
    }

    /**
     * Retoma el estado anterior o delega la inicialización del controlador.
     *
     * @param cabecera Cabecera seleccionada
     */
    void init(EncuestaCabecera cabecera) {
        // Only the first call loads; later calls ignore the argument and keep the answers already
        // held in memory instead of reloading them.
        if (this.cabecera == null) {

            this.cabecera = cabecera;

            this.preguntas = dataController.getPreguntas(cabecera);
            // Scales are looked up by a question's dimension id in getEscala when test pages are
            // built.
            this.escalas = dataController.getEscala(cabecera.getIdEncuesta());
        }
    }

    private Escala getEscala(Integer id) {
        // Null for a null id or before scales load, so a test page can receive no scale.
        if (id != null && escalas != null) {
            return escalas.get(id);
        }
        return null;
    }

    /**
     * The page type follows the question subclass, and the list size is passed as the total shown
     * in the progress text; any other Pregunta subtype throws.
     */
    Fragment buildFragment(int position) {
        Pregunta p = preguntas.get(position);
        PreguntaFragment instance;
        if (p instanceof PreguntaLibre) {
            instance = PreguntaLibreFragment.getInstance(position, this.preguntas.size());
        } else
        if (p instanceof PreguntaTest) {
            instance = PreguntaTestFragment.getInstance(position, this.preguntas.size(),
                    getEscala(p.getId_dimension()));
        } else throw new IllegalArgumentException("unknown type: " + p);
        return instance;
    }

    void send(boolean finalizar) {
        // si no se ha comenzado el envio...
        if (this.statusSend == STATUS_READY) {
            // Marked started before validation so a second tap is ignored; reset below if
            // validation fails.
            this.statusSend = STATUS_SERVER_WAITING; //mark as started

            //si se quiere enviar la encuesta y quedan obligatorias por contestar
            if (finalizar && !comprobarPreguntas()) {
                this.statusSend = STATUS_READY; // no se envia nada
                view.preguntasSinContestar();
            // otro caso, indicar a la vista que se ha comenzado el envio
            } else {
                this.view.setBusy(true);
                sendOnBg(finalizar);
            }
        }
    }

    /**
     * Salvaguarda el estado de la encuesta, para enviarla al servidor o no.
     *
     * @param finalizar true para enviarla al servidor, false para continuar mas tarde
     */
    private void sendOnBg(boolean finalizar) {
        // The task gets the same question list, which holds the answers entered so far.
        SendTask task = new SendTask(getContext(), cabecera, preguntas, this.client, finalizar);
        task.execute();
    }


    /**
     * Informa que el envio de la encuesta ha salido satisfactoriamente.
     *
     * @param event Resultado del envio de la encuesta
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendSuccess(ServerEvents.EncuestaSendSuccessEvent event) {
        // Only a finishing send deletes the local survey; a plain save keeps it so it can be
        // continued.
        if (event.finish) {
            dataController.deleteEncuesta(event.encuesta);
        }

        this.statusSend = STATUS_READY; // reset

        ResponderEncuestaView v = this.view;
        if (v != null) {
            v.setBusy(false);
            v.doneWithSuccess();
        } else {
            // No view to notify, so the success is kept for onViewAvailable.
            this.doneWithSuccess = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendError(ServerEvents.EncuestaSendErrorEvent event) {
        // Resetting lets the user retry; with no view attached the error is only logged.
        this.statusSend = STATUS_READY;

        if (this.view != null) {
            this.view.setBusy(false);
            this.view.showErrorWithRetry(event.getErrorMessage());
        }

        Log.d(TAG, "onSendError: " + event.getErrorMessage());
    }

    /**
     * Comprueba que todas las preguntas obligatorias han sido contestadas.
     */
    private boolean comprobarPreguntas() {
        // No loaded questions counts as all answered.
        if (preguntas != null) {
            for (Pregunta p : preguntas) {
                if (p.isObligatoria() && !p.checkIsAnswered()) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    List<Pregunta> getPreguntasList() {
        return this.preguntas;
    }

    /**
     * Same test as comprobarPreguntas but without the null check, so it throws
     * NullPointerException if called before init.
     */
    boolean canFinish() {
        for (Pregunta p: this.preguntas)
            if (p.isObligatoria() && !p.checkIsAnswered())
                return false;
         return true;
    }

    /**
     * Static so it holds no reference to the controller, only to what it needs for one send.
     */
    private static class SendTask extends AsyncTask<Void, Void, EncuestaDetalle> {

        Context mContext;
        private final EncuestaCabecera cabecera;
        private final List<Pregunta> preguntas;
        private final boolean finalizar;
        EncuestasClient client;

        private SendTask(Context context, EncuestaCabecera cabecera, List<Pregunta> preguntas,
                         EncuestasClient client, boolean finalizar) {
            // The application context is kept instead of an activity context.
            this.mContext = context.getApplicationContext();
            this.cabecera = cabecera;
            this.preguntas = preguntas;
            this.client = client;
            this.finalizar = finalizar;
        }

        @Override
        protected EncuestaDetalle doInBackground(Void... params) {
            // A separate data controller is opened and disposed inside the background thread.
            EncuestasDataController dc = new EncuestasDataController(mContext);
            dc.insertarRespuestas(cabecera, preguntas);
            EncuestaDetalle encuestaDetalle =
                    dc.recuperarEncuestaCompleta(cabecera.getPrimaryKey());
            dc.dispose();
            return encuestaDetalle;
        }

        @Override
        protected void onPostExecute(EncuestaDetalle encuestaDetalle) {
            // Runs on the main thread; no result is returned here, and the controller learns the
            // outcome only from its subscribed success and error events.
            client.send(encuestaDetalle, finalizar);

            // clear references
            this.client = null;
            this.mContext = null;
        }
    }

}
