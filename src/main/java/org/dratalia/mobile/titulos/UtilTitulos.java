package org.dratalia.mobile.titulos;

import android.content.Context;

/**
 * Representa una clase de utilidades para el módulo de Títulos.
 */
public class UtilTitulos {

    /**
     * Formatea los datos del título dependiendo de la cantidad de datos que esten rellenos.
     * Para esto se deben usar los strings para Títulos.
     *
     * @param codigoTitulo codigo del tipo de título
     * @param nombreTitulo nombre del tipo de título
     * @return titulo formateado, si ambos campos estan nulos, retorna {@code null}
     */
    public static String formatearTipoTitulo(Context context, String codigoTitulo, String nombreTitulo){

        // Picks one of three format strings by which field is present; only both being null gives
        // null.
        if (codigoTitulo == null && nombreTitulo == null) return null;
        else if (codigoTitulo == null) return context.getString(R.string.titulos_tipo_titulo_parcial, nombreTitulo);
        else if (nombreTitulo == null) return context.getString(R.string.titulos_cod_tipo_parcial, codigoTitulo);
        else return context.getString(R.string.titulos_tipo_cod_completo, codigoTitulo, nombreTitulo);

    }

    /**
     * Retorna un color en relación a la letra del estado.
     *  "D" : Disponible
     *  "RE": Recogido
     * Cualquier otra cosa retornará R.color.tituloOtros.
     * @param estado Letras del estado que se quiere determinar.
     * @return Color estado.
     */
    public static int getColorEstado(String estado){
        if (estado == null) return R.color.tituloOtros;

        // Comparison ignores case, so "d" and "re" also match; toUpperCase() uses the default
        // locale.
        switch (estado.toUpperCase()) {
            case "D":
                return R.color.tituloDisponible;
            case "RE":
                return R.color.tituloRecogido;
            default:
                return R.color.tituloOtros;
        }
    }

    /**
     * Determina si el contenido del string es nulo, vacio o contenga la palabra "null"
     * @param contenido String que se desea verificar
     * @return {@code true} si el string es nulo, vacio o "null", {@code false} de lo contrario
     */
    public static boolean nullOrEmpty(String contenido){
        // Trims before both checks, so whitespace-only text and " null " also count as empty.
        return contenido == null || contenido.trim().isEmpty() || contenido.trim().equalsIgnoreCase("NULL");
    }

}
