/*
 * Defines the events that report each pizarra server operation, with one success class and one
 * error class per operation. Success classes extend ServerSuccessEvent. Write operations type it
 * with SigdroidResponse, and reads type it with a specific response class. Error classes extend
 * ServerErrorEvent. Except for the Agrupaciones pair, every event copies the request's arguments
 * into public final fields set once in its constructor, so a receiver can tell which board,
 * conversation or message an outcome belongs to.
 */
package org.dratalia.mobile.pizarra.rest;

import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.entity.GetNovedadesConversacionResponse;
import org.dratalia.mobile.pizarra.entity.Pizarra;
import org.dratalia.mobile.pizarra.entity.server.GetAgrupacionesResponse;
import org.dratalia.mobile.pizarra.entity.server.GetConversacionesResponse;
import org.dratalia.mobile.pizarra.entity.server.GetDetalleConversacionResponse;
import org.dratalia.mobile.pizarra.entity.server.GetPizarrasResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class PizarraServerEvents {

    /**
     * Reports a successful read or unread marking: read holds the requested state and ids holds
     * the affected conversations as one String. Because setReadStatus takes a Set<Integer>,
     * whoever builds the event must first turn that set into text.
     */
    public static class MarcarConversacionesSuccessEvent extends
            ServerSuccessEvent<SigdroidResponse> {
        public final Pizarra parent;
        public final String ids;
        public final boolean read;

        public MarcarConversacionesSuccessEvent(Pizarra parent, String ids, boolean read) {
            this.parent = parent;
            this.ids = ids;
            this.read = read;
        }
    }

    /**
     * Mirrors the success event field for field, so a receiver learns which conversations and
     * which read state the failed request targeted.
     */
    public static class MarcarConversacionesErrorEvent extends ServerErrorEvent {
        public final Pizarra parent;
        public final String ids;
        public final boolean read;

        public MarcarConversacionesErrorEvent(Pizarra parent, String ids, boolean read) {
            this.parent = parent;
            this.ids = ids;
            this.read = read;
        }
    }

    /**
     * Carries the Conversacion object itself rather than an id, the same argument
     * eliminarConversacion takes, so a receiver can remove that instance from what it shows.
     */
    public static class EliminarConversacionSuccessEvent extends
            ServerSuccessEvent<SigdroidResponse> {
        public final Conversacion conversacion;

        public EliminarConversacionSuccessEvent(Conversacion conversacion) {
            super();
            this.conversacion = conversacion;
        }
    }

    /**
     * Returns the same Conversacion on failure so a receiver can keep showing it.
     */
    public static class EliminarConversacionErrorEvent extends ServerErrorEvent {
        public final Conversacion conversacion;

        public EliminarConversacionErrorEvent(Conversacion conversacion) {
            this.conversacion = conversacion;
        }
    }

    /**
     * Holds the original Comentario next to newText, matching the editComentario arguments, so a
     * receiver has both the edited message and the text it now carries.
     */
    public static class EditarMensajeSuccessEvent extends ServerSuccessEvent<SigdroidResponse> {
        public final Conversacion parent;
        public final Comentario original;
        public final String newText;

        public EditarMensajeSuccessEvent(Conversacion parent, Comentario original, String newText) {
            super();
            this.parent = parent;
            this.original = original;
            this.newText = newText;
        }
    }

    /**
     * Carries the same three values as the success event, which lets a receiver keep the original
     * text and report which edit failed.
     */
    public static class EditarMensajeErrorEvent extends ServerErrorEvent {
        public final Conversacion parent;
        public final Comentario original;
        public final String newText;

        public EditarMensajeErrorEvent(Conversacion parent, Comentario original, String newText) {
            this.parent = parent;
            this.original = original;
            this.newText = newText;
        }
    }

    /**
     * Names both the parent Conversacion and the Comentario, as delete does, so the message can be
     * found and removed inside the right conversation.
     */
    public static class EliminarMensajeSuccessEvent extends ServerSuccessEvent<SigdroidResponse> {
        public final Conversacion parent;
        public final Comentario comentario;

        public EliminarMensajeSuccessEvent(Conversacion parent, Comentario comentario) {
            super();
            this.parent = parent;
            this.comentario = comentario;
        }
    }

    public static class EliminarMensajeErrorEvent extends ServerErrorEvent {
        public final Conversacion parent;
        public final Comentario comentario;

        public EliminarMensajeErrorEvent(Conversacion parent, Comentario comentario) {
            this.parent = parent;
            this.comentario = comentario;
        }
    }

    /**
     * Identifies the conversation by the int ids that sendMessageToConv receives and keeps the
     * message text, so a receiver can match the outcome to what it sent.
     */
    public static class EnviarMensajeSuccessEvent extends ServerSuccessEvent<SigdroidResponse> {
        public final int idPizarra;
        public final int idConversacion;
        public final String message;

        public EnviarMensajeSuccessEvent(int idPizarra, int idConversacion, String message) {
            super();
            this.idPizarra = idPizarra;
            this.idConversacion = idConversacion;
            this.message = message;
        }
    }

    /**
     * Keeps the unsent message text so a receiver can show it again.
     */
    public static class EnviarMensajeErrorEvent extends ServerErrorEvent {
        public final int idPizarra;
        public final int idConversacion;
        public final String message;

        public EnviarMensajeErrorEvent(int idPizarra, int idConversacion, String message) {
            this.idPizarra = idPizarra;
            this.idConversacion = idConversacion;
            this.message = message;
        }
    }

    /**
     * Only the two ids are recorded; the generic parameter fixes GetDetalleConversacionResponse as
     * the response type this event wraps.
     */
    public static class RecuperarConversacionSuccessEvent extends
            ServerSuccessEvent<GetDetalleConversacionResponse> {
        public final int idPizarra;
        public final int idConversacion;

        public RecuperarConversacionSuccessEvent(int idPizarra, int idConversacion) {
            super();
            this.idPizarra = idPizarra;
            this.idConversacion = idConversacion;
        }
    }

    public static class RecuperarConversacionErrorEvent extends ServerErrorEvent {
        public final int idPizarra;
        public final int idConversacion;

        public RecuperarConversacionErrorEvent(int idPizarra, int idConversacion) {
            this.idPizarra = idPizarra;
            this.idConversacion = idConversacion;
        }
    }

    /**
     * Stores the idPizarra array reference as given, not a copy, so later changes to that array by
     * the sender show through this final field; the four values match the sendMessage arguments.
     */
    public static class IniciarConversacionSuccessEvent extends
            ServerSuccessEvent<SigdroidResponse> {
        public final String[] idPizarra;
        public final String type;
        public final String message;
        public final String senderTag;


        public IniciarConversacionSuccessEvent(String[] idPizarra, String type, String message,
                                               String senderTag) {
            this.idPizarra = idPizarra;
            this.type = type;
            this.message = message;
            this.senderTag = senderTag;
        }
    }

    /**
     * Same four values as the success event, so a failed start can be traced to its boards, text
     * and senderTag.
     */
    public static class IniciarConversacionErrorEvent extends ServerErrorEvent {
        public final String[] idPizarra;
        public final String type;
        public final String message;
        public final String senderTag;


        public IniciarConversacionErrorEvent(String[] idPizarra, String type, String message,
                                             String senderTag) {
            this.idPizarra = idPizarra;
            this.type = type;
            this.message = message;
            this.senderTag = senderTag;
        }
    }

    /**
     * Keeps both ids because getConversaciones is keyed by grouping and board; comparing them with
     * the list on screen lets a receiver ignore a result for a board it has left.
     */
    public static class ConversacionesSuccessEvent extends
            ServerSuccessEvent<GetConversacionesResponse> {

        public final int idAgrupacion;
        public final int idPizarra;

        public ConversacionesSuccessEvent(int idAgrupacion, int idPizarra) {
            super();
            this.idAgrupacion = idAgrupacion;
            this.idPizarra = idPizarra;
        }

    }

    public static class ConversacionesErrorEvent extends ServerErrorEvent {
        public final int idAgrupacion;
        public final int idPizarra;

        public ConversacionesErrorEvent(int idAgrupacion, int idPizarra) {
            super();
            this.idAgrupacion = idAgrupacion;
            this.idPizarra = idPizarra;
        }
    }

    public static class PizarrasSuccessEvent extends ServerSuccessEvent<GetPizarrasResponse> {
        public final int idAgrupacion;

        public PizarrasSuccessEvent(int idAgrupacion) {
            super();
            this.idAgrupacion = idAgrupacion;
        }
    }

    public static class PizarrasErrorEvent extends ServerErrorEvent {
        public final int idAgrupacion;

        public PizarrasErrorEvent(int idAgrupacion) {
            super();
            this.idAgrupacion = idAgrupacion;
        }
    }

    /**
     * Has no fields because getAgrupaciones takes no arguments, so nothing tells one request from
     * another.
     */
    public static class AgrupacionesSuccessEvent extends ServerSuccessEvent<GetAgrupacionesResponse> {
        public AgrupacionesSuccessEvent() {
            super();
        }
    }

    public static class AgrupacionesErrorEvent extends ServerErrorEvent {
        public AgrupacionesErrorEvent() {
            super();
        }
    }

    //novedades en una conversación
    public static class RecuperarNovedadesSuccess
            extends ServerSuccessEvent<GetNovedadesConversacionResponse> {
        /**
         * lastReceived echoes the long given to requestNewMessages, so together with the two ids a
         * receiver can match this answer to the request it made.
         */
        public final int idPizarra;
        public final int idConversacion;
        public final long lastReceived;

        public RecuperarNovedadesSuccess(int idPizarra, int idConversacion, long lastReceived) {
            this.idPizarra = idPizarra;
            this.idConversacion = idConversacion;
            this.lastReceived = lastReceived;
        }
    }

    public static class RecuperarNovedadesError extends ServerErrorEvent {
        /**
         * Carries the same three values, letting a receiver retry from the same lastReceived.
         */
        public final int idPizarra;
        public final int idConversacion;
        public final long lastReceived;

        public RecuperarNovedadesError(int idPizarra, int idConversacion, long lastReceived) {
            this.idPizarra = idPizarra;
            this.idConversacion = idConversacion;
            this.lastReceived = lastReceived;
        }
    }

}
