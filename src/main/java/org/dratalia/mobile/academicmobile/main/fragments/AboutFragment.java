/*
 * Shows an about screen with the installed version and rows that open a support mail, the
 * university site, a Twitter profile, the store listing and an optional privacy page, plus a share
 * action in the options menu. findViews runs from onCreateView and resolves every URI and string
 * once, from resources and the package info, into fields. The click and share handlers read those
 * fields later, so they depend on findViews having run first. A row click first plays a pulse
 * animation, and the matching action starts only when the animation ends.
 */
package org.dratalia.mobile.academicmobile.main.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.sql.UserHelper;

/**
 * Fragmento que muestra informacion referente a la aplicacion y el fabricante
 *
 */

public class AboutFragment extends Fragment implements View.OnClickListener {
	/**
	 * Tag for the error logs, which are written only in debug builds.
	 */
	private static final String TAG = "AboutFragment";
	/**
	 * Set in findViews; privacyUri and twitterUri stay null when their resource string is blank,
	 * and the click path checks for that before opening them.
	 */
	private Uri uriMail, uriWeb, twitterUri, privacyUri;
	private Uri marketUri;
	/**
	 * Read by sendMail and share; appName is also the mail subject and fullAppName goes into the
	 * mail body.
	 */
	private String helpMail;
	private String fullAppName;
	private String appName;
	/**
	 * Web link to the store page, put in the share text so it opens on any device, unlike
	 * marketUri, which targets the store app for rating.
	 */
	private String marketUrl;
	private static final String TWITTER_URL_BASE = "https://twitter.com/";
	private static final String MARKET_URI_BASE = "market://details?id=";
	private static final String MARKET_URL_BASE="https://play.google.com/store/apps/details?id=";

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_fragment, container, false);
		findViews(view);
		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the share item does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.about_ops, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Only the share item is handled here; other items go to the superclass so the host
		// activity can handle them.
		if (item.getItemId() == R.id.about_opt_share) {
			share();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Binds the row listeners and computes all state the click handlers use; mail, twitter, rate
	 * and web always get this fragment as listener, privacy only when a URL is configured.
	 */
	private void findViews(View view) {
        final View mail = view.findViewById(R.id.about_mail);
		final View twitter = view.findViewById(R.id.about_twitter);
        final View rate = view.findViewById(R.id.about_rate);
        final View web = view.findViewById(R.id.about_web);
        final View privacy = view.findViewById(R.id.about_privacy);

		TextView version = view.findViewById(R.id.about_version);
		mail.setOnClickListener(this);
		twitter.setOnClickListener(this);
		rate.setOnClickListener(this);
		web.setOnClickListener(this);

		appName=getString(R.string.core_app_name);
		// The screen and the support mail show the installed build's version name and code.
		PackageInfo installed = null;
		try {
			// Looks up this app's own package with no flags; if it is not found, installed stays
			// null.
			installed = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (BuildHelper.get().DEBUG) {
				Log.e(TAG, "findViews: ", e);
			}
		}
		// If the lookup failed, the format gets an empty version name and -1 as the code, so the
		// text still renders.
		fullAppName = getString(R.string.version_format, appName,
				installed != null ? installed.versionName : "", installed != null ? installed.versionCode : -1);
		version.setText(fullAppName);

		String urlPrivacyPolicy = getString(R.string.privacy_url);
		// A blank URL makes the row invisible, gives it no listener and leaves privacyUri null.
		if (urlPrivacyPolicy == null || urlPrivacyPolicy.trim().isEmpty()) {
			privacy.setVisibility(View.INVISIBLE);
		} else {
			privacy.setVisibility(View.VISIBLE);
			privacy.setOnClickListener(this);
			privacyUri = Uri.parse(urlPrivacyPolicy);
		}

		uriWeb = Uri.parse(getString(R.string.url_universidad));

		final String uniTwitter = getString(R.string.twitter_universidad);
		// Without a handle the row is disabled and dimmed to 40% opacity, and twitterUri stays
		// null.
		if (uniTwitter == null || uniTwitter.trim().isEmpty()) {
			twitter.setEnabled(false);
			twitter.setAlpha(0.4f);
		} else {
			twitterUri = Uri.parse(TWITTER_URL_BASE + uniTwitter);
		}

		helpMail = getString(R.string.mail_universidad);
		// Used as the SENDTO data, so the mail intent only matches apps that handle mailto.
		uriMail = Uri.fromParts("mailto", helpMail, null);

		final String mPackage = getContext().getPackageName();

		marketUri = Uri.parse(MARKET_URI_BASE + mPackage);
		marketUrl= MARKET_URL_BASE+mPackage;
	}

	@Override
	public void onClick(final View v) {
		// Kept in a final local because the dispatch happens later, inside the animation listener.
		final int id=v.getId();

        final Animation clickAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.academic_inverse_pulse);
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The action starts only when the pulse ends; an id with no case here does
                // nothing.
                switch (id) {
                    case R.id.about_mail:
                        sendMail();
                        break;
                    case R.id.about_rate:
                        rateApp();
                        break;
                    case R.id.about_web:
                        launchWeb();
                        break;
                    case R.id.about_twitter:
                        if (twitterUri != null) {
                            openTwitter();
                        }
                        break;
                    case R.id.about_privacy:
                        openPrivacy();
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(clickAnimation);
	}

	private void openPrivacy() {
        if (privacyUri != null) {
            openUri(privacyUri);
        }
	}

	/**
	 * Opens the URI with ACTION_VIEW; when no activity can handle it, the error is logged in debug
	 * builds and a short toast appears instead of a crash.
	 */
	private void openUri(Uri toOpen) {
        try {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, toOpen);
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            if (BuildHelper.get().DEBUG) {
                Log.e(TAG, "openUri: ", e);
            }
            Toast.makeText(getContext(), R.string.no_activity_error, Toast.LENGTH_SHORT).show();
        }
	}

	private void launchWeb() {
        openUri(uriWeb);
	}

	private void rateApp() {
        openUri(marketUri);
	}

	private void openTwitter() {
        openUri(twitterUri);
	}

	/**
	 * Builds a support mail whose body holds the full version string, the Android release and a
	 * short identifier string, and lets the user pick the mail app from a chooser.
	 */
	private void sendMail() {
		String info = "";

		final User user = UserHelper.getUser(getContext());

		// Only the last six characters of the user token are kept, and only if it has at least
		// six; a ten-character token gives substring(4), its characters 4 to 9.
		if (user != null && user.getToken() != null && user.getToken().length() > 5) {
			info = user.getToken().substring(user.getToken().length() - 6);
		}


		final String regId = FirebaseInstanceId.getInstance().getToken();
		if (regId != null && regId.length() > 5) {
			// The Firebase registration token suffix is added after a semicolon; if the user token
			// was skipped, info begins with ";".
			info += ";" + regId.substring(regId.length() - 6);
		}

		final Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uriMail);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{helpMail});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.suggestion_body_template, fullAppName, Build.VERSION.RELEASE, info));
		startActivity(Intent.createChooser(sendIntent, getString(R.string.contact_us)));

	}

	/**
	 * Called from the options menu; sends plain text through a chooser whose title includes the
	 * app name.
	 */
	public void share() {
		final Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, composeBody());

		try {
			startActivity(Intent.createChooser(send,
					getString(R.string.share_chooser_title, appName)));
		} catch (ActivityNotFoundException e) {
			if (BuildHelper.get().DEBUG) {
				Log.e(TAG, "share: ", e);
			}
			Toast.makeText(getContext(), R.string.no_activity_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the share template with the app name and the web store link; marketUrl is set in
	 * findViews, so the view must exist first.
	 */
	private String composeBody() {
		return getString(R.string.share_body_template, appName, marketUrl);
	}

}
