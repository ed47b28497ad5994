/*
 * Runs the login screen by forwarding every button press to a LoginStatusController and letting
 * that controller drive the screen back through the LoginView methods below. The controller is
 * fetched from ControllerManager with this activity as ControllerInfo, which supplies the tag and
 * the factory. It is bound in onStart and unbound in onStop, so the controller reaches the views
 * only while the screen is started. Most view methods just toggle the visibility of the views
 * found in onCreate. Debug features add pickers that store a chosen server in preferences or fill
 * in the user field.
 */
package org.dratalia.mobile.academicmobile.login.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.debug.LoginUserDebug;
import org.dratalia.mobile.academicmobile.debug.TargetDebugInfo;
import org.dratalia.mobile.academicmobile.login.MinimalDataAlert;
import org.dratalia.mobile.academicmobile.login.controllers.LoginStatusController;
import org.dratalia.mobile.academicmobile.login.controllers.LoginView;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.academicmobile.utils.UtilAcademic;
import org.dratalia.mobile.sigmacore.locale.UtilLocale;
import org.dratalia.mobile.sigmacore.tools.AlertFragment;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

/**
 * Launcher and login screen. It is also the splash screen: while a stored token is checked only
 * the busy indicator shows, and a valid token goes straight to {@link MainActivity}.
 */
public class LoginActivity extends UtilLocale.ContextLocaleActivity
        implements LoginView, ControllerManager.ControllerInfo, MinimalDataAlert.Callback {
    /**
     * ControllerManager key for the controller; invalidateController clears this same tag, so both
     * uses must keep the same value.
     */
    private static final String CONTROLLER_TAG = "LoginStatusController";
    /**
     * showAlert looks this tag up to avoid adding a second minimal-version alert.
     */
    private static final String ALERT_TAG = "login.minimal_version";
    private static final String INFO_TAG = "login.info";

    /**
     * Replaced by invalidateController; the click listeners read this field when clicked, so they
     * reach the new instance.
     */
    private LoginStatusController controller;
    /**
     * splCode is the simulated-user code field, visible only when its debug feature is enabled.
     */
    private EditText user, password, splCode;
    private View controls, busy, info, retry;
    /**
     * The controller may ask for the main screen more than once; it is started only the first
     * time.
     */
    private boolean mainLaunched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        user = findViewById(R.id.login_user);
        password = findViewById(R.id.login_password);
        splCode = findViewById(R.id.login_debug_spl);
        controls = findViewById(R.id.login_controls);
        busy = findViewById(R.id.login_busy);
        info = findViewById(R.id.login_info);
        retry = findViewById(R.id.login_retry);

        // The code field is sent only when it is visible, which setupDebugViews decides; otherwise
        // a plain login with user and password is requested.
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splCode.getVisibility() == View.VISIBLE) {
                    controller.splClicked(user.getText().toString(), password.getText().toString(), splCode.getText().toString());
                } else {
                    controller.loginClicked(user.getText().toString(), password.getText().toString());
                }
            }
        });
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.infoLoginClicked();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.retryLogin();
            }
        });

        // Fetched after the listeners are set, which is fine because they only dereference the
        // field at click time.
        controller = ControllerManager.getInstance(this).getController(this, LoginStatusController.class);
        // Runs after the controller is set because the server picker's listener calls
        // controller.urlChanged.
        setupDebugViews();
    }

    /**
     * Server, user and simulated-user pickers of the debug builds; hidden unless the debug feature
     * is enabled.
     */
    private void setupDebugViews() {
        if (UtilAcademic.Debug.isDebugFeatureEnabled(UtilAcademic.Debug.DEBUG_FEATURE_USER_SPL)) {
            splCode.setVisibility(View.VISIBLE);
        }
        if (UtilAcademic.Debug.isDebugFeatureEnabled(UtilAcademic.Debug.DEBUG_FEATURE_URL)) {
            Spinner urls = findViewById(R.id.login_debug_url);
            urls.setAdapter(UtilAcademic.Debug.getUrlAdapter(this));
            urls.setVisibility(View.VISIBLE);
            // A Spinner also reports its initial selection after layout, so the first listed
            // server is stored without any tap.
            urls.setOnItemSelectedListener(new DebugSelection() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter from getUrlAdapter holds TargetDebugInfo items, which this cast
                    // relies on; the chosen url and secret go to preferences before the controller
                    // is told, so it reads the new server.
                    TargetDebugInfo target = (TargetDebugInfo) parent.getItemAtPosition(position);
                    new PreferencesWrapper(LoginActivity.this).setDebugUrl(target.getUrl(), target.getSecret());
                    controller.urlChanged();
                }
            });
        }
        if (UtilAcademic.Debug.isDebugFeatureEnabled(UtilAcademic.Debug.DEBUG_FEATURE_USER_PICKER)) {
            Spinner users = findViewById(R.id.login_debug_user);
            users.setAdapter(UtilAcademic.Debug.getUserAdapter(this));
            users.setVisibility(View.VISIBLE);
            users.setOnItemSelectedListener(new DebugSelection() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the user id is filled in; the password field keeps whatever was typed.
                    user.setText(((LoginUserDebug) parent.getItemAtPosition(position)).getUserId());
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here until onStop the controller may call back into this activity.
        controller.bind(this);
    }

    @Override
    protected void onStop() {
        // Unbound before super.onStop so no view calls arrive while the activity stops.
        controller.unbind();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Stops any running login before back closes the screen.
        controller.cancelLogin();
        super.onBackPressed();
    }

    @Override
    public String getControllerTag() {
        return CONTROLLER_TAG;
    }

    @Override
    public ViewController getControllerInstance(Context context) {
        // Factory for the controller, supplied to ControllerManager through ControllerInfo.
        return new LoginStatusController(context);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void hideBusy() {
        busy.setVisibility(View.GONE);
    }

    @Override
    public void showBusy() {
        busy.setVisibility(View.VISIBLE);
        // A new attempt hides the retry button; showRetry brings it back.
        retry.setVisibility(View.GONE);
    }

    @Override
    public void hideInfoLogin() {
        info.setVisibility(View.GONE);
    }

    @Override
    public void showInfoLogin() {
        info.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoginControls() {
        controls.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoginControls() {
        controls.setVisibility(View.GONE);
    }

    @Override
    public void showAlert(MinimalDataAlert alert) {
        // Shown again on every rebind, so an alert already on screen is kept.
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(ALERT_TAG) == null) {
            alert.show(manager, ALERT_TAG);
            // Runs the add at once so the tag lookup above finds this alert on the next call, even
            // within the same pass.
            manager.executePendingTransactions();
        }
    }

    @Override
    public void continueWithoutUpdate() {
        controller.continueWithoutUpdate();
    }

    @Override
    public void launchMain() {
        // Example: two launchMain calls in a row start MainActivity once; finish removes the login
        // screen so back from the main screen does not return here.
        if (!mainLaunched) {
            mainLaunched = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void invalidateController() {
        // Drops the stored controller, creates a fresh one under the same tag and binds it right
        // away, since the activity is already started when this is called.
        ControllerManager manager = ControllerManager.getInstance(this);
        manager.clearController(CONTROLLER_TAG);
        controller = manager.getController(this, LoginStatusController.class);
        controller.bind(this);
    }

    @Override
    public void showInfoLoginDialog(String message) {
        // Shows the controller's message under the login info title with a single OK button.
        AlertFragment.getInstance(true, getString(R.string.login_info), message, getString(android.R.string.ok))
                .show(getSupportFragmentManager(), INFO_TAG);
    }

    @Override
    public void showRetry() {
        retry.setVisibility(View.VISIBLE);
    }

    /**
     * Debug pickers react only to a selection.
     */
    private abstract static class DebugSelection implements AdapterView.OnItemSelectedListener {
        /**
         * Clearing a picker's selection changes nothing.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
