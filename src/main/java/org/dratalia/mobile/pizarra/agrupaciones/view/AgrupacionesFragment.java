package org.dratalia.mobile.pizarra.agrupaciones.view;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.List;

import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.agrupaciones.controller.AgrupacionesViewController;
import org.dratalia.mobile.pizarra.entity.Agrupacion;
import org.dratalia.mobile.pizarra.pizarras.view.PizarrasFragment;
import org.dratalia.mobile.pizarra.utils.UtilPizarra;
import org.dratalia.mobile.sigmacore.tools.UtilGeneric;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

/**
 * Lists the groupings, lets the user refresh by swiping, and opens the boards of a grouping when
 * it is tapped.
 */
public class AgrupacionesFragment extends ControlledFragment<AgrupacionesView, AgrupacionesViewController>
        implements AgrupacionesView, SwipeRefreshLayout.OnRefreshListener, PizarraGenericAdapter.Callback<Agrupacion> {

    private static final String TAG = "AgrupacionesFragment";

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView listView;
    private AgrupacionesAdapter adapter;
    private View banner;
    private Snackbar snack;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The snackbar is indefinite, so it would stay on the shared coordinator after this
        // fragment is gone unless it is dismissed here.
        if (snack != null && snack.isShown()) {
            snack.dismiss();
            snack = null;
        }
    }

    @Override
    protected Class<? extends BaseViewController<AgrupacionesView>> getControllerClass() {
        return AgrupacionesViewController.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pizarra_generic_fragment;
    }

    @Override
    protected void findViews(View view) {
        swipeRefresh = view.findViewById(R.id.pizarra_refreshview);
        UtilGeneric.setColorScheme(swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        listView = view.findViewById(R.id.pizarra_listview);
        listView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new AgrupacionesAdapter();
        adapter.setCallback(this);
        listView.setAdapter(adapter);
        banner = view.findViewById(R.id.no_data_banner);
        banner.setVisibility(View.GONE);
    }

    @Override
    public String getControllerTag() {
        return "pizarra.agrupaciones";
    }

    @Override
    public ViewController<AgrupacionesView> getControllerInstance(Context context) {
        return new AgrupacionesViewController(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps a retry action from outliving the visible screen; the
        // reference is kept, so a later errorWithRetry replaces it.
        if (snack != null) {
            snack.dismiss();
        }
    }

    /** **************************************************************************
     *                         VIEW INTERFACE
     */

    @Override
    public void setData(final List<Agrupacion> data) {
        // Posted to the list so the UI is touched on the main thread after layout, whatever thread
        // the controller calls from.
        listView.post(new Runnable() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void run() {
                // Whatever the result, a finished load ends the swipe spinner.
                setBusy(false);
                adapter.setData(data);
                // Null and empty data both hide the list and show the no-data banner.
                if (data != null && !data.isEmpty()) {
                    listView.setVisibility(View.VISIBLE);
                    banner.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    banner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setBusy(boolean busy) {
        // Only changes the spinner when its state differs, so repeated calls do nothing.
        if (busy && !swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        } else if (!busy && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void transitionTo(Agrupacion agrupacion) {
        Log.d(TAG, "transitionTo: " + agrupacion);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Back navigation returns to this list through the "agr-piz" back stack entry, and the
        // reverse animations play on pop.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
                .replace(R.id.sigma_core_module_container, PizarrasFragment.getInstance(agrupacion))
                .addToBackStack("agr-piz")
                .commit();
    }

    @Override
    public void errorWithRetry(String errorMessage) {
        View anchor;
        // The activity's top coordinator is preferred as anchor; the fragment view is used when
        // detached, and nothing is shown if neither exists.
        if (getActivity() != null) {
            anchor = getActivity().findViewById(R.id.sigma_core_top_coordinator);
        } else {
            anchor = getView();
        }
        if (anchor != null) {
            snack = Snackbar.make(anchor, errorMessage, Snackbar.LENGTH_INDEFINITE);
            snack.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The controller can be gone by the time the user taps retry.
                    if (viewController != null) {
                        viewController.refresh();
                    }
                }
            });
            snack.show();
        }
    }

    @Override
    public void showMsg(String msg) {
        View view;
        if (getActivity() != null) {
            view = getActivity().findViewById(R.id.sigma_core_top_coordinator);
        } else {
            view = getView();
        }
        if (view != null) {
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setSubtitle(String title) {
        UtilPizarra.setFragmentSubtitle(this, title);
    }

    /** **************************************************************************
     *                               CALLBACKS
     */

    @Override
    public void onRefresh() {
        viewController.refresh();
    }

    @Override
    public void onListItemSelected(View view, int position, Agrupacion agrupacion) {
        viewController.itemSelected(agrupacion);
    }
}
