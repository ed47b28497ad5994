/*
 * Stores and reads the signed-in user, their profiles and the service catalog in the local user
 * database through UserDatabaseHelper. On login, processLogin first runs initServices to rebuild
 * the catalog and then updateProfile, which runs updateUser, updateProfiles and
 * updateActiveServices in that order and stops at the first false. updateActiveServices then
 * refreshes the static commonServices cache. Each method opens its own helper and closes the
 * cursor, database and helper in finally. On an exception it logs only in debug builds and returns
 * whatever it has so far: a partial or empty list, null, false or -1.
 */
package org.dratalia.mobile.sigmacore.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.dratalia.mobile.sigmacore.R;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.model.server.Identification;
import org.dratalia.mobile.sigmacore.module.Loader;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;

/**
 * Utilerías para el manejo del perfil
 */
public class UserHelper {
    /**
     * Cache of the services active in every identified profile. updateActiveServices sets it after
     * a successful run and sets it to null after a failed one; it stays null until the first run.
     */
    private static List<Servicio> commonServices;

    /**
     * Throwing here stops instantiation even through reflection, since every member is static.
     */
    private UserHelper(){
        throw new RuntimeException();
    }

    /**
     * Each returned Perfil is marked available and identified and gets its key, description and
     * last visited service from the row; its services are left unset and are added later by
     * getApplicationServices.
     */
    private static List<Perfil> loadIdentifiedProfiles(Context appContext){
        List<Perfil> identifiedProfiles = new ArrayList<>();
        UserDatabaseHelper userHelper = new UserDatabaseHelper(appContext);

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = userHelper.getReadableDatabase();
            // The where clause uses SQLite truthiness, so any non-zero identified value passes the
            // query, but the check below keeps only rows whose value is exactly 1.
            c = db.rawQuery("select * from profiles where identified",null);
            while (c.moveToNext()){
                if (c.getInt(c.getColumnIndex("identified"))==1) {
                    Perfil profile = new Perfil();
                    profile.setClavePerfil(c.getString(c.getColumnIndex("profile_key")));
                    profile.setAvailable(true);
                    profile.setIdentificado(true);
                    profile.setDescripcionPerfil(c.getString(c.getColumnIndex("profile_description")));
                    profile.setUltimoServicioConocido(c.getString(c.getColumnIndex("last_service")));
                    identifiedProfiles.add(profile);
                }
            }
        }
        catch(Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "getUser: ", e);
            }
        }
        finally{
            if (c!=null)
                c.close();
            if (db!=null)
                db.close();
            userHelper.close();
        }
        return identifiedProfiles;
    }

    /**
     * Obtener los perfiles de usuario junto con los servicios disponibles
     */
    public static List<Perfil> getApplicationServices(Context appContext){
        // Starts from the identified profiles and gives each one its available services with a
        // separate database read per profile.
        List<Perfil> identifiedProfiles = loadIdentifiedProfiles(appContext);
        // Profiles to drop are gathered in a second list because removing them from
        // identifiedProfiles inside the for-each would throw ConcurrentModificationException.
        List<Perfil> toDelete = new LinkedList<Perfil>();
        for (Perfil profile : identifiedProfiles) {
            profile.setServicios(getServicesByProfile(profile.getClavePerfil(), appContext));
            // getServicesByProfile also returns an empty list when its read fails, so a profile is
            // dropped in that case as well as when it has no services.
            if (profile.getServicios() == null || profile.getServicios().isEmpty()){
                toDelete.add(profile);
            }
        }
        identifiedProfiles.removeAll(toDelete);
        return identifiedProfiles;
    }

    /**
     * Obtener los servicios en común de los perfiles
     */
    public static List<Servicio> getCommonServices(){
        // Returns the cache exactly as it is, which may be null.
        return commonServices;
    }

    /**
     * Obtener los servicios en común de los perfiles
     */
    public static List<Servicio> getCommonServices(Context appContext) {
        UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(appContext);
        Cursor c = null;
        // The group by counts the active_services rows for each service, and having keeps only
        // services whose count equals the number of identified profiles. For example, with 3
        // identified profiles a service active in all 3 has count 3 and is kept, while one active
        // in 2 is dropped. This holds because updateActiveServices clears active_services and
        // refills it only from identified profiles. Unlike getServicesByProfile, there is no
        // filter on available.
        String command = "SELECT service_key, service_internalID, url, service_order from services join active_services on service_key = service group by service having count(*) = (select count(*) from profiles where identified)";
        // The capacity of 15 only sizes the list at the start; more rows still fit.
        List<Servicio> services = new ArrayList<>(15);
        try {
            SQLiteDatabase db = userDatabaseHelper.getWritableDatabase();
            c = db.rawQuery(command,null);
            while (c.moveToNext()) {
                services.add(readService(c));
            }
        } catch (Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "getCommonServices: ", e);
            }
        } finally {
            if (c != null){
                c.close();
            }
            userDatabaseHelper.close();
        }
        return services;
    }

    /**
     * Obtener los perfiles de usuario identificados
     */
    public static List<String> getCurrentProfileKeys(Context appContext) {
        List<String> currentProfiles = new ArrayList<>();
        UserDatabaseHelper userHelper = new UserDatabaseHelper(appContext);

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = userHelper.getReadableDatabase();
            // Sorting by key gives the same order for the same set of identified profiles.
            c = db.rawQuery("select profile_key from profiles where identified order by profile_key ASC",null);
            // The column index is looked up once, outside the loop.
            int col = c.getColumnIndex("profile_key");
            while (c.moveToNext()){
                currentProfiles.add(c.getString(col));
            }
        }
        catch(Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "getCurrentProfileKeys: ", e);
            }
        }
        finally{
            if (c!=null)
                c.close();
            if (db!=null)
                db.close();
            userHelper.close();
        }
        return currentProfiles;
    }

    /**
     * Obtener el último perfil visitado de la aplicación
     */
    public static Perfil getLastProfile(Context appContext){
        // If the stored key is null or matches no profile, the method returns null. It also
        // returns null when that profile is no longer identified or has no available services,
        // because the search covers only getApplicationServices.
        String lastProfile = new PreferencesWrapper(appContext).getLastProfile();
        for (Perfil profile : getApplicationServices(appContext)) {
            if (profile.getClavePerfil().equals(lastProfile)){
                return profile;
            }
        }
        return null;
    }

    /**
     * Obtener el último servicio visitado de un perfil
     * @param profileKey
     * @return Clabve del servicio
     */
    public static String getLastVisitedService(Context appContext, String profileKey){
        String lastService=null;
        UserDatabaseHelper userDatabaseHelper = new UserDatabaseHelper(appContext);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = userDatabaseHelper.getReadableDatabase();
            // Only the first matching row is read. The method returns null when the key has no row
            // or the read fails.
            c = db.query("profiles", new String[] {"last_service"}, "profile_key =?", new String[]{profileKey}, null, null, null);
            if (c.moveToNext()){
                lastService = c.getString(c.getColumnIndexOrThrow("last_service"));
            }
        } catch (Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "getLastVisitedService: ", e);
            }
        }
        finally {
            if (c != null){
                c.close();
            }
            if (db!=null)
                db.close();
            userDatabaseHelper.close();
        }
        return lastService;
    }

    /**
     * Obtener los servicios por perfil
     * @param profileKey
     * @return Lista de servicios del perfil
     */
    public static List<Servicio> getServicesByProfile(String profileKey, Context appContext) {
        List<Servicio> services = new ArrayList<>();
        UserDatabaseHelper userHelper = new UserDatabaseHelper(appContext);

        SQLiteDatabase db = null;
        Cursor c = null;

        // Returns only services marked available in services and linked to the profile in
        // active_services. The column order differs from getCommonServices, which does no harm
        // because readService looks each column up by name.
        String command="select service_key, url, service_internalID, service_order from services join active_services on service_key=service where available and profile = ?";
        try {
            db = userHelper.getReadableDatabase();
            c = db.rawQuery(command,new String[]{profileKey});
            while (c.moveToNext()){
                services.add(readService(c));
            }
        }
        catch(Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "getServicesByProfile: ", e);
            }
        }
        finally{
            if (c!=null)
                c.close();
            if (db!=null)
                db.close();
            userHelper.close();
        }
        return services;
    }

    /**
     * Maps one row to a Servicio and always marks it available. If url, service_key,
     * service_internalID or service_order is missing, getColumnIndexOrThrow throws
     * IllegalArgumentException, which the calling method catches.
     */
    private static Servicio readService(Cursor c) {
        Servicio service = new Servicio();
        service.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        service.setServiceName(c.getString(c.getColumnIndexOrThrow("service_key")));
        service.setAvailable(true);
        service.setInternalServiceId(c.getInt(c.getColumnIndexOrThrow("service_internalID")));
        service.setOrder(c.getInt(c.getColumnIndexOrThrow("service_order")));
        return service;
    }

    /**
     * Looks each column up by name and throws if one of the four is missing from the row.
     */
    private static User readUser(Cursor c){
        int fullNameColumn  = c.getColumnIndexOrThrow("full_name");
        int tokenColumn  = c.getColumnIndexOrThrow("token");
        int userColumn  = c.getColumnIndexOrThrow("user_id");
        int registrationIdColumn  = c.getColumnIndexOrThrow("registration_id");
        User user = new User();
        user.setFullName(c.getString(fullNameColumn));
        user.setUserid(c.getString(userColumn));
        user.setToken(c.getString(tokenColumn));
        user.setRegistrationId(c.getString(registrationIdColumn));
        return user;
    }

    /**
     * Reads only the first row of users. Returns null when the table is empty or the read fails.
     */
    public static User getUser(Context appContext){
        User user =  null;
        UserDatabaseHelper userHelper = new UserDatabaseHelper(appContext);

        SQLiteDatabase db= null;
        Cursor c = null;
        try {
            db = userHelper.getReadableDatabase();
            c = db.rawQuery("select * from users",null);
            if (c.moveToFirst()){
                user = readUser(c);
            }
        }
        catch(Exception e){
           if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "getUser: ", e);
            }
        }
        finally{
            if (c!=null)
                c.close();
            if (db!=null)
                db.close();
            userHelper.close();
        }
        return user;
    }

    /**
     * Verifica si el usuario tiene acceso al servicio
     * @param serviceName Clave del servicio
     * @return True si tiene acceso
     */
    public static boolean hasService(Context appContext, String serviceName){
        UserDatabaseHelper userHelper = new UserDatabaseHelper(appContext);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = userHelper.getWritableDatabase();
            // A service counts as accessible when at least one row with that key is marked
            // available.
            c = db.rawQuery("select 1 from services where available and service_key = ? ",
                            new String[]{serviceName});
            // Returning inside try still runs finally, so the cursor is closed before the caller
            // gets the value.
            return c.moveToFirst();
        }
        catch(Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "hasService: ", e);
            }
            return false;
        }
        finally{
            if (c!=null) {
                c.close();
            }
            userHelper.close();
        }
    }

    /**
     * Crear o actualizar los servicios de la aplicación
     * Todos los servicios se tienen que marcar como no disponibles para poder actualizar la disponibilidad de los mismos
     * @param services Lista de servicios
     * @return Verdadero si todo fue exitoso
     */
    public static boolean initServices(List<Servicio> services, Context appContext){
        SQLiteDatabase db = null;
        UserDatabaseHelper helper = new UserDatabaseHelper(appContext);
        try {
            db = helper.getReadableDatabase();
            List<String> openServices = Arrays.asList(appContext.getResources().getStringArray(R.array.open_services));
            // The reset and all upserts run in one transaction. If any insertOrThrow fails,
            // endTransaction rolls everything back, including the reset of availability.
            db.beginTransaction();
            ContentValues cv = new ContentValues(1);
            // Every service is first marked unavailable, so services missing from the new list
            // stay unavailable.
            cv.put("available", false);
            db.update("services", cv, null, null);

            for (Servicio service : services) {
                cv = new ContentValues();
                cv.put("url", service.getUrl());
                // Availability depends only on whether the name appears in the open_services
                // resource array. A service sent in the list but absent from that array is stored
                // as unavailable.
                cv.put("available", openServices.contains(service.getServiceName()));
                // Update first, then insert: update returns the number of changed rows, and 0
                // means no row has that key. The same values plus the key and internal ID are then
                // inserted. Existing rows keep their stored internal ID.
                int nc = db.update("services", cv, "service_key=?", new String[]{service.getServiceName()});
                if (nc < 1){
                    cv.put("service_key", service.getServiceName());
                    cv.put("service_internalID", service.getInternalServiceId());
                    db.insertOrThrow("services", null, cv);
                }
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "initServices: ", e);
            }
            return false;
        }
        finally {
            if (db!=null){
                // Ended on every path, so a failure rolls back and leaves no transaction open.
                db.endTransaction();
                db.close();
            }
            helper.close();
        }
        return true;
    }

    /**
     * A null result returns false without writing anything. A failed initServices stops the chain,
     * so the profiles are left untouched.
     */
    public static boolean processLogin(Context appContext, Loader loader, Identification result) {
        return result != null &&
                initServices(loader.getServices(), appContext) &&
                updateProfile(result, appContext);
    }

    /**
     * Actualiza la información del perfil
     */
    public static boolean updateProfile(Identification result, Context appContext){
        // Each step runs in its own transaction. If a later step fails, the earlier ones stay
        // committed.
        return updateUser(result,appContext) && updateProfiles(result, appContext) && updateActiveServices(result, appContext);
    }

    private static boolean updateActiveServices(Identification result, Context appContext) {
        SQLiteDatabase db = null;
        UserDatabaseHelper helper = new UserDatabaseHelper(appContext);
        boolean success = false;
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();
            // The table is emptied before refilling, so it holds only the latest identification.
            // The common-services query relies on this.
            db.delete("active_services", null, null);
            List<String> openServices = Arrays.asList(appContext.getResources().getStringArray(R.array.open_services));
            // getPerfiles is not null-checked here. updateProfiles runs earlier in updateProfile
            // and returns false on null, which stops the chain before this point.
            for (Perfil p : result.getPerfiles()) {
                if (p.isIdentificado()) {
                    // Numbering restarts at 1000 for each profile and rises by one per inserted
                    // service. The first open service of a profile gets 1000 and the next 1001.
                    // Services skipped because they are not open take no number.
                    int i=1000;
                    for (Servicio s :p.getServicios()) {
                        if (openServices.contains(s.getServiceName())) {
                            ContentValues cv = new ContentValues();
                            cv.put("profile", p.getClavePerfil());
                            cv.put("service", s.getServiceName());
                            cv.put("service_order", i++);
                            // insert returns -1 instead of throwing when a row fails, so a single
                            // bad row does not abort the transaction.
                            db.insert("active_services", null, cv);
                            // A URL from the server overwrites the catalog URL only when one is
                            // present.
                            if (s.getUrl() != null) {
                                cv = new ContentValues();
                                cv.put("url", s.getUrl());
                                db.update("services", cv, "service_key=?", new String[]{s.getServiceName()});
                            }
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "updateServices: ", e);
            }
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            helper.close();
        }
        // The cache is rebuilt only after this transaction has ended, and getCommonServices reads
        // it through a new helper.
        if (success){
            commonServices = getCommonServices(appContext);
        } else {
            commonServices = null;
        }
        return success;
    }

    private static boolean updateProfiles(Identification result, Context appContext) {
        SQLiteDatabase db = null;
        boolean success = false;
        // A null profile list fails before the database is opened, which also keeps
        // updateActiveServices from running.
        if (result.getPerfiles() == null){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "updateProfiles: no profiles found (null)");
            }
            return false;
        }
        UserDatabaseHelper userHelper = new UserDatabaseHelper(appContext);
        try {
            db = userHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            // All profiles are first set to not identified, so profiles missing from the result
            // end up unidentified, but their rows and last_service stay.
            cv.put("identified", false);
            db.beginTransaction();
            db.update("profiles", cv, null, null);
            for (Perfil profile : result.getPerfiles()) {
                // Checks inside the transaction whether the row exists; the cursor is closed at
                // once, before the write.
                Cursor c = db.rawQuery("select 1 from profiles where profile_key = ?",new String[]{profile.getClavePerfil()});
                boolean exist = c.moveToFirst();
                c.close();
                cv = new ContentValues();
                cv.put("profile_key", profile.getClavePerfil());
                cv.put("identified", profile.isIdentificado());
                cv.put("profile_description", profile.getDescripcionPerfil());
                if (exist) {
                    // last_service is not in these values, so updating a profile keeps its last
                    // visited service.
                    db.update("profiles", cv, "profile_key = ?", new String[]{profile.getClavePerfil()});
                } else {
                    db.insertOrThrow("profiles", null, cv);
                }
            }
            db.setTransactionSuccessful();
            success = true;
        }
        catch(Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "updateProfiles: ", e);
            }
        }
        finally {
            if (db!=null) {
                db.endTransaction();
                db.close();
            }
            userHelper.close();
        }
        return success;
    }

    private static boolean updateUser(Identification result, Context appContext) {
        SQLiteDatabase db = null;
        boolean success = false;
        // A null, empty or whitespace-only user id is rejected before the database is opened.
        if (result.getUserId()==null || result.getUserId().trim().isEmpty()){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "updateUser: user id was null");
            }
            return false;
        }
        UserDatabaseHelper userHelper = new UserDatabaseHelper(appContext);
        try {
            db = userHelper.getReadableDatabase();
            // The existence check runs before the transaction begins and decides between insert
            // and update.
            Cursor c = db.rawQuery("select 1 from users where user_id = ?",new String[]{result.getUserId()});
            boolean exist = c.moveToFirst();
            c.close();
            ContentValues cv = new ContentValues();
            cv.put("token", result.getToken());
            // full_name is written only when it is given, so an update without it keeps the stored
            // name. The token is always written, even when it is null.
            if (result.getFullname()!=null) {
                cv.put("full_name", result.getFullname());
            }
            db.beginTransaction();
            if (!exist) {
                cv.put("user_id", result.getUserId());
                long rowId =  db.insertOrThrow("users", null, cv);
                if (rowId!=-1){
                    success=true;
                }
            } else {
                long rows = db.update("users", cv, "user_id = ?",new String[]{result.getUserId()});
                if (rows > 0){
                    success=true;
                }
            }
            // The transaction commits whenever no exception was thrown. success reports separately
            // whether a row was inserted or at least one was updated.
            db.setTransactionSuccessful();
        }
        catch(Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "updateUser: ", e);
            }
        }
        finally{
            if (db!=null) {
                db.endTransaction();
                db.close();
            }
            userHelper.close();
        }
        return success;
    }

    /**
     * Actualizar el id de registro del dispositivo localmente
     * @param registrationId
     */
    public static void updateRegistrationId(Context appContext, String registrationId) {
        // The row to update is found by the stored user's id. Nothing happens when there is no
        // user row.
        User user = getUser(appContext);
        if (user == null) {
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "updateRegistrationId: no user found");
            }
            return;
        }
        if (BuildHelper.get().DEBUG) {
            Log.d("UserHelper", "updateRegistrationId: updating " + user.getUserid() + " - " + registrationId);
        }
        // The helper is created inside try, which is why finally checks it for null before
        // closing.
        UserDatabaseHelper userHelper = null;
        SQLiteDatabase db = null;
        try {
            userHelper = new UserDatabaseHelper(appContext);
            db = userHelper.getReadableDatabase();
            ContentValues cv = new ContentValues(1);
            cv.put("registration_id", registrationId);
            db.beginTransaction();
            db.update("users", cv, "user_id =?", new String[]{user.getUserid()});
            db.setTransactionSuccessful();
        } catch (Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "updateRegistrationId: ", e);
            }
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (userHelper != null){
                userHelper.close();
            }
        }
    }

    /**
     * Registrar el último servicio visitado por un perfil
     * @param profileKey Clave del perfil
     * @return El número de perfiles afectados
     */
    public static int visitService(String profileKey, String serviceKey, Context appContext){
        SQLiteDatabase db = null;
        // -1 means the update threw, while 0 means no identified profile matched the key.
        int changes = -1;
        UserDatabaseHelper userHelper = new UserDatabaseHelper(appContext);
        try {
            db = userHelper.getReadableDatabase();
            ContentValues cv = new ContentValues(2);
            // profile_key is set to the same value it is matched on, so the key itself stays the
            // same.
            cv.put("profile_key", profileKey);
            cv.put("last_service", serviceKey);
            db.beginTransaction();
            // The identified condition means visiting a service as an unidentified profile changes
            // no rows and returns 0.
            changes = db.update("profiles", cv, "profile_key =? AND identified", new String[]{profileKey});
            db.setTransactionSuccessful();
        } catch (Exception e){
            if (BuildHelper.get().DEBUG) {
                Log.e("UserHelper", "visitarServicio: ", e);
            }
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            userHelper.close();
        }
        return changes;
    }
}
