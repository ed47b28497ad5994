/*
 * Groups the event types that EncuestasClient passes to execute, one success class and one error
 * class per survey call. Each success event is typed by the response class its call returns. Every
 * event except the two list events and the detail error event also keeps the request arguments, so
 * a receiver can match a result to the survey it asked about.
 */
package org.dratalia.mobile.encuestas.rest;

import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.encuestas.model.EncuestaDetalle;
import org.dratalia.mobile.encuestas.model.EncuestaId;
import org.dratalia.mobile.encuestas.model.server.EncuestaDetailResponse;
import org.dratalia.mobile.encuestas.model.server.EncuestasListResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class ServerEvents {

        public static class EncuestasListSuccessEvent extends ServerSuccessEvent<EncuestasListResponse> {

        }


        public static class EncuestasListErrorEvent extends ServerErrorEvent {

        }

        /**
         * Holds the survey id and both questionnaire numbers exactly as passed to requestDetail;
         * none of them is checked for null.
         */
        public static class EncuestasDetailSuccessEvent extends ServerSuccessEvent<EncuestaDetailResponse> {
            public final EncuestaId id;
            public final Integer ccCuestionario;
            public final Integer cuestionarioId;
            public EncuestasDetailSuccessEvent(EncuestaId id, Integer ccCuestionario, Integer cuestionarioId) {
                this.id = id;
                this.ccCuestionario = ccCuestionario;
                this.cuestionarioId = cuestionarioId;
            }
        }


        public static class EncuestasDetailErrorEvent extends ServerErrorEvent {
            public EncuestasDetailErrorEvent() {}
        }

        /**
         * Receives the EncuestaDetalle given to send, held through the EncuestaCabecera type. The
         * error event keeps it as an EncuestaDetalle, and the flag is named finish here but
         * finalizar there.
         */
        public static class EncuestaSendSuccessEvent extends ServerSuccessEvent<SigdroidResponse> {
            public final EncuestaCabecera encuesta;
            public final boolean finish;

            public EncuestaSendSuccessEvent(EncuestaCabecera encuesta, boolean finish) {
                this.encuesta = encuesta;
                this.finish = finish;
            }
        }

        public static class EncuestaSendErrorEvent extends ServerErrorEvent {
            public final EncuestaDetalle detalle;
            public final boolean finalizar;

            public EncuestaSendErrorEvent(EncuestaDetalle detalle,
                                          boolean finalizar) {
                this.detalle = detalle;
                this.finalizar = finalizar;
            }
        }

    /**
     * Both delete-teacher events keep the header that was posted, so either outcome can be tied to
     * its survey.
     */
    public static class EliminarEncuestaSuccessEvent extends ServerSuccessEvent<SigdroidResponse> {
        public final EncuestaCabecera cabecera;

        public EliminarEncuestaSuccessEvent(EncuestaCabecera cabecera) {
            this.cabecera = cabecera;
        }
    }

    public static class EliminarEncuestaErrorEvent extends ServerErrorEvent {
        public final EncuestaCabecera cabecera;

        public EliminarEncuestaErrorEvent(EncuestaCabecera cabecera) {
            this.cabecera = cabecera;
        }
    }
}
