/*
 * Names the SQLite database, its schema version, and every table and column that
 * SamovDatabaseHelper builds, so SQL strings and queries share one set of constants. Each nested
 * interface extends BaseColumns, which adds the _ID column name used as each table's primary key.
 */
package org.dratalia.mobile.samov.sql;

import android.provider.BaseColumns;

public interface SamovContract {
    /* Define database schema internals */
    String DATABASE_NAME = "samov.db";
    /**
     * Changing this value makes SamovDatabaseHelper drop and recreate all three tables on the next
     * open, discarding stored records, grades and filter settings.
     */
    int DATABASE_VERSION = 1;

    interface Expedientes extends BaseColumns {
        String TABLE_NAME = "expedientes";

        String COLUMN_ID_EXPEDIENTE = "id_expediente";
        String COLUMN_PLAN_DESC = "desc_plan";
        String COLUMN_CENTRO_DESC = "desc_centro";
        String COLUMN_ESTUDIO_DESC = "desc_estudio";

        String COLUMN_CRED_TOTALES = "creditos_totales";
        String COLUMN_CRED_SUPERADOS = "creditos_superados";
    }

    interface Calificaciones extends BaseColumns {
        String TABLE_NAME = "calificaciones";

        String COLUMN_ID_CALIFICACION = "id_calificacion";

        String COLUMN_TIPO_ASIGNATURA = "tipo_asignatura";
        String COLUMN_CREDITOS = "creditos";
        String COLUMN_ASIGNATURA = "asignatura";
        String COLUMN_ID_ASIGNATURA = "id_asignatura";
        String COLUMN_CALIFICACION = "calificacion";
        String COLUMN_COD_CALIFICACION = "cod_calificacion";

        String COLUMN_PRESENTA_EXAMEN = "presenta_examen";
        String COLUMN_SUPERADA = "superada";

        String COLUMN_FECHA_CALIFICACION = "fecha_calificacion";
        String COLUMN_FECHA_REVISION = "fecha_revision";

        String COLUMN_DESC_CONVOCATORIA = "desc_convocatoria";
        String COLUMN_NUM_CONVOCATORIA = "num_convocatoria";

        String COLUMN_NOTA = "nota";

        String COLUMN_PROVISIONAL = "provisional";
        String COLUMN_LUGAR_REVISION = "lugar_revision";
        String COLUMN_HORA_REVISION = "hora_revision";

        String COLUMN_SEMESTRE = "semestre";

        String COLUMN_ACADEMIC_YEAR = "desc_a_academico";
        String COLUMN_ACADEMIC_YEAR_NUM = "num_a_academic";

        /**
         * Holds the id_expediente of the owning expedientes row. The helper declares it NOT NULL
         * with a foreign key to that column, so a grade cannot be stored before its record.
         */
        String COLUMN_EXP = "id_exp";
    }

    /**
     * The helper inserts one row of default values here when the schema is created, and again
     * after every rebuild.
     */
    interface Filters extends BaseColumns {
        String TABLE_NAME = "filters";

        String COLUMN_SELECTED_YEAR = "selected_year";
        String COLUMN_ORDER = "sort_order";
        String COLUMN_ORDER_DIRECTION = "order_direction";
        String COLUMN_PASSED = "passed";
        String COLUMN_STATUS = "status";
    }
}
