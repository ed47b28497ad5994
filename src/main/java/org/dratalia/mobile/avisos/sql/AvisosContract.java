/*
 * Names the SQLite database, its schema version and the avisos table columns; the _ID column from
 * BaseColumns holds the notice id.
 */
package org.dratalia.mobile.avisos.sql;

import android.provider.BaseColumns;

public interface AvisosContract {

    String DATABASE_NAME = "avisos.db";
    int DATABASE_VERSION = 1;

    interface Avisos extends BaseColumns{
        String TABLE_NAME = "avisos";
        String TITULO = "titulo";
        String CUERPO = "cuerpo";
        String ESTADO = "estado";
        String FECHA = "fecha";
        String ACTUALIZADO_SERVER = "actualizado";
    }

}
