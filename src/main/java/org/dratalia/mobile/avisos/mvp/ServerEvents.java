/*
 * Defines the event types posted on the event bus for notice requests: success and error events
 * for newer and older pages, and for the read and received marks. Read-mark events carry one
 * notice, a list or a bare id. The slots that are not used are null, and idAviso is -1 when no
 * single id applies. AvisosMainViewController subscribes to the page events and to both mark
 * successes. For read marks it checks aviso first and falls back to avisos.
 */
package org.dratalia.mobile.avisos.mvp;

import java.util.List;

import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.avisos.model.AvisoResponse;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;

public class ServerEvents
{
    public static final int TIPO_BUSQUEDA_TODOS = 1;
    public static final int TIPO_BUSQUEDA_NUEVOS = 3;
    public static final int TIPO_BUSQUEDA_ANTERIORES = 4;

    public static class SolicitarAvisosNuevosSuccess extends ServerSuccessEvent<AvisoResponse>
    {
    }

    public static class SolicitarAnterioresError extends ServerErrorEvent
    {
    }

    public static class SolicitarAvisosAnterioresSuccess extends ServerSuccessEvent<AvisoResponse>
    {
    }

    public static class SolicitarNuevosError extends ServerErrorEvent
    {
    }

    public static class MarcarLeidoError extends ServerErrorEvent
    {
        @Deprecated
        public final int idAviso;
        public final Aviso aviso;
        public final List<Aviso> avisos;

        @Deprecated
        public MarcarLeidoError(int idAviso)
        {
            this.idAviso = idAviso;
            this.aviso = null;
            this.avisos = null;
        }

        /**
         * aviso must not be null here, because its id is read directly, unlike in
         * MarcarLeidoSuccess(Aviso).
         */
        public MarcarLeidoError(Aviso aviso)
        {
            this.idAviso = aviso.getIdNotificacion();
            this.aviso = aviso;
            this.avisos = null;
        }

        public MarcarLeidoError(List<Aviso> avisos)
        {
            this.idAviso = -1;
            this.aviso = null;
            this.avisos = avisos;
        }
    }

    public static class MarcarLeidoSuccess extends ServerSuccessEvent<SigdroidResponse>
    {
        @Deprecated
        public final int idAviso;
        public final Aviso aviso;
        public final List<Aviso> avisos;

        @Deprecated
        public MarcarLeidoSuccess(int idAviso)
        {
            this.idAviso = idAviso;
            this.aviso = null;
            this.avisos = null;
        }

        public MarcarLeidoSuccess(Aviso aviso)
        {
            this.aviso = aviso;
            // A null notice gives idAviso -1, the same marker the list constructor uses.
            this.idAviso = aviso != null ? aviso.getIdNotificacion() : -1;
            this.avisos = null;
        }

        public MarcarLeidoSuccess(List<Aviso> avisos)
        {
            this.aviso = null;
            this.idAviso = -1;
            this.avisos = avisos;
        }
    }

    public static class MarcarRecibidoError extends ServerErrorEvent
    {
        final List<Aviso> ids;

        public MarcarRecibidoError(List<Aviso> ids)
        {
            this.ids = ids;
        }
    }

    public static class MarcarRecibidoSuccess extends ServerSuccessEvent<SigdroidResponse>
    {
        /**
         * The controller passes this list to marcarActualizado to flag the rows as received and
         * synced, and its log line handles a null list.
         */
        public final List<Aviso> ids;

        public MarcarRecibidoSuccess(List<Aviso> ids)
        {
            this.ids = ids;
        }
    }
}
