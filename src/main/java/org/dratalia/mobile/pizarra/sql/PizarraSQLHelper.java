/*
 * Keeps a local SQLite copy of groups, boards, conversations and messages in four tables, where
 * each level points to its parent through a cascading foreign key. Each update method follows the
 * same pattern inside one transaction: it marks the affected rows inactive, then upserts the
 * incoming objects as active by trying an UPDATE and inserting only when no row matched. Read
 * methods return only active rows and turn cursor rows into entity objects through the parse
 * helpers. Rows left inactive stay in the tables until cleanAndClose deletes them. Writes need
 * parents stored before children, because foreign keys are enforced.
 */
package org.dratalia.mobile.pizarra.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.dratalia.mobile.pizarra.entity.Agrupacion;
import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.entity.Pizarra;

/**
 * Every public method catches and logs its own exceptions. A failed write rolls back its whole
 * transaction, and a failed read returns an empty list, a partial list or null instead of
 * throwing.
 */
public class PizarraSQLHelper extends SQLiteOpenHelper {
    private static final String TAG = "PizarraSQLHelper";

    /**
     * The activo column on every table is a soft-delete flag. Booleans are written through
     * ContentValues as 1 or 0, and read queries test the bare column as a truth value.
     */
    private static final String CREATE_AGRUPACIONES = "CREATE TABLE agrupaciones (_id INTEGER PRIMARY KEY, descripcion_agrupacion TEXT, multipost BOOLEAN, agrupacion_conv_pendientes INTEGER, activo BOOLEAN )";
    private static final String CREATE_PIZARRAS = "CREATE TABLE pizarras (_id INTEGER PRIMARY KEY, agrupacion_piz INTEGER references agrupaciones(_id) ON DELETE CASCADE, nombre TEXT, descripcion_pizarra TEXT, pizarra_conv_pendientes INTEGER, activo BOOLEAN )";
    private static final String CREATE_CONVERSACIONES = "CREATE TABLE conversaciones (_id INTEGER PRIMARY KEY, id_pizarra_conv INTEGER references pizarras(_id) ON DELETE CASCADE, tipo_conversacion TEXT, mensajes_pendiente BOOLEAN, fecha_ultimo_comentario REAL ,  primer_comentario INTEGER, activo BOOLEAN )";
    /**
     * The unique pair allows one message id to be stored twice: once as the first message of a
     * conversation (primer_mensaje 1) and once as an ordinary message (primer_mensaje 0). A later
     * insert that repeats a pair is dropped silently instead of failing.
     */
    private static final String CREATE_MENSAJES = "CREATE TABLE mensajes (_id INTEGER PRIMARY KEY, id_mensaje INTEGER, primer_mensaje BOOLEAN, conversacion_msg INTEGER references conversaciones(_id) ON DELETE CASCADE, id_remitente TEXT, nombre_remitente TEXT, rol_remitente TEXT, mensaje TEXT, fecha_alta REAL , fecha_modificado REAL, activo BOOLEAN, UNIQUE (id_mensaje, primer_mensaje) ON CONFLICT IGNORE )";
    private static final String SELECT_AGRUPACION_BY_ID = "select * from agrupaciones where _id =? and activo";
    private static final String SELECT_PIZARRA_BY_ID = "select * from pizarras where _id =? and activo";
    /**
     * conversaciones.primer_comentario holds the local mensajes._id of the opening message, not
     * the remote id_mensaje. A conversation is listed only while that joined message row is active
     * and flagged as a first message. Both _id columns get aliases so the parse helpers can tell
     * them apart.
     */
    private static final String OBTENER_CONVERSACIONES_ACTIVAS_POR_PIZARRA = "SELECT conversaciones._id as conversaciones_id, id_pizarra_conv, tipo_conversacion, mensajes_pendiente, fecha_ultimo_comentario, primer_comentario, " +
            "mensajes._id as mensajes_id, id_mensaje, conversacion_msg, primer_mensaje, id_remitente, nombre_remitente, rol_remitente, mensaje, fecha_alta, fecha_modificado from conversaciones " +
            "JOIN mensajes " +
            "ON primer_comentario=mensajes._id " +
            "WHERE conversaciones.activo and mensajes.activo and primer_mensaje and id_pizarra_conv = ? " +
            "order by fecha_ultimo_comentario DESC ";

    private static final String OBTENER_CONVERSACION_ACTIVAS_POR_ID = "SELECT conversaciones._id as conversaciones_id, id_pizarra_conv, tipo_conversacion, mensajes_pendiente, fecha_ultimo_comentario, primer_comentario, " +
            "mensajes._id as mensajes_id, id_mensaje, conversacion_msg, primer_mensaje, id_remitente, nombre_remitente, rol_remitente, mensaje, fecha_alta, fecha_modificado from conversaciones " +
            "JOIN mensajes " +
            "ON primer_comentario=mensajes._id " +
            "WHERE conversaciones.activo and mensajes.activo and primer_mensaje and conversaciones._id = ? " +
            "order by fecha_ultimo_comentario DESC ";

    /**
     * Returns only messages whose local _id is above a given value, so a caller can fetch just the
     * rows added since the last one it holds. The first message sorts ahead of the rest, and the
     * others follow in creation order.
     */
    private static final String OBTENER_MENSAJES_ACTIVOS_NUEVOS_POR_CONVERSACION = "SELECT mensajes._id as mensajes_id, id_mensaje, conversacion_msg, primer_mensaje, id_remitente, nombre_remitente, rol_remitente, mensaje, fecha_alta, fecha_modificado from mensajes " +
            "WHERE conversacion_msg = ? and activo and _id > ? " +
            "order by primer_mensaje DESC, fecha_alta ASC ";

    @Deprecated
    private static final String OBTENER_MENSAJES_ACTIVOS_POR_CONVERSACION = "SELECT mensajes._id as mensajes_id, id_mensaje, conversacion_msg, primer_mensaje, id_remitente, nombre_remitente, rol_remitente, mensaje, fecha_alta, fecha_modificado from mensajes " +
            "WHERE conversacion_msg = ? and activo " +
            "order by primer_mensaje DESC, fecha_alta ASC ";

    /**
     * The parse helpers read these aliases, so a cursor must come from one of the aliased queries
     * above. A plain table query has no mensajes_id column, and getColumnIndexOrThrow would fail
     * on it.
     */
    private static final String ID_CONV_ALIAS = "conversaciones_id";
    private static final String ID_MENSAJE_ALIAS = "mensajes_id";

    /**
     * The tables are created parent first, so that each REFERENCES clause names a table that
     * already exists.
     */
    private static final String[] CREATES = new String[]{
            CREATE_AGRUPACIONES,
            CREATE_PIZARRAS,
            CREATE_CONVERSACIONES,
            CREATE_MENSAJES,
    };

    private static final String DROP_TABLE = "drop table if exists %s";

    /**
     * The tables are listed child first. onUpgrade drops them in this order, and cleanAndClose
     * walks the list backwards to delete from parents first.
     */
    private static final String[] TABLES = new String[]{
            "mensajes",
            "conversaciones",
            "pizarras",
            "agrupaciones"
    };

    public PizarraSQLHelper(Context context) {
        // The schema version is 5. Raising it triggers onUpgrade, which throws away every cached
        // row.
        super(context, "pizarra.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        for (String create : CREATES) {
            sqLiteDatabase.execSQL(create);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping children before parents means no parent table is removed while rows still point
        // to it.
        for (String table : TABLES) {
            db.execSQL(String.format(DROP_TABLE, table));
        }
        onCreate(db);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(true); // necesario para que se ejecute ON DELETE CASCADE
    }

    /**
     * Replaces the set of active groups. For example, with ids 3 and 5 stored and an incoming list
     * of 3 and 7, all rows are first set inactive. Id 3 is then updated back to active, and id 7
     * matches no row and is inserted. Id 5 stays inactive until cleanAndClose. A null list leaves
     * every group inactive.
     */
    public void updateAgrupaciones(List<Agrupacion> toUpdate) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues invalidate = new ContentValues();
            invalidate.put("activo", false);
            db.update("agrupaciones", invalidate, null, null);
            if (toUpdate != null) {
                for (Agrupacion agrupacion : toUpdate) {
                    ContentValues ag = agrupacionAsContentValues(agrupacion);
                    ag.put("activo", true);
                    // update returns the number of rows changed, so a result of 0 means the id is
                    // new.
                    int updated = db.update("agrupaciones", ag, "_id=?", new String[]{String.valueOf(agrupacion.getIdAgrupacion())});
                    if (updated < 1) {
                        db.insertOrThrow("agrupaciones", null, ag);
                    }
                }
            }
            // If this line is not reached, endTransaction rolls back the deactivation as well, and
            // the previous active set survives unchanged.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "updateAgrupaciones: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the active groups sorted by description. On an error, the list holds only the rows
     * parsed before the exception.
     */
    public List<Agrupacion> recuperarAgrupaciones() {
        List<Agrupacion> agrupaciones = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor result = null;
        try {
            result = db.query("agrupaciones", null, "activo", null, null, null, "descripcion_agrupacion");
            while (result.moveToNext()) {
                Agrupacion agrupacion = parseAgrupacion(result);
                agrupaciones.add(agrupacion);
            }
        } catch (Exception e) {
            Log.e(TAG, "recuperarAgrupaciones: ", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return agrupaciones;
    }

    /**
     * Deactivates the boards of parent only, so the boards of other groups stay active.
     */
    public void updatePizarras(Agrupacion parent, List<Pizarra> pizarras) {
        // Any board inserted here must refer to a group row that already exists. Otherwise the
        // foreign key makes insertOrThrow fail and the whole batch is rolled back.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues invalidate = new ContentValues();
            invalidate.put("activo", false);
            db.update("pizarras", invalidate, "agrupacion_piz=?", new String[]{String.valueOf(parent.getIdAgrupacion())});

            if (pizarras != null) {
                for (Pizarra pizarra : pizarras) {
                    ContentValues pz = pizarraAsContentValues(pizarra, parent);
                    pz.put("activo", true);
                    int updated = db.update("pizarras", pz, "_id=?", new String[]{String.valueOf(pizarra.getId())});
                    if (updated < 1) {
                        db.insertOrThrow("pizarras", null, pz);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "updatePizarras: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Loads the active boards of one group, sorted by name, using the group id as the foreign key.
     */
    public List<Pizarra> recuperarPizarras(Agrupacion parent) {
        List<Pizarra> pizarras = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor result = null;
        try {
            result = db.query("pizarras", null, "activo and agrupacion_piz=?", new String[]{String.valueOf(parent.getIdAgrupacion())}, null, null, "nombre");
            while (result.moveToNext()) {
                Pizarra current = parsePizarra(result);
                pizarras.add(current);
            }
        } catch (Exception e) {
            Log.e(TAG, "recuperarPizarras: ", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return pizarras;
    }

    /**
     * Uses the board's primary key, while updateConversaciones uses its getId(). parsePizarra sets
     * both to the same stored _id.
     */
    public List<Conversacion> recuperarConversaciones(Pizarra parent) {
        List<Conversacion> conversaciones = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor result = null;
        try {
            result = db.rawQuery(OBTENER_CONVERSACIONES_ACTIVAS_POR_PIZARRA, new String[]{String.valueOf(parent.getPrimaryKey())});
            while (result.moveToNext()) {
                Conversacion current = parseConversacion(result);
                conversaciones.add(current);
            }
        } catch (Exception e) {
            Log.e(TAG, "recuperarConversaciones: ", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return conversaciones;
    }

    @Deprecated
    public List<Comentario> recuperarMensajes(Conversacion conversacion) {
        List<Comentario> comentarios = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor result = null;
        try {
            result = db.rawQuery(OBTENER_MENSAJES_ACTIVOS_POR_CONVERSACION, new String[]{String.valueOf(conversacion.getPrimaryKey())});
            while (result.moveToNext()) {
                Comentario current = parseComentario(result);
                comentarios.add(current);
            }
        } catch (Exception e) {
            Log.e(TAG, "recuperarMensajes: ", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return comentarios;
    }

    /**
     * Reads one joined conversation-plus-first-message row. The conversation alias serves as both
     * the primary key and the conversation id. fecha_ultimo_comentario is stored as REAL and read
     * back as a long.
     */
    private Conversacion parseConversacion(Cursor result) {
        Conversacion conversacion = new Conversacion();
        int id = result.getInt(result.getColumnIndexOrThrow(ID_CONV_ALIAS));
        conversacion.setPrimaryKey(id);
        conversacion.setIdConversacion(id);
        conversacion.setTipoConversacion(result.getString(result.getColumnIndexOrThrow("tipo_conversacion")));
        conversacion.setIdPizarra(result.getInt(result.getColumnIndexOrThrow("id_pizarra_conv")));
        conversacion.setFechaUltimoComentario(result.getLong(result.getColumnIndexOrThrow("fecha_ultimo_comentario")));
        conversacion.setMensajesSinLeer(result.getInt(result.getColumnIndexOrThrow("mensajes_pendiente"))!=0);
        // The same cursor row also carries the columns of the first message, so parseComentario
        // can read it without another query.
        Comentario primerComentario = parseComentario(result);
        conversacion.setPrimerComentario(primerComentario);
        return conversacion;
    }

    /**
     * The primary key comes from the local mensajes._id alias, and the comment id comes from the
     * remote id_mensaje. Callers of recuperarMensajes pass the primary key back as the lower bound
     * for new messages.
     */
    private Comentario parseComentario(Cursor result) {
        Comentario comentario = new Comentario();
        comentario.setFechaAlta(result.getLong(result.getColumnIndexOrThrow("fecha_alta")));
        comentario.setFechaModificacion(result.getLong(result.getColumnIndexOrThrow("fecha_modificado")));
        comentario.setIdComentario(result.getInt(result.getColumnIndexOrThrow("id_mensaje")));
        comentario.setPrimaryKey(result.getInt(result.getColumnIndexOrThrow(ID_MENSAJE_ALIAS)));
        comentario.setNombreRemitente(result.getString(result.getColumnIndexOrThrow("nombre_remitente")));
        comentario.setIdRemitente(result.getString(result.getColumnIndexOrThrow("id_remitente")));
        comentario.setRolRemitente(result.getString(result.getColumnIndexOrThrow("rol_remitente")));
        comentario.setPrimerComentario(result.getInt(result.getColumnIndexOrThrow("primer_mensaje"))!=0);
        comentario.setTexto(result.getString(result.getColumnIndexOrThrow("mensaje")));
        return comentario;
    }

    /**
     * For each incoming conversation, this upserts the conversation row, upserts its first
     * message, and then stores that message's local _id in primer_comentario. The join queries
     * depend on that last step to find the first message. A null list leaves all of the board's
     * conversations inactive.
     */
    public void updateConversaciones(Pizarra parent, List<Conversacion> conversaciones) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor tmp = null;
        db.beginTransaction();
        try {
            ContentValues invalidate = new ContentValues();
            invalidate.put("activo", false);
            db.update("conversaciones", invalidate, "id_pizarra_conv=?", new String[] { String.valueOf(parent.getId()) });

            if (conversaciones != null) {
                long id;
                for (Conversacion conversacion : conversaciones) {
                    // These values carry no primer_comentario, so a newly inserted conversation
                    // has that column null until the update at the end of this loop fills it in.
                    ContentValues cv = conversacionAsContentValues(conversacion);
                    cv.put("activo", true);
                    int updated = db.update("conversaciones", cv,  "_id=?", new String[]{String.valueOf(conversacion.getIdConversacion())});
                    if (updated < 1) {
                        // The conversation row is written before its first message because
                        // mensajes.conversacion_msg must refer to an existing conversation.
                        db.insertOrThrow("conversaciones", null, cv);
                    }

                    ContentValues ms = mensajeAsContentValues(conversacion, conversacion.getPrimerComentario(), true);
                    ms.put("activo", true);
                    // The first message is matched by its remote id among first-message rows only,
                    // not by conversation.
                    int msgUpdate = db.update("mensajes", ms, "id_mensaje=? and primer_mensaje", new String[]{String.valueOf(conversacion.getPrimerComentario().getIdComentario())});

                    if (msgUpdate < 1) {
                        // insertOrThrow returns the new local row id, which is exactly the value
                        // primer_comentario needs.
                        id = db.insertOrThrow("mensajes", null, ms);
                    } else {
                        if (tmp != null) {
                            tmp.close();
                        }
                        // An UPDATE does not report which row it touched, so the local _id is read
                        // back with a separate query. Any earlier cursor is closed before tmp is
                        // reassigned.
                        tmp = db.query("mensajes", new String[] { "_id" }, "id_mensaje = ? and primer_mensaje", new String[] {String.valueOf(conversacion.getPrimerComentario().getIdComentario())}, null, null, null);
                        if (tmp.moveToFirst()) {
                            id = tmp.getInt(tmp.getColumnIndexOrThrow("_id"));
                        } else  {
                            /*
                            la actualizacion modificó el primer comentario pero la consulta de cual fue el id no devolvió nada !
                            eso no deberia pasar nunca
                             */
                            throw new IllegalStateException("no se ha encontrado el primer comentario");
                        }
                    }
                    // This second write to the conversation links it to its first message. Without
                    // it, the JOIN ON primer_comentario finds no match and the conversation
                    // disappears from the lists.
                    ContentValues updatePrimerMensaje = new ContentValues();
                    updatePrimerMensaje.put("primer_comentario", id);
                    db.update("conversaciones", updatePrimerMensaje, "_id=?", new String[] { String.valueOf(conversacion.getIdConversacion()) });
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e(TAG, "updatePizarras: ", e);
        } finally {
            db.endTransaction();
            if (tmp != null) {
                tmp.close();
            }
        }
    }

    /**
     * Delegates with the conversation's id as the value of the conversacion_msg foreign key.
     */
    private ContentValues mensajeAsContentValues(Conversacion parent, Comentario comentario, boolean isPrimerComentario) {
        return mensajeAsContentValues(parent.getIdConversacion(), comentario, isPrimerComentario);
    }

    /**
     * The result has no activo entry. Each caller adds one, because the flag depends on the
     * operation: always true for upserts, but the negation of isDeleted in the batch comment
     * update.
     */
    private ContentValues mensajeAsContentValues(int idConversacion, Comentario comentario, boolean isPrimerComentario) {
        ContentValues values = new ContentValues();
        values.put("id_mensaje", comentario.getIdComentario());
        values.put("conversacion_msg", idConversacion);
        values.put("primer_mensaje", isPrimerComentario);
        values.put("id_remitente", comentario.getIdRemitente());
        values.put("nombre_remitente", comentario.getNombreRemitente());
        values.put("rol_remitente", comentario.getRolRemitente());
        // Surrounding whitespace is trimmed before storage, and a null text stays null.
        values.put("mensaje", comentario.getTexto() != null? comentario.getTexto().trim() : null);
        values.put("fecha_alta", comentario.getFechaAlta());
        values.put("fecha_modificado", comentario.getFechaModificacion());
        return values;
    }

    /**
     * The remote conversation id doubles as the local _id, which is why updates can match on _id.
     */
    private ContentValues conversacionAsContentValues(Conversacion conversacion) {
        ContentValues values = new ContentValues();
        values.put("_id", conversacion.getIdConversacion());
        values.put("id_pizarra_conv", conversacion.getIdPizarra());
        values.put("fecha_ultimo_comentario", conversacion.getFechaUltimoComentario());
        values.put("tipo_conversacion", conversacion.getTipoConversacion());
        values.put("mensajes_pendiente", conversacion.isMensajesSinLeer());
        return values;
    }

    /**
     * The group comes from the parent argument rather than from the board object, so
     * agrupacion_piz always matches the group being refreshed.
     */
    private ContentValues pizarraAsContentValues(Pizarra pizarra, Agrupacion agrupacion) {
        ContentValues values = new ContentValues();
        values.put("_id", pizarra.getId());
        values.put("agrupacion_piz", agrupacion.getIdAgrupacion());
        values.put("nombre", pizarra.getNombre());
        values.put("descripcion_pizarra", pizarra.getDescripcion());
        values.put("pizarra_conv_pendientes", pizarra.getConversacionesSinLeer());
        return values;
    }

    private ContentValues agrupacionAsContentValues(Agrupacion agrupacion) {
        ContentValues values = new ContentValues();
        values.put("_id", agrupacion.getIdAgrupacion());
        values.put("descripcion_agrupacion", agrupacion.getDescripcion());
        // multipost is stored as true when either the boolean flag is set or the text flag equals
        // "s" in any case, so for example "S" counts too.
        values.put("multipost", agrupacion.isMultipost() || "s".equalsIgnoreCase(agrupacion.getPermiteMultiPost()));
        values.put("agrupacion_conv_pendientes", agrupacion.getConversacionesSinLeer());
        return values;
    }


    private Agrupacion parseAgrupacion(Cursor cursor) {
        Agrupacion agrupacion = new Agrupacion();
        agrupacion.setIdAgrupacion(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        agrupacion.setConversacionesSinLeer(cursor.getInt(cursor.getColumnIndexOrThrow("agrupacion_conv_pendientes")));
        agrupacion.setDescripcion(cursor.getString(cursor.getColumnIndexOrThrow("descripcion_agrupacion")));
        // Only a stored value of exactly 1 reads back as true. Writes through ContentValues store
        // true as 1.
        agrupacion.setMultipost(cursor.getInt(cursor.getColumnIndexOrThrow("multipost"))==1);
        agrupacion.setPrimaryKey(agrupacion.getIdAgrupacion());
        return agrupacion;
    }

    /**
     * Both the primary key and the board id are set from the same _id column.
     */
    private Pizarra parsePizarra(Cursor cursor) {
        Pizarra pizarra = new Pizarra();
        pizarra.setPrimaryKey(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        pizarra.setId(pizarra.getPrimaryKey());
        pizarra.setDescripcion(cursor.getString(cursor.getColumnIndexOrThrow("descripcion_pizarra")));
        pizarra.setNombre(cursor.getString(cursor.getColumnIndexOrThrow("nombre")));
        pizarra.setIdAgrupacion(cursor.getInt(cursor.getColumnIndexOrThrow("agrupacion_piz")));
        pizarra.setConversacionesSinLeer(cursor.getInt(cursor.getColumnIndexOrThrow("pizarra_conv_pendientes")));
        return pizarra;
    }

    /**
     * Adds the first comment, when present, to the caller's own list and flags it as a first
     * comment. That makes it match the primer_mensaje branch in the private overload. newComments
     * must not be null and must accept additions.
     */
    public boolean updateConversacion(int idConversacion, Comentario primerComentario, List<Comentario> newComments) {
        if (primerComentario != null) {
            primerComentario.setPrimerComentario(true);
            newComments.add(primerComentario);
        }
        return updateConversacion(idConversacion, newComments);
    }

    /**
     * Returns true only if at least one existing message row was updated. Inserts do not count, so
     * a batch of only new comments returns false, and any exception returns false. With two new
     * comments and one already stored, the result is true.
     */
    private boolean updateConversacion(int idConversacion, List<Comentario> newComments) {
        boolean modified = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (Comentario newComment : newComments) {
                ContentValues toUpdate = mensajeAsContentValues(idConversacion, newComment, newComment.isPrimerComentario());
                // A comment flagged as deleted is stored inactive instead of removed, so read
                // queries hide it.
                toUpdate.put("activo", !newComment.isDeleted());
                // The match is on remote id together with the first-message flag, which mirrors
                // the unique pair: first messages and ordinary messages with the same id stay
                // separate rows.
                if (db.update("mensajes", toUpdate, "id_mensaje" + (newComment.isPrimerComentario() ? "=? and " : "=? and not ") + "primer_mensaje", new String[] { String.valueOf(newComment.getIdComentario()) }) < 1) {
                    // Unlike the other upserts, insert returns -1 on failure instead of throwing,
                    // so a failed insert does not roll back the batch.
                    db.insert("mensajes", null, toUpdate);
                } else {
                    modified = true;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "updateConversacion: ", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return modified;
    }

    /**
     * Rebuilds the message set of one conversation. All of its messages are first set inactive,
     * then the first comment and each listed comment are upserted as active. Any stored message
     * missing from the object stays inactive. The first comment must not be null.
     */
    public void updateConversacion(Conversacion conversacion) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues invalidate = new ContentValues();
            invalidate.put("activo", false);
            db.update("mensajes", invalidate, "conversacion_msg=?", new String[]{String.valueOf(conversacion.getIdConversacion())});

            updateComentario(db, conversacion, conversacion.getPrimerComentario(), true);
            List<Comentario> comentarios = conversacion.getComentarios();
            if (comentarios != null) {
                for (Comentario comentario : comentarios) {
                    updateComentario(db, conversacion, comentario, false);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "updateConversacion: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts one message as active. The primer_mensaje condition keeps first-message and ordinary
     * rows with the same remote id apart.
     */
    private void updateComentario(SQLiteDatabase db, Conversacion parent, Comentario toUpdate, boolean primerComentario) {
        ContentValues ms = mensajeAsContentValues(parent, toUpdate, primerComentario);
        ms.put("activo", true);
        int msgUpdate = db.update("mensajes", ms, "id_mensaje" + (primerComentario ? "=? and " : "=? and not ") + "primer_mensaje", new String[]{String.valueOf(toUpdate.getIdComentario())});
        if (msgUpdate < 1) {
            db.insertOrThrow("mensajes", null, ms);
        }
    }

    /**
     * Deleting in reverse of TABLES handles groups first. ON DELETE CASCADE then also removes
     * every board, conversation and message under an inactive parent, even if those rows are
     * active. Each later pass clears the remaining inactive rows at its own level.
     */
    public void cleanAndClose() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i=TABLES.length-1;i>=0;i--) {
                db.delete(TABLES[i], "not activo", null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "cleanAndClose: ", e);
        } finally {
            db.endTransaction();
            // The database and then the helper are closed in the finally block, so they are closed
            // even when the purge fails and rolls back.
            db.close();
            close();
        }
    }

    /**
     * Returns null when the id is unknown, when the row is inactive, or when the query fails.
     */
    public Agrupacion getAgrupacion(int idAgrupacion) {
        Agrupacion agrupacion = null;
        Cursor result = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            result = db.rawQuery(SELECT_AGRUPACION_BY_ID, new String[] { String.valueOf(idAgrupacion) });
            if (result.moveToFirst()) {
                agrupacion = parseAgrupacion(result);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAgrupacion: ", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return agrupacion;
    }

    /**
     * Returns null when the board is unknown, when it is inactive, or when the query fails.
     */
    public Pizarra getPizarra(int idPizarra) {
        Pizarra pizarra = null;
        Cursor result = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            result = db.rawQuery(SELECT_PIZARRA_BY_ID, new String[] { String.valueOf(idPizarra) });
            if (result.moveToFirst()) {
                pizarra = parsePizarra(result);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAgrupacion: ", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return pizarra;
    }

    /**
     * Uses the same join as the board listing, so a conversation whose first message is missing or
     * inactive comes back as null.
     */
    public Conversacion getConversacion(int idConversacion) {
        Conversacion conversacion = null;
        Cursor result = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            result = db.rawQuery(OBTENER_CONVERSACION_ACTIVAS_POR_ID, new String[] { String.valueOf(idConversacion) });
            if (result.moveToFirst()) {
                conversacion = parseConversacion(result);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAgrupacion: ", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return conversacion;
    }

    /**
     * primaryUltimo is a local mensajes._id, such as the primary key of the last comment a caller
     * already holds. Passing 42 returns only rows 43 and above, and passing 0 returns every active
     * message of the conversation.
     */
    public List<Comentario> recuperarMensajes(Conversacion conversacion, long primaryUltimo) {
        List<Comentario> comentarios = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor result = null;
        try {
            result = db.rawQuery(OBTENER_MENSAJES_ACTIVOS_NUEVOS_POR_CONVERSACION, new String[]{String.valueOf(conversacion.getPrimaryKey()), String.valueOf(primaryUltimo)});
            while (result.moveToNext()) {
                Comentario current = parseComentario(result);
                comentarios.add(current);
            }
        } catch (Exception e) {
            Log.e(TAG, "recuperarMensajes: ", e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return comentarios;
    }
}
