/*
 * Callbacks the controller uses to report unanswered required preguntas, success, errors and busy
 * state.
 */
package org.dratalia.mobile.encuestas.detail;

import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

interface ResponderEncuestaView extends BaseView {

    void preguntasSinContestar();

    void doneWithSuccess();

    void showErrorWithRetry(String error);

    void setBusy(boolean busy);

}
