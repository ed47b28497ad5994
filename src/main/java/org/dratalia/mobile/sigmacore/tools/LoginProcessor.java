/*
 * Runs the login flow against the server and turns its asynchronous results into Status snapshots
 * for one Callback. Requests go out through LoginClient, and their outcomes come back as EventBus
 * events to the @Subscribe methods. Those methods update the shared state fields and call
 * postStatusChange, which hands a fresh snapshot to the main thread. On construction a stored
 * token, if any, is validated and the info login is requested. After each identification result a
 * RegistrationListener waits for the registration-id outcome, and release detaches the callback
 * and stops event delivery.
 */
package org.dratalia.mobile.sigmacore.tools;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresPermission;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.dratalia.mobile.sigmacore.R;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.locale.UtilLocale;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.model.server.Identification;
import org.dratalia.mobile.sigmacore.model.server.InfoLogin;
import org.dratalia.mobile.sigmacore.model.server.MinimalVersionData;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.module.Loader;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents;
import org.dratalia.mobile.sigmacore.rest.retrofit.login.LoginClient;
import org.dratalia.mobile.sigmacore.sql.UserHelper;

public class LoginProcessor {
  /**
   * Null when built through the public constructor; only getFirebaseEnabledInstance supplies an
   * instance, and logging is skipped while it is null.
   */
  private final FirebaseAnalytics analytics;
  private final Loader loader;

  /**
   * Subscribes to the event bus as soon as it is constructed and unregisters itself after the
   * first registration result, error or success, so each instance handles one outcome.
   */
  public static class RegistrationListener {
    private Context context;

    private RegistrationListener(Context context) {
      this.context = context;
      EventBus.getDefault().register(this);
    }

    void unregister() {
      EventBus.getDefault().unregister(this);
      context = null;
    }

    @Subscribe
    public void onRegisterId(ServerEvents.RegisterError error) {
      if (BuildHelper.get().DEBUG)
        Log.d("LoginProcessor", "onRegisterId: error");
      // On failure the stored registration id is replaced with null.
      UserHelper.updateRegistrationId(context, null);
      unregister();
    }

    @Subscribe
    public void onRegisterId(ServerEvents.RegisterSuccess registrationResult) {
      if (BuildHelper.get().DEBUG)
        Log.d("LoginProcessor", "onRegisterId: success");
      UserHelper.updateRegistrationId(context, registrationResult.registrationID);
      unregister();
    }
  }

  /**
   * Replaced after every successful identification and unregistered on identification errors, so
   * at most one listener from this processor waits for a registration result.
   */
  private RegistrationListener registrationListener;
  private Context context;
  private LoginClient client;
  private Handler handler;
  private Callback callback;
  private boolean loggedIn = false;
  private Identification identification;
  private String token;
  private String userId;
  /**
   * Both states use 100 while a request is in flight, 200 after success and 300 after an error; 0
   * means nothing has been requested yet.
   */
  private int infoLoginState = 0;
  private int identificationState = 0;
  private InfoLogin infoLogin;
  private ServerEvents.IdentificationError identificationError;
  private MinimalVersionData minVersionData;

  public LoginProcessor(Context context, Callback callback, Loader loader) {
    this(context, callback, loader, null);
  }


  private LoginProcessor(Context context, Callback callback, Loader loader, FirebaseAnalytics analytics) {
    this.client = new LoginClient(context);
    this.loader = loader;
    // The locale-aware application context is kept instead of the caller's context, and Status
    // error messages are resolved with it.
    this.context = UtilLocale.getContextWithLocale(context.getApplicationContext());
    this.callback = callback;
    this.handler = new Handler(Looper.getMainLooper());

    // A previously stored user supplies the token and user id; a non-null token makes the
    // constructor validate it instead of waiting for a full login.
    User previousUser = UserHelper.getUser(context);
    this.token = previousUser != null ? previousUser.getToken() : null;
    this.userId = previousUser != null ? previousUser.getUserid() : null;
    this.analytics = analytics;
    Log.d("LoginProcessor","LoginProcessor: analytics found=" + (this.analytics != null));
    // Registration comes before the requests below, so that their result events reach this
    // subscriber.
    EventBus.getDefault().register(this);

    // 1st, validate previous token, if any
    if (this.token != null)
      validateCurrentToken();

    // 2nd, fetch the info login
    resetInfoLogin();
  }


  private void resetInfoLogin() {
    if (BuildHelper.get().DEBUG)
      Log.v("LoginProcessor", "resetInfoLogin: " + infoLoginState);
    // A second call while the info login request is still pending is ignored.
    if (infoLoginState != 100) {
      infoLogin = null;
      infoLoginState = 100;
      client.requestInfoLogin();
      postStatusChange();
    }
  }

  /**
   * Called only after a successful login with analytics present; fresh is true when no token was
   * held, meaning a full credential login rather than a token validation.
   */
  private void logLoginEvent(boolean fresh) {
    if (fresh) {
      List<String> profiles = UserHelper.getCurrentProfileKeys(context);
      User currentUser = UserHelper.getUser(context);
      // The analytics user id is taken from the second half of the stored user id, for example
      // characters 5 to 9 of a 10-character id, never from the full value; the token is not sent.
      String attemptedUserName = currentUser != null ? currentUser.getUserid() : null;
      // user id
      {
        int attemptLength = attemptedUserName != null ? attemptedUserName.length() : 0;
        if (attemptLength > 0) {
          String userId = attemptedUserName.substring(attemptLength / 2, attemptLength);
          analytics.setUserId(userId);
        }
      }

      // roles
      {
        // Profile keys are trimmed and joined with commas, for example " A" and "B " give "A,B";
        // an empty list reports "unknown".
        StringBuilder profileBuffer = new StringBuilder();
        for (String s : profiles) {
          if (profileBuffer.length() != 0)
            profileBuffer.append(',');
          profileBuffer.append(s.trim());
        }
        analytics.setUserProperty("user_roles", profileBuffer.length() > 0 ? profileBuffer.toString() : "unknown");
      }
    }

    Bundle firebaseBundle = new Bundle();
    firebaseBundle.putString("login_type", fresh ? "full_login" : "token");
    analytics.logEvent(FirebaseAnalytics.Event.LOGIN, firebaseBundle);
  }

  private void postStatusChange() {
    // The snapshot is taken now, on the calling thread, so the callback sees the state as it was
    // at this change even if the runnable runs later.
    final Status status = getCurrentStatus();
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Re-read when the runnable runs, so a release in between suppresses delivery.
        Callback callback = LoginProcessor.this.callback;
        if (callback != null)
          callback.onStatusChanged(status);
        else
          if (BuildHelper.get().DEBUG)
            Log.v("LoginProcessor", "postStatusChange: callback already deatached, skipping");
      }
    });
  }

  @RequiresPermission(allOf = {
          Manifest.permission.INTERNET,
          Manifest.permission.ACCESS_NETWORK_STATE,
          Manifest.permission.WAKE_LOCK})
  public static LoginProcessor getFirebaseEnabledInstance(Context context, Callback callback, Loader loader) {
    return new LoginProcessor(context, callback, loader, FirebaseAnalytics.getInstance(context));
  }

  public synchronized Status getCurrentStatus() {
    Status status = new Status();
    status.busy = identificationState == 100;
    status.identified = loggedIn;
    status.userName = userId;
    status.error = identificationState == 300;
    // Set only while an identification error is held; the server error is formatted with a generic
    // no-server string as the fallback.
    status.errorMessage = identificationError != null ? UtilFormat.parse(context, identificationError, context.getString(R.string.error_no_server)) : null;
    status.freshLogin = token == null;
    // True only for a message with non-whitespace text.
    status.hasInfoLogin = infoLogin != null && infoLogin.getMensaje() != null && !infoLogin.getMensaje().trim().isEmpty();
    status.serverVersion = infoLogin != null ? infoLogin.getServerVersion() : null;
    status.infoLoginMessage = infoLogin != null ? infoLogin.getMensaje() : null;
    status.minVersionData = minVersionData;
    status.hasVersionData = status.minVersionData != null;
    return status;
  }

  @Subscribe
  public void onIdentification(ServerEvents.IdentificationError info) {
    identification = null;
    minVersionData = null;
    loggedIn = false;
    identificationState = 300;
    identificationError = info;
    if (registrationListener != null) {
      registrationListener.unregister();
      registrationListener = null;
    }
    postStatusChange();
  }

  @Subscribe
  public void onIdentification(ServerEvents.IdentificationSuccess success) {
    identification = success.getData();
    identificationError = null;
    if (identification != null) {
      minVersionData = success.getData().getMinimalVersionData();
      // A user id missing from the server data is filled from the id remembered locally.
      if (identification.getUserId() == null && userId != null)
        identification.setUserId(userId);
    }
    // Logged in only when data arrived, UserHelper accepted it, and the minimal version data does
    // not block the app.
    loggedIn = identification != null
            && UserHelper.processLogin(context, loader, identification)
            && (minVersionData == null || minVersionData.getType() != MinimalVersionData.TYPE_BLOCK);

    // The state follows the server error code, independently of loggedIn, so a blocked version can
    // still report 200 with identified false.
    identificationState = identification != null && identification.getError() == SigdroidResponse.ERROR_CODE_NO_ERROR ? 200 : 300;
    if (analytics != null && loggedIn) {
      logLoginEvent(token == null);
    }
    if (registrationListener != null)
      registrationListener.unregister();
    // After a successful login the stored user's id and token are pushed into the shared
    // connection configuration.
    if (loggedIn) {
      User newUser = UserHelper.getUser(context);
      ConnectionConfig config = ConnectionConfig.getInstance();
      config.updateUserID(newUser.getUserid());
      config.updateToken(newUser.getToken());
    }
    // A new listener is registered before checkRegistrationId starts the registration check, so
    // its result event is not missed.
    registrationListener = new RegistrationListener(context);
    UtilLogin.checkRegistrationId(context, client);
    postStatusChange();
  }

  @Subscribe
  public void onInfoLogin(ServerEvents.InfoLoginError event) {
    infoLogin = null;
    infoLoginState = 300;
    postStatusChange();
  }

  @Subscribe
  public void onInfoLogin(ServerEvents.InfoLoginSuccess event) {
    infoLogin = event.getData();
    infoLoginState = 200;
    if (BuildHelper.get().DEBUG)
      Log.v("LoginProcessor", "onInfoLogin: " + event);
    postStatusChange();
  }

  public void release() {
    context = null;
    client = null;
    handler = null;
    callback = null;
    EventBus.getDefault().unregister(this);
  }

  /**
   * Starts an identification through client.spl; like startLogin, it is ignored while another
   * identification is in flight, logs out any stored user and clears the token, so a success
   * counts as a fresh login.
   */
  public void spl(String splUser, String splPassword, String userId) {
    if (identificationState != 100) {
      identificationState = 100;
      identification = null;
      identificationError = null;
      User user = UserHelper.getUser(context);
      if (user != null)
        UtilLogin.logout(context, loader);
      this.userId = userId;
      identification = null;
      token = null;
      client.spl(splUser, splPassword, userId);
      postStatusChange();
    }
  }

  public void startLogin(String userId, String pwd) {
    if (identificationState != 100) {
      identificationState = 100;
      identification = null;
      identificationError = null;
      User user = UserHelper.getUser(context);
      if (user != null)
        UtilLogin.logout(context, loader);
      this.userId = userId;
      this.identification = null;

      this.token = null;
      client.login(userId, pwd);
      postStatusChange();
    }
  }

  /**
   * Keeps the current token, so a success here is logged as a token login and Status.freshLogin
   * stays false.
   */
  public void validateCurrentToken() {
    if (identificationState != 100) {
      identificationState = 100;
      identificationError = null;
      identification = null;
      client.validateCurrentToken();
      postStatusChange();
    }
  }

  public interface Callback {
    void onStatusChanged(Status status);
  }

  /**
   * Fields are written only by getCurrentStatus; each instance is a detached copy that later state
   * changes do not alter.
   */
  public static class Status {
    boolean busy;
    boolean identified;
    String userName;
    boolean freshLogin;
    boolean error;
    String errorMessage;
    boolean hasInfoLogin;
    String serverVersion;
    String infoLoginMessage;
    boolean hasVersionData;
    MinimalVersionData minVersionData;

    public String getErrorMessage() {
      return errorMessage;
    }

    public String getInfoLoginMessage() {
      return infoLoginMessage;
    }

    public MinimalVersionData getMinVersionData() {
      return minVersionData;
    }

    public String getServerVersion() {
      return serverVersion;
    }

    public String getUserName() {
      return userName;
    }

    public boolean isBusy() {
      return busy;
    }

    public boolean isError() {
      return error;
    }

    public boolean isFreshLogin() {
      return freshLogin;
    }

    public boolean isHasInfoLogin() {
      return hasInfoLogin;
    }

    public boolean isHasVersionData() {
      return hasVersionData;
    }

    public boolean isIdentified() {
      return identified;
    }

    @Override
    public String toString() {
      return "Status{" +
              "\nbusy=" + busy +
              ",\nidentified=" + identified +
              ",\nuserName='" + userName + '\'' +
              ",\nfreshLogin=" + freshLogin +
              ",\nerror=" + error +
              ",\nerrorMessage='" + errorMessage + '\'' +
              ",\nhasInfoLogin=" + hasInfoLogin +
              ",\nserverVersion='" + serverVersion + '\'' +
              ",\ninfoLoginMessage='" + infoLoginMessage + '\'' +
              ",\nhasVersionData=" + hasVersionData +
              ",\nminVersionData=" + minVersionData +
              '}';
    }
  }
}
