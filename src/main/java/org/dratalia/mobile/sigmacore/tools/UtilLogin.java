package org.dratalia.mobile.sigmacore.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.module.Loader;
import org.dratalia.mobile.sigmacore.rest.retrofit.login.LoginClient;
import org.dratalia.mobile.sigmacore.sql.UserDatabaseHelper;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;

/**
 * Clase de utilidad para operaciones comunes de limpieza y manejo de identificación.
 */
public class UtilLogin {
    /**
     * Chequea el estado del Id de registro entre la aplicación y el servicio de Firebase. Este
     * chequeo se realiza únicamente en local comprobando si ha cambiado el Id de registro
     * y si es así, se notifica al servidor.
     * <p>
     * Si ya ha sido enviado previamente no se realiza ninguna acción al respecto.
     *
     * @param ctx Contexto
     */
    public static void checkRegistrationId(Context ctx, LoginClient client) {
        // Any exception is logged and swallowed, so callers never see a failure from this check.
        try {
            boolean log = BuildHelper.get().DEBUG;
            if (log) Log.v("Core.UtilLogin", "checkRegistrationId: check start");

            // obtenemos el regId
            String regId = FirebaseInstanceId.getInstance().getToken();
            // si es null, no está registrado y no hay nada más que comprobar
            if (regId == null) {
                if (log) Log.v("Core.UtilLogin", "checkRegistrationId: no registrationID, requested");
                return;
            }

            // obtenemos el usuario, si no hay ninguno logueado no realizamos ninguna acción
            User user = UserHelper.getUser(ctx);
            // With a token but no logged-in user nothing is sent. The check has to run again after
            // login.
            if (user == null) {
                if (log) Log.v("Core.UtilLogin", "checkRegistrationId: no user found, wait for login");
                return;
            }

            // A null stored id counts as a change and triggers registerId. This method does not
            // update the stored id itself.
            if (!regId.equals(user.getRegistrationId())) {
                // cambio en el regId, notificamos al servidor
                if (log) Log.v("Core.UtilLogin", "checkRegistrationId: invalid local regId, sending to server");
                client.registerId(regId);
            } else {
                if (log) Log.v("Core.UtilLogin", "checkRegistrationId: registrationId up-to-date");
            }
        } catch (Exception e) {
            Log.e("Core.UtilLogin", "checkRegistrationId: ", e);
        }
    }

    /**
     * Realiza las operaciones de desregistrar el Id de registro, tanto en el servidor como en el
     * servicio de Firebase.
     *
     * @param ctx Contexto
     */
    public static void clearRegistrationId(Context ctx, LoginClient client) {
        // Unlike checkRegistrationId, exceptions here are not caught and reach the caller.
        boolean log = BuildHelper.get().DEBUG;

        // obtenemos el registrationId del usuario
        User user = UserHelper.getUser(ctx);
        // The server unregister is skipped when there is no user or no stored id, but the Firebase
        // deletion below always runs.
        String regId = user != null ? user.getRegistrationId() : null;
        if (regId != null) {
            // existe el registrationId, deslogueamos
            if (log) Log.v("Core.UtilLogin", "clearRegistrationId: registrationId found, clearing");
            client.unregisterId(regId);
        }

        // siempre desregistramos de Firebase el valor actual
        new UpdateTask().execute();
    }

    /**
     * Método de conveniencia para realizar el proceso de destrucción de sesión. Esto es:
     * - cerrar sesión tanto en servidor como en Firebase
     * - borrar toda la información de sesión: base de datos, preferencias...
     *
     * @param ctx Contexto
     */
    public static void logout(Context ctx, Loader loader) {
        // desloguear LOCAL - REMOTO
        clearRegistrationId(ctx, new LoginClient(ctx));
        // clearRegistrationId reads the current user, so it has to run before the session data
        // below is wiped. Its Firebase deletion carries on in the background after this method
        // returns.
        new PreferencesWrapper(ctx).clearPreferences();


        // limpiar sesión:
        // - BD
        ControllerManager.getInstance(ctx).clearAllControllers(); // limpia cachés

        // Each module names its own databases. A null or empty list is skipped and blank names are
        // ignored. deleteDatabase returning false, for example for a missing file, is only logged.
        for (Module module : loader.getModules()) {
            List<String> bds = module.declareDatabases();
            if (bds == null || bds.isEmpty()) {
                if (BuildHelper.get().DEBUG)
                    Log.v("Core.UtilLogin", "logOut: ["+module.getModuleID()+"] does not declare databases");
                continue;
            }

            for (String bd : bds) {
                if (bd == null || bd.trim().isEmpty()) continue;
                boolean isDeleted = ctx.deleteDatabase(bd);
                if (BuildHelper.get().DEBUG)
                    Log.d("Core.UtilLogin", "logOut: ["+module.getModuleID()+"] delete database " + bd + " = " + isDeleted);
            }
        }

        //  ConnectionConfig
        ConnectionConfig.resetUser();
        // The user database is dropped last, after the module databases and the connection user
        // reset.
        UserDatabaseHelper helper = new UserDatabaseHelper(ctx);
        helper.dropAll();
        helper.close();
    }

    /**
     * Tarea que elimina en segundo plano el Id de instancia de Firebase.
     */
    private static class UpdateTask extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (BuildHelper.get().DEBUG)
                Log.v("Core.UtilLogin", "UnregisterTask.doInBackground: unregistration attempt");
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
                if (BuildHelper.get().DEBUG)
                    Log.v("Core.UtilLogin", "UnregisterTask.doInBackground: unregistered");
            } catch (Exception e) {
                if (BuildHelper.get().DEBUG)
                    Log.e("Core.UtilLogin", "UnregisterTask.logOut: error deleting registrationId",e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (BuildHelper.get().DEBUG)
                Log.v("Core.UtilLogin", "UnregisterTask.onPostExecute: refreshing registrationId");
            // A new token is requested only after a successful deletion. getToken starts
            // generating a fresh id.
            if (result != null && result) {
                // solicitamos un nuevo Id
                FirebaseInstanceId.getInstance().getToken();
            }
        }
    }
}
