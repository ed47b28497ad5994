/*
 * Declares the screen operations the conversation detail controller uses to show comments, control
 * input, block the screen during requests, open the edit and delete dialogs, and leave the screen.
 */
package org.dratalia.mobile.pizarra.conversacion.view;

import java.util.List;

import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

public interface ConversacionDetalleView extends BaseView {
    void setSubtitle(String subtitle);

    // Input
    void setInputEnabled(boolean enabled);

    void clearInput();

    // Data
    void setData(List<Comentario> mensajes, String tipo, int scrollTo, int
            offset);

    void showErrorWithRetry(String errorMsg);

    // Notice
    void showNotice(String notice);

    void block(String msg);

    void showNewMessages();

    void unblock();

    void showDeleteDialog(final Comentario item);

    void showEditDialog(final Comentario item);

    void exit();

}
