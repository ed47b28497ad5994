package org.dratalia.mobile.pizarra.conversaciones.view;

import java.util.List;

import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

/**
 * Contract between the conversation list presenter and its screen. The implementation decides
 * threading and lifecycle.
 */
public interface ConversacionesView extends BaseView {

    /**
     * Setea los datos de la lista
     *
     * @param data datos para mostrar
     */
    void setData(List<Conversacion> data);

    /**
     * Muestra/oculta el indicador de progreso principal
     *
     * @param show para saber si mostrar u ocultar el indicador
     */
    void setBusy(boolean show);

    /**
     * Refrescamos el item concreto que nos pasen de la lista
     *
     * @param position posición del item a refrescar
     */
    void refreshItem(int position);

    /**
     * Se muestra el error pasado por parámetro
     *
     * @param msg mensaje de error a mostrar
     */
    void showError(String msg);

    /**
     * Se muestra el mensaje por parámetro
     *
     * @param msg mensaje a mostrar
     */
    void showMsg(String msg);

    /**
     * Se cambia el subtítulo de la vista
     *
     * @param subtitle subtitulo que mostrar
     */
    void setSubtitle(String subtitle);

    /**
     * Muestra la pestaña donde escribir una nueva publicación
     */
    void showCompose();

    /**
     * Muestra una pantalla bloqueante con {@code msg} como mensaje informativo
     *
     * @param msg mensaje informativo
     */
     void block(String msg);

    /**
     * Desbloquea la pantalla si estaba bloqueada
     */
     void unblock();

    /**
     * Salta a la pantalla de la conversación {@code conversacion}
     *
     * @param conversacion conversación con que saltaremos a la pantalla de la conversación
     */
     void transitionTo(Conversacion conversacion);

    /**
     * Muestra un mensaje de error bloqueante con el mensaje {@code msg}, y ofreciendo la
     * opción de reintentar de nuevo el proceso de envío de información
     *
     * @param msg mensaje informativo
     */
     void errorSendInfoWithRetry(String msg);

    /**
     * Muestra un mensaje de error bloqueante con el mensaje {@code msg}, y ofreciendo la
     * opción de reintentar de nuevo el proceso de obtención de información
     *
     * @param msg mensaje informativo
     */
    void errorGetInfoWithRetry(String msg);

    /**
     * Refresca la ventana actual notificando cambios en los datos
     */
    void refreshCurrentView();

    /**
     * Muestra/oculta el botón de "Nueva conversación" en la cabecera de la pantalla
     *
     * @param visible {@code true} si mostramos la opción. False para lo contrario
     */
    void setPostVisibility(boolean visible);

    /**
     * Muestra u oculta las opciones del menú al seleccionar varios ítems
     *
     * @param visible      true si las queremos visibles, false para ocultar
     * @param aviSelected  true si es posible enviar avisos, false en caso contrario
     */
    void setOptMenuVisibility(boolean visible, boolean aviSelected);
}
