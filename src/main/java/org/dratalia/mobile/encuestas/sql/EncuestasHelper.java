/*
 * Manages the local SQLite store of surveys, where three tables hold survey headers, their
 * questions and the answers, and questions and answers point at their header row. Android calls
 * onConfigure before onCreate or onUpgrade, so foreign keys are on whenever the tables are built
 * or dropped. With them on, deleting a header cascades to its questions and answers. Any version
 * change, up or down, drops all three tables and rebuilds them empty, so stored rows do not
 * survive it.
 */
package org.dratalia.mobile.encuestas.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EncuestasHelper extends SQLiteOpenHelper {

    /**
     * Filled in with a table name through String.format, so "respuestas" gives DROP TABLE IF
     * EXISTS respuestas. IF EXISTS lets the rebuild run even when a table was never created.
     */
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS %s";

    /**
     * tipo_encuesta accepts only the three listed values or null, and any other value makes the
     * insert fail.
     */
    private static final String CREATE_ENCUESTAS = "CREATE TABLE cabeceras (" +
            "_id INTEGER PRIMARY KEY, " +
            "id_encuesta TEXT NOT NULL UNIQUE, " +
            "titulo TEXT, " +         // puede ser null
            "subtitulo_1 TEXT, " +   // null
            "subtitulo_2 TEXT, " +   // null
            "cc_cuestionario INTEGER, " + // null
            "cuestionario_id INTEGER, " +
            "empezada BOOLEAN, " +
            "disponible BOOLEAN, " +
            "tipo_encuesta TEXT CHECK (tipo_encuesta IN('profesor','asignatura','plan')))";
    private static final String CREATE_PREGUNTAS = "CREATE TABLE preguntas (" +
            "_id INTEGER PRIMARY KEY, " +
            "encuesta_id INTEGER NOT NULL, " +
            "id_pregunta INTEGER, " +         // puede ser null
            "id_dimension INTEGER, " +   // null
            "enunciado TEXT, " +   // null
            "orden INTEGER, " +   // null
            "dim_orden INTEGER, " + // null
            "obligatoria BOOLEAN, " +
            "multiselect BOOLEAN, " +
            "tipo_pregunta TEXT CHECK (tipo_pregunta IN ('libre','test')), " +
            "FOREIGN KEY (encuesta_id) REFERENCES cabeceras(_id) ON DELETE CASCADE)";
    private static final String CREATE_RESPUESTAS = "CREATE TABLE respuestas (" +
            "_id INTEGER PRIMARY KEY, " +
            "encuesta INTEGER NOT NULL, " +
            "pregunta INTEGER NOT NULL, " +
            "texto TEXT, " +   // null
            "posicion INTEGER, " +   // null
            "seleccionada BOOLEAN, " +
            "FOREIGN KEY (encuesta) REFERENCES cabeceras(_id) ON DELETE CASCADE," +

            "FOREIGN KEY (pregunta) REFERENCES  preguntas(_id) )";

    public EncuestasHelper(Context context) {
        super(context, EncuestasContract.DATABASE_NAME, null, EncuestasContract.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Creación de las tablas de la base de datos.
        sqLiteDatabase.execSQL(CREATE_ENCUESTAS);
        sqLiteDatabase.execSQL(CREATE_PREGUNTAS);
        sqLiteDatabase.execSQL(CREATE_RESPUESTAS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Tables are dropped from child to parent. respuestas refers to both other tables and
        // preguntas refers to cabeceras, so no dropped parent is left with rows still pointing at
        // it.
        sqLiteDatabase.execSQL(String.format(DROP_TABLE, "respuestas"));
        sqLiteDatabase.execSQL(String.format(DROP_TABLE, "preguntas"));
        sqLiteDatabase.execSQL(String.format(DROP_TABLE, "cabeceras"));
        onCreate(sqLiteDatabase);
        }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade: mismos efectos que Upgrade (se recrean las tablas)
        onUpgrade(db, newVersion, oldVersion);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // permitir claves foraneas
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public synchronized void close() {
        super.close();
    }
}
