/*
 * Names the SQLite database, its schema version and the columns of three tables: survey headers,
 * their questions and the answers to those questions, each table with BaseColumns' _id. It also
 * holds string constants for survey kinds and question kinds.
 */
package org.dratalia.mobile.encuestas.sql;

import android.provider.BaseColumns;

public interface EncuestasContract {

    String DATABASE_NAME = "encuestas.db";
    int DATABASE_VERSION = 4;

    String TIPO_ENCUESTA_PROFESOR = "profesor";
    String TIPO_ENCUESTA_ASIGNATURA = "asignatura";
    String TIPO_ENCUESTA_PLAN = "plan";

    String TIPO_PREGUNTA_TEST = "test";
    String TIPO_PREGUNTA_LIBRE = "libre";

    interface Encuestas extends BaseColumns {
        String TABLE_NAME = "cabeceras";
        String ID_ENCUESTA = "id_encuesta";
        String TITULO = "titulo";
        String SUBTITULO_1 = "subtitulo_1";
        String SUBTITULO_2 = "subtitulo_2";
        String TIPO_ENCUESTA = "tipo_encuesta";
        String DISPONIBLE = "disponible";
        String CC_CUESTIONARIO = "cc_cuestionario";
        String CUESTIONARIO_ID = "cuestionario_id";
        /**
         * The column is named "empezada", which does not match the constant's name.
         */
        String EMPEZADA_WEB = "empezada";
    }

    interface Preguntas extends BaseColumns {
        String TABLE_NAME = "preguntas";
        /**
         * Qualified with the table name because every table here inherits the same "_id" column,
         * which would be ambiguous in a query that joins them.
         */
        String Q_ID = TABLE_NAME + "._id";
        String PREGUNTA_ID = "id_pregunta";
        String ENCUESTA_ID = "encuesta_id";
        String ENUNCIADO = "enunciado";
        String MULTISELECT = "multiselect";
        String OBLIGATORIA = "obligatoria";
        String TIPO = "tipo_pregunta";
        String ID_DIMENSION = "id_dimension";
        String DIM_ORDEN = "dim_orden";
        String ORDEN = "orden";
    }

    interface Respuestas extends BaseColumns {
        String TABLE_NAME = "respuestas";
        String Q_ID = TABLE_NAME + "._id";
        /**
         * The column is "pregunta", unlike Preguntas.PREGUNTA_ID, which is "id_pregunta".
         */
        String PREGUNTA_ID = "pregunta";
        String TEXTO = "texto";
        String SELECTED = "seleccionada";
        String ENCUESTA_ID = "encuesta";
        String POSICION = "posicion";
    }
}
