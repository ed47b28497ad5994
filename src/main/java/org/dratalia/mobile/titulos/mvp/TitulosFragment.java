/*
 * Android fragment that shows the titles as a pull-to-refresh list and acts as the TitulosView
 * driven by TitulosViewController. findViews builds the refresh layout, the linear list and its
 * adapter, and hides the empty-data banner. The controller class, factory and tag are supplied
 * through the ControlledFragment overrides. A swipe calls the controller's refreshRequest, and the
 * controller answers through setBusy, setData and showError.
 */
package org.dratalia.mobile.titulos.mvp;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.dratalia.mobile.sigmacore.tools.UtilGeneric;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;
import org.dratalia.mobile.titulos.R;
import org.dratalia.mobile.titulos.mvp.model.Titulo;

public class TitulosFragment extends ControlledFragment<TitulosView, TitulosViewController>
        implements SwipeRefreshLayout.OnRefreshListener,
                    TitulosView {

    private RecyclerView recyclerView;
    private View noDataBanner;
    private SwipeRefreshLayout refreshLayout;

    private TitulosAdapter adapter;

    @Override
    protected void findViews(View container) {
        refreshLayout = container.findViewById(R.id.titulos_refresh);
        UtilGeneric.setColorScheme(refreshLayout);

        recyclerView = container.findViewById(R.id.titulos_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));

        // The fragment itself receives swipe gestures and passes them on in onRefresh.
        refreshLayout.setOnRefreshListener(this);

        adapter = new TitulosAdapter();
        recyclerView.setAdapter(adapter);

        noDataBanner = container.findViewById(R.id.no_data_banner);
        // The banner stays hidden until the first setData decides between the list and the banner.
        noDataBanner.setVisibility(View.GONE);
    }

    @Override
    protected Class<? extends BaseViewController<TitulosView>> getControllerClass() {
        return TitulosViewController.class;
    }

    @Override
    public ViewController<TitulosView> getControllerInstance(Context context) {
        return new TitulosViewController(context);
    }

    @Override
    public String getControllerTag() {
        return "controller.titulos";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.titulos_fragment;
    }

    @Override
    public void onRefresh() {
        viewController.refreshRequest();
    }

    @Override
    public void setBusy(boolean busy) {
        // setRefreshing is only called when the spinner's current state differs from the requested
        // one.
        if(refreshLayout.isRefreshing() && !busy) {
            refreshLayout.setRefreshing(false);
        } else if(!refreshLayout.isRefreshing() && busy) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void setData(List<Titulo> data) {
        // A null list becomes an empty one, so a failure also clears rows left from an earlier
        // load.
        if (data != null) {
            adapter.setData(data);
        } else {
            adapter.setData(new ArrayList<Titulo>());
        }
        // Null and empty data both count as no data. Either way the list is hidden and the banner
        // is shown.
        final boolean hasData = data != null && !data.isEmpty();
        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        noDataBanner.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showError(String error) {
        // An error first clears the list, so the banner shows behind the message.
        setData(null);
        // A Snackbar needs a view. When the view is gone but a context remains, a Toast is shown
        // instead. With neither, the message is dropped.
        if (getView() != null) {
            Snackbar.make(getView(), error, Snackbar.LENGTH_LONG)
                    .show();
        } else if (getContext() != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
