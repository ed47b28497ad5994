/*
 * Keeps a local SQLite copy of notices, storing each row's state and a flag that tells whether
 * that state has reached the server. Fetched notices are upserted by insertarAvisos. Local state
 * changes clear the flag through actualizarEstado, and getAvisosPendientesActualizar reads the
 * pending rows back. marcarActualizado sets the flag again once the server confirms, but only if
 * the state has not changed since. The query methods turn cursor rows into Aviso objects through
 * parse, and getMaxId and getMinId give the stored id bounds. cargaInicial reads all notices on a
 * background AsyncTask that uses its own helper instance.
 */
package org.dratalia.mobile.avisos.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.avisos.sql.AvisosContract.Avisos;

import static org.dratalia.mobile.avisos.sql.AvisosContract.DATABASE_NAME;
import static org.dratalia.mobile.avisos.sql.AvisosContract.DATABASE_VERSION;

public class AvisosDataHelper extends SQLiteOpenHelper {

    private static final String TAG = "AvisosDataHelper";
    /**
     * Notice ids from the server are stored directly as the INTEGER PRIMARY KEY. fecha is declared
     * REAL but is read back with getLong.
     */
    private static final String CREATE_AVISOS = "create table if not exists " + Avisos.TABLE_NAME + "("
            + Avisos._ID + " INTEGER PRIMARY KEY, "
            + Avisos.TITULO + " TEXT, "
            + Avisos.CUERPO + " TEXT, "
            + Avisos.ESTADO + " INTEGER, "
            + Avisos.FECHA + " REAL, "
            + Avisos.ACTUALIZADO_SERVER + " BOOLEAN"
            + ")";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS %s";

    /**
     * The single outstanding initial load: cargaInicial replaces and cancels it, and close cancels
     * it.
     */
    private LoadTask task;

    public AvisosDataHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_AVISOS);
    }

    /**
     * Any version change drops the table and recreates it, which discards all stored notices and
     * pending flags.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        db.execSQL(String.format(DROP_TABLE, Avisos.TABLE_NAME));

        onCreate(db);
    }

    /**
     * Deletes every row inside one transaction, so either all rows are removed or none are.
     */
    public void clear() {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            db.delete(Avisos.TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True only when exactly one row was deleted; a missing id or a database exception gives
     * false.
     */
    public boolean eliminarAvisoPorId(int id) {
        boolean result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            int rowsAffected = db.delete(Avisos.TABLE_NAME, Avisos._ID + "=?", new String[]{String.valueOf(id)});

            result = (rowsAffected == 1);
        } catch (Exception e) {
            Log.e(TAG, "eliminarAvisoPorId: ", e);

            result = false;
        }

        return result;
    }

    /**
     * The estado condition makes this update do nothing when the row's state has changed since the
     * request was sent. The newer state then stays pending for the next sync.
     */
    public void marcarActualizado(int idNotificacion, int estadoActual) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Avisos.ACTUALIZADO_SERVER, true);

        db.update(Avisos.TABLE_NAME, values, Avisos._ID + "=? and " + Avisos.ESTADO + "=?",
                new String[] {String.valueOf(idNotificacion), String.valueOf(estadoActual)});
    }

    public void marcarActualizado(Aviso aviso, int estadoActual) {
        marcarActualizado(aviso.getIdNotificacion(), estadoActual);
    }

    /**
     * Records a local state change and clears the server flag. The row then appears in
     * getAvisosPendientesActualizar until marcarActualizado confirms it.
     */
    public void actualizarEstado(Aviso aviso) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Avisos.ESTADO, aviso.getEstado());
        values.put(Avisos.ACTUALIZADO_SERVER, false);

        db.update(Avisos.TABLE_NAME, values, Avisos._ID + "=?",
                new String[] {String.valueOf(aviso.getIdNotificacion())});
    }

    public void insertarAvisos(List<Aviso> avisos) {
        // Null or empty input is logged and ignored.
        if (avisos == null || avisos.isEmpty()) {
            Log.w(TAG, "insertarAvisos: no data, aborting");
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        for (Aviso aviso: avisos) {
            final ContentValues values;
            // A notice with no state is new on this device: it is stored as received with the flag
            // cleared, so the received state gets reported later. A notice that already has a
            // state is stored as in sync. The new state is also set on the caller's Aviso object.
            final boolean nuevo = (aviso.getEstado() == Aviso.AVISO_SIN_ESTADO);

            if (nuevo) {
                aviso.setEstado(Aviso.AVISO_ESTADO_RECIBIDO);
                values = asValues(aviso, false);
            } else {
                values = asValues(aviso, true);
            }

            // Each notice gets its own transaction, so a failure is logged and only that notice is
            // skipped while the others still commit.
            db.beginTransaction();
            try {
                // Upsert: update by id first and insert only when no row matched. insertOrThrow
                // sends a failed insert into the catch.
                int rowsAffected = db.update(Avisos.TABLE_NAME, values, Avisos._ID + "=?",
                        new String[] {String.valueOf(aviso.getIdNotificacion())});

                if (rowsAffected != 1) {
                    db.insertOrThrow(Avisos.TABLE_NAME, null, values);
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "insertarAvisos: " + aviso, e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs all updates in one transaction. Rows whose state no longer equals estadoAnterior stay
     * unflagged and are logged without stopping the others. An exception skips
     * setTransactionSuccessful, so endTransaction rolls back the whole batch.
     */
    public void marcarActualizado(List<Aviso> data, int estadoAnterior) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        Log.d(TAG, "marcarActualizado: iniciando para estado " + estadoAnterior);
        try {
            for (Aviso aviso: data) {
                ContentValues values = new ContentValues();
                values.put(AvisosContract.Avisos.ACTUALIZADO_SERVER, true);

                int affectedRows = db.update(AvisosContract.Avisos.TABLE_NAME,
                        values,
                        AvisosContract.Avisos._ID + "=? and " + AvisosContract.Avisos.ESTADO + " = ?",
                        new String[] {String.valueOf(aviso.getIdNotificacion()), String.valueOf(estadoAnterior)});

                if (affectedRows != 1) {
                    Log.e(TAG, "marcarActualizado: no se ha podido marcar " + aviso.getIdNotificacion());
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "marcarActualizado: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes each notice's state and the given flag in one transaction. An id with no row is only
     * logged, while an exception rolls back the whole batch.
     */
    public void actualizarEstado(List<Aviso> data, boolean actualizado) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            for (Aviso aviso: data) {
                ContentValues values = new ContentValues();
                values.put(AvisosContract.Avisos.ESTADO, aviso.getEstado());
                values.put(AvisosContract.Avisos.ACTUALIZADO_SERVER, actualizado);

                int affectedRows = db.update(AvisosContract.Avisos.TABLE_NAME,
                        values,
                        AvisosContract.Avisos._ID + "=?",
                        new String[] {String.valueOf(aviso.getIdNotificacion())});

                if (affectedRows != 1) {
                    Log.e(TAG, "actualizarEstado: no se ha podido marcarActualizado " + aviso);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "actualizarEstado: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null filtroEstado returns every unsynced row; otherwise only rows in that state are
     * returned. For example, filtroEstado 2 builds " not actualizado and estado =? " with the
     * argument "2". Rows come in ascending id order. The result is empty when nothing is pending
     * and null on error.
     */
    public List<Aviso> getAvisosPendientesActualizar(@Nullable Integer filtroEstado) {
        List<Aviso> avisos = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor result = null;
        try {
            // The boolean column is tested directly because ContentValues stores true and false as
            // 1 and 0 in SQLite.
            StringBuilder whereClause = new StringBuilder(" not " + AvisosContract.Avisos.ACTUALIZADO_SERVER);

            if (filtroEstado != null) whereClause.append(" and ").append(AvisosContract.Avisos.ESTADO).append(" =? ");
            result = db.query(AvisosContract.Avisos.TABLE_NAME,
                    null,
                    whereClause.toString(),
                    filtroEstado != null ? new String[] {String.valueOf(filtroEstado)} : null,
                    null, null,
                    AvisosContract.Avisos._ID + " ASC ");

            while (result.moveToNext()) {
                avisos.add(parse(result));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAvisosPendientesActualizar: ", e);

            avisos = null;
        } finally {
            if (result != null) {
                result.close();
            }
        }

        return avisos;
    }

    /**
     * Returns rows with an id strictly greater than ultimoAviso, newest first: with ultimoAviso 10
     * and ids 9 to 12 stored, it returns 12 then 11. It returns null on error.
     */
    public List<Aviso> getAvisosNuevos(int ultimoAviso) {
        List<Aviso> avisos = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor result = null;
        try {
            String whereClause = AvisosContract.Avisos._ID + ">?";

            result = db.query(Avisos.TABLE_NAME, null, whereClause, new String[] {String.valueOf(ultimoAviso)},
                    null, null, AvisosContract.Avisos._ID + " DESC");

            while (result.moveToNext()) {
                avisos.add(parse(result));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAvisosNuevos: ", e);

            avisos = null;
        } finally {
            if (result != null) {
                result.close();
            }
        }

        return avisos;
    }

    /**
     * Works like getAvisosNuevos but for ids strictly below primerAviso, still ordered newest
     * first.
     */
    public List<Aviso> getAvisosAntiguos(int primerAviso) {
        List<Aviso> avisos = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor result = null;
        try {
            String whereClause = AvisosContract.Avisos._ID + "<?";

            result = db.query(Avisos.TABLE_NAME, null, whereClause, new String[] {String.valueOf(primerAviso)},
                    null, null, AvisosContract.Avisos._ID + " DESC");

            while (result.moveToNext()) {
                avisos.add(parse(result));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAvisosNuevos: ", e);

            avisos = null;
        } finally {
            if (result != null) {
                result.close();
            }
        }

        return avisos;
    }

    /**
     * All stored notices, newest id first; the list is empty when the table has no rows and null
     * on error.
     */
    public List<Aviso> getAvisos() {
        List<Aviso> avisos = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor result = null;
        try {
            result = db.query(Avisos.TABLE_NAME, null, null, null, null, null,
                    AvisosContract.Avisos._ID + " DESC");

            while (result.moveToNext()) {
                avisos.add(parse(result));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAvisos: ", e);

            avisos = null;
        } finally {
            if (result != null) {
                result.close();
            }
        }

        return avisos;
    }

    /**
     * The flag is passed separately because Aviso does not carry it.
     */
    private ContentValues asValues(Aviso aviso, boolean actualizado) {
        ContentValues values = new ContentValues();

        values.put(Avisos._ID, aviso.getIdNotificacion());
        values.put(Avisos.CUERPO, aviso.getCuerpo());
        values.put(Avisos.FECHA, aviso.getFecha());
        values.put(Avisos.TITULO, aviso.getTitulo());
        values.put(Avisos.ESTADO, aviso.getEstado());
        values.put(Avisos.ACTUALIZADO_SERVER, actualizado);

        return values;
    }

    /**
     * Reads every column except the server flag, so returned notices do not carry their sync
     * state.
     */
    private Aviso parse(Cursor result) {
        final Aviso aviso = new Aviso();

        aviso.setIdNotificacion(result.getInt(result.getColumnIndex(Avisos._ID)));
        aviso.setTitulo(result.getString(result.getColumnIndex(Avisos.TITULO)));
        aviso.setCuerpo(result.getString(result.getColumnIndex(Avisos.CUERPO)));
        aviso.setEstado(result.getInt(result.getColumnIndex(Avisos.ESTADO)));
        aviso.setFecha(result.getLong(result.getColumnIndex(Avisos.FECHA)));

        return aviso;
    }

    public int getMaxId() {
        return obtenerIdEnExtremo(true);
    }

    public int getMinId() {
        return obtenerIdEnExtremo(false);
    }

    /**
     * Sorts by id in the chosen direction and limits the query to one row. It returns -1 when the
     * table is empty or the query fails, so callers must read -1 as no id.
     */
    private int obtenerIdEnExtremo(boolean max) {
        int id = -1;
        SQLiteDatabase db = getReadableDatabase();
        Cursor result = null;
        try {
            result = db.query(Avisos.TABLE_NAME, new String[]{Avisos._ID}, null, null, null, null,
                    Avisos._ID + (max ? " desc" : " asc"), "1");

            if (result.moveToNext()) {
                id = result.getInt(result.getColumnIndexOrThrow(AvisosContract.Avisos._ID));
            }
        } catch (Exception e) {
            Log.e(TAG, "maxIdNotificacion: ", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }

        return id;
    }

    /**
     * Cancels any earlier load first, so a cancelled task never reaches its callback. The task
     * opens its own helper on ctx instead of using this instance.
     */
    public void cargaInicial(Context ctx, Callback callback) {
        clearPendingTask();

        this.task = new LoadTask(callback);

        this.task.execute(ctx);
    }

    private void clearPendingTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    @Override
    public synchronized void close() {
        try {
            clearPendingTask();
        } catch (Exception e) {
            Log.e(TAG, "close: ", e);
        }

        super.close();
    }

    public Aviso buscarPorId(int idAviso) {
        Aviso result = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cAviso = null;
        try {
            cAviso = db.query(Avisos.TABLE_NAME, null, Avisos._ID + "=?", new String[] {String.valueOf(idAviso)},
                    null, null, null);

            if (cAviso.moveToFirst()) {
                result = parse(cAviso);
            }
        } catch (Exception e) {
            Log.e(TAG, "buscarPorId: ", e);
            result = null;
        } finally {
            if (cAviso != null) {
                cAviso.close();
            }
        }

        return result;
    }

    /**
     * There is no where clause, so every row is flagged as synced whatever its state.
     */
    public void marcarTodoActualizado() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Avisos.ACTUALIZADO_SERVER, true);

        db.update(Avisos.TABLE_NAME, values, null, null);
    }

    /**
     * Runs getAvisos on a background thread and delivers the list on the main thread through
     * onPostExecute. Its helper is created in doInBackground and closed either after delivery or
     * on cancellation.
     */
    private static class LoadTask extends AsyncTask<Context, Void, List<Aviso>> {

        private Callback callback;
        private AvisosDataHelper helper;

        private LoadTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected void onCancelled() {
            if (helper != null) {
                helper.close();
                helper = null;
            }

            callback = null;
        }

        @Override
        protected List<Aviso> doInBackground(Context... params) {
            helper = new AvisosDataHelper(params[0]);

            return helper.getAvisos();
        }

        @Override
        protected void onPostExecute(List<Aviso> avisos) {
            helper.close();

            this.callback.complete(avisos);
        }
    }


    /**
     * Receives the result of cargaInicial, which is null when the read failed.
     */
    public interface Callback {
        void complete(List<Aviso> avisos);
    }

}
