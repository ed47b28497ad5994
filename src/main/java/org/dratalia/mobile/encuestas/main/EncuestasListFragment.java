/*
 * Shows the survey list as the EncuestasListView of EncuestasListController and forwards adapter
 * clicks and swipe-to-refresh to that controller. Opening a survey goes through the controller's
 * detail request, which calls transitionTo to start ResponderEncuestaActivity; on return,
 * surveyEnd reloads the list. Deleting a teacher survey is gated by canDelete and confirmed in a
 * DeleteDialog whose callback is the controller. Messages appear as a Snackbar on the core top
 * coordinator, or as a Toast when that view is missing.
 */
package org.dratalia.mobile.encuestas.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.detail.ResponderEncuestaActivity;
import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.sigmacore.tools.UtilGeneric;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

public class EncuestasListFragment
        extends ControlledFragment<EncuestasListView, EncuestasListController>
        implements EncuestasListView, CabecerasAdapter.Callback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Identifies results from the answering activity in onActivityResult.
     */
    private static final int REQUEST_CODE_RESPONDER = 1000;

    private CabecerasAdapter adapter;
    private RecyclerView list;
    private SwipeRefreshLayout refreshLayout;
    private View noDataLayout;

    @Override
    protected Class<? extends BaseViewController<EncuestasListView>> getControllerClass() {
        return EncuestasListController.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.encuestas_main;
    }

    @Override
    protected void findViews(View fragmentView) {
        ///list
        list = fragmentView.findViewById(R.id.encuestas_lista);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        ///adapter
        adapter = new CabecerasAdapter(getContext());
        list.setAdapter(adapter);
        // Row clicks come back to this fragment's open and delete.
        adapter.setCallback(this);
        ///refresh
        refreshLayout = fragmentView.findViewById(R.id.encuestas_lista_refresh);
        UtilGeneric.setColorScheme(refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        ///no data
        noDataLayout = fragmentView.findViewById(R.id.no_data_banner);
        noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        //if the delete dialog is still shown, reattach its callback
        DeleteDialog deleteDialog = (DeleteDialog) getChildFragmentManager().findFragmentByTag("dialog.delete.prof");
        if (deleteDialog != null) {
            deleteDialog.setCallback(viewController);
        }
    }

    @Override
    public String getControllerTag() {
        return "encuestas.main";
    }

    @Override
    public ViewController<EncuestasListView> getControllerInstance(Context context) {
        return new EncuestasListController(context);
    }

    @Override
    public void update(Map<String, List<EncuestaCabecera>> masterData, boolean animate) {
        // A null or empty map hides the list and shows the no-data banner.
        boolean visible = masterData != null && !masterData.isEmpty();
        list.setVisibility(visible ? View.VISIBLE : View.GONE);
        noDataLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        // With animate false the adapter is filled only if it has never had data.
        if (animate || adapter.getData() == null) adapter.setData(masterData);
    }

    @Override
    public void showSuccess(final String message) {
        showSnack(message);
    }

    private void showSnack(final String message) {
        // The controller calls this from event handlers as well, so the Snackbar is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View dynamicView = getActivity().findViewById(org.dratalia.mobile.sigmacore.R.id.sigma_core_top_coordinator);
                if (dynamicView != null) {
                    Snackbar.make(dynamicView, message, Snackbar.LENGTH_SHORT).show();
                } else {
                    showToast(message);
                }
            }
        });
    }

    @Override
    public void showError(final String message) {
        showSnack(message);
    }

    @Override
    public void setBusy(final boolean busy) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The swipe-refresh spinner doubles as the busy indicator.
                refreshLayout.setRefreshing(busy);
            }
        });
    }

    @Override
    public void transitionTo(EncuestaCabecera cabecera) {
        Intent intent = new Intent(getContext(), ResponderEncuestaActivity.class);
        intent.putExtra(ResponderEncuestaActivity.INTENT_KEY_CABECERA, cabecera);
        startActivityForResult(intent, REQUEST_CODE_RESPONDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RESPONDER) {
            if (resultCode == Activity.RESULT_OK) {
                // The list stays hidden until surveyEnd's update shows it again.
                list.setVisibility(View.GONE);
            }
            viewController.surveyEnd();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    ///region Delete

    @Override
    public void open(EncuestaCabecera cabecera) {
        viewController.requestDetail(cabecera);
    }

    @Override
    public void delete(EncuestaCabecera cabecera) {
        // When canDelete is false, nothing is shown.
        if (viewController.canDelete(cabecera)) {
            showDelete(cabecera);
        }
    }

    private void showDelete(EncuestaCabecera cabecera) {
        DeleteDialog dialog = DeleteDialog.getInstance(cabecera);
        dialog.setCallback(viewController);
        // Uses the same tag that onResume searches for.
        dialog.show(getChildFragmentManager(), "dialog.delete.prof");
    }
    ///endregion

    @Override
    public void onRefresh() {
        viewController.refresh();
    }
}
