/*
 * Handles each incoming push message. A message is accepted only if the signed-in user's token
 * matches the token inside it and the user has the target module's service. A missing title or
 * body is then filled in and the message is stored, but modules that handle notifications must
 * first accept its data. The message is then broadcast in-app when the app is in the foreground,
 * or shown as a system notification otherwise. Any failure along the way is caught and logged, and
 * the message is dropped.
 */
package org.dratalia.mobile.academicmobile.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.sigmacore.application.SigmaApplication;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.integration.NotificationEnabledModule;
import org.dratalia.mobile.sigmacore.locale.UtilLocale;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.module.Loader;
import org.dratalia.mobile.sigmacore.sql.UserHelper;

public class FirebaseMessageService extends FirebaseMessagingService {

	private static final String TAG = "FirebaseMessageService";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_TOKEN = "token";

	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping the base context with the app's locale makes the fallback texts from getString
		// use that locale.
		super.attachBaseContext(UtilLocale.getContextWithLocale(base));
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.v(TAG, "onMessageReceived");
		Loader loader = ModuleLoader.getInstance();
		try {
			User user = UserHelper.getUser(this);
			String token = (user != null ? user.getToken() : null);
			if(token != null) {
				SigdroidNotification currentNotification = AcademicNotificationHelper.extract(this, remoteMessage.getData().get(KEY_MESSAGE), loader);
				// These checks run before anything is stored. Each one throws on failure, which
				// ends in the catch below and discards the message.
				checkToken(currentNotification, token);
				Module module = loader.findModuleByKey(currentNotification.getModuleKey());
				checkModule(currentNotification);
				checkNotificationContent(currentNotification, module);

				if (module instanceof NotificationEnabledModule) {
					// Only a non-null, successful result is saved, with its data replacing the
					// notification's data. Otherwise the message is dropped without any notice.
					NotificationEnabledModule.DataResult mResult = ((NotificationEnabledModule) module).onNewData(currentNotification, this);
					if (mResult != null && mResult.isSuccess()) {
						currentNotification.setData(mResult.getData());
						saveAndContinue(currentNotification, module);
					}
				} else {
					saveAndContinue(currentNotification, module);
				}
			} else {
				Log.w(TAG, "onMessageReceived: user not registered, aborting");
			}
		} catch (Throwable t) {
			Log.e(TAG, "onMessageReceived: ", t);
		}
	}

	private void saveAndContinue(SigdroidNotification currentNotification, Module module) {
		// The notification is stored before it is shown or announced.
		AcademicNotificationHelper.saveNotification(this, currentNotification);
		proceed(currentNotification, module);
		EventBus.getDefault().post(new NotificationHelper.NotificationTick());
	}

	private void proceed(SigdroidNotification notification, Module module) {
		if (SigmaApplication.isOnForeground()) {
			NotificationHelper.broadcast(notification, this);
		} else {
			AcademicNotificationHelper.showNotification(this, notification, module, MainActivity.class);
		}
	}

	private void checkNotificationContent(SigdroidNotification notification, Module module) {
		// A null or blank title is replaced by the generic title, and a blank body by generic text
		// that names the module.
		if (notification.getTitle() == null || notification.getTitle().trim().isEmpty()) {
			notification.setTitle(getString(R.string.generic_notification_title));
		}
		if (notification.getBody() == null || notification.getBody().trim().isEmpty()) {
			String moduleName = getString(module.getModuleName());
			notification.setBody(getString(R.string.generic_notification_body_with_name, moduleName));
		}
	}

	/*
	 * Just a safely check, should never crash here  
	 */
	private void checkModule(SigdroidNotification notification) {
		// A notification for a service the user lacks throws, and the caller's catch then drops
		// the message.
		if(!UserHelper.hasService(this, notification.getModuleKey())) {
			throw new IllegalArgumentException("Unavailable service: " + notification.getModuleKey());
		}
	}

	private void checkToken(SigdroidNotification notification, String token) {
		String targetToken = notification.getMessage().get(KEY_TOKEN);
		// A message without a token also counts as a mismatch.
		if (targetToken == null || !targetToken.equals(token)) {
			throw new IllegalArgumentException("Could not process push message: token mismatch");
		}
	}

}
