package org.dratalia.mobile.sigmacore.tools;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.format.Formatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;

import org.dratalia.mobile.sigmacore.R;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.v2.DefaultCallback;

/**
 * Utilidad estática relacionada con el formato y presentación de la información al usuario.
 */
public class UtilFormat {
    /**
     * String por defecto para establecer la zona horaria sobre la que se realizan cálculos de fechas.
     */
    public static final String DEFAULT_TIMEZONE = "Europe/Madrid";

    /**
     * Provee una forma directa de compactar un array en un String. Para ello, cada elemento será
     * transformado de acuerdo con la implementación de {@link StringProducer} y serán separados
     * los elementos por el criterio establecido
     * @param separator Separador
     * @param list Array con los datos
     * @param translator Función de transformación
     * @param <E> Tipo de datos en la lista
     * @return String con los elementos del array separados por el criterio establecido y en la forma definida
     */
    public static <E> String arrayToString(String separator, E[] list, StringProducer<E> translator) {
        // A separator goes before every element except while the buffer is still empty. So
        // ["a","b"] with "," gives "a,b", an empty array gives "", and ["", "b"] gives "b" with no
        // leading comma.
        StringBuilder buffer = new StringBuilder();
        for (E elemento : list) {
            if (buffer.length() > 0) buffer.append(separator);
            buffer.append(translator.produceFrom(elemento));
        }

        return buffer.toString();
    }

    /**
     * Provee una forma directa de compactar una colección en un String. Para ello, cada elemento
     * será transformado de acuerdo con la implementación de {@link StringProducer} y serán separados
     * los elementos por el criterio establecido
     * @param separator Separador
     * @param list Colección con los datos
     * @param translator Función de transformación
     * @param <E> Tipo de datos en la colección
     * @return String con los elementos de la colección separados por el criterio establecido y en
     *         la forma definida
     */
    @NonNull
    public static <E> String collectionToString(String separator, Collection<E> list, @NonNull StringProducer<E> translator) {
        // Same joining rule as arrayToString, including the case where leading elements produce
        // empty strings.
        StringBuilder buffer = new StringBuilder();
        for (E elemento : list) {
            if (buffer.length() > 0) buffer.append(separator);
            buffer.append(translator.produceFrom(elemento));
        }

        return buffer.toString();
    }


    /**
     * Realiza una conversión entre un objeto de tipo long representando una hora en milisegundos
     * en el formato indicado.
     * @param mills Hora a convertir
     * @param format Formato para la {@link SimpleDateFormat} a utilizar
     * @param timezone TimeZone a utilizar para la conversión
     * @return String con la hora formateada
     */
    public static String format(long mills, String format, TimeZone timezone) {
        // Each call builds its own formatter, so no SimpleDateFormat state is shared between calls
        // or threads.
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // The given zone, not the device zone, sets the wall-clock fields. For example, 0 ms with
        // "HH:mm" under Europe/Madrid gives "01:00".
        dateFormat.setTimeZone(timezone);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mills);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Obtiene una referencia a una cadena tipificada con una descripción amigable de un perfil.
     * @param perfil Nombre del perfil
     * @return Referencia a la descripción
     */
    @StringRes
    public static int getDescripcionPerfil(String perfil) {
        // Matching ignores case, so "P" and "t" both map to profesor and "d" to delegado. Any
        // other value falls to alumno, and a null perfil throws NullPointerException.
        switch (perfil.toLowerCase()) {
            case "p":
            case "t":
                // profesor
                return R.string.academicmobile_core_desc_perfil_profesor;
            case "d":
                // delegado
                return R.string.academicmobile_core_desc_perfil_delegado;
            case "a":
            case "s":
            default:
                return R.string.academicmobile_core_desc_perfil_alumno;
        }
    }

    /**
     * Provee una interfaz a través de la cual traducir cualquier tipo de datos a String.
     * @param <E> Tipo de datos sobre el que trabaja
     */
    public interface StringProducer<E> {
        @NonNull
        String produceFrom(E object);
    }

    /**
     * Obtiene la zona horaria configurada para la aplicación.
     * @param context Contexto
     * @return TimeZone del servidor
     */
    public static TimeZone getServerTimeZone(Context context) {
        PreferencesWrapper wrapper = new PreferencesWrapper(context);
        // Uses DEFAULT_TIMEZONE when no preference is stored. TimeZone.getTimeZone returns GMT for
        // an ID it does not recognise.
        return TimeZone.getTimeZone(wrapper.getString(PreferencesWrapper.PREFERENCE_KEY_SERVER_TIMEZONE, DEFAULT_TIMEZONE));
    }

    /**
     * Convierte un texto de tipo HTML a {@link android.text.Spanned}.
     * @param html Cadena con el texto HTML
     * @return Cadena con formato
     */
    @SuppressWarnings("deprecation")
    public static CharSequence htmlToSpanned(String html) {
        // The two-argument form with legacy mode exists only from N onward. Older releases use the
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Obtiene un mensaje legible para parsear un error ocurrido en una llamada entre la
     * aplicación y el servidor.
     * @param ctx Contexto
     * @param response Evento derivado del error ocurrido
     * @param defaultMessage Mensaje por defecto en caso de no haber mensaje específico.
     * @return String con el mensaje
     */
    public static String parse(Context ctx, ServerErrorEvent response, String defaultMessage) {
        if (response != null) {
            // Any HTTP code other than 200 is reported as no server, whatever the body says. A 200
            // uses the server text only when it carries an error code and the text is non-null. A
            // null response returns defaultMessage unchanged.
            if (response.getHttpCode() != 200) {
                defaultMessage = ctx.getString(R.string.error_no_server);
            } else if (response.getErrorCode() != SigdroidResponse.ERROR_CODE_NO_ERROR && response.getErrorMessage() != null) {
                defaultMessage = response.getErrorMessage();
            }
        }

        return defaultMessage;
    }

    public static String parse(Context ctx, DefaultCallback.ServerErrorEvent response, String defaultMessage) {
        if (response != null) {
            // Same precedence for the v2 event: an unreached server wins first, then a non-null
            // server message on an error code.
            if (!response.isServerReached()) {
                defaultMessage = ctx.getString(R.string.error_no_server);
            } else if (response.getServerCode() != SigdroidResponse.ERROR_CODE_NO_ERROR && response.getServerMessage() != null) {
                defaultMessage = response.getServerMessage();
            }
        }

        return defaultMessage;
    }

    public static String sizeAsHumanReadable(Context ctx, Long size) {
        // A null size is shown as zero.
        return Formatter.formatShortFileSize(ctx, size == null ? 0 : size);
    }

    /**
     * serverTime picks the stored server zone, otherwise the device zone. The pattern is read from
     * string resources, as in the two methods below.
     */
    public static String toDDMMYYYYHHMMString(long timestamp, Context ctx, boolean serverTime) {
        return format(
            timestamp, ctx.getString(R.string.academicmobile_core_date_pattern_ddmmyyyyhhmm),
            serverTime ? UtilFormat.getServerTimeZone(ctx) : TimeZone.getDefault()
        );
    }

    public static String toDDMMYYYYString(long timestamp, Context ctx, boolean serverTime) {
        return format(
            timestamp, ctx.getString(R.string.academicmobile_core_date_pattern_ddmmyyyy),
            serverTime ? UtilFormat.getServerTimeZone(ctx) : TimeZone.getDefault()
        );
    }

    public static String toHHMM(Context ctx, long timestamp, boolean serverTime) {
        return UtilFormat.format(
            timestamp,
            ctx.getString(R.string.academicmobile_core_date_pattern_HHMM),
            serverTime ? UtilFormat.getServerTimeZone(ctx) : TimeZone.getDefault()
        );
    }

    /**
     * Adaptor para tipos String.
     */
    public static final class IdentityStringProducer implements StringProducer<String> {
        @NonNull
        @Override
        public String produceFrom(String object) {
            return object;
        }
    }
}
