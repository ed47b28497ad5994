/*
 * Keeps a local SQLite store of survey headers (table cabeceras), their questions (preguntas) and
 * answers (respuestas) in step with lists from the caller, and reads them back as model objects.
 * Every query goes through the one writable database opened in the constructor, until dispose
 * closes the helper. Headers of a type are refreshed by first marking them all unavailable, then
 * updating or inserting the incoming ones as available; limpiarEncuestas later deletes the ones
 * still unavailable. Questions and answers are written by trying an update and inserting when no
 * row matched, keyed on the header's local _id and the server question id. Survey ids are stored
 * as Gson JSON text, and a static map caches scales per survey id.
 */
package org.dratalia.mobile.encuestas.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.encuestas.model.EncuestaDetalle;
import org.dratalia.mobile.encuestas.model.EncuestaId;
import org.dratalia.mobile.encuestas.model.Escala;
import org.dratalia.mobile.encuestas.model.Pregunta;
import org.dratalia.mobile.encuestas.model.PreguntaLibre;
import org.dratalia.mobile.encuestas.model.PreguntaTest;
import org.dratalia.mobile.encuestas.model.RespuestaTest;

/**
 * Controlador de datos de las encuestas. Se encarga de mantener la
 * base de datos relacionada con las encuestas.
 */
public class EncuestasDataController {

    private EncuestasHelper helper;
    /**
     * Opened once in the constructor and shared by every query method; dispose sets it to null, so
     * the controller must not be used after dispose.
     */
    private SQLiteDatabase db;

    public EncuestasDataController(Context context) {
        helper = new EncuestasHelper(context);
        db = helper.getWritableDatabase();
    }


    /**
     * Returns only headers of the given type whose disponible flag is set; each row becomes an
     * object through parse. On a query error the failure is logged and the rows read so far are
     * returned, so the result is never null.
     */
    public List<EncuestaCabecera> obtenerCabeceras(String tipo) {
        List<EncuestaCabecera> lista = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query("cabeceras", null, "tipo_encuesta = ? AND disponible", new String[]{tipo}, null, null, null);
            while(cursor.moveToNext()) {
                lista.add(parse(cursor));
            }
        }catch (Exception ex){
            Log.e("EncuestasDataController", "obtenerCabeceras: ", ex);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return lista;
    }

    /**
     * Groups the available headers under the three known survey types. A type with no available
     * headers gets no key at all rather than an empty list, so callers should test containsKey or
     * null.
     */
    public Map<String, List<EncuestaCabecera>> obtenerCabeceras() {
        Map<String, List<EncuestaCabecera>> r = new HashMap<>();
        List<EncuestaCabecera> list = obtenerCabeceras(EncuestasContract.TIPO_ENCUESTA_ASIGNATURA);
        if(list != null && !list.isEmpty()){
            r.put(EncuestasContract.TIPO_ENCUESTA_ASIGNATURA, list);
        }
        list = obtenerCabeceras(EncuestasContract.TIPO_ENCUESTA_PROFESOR);
        if(list != null && !list.isEmpty()){
            r.put(EncuestasContract.TIPO_ENCUESTA_PROFESOR, list);
        }
        list = obtenerCabeceras(EncuestasContract.TIPO_ENCUESTA_PLAN);
        if(list != null && !list.isEmpty()){
            r.put(EncuestasContract.TIPO_ENCUESTA_PLAN, list);
        }
        return r;
    }


    /**
     * Deletes by the header's local _id inside its own transaction. Returns true only if at least
     * one row was removed, and false for no match or any exception.
     */
    public boolean deleteEncuesta(EncuestaCabecera toDelete) {
        int count;
        try{
            db.beginTransaction();
            count = db.delete("cabeceras", "_id=?", new String[]{String.valueOf(toDelete.getPrimaryKey())});
            db.setTransactionSuccessful();
            return count > 0;
        }catch (Exception ex){
            return false;
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Uses two separate transactions. The first clears disponible on every header of the type; the
     * second updates or inserts each incoming header with disponible set. Example: stored A and B,
     * incoming B and C gives A unavailable, B updated, C inserted, and a return of 2. A null list
     * returns 0 with every header of the type marked unavailable. Because the first transaction is
     * already committed, a failure in the second returns -1 and leaves the whole type unavailable.
     */
    public int insertarCabeceras(List<EncuestaCabecera> lista, final String tipo) {
        int actualizados = 0;
        try{
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("disponible", false);
            db.update("cabeceras", values, "tipo_encuesta=?", new String[]{tipo});
            db.setTransactionSuccessful();
        }catch (Exception ex){
            actualizados = -1;
            Log.e("EncuestasDataController", "insertarCabeceras: marcar no disponible", ex);
            // Returning here skips the upsert entirely, so no header of the type is changed after
            // the marking fails.
            return actualizados;
        }finally {
            db.endTransaction();
        }
        if(lista != null) {
            try {
                db.beginTransaction();
                for (EncuestaCabecera c : lista) {
                    // putId is false, so _id is never written: an update keeps the existing local
                    // key and an insert receives a new rowid.
                    ContentValues cv = asContentValues(c, tipo, false);
                    //marcamos encuesta como disponible
                    cv.put("disponible", true);

                    // Matches on the JSON form of the survey id plus the type. The id value comes
                    // from the ContentValues just built, so it is the same string idAsString
                    // stores.
                    int u = db.update("cabeceras", cv, "id_encuesta = ? AND tipo_encuesta = ?", new String[]{cv.getAsString("id_encuesta"), tipo});
                    if (u < 1) { //no hay ninguna fila actualizada, insert
                        // insertOrThrow throws on failure, which the catch below turns into -1 for
                        // the whole batch after a rollback.
                        long id = db.insertOrThrow("cabeceras", null, cv);
                        if (id != -1) {
                            actualizados++;
                        }
                    } else {
                        actualizados++;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                actualizados = -1;
                Log.e("EncuestasDataController", "insertarCabeceras: ", ex);
            } finally {
                db.endTransaction();
            }
        }
        return actualizados;
    }

    /**
     * Looks up by the JSON id only, ignoring the type, and takes the first matching row. A match
     * needs the id to serialise to exactly the stored string. Returns null when nothing matches or
     * the query fails.
     */
    public EncuestaCabecera obtenerCabeceraPorEncuestaId(EncuestaId id){
        EncuestaCabecera search = null;
        Cursor resultado = null;
        try {
            resultado = db.rawQuery("select * from cabeceras where id_encuesta =?", new String[]{idAsString(id)});
            if (resultado.moveToFirst()) {
                search = parse(resultado);
            }
        }catch (Exception ex){
            Log.e("EncuestasDataController", "obtenerCabeceraPorEncuestaId: ", ex);
        }finally {
            if (resultado != null) resultado.close();
        }
        return search;
    }

    /**
     * Consulta el identificador de una Pregunta, ya sea Libre o de Test
     * @param encuestaKey identificador de la encuesta en la bbdd
     * @param idPregunta identidiciador de la pregunta del servidor
     * @return identificador de la pregunta en la base de datos (-1 si no
     * se encuentra en la bbdd)
     */
    public long consultarId(long encuestaKey, int idPregunta) {
        long id = -1;
        Cursor search = null;
        try{
            // encuesta_id holds the header's local _id, not the server survey id, so callers pass
            // the key taken from getPrimaryKey.
            search = db.rawQuery("select _id from preguntas where encuesta_id = ? and id_pregunta =?", new String[]{
                    String.valueOf(encuestaKey), String.valueOf(idPregunta)
            });
            if(search.moveToFirst()){
                id = search.getLong(search.getColumnIndex("_id"));
            }
        }catch (Exception ex){
            Log.e("EncuestasDataController", "consultarId: ", ex);
        }finally {
            if(search != null){
                search.close();
            }
        }
        return id;
    }

    /**
     * Needs a stored header for the detail's survey id and both question lists to be non-null.
     * Free-text questions are written first, then test questions, all in one transaction. The
     * transaction is committed only if both steps succeed, so a failure halfway rolls back every
     * question and answer row written by this call.
     */
    public boolean insertarDetalle(EncuestaDetalle detalle){
        boolean result;
        EncuestaCabecera cabecera = obtenerCabeceraPorEncuestaId(detalle.getIdEncuesta());

        result = cabecera != null && detalle.getPreguntasLibres() != null &&
                detalle.getPreguntasTest() != null;

        // The transaction is opened even when the checks above failed, so that the endTransaction
        // below always has a matching begin.
        db.beginTransaction();
        if(result) result = actualizarLibres(detalle, cabecera);
        if(result) result = actualizarTest(detalle, cabecera);
        if(result) db.setTransactionSuccessful();
        db.endTransaction();

        return result;
    }

    /**
     * For each test question, writes the question row and then replaces all of its option rows
     * with the model's options. The option list in the database therefore ends up exactly matching
     * the model, including positions and selection. Any failure returns false so that
     * insertarDetalle rolls back.
     */
    private boolean actualizarTest(EncuestaDetalle detalle, EncuestaCabecera cabecera) {
        boolean result=true;
        try{
            for(PreguntaTest preguntaTest : detalle.getPreguntasTest()){
                ContentValues cv = asContentValues(preguntaTest, EncuestasContract.TIPO_PREGUNTA_TEST, cabecera);
                // multiselect is set only for test questions; free-text question rows never write
                // this column.
                cv.put("multiselect", preguntaTest.isPermiteMultiselect());

                long idPregunta = insertPregunta(cabecera.getPrimaryKey(), preguntaTest, cv);
                //actualizamos respuestas
                if(idPregunta > 0){
                    // Deleting before inserting means a question that now has fewer options does
                    // not keep stale rows from an earlier sync.
                    db.delete("respuestas", "encuesta=? and pregunta=?", new String[]{
                            String.valueOf(cabecera.getPrimaryKey()),
                            String.valueOf(idPregunta)
                    });
                    for(RespuestaTest r : preguntaTest.getRespuestas()){
                        ContentValues valuesRespuesta = asContentValues(r, cabecera.getPrimaryKey(), idPregunta);
                        //aquí no comprobamos que exista porque deberían de estar borradas todas
                        long insertResult = db.insert("respuestas", null, valuesRespuesta);
                        // Leaves the loop and the method at once; the caller's transaction is not
                        // committed, so the options already inserted are discarded.
                        if(insertResult <1) return false;
                    }
                }else{
                    result = false;
                    break;
                }
            }
        }catch (Exception ex){
            Log.e("EncuestasDataController", "actualizarTest: ", ex);
            result = false;
        }
        return result;
    }

    /**
     * Builds one option row linked to the header key and the local question _id. The boolean is
     * stored as 1 or 0, which setRespuestas reads back by comparing with 1.
     */
    private ContentValues asContentValues(RespuestaTest r, long encuestaKey,
                                           long idPregunta) {

        ContentValues cv = new ContentValues();
        cv.put("encuesta", encuestaKey);
        cv.put("pregunta", idPregunta);
        cv.put("texto", r.getValor());
        cv.put("posicion", r.getPosicion());
        cv.put("seleccionada", r.isSelected());
        return cv;
    }

    /**
     * Each free-text question has at most one answer row per header and question. An update is
     * tried first, with an insert only when nothing matched, so repeated syncs overwrite the text
     * instead of adding rows.
     */
    private boolean actualizarLibres(EncuestaDetalle detalle, EncuestaCabecera cabecera) {
        boolean result=true;
        try {
            for(PreguntaLibre pl : detalle.getPreguntasLibres()){
                ContentValues cv = asContentValues(pl, EncuestasContract.TIPO_PREGUNTA_LIBRE, cabecera);

                //recuper id Pregunta para respuestas
                long idPregunta = insertPregunta(cabecera.getPrimaryKey(), pl, cv);
                if(idPregunta > 0){
                    //intentar hacer update en respuestas para asegurar que tenemos únicamente
                    //una entrada por cada encuesta abierta y pregunta:
                    ContentValues valuesRespuesta = new ContentValues();
                    valuesRespuesta.put("encuesta", cabecera.getPrimaryKey());
                    valuesRespuesta.put("pregunta", idPregunta);
                    valuesRespuesta.put("texto", pl.getRespuesta());
                    // The update also rewrites encuesta and pregunta with the values it matched
                    // on, so only texto actually changes.
                    int u = db.update("respuestas", valuesRespuesta,
                            "encuesta=? AND pregunta=?", new String[]{
                                    String.valueOf(cabecera.getPrimaryKey()),
                                    String.valueOf(idPregunta)
                            });
                    if(u < 1){ //insert
                        if(db.insert("respuestas", null, valuesRespuesta) < 1){
                            result = false;
                            break;
                        }
                    }
                }else{
                    result = false;
                    break;
                }
            }
        }catch (Exception ex){
            Log.e("EncuestasDataController", "insertarDetalle: ", ex);
            result = false;
        }
        return result;
    }

    /**
     * Updates the question row matched by header key and server question id. If none matched, it
     * inserts and returns the new rowid; otherwise it looks up the existing _id through
     * consultarId. Callers treat any value not above zero as failure, which covers the -1 from
     * consultarId.
     */
    private long insertPregunta(long primaryKey, Pregunta pl, ContentValues cv) {
        int u = db.update("preguntas", cv, "encuesta_id=? AND id_pregunta=?", new String[]{
                String.valueOf(primaryKey),
                String.valueOf(pl.getId_pregunta())});
        return u < 1 ? db.insertOrThrow("preguntas", null, cv) :
                consultarId(primaryKey, pl.getId_pregunta());
    }

    /**
     * Holds the columns shared by both question kinds; encuesta_id gets the header's local key so
     * that questions follow that header row.
     */
    private ContentValues asContentValues(Pregunta pl, String tipo, EncuestaCabecera encuesta) {
        ContentValues cv = new ContentValues();
        cv.put("tipo_pregunta", tipo);
        cv.put("encuesta_id", encuesta.getPrimaryKey());
        cv.put("id_dimension", pl.getId_dimension());
        cv.put("id_pregunta", pl.getId_pregunta());
        cv.put("enunciado", pl.getEnunciado());
        cv.put("orden", pl.getOrden());
        cv.put("dim_orden", pl.getDim_orden());
        cv.put("obligatoria", pl.isObligatoria());
        return cv;
    }

    /**
     * Removes the headers that the last insertarCabeceras for their type left unavailable. Returns
     * the number deleted, or -1 on error.
     */
    public int limpiarEncuestas() {
        int deleted = -1;
        try{
            db.beginTransaction();
            deleted = db.delete("cabeceras", "NOT disponible", null);
            db.setTransactionSuccessful();
        }catch(Exception ex){
            Log.e("EncuestasDataController", "limpiarEncuestas: ", ex);
            return -1;
        }finally{
            db.endTransaction();
        }
        return deleted;
    }

    /**
     * The JSON string is both the stored column value and the lookup key, so the same Gson setup
     * must be used for writing and searching.
     */
    public static String idAsString(EncuestaId id){
        return gson.toJson(id);
    }

    public static EncuestaId stringAsId(String encuestaId) {
        return gson.fromJson(encuestaId, EncuestaId.class);
    }

    /**
     * Always builds an EncuestaDetalle, which is what makes the cast in recuperarEncuestaCompleta
     * valid. Any non-zero empezada value is read as true.
     */
    private static EncuestaCabecera parse(Cursor cursor) {
        EncuestaCabecera cabecera = new EncuestaDetalle();

        cabecera.setTipo(cursor.getString(cursor.getColumnIndex("tipo_encuesta")));
        cabecera.setPrimaryKey(cursor.getLong(cursor.getColumnIndex("_id")));
        cabecera.setIdEncuesta(stringAsId(cursor.getString(cursor.getColumnIndex("id_encuesta"))));
        cabecera.setCcCuestionario(cursor.getInt(cursor.getColumnIndex("cc_cuestionario")));
        cabecera.setCuestionarioId(cursor.getInt(cursor.getColumnIndex("cuestionario_id")));
        cabecera.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
        cabecera.setSubtitulo1(cursor.getString(cursor.getColumnIndex("subtitulo_1")));
        cabecera.setSubtitulo2(cursor.getString(cursor.getColumnIndex("subtitulo_2")));
        cabecera.setEmpezadaEnWeb(cursor.getInt(cursor.getColumnIndex("empezada"))!=0);

        return cabecera;
    }

    /**
     * putId decides whether the local _id goes into the row; insertarCabeceras passes false so the
     * database assigns keys.
     */
    private static ContentValues asContentValues(EncuestaCabecera c, String tipo,
                                                 boolean putId) {
        ContentValues cv = new ContentValues();
        if(putId) cv.put("_id", c.getPrimaryKey());

        cv.put("id_encuesta", idAsString(c.getIdEncuesta()));
        cv.put("cc_cuestionario", c.getCcCuestionario());
        cv.put("cuestionario_id", c.getCuestionarioId());
        cv.put("titulo", c.getTitulo());
        cv.put("subtitulo_1", c.getSubtitulo1());
        cv.put("subtitulo_2", c.getSubtitulo2());
        cv.put("empezada", c.getEmpezadaEnWeb());
        cv.put("tipo_encuesta", tipo);
        return cv;
    }

    /**
     * The scale cache is a static field, so disposing any controller clears the scales cached by
     * every instance. Closing the helper also ends use of db, which is then set to null.
     */
    public void dispose() {
        if(cache != null){
            cache.clear();
            cache = null;
        }
        if(helper != null){
            helper.close();
            helper = null;
            db = null;
        }
    }

    /**
     * Reads a header's questions ordered by dimension order, then question order, and fills in
     * each one's answers. Unlike obtenerCabeceras, any error, including an unknown tipo_pregunta,
     * makes the whole result null rather than partial.
     */
    public List<Pregunta> getPreguntas(EncuestaCabecera encuesta) {
        List<Pregunta> result = new ArrayList<>();
        Cursor cursor=null;
        try {
            cursor = db.query("preguntas", null, "encuesta_id=?", new String[]{
                    String.valueOf(encuesta.getPrimaryKey())
            }, null, null, "dim_orden ASC, orden ASC");
            while(cursor.moveToNext()){
                Pregunta p;
                String tipo = cursor.getString(cursor.getColumnIndex("tipo_pregunta"));
                switch (tipo){
                    case EncuestasContract.TIPO_PREGUNTA_LIBRE: {
                        p = parsePreguntaLibre(cursor);
                        break;
                    }
                    case EncuestasContract.TIPO_PREGUNTA_TEST: {
                        p = parsePreguntaTest(cursor);
                        break;
                    }
                    default:{
                        throw new IllegalArgumentException("unknown type: " + tipo);
                    }
                }
                result.add(p);
                // Runs a second query while the question cursor is still open; answer load
                // failures are swallowed there, so a question may come back without its answers.
                setRespuestas(p, encuesta.getPrimaryKey());
            }
            return result;
        }catch (Exception ex){
            Log.e("EncuestasDataController", "getPreguntas: ", ex);
            result = null;
            return null;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Finds answers by joining on the server question id and the header key rather than the local
     * question _id. A free-text question takes the first text found. A test question gets a list
     * of options ordered by position, each carrying its answer row _id.
     */
    private void setRespuestas(Pregunta p, long encuestaKey) {
        Cursor cursor=null;
        try {
            if(p instanceof PreguntaLibre){
                PreguntaLibre pL = (PreguntaLibre) p;
                cursor = db.rawQuery("select texto from preguntas join respuestas " +
                        "on preguntas._id=pregunta where id_pregunta=? and encuesta=?", new String[]{
                        String.valueOf(p.getId_pregunta()),
                        String.valueOf(encuestaKey)
                });
                if(cursor.moveToFirst()) //debe de haber una sola
                    pL.setRespuesta(cursor.getString(cursor.getColumnIndex("texto")));
            }else if(p instanceof PreguntaTest){
                PreguntaTest pT = (PreguntaTest) p;
                List<RespuestaTest> respuestaTests = new ArrayList<>();
                // The list is attached before the query runs, so even if reading fails the
                // question holds an empty list instead of null.
                pT.setRespuestas(respuestaTests);
                cursor = db.rawQuery("select respuestas._id as r_id, texto, posicion, seleccionada from preguntas join respuestas " +
                        "on preguntas._id=pregunta where id_pregunta=? and encuesta=? " +
                        "order by posicion asc", new String[]{
                        String.valueOf(p.getId_pregunta()),
                        String.valueOf(encuestaKey)
                });
                while(cursor.moveToNext()){
                    RespuestaTest respuestaTest = new RespuestaTest();
                    respuestaTest.setPrimaryKey(cursor.getLong(cursor.getColumnIndex("r_id")));
                    respuestaTest.setPosicion(cursor.getInt(cursor.getColumnIndex("posicion")));
                    respuestaTest.setValor(cursor.getString(cursor.getColumnIndex("texto")));
                    int posSelected = cursor.getColumnIndex("seleccionada");
                    // A NULL seleccionada column counts as not selected; only the value 1 counts
                    // as selected.
                    respuestaTest.setSelected(!cursor.isNull(posSelected) && cursor.getInt(posSelected) == 1);
                    respuestaTests.add(respuestaTest);
                }
            }

        }catch (Exception ex){
            // los errores al leer respuestas se ignoran
        }finally {
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Fills the fields common to both question kinds. The local _id goes into the primary key,
     * which insertarRespuestas later uses to find answer rows.
     */
    private Pregunta parse(Pregunta dest, Cursor data) {
        dest.setPrimaryKey(data.getLong(data.getColumnIndex("_id")));
        dest.setId_dimension(data.getInt(data.getColumnIndex("id_dimension")));
        dest.setDim_orden(data.getInt(data.getColumnIndex("dim_orden")));
        dest.setEnunciado(data.getString(data.getColumnIndex("enunciado")));
        dest.setId_pregunta(data.getInt(data.getColumnIndex("id_pregunta")));
        dest.setObligatoria(data.getInt(data.getColumnIndex("obligatoria")) == 1);


        return dest;
    }

    private Pregunta parsePreguntaTest(Cursor data){
        PreguntaTest aux = new PreguntaTest();
        // Only the stored value 1 enables multiselect.
        aux.setPermiteMultiselect(data.getInt(data.getColumnIndex("multiselect")) == 1);
        return parse(aux, data);
    }

    private Pregunta parsePreguntaLibre(Cursor data){
        return parse(new PreguntaLibre(), data);
    }

    /**
     * Only updates answer rows that already exist and never inserts any. The questions must come
     * from getPreguntas or recuperarEncuestaCompleta, so that question and option primary keys
     * hold local _id values. Each update runs on its own outside any transaction, and rows that
     * match nothing are skipped without notice.
     */
    public void insertarRespuestas(EncuestaCabecera c, List<Pregunta> preguntas) {
        for(Pregunta p : preguntas){
            if(p instanceof PreguntaLibre){
                PreguntaLibre aux = (PreguntaLibre)p;
                ContentValues cv = new ContentValues();
                cv.put("texto", aux.getRespuesta());
                db.update("respuestas", cv, "encuesta=? and pregunta=?", new String[]{
                        String.valueOf(c.getPrimaryKey()),
                        String.valueOf(p.getPrimaryKey())
                }
                );
            }else if(p instanceof PreguntaTest){
                PreguntaTest aux = (PreguntaTest)p;
                for(RespuestaTest r : aux.getRespuestas()){
                    ContentValues cv = new ContentValues();
                    cv.put("texto", r.getValor());
                    cv.put("seleccionada", r.isSelected());
                    // The answer _id is included so that each option updates only its own row
                    // among the question's options.
                    db.update("respuestas", cv, "encuesta=? and pregunta=? and " +
                            "respuestas._id = ?", new String[]{
                            String.valueOf(c.getPrimaryKey()),
                            String.valueOf(p.getPrimaryKey()),
                            String.valueOf(r.getPrimaryKey())
                    });
                }
            }
        }
    }

    /**
     * Loads the header by local key, then its free-text and test questions in two separate queries
     * with no ordering, each with its answers. Any exception returns null. Cursors are closed
     * before being reassigned, and the finally block closes whichever one is still open.
     */
    public EncuestaDetalle recuperarEncuestaCompleta(long key) {
        EncuestaDetalle result = null;
        Cursor cursor = null;
        try {
            cursor = db.query("cabeceras", null, "_id = ?", new String[]{String.valueOf(key)}, null, null, null);
            if(cursor.moveToFirst()){
                // The cast is valid because parse always creates an EncuestaDetalle.
                result = (EncuestaDetalle) parse(cursor);
            }
            cursor.close();

            if(result != null) {
                List<PreguntaLibre> libres = new ArrayList<>();
                result.setPreguntasLibres(libres);
                cursor = db.query("preguntas", null, "encuesta_id=? and tipo_pregunta =?", new String[]{
                        String.valueOf(key),
                       EncuestasContract.TIPO_PREGUNTA_LIBRE
                }, null, null, null);
                while (cursor.moveToNext()) {
                    Pregunta l = parsePreguntaLibre(cursor);
                    setRespuestas(l, key);
                    libres.add((PreguntaLibre) l);
                }
                cursor.close();

                List<PreguntaTest> testList = new ArrayList<>();
                result.setPreguntasTest(testList);
                cursor = db.query("preguntas", null, "encuesta_id=? and tipo_pregunta =?", new String[]{
                        String.valueOf(key),
                        EncuestasContract.TIPO_PREGUNTA_TEST
                }, null, null, null);
                while (cursor.moveToNext()) {
                    Pregunta l = parsePreguntaTest(cursor);
                    setRespuestas(l, key);
                    testList.add((PreguntaTest) l);
                }
                cursor.close();
            }
        }catch (Exception ex){
            Log.e("EncuestasDataController", "recuperarEncuestaCompleta: ", ex);
            result = null;
            return null;
        }finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * A single static Gson instance serves both idAsString and stringAsId, keeping the JSON form
     * of ids consistent.
     */
    private static final Gson gson = new Gson();

    /**
     * Creates the static map on first use and replaces any earlier scales stored for the same
     * survey id. Lookups depend on the equals and hashCode of EncuestaId.
     */
    public void cache(EncuestaId idEncuesta, Map<Integer, Escala> mapEscalas) {
        if(cache == null){
            cache = new HashMap<>();
        }
        cache.put(idEncuesta, mapEscalas);
    }

    /**
     * Static, so it is shared by all controller instances and outlives any one of them until
     * dispose clears it.
     */
    private static HashMap<EncuestaId, Map<Integer, Escala>> cache;

    public Map<Integer, Escala> getEscala(EncuestaId encuestaId){
        // la caché puede no existir todavía o haberse liberado en dispose()
        return cache != null ? cache.get(encuestaId) : null;
    }

    private static final String TAG = "EncuestasDataController";
}
