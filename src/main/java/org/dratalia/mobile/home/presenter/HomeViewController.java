/*
 * Presents the home screen by linking a HomeView, the HomeDataController that holds widgets, the
 * HomeClient that fetches card data, and EventBus events. When the view appears, it shows the last
 * profile's visible widgets at once and asks the server only if that profile has no request
 * pending or finished. Success and error events then record a per-profile status in profileStatus,
 * which background replies and the main thread share. Edit operations change the shown list and
 * the widget configurations in memory, and data.storeConfiguration() is called when edit mode is
 * switched off.
 */
package org.dratalia.mobile.home.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.home.presenter.data.HomeDataController;
import org.dratalia.mobile.home.rest.HomeClient;
import org.dratalia.mobile.home.rest.ServerEvents;
import org.dratalia.mobile.home.view.HomeView;
import org.dratalia.mobile.home.view.HomeWidget;
import org.dratalia.mobile.sigmacore.firebase.NotificationHelper;
import org.dratalia.mobile.sigmacore.integration.ModuleChangeEvent;
import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

public class HomeViewController extends BaseViewController<HomeView> {

    private static final String TAG = "HomeViewController";

    private HomeDataController data;
    private HomeClient client;
    private boolean editMode;
    private final PreferencesWrapper preferences;
    private final Map<String, Integer> profileStatus;

    public HomeViewController(Context context) {
        super(context);
        data = new HomeDataController(context);
        preferences = new PreferencesWrapper(context);
        client = new HomeClient(context);
		editMode = false;

        Log.d(TAG, "HomeViewController: " + data);

        // Written by replies on a background thread and read on the main one.
        profileStatus = Collections.synchronizedMap(new HashMap<String, Integer>());
    }

    /**
     * ASYNC mode makes EventBus call this on a background thread, so the status map and the
     * widgets are written off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onServerSuccess(final ServerEvents.HomeSuccessEvent event) {

        // Totals are refreshed for the current last profile, which may differ from the profile
        // this reply belongs to, or be gone.
        Perfil lastProfile = UserHelper.getLastProfile(getContext());
        if (lastProfile != null) {
            updateTotals(lastProfile.getClavePerfil());
        }

        // Marking success stops needsData from asking the server again for this profile. After
        // that, the cards are merged into that profile's widgets.
        updateStatus(event.profile, STATUS_SERVER_SUCCESS);
        data.updateWidgetsWithCards(event.getData().getCards(), event.profile);

        // The reply can arrive when no view is attached, and in that case only the redraw is
        // skipped.
        if (view != null) {
            view.update();
        }
    }

    private void updateStatus(String profile, int status) {
        profileStatus.put(profile, status);
    }

    private boolean needsData(String profile) {
        Integer status = profileStatus.get(profile);
        // A missing entry or an error makes the profile fetch again; a request in flight or
        // a finished one does not.
        return status == null || (status != STATUS_SERVER_WAITING && status != STATUS_SERVER_SUCCESS);
    }

    /**
     * Default thread mode, so this runs on the thread that posted the error. An error status lets
     * the next onViewAvailable send the request again.
     */
    @Subscribe
    public void onServerError(ServerEvents.HomeErrorEvent event) {
        Log.e(TAG, "onServerError: " + event.profile, event.getError());
        updateStatus(event.profile, STATUS_SERVER_ERROR);
    }

    @Override
    protected void onViewAvailable() {

        Perfil lastProfile = UserHelper.getLastProfile(getContext());

        if (lastProfile != null) {
            updateTotals(lastProfile.getClavePerfil());

            // Stored widgets are shown before any request, so the screen is filled even before a
            // reply arrives.
            view.setData(data.loadVisibleWidgets(lastProfile.getClavePerfil()));

            if (needsData(lastProfile.getClavePerfil())) {
                // WAITING is recorded before the request, so a second call while it is pending
                // does not send another one.
                updateStatus(lastProfile.getClavePerfil(), STATUS_SERVER_WAITING);
                client.requestHomeInfo(lastProfile);
            }
        }
    }

    @Override
    protected void onRelease() {
        data.release();
    }

    @Override
    protected void onViewUnavailable() {
    }

	public void itemSelected(HomeWidget widget, int position) {
		EventBus.getDefault().post(new ModuleChangeEvent(widget.getModule().getModuleID()));
	}

	public void itemHidden(List<HomeWidget> data, HomeWidget widget, int position) {
		// Nothing is stored here, because storeConfiguration is only called when edit mode is
		// turned off.
		widget.getConfiguration().setVisible(false);
		data.remove(position);

		// The remaining widgets are passed on with this item already removed. The view is then
		// told about the same position, so it stays in line with the list.
		HomeDataController.updateOrder(data);

		view.itemDeleted(position);
		view.updateEditMenu(editMode);
	}

	public void itemResized(HomeWidget widget, int position) {
		HomeWidget.Configuration config = widget.getConfiguration();

        Log.d(TAG, "itemResized: " + widget);
		// Sizes cycle from NORMAL to BIG. BIG goes back to NORMAL in portrait and on to MATCH
		// otherwise, and MATCH returns to NORMAL. Any other size is left as it is.
		if (config.getSize() == HomeWidget.Configuration.SIZE_NORMAL) {
			config.setSize(HomeWidget.Configuration.SIZE_BIG);
		} else if (config.getSize() == HomeWidget.Configuration.SIZE_BIG) {
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				config.setSize(HomeWidget.Configuration.SIZE_NORMAL);
			} else {
				config.setSize(HomeWidget.Configuration.SIZE_MATCH);
			}
		} else if (config.getSize() == HomeWidget.Configuration.SIZE_MATCH) {
			config.setSize(HomeWidget.Configuration.SIZE_NORMAL);
		}
        Log.d(TAG, "itemResized: " + widget);

		view.itemUpdated(position);
	}

	public void itemMoved(List<HomeWidget> data, int fromPosition, int toPosition) {
		HomeWidget.Configuration fromConfiguration = data.get(fromPosition).getConfiguration();
		HomeWidget.Configuration toConfiguration = data.get(toPosition).getConfiguration();

        Log.d(TAG, "itemMoved: " + fromConfiguration + " , " + toConfiguration);
		// Position values are swapped along with the list entries. If the moved widget held
		// position 3 and the target held 5, they end with 5 and 3, so the stored order follows the
		// list.
		int aux = toConfiguration.getPosition();
		toConfiguration.setPosition(fromConfiguration.getPosition());
		fromConfiguration.setPosition(aux);
        Log.d(TAG, "itemMoved: " + fromConfiguration + " , " + toConfiguration);

		Collections.swap(data, fromPosition, toPosition);
		view.itemMoved(fromPosition, toPosition);
	}

	public void toggleEditMode() {
		editMode = !editMode;
		view.setEditMode(editMode);
		view.updateEditMenu(editMode);
        if (!editMode) {
            data.storeConfiguration();
        }
	}

	public void menuAvailable() {
		view.setEditMode(editMode);
		view.updateEditMenu(editMode);
	}

	public List<HomeWidget> getHiddenItems() {
        return data.loadInvisibleWidgets(preferences.getLastProfile());
	}

	public boolean addWidget(int itemId) {
		boolean result;

		if (data.isValidId(itemId)) {
			HomeWidget widget = data.findWidget(preferences.getLastProfile(), itemId);
			if (widget != null) {
				widget.setPosition(-1);
				widget.getConfiguration().setVisible(true);

                view.setData(data.loadVisibleWidgets(preferences.getLastProfile()));

				view.updateEditMenu(editMode);
			}
			// True whenever the id is valid, even if no widget with that id was found for the
			// profile. False only for an invalid id.
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public void restoreAll() {
		data.resetAll(preferences.getLastProfile());
		view.updateEditMenu(editMode);

        view.setData(data.loadVisibleWidgets(preferences.getLastProfile()));
	}

	/**
	 * True means the back press was used to leave edit mode, and false lets the caller handle it.
	 */
	public boolean backPressed() {
		boolean result;
		if (editMode) {
			toggleEditMode();
			result = true;
		} else {
			result = false;
		}

		return result;
	}

    /**
     * Runs on a background thread. It refreshes the pending totals of the current profile and
     * redraws if a view is attached.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onNotificationTick(NotificationHelper.NotificationTick tick) {
        Perfil lastProfile = UserHelper.getLastProfile(getContext());
        if (lastProfile != null) {
            updateTotals(lastProfile.getClavePerfil());
        }
        if (view != null) {
            view.update();
        }
    }

    private void updateTotals(String profile) {
        Map<String, Integer> totals = NotificationHelper.getPendingTotals(profile, getContext());
        // Null totals leave the previous ones in place.
        if (totals != null) {
            data.updateTotals(profile, totals);
        }
    }

}
