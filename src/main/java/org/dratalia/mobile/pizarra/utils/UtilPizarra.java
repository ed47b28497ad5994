package org.dratalia.mobile.pizarra.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.pizarra.pizarras.PizarraNotificationDetail;

/**
 * Utilidades del módulo de pizarras
 */
public final class UtilPizarra {

    private UtilPizarra() {
    }

    /**
     * Texts travel Java-escaped, and every screen runs unescapeJava before showing them, so the
     * text is escaped the same way before it is sent.
     *
     * @param text texto escrito por el usuario
     * @return texto listo para enviar
     */
    public static String prepareToSend(String text) {
        // Example: a line break becomes backslash-n and a double quote becomes backslash-quote. A
        // null text stays null.
        return StringEscapeUtils.escapeJava(text);
    }

    /**
     * Sets the subtitle of the host's action bar; it does nothing while the fragment has no
     * AppCompat host or the host has no action bar.
     *
     * @param fragment fragmento que cambia el subtítulo
     * @param subtitle subtítulo a mostrar
     */
    public static void setFragmentSubtitle(Fragment fragment, String subtitle) {
        // getActivity is null once the fragment is detached. instanceof is false for null, so that
        // case is skipped as well.
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setSubtitle(subtitle);
            }
        }
    }

    /**
     * Role codes as in UtilFormat.getDescripcionPerfil: "p"/"t" teacher and "d" delegate; any
     * other code, and null, counts as a student.
     *
     * @param rol rol del remitente
     * @return true si el rol es de alumno
     */
    public static boolean isStudent(String rol) {
        // Case is ignored, so "P" counts as a teacher. An empty string counts as a student.
        return rol == null || !("p".equalsIgnoreCase(rol) || "t".equalsIgnoreCase(rol)
                || "d".equalsIgnoreCase(rol));
    }

    /**
     * True when every comment of the list comes from the sender of item, so nobody else has
     * replied yet.
     *
     * @param item comentario de referencia
     * @param all  comentarios de la conversación
     * @return true si todos los comentarios son del mismo remitente
     */
    public static boolean sameSender(Comentario item, List<Comentario> all) {
        // item must not be null. A null or empty list gives true.
        String sender = item.getIdRemitente();
        if (all != null) {
            for (Comentario comentario : all) {
                // A null sender matches only comments whose sender is also null, so null is
                // compared like any other id.
                if (sender == null ? comentario.getIdRemitente() != null
                        : !sender.equals(comentario.getIdRemitente())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Body of a notification: the sender of the fetched comment and its unescaped text.
     *
     * @param detail  datos resueltos de la notificación
     * @param context contexto
     * @return el cuerpo, o null si no se obtuvo el comentario
     */
    public static String parseForNotification(PizarraNotificationDetail detail, Context context) {
        Comentario comentario = detail != null ? detail.getComentario() : null;
        if (comentario == null) {
            return null;
        }
        // Undoes prepareToSend, so a sent line break shows as a line break again.
        String texto = StringEscapeUtils.unescapeJava(comentario.getTexto());
        // Without a sender name the text goes alone and gets no "null: " prefix.
        if (comentario.getNombreRemitente() == null) {
            return texto;
        }
        return comentario.getNombreRemitente() + ": " + texto;
    }
}
