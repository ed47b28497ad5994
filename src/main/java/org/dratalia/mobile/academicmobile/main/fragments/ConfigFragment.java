/*
 * Settings screen for language, notification tone, vibration and, when pinned mode is enabled,
 * which common service opens as the home screen. Each control reads its initial state from the
 * PreferencesWrapper created in setupViews and writes back on change. The tone comes from the
 * system ringtone picker and is saved in onActivityResult. The language is picked in a
 * LocaleDialog that calls back into this fragment. Locale and home changes are posted as sticky
 * EventBus events, so a subscriber that registers later still gets the latest value.
 */
package org.dratalia.mobile.academicmobile.main.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.utils.PinnedModuleChangeEvent;
import org.dratalia.mobile.academicmobile.utils.UtilAcademic;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.sigmacore.locale.ChangeLocaleRequest;
import org.dratalia.mobile.sigmacore.locale.LocaleDialog;
import org.dratalia.mobile.sigmacore.locale.UtilLocale;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;

/**
 * El {@link Fragment} con las opciones de configuracion modificables desde la seccion
 * principal de la aplicacion
 *
 */
public class ConfigFragment extends Fragment implements LocaleDialog.LocaleCallback {
	private static final String TAG = "ConfigFragment";
	/**
	 * The sound URI and its display title are stored under separate keys, so the label can show
	 * the title without resolving the ringtone again.
	 */
	private static final String NOTIFICATION_SOUND_NAME = "notification.sound.name";
	private static final String NOTIFICATION_SOUND = "notification.sound";
	/**
	 * Matched in onActivityResult to recognise the picker's result.
	 */
	private static final int REQUEST_CODE_SET_SOUND = 1;

	/**
	 * Filled during setup and updated by the listeners and callbacks.
	 */
	private TextView currentLanguage, currentTone, currentVibration, homeLabel;
	private PreferencesWrapper preferences;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.full_configuration_fragment, container, false);
		setupViews(v);
		return v;
	}

	private void setupViews(@NonNull View view) {
		// Must be created first, because every setup method and listener below reads or writes
		// through it.
		this.preferences = new PreferencesWrapper(view.getContext());

		this.currentLanguage = view.findViewById(R.id.config_current_lang);
		this.currentTone = view.findViewById(R.id.config_current_tone);
		this.currentVibration = view.findViewById(R.id.config_current_vibration);
		this.homeLabel = view.findViewById(R.id.config_label_enable_home);

		final Switch vibration = view.findViewById(R.id.config_switch_vibration);
		setupVibration(vibration);

		final View vibrationSelection = view.findViewById(R.id.config_vibration_selection);
		vibrationSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the row toggles the switch, which fires the switch's own
				// listener and so saves the value too.
				vibration.toggle();
			}
		});

		final View ctrlSetLanguage = view.findViewById(R.id.config_language_selection);
		setupLanguage(ctrlSetLanguage);

		final View toneSelection = view.findViewById(R.id.config_set_tone);
		setupTone(toneSelection);

		final View customizationBlock = view.findViewById(R.id.config_custom_block);
		// The whole customization block is hidden, and setupHomeOptions is skipped, unless pinned
		// mode is enabled in the preferences.
		if (preferences.isPinnedModeEnabled()) {
			setupHomeOptions(view);
		} else {
			customizationBlock.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the home spinner with the common services, restores the stored pinned module as its
	 * selection, and ties the spinner's enabled state to the home switch.
	 */
	private void setupHomeOptions(@NonNull final View view) {
		final Spinner homeSpinner = view.findViewById(R.id.config_spinner_home);

		final List<Servicio> serviciosComunes = UserHelper.getCommonServices();
		// The spinner is hidden when the list is null or has at most one service, or when the
		// resource flag forbids overriding; the label and switch below are still set up.
		if (serviciosComunes == null || serviciosComunes.size() <= 1 || !getContext().getResources().getBoolean(R.bool.enable_pinned_override)) {
			homeSpinner.setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.config_home_hint).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					homeSpinner.performClick();
				}
			});

			homeSpinner.setAdapter(UtilAcademic.buildServiceSpinnerAdapter(getContext(), serviciosComunes,
					ModuleLoader.getInstance()));

			homeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes serviciosComunes directly because the adapter was built
					// from that same list.
					final Servicio selected = serviciosComunes.get(position);
					ConfigFragment.this.preferences.pinModule(selected.getServiceName());
					setHomeServiceName(selected);
					// Saves the module, updates the label, then posts the change as a sticky
					// event.
					EventBus.getDefault().postSticky(new PinnedModuleChangeEvent(selected.getServiceName()));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		final String currentSelection = preferences.getPinnedModule();

		// Stays 0 with selected null when the stored value is the no_pinned_module value, the list
		// is null or no name matches; a match at index 2 gives initialSelection 2.
		int initialSelection = 0;
		Servicio selected = null;
		if (!getContext().getString(R.string.no_pinned_module).equals(currentSelection) && serviciosComunes != null)
			for (int i = 0; i < serviciosComunes.size(); i++) {
				final Servicio current = serviciosComunes.get(i);
				if (current.getServiceName().equals(currentSelection)) {
					initialSelection = i;
					selected = current;
					break;
				}
			}

		homeSpinner.setSelection(initialSelection);
		// With selected null, the label is formatted with an empty name.
		setHomeServiceName(selected);
		final Switch homeSwitch = view.findViewById(R.id.config_switch_home);
		homeSwitch.setChecked(preferences.isPinnedModeUserEnabled());
		// The spinner is enabled only while the switch is on, from the stored value and on each
		// change by the user.
		homeSpinner.setEnabled(homeSwitch.isChecked());
		homeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferences.setPinnedModeUserEnabled(isChecked);
				homeSpinner.setEnabled(isChecked);
			}
		});
	}

	/**
	 * The label shows the module's display name, found through ModuleLoader by the service name,
	 * or an empty name for null.
	 */
	private void setHomeServiceName(@Nullable Servicio selected) {
		final String homeName;
		if (selected == null) {
			homeName = "";
		} else {
			homeName = getString(ModuleLoader.getInstance().findModuleByKey(selected.getServiceName()).getModuleName());
		}
		homeLabel.setText(getString(R.string.home_enable_set, homeName));
	}

	private void setupTone(View toneSelection) {
		// A null value means no tone was ever set; an empty value, meaning silent, is non-null,
		// but its name key was removed, so the tone_none fallback is shown.
		final String soundFileName = preferences.getString(NOTIFICATION_SOUND, null);
		if (soundFileName != null) {
			currentTone.setText(preferences.getString(NOTIFICATION_SOUND_NAME, getString(R.string.tone_none)));
		} else {
			currentTone.setText(R.string.tone_none);
		}

		toneSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The stored value is passed so the picker opens with the current choice
				// preselected.
				showSoundSelector(REQUEST_CODE_SET_SOUND, preferences.getString(NOTIFICATION_SOUND, null));

			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Other request codes go to the superclass.
		if (requestCode == REQUEST_CODE_SET_SOUND) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The picker returns null when silent is chosen: the sound is stored empty (no tone
				// preselected next time) and its name cleared below.
				final Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (pickedUri != null) {
					preferences.put(NOTIFICATION_SOUND, pickedUri.toString());

					// The title is read from the Ringtone; if it can't be obtained, the URI is
					// still saved but the stored name and label keep their previous values.
					final Ringtone r = RingtoneManager.getRingtone(getContext(), pickedUri);
					if (r != null) {
						final String nombre = r.getTitle(getContext());
						r.stop();

						preferences.put(NOTIFICATION_SOUND_NAME, nombre);

						currentTone.setText(nombre);
					}
				} else {
					preferences.put(NOTIFICATION_SOUND, "");
					preferences.removePreference(NOTIFICATION_SOUND_NAME);
					currentTone.setText(R.string.tone_none);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The stored string picks the preselection: null gives the system default notification sound,
	 * an empty string gives none (silent), and anything else is parsed as a URI.
	 */
	private void showSoundSelector(final int code, final String strRingTone) {
		final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

		final Uri currentTone;
		if (strRingTone == null) {
			currentTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} else if (strRingTone.equals("")) {
			currentTone = null;
		} else {
			currentTone = Uri.parse(strRingTone);
		}

		if (currentTone != null) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentTone);
		}


		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.tone_set));
		// The picker lists notification sounds with a silent entry and no default entry.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		startActivityForResult(intent, code);
	}

	private void setupVibration(Switch vibrationCtrl) {
		// Vibration defaults to on when nothing is stored under "vibrate".
		final boolean initialState = preferences.getBoolean("vibrate", true);
		setVibrationTag(initialState);
		vibrationCtrl.setChecked(initialState);
		vibrationCtrl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferences.put("vibrate", isChecked);
				setVibrationTag(isChecked);
			}
		});
	}

	private void setVibrationTag(final boolean activated) {
		currentVibration.setText(activated ? R.string.config_vibrate_hint : R.string.config_no_vibrate_hint);
	}

	/**
	 * The dialog is shown under the tag "dialog.locale", which onResume and localeChanged use to
	 * find it again.
	 */
	private void setupLanguage(View ctrlSetLanguage) {
		ctrlSetLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final LocaleDialog dialog = new LocaleDialog();
				dialog.setCallback(ConfigFragment.this);
				dialog.show(getFragmentManager(), "dialog.locale");
			}
		});

		currentLanguage.setText(UtilLocale.getCurrentLocale(getContext()).getDisplayName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// A dialog restored by the fragment manager, for example after rotation, is a new instance
		// without the callback set in setupLanguage, so the callback is set again here.
		final LocaleDialog dialog = (LocaleDialog) getFragmentManager().findFragmentByTag("dialog.locale");
		if (dialog != null) {
			dialog.setCallback(this);
		}
	}

	@Override
	public void localeChanged(final Locale newLocale) {
		final LocaleDialog dialog = (LocaleDialog) getFragmentManager().findFragmentByTag("dialog.locale");
		if (dialog != null) {
			dialog.dismiss();
		}

		currentLanguage.setText(UtilLocale.getCurrentLocale(getContext()).getDisplayName());

		EventBus.getDefault().postSticky(new ChangeLocaleRequest(newLocale));
	}
}
