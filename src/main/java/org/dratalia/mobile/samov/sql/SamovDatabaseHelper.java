/*
 * Creates and versions the local database described by SamovContract. On first open it builds the
 * expedientes, calificaciones and filters tables and seeds filters with a default row. Any version
 * change, up or down, drops the three tables and rebuilds them, so cached data never survives a
 * schema change. Foreign keys are enabled for every connection, so each grade must point at an
 * existing record.
 */
package org.dratalia.mobile.samov.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.dratalia.mobile.samov.model.SamovFilter;

public class SamovDatabaseHelper extends SQLiteOpenHelper {

    public SamovDatabaseHelper(Context context) {
        super(context, SamovContract.DATABASE_NAME, null, SamovContract.DATABASE_VERSION);
    }

    /**
     * Defaults are: no academic year selected, date ordering, descending direction, and all passed
     * and status values. insertOrThrow turns a failed insert into an SQLException instead of
     * silently leaving filters empty.
     */
    private void insertDefaultFilters(SQLiteDatabase db) {

        ContentValues values = new ContentValues();

        values.put(SamovContract.Filters.COLUMN_SELECTED_YEAR, SamovFilter.NO_ACADEMIC_YEAR);
        values.put(SamovContract.Filters.COLUMN_ORDER, SamovFilter.ORDER_DATE);
        values.put(SamovContract.Filters.COLUMN_ORDER_DIRECTION, SamovFilter.DESCENDING);
        values.put(SamovContract.Filters.COLUMN_PASSED, SamovFilter.PASSED_ALL);
        values.put(SamovContract.Filters.COLUMN_STATUS, SamovFilter.STATUS_ALL);

        db.insertOrThrow(SamovContract.Filters.TABLE_NAME, null, values);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign keys off per connection by default. onConfigure runs on each open
        // before onCreate or onUpgrade, so enforcement covers schema rebuilds as well as later
        // writes.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // _ID is the local row key, while id_expediente holds the server's record number. Its
        // UNIQUE constraint is what makes it a valid foreign key target for calificaciones.
        String CREATE_EXPEDIENTES_TABLE = "CREATE TABLE " + SamovContract.Expedientes.TABLE_NAME + " (" +
                SamovContract.Expedientes._ID + " INTEGER PRIMARY KEY, " +
                SamovContract.Expedientes.COLUMN_ID_EXPEDIENTE + " INTEGER NOT NULL UNIQUE, " +

                SamovContract.Expedientes.COLUMN_PLAN_DESC + " TEXT, " +
                SamovContract.Expedientes.COLUMN_CENTRO_DESC + " TEXT, " +
                SamovContract.Expedientes.COLUMN_ESTUDIO_DESC + " TEXT, " +

                SamovContract.Expedientes.COLUMN_CRED_SUPERADOS + " REAL, " +
                SamovContract.Expedientes.COLUMN_CRED_TOTALES + " REAL" +
                ")";

        // id_calificacion is UNIQUE, so inserting the same grade id twice fails unless a conflict
        // strategy is supplied. Dates are stored as REAL numbers, and BOOLEAN columns get SQLite
        // numeric affinity.
        String CREATE_CALIFICACIONES_TABLE = "CREATE TABLE " + SamovContract.Calificaciones.TABLE_NAME + " (" +
                SamovContract.Calificaciones._ID + " INTEGER PRIMARY KEY, " +
                // Datos principales de una calificación (Nombre de la asignatura, créditos y calificación)
                SamovContract.Calificaciones.COLUMN_ID_CALIFICACION + " TEXT NOT NULL UNIQUE, " +

                SamovContract.Calificaciones.COLUMN_TIPO_ASIGNATURA + " TEXT, " +

                SamovContract.Calificaciones.COLUMN_CREDITOS + " REAL, " +
                SamovContract.Calificaciones.COLUMN_ASIGNATURA + " TEXT, " +
                SamovContract.Calificaciones.COLUMN_ID_ASIGNATURA + " INTEGER, " +
                SamovContract.Calificaciones.COLUMN_CALIFICACION + " TEXT, " +
                SamovContract.Calificaciones.COLUMN_COD_CALIFICACION + " TEXT, " +

                SamovContract.Calificaciones.COLUMN_PRESENTA_EXAMEN + " BOOLEAN, " +
                SamovContract.Calificaciones.COLUMN_SUPERADA + " BOOLEAN, " +

                SamovContract.Calificaciones.COLUMN_FECHA_CALIFICACION + " REAL, " +
                SamovContract.Calificaciones.COLUMN_FECHA_REVISION + " REAL, " +

                SamovContract.Calificaciones.COLUMN_DESC_CONVOCATORIA + " TEXT, " +
                SamovContract.Calificaciones.COLUMN_NUM_CONVOCATORIA + " INTEGER, " +

                SamovContract.Calificaciones.COLUMN_NOTA + " REAL, " +

                SamovContract.Calificaciones.COLUMN_PROVISIONAL + " BOOLEAN, " +
                SamovContract.Calificaciones.COLUMN_LUGAR_REVISION + " TEXT, " +
                SamovContract.Calificaciones.COLUMN_HORA_REVISION + " TEXT, " +

                SamovContract.Calificaciones.COLUMN_ACADEMIC_YEAR + " TEXT, " +
                SamovContract.Calificaciones.COLUMN_ACADEMIC_YEAR_NUM + " INTEGER, " +

                SamovContract.Calificaciones.COLUMN_SEMESTRE + " INTEGER, " +

                SamovContract.Calificaciones.COLUMN_EXP + " INTEGER NOT NULL, " +
                "FOREIGN KEY (" + SamovContract.Calificaciones.COLUMN_EXP + ") REFERENCES " +
                SamovContract.Expedientes.TABLE_NAME + "(" + SamovContract.Expedientes.COLUMN_ID_EXPEDIENTE + ")" +
                ")";

        String CREATE_FILTERS_TABLE = "CREATE TABLE " + SamovContract.Filters.TABLE_NAME + " (" +
                SamovContract.Filters._ID + " INTEGER PRIMARY KEY, " +
                SamovContract.Filters.COLUMN_SELECTED_YEAR + " INTEGER, " +
                SamovContract.Filters.COLUMN_ORDER + " INTEGER, " +
                SamovContract.Filters.COLUMN_ORDER_DIRECTION + " BOOLEAN, " +
                SamovContract.Filters.COLUMN_PASSED + " INTEGER, " +
                SamovContract.Filters.COLUMN_STATUS + " INTEGER" +
                ")";

        db.execSQL(CREATE_EXPEDIENTES_TABLE);
        db.execSQL(CREATE_CALIFICACIONES_TABLE);
        db.execSQL(CREATE_FILTERS_TABLE);

        // SQLiteOpenHelper runs onCreate inside one transaction, so a failed seed insert also
        // rolls back the new tables.
        insertDefaultFilters(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, SQLiteOpenHelper throws on a downgrade. Since onUpgrade ignores
        // both version numbers, swapping them still gives the same full rebuild.
        onUpgrade(db, newVersion, oldVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Calificaciones is dropped first because, with foreign keys enforced, dropping
        // expedientes while child rows still reference it would fail.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", SamovContract.Calificaciones.TABLE_NAME));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", SamovContract.Expedientes.TABLE_NAME));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", SamovContract.Filters.TABLE_NAME));
        // The rebuild also reseeds the default filters row, resetting the user's filter choices.
        onCreate(db);
    }
}
