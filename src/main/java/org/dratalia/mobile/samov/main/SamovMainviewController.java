/*
 * Drives the grades screen: it fetches grades through a SamovClient, saves the results in a
 * SamovDataController and pushes filtered records to whichever SamovView is attached. A fetch
 * starts in fetchGrades, and its outcome arrives as an EventBus event. onServerSuccess runs on a
 * background thread, saves the records and posts a UI update through deliverResult. onServerError
 * runs on the main thread and keeps an error message. The inherited status field links these
 * steps, so onViewAvailable can restore the right busy, error or data state when a view
 * reattaches, and new data or a new filter always clears the saved list state.
 */
package org.dratalia.mobile.samov.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.OnChipClickListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.samov.R;
import org.dratalia.mobile.samov.SamovDataController;
import org.dratalia.mobile.samov.SamovModule;
import org.dratalia.mobile.samov.ServerEvents;
import org.dratalia.mobile.samov.UtilCalificacion;
import org.dratalia.mobile.samov.model.Calificacion;
import org.dratalia.mobile.samov.model.FilterTag;
import org.dratalia.mobile.samov.model.SamovFilter;
import org.dratalia.mobile.samov.rest.SamovClient;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.PushBaseViewController;

/**
 * Samov controller
 */

public class SamovMainviewController extends PushBaseViewController<SamovView>
        implements ExpandableListView.OnChildClickListener, OnChipClickListener {
    /**
     * Started in the constructor and used for every fetch, so at most one request is issued per
     * controller while status stays STATUS_SERVER_WAITING.
     */
    private final SamovClient     client;
    /**
     * Created in initDependencies; holds the saved records and the stored default filter, and is
     * closed in onRelease.
     */
    private       SamovDataController dataController;
    /**
     * Set by onServerError and shown again by onViewAvailable while status is still
     * STATUS_SERVER_ERROR.
     */
    private       String               errorMessage;
    /**
     * Starts as the stored default filter, is replaced by updateFilter, narrowed by chip clicks
     * and written back on release.
     */
    private       SamovFilter          filter;
    /**
     * List state saved by the view and handed back through setData so the list can restore its
     * position; set to null whenever data or filter change, so an outdated position is not
     * restored.
     */
    private       Bundle               state;
    /**
     * Created lazily in both getIntentFilter and initDependencies, whichever runs first; the field
     * has no initializer, so a value set before the constructor body runs is kept.
     */
    private       SamovModule          module;

    public SamovMainviewController(Context context) {
        super(context);
        client = new SamovClient(context);
        initDependencies();
    }

    /**
     * Shows the busy state and asks for a fetch; if a request is already waiting, no new one is
     * sent and busy stays on until that request's event arrives.
     */
    public void retry() {
        if (view != null) {
            view.setBusy(true);
        }
        fetchGrades();
    }

    private void initDependencies() {
        if (module == null) {
            module = new SamovModule();
        }
        dataController = new SamovDataController(getContext());
        // The filter comes from storage, and onRelease writes it back through storeDefaultFilter.
        filter = dataController.loadDefaultFilter();
    }

    private void showMessage(String message) {
        if (view != null) {
            view.showMessage(message);
        }
    }

    /**
     * Updates the view with the latest available data.
     */
    private void updateView(SamovView view) {
        // Takes the view as a parameter so that code posted to the UI thread uses the instance it
        // captured and not the field, which may have changed; the chips are rebuilt from the same
        // filter as the data.
        view.setData(dataController.getExpedientes(filter),
                     filter, state);
        view.setFilter(UtilCalificacion.asTags(getContext(), filter));
    }

    /**
     * Captures the current view before posting, so the Runnable updates that view even if the
     * field changes meanwhile; with no view attached nothing is posted, and onViewAvailable later
     * redraws from stored data. A false hasResults adds the empty-response error after the data is
     * drawn.
     */
    private void deliverResult(final boolean hasResults) {
        final SamovView activeView = view;
        if (activeView != null) {
            activeView.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activeView.setBusy(false);
                    updateView(activeView);
                    if (!hasResults) {
                        activeView.showError(getContext().getString(R.string.error_empty_response));
                    }
                }
            });
        }
    }

    /**
     * Acts only with a view attached. It shows the notification title, followed by ": " and the
     * subject when the payload is a Calificacion (title T and subject S give "T: S"), then clears
     * the saved list state, consumes every pending notification for the module and redraws without
     * the empty-response error.
     */
    private void handleNotification() {
        if (view != null) {
            final SigdroidNotification notification = getLastNotification();
            if (notification != null) {
                Calificacion calificacion = (Calificacion) notification.getData();
                String mensaje;
                if (calificacion == null) {
                    mensaje = notification.getTitle();
                } else {
                    mensaje = notification.getTitle() + ": " + calificacion.getAsignatura();
                }

                showMessage(mensaje);
                clearLastNotification();
            }
            state = null;
            NotificationHelper.consumeAll(getContext(), module);
            deliverResult(true);
        }
    }

    /**
     * The status guard means a second call while waiting sends no request; any other status,
     * including error and success, starts a new one.
     */
    private void fetchGrades() {
        if (status != STATUS_SERVER_WAITING) {
            status = STATUS_SERVER_WAITING;
            client.obtenerCalificaciones();
        }
    }

    public void filterViewRequested() {
        // A selected year missing from the stored data is reset to NO_ACADEMIC_YEAR, so the filter
        // view does not open with a year that has no records; for example, 2019 with available
        // years [2020, 2021] becomes 0.
        List<Integer> years = dataController.getAvailableAcademicYears();
        Log.d("SamovMainviewController", "filterViewRequested: " + years);
        if (!years.contains(filter.getSelectedAcademicYear())) {
            filter.setSelectedAcademicYear(SamovFilter.NO_ACADEMIC_YEAR);
        }
        filter.setAvailableAcademicYears(years);
        if (view != null) {
            view.showFilter(filter);
        }
    }

    /**
     * Gets the current state of the list
     */
    public Bundle getCurrentState() {
        return state;
    }

    @NonNull
    @Override
    protected String getIntentFilter() {
        if (module == null) {
            module = new SamovModule();
        }
        return module.getBroadcastIntentFilter();
    }

    @Override
    public boolean onChildClick(final ExpandableListView parent,
                                final View view,
                                final int groupPosition,
                                final int childPosition,
                                final long l) {
        // The adapter's child at these positions is cast to Calificacion and passed on together
        // with the clicked row view; returning true marks the click as handled.
        Calificacion calificacion = (Calificacion) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        if (this.view != null) {
            this.view.showDetails(calificacion, view);
        }
        return true;
    }

    @Override
    public void onChipClick(Chip chip) {
        // Removing the chip's filter and then calling updateFilter with the same object clears the
        // saved list state and redraws both data and chips.
        FilterTag tag = (FilterTag) chip;
        filter.removeFilter(tag.getFilterCode());
        updateFilter(filter);
    }

    @Override
    protected void onRelease() {
        // The filter is stored before the data controller is closed, because the store goes
        // through it.
        dataController.storeDefaultFilter(filter);
        dataController.close();
    }

    /**
     * Handles the server error event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerError(final ServerEvents.SamovErrorEvent event) {
        // Runs on the main thread, so the view is updated directly; the message is parsed from the
        // event, with the generic Samov error string passed as the default.
        status = STATUS_SERVER_ERROR;
        state = null;
        errorMessage = UtilFormat.parse(getContext(),
                                        event,
                                        getContext().getString(R.string.error_samov_generico));

        SamovView view = this.view;
        if (view != null) {
            view.setBusy(false);
            view.showError(errorMessage);
        }
    }

    /**
     * Handles the server success event. This method will run on a background thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onServerSuccess(ServerEvents.SamovSuccessEvent event) {
        // Results are saved only when the list is present and non-empty; otherwise the stored data
        // is left as it was, and deliverResult(false) shows the empty-response error over the old
        // data.
        boolean hasResults = false;
        if (event.getData() != null &&
            event.getData().getListaResultados() != null &&
            !event.getData().getListaResultados().isEmpty()) {
            dataController.saveExpedientes(event.getData().getListaResultados());
            hasResults = true;
        }

        // Status becomes STATUS_SERVER_SUCCESS even without results, so reattaching a view does not
        // trigger another fetch.
        status = STATUS_SERVER_SUCCESS;
        state = null;
        NotificationHelper.consumeAll(getContext(), new SamovModule());
        deliverResult(hasResults);
    }

    @Override
    protected void onViewAvailable() {
        // Reads the field once; the branches below call it without a null check.
        final SamovView currentView = view;
        // A pending notification takes priority: handleNotification redraws, and busy then follows
        // the status.
        if (hasNotification()) {
            handleNotification();
            // A request still running keeps its busy state.
            currentView.setBusy(status == STATUS_SERVER_WAITING);
        } else {
            // Without a notification the stored data is drawn first, and the status decides what
            // follows: an error shows the kept message, READY starts the first fetch, SUCCESS
            // clears busy and WAITING keeps busy until the event arrives.
            updateView(currentView);
            if (status == STATUS_SERVER_ERROR) {
                currentView.setBusy(false);
                currentView.showError(errorMessage);
            } else if (status == STATUS_READY) {
                currentView.setBusy(true);
                fetchGrades();
            } else if (status == STATUS_SERVER_SUCCESS) {
                currentView.setBusy(false);
            } else if (status == STATUS_SERVER_WAITING) {
                currentView.setBusy(true);
                Log.d("SamovMainviewController", "onViewAvailable: setbusy true");
            }
        }
    }

    @Override
    protected void onViewUnavailable() {
    }

    public void refresh() {
        retry();
    }

    /**
     * Saves the current state of the list
     */
    public void saveState(Bundle state) {
        // The first bundle is kept as given; later ones are merged into it with putAll, so keys
        // from earlier saves remain unless a later save overwrites them.
        if (this.state == null) {
            this.state = state;
        } else {
            this.state.putAll(state);
        }
    }

    @Override
    protected void updateContent(@Nullable SigdroidNotification notification) {
        // The notification argument is not used; handleNotification reads the last notification
        // itself.
        handleNotification();
    }

    /**
     * Updates the current filter to the given value.
     */
    public void updateFilter(SamovFilter filter) {
        // A null filter is ignored; otherwise the new filter is adopted, the saved list state is
        // cleared and a redraw is posted with data and chips for that filter.
        if (filter != null) {
            this.filter = filter;
            state = null;
            deliverResult(true);
        }
    }
}
