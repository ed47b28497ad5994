/*
 * Builds and posts the system notification for a pushed message, one per module. showNotification
 * creates the channel, then fills one builder step by step with style, sound, vibration and tap
 * intent before posting it. The module ID serves as both the notification ID and the pending
 * intent request code, so a newer message for a module replaces that module's earlier
 * notification. Sound and vibration follow stored user preferences.
 */
package org.dratalia.mobile.academicmobile.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.sigmacore.application.SigmaApplication;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.integration.NotificationEnabledModule;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;

/**
 * Keeps track of system notifications
 */
public class AcademicNotificationHelper extends NotificationHelper {

	/**
	 * Notification vibration on foreground
	 */
	private static final long[] FOREGROUND_VIBRATION = {0, 100};

	/**
	 * The one channel the notifications are posted on (API 26+)
	 */
	private static final String CHANNEL_ID = "academic_notifications";

	/**
	 * Display a notification with custom settings such as vibration and sound
	 */
	public static void showNotification(
			Context context,
			SigdroidNotification notification,
			Module module,
			Class<?> clz) {

		PreferencesWrapper prefs = new PreferencesWrapper(context);
		setupChannel(context);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		// The pending list decides both the style and the badge count set in setupStyle.
		List<SigdroidNotification> pending = getPending(context, module);
		setupStyle(context, notification, module, builder, pending);
		setupSound(prefs, builder);
		setupVibration(prefs, builder);
		setupIntent(context, notification, module, clz, builder);
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		android.app.Notification mNotification = builder.build();
		// Auto-cancel removes the notification once the user taps it.
		mNotification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		// Posting under this ID lets clearSystemNotificationsByModule cancel the notification
		// later.
		notificationManager.notify(module.getModuleID(), mNotification);
	}

	private static void setupChannel(Context context) {
		// From API 26 a notification shows only on an existing channel; creating it again is a no-op.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	private static void setupVibration(PreferencesWrapper prefs, NotificationCompat.Builder builder) {
		// Vibration stays on unless the user has stored false under vibrate.
		boolean vibrate = prefs.getBoolean("vibrate", true);
		if (vibrate) {
			if (SigmaApplication.isOnForeground()) {
				// In the foreground a short pattern is used: no delay, then 100 ms of vibration.
				// In the background the system default vibration applies.
				builder.setVibrate(FOREGROUND_VIBRATION);
			} else {
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
		}
	}

	private static void setupStyle(
			Context context,
			SigdroidNotification notification,
			Module module,
			NotificationCompat.Builder builder,
			List<SigdroidNotification> pending) {
		
		int number = pending.size();
		// Exactly one pending notification gets an expanded body text. Any other count, zero
		// included, gets the inbox style with one line per pending body.
		if (number == 1) {
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getBody()));
		} else {
			String notificationSummary;
			String notificationMultilineTitle;
			// Modules that support notifications supply their own plural title and summary. Other
			// modules get generic strings, and the title is formatted with the count, e.g. 3 for
			// three pending.
			if (module instanceof NotificationEnabledModule) {
				NotificationEnabledModule notificationEnabled = (NotificationEnabledModule) module;
				notificationSummary = notificationEnabled.getPluralBody(notification, context);
				notificationMultilineTitle = notificationEnabled.getPluralTitle(notification, context);
			} else {
				notificationMultilineTitle = context.getString(R.string.generic_title_plural, number);				
				notificationSummary = context.getString(R.string.generic_notification_body_plural);
			}
			setupInboxStyle(builder, pending, notificationSummary, notificationMultilineTitle);
		}

		// These fields are set on both paths. The pending count becomes the badge number, and the
		// title and text come from the incoming notification.
		builder.setNumber(number).
				setContentTitle(notification.getTitle()).
				setContentText(notification.getBody()).
				setSmallIcon(module.getModuleIcon()).
				setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
	}

	private static void setupInboxStyle(
			NotificationCompat.Builder builder,
			List<SigdroidNotification> pending,
			String notificationSummary,
			String notificationMultilineTitle) {

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setSummaryText(notificationSummary);
		inboxStyle.setBigContentTitle(notificationMultilineTitle);

		// Lines appear in list order.
		for (SigdroidNotification nPending : pending) {
			inboxStyle.addLine(nPending.getBody());
		}

		builder.setStyle(inboxStyle);
	}

	private static void setupIntent(
			Context context,
			SigdroidNotification notification,
			Module module,
			Class<?> clz,
			NotificationCompat.Builder builder) {

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(context, clz);
		// The key and the whole notification are passed as extras to the activity opened on tap.
		intent.putExtra("notification_key", notification.getPrimaryKey());
		intent.putExtra("notification", notification);
		// FLAG_UPDATE_CURRENT, with the module ID as request code, keeps one pending intent per
		// module and overwrites its extras with the latest notification.
		builder.setContentIntent(PendingIntent.getActivity(
				context,
				module.getModuleID(),
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private static void setupSound(PreferencesWrapper prefs, NotificationCompat.Builder builder) {
		Uri uri;
		String soundFileName = prefs.getString("notification.sound", null);
		// A missing or blank stored sound falls back to the default notification sound; any other
		// value is parsed as a URI.
		if (soundFileName == null || soundFileName.trim().isEmpty()) {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} else {
			uri = Uri.parse(soundFileName);
		}
		// The sound is set only when a URI was obtained, so the builder otherwise keeps its
		// default.
		if (uri != null) {
			builder.setSound(uri);
		}
	}

	public static void clearSystemNotifications(Context context) {
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification the app has posted, across all modules.
		nMgr.cancelAll();
	}

	public static void clearSystemNotificationsByModule(Context context, int moduleId) {
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the one notification that showNotification posted under this module ID.
		nMgr.cancel(moduleId);
	}

}
