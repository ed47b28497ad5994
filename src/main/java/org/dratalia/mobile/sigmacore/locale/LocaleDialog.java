/*
 * Shows a dialog with a spinner of the app's available locales, preselects the one stored in
 * preferences and, on OK, passes the chosen Locale to a caller-supplied callback. The adapter
 * fetches the list from UtilLocale and wraps each Locale in an item whose toString gives the
 * spinner label. The same list is then scanned to find the position to select. Cancel just closes
 * the dialog.
 */
package org.dratalia.mobile.sigmacore.locale;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.dratalia.mobile.sigmacore.R;

public class LocaleDialog extends DialogFragment {

    /**
     * Set through setCallback; it must be non-null before the user presses OK, since the positive
     * button calls it directly.
     */
    private LocaleCallback callback;

    /**
     * Installs the adapter and selects the first entry whose language matches the stored locale;
     * if none matches, no selection is made here and the spinner keeps its own default.
     */
    private void selectCurrentLocale(Spinner spinner) {
        LocaleAdapter adapter = new LocaleAdapter(getContext());
        spinner.setAdapter(adapter);
        List<Locale> locales = adapter.getLocales();
        int localeCount = locales.size();
        Locale currentLoc = UtilLocale.getCurrentLocale(getContext());
        for (int i = 0; i < localeCount; i++) {
            // Only languages are compared, so a stored es-MX selects the first es entry, whatever
            // its country.
            if (currentLoc.getLanguage().equals(locales.get(i).getLanguage())) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    public void setCallback(LocaleCallback callback) {
        this.callback = callback;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.locale_dialog_title);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.locale_dialog_body, null);
        final Spinner spinner = view.findViewById(R.id.locale_dialog_spinner);
        builder.setView(view);

        selectCurrentLocale(spinner);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selected item can be cast to LocaleItem because the spinner's adapter holds
                // only those.
                callback.localeChanged(((LocaleItem) spinner.getSelectedItem()).locale);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    private static class LocaleAdapter extends ArrayAdapter<LocaleItem> {
        private final List<Locale> locales;

        LocaleAdapter(Context context) {
            super(context,
                    android.R.layout.simple_dropdown_item_1line);
            locales = UtilLocale.getAvailableLocales(context);
            clear();
            addAll(wrapLocales(locales));
        }

        public List<Locale> getLocales() {
            return locales;
        }
    }

    private static @NonNull List<LocaleItem> wrapLocales(@NonNull List<Locale> locales) {
        List<LocaleItem> ret = new ArrayList<>(locales.size());
        for (Locale loc: locales) ret.add(new LocaleItem(loc));
        return ret;
    }

    private static class LocaleItem {
        final Locale locale;

        private LocaleItem(Locale locale) {
            this.locale = locale;
        }

        @Override
        public String toString() {
            // Labels each language in its own tongue, for example German shows as Deutsch;
            // capitalize fixes native names that start in lower case, such as français becoming
            // Français.
            return locale != null
                    ? StringUtils.capitalize(locale.getDisplayLanguage(locale))
                    : "";
        }
    }

    public interface LocaleCallback {
        void localeChanged(Locale newLocale);
    }
}
