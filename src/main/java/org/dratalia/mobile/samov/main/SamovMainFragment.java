/*
 * Main screen that lists expedientes as an expandable list of grades, with swipe-to-refresh,
 * filter chips, a filter dialog and navigation to SamovDetailFragment. It is the passive view of
 * SamovMainviewController: refresh, the filter menu item, chip and child clicks, and snackbar
 * retry are forwarded to viewController, which drives the screen through the SamovView methods
 * setData, setFilter, setBusy, showError, showFilter, showDetails and showMessage. Click listeners
 * are attached in onResume and removed in onPause. On pause, the expanded groups and scroll
 * position are written to a Bundle and passed to viewController.saveState. setData restores the
 * list from whatever Bundle it receives.
 */
package org.dratalia.mobile.samov.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.transition.AutoTransition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;

import java.util.ArrayList;
import java.util.List;

import org.dratalia.mobile.samov.ExpandableSamovAdapter;
import org.dratalia.mobile.samov.R;
import org.dratalia.mobile.samov.detail.SamovDetailFragment;
import org.dratalia.mobile.samov.model.Calificacion;
import org.dratalia.mobile.samov.model.Expediente;
import org.dratalia.mobile.samov.model.SamovFilter;
import org.dratalia.mobile.sigmacore.tools.UtilGeneric;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

public class SamovMainFragment extends ControlledFragment<SamovView, SamovMainviewController>
												implements
                                                           SwipeRefreshLayout.OnRefreshListener,
												           SamovFilterDialog.SamovFilterCallback,
												           SamovView {

    /**
     * Created only when null in findViews, so the same adapter and its data survive view
     * recreation.
     */
    private ExpandableSamovAdapter adapter;
    private SwipeRefreshLayout     refreshLayout;
    private ExpandableListView     listView;
    private ChipView chipView;
	/**
	 * The last Bundle given to setData; when it is null, restoreListState falls back to
	 * auto-expanding a single expediente.
	 */
	private Bundle savedState;
	private Snackbar snackbar;
	private View noDataBanner;

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to be called and the filter menu item to appear.
		setHasOptionsMenu(true);
    }

    /**
     * Restores only when the group list, index and top are all present; the -1 defaults mark
     * missing keys. When a state Bundle exists but is incomplete, nothing is restored and the
     * single-group auto-expand is skipped as well.
     */
    private void restoreListState() {
		if (savedState != null) {
			Log.d("SamovMainFragment", "findViews: restore " + savedState);
			ArrayList<Integer> openExps = savedState.getIntegerArrayList("open_exps");
			int index = savedState.getInt("index", -1);
			int top = savedState.getInt("top", -1);
			if (openExps != null && index != -1 && top != -1) {
				for (Integer position : openExps) {
					listView.expandGroup(position);
				}
				listView.setSelectionFromTop(index, top);
			}
		} else if (adapter.getCurrentData() != null && adapter.getCurrentData().size() == 1) {
			// sólo hay un expediente
			listView.expandGroup(0);
		}
	}

	/**
	 * Writes nothing until the adapter and list exist. With null data, open_exps is saved as an
	 * empty list.
	 */
	private void saveListState(Bundle state) {
		if (adapter != null && listView != null) {
			List<Expediente> data = adapter.getCurrentData();
			ArrayList<Integer> openExps = new ArrayList<>();
			if (data != null) {
				openExps = new ArrayList<>(data.size());
				for (int i = 0; i < data.size(); i++) {
					if (listView.isGroupExpanded(i)) {
						openExps.add(i);
					}
				}
			}
			state.putIntegerArrayList("open_exps", openExps);
			int index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			// Stores the first visible child's offset inside the padding, for example a child top
			// of 40 with padding 16 gives 24. setSelectionFromTop uses this offset to restore the
			// exact scroll position.
			int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
			state.putInt("index", index);
			state.putInt("top", top);
		}
	}

    /**
     * All three arguments are ignored, and a plain instance is returned.
     */
    @Deprecated
    public static SamovMainFragment getExternalInstance(
            String 		title, 
            String 		description, 
            String 		botonLabel) {
        
        return new SamovMainFragment();
    }

    @Override
    protected void findViews(View root) {
        chipView = root.findViewById(R.id.samov_main_tag_view);
        listView = root.findViewById(R.id.samov_main_listview);
        refreshLayout = root.findViewById(R.id.samov_swiperefresh);
		UtilGeneric.setColorScheme(refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		if (adapter == null) {
			adapter = new ExpandableSamovAdapter();
		}
		// Attaches the adapter to each new list view, which keeps the current data after the view
		// is recreated.
		listView.setAdapter(adapter);
		noDataBanner = root.findViewById(R.id.no_data_banner);
		chipView.setChipLayoutRes(R.layout.filter_tag_item);
		chipView.setChipBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
	}

	@Override
	protected Class<? extends BaseViewController<SamovView>> getControllerClass() {
		return SamovMainviewController.class;
	}

	@Override
	public ViewController<SamovView> getControllerInstance(Context context) {
		return new SamovMainviewController(context);
	}

	@Override
	public String getControllerTag() {
		return "samov.main";
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.samov_main;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.samov_menu_main, menu);
	}

	@Override
	public void onFilterSelected(SamovFilter filter) {
		// Hands the edited filter from the dialog to the controller.
		viewController.updateFilter(filter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The menu item only notifies the controller; the dialog opens when the controller calls
		// showFilter.
		if (item.getItemId() == R.id.samov_menuitem_main_filter) {
			Log.d("SamovMainFragment", "onOptionsItemSelected: ");
			viewController.filterViewRequested();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}


	@Override
    public void onPause() {
        super.onPause();
        listView.setOnChildClickListener(null);
		if (snackbar != null && snackbar.isShown()) {
			snackbar.dismiss();
		}
		Bundle state = new Bundle();
		saveListState(state);
		chipView.setOnChipClickListener(null);
        viewController.saveState(state);
    }

    @Override
    public void onRefresh() {
        viewController.refresh();
    }

    @Override
    public void onResume() {
		super.onResume();
		listView.setOnChildClickListener(viewController);
		chipView.setOnChipClickListener(viewController);

		// After recreation, a dialog found under the same tag used in showFilter has no callback,
		// so this fragment re-registers itself.
		SamovFilterDialog dialog = (SamovFilterDialog) getChildFragmentManager().findFragmentByTag("filter_dialog");
		if (dialog != null) {
			dialog.setCallback(this);
		}
    }

    @Override
    public void setBusy(boolean busy) {
		UtilGeneric.setRefreshing(refreshLayout, busy);
    }

    @Override
    public void setData(List<Expediente> data, SamovFilter filter, Bundle state) {
		Log.d("SamovMainFragment", "setData: state = " + state);
        // Stored before restoreListState reads it.
        this.savedState = state;
        adapter.setData(data);
        restoreListState();
        adapter.notifyDataSetChanged();
        // Null or empty data hides the list and shows the no-data banner instead.
        boolean hasData = data != null && !data.isEmpty();
        listView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        noDataBanner.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    /**
     * Establece el filtro actual
     */
    @Override
    public void setFilter(List<Chip> tags) {
        chipView.setChipList(tags);
        // An empty chip list, as asTags returns for an open filter, hides the chip bar.
        chipView.setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showDetails(Calificacion calificacion, View tarjeta) {
        View notaView = tarjeta.findViewById(R.id.row_calificacion_nota);
        View asignaturaView = tarjeta.findViewById(R.id.row_calificacion_asignatura);
        View provisionalView = tarjeta.findViewById(R.id.row_calificacion_provisional);
		// Names are read in the order header, nota, asignatura, provisional; SamovDetailFragment
		// assigns them to its own views in the same order.
		String[] transitionNames = {ViewCompat.getTransitionName(tarjeta),
									ViewCompat.getTransitionName(notaView),
                                    ViewCompat.getTransitionName(asignaturaView),
									ViewCompat.getTransitionName(provisionalView)};
        Fragment detailsFragment = SamovDetailFragment.getInstance(calificacion, transitionNames);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // android.transition needs API 19, so shared-element and AutoTransition effects are set
        // only from KitKat on; older devices get the standard open animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AutoTransition slide = new AutoTransition();
            AutoTransition enterExit = new AutoTransition();
            detailsFragment.setSharedElementEnterTransition(slide);
            detailsFragment.setSharedElementReturnTransition(slide);
            detailsFragment.setEnterTransition(enterExit);
            // This fragment's exit transition and the detail's enter and exit transitions share
            // one AutoTransition instance.
            setExitTransition(enterExit);
            detailsFragment.setExitTransition(enterExit);
            transaction.addSharedElement(tarjeta, transitionNames[0]);
            transaction.addSharedElement(notaView, transitionNames[1]);
            transaction.addSharedElement(asignaturaView, transitionNames[2]);
            transaction.addSharedElement(provisionalView, transitionNames[3]);
        } else {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        // Replaces the shared module container and pushes "samov.detail", so back or a tap on the
        // detail header returns to this list.
        transaction.replace(org.dratalia.mobile.sigmacore.R.id.sigma_core_module_container, detailsFragment)
                   .addToBackStack("samov.detail")
                   .commit();
    }

    /**
     * Muestra un error disponiendo una opción para dejar de mostrar el error
     * Si se produce alguna acción se ha de llamar al método {@link #setBusy(boolean)} para que el spinner desaparezca
     */
    @Override
    public void showError(String message) {
        // Indefinite, so it stays until retry is tapped or onPause dismisses it. It is kept in a
        // field so that onPause can reach it.
        snackbar = Snackbar.make(listView, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.samov_retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewController.retry();
            }
        });
        snackbar.show();
    }

    /**
     * Muestra el filtro en una vista/diálogo...
     */
    @Override
    public void showFilter(SamovFilter filter) {
        SamovFilterDialog dialog = SamovFilterDialog.newInstance(filter);
        dialog.setCallback(this);
        dialog.show(getChildFragmentManager(), "filter_dialog");
    }

    @Override
    public void showMessage(String message) {
        // Short messages anchor to the activity's top coordinator and are skipped when that view
        // is absent.
        View coordinatorLayout = getActivity().findViewById(R.id.sigma_core_top_coordinator);
        if (coordinatorLayout != null) {
            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
        }
    }

}
