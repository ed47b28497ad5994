/*
 * Shows the list screen and implements CitacionesView, so the controller drives it through
 * setBusy, showErrorWithRetry and update. Pull-to-refresh, the Snackbar retry and long presses on
 * rows go to the controller, while a short tap only shows a hint. findViews wires the
 * RecyclerView, the adapter and the swipe layout. The controller class, its factory and the tag
 * "citaciones" are supplied to ControlledFragment.
 */
package org.dratalia.mobile.citaciones.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import org.dratalia.mobile.citaciones.R;
import org.dratalia.mobile.sigmacore.tools.UtilGeneric;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;

public class CitacionesFragment extends ControlledFragment<CitacionesView, CitacionesController> implements SwipeRefreshLayout.OnRefreshListener, CitacionesAdapter.ItemListener, CitacionesView {

    private RecyclerView recyclerView;
    private CitacionesAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View noDataBanner;

    public CitacionesFragment() {
        super();
    }

    /**
     * Builds a fragment that carries the token and URL in its arguments under "external_token" and
     * "external_url".
     */
    public static CitacionesFragment getExternalInstance(String token, String url) {
        CitacionesFragment citacionesFragment = new CitacionesFragment();
        Bundle args = new Bundle();
        args.putString("external_token", token);
        args.putString("external_url", url);
        citacionesFragment.setArguments(args);
        return citacionesFragment;
    }

    @Override
    protected void findViews(View v) {
        recyclerView = v.findViewById(R.id.citaciones_list);
        // The adapter reports row taps back to this fragment through ItemListener.
        adapter = new CitacionesAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        recyclerView.setAdapter(adapter);

        swipeRefresh = v.findViewById(R.id.citaciones_swiperefresh);
        swipeRefresh.setOnRefreshListener(this);
        UtilGeneric.setColorScheme(swipeRefresh);

        noDataBanner = v.findViewById(R.id.no_data_banner);
    }

    @Override
    protected Class<? extends BaseViewController<CitacionesView>> getControllerClass() {
        return CitacionesController.class;
    }

    @Override
    public CitacionesController getControllerInstance(Context context) {
        return new CitacionesController(context);
    }

    @Override
    public String getControllerTag() {
        return "citaciones";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.citaciones;
    }

    @Override
    public void itemAlmostSelected(Citacion c) {
        Toast.makeText(getContext(), getContext().getString(R.string.citaciones_export_hint), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void itemSelected(Citacion c) {
        viewController.addToCalendar(c);
    }

    @Override
    public void onRefresh() {
        viewController.loadCitaciones();
    }

    @Override
    public void setBusy(boolean busy) {
        // The spinner is changed only when it differs from the requested state.
        if (busy && !swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        } else if (!busy && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void showErrorWithRetry(String error) {
        // The Snackbar is attached to a view found in the host activity, so an activity must be
        // present. It stays until it is dismissed or its action is used.
        final Snackbar snack = Snackbar.make(getActivity().findViewById(R.id.sigma_core_top_coordinator), error, Snackbar.LENGTH_INDEFINITE);
        snack.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry goes through loadCitaciones, which ignores it while a request is
                // pending.
                viewController.loadCitaciones();
            }
        });
        snack.show();
    }

    @Override
    public void update(List<Citacion> data) {
        adapter.setCitaciones(data);
        // Null and empty both count as no data: with an empty list the list is hidden and the
        // banner is shown.
        boolean hasData = data != null && !data.isEmpty();
        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        noDataBanner.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }
}
