/*
 * Coordinates the main screen by choosing the active profile and module, routing push
 * notifications, loading the profile photo and logging analytics. The constructor settles the pin
 * settings and deletes the cached photo. onViewAvailable then registers the push receiver, loads
 * profiles and the user, and builds navigation either from a pending push or from stored
 * preferences. navigationItemSelected, changeModuleFromPush and setCurrentProfile share
 * currentModule, activeProfile and the pending notification field. EventBus callbacks update the
 * photo, locale and shortcut icon, and remove sticky events once handled; onRelease unregisters
 * the receivers.
 */
package org.dratalia.mobile.academicmobile.main.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.firebase.AcademicNotificationHelper;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.academicmobile.main.model.view.ProfileSelectionListener;
import org.dratalia.mobile.academicmobile.utils.PinnedModuleChangeEvent;
import org.dratalia.mobile.academicmobile.utils.UtilAcademic;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.integration.ModuleChangeEvent;
import org.dratalia.mobile.sigmacore.integration.NotificationEnabledModule;
import org.dratalia.mobile.sigmacore.locale.ChangeLocaleRequest;
import org.dratalia.mobile.sigmacore.locale.UtilLocale;
import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.module.Loader;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents;
import org.dratalia.mobile.sigmacore.rest.retrofit.login.LoginClient;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;
import org.dratalia.mobile.sigmacore.tools.UtilLogin;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

public class MainViewController extends BaseViewController<MainView> implements AcademicPushBroadcastReceiver.Delegate, ProfileSelectionListener.ProfileCallback {
    private static final String TAG = "MainViewController";
    /**
     * Push waiting to be routed, kept until setupNavigationFromPush clears it; while it is
     * non-null, setCurrentProfile ignores every profile change.
     */
    private SigdroidNotification notification;
    private AcademicPushBroadcastReceiver broadcastReceiver;
    private List<Perfil> profiles;
    private Perfil activeProfile;
    private ProfileSelectionListener mProfileListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Loader loader;
    private final LoginClient loginClient;
    private PreferencesWrapper preferences;
    private boolean showingLogoutDialog;
    /**
     * Module that was open when a locale switch restarted the activity;
     * setupNavigationFromPreferences reselects it once and then resets it.
     */
    private Module moduleWhenConfigurationChanged;
    /**
     * Holds one of the STATUS_ constants and tracks the photo download from READY through
     * SERVER_WAITING to SERVER_SUCCESS or SERVER_ERROR.
     */
    private int fotoStatus;
    private String fotoFile;
    private Module currentModule;
    /**
     * Sentinel pin key from resources meaning no module is pinned; each pin check compares the
     * stored key against it.
     */
    private final String UNDEFINED_MODULE;
    private final Object debugReceiver;

    public MainViewController(Context context) {
        super(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        loader = ModuleLoader.getInstance();
        loginClient = new LoginClient(context);
        preferences = new PreferencesWrapper(context.getApplicationContext());
        showingLogoutDialog = false;
        fotoStatus = STATUS_READY;
        fotoFile = LoginClient.getPhotoFile(context);
        currentModule = null;
        UNDEFINED_MODULE = context.getString(R.string.no_pinned_module);

        boolean targetPinEnabled = context.getResources().getBoolean(R.bool.enable_pinned_module);

        // When pinning is enabled in resources and nothing is pinned yet, the resource default
        // module is pinned; an existing choice is kept.
        if (targetPinEnabled && UNDEFINED_MODULE.equals(preferences.getPinnedModule())) {
            preferences.pinModule(context.getString(R.string.pinnded_module));
        }

        preferences.setPinnedModeEnabled(targetPinEnabled);

        // The cached photo is deleted each time the controller is created, so setupPersonalData
        // finds it missing and downloads it again.
        new File(fotoFile).delete();
        debugReceiver = UtilAcademic.Debug.buildLogEventReceiver("Main");
        EventBus.getDefault().register(debugReceiver);
    }

    public ProfileSelectionListener getProfileSelectionListener() {
        return mProfileListener;
    }

    public Module requestInfo(String serviceKey) {
        return loader.findModuleByKey(serviceKey);
    }

    public Module requestInfo(int internalId) {
        return loader.findModuleById(internalId);
    }

    /**
     * Guarda la ultima notificacion de datos de un push
     *
     * @param notification un objeto que depende del tipo de push
     */
    public void setPushLauncherNotification(SigdroidNotification notification) {
        this.notification = notification;
    }

    /**
     * Returns the pinned module only when pinning is on in both app and user settings, some module
     * is pinned, the user has that service and it is not already current; otherwise null.
     */
    public Module checkPinnedModule() {
        Module pinnedModule = null;
        String pinnedKey = preferences.getPinnedModule();

        if (preferences.isPinnedModeEnabled()
                && preferences.isPinnedModeUserEnabled()
                && !UNDEFINED_MODULE.equals(pinnedKey)
                && UserHelper.hasService(getContext(), pinnedKey)
                && (currentModule == null || !currentModule.getModuleKey().equals(pinnedKey))) {

            pinnedModule = loader.findModuleByKey(pinnedKey);
        }

        return pinnedModule;
    }


    /**
     * Opens the pinned module as a non-synthetic selection, so it is logged to analytics with tag
     * direct_access.
     */
    public void onDirectAccessClick() {
        String pinnedKey = preferences.getPinnedModule();

        if (!UNDEFINED_MODULE.equals(pinnedKey)) {
            Module pinnedModule = loader.findModuleByKey(preferences.getPinnedModule());
            navigationItemSelected(pinnedModule.getModuleID(), false, "direct_access");
        }
    }

    @Override
    protected void onViewAvailable() {
        checkComponents();
        profiles = UserHelper.getApplicationServices(getContext());
        User user = UserHelper.getUser(getContext());
        UtilAcademic.reorderServices(profiles, preferences.getPinnedModule());

        // With no profiles or no stored user the session cannot be used, so the user is logged out
        // and sent to login.
        if (profiles.isEmpty() || user == null) {
            errorLogout();
        } else {
            // A pending push takes priority over the remembered profile and service.
            if (notification != null) {
                setupNavigationFromPush();
            } else {
                setupNavigationFromPreferences();
            }

            updateDirectAccess();

            // A logout dialog requested through logoutDialogPending before the view existed is
            // shown here, once.
            if (showingLogoutDialog) {
                showingLogoutDialog = false;
                view.showLogoutDialog();
            }

            setupPersonalData(user);
        }
    }

    private void setupPersonalData(User user) {
        File foto = new File(fotoFile);

        // An empty file counts as missing.
        fotoStatus = (foto.exists() && foto.length() > 0) ? STATUS_SERVER_SUCCESS :
                STATUS_READY;

        // A missing photo starts a download whose result arrives through onFotoSuccess or
        // onFotoError.
        if (fotoStatus == STATUS_READY) {
            fotoStatus = STATUS_SERVER_WAITING;
            loginClient.downloadProfilePic();
        } else {
            setFoto();
        }

        view.setUsername(user.getFullName());

        if (getContext().getResources().getBoolean(R.bool.enable_user_pic_view)) {
            view.enableUserPicView();
        }
    }

    private void setupNavigationFromPreferences() {
        String preferred = preferences.getLastProfile();
        // Falls back to the first profile when no key was stored or the key matches none; the list
        // is non-empty because onViewAvailable checked it.
        activeProfile = getProfileByKey(preferred, profiles.get(0));

        if (preferred == null)
            preferences.setLastProfile(activeProfile.getClavePerfil());

        checkPinnedAndUpdateCurrentService();

        view.updateProfiles(profiles, activeProfile);
        // The service to select is the module saved before a locale restart if there is one,
        // otherwise the profile's last known service.
        view.updateServices(
                activeProfile.getServicios(),
                moduleWhenConfigurationChanged != null ? moduleWhenConfigurationChanged.getModuleKey() : activeProfile.getUltimoServicioConocido(),
                true);
        moduleWhenConfigurationChanged = null; //Must reset module after was used

        // The listener is created locked in checkComponents and unlocked only after the view has
        // the profile list.
        mProfileListener.unlock();
    }

    private void setupNavigationFromPush() {
        // Stays locked while the push rewrites profile and module.
        mProfileListener.lock();
        String preferred = preferences.getLastProfile();
        activeProfile = getProfileByKey(preferred, profiles.get(0));

        if (preferred == null)
            preferences.setLastProfile(activeProfile.getClavePerfil());

        view.updateProfiles(profiles, activeProfile);
        // The push's module key is preselected with launchDefaultService false;
        // changeModuleFromPush then opens the module through startModuleWithStack.
        view.updateServices(
                activeProfile.getServicios(),
                notification.getModuleKey(),
                false);
        // Cleared before the push is routed: setCurrentProfile refuses to change profile while a
        // notification is pending, and the push's module may belong to another profile.
        SigdroidNotification pending = notification;
        notification = null;
        changeModuleFromPush(pending.getPrimaryKey(), pending);

        mProfileListener.unlock();
    }

    private void errorLogout() {
        view.showError(getContext().getString(R.string.error_identification));
        UtilLogin.logout(getContext(), loader);
        view.toLogin();
    }

    /**
     * Both components are created once and reused across repeated onViewAvailable calls; the
     * receiver listens on the local broadcast manager for the push action.
     */
    private void checkComponents() {
        if (mProfileListener == null)
            mProfileListener = ProfileSelectionListener.getLockedListener(this);

        if (broadcastReceiver == null) {
            IntentFilter filter = new IntentFilter(SigdroidNotification.INTENT_FILTER_RECEIVE_PUSH);
            broadcastReceiver = new AcademicPushBroadcastReceiver(this);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * Hides the shortcut unless the active profile has a service list that contains the pinned
     * key; otherwise it shows that module's icon.
     */
    private void updateDirectAccess() {
        String pinnedModule = preferences.getPinnedModule();
        if (activeProfile == null
                || activeProfile.getServicios() == null
                || UNDEFINED_MODULE.equals(pinnedModule)
                || !UtilAcademic.hasService(activeProfile.getServicios(), pinnedModule)) {

            view.hideDirectAccess();
        } else {
            view.setDirectAccess(loader.findModuleByKey(pinnedModule).getModuleIcon());
        }
    }

    /**
     * When no module is open and pinning is on, the pinned module is first recorded as a visit for
     * the active profile, then the profile's last visited service is read back into it.
     */
    private void checkPinnedAndUpdateCurrentService() {

        if (currentModule == null
                && preferences.isPinnedModeEnabled()
                && preferences.isPinnedModeUserEnabled()) {
            Module pinned = loader.findModuleByKey(preferences.getPinnedModule());

            if (pinned != null && UtilAcademic.hasService(activeProfile.getServicios(), pinned.getModuleKey())) {
                UserHelper.visitService(activeProfile.getClavePerfil(), pinned.getModuleKey(), getContext());
            }
        }

        activeProfile.setUltimoServicioConocido(UserHelper.getLastVisitedService(getContext(), activeProfile.getClavePerfil()));
    }


    /**
     * Treats a ModuleChangeEvent like a menu selection, logged with tag module_triggered.
     */
    @Subscribe
    public void onChangeModuleEvent(ModuleChangeEvent message) {
        navigationItemSelected(message.moduleId, false, "module_triggered");
    }

    /**
     * Sticky, so a download that finished before subscription is still delivered; the event is
     * removed so later registrations do not receive it again.
     */
    @Subscribe(sticky = true)
    public void onFotoSuccess(ServerEvents.UserPicSuccess event) {
        fotoStatus = STATUS_SERVER_SUCCESS;
        EventBus.getDefault().removeStickyEvent(event);
        setFoto();
    }

    @Subscribe
    public void onFotoError(ServerEvents.UserPicError event) {
        if(TRACE) Log.e(TAG, "onFotoError");
        fotoStatus = STATUS_SERVER_ERROR;
    }

    /**
     * The request is removed after handling so it is not delivered again to a later subscriber.
     */
    @Subscribe (sticky = true)
    public void onChangeLocaleEvent(ChangeLocaleRequest request) {
        localeSelected(request.locale);
        EventBus.getDefault().removeStickyEvent(request);
    }

    /**
     * The icon changes only when a view exists and the key maps to a known module; the sticky
     * event is cleared in every case.
     */
    @Subscribe (sticky = true)
    public void onPinnedModuleChange(PinnedModuleChangeEvent pinnedEvent) {
        Module selected = loader.findModuleByKey(pinnedEvent.pinnedKey);

        if (view != null && selected != null) {
            view.setDirectAccess(selected.getModuleIcon());
        }

        EventBus.getDefault().removeStickyEvent(pinnedEvent);
    }

    /**
     * Re-reads the photo path and sets the picture through runOnUiThread, because a plain EventBus
     * subscriber runs on the posting thread.
     */
    private void setFoto() {
        fotoFile = LoginClient.getPhotoFile(getContext());

        if (view != null) {
            view.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilAcademic.setPicture(getContext(), fotoFile, view.getFotoTarget());
                }
            });
        }
    }

    /**
     * Linear scan by exact key: if keys repeat, the last match wins, and a null or unknown key
     * returns the fallback, which may be null.
     */
    private Perfil getProfileByKey(String profileKey, Perfil fallback) {
        Perfil profile = fallback;

        if (profileKey != null)
            for (Perfil mProfile : profiles) {
                if (mProfile.getClavePerfil().equals(profileKey))
                    profile = mProfile;
            }

        return profile;
    }

    /**
     * Records a visit for the target under the last stored profile, then returns false and does
     * nothing more if the target is already current. Otherwise it consumes the target's
     * notifications, makes it current and either shows the logout dialog for the logout id or logs
     * the change (unless synthetic) and starts the module. Example: choosing id 5 while module 5
     * is open returns false; choosing 7 returns true. An unknown id sets currentModule to null and
     * starts nothing, but still returns true.
     */
    public boolean navigationItemSelected(int targetID, boolean synthetic, Object... tags) {
        Module old = currentModule;
        Module target = loader.findModuleById(targetID);
        boolean stateChanged = false;

        if (target != null)
            UserHelper.visitService(preferences.getLastProfile(),
                                    target.getModuleKey(),
                                    getContext());
        if (currentModule != null && currentModule.getModuleID() == targetID)
            return stateChanged;
        else {
            stateChanged = true;
            clearNotifications(target);
            currentModule = target;
        }

        switch (targetID) {
            case R.id.op_logout:
                view.showLogoutDialog();
                break;
            default:
                if(!synthetic) logModuleChangeEvent(old, target, tags);
                if(target != null) view.startModule(target);
        }

        return stateChanged;
    }

    /**
     * A module that is not a NotificationEnabledModule always has its notifications consumed and
     * its system notifications cleared; an enabled one only when autoConsumeNotifications returns
     * true.
     */
    private void clearNotifications(Module target) {
        if(target != null) {
            boolean managed = target instanceof NotificationEnabledModule;

            if (!managed || ((NotificationEnabledModule) target).autoConsumeNotifications()) {
                NotificationHelper.consumeAll(getContext(), target);
                AcademicNotificationHelper.clearSystemNotificationsByModule(getContext(), target.getModuleID());
            }
        }
    }

    /**
     * Ignores the request while a push is pending, for a null profile, or when its key equals the
     * active one ignoring case. Otherwise it resets currentModule, resolves the service to show,
     * stores the profile key and refreshes the services and the shortcut.
     */
    private void setCurrentProfile(Perfil perfil, boolean launchDefaultService) {
        boolean okToProceed = notification == null
                && perfil != null && (activeProfile == null || !perfil.getClavePerfil()
                .equalsIgnoreCase(activeProfile.getClavePerfil()));

        if (okToProceed) {
            Log.d(TAG, "profileSelected: " + perfil);

            activeProfile = perfil;
            currentModule = null;
            checkPinnedAndUpdateCurrentService();
            preferences.setLastProfile(activeProfile.getClavePerfil());
            view.updateServices(perfil.getServicios(), activeProfile.getUltimoServicioConocido(), launchDefaultService);
            updateDirectAccess();
        }
    }

    /**
     * The analytics event is always logged; the session and system notifications are cleared only
     * with a context, and the view is sent to login only if one is attached.
     */
    public void logOut() {
        Context mContext = getContext();
        mFirebaseAnalytics.logEvent("logout", null);

        if (mContext != null) {
            UtilLogin.logout(mContext, loader);
            AcademicNotificationHelper.clearSystemNotifications(mContext);
        }

        if (view != null)
            view.toLogin();
    }

    public void logoutDialogPending() {
        showingLogoutDialog = true;
    }

    @Override
    public Module getCurrentModule() {
        return currentModule;
    }

    @Override
    public Module getModuleByKey(String key) {
        return loader.findModuleByKey(key);
    }

    /**
     * Sends the notification as a local broadcast on the action returned by
     * getBroadcastIntentFilter of a notification-aware module; any other module is started again
     * through the view, if one is attached.
     */
    @Override
    public void updateModule(SigdroidNotification notification) {
        Log.d(TAG, "updateModule: " + notification.getModuleKey());

        Module target = getModuleByKey(notification.getModuleKey());

        if (target instanceof NotificationEnabledModule) {
            Intent msg = new Intent(((NotificationEnabledModule) target).getBroadcastIntentFilter());
            msg.putExtra("notification", notification);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(msg);
        } else if (view != null) {
            view.startModule(target);
        }
    }

    @Override
    public Class<? extends Activity> getTarget() {
        return MainActivity.class;
    }

    /**
     * Without a view, the push is stored and routed later by setupNavigationFromPush. With a view,
     * the key is looked up only when no object was passed, and the owning profile is the last one
     * listing a service whose internal id equals the push's module id; if none matches, nothing
     * happens.
     */
    public void changeModuleFromPush(long notification_key, SigdroidNotification received) {
        if (view == null) {
            notification = received;
        } else {
            SigdroidNotification notification = received != null ? received : NotificationHelper.getNotificationById(getContext(), notification_key);

            if (notification != null) {
                String targetProfile = null;

                for (Perfil profile : profiles)
                    for (Servicio servicio : profile.getServicios())
                        if (servicio.getInternalServiceId() == notification.getModuleId())
                            targetProfile = profile.getClavePerfil();

                if (targetProfile != null) {
                    UserHelper.visitService(targetProfile, notification.getModuleKey(), getContext());
                    currentModule = loader.findModuleByKey(notification.getModuleKey());
                    // If the push's profile is already active, setCurrentProfile does nothing and
                    // the module set just above is kept.
                    setCurrentProfile(getProfileByKey(targetProfile, null), false);
                    // The profile selector shows the profile the push switched to.
                    view.updateProfiles(profiles, activeProfile);
                    // Assigned again because setCurrentProfile resets currentModule to null
                    // whenever it switches profile.
                    Module target = loader.findModuleById(notification.getModuleId());
                    currentModule = target;
                    clearNotifications(target);
                    view.startModuleWithStack(target, notification);
                }
            }
        }
    }

    /**
     * Acts only when the language differs, for example es to en, not between regional variants of
     * one language; the current module is saved so it is reselected after the restart.
     */
    private void localeSelected(Locale locale) {
        if(!UtilLocale.getCurrentLocale(getContext()).getLanguage().equals(locale.getLanguage())) {
            moduleWhenConfigurationChanged = currentModule;
            logLocaleChange(locale);

            if (view != null) {
                Activity host = view.getActivity();

                if (host instanceof UtilLocale.ContextLocaleActivity) {
                    ((UtilLocale.ContextLocaleActivity) host).restartWithLocale(locale);
                }
            }
        }
    }

    private void profileSelected(Perfil perfil){
        logProfileSelectedEvent(perfil);
        setCurrentProfile(perfil, true);
    }

    @Override
    public void profileChanged(Perfil selected) {
        profileSelected(selected);
    }

    /***************** LOGGING ******************/
    private void logModuleChangeEvent(Module old, Module target, Object... tag) {
        Bundle bundle = new Bundle();
        bundle.putString("source_key", (old != null) ? old.getModuleKey() : "unknown");
        bundle.putString("target_key", (target != null) ? target.getModuleKey() : "unknown");
        if(tag != null && tag.length == 1) bundle.putString("tag", String.valueOf(tag[0]));
        mFirebaseAnalytics.logEvent("module_selected", bundle);
    }

    private void logProfileSelectedEvent(Perfil perfil) {
        Log.d(TAG, "logProfileSelectedEvent: "
                + perfil.getClavePerfil());
    }

    private void logLocaleChange(Locale locale) {
        Bundle bundle = new Bundle();
        bundle.putString("target_locale", String.valueOf(locale == null ? "unknown" : locale));
        mFirebaseAnalytics.logEvent("locale_changed", bundle);
    }
    /***************** LOGGING ******************/

    @Override
    protected void onRelease() {
        preferences = null;
        if(debugReceiver != null) EventBus.getDefault().unregister(debugReceiver);

        try{
            Log.v(TAG, "onRelease: receiver additional unregister attempt");
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        }catch (Throwable t){
            Log.e(TAG, "onRelease: receiver additional unregister attempt - " + t.getMessage());
        }

        NotificationHelper.clearConsumedOnBackground(getContext());
        mFirebaseAnalytics = null;
    }
}
