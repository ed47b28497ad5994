/*
 * Stores and reads grade records and the records that own them in a local SQLite database, and
 * keeps one saved filter. The database is opened for writing in the constructor, and every method
 * shares that one handle. Writes go through saveExpedientes. It saves each owning record and then
 * each of its grades. Each save runs in its own transaction: it tries an update by key and inserts
 * only when no row changed. Reads go through getExpedientes. It loads every owning row, then runs
 * one filtered and optionally ordered grade query per row. The shared handle is unusable once
 * close() or release() has run.
 */
package org.dratalia.mobile.samov;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.samov.model.Calificacion;
import org.dratalia.mobile.samov.model.Expediente;
import org.dratalia.mobile.samov.model.SamovFilter;
import org.dratalia.mobile.samov.sql.SamovContract;
import org.dratalia.mobile.samov.sql.SamovDatabaseHelper;

/**
 * Controlador de datos del módulo SAMOV.
 */
public class SamovDataController
{
    /**
     * Kept so that close() and release() can close the helper as well as the handle it produced.
     */
    private SamovDatabaseHelper databaseHelper;
    /**
     * The handle every query and write uses; set once in the constructor and set to null only by
     * close().
     */
    private SQLiteDatabase database;

    public SamovDataController(Context context)
    {
        //Obtenemos controlador de base de datos.
        databaseHelper = new SamovDatabaseHelper(context.getApplicationContext());
        // Opened once here and reused by every later call, so all reads and writes in this
        // controller go through the same connection.
        database = databaseHelper.getWritableDatabase();
    }

    /**
     * Carga todos los expedientes que haya insertados en la base de datos.
     * @return la lista de expedientes, vacía en caso de fallo.
     */
    private List<Expediente> loadExpedientes()
    {
        // Stays empty if the query throws, so getExpedientes has nothing to iterate over.
        List<Expediente> expedientes = new ArrayList<>();

        try
        {
            // select * brings back every column, so parseExpedientes can look up the columns it
            // needs by name.
            Cursor cursor = database.rawQuery("select * from expedientes", null);
            expedientes = parseExpedientes(cursor);
            cursor.close();
        }
        catch(SQLiteException e)
        {
            // The failure is only logged; the caller gets an empty list and cannot tell it apart
            // from an empty table.
            Log.e("SamovDataController", "getExpedientes: ", e);
        }

        return expedientes;
    }

    /**
     * Devuelve una lista de objetos {@link Calificacion} a partir de un {@link Cursor}
     * @param cursor el {@link Cursor}
     * @return lista de calificaciones
     */
    private static List<Calificacion> parseCalificaciones(Cursor cursor)
    {
        List<Calificacion> califs = new ArrayList<>();

        // A fresh cursor starts before the first row, so the loop visits each row once and returns
        // an empty list for an empty cursor; closing the cursor is left to the caller.
        while(cursor.moveToNext())
        {
            califs.add(parseCalificacion(cursor));
        }

        return califs;
    }

    /**
     * Actualiza las calificaciones de un expediente en la base de datos, insertando las que no
     * existan todavía.
     * @param id_exp identificador del expediente.
     * @param calificaciones calificaciones a guardar.
     */
    private void saveCalificaciones(int id_exp, List<Calificacion> calificaciones)
    {
        // Each grade is written in its own transaction, so a failure on one grade is logged and
        // the loop goes on to the next, with earlier grades already committed.
        for(Calificacion c : calificaciones)
        {
            // The owner's key is set on the caller's own objects, and buildId runs after it, so
            // the id used by the update and insert below is built with the key in place.
            c.setIdExp(id_exp);
            c.buildId();

            // The id column is left out of these values so an update rewrites every other column;
            // the id is added only on the insert path.
            ContentValues values = new ContentValues();

            values.put(SamovContract.Calificaciones.COLUMN_TIPO_ASIGNATURA, c.getTipoAsignatura());
            values.put(SamovContract.Calificaciones.COLUMN_CREDITOS, c.getCreditos());
            values.put(SamovContract.Calificaciones.COLUMN_ASIGNATURA, c.getAsignatura());
            values.put(SamovContract.Calificaciones.COLUMN_ID_ASIGNATURA, c.getIdAsignatura());
            values.put(SamovContract.Calificaciones.COLUMN_CALIFICACION, c.getCalificacion());
            values.put(SamovContract.Calificaciones.COLUMN_COD_CALIFICACION, c.getCodCalificacion());
            // Booleans go in through ContentValues.put(Boolean), which SQLite stores as 1 or 0;
            // parseCalificacion reads them back by comparing with 1.
            values.put(SamovContract.Calificaciones.COLUMN_PRESENTA_EXAMEN, c.isPresentaExamen());
            values.put(SamovContract.Calificaciones.COLUMN_SUPERADA, c.isSuperada());
            values.put(SamovContract.Calificaciones.COLUMN_FECHA_CALIFICACION, c.getTime());
            values.put(SamovContract.Calificaciones.COLUMN_FECHA_REVISION, c.getTimeRevision());
            values.put(SamovContract.Calificaciones.COLUMN_DESC_CONVOCATORIA, c.getConvocatoria());
            values.put(SamovContract.Calificaciones.COLUMN_NUM_CONVOCATORIA, c.getNumConvocatoria());
            values.put(SamovContract.Calificaciones.COLUMN_NOTA, c.getNota());
            values.put(SamovContract.Calificaciones.COLUMN_PROVISIONAL, c.isProvisional());
            values.put(SamovContract.Calificaciones.COLUMN_LUGAR_REVISION, c.getLugarRevision());
            values.put(SamovContract.Calificaciones.COLUMN_HORA_REVISION, c.getHoraRevision());
            values.put(SamovContract.Calificaciones.COLUMN_ACADEMIC_YEAR, c.getAnoAcademico());
            values.put(SamovContract.Calificaciones.COLUMN_ACADEMIC_YEAR_NUM, c.getAnoAcademicoNum());
            values.put(SamovContract.Calificaciones.COLUMN_SEMESTRE, c.getSemestre());
            values.put(SamovContract.Calificaciones.COLUMN_EXP, c.getIdExp());

            try
            {
                database.beginTransaction();

                // update returns the number of rows changed; fewer than 1 means no row has this id
                // yet, so the row is inserted. Example: a grade seen for the first time updates 0
                // rows and is inserted, and on the next sync it updates 1 row and no insert
                // happens.
                if(database.update(SamovContract.Calificaciones.TABLE_NAME, values, "id_calificacion =?",
                        new String[]{c.getIdCalificacion()}) < 1)
                {
                    Log.d("SamovDataController", "insertCalificaciones: " + c.getIdCalificacion() + " does not exist, insert");

                    // The key is added only now, because this path creates the row with it.
                    values.put(SamovContract.Calificaciones.COLUMN_ID_CALIFICACION, c.getIdCalificacion());

                    // insertOrThrow throws instead of returning -1, so a failed insert skips
                    // setTransactionSuccessful and the transaction is rolled back.
                    database.insertOrThrow(SamovContract.Calificaciones.TABLE_NAME, null, values);
                }

                // endTransaction rolls back unless this has been called, so it must stay after
                // both the update and the possible insert.
                database.setTransactionSuccessful();
            }
            catch(SQLiteException e)
            {
                Log.e("SamovDataController", "insertCalificaciones: ", e);
            }
            finally
            {
                // Runs whether or not the write failed and closes the transaction opened above; it
                // commits only when marked successful.
                database.endTransaction();
            }
        }
    }

    /**
     * Actualiza un expediente en la base de datos o lo inserta de no existir ya un expediente con
     * la misma clave.
     * @param exp expediente.
     */
    private void saveExpediente(Expediente exp)
    {
        // Holds only the descriptive fields; the key is added later on the insert path, so an
        // update never rewrites it.
        ContentValues values = new ContentValues();

        values.put(SamovContract.Expedientes.COLUMN_ESTUDIO_DESC, exp.getEstudioDescripcion());
        values.put(SamovContract.Expedientes.COLUMN_PLAN_DESC, exp.getPlanDescripcion());
        values.put(SamovContract.Expedientes.COLUMN_CENTRO_DESC, exp.getCentroDescripcion());
        values.put(SamovContract.Expedientes.COLUMN_CRED_SUPERADOS, exp.getCreditosSuperados());
        values.put(SamovContract.Expedientes.COLUMN_CRED_TOTALES, exp.getCreditosTotalesPlan());

        try
        {
            database.beginTransaction();

            // The integer key is passed as a string argument, and an update count below 1 means
            // the record is new, so it is inserted with its key. A failure here is logged and
            // rolled back, but saveExpedientes still goes on to save this record's grades.
            if(database.update(SamovContract.Expedientes.TABLE_NAME, values, "id_expediente = ?",
                    new String[]{String.valueOf(exp.getIdExpediente())}) < 1)
            {
                Log.d("SamovDataController", "insertEmptyExpediente: " + exp.getIdExpediente()
                        + " does not exist, insert");

                values.put(SamovContract.Expedientes.COLUMN_ID_EXPEDIENTE, exp.getIdExpediente());

                database.insertOrThrow(SamovContract.Expedientes.TABLE_NAME, null, values);
            }

            database.setTransactionSuccessful();
        }
        catch(SQLiteException e)
        {
            Log.e("SamovDataController", "insertEmptyExpediente: ", e);
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Carga de la base de datos las calificaciones de un expediente aplicando los filtros
     * indicados.
     * @param exp expediente.
     * @param filter filtros aplicados a la búsqueda de notas.
     */
    private void loadCalificaciones(Expediente exp, SamovFilter filter)
    {
        // The base condition limits rows to this record; each active filter below appends an
        // and-clause, so the query stays valid however many are added.
        String query = "id_exp = ? ";
        List<String> args = new ArrayList<>();

        // Arguments must stay in the same order as the ? marks in query; this one fills the first.
        args.add(String.valueOf(exp.getIdExpediente()));

        //Si tiene que aplicar filtros de búsqueda y se hubiera seleccionado alguna opción del filtro
        //en la vista principal se actualizará la query.
        if(filter.hasRelevantOptions())
        {

            // Only the year filter adds a bound argument; the passed and status clauses test
            // boolean columns directly. Example: with a year selected, passed set to yes and
            // status set to final, the query becomes "id_exp = ?  and num_a_academic =?  and
            // superada and not provisional" with two arguments.
            if (filter.getSelectedAcademicYear() != SamovFilter.NO_ACADEMIC_YEAR)
            {
                query += " and num_a_academic =? ";
                args.add(String.valueOf(filter.getSelectedAcademicYear()));
            }

            // PASSED_ALL adds nothing, and so does a value that matches none of the checked
            // constants.
            if (filter.getPassed() != SamovFilter.PASSED_ALL)
            {
                if (filter.getPassed() == SamovFilter.PASSED_YES)
                {
                    // The column alone is the condition, which SQLite treats as true for any
                    // non-zero value.
                    query += " and superada";
                }
                else if (filter.getPassed() == SamovFilter.PASSED_NO)
                {
                    query += " and not superada";
                }
            }

            // Works like the passed filter: STATUS_ALL or an unmatched value adds no clause.
            if (filter.getStatus() != SamovFilter.STATUS_ALL)
            {
                if (filter.getStatus() == SamovFilter.STATUS_PROVISIONAL)
                {
                    query += " and provisional";
                }
                else if (filter.getStatus() == SamovFilter.STATUS_FINAL)
                {
                    query += " and not provisional";
                }
            }
        }

        // A null order lets the query return rows in SQLite's default order. This happens when
        // getOrder() is neither ORDER_DATE nor ORDER_NAME.
        String order = null;

        // Example: ORDER_DATE with isAscending true gives the grade-date column name followed by "
        // ASC".
        if(filter.getOrder() == SamovFilter.ORDER_DATE)
        {
            order = SamovContract.Calificaciones.COLUMN_FECHA_CALIFICACION;
        }
        else if(filter.getOrder() == SamovFilter.ORDER_NAME)
        {
            order = SamovContract.Calificaciones.COLUMN_ASIGNATURA;
        }

        // The direction is appended only when a column was chosen, so a null order is passed on
        // unchanged and the query has no ORDER BY.
        if(order != null)
        {
            order += (filter.isAscending()) ? " ASC":" DESC";
        }
        Log.d("SamovDataController", "loadCalificaciones: " + query + " ### " +args);

        //Se hace la consulta.
        Cursor cursor = database.query(SamovContract.Calificaciones.TABLE_NAME, null, query, args.toArray(
                new String[args.size()]), null, null, order);

        // Replaces whatever grades the record held with the filtered result, which is an empty
        // list when nothing matches.
        exp.setCalificaciones(parseCalificaciones(cursor));
        cursor.close();
    }

    /**
     * Convierte el contenido de un {@link Cursor} en una objeto {@link Calificacion}
     * @param cursor el cursor.
     * @return la calificación
     */
    @NonNull
    private static Calificacion parseCalificacion(Cursor cursor)
    {
        // Indexes are resolved again on every call, that is once per row; getColumnIndex gives -1
        // for a column the cursor does not have.
        int idCalificacion = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_ID_CALIFICACION);
        int tipoAsignatura = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_TIPO_ASIGNATURA);
        int creditos = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_CREDITOS);
        int asignatura = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_ASIGNATURA);
        int calificacion = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_CALIFICACION);
        int codCalificacion = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_COD_CALIFICACION);
        int presentaExamen = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_PRESENTA_EXAMEN);
        int superada = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_SUPERADA);
        int fechaCalificacion = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_FECHA_CALIFICACION);
        int fechaRevision = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_FECHA_REVISION);
        int convocatoria = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_DESC_CONVOCATORIA);
        int numConvocatoria = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_NUM_CONVOCATORIA);
        int nota = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_NOTA);
        int provisional = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_PROVISIONAL);
        int lugarRevision = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_LUGAR_REVISION);
        int horaRevision = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_HORA_REVISION);
        int anoAcademico = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_ACADEMIC_YEAR);
        int anoAcademicoNum = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_ACADEMIC_YEAR_NUM);
        int semestre = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_SEMESTRE);
        int idAsignatura = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_ID_ASIGNATURA);
        int idExp = cursor.getColumnIndex(SamovContract.Calificaciones.COLUMN_EXP);

        Calificacion califi = new Calificacion();

        califi.setIdCalificacion(cursor.getString(idCalificacion));
        califi.setTipoAsignatura(cursor.getString(tipoAsignatura));
        califi.setCreditos(cursor.getFloat(creditos));
        califi.setAsignatura(cursor.getString(asignatura));
        califi.setCalificacion(cursor.getString(calificacion));
        califi.setCodCalificacion(cursor.getString(codCalificacion));
        // Booleans are stored as integers, so only a stored 1 reads as true and any other value, 0
        // included, reads as false.
        califi.setPresentaExamen(cursor.getInt(presentaExamen) == 1);
        califi.setSuperada(cursor.getInt(superada) == 1);
        califi.setTime(cursor.getLong(fechaCalificacion));
        califi.setTimeRevision(cursor.getLong(fechaRevision));
        califi.setConvocatoria(cursor.getString(convocatoria));
        califi.setNumConvocatoria(cursor.getInt(numConvocatoria));
        califi.setNota(cursor.getFloat(nota));
        califi.setProvisional(cursor.getInt(provisional) == 1);
        califi.setLugarRevision(cursor.getString(lugarRevision));
        califi.setHoraRevision(cursor.getString(horaRevision));
        califi.setAnoAcademico(cursor.getString(anoAcademico));
        califi.setAnoAcademicoNum(cursor.getInt(anoAcademicoNum));
        califi.setSemestre(cursor.getInt(semestre));
        califi.setIdAsignatura(cursor.getInt(idAsignatura));
        califi.setIdExp(cursor.getInt(idExp));

        return califi;
    }

    /**
     * Builds one Expediente per cursor row, mapping columns by name. Column indexes are resolved
     * once before the loop, and the cursor is neither rewound nor closed here.
     */
    private static List<Expediente> parseExpedientes(Cursor cursor)
    {
        List<Expediente> expedientes = new ArrayList<>();

        int desc_estudio = cursor.getColumnIndex(SamovContract.Expedientes.COLUMN_ESTUDIO_DESC);
        int id_expediente = cursor.getColumnIndex(SamovContract.Expedientes.COLUMN_ID_EXPEDIENTE);
        int desc_plan = cursor.getColumnIndex(SamovContract.Expedientes.COLUMN_PLAN_DESC);
        int desc_centro = cursor.getColumnIndex(SamovContract.Expedientes.COLUMN_CENTRO_DESC);
        int creditos_superados = cursor.getColumnIndex(SamovContract.Expedientes.COLUMN_CRED_SUPERADOS);
        int creditos_totales = cursor.getColumnIndex(SamovContract.Expedientes.COLUMN_CRED_TOTALES);

        while(cursor.moveToNext())
        {
            Expediente exp = new Expediente();

            exp.setEstudioDescripcion(cursor.getString(desc_estudio));
            exp.setIdExpediente(cursor.getInt(id_expediente));
            exp.setPlanDescripcion(cursor.getString(desc_plan));
            exp.setCentroDescripcion(cursor.getString(desc_centro));
            exp.setCreditosSuperados(cursor.getFloat(creditos_superados));
            exp.setCreditosTotalesPlan(cursor.getFloat(creditos_totales));

            expedientes.add(exp);
        }

        return expedientes;
    }

    /**
     * Finds the grade that matches the five values under the map keys exp, ano, sem, asig and
     * conv, and returns it, or null when no row matches or the query fails. Only the first
     * matching row is used.
     */
    public Calificacion calificacionByData(Map<String, String> data)
    {
        Calificacion calificacion = null;
        Cursor cursor = null;

        String exp = data.get("exp");
        String ano = data.get("ano");
        String sem = data.get("sem");
        String asig = data.get("asig");
        String conv = data.get("conv");

        try
        {
            // The five values are bound as strings in placeholder order, so exp, ano, sem, asig
            // and conv line up with id_exp, num_a_academic, semestre, id_asignatura and
            // num_convocatoria.
            cursor = database.rawQuery("select * from calificaciones where id_exp = ? and num_a_academic = ? and semestre = ? and id_asignatura = ? and num_convocatoria = ?", new String[]{exp, ano, sem, asig, conv});

            if (cursor.moveToNext())
            {
                calificacion = parseCalificacion(cursor);
            }
        }
        catch(Exception e)
        {
            Log.e("SamovDataController", "calificacionByData: ", e);
        }
        finally
        {
            // cursor is still null if rawQuery threw, so it is closed only when it was actually
            // opened.
            if(cursor != null)
                cursor.close();
        }

        return calificacion;
    }

    /**
     * Closes the handle and the helper and drops both references, so any later call on this
     * controller fails on the null database.
     */
    public void close()
    {
        database.close();
        databaseHelper.close();

        database = null;
        databaseHelper = null;
    }

    /**
     * Returns each distinct academic-year number found among the stored grades, largest first, or
     * an empty list on failure.
     */
    public List<Integer> getAvailableAcademicYears()
    {
        List<Integer> integers = new ArrayList<>();
        Cursor cursor = null;

        try
        {
            // The leading true makes this SELECT DISTINCT, so a year shared by many grades is
            // listed once. Example: grades in years 3, 5 and 3 give [5, 3].
            cursor = database.query(true, SamovContract.Calificaciones.TABLE_NAME, new String[]{SamovContract.Calificaciones.COLUMN_ACADEMIC_YEAR_NUM}, null, null, null, null, "num_a_academic DESC", null);

            while (cursor.moveToNext())
            {
                // getColumnIndexOrThrow runs for every row; a missing column throws on the first
                // row, and the catch below then leaves the list empty.
                integers.add(cursor.getInt(cursor.getColumnIndexOrThrow(SamovContract.Calificaciones.COLUMN_ACADEMIC_YEAR_NUM)));
            }

        }
        catch(Exception e)
        {
            Log.e("SamovDataController", "getAvailableAcademicYears: ", e);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return integers;
    }

    /**
     * Obtiene los expedientes que contiene la base de datos, filtrando sus calificaciones por los
     * filtros que se establezcan.
     * @param filter filtros a aplicar.
     * @return lista de expedientes.
     */
    public List<Expediente> getExpedientes(@NonNull SamovFilter filter)
    {
        // One grade query runs per loaded record, so the cost grows with the number of records; if
        // loading failed, the list is empty and no grade query runs.
        List<Expediente> expedientes = loadExpedientes();

        for(Expediente exp : expedientes)
        {
            loadCalificaciones(exp, filter);
        }

        return expedientes;
    }

    /**
     * Reads the first row of the filters table into a new SamovFilter, or returns null when the
     * table is empty or the read fails, so callers must handle null.
     */
    public SamovFilter loadDefaultFilter()
    {
        SamovFilter filter = null;
        Cursor cursor = null;

        try
        {
            cursor = database.rawQuery("SELECT * FROM filters LIMIT 1", null);

            if(cursor.moveToNext())
            {
                filter = new SamovFilter();

                // The direction is stored as an integer, and only a stored 1 restores ascending
                // order.
                filter.setAscending(cursor.getInt(cursor.getColumnIndex(SamovContract.Filters.COLUMN_ORDER_DIRECTION)) == 1);
                // Keeping the row id lets storeDefaultFilter update this same row instead of
                // adding another.
                filter.setId(cursor.getLong(cursor.getColumnIndex(SamovContract.Filters._ID)));
                filter.setOrder(cursor.getInt(cursor.getColumnIndex(SamovContract.Filters.COLUMN_ORDER)));
                filter.setPassed(cursor.getInt(cursor.getColumnIndex(SamovContract.Filters.COLUMN_PASSED)));
                filter.setStatus(cursor.getInt(cursor.getColumnIndex(SamovContract.Filters.COLUMN_STATUS)));
                filter.setSelectedAcademicYear(cursor.getInt(cursor.getColumnIndex(SamovContract.Filters.COLUMN_SELECTED_YEAR)));
            }
        }
        catch(SQLiteException e)
        {
            Log.e("SamovDataController", "loadDefaultFilter: ", e);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return filter;
    }

    /**
     * Closes the handle and the helper but keeps both references, unlike close().
     */
    public void release()
    {
        database.close();
        databaseHelper.close();
    }

    /**
     * A record's grades are saved even if the record's own write failed, because each write
     * commits or rolls back on its own.
     */
    public void saveExpedientes(List<Expediente> exps)
    {
        //Por cada expediente obtenido se sobrescribe los campos de ser necesario o se inserta uno
        //nuevo. Posteriormente se insertan sus calificaciones sobrescribiendo los campos de ser
        //necesario o se insertan.
        for(Expediente exp : exps)
        {
            //Insertamos expediente.
            saveExpediente(exp);

            //Insertamos calificaciones.
            if(exp.getCalificaciones() != null)
            {
                // The owner's key is passed down and set on every grade before it is written.
                saveCalificaciones(exp.getIdExpediente(), exp.getCalificaciones());
            }
        }
    }

    /**
     * Saves the filter's year, order, direction, passed and status settings, overwriting the row
     * with the filter's id or adding a new one.
     */
    public void storeDefaultFilter(SamovFilter filter)
    {
        ContentValues values = new ContentValues();

        values.put(SamovContract.Filters.COLUMN_SELECTED_YEAR, filter.getSelectedAcademicYear());
        values.put(SamovContract.Filters.COLUMN_ORDER, filter.getOrder());
        values.put(SamovContract.Filters.COLUMN_ORDER_DIRECTION, filter.isAscending());
        values.put(SamovContract.Filters.COLUMN_PASSED, filter.getPassed());
        values.put(SamovContract.Filters.COLUMN_STATUS, filter.getStatus());

        try
        {
            database.beginTransaction();

            // A null id skips the update by short-circuit and goes straight to insert; an id that
            // matches no row gives an update count of 0 and also inserts. The row id returned by
            // insert is not stored on the filter here.
            if(filter.getId() == null || database.update(SamovContract.Filters.TABLE_NAME, values, "_id=?",
                    new String[]{String.valueOf(filter.getId())}) < 1)
            {
                // insert returns -1 on failure rather than throwing, so the transaction is still
                // marked successful in that case.
                database.insert(SamovContract.Filters.TABLE_NAME, null, values);
            }

            database.setTransactionSuccessful();
        }
        catch(SQLException e)
        {
            Log.e("SamovDataController", "storeDefaultFilter: ", e);
        }
        finally
        {
            database.endTransaction();
        }
    }
}
