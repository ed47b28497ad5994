/*
 * Carries one requested Locale, fixed at construction in a public final field.
 */
package org.dratalia.mobile.sigmacore.locale;

import java.util.Locale;

public class ChangeLocaleRequest {
    public final Locale locale;

    public ChangeLocaleRequest(Locale locale) {
        this.locale = locale;
    }
}
