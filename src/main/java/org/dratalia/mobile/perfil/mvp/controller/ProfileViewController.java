/*
 * Drives the extended profile screen: it requests the profile through ProfileClient, receives
 * results as EventBus events, and passes the cached items together with the user's name, profile
 * description and photo to the view. It also tracks which items the user edited, so they can be
 * sent back. Download state lives in the inherited status field and upload state in updateStatus;
 * each is set to waiting before its request and changed by the matching success or error handler.
 * After a successful update the profile is downloaded again, and that download replaces cache and
 * index and clears the modified set.
 */
package org.dratalia.mobile.perfil.mvp.controller;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.Subscribe;
import org.dratalia.mobile.perfil.R;
import org.dratalia.mobile.perfil.UtilProfile;
import org.dratalia.mobile.perfil.mvp.controller.rest.ProfileClient;
import org.dratalia.mobile.perfil.mvp.model.ProfileItem;
import org.dratalia.mobile.perfil.mvp.model.server.PerfilCampo;
import org.dratalia.mobile.perfil.mvp.view.ProfileView;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.rest.retrofit.login.LoginClient;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

/**
 * Controlador encargado de descargar el perfil extendido desde el servidor
 */

public class ProfileViewController extends BaseViewController<ProfileView> {
        private static final String TAG = "ProfileViewController";

        private final ProfileClient client;

        /**
         * Name, description and photo are read once in the constructor and are not refreshed by
         * later downloads.
         */
        private final String userName;

        private final String profilesDescription;

        private final String profilePic;

        /**
         * Null until the first successful download, so the view may receive a null list.
         */
        private List<ProfileItem> cache;
        /**
         * Maps each item id to its item; used to turn field ids in a server rejection message into
         * readable names.
         */
        private Map<String, ProfileItem> index;

        /**
         * Kept apart from status so that an upload and a download can be tracked independently.
         */
        private int updateStatus;

        /**
         * Items edited since the last download; as a set, repeated edits of the same item count
         * once.
         */
        private final HashSet<ProfileItem> modified;

        public ProfileViewController(Context context) {
                super();
                this.profilePic = LoginClient.getPhotoFile(context);
                this.client = new ProfileClient(context);
                User user = UserHelper.getUser(context);
                this.userName = user.getFullName();
                this.profilesDescription = UtilProfile.getProfilesDescription(context);

                updateStatus = STATUS_READY;
                this.modified = new HashSet<>();
        }

        /**
         * Shows whatever is cached first, then downloads only when no request is running and no
         * result has arrived.
         */
        @Override
        protected void onViewAvailable() {
                updateViewWithServerData();

                // Both the ready and the error states start a download, so a failed earlier
                // attempt is retried whenever the view becomes available again.
                if (status != STATUS_SERVER_WAITING && status != STATUS_SERVER_SUCCESS) {
                        downloadProfile();
                }
        }

        @Override
        protected void onViewUnavailable() {

        }

        private void downloadProfile() {
                // The view can be detached here, for example when a download is chained from an
                // update success.
                if (view != null) {
                        view.setBusy();
                }
                status = STATUS_SERVER_WAITING;

                client.requestProfile();
        }

        @Subscribe
        public void onReceiveProfile(ServerEvents.GetProfileSuccessEvent event) {
                status = STATUS_SERVER_SUCCESS;
                // Pending edits refer to items that are about to be replaced, so they are dropped
                // along with the old list.
                modified.clear();
                cache = event.values;
                index = event.index;

                updateViewWithServerData();
        }

        @Subscribe
        public void onReceiveProfileError(ServerEvents.GetProfileErrorEvent event) {
                status = STATUS_SERVER_ERROR;
                if (view != null) {

                        view.setIdle();
                        view.showError(UtilFormat.parse(getContext(), event, getContext().getString(R.string.error_no_server)));
                }

                Log.e(TAG, "onReceiveProfileError: " + event, event.getError());
        }

        @Subscribe
        public void onUpdateProfileSuccess(ServerEvents.UpdateProfileSuccessEvent event) {
                updateStatus = STATUS_READY;
                if (view != null) {
                        view.setIdle();
                        view.showMessage(getContext().getString(R.string.profile_updated));
                }


                // Downloads again so the screen shows the values as stored on the server.
                downloadProfile();
        }

        @Subscribe
        public void onUpdateProfileError(ServerEvents.UpdateProfileErrorEvent event) {
                Log.d(TAG, "onUpdateProfileError: " + event);
                String error;

                updateStatus = STATUS_SERVER_ERROR;

                // When the server answers HTTP 200 with error code 1100, its message is read as a
                // comma-separated list of field ids; every other failure gets the generic
                // formatted message.
                if (event.getHttpCode() == 200 && event.getErrorCode() == 1100) {
                        error = parseServerError(event.getErrorMessage());
                } else {
                        error = UtilFormat.parse(getContext(), event, getContext().getString(R.string.error_no_server));
                }

                Log.e(TAG, "onUpdateProfileError: "+error);

                if (view != null) {
                        view.setIdle();
                        view.showError(error);
                }
        }

        /**
         * For a message "12,15", the names of items 12 and 15 are joined as "A, B", and the
         * reject_error text is prepended. StringTokenizer skips empty tokens, so ",,12" yields
         * only item 12.
         */
        private String parseServerError(String serverMessage) {
                StringBuilder builder = new StringBuilder();
                StringTokenizer tokenizer = new StringTokenizer(serverMessage, ",", false);

                while (tokenizer.hasMoreElements()) {
                        if (builder.length() != 0) {
                                builder.append(", ");
                        }

                        builder.append(index.get(tokenizer.nextToken()).getNombre());
                }


                builder.insert(0, getContext().getString(R.string.reject_error));

                return builder.toString();
        }

        private void updateViewWithServerData() {
                ProfileView v = this.view;

                if (v != null) {
                        v.setIdle();
                        v.setData(cache, userName, profilesDescription, profilePic);

                        // The empty-data error is shown only after a successful download, not
                        // while data is still loading or after a failed request.
                        if (status == STATUS_SERVER_SUCCESS) {
                                if (cache == null || cache.isEmpty()) {
                                        v.showError(getContext().getString(R.string.notices_error_empty));
                                }
                        }
                }
        }

        @Override
        protected void onRelease() {
                modified.clear();
        }

        public void itemChanged(ProfileItem item) {
                // Adding an item that is already present leaves the set unchanged, but the check
                // below still runs again.
                modified.add(item);
                checkModified();
        }

        /**
         * Método que limpia la colección de valores modificados. Los valores se revisan, y si han
         * sido regresados a su valor original se eliminan de la coleccion, de igual forma, se
         * actualiza el indice de Modificado de cada elemento.
         */
        private void checkModified() {
                boolean hasError = cleanModified();

                // The send action is visible only when nothing has errors and at least one item
                // still differs from its original.
                view.setSendVisibility(!hasError && !modified.isEmpty());
        }

        /**
         * Método auxiliar para {@link ProfileViewController#checkModified()}. Este método elimina
         * los elementos que fueron regresados a su valor original, o marca la bandera si alguno
         * presenta errores de validación de datos.
         *
         * @return Verdadero si algun elemento de la colección tiene errores y falso si todos son
         * correctos.
         */
        private boolean cleanModified() {
                boolean hasError = false;
                // The loop stops at the first item with errors, so later items keep their previous
                // modified state until the next check.
                for (Iterator<ProfileItem> iterator = modified.iterator(); iterator.hasNext() && !hasError; ) {
                        ProfileItem item = iterator.next();
                        hasError = item.isContieneErrores();

                        // updateModified must run before isModificado is read, because it
                        // recomputes that flag from the current value.
                        item.updateModified();

                        if (!item.isModificado()) {
                                iterator.remove();
                        }
                }
                return hasError;
        }

        public void save() {

                // Nothing is sent if any checked item has errors or no modified item remains; a
                // call made while an upload is pending is ignored.
                if (!cleanModified() && !modified.isEmpty()) {
                        if (updateStatus != STATUS_SERVER_WAITING) {
                                updateStatus = STATUS_SERVER_WAITING;

                                view.setBusy();

                                List<PerfilCampo> lista = new LinkedList<>();

                                // Only the id and the current value of each modified item are
                                // sent.
                                for (ProfileItem item : modified) {
                                        PerfilCampo campo = new PerfilCampo();
                                        campo.setId(item.getId());
                                        campo.setValor(item.getValor());
                                        lista.add(campo);
                                }

                                updateStatus = STATUS_SERVER_WAITING;

                                client.saveModified(lista);
                        }
                }
        }

        public void menuAvailable() {
                // Recomputes the send action's visibility once the menu exists to show it.
                checkModified();
        }
}
