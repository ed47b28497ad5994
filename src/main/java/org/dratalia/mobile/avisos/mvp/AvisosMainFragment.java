/*
 * Shows the list of notices as the view half of a view-controller pair. User actions are forwarded
 * to AvisosMainViewController: pull to refresh, reaching the end of the list, tapping a row and
 * swiping left. The controller calls back through the AvisosMainView methods to show progress,
 * replace the data, repaint a row, show messages or open a detail screen. The fragment is also the
 * adapter's data loader and click callback. Views are wired in findViews, and the main-thread
 * handler from onCreate defers changes to the loader flag.
 */
package org.dratalia.mobile.avisos.mvp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import java.util.List;

import org.dratalia.mobile.avisos.R;
import org.dratalia.mobile.avisos.model.Aviso;
import org.dratalia.mobile.sigmacore.tools.InfiniteScrollAdapter;
import org.dratalia.mobile.sigmacore.tools.UtilGeneric;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

public class AvisosMainFragment extends ControlledFragment<AvisosMainView, AvisosMainViewController>
        implements AvisosMainView, SwipeRefreshLayout.OnRefreshListener, InfiniteScrollAdapter.DataLoader, AvisosAdapter.ClickCallback
{

    private static final String TAG = "AvisosMainFragment";
    private SwipeRefreshLayout swipe;
    private Handler handler;
    private RecyclerView list;
    private AvisosAdapter adapter;
    private View noDataBanner;


    @Override
    protected Class<? extends BaseViewController<AvisosMainView>> getControllerClass() {
        return AvisosMainViewController.class;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so loadMore can post adapter changes to a later main-thread
        // turn instead of applying them inside the call.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.avisos_main_fragment;
    }

    @Override
    protected void findViews(View v) {

        swipe = v.findViewById(R.id.avisos_swipe_refresh);
        UtilGeneric.setColorScheme(swipe);
        swipe.setOnRefreshListener(this);
        list = v.findViewById(R.id.avisos_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The threshold 5 goes to the infinite-scroll adapter together with this fragment as
        // loader, whose loadMore fetches older notices.
        adapter = new AvisosAdapter(this, 5, v.getContext());
        adapter.setClickCallback(this);
        list.setAdapter(adapter);
        noDataBanner = v.findViewById(R.id.no_data_banner);

        // Drag flags 0 and swipe flag LEFT mean rows can only be swiped left; onMove returning
        // false rejects any move.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The controller is told to delete before the adapter removes the row. Reversed,
                // getItemAtPosition would return the notice that slid into that position, or fail
                // on the last row.
                viewController.eliminarAviso(adapter.getItemAtPosition(viewHolder.getAdapterPosition()));
                adapter.remove(viewHolder.getAdapterPosition());
                Snackbar.make(list, R.string.aviso_deleted, Snackbar.LENGTH_SHORT).show();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(list);

    }

    @Override
    public String getControllerTag() {
        return AvisosMainViewController.CONTROLLER_TAG;
    }

    @Override
    public ViewController<AvisosMainView> getControllerInstance(Context context) {
        return new AvisosMainViewController(context);
    }

    @Override
    public void setBusy() {
        // The guard avoids re-setting the state the spinner already has, and it also shows the
        // spinner when a refresh was started by code rather than by a pull.
        if (!swipe.isRefreshing()) {
            swipe.setRefreshing(true);
        }
    }

    @Override
    public void update(List<Aviso> data) {
        adapter.setData(data);
        // Null or empty data hides the list and shows the no-data banner; the adapter is still
        // given the list as passed, null included.
        boolean hasdata = data != null && !data.isEmpty();
        list.setVisibility(hasdata ? View.VISIBLE : View.GONE);
        noDataBanner.setVisibility(hasdata ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setIdle() {
        if (swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }
    }

    @Override
    public void repaint(int position) {
        // Only the row at position is rebound; the others keep their current binding.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void showMessage(@StringRes int message) {
        Snackbar.make(list, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void openDetail(Aviso aviso) {
        // The detail replaces whatever fills the module container and is pushed under
        // "aviso.detail", so Back pops it and restores the list.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.sigma_core_module_container, DetailFragment.getInstance(aviso))
                .addToBackStack("aviso.detail")
                .commit();
    }

    @Override
    public void showError(String friendlyMessage) {
        Snackbar.make(list, friendlyMessage, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Refresh latest data
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        viewController.requestNew();
    }

    /**
     * Load older data
     */
    @Override
    public void loadMore() {
        // requestOld reports whether older data will be loaded, and the loader flag changes only
        // when it differs. For example, if the loader is enabled and requestOld returns false, the
        // posted runnable disables it on a later main-thread turn.
        final boolean willLoad = viewController.requestOld();
        if (adapter.isLoaderEnabled() != willLoad)
            handler.post(
                    new Runnable() {

                        @Override
                        public void run() {
                            Log.d(TAG, "run: " + willLoad);
                            adapter.setLoaderEnabled(willLoad);
                        }
                    });
    }

    @Override
    public void onClick(Aviso aviso, int position) {
        // Row taps reported by the adapter reach the controller with the notice and its adapter
        // position.
        viewController.moreInfo(aviso, position);
    }
}
