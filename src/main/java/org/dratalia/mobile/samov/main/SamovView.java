/*
 * Declares what the grades controller can do to its screen: toggle busy, show records with the
 * filter and saved list state, show filter chips, details, errors and messages, and open the
 * filter editor.
 */
package org.dratalia.mobile.samov.main;

import android.os.Bundle;
import android.view.View;

import com.plumillonforge.android.chipview.Chip;

import java.util.List;

import org.dratalia.mobile.samov.model.Calificacion;
import org.dratalia.mobile.samov.model.Expediente;
import org.dratalia.mobile.samov.model.SamovFilter;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

public interface SamovView extends BaseView {
    void setBusy(boolean busy);

    void setData(List<Expediente> expedientes, SamovFilter filter, Bundle state);

    void setFilter(List<Chip> tags);

    void showDetails(Calificacion result, View sourceView);

    void showError(String errorMessage);

    void showFilter(SamovFilter filter);

    void showMessage(String message);
}
