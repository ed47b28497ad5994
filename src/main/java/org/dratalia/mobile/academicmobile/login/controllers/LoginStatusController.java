/*
 * Turns login progress reported by LoginProcessor into updates on a LoginView. The constructor
 * obtains a processor bound to this controller and copies its current status into state. User
 * actions (login, SPL login, retry, cancel, continue) call the processor or log out, and the
 * processor reports back through onStatusChanged. Each new status is stored, mapped onto the view
 * by updateViewWithState, then recorded as a Crashlytics Answers event. Firebase Analytics records
 * button taps until onRelease clears it.
 */
package org.dratalia.mobile.academicmobile.login.controllers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.login.MinimalDataAlert;
import org.dratalia.mobile.academicmobile.utils.UtilAcademic;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.tools.LoginProcessor;
import org.dratalia.mobile.sigmacore.tools.UtilLogin;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

public class LoginStatusController extends BaseViewController<LoginView> implements LoginProcessor.Callback {
    private final static String TAG = "LoginStatusController";
    /**
     * Replaced by urlChanged, so code must not keep its own reference to an old instance.
     */
    private LoginProcessor mLoginProcessor;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Last status seen; read by infoLoginClicked, retryLogin and continueWithoutUpdate to pick
     * their branch.
     */
    private LoginProcessor.Status state;

    public LoginStatusController(Context context) {
        super(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mLoginProcessor = LoginProcessor.getFirebaseEnabledInstance(context, this, ModuleLoader.getInstance());
        // Taking the status now lets onViewAvailable show it even if no callback arrives before
        // the view attaches.
        state = mLoginProcessor.getCurrentStatus();
    }

    @Override
    protected void onRelease() {
        mLoginProcessor.release();
        // With the field null, both analytics helpers skip logging after release.
        mFirebaseAnalytics = null;
    }

    @Override
    protected void onViewAvailable() {
        // Replays the stored status, since callbacks that came while no view was attached changed
        // nothing on screen.
        updateViewWithState(state);
    }

    public void loginClicked(String usr, String password) {

        // Whitespace-only input such as "  " counts as empty, so the processor is not called and
        // the analytics event is not logged.
        boolean isEmptyData = usr == null || password == null || usr.trim().isEmpty() || password.trim().isEmpty();

        if (isEmptyData) {
            view.showError(getContext().getString(R.string.login_empty));
        } else {
            logLoginStartEvent();
            mLoginProcessor.startLogin(usr, password);
        }
    }

    private void updateViewWithState(LoginProcessor.Status state) {
        LoginView currentView = this.view;
        if (TRACE) Log.d(TAG, "updateViewWithState: " + state);

        // Without a view the status is only kept in the field; onViewAvailable shows it later.
        if (currentView != null) {

            // Identified with no version data goes straight to main, skipping the busy, error and
            // alert handling below.
            if (state.isIdentified() && !state.isHasVersionData()) {

                //This case indicate a successful login.
                setBugReportingUser();
                currentView.launchMain();

            } else {

                // While busy, both the info button and the login controls are hidden so no second
                // request can start.
                if (state.isBusy()) {

                    currentView.showBusy();
                    currentView.hideInfoLogin();
                    currentView.hideLoginControls();

                } else {

                    currentView.hideBusy();

                    if (state.isHasInfoLogin()) {
                        currentView.showInfoLogin();
                    } else {
                        currentView.hideInfoLogin();
                    }

                    // Controls appear only for a fresh login that is not yet identified; a status
                    // from token validation keeps them hidden.
                    if (state.isFreshLogin() && !state.isIdentified()) {
                        currentView.showLoginControls();
                    } else {
                        currentView.hideLoginControls();
                    }

                    // The else-if order sets priority: an error wins over version data, which wins
                    // over plain identification.
                    if (state.isError()) {
                        if (state.isFreshLogin()) {

                            //A fresh login has failed.  The main cause of this problem is wrong credentials are entered
                            currentView.showError(state.getErrorMessage());

                        } else {

                            //Token validation has failed.  The error can be a result of a lost connection
                            currentView.showRetry();
                        }

                    } else if (state.isHasVersionData()) {

                        //Identified successfully but it may have a minimum version of some of the modules
                        MinimalDataAlert alert = MinimalDataAlert.getInstance(state.getMinVersionData(), getContext());
                        currentView.showAlert(alert);

                    } else if (state.isIdentified()) {

                        currentView.launchMain();

                    }
                }
            }
        }
    }

    private void setBugReportingUser() {
        // Crash reports get the stored user's id, or "unknown" when no user is saved.
        User user = UserHelper.getUser(getContext());
        if (user != null) {
            Crashlytics.setUserIdentifier(user.getUserid());
        } else {
            Crashlytics.setUserIdentifier("unknown");
        }
    }

    /**
     * Sent to the cancel button clic or back key is pressed
     */
    public void cancelLogin() {
        // Logs out through UtilLogin first, then asks the view to invalidate this controller.
        UtilLogin.logout(getContext(), ModuleLoader.getInstance());
        view.invalidateController();
    }

    @Override
    public void onStatusChanged(LoginProcessor.Status status) {
        // Stored before the view update so later user actions act on this status.
        state = status;
        updateViewWithState(state);
        // Logging runs after the view update, once per status callback.
        checkAndLog(state);
    }

    public void infoLoginClicked() {
        logInfoLoginEvent();

        // The tap is logged even when the status has no info message; the dialog opens only if it
        // has one.
        if ( state.isHasInfoLogin()) {
            view.showInfoLoginDialog(state.getInfoLoginMessage());
        }
    }

    public void urlChanged() {
        // The old processor is released before a new one bound to this controller is made; state
        // keeps the old processor's last status until the next callback.
        mLoginProcessor.release();
        mLoginProcessor = LoginProcessor.getFirebaseEnabledInstance(getContext(), this, ModuleLoader.getInstance());
    }

    public void retryLogin() {
        // After a failed fresh login, retry only shows the controls again for new credentials;
        // otherwise the saved token is validated again.
        if (state.isFreshLogin()) {
            view.showLoginControls();
        } else {
            mLoginProcessor.validateCurrentToken();
        }
    }

    public void continueWithoutUpdate() {
        // Identified users go to main; anyone else is logged out through cancelLogin.
        if (state.isIdentified()) {
            view.launchMain();
        } else {
            cancelLogin();
        }
    }

    public void splClicked(String usr, String password, String splCode) {
        // Falls back to a normal login unless the SPL debug feature is on and a non-blank code is
        // given; unlike loginClicked, empty credentials are not checked.
        boolean isSpl = (UtilAcademic.Debug.isDebugFeatureEnabled(UtilAcademic.Debug.DEBUG_FEATURE_USER_SPL) &&
                splCode != null && !splCode.trim().isEmpty());
        if ( isSpl) {
            mLoginProcessor.spl(usr, password, splCode);
        } else {
            mLoginProcessor.startLogin(usr, password);
        }
    }

    private void logInfoLoginEvent() {
        if (mFirebaseAnalytics != null) {
            // Item id and name tell this info-button tap apart from the login-button tap under the
            // same SELECT_CONTENT event.
            Bundle loginStart = new Bundle();
            loginStart.putString(FirebaseAnalytics.Param.ITEM_ID, "info_login_btn");
            loginStart.putString(FirebaseAnalytics.Param.ITEM_NAME, "info_login_request");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, loginStart);
        }
    }

    private void logLoginStartEvent() {
        if (mFirebaseAnalytics != null) {
            Bundle loginStart = new Bundle();
            loginStart.putString(FirebaseAnalytics.Param.ITEM_ID, "login_btn");
            loginStart.putString(FirebaseAnalytics.Param.ITEM_NAME, "login_start");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, loginStart);
        }
    }

    private void checkAndLog(LoginProcessor.Status state) {
        // Identification is checked before error; a status that is neither, such as busy, logs
        // nothing. Fresh logins log a LoginEvent, token checks a "token_validation" event with
        // success as a string.
        if (state.isIdentified()) {
            if ( state.isFreshLogin()) {
                Crashlytics.getInstance().answers.logLogin(
                        new LoginEvent().putSuccess(true));
            } else {
                Crashlytics.getInstance().answers.logCustom(
                        new CustomEvent("token_validation")
                                .putCustomAttribute("success", "true"));
            }
        } else if (state.isError()) {
            if (state.isFreshLogin()) {
                Crashlytics.getInstance().answers.logLogin(
                        new LoginEvent().putSuccess(false));
            } else {
                Crashlytics.getInstance().answers.logCustom(
                        new CustomEvent("token_validation")
                                .putCustomAttribute("success", "false"));
            }
        }
    }

}
