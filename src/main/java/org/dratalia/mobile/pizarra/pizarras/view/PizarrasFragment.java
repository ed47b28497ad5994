/*
 * Screen listing the pizarras of one Agrupacion. getInstance stores the Agrupacion in the
 * arguments, and getControllerInstance reads it back to build the PizarrasViewController. The
 * controller then drives this fragment through the PizarrasView methods. User actions such as
 * swipe refresh, row taps, the new-conversation button and the compose dialog's Send are forwarded
 * to viewController. The compose dialog and the block alert are found again by their fragment tags
 * ("new_conv" and "block_alert"), so duplicates can be dismissed. Errors appear as indefinite
 * snackbars whose Retry action calls back into the controller.
 */
package org.dratalia.mobile.pizarra.pizarras.view;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.agrupaciones.view.PizarraGenericAdapter;
import org.dratalia.mobile.pizarra.conversaciones.ConversacionesFragment;
import org.dratalia.mobile.pizarra.conversaciones.view.NewConversationDialog;
import org.dratalia.mobile.pizarra.entity.Agrupacion;
import org.dratalia.mobile.pizarra.entity.Pizarra;
import org.dratalia.mobile.pizarra.pizarras.controller.PizarrasViewController;
import org.dratalia.mobile.pizarra.utils.UtilPizarra;
import org.dratalia.mobile.sigmacore.tools.AlertFragment;
import org.dratalia.mobile.sigmacore.tools.UtilGeneric;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

public class PizarrasFragment extends ControlledFragment<PizarrasView, PizarrasViewController> implements PizarrasView,
        SwipeRefreshLayout.OnRefreshListener,
        PizarraGenericAdapter.Callback<Pizarra>,
        NewConversationDialog.Callback,
        View.OnClickListener{

    /**
     * Floating button that asks the controller to start a new conversation; showMultiPostControl
     * shows or hides it.
     */
    private FloatingActionButton sendButton;

    private RecyclerView listView;
    private PizarrasAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View banner;
    /**
     * Holds the last error snackbar so onPause can dismiss it. Each new error overwrites it.
     */
    private Snackbar snack;

    @Override
    public void onPause() {
        super.onPause();
        // LENGTH_INDEFINITE snackbars never close on their own, so the snackbar is dismissed when
        // the screen pauses, and the reference is dropped.
        if(snack != null && snack.isShown()) {
            snack.dismiss();
            snack = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a recreation the compose dialog is restored without its callback, so it is
        // attached again here, or its Send would reach nobody.
        NewConversationDialog mDialog = (NewConversationDialog) getFragmentManager()
                .findFragmentByTag("new_conv");
        if(mDialog != null){
            mDialog.setCallback(this);
        }
    }

    @Override
    protected Class<? extends BaseViewController<PizarrasView>> getControllerClass() {
        return PizarrasViewController.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pizarra_generic_fragment;
    }

    @Override
    protected void findViews(View view) {
        // The adapter gets this fragment as its callback so row taps reach onListItemSelected. The
        // empty-data banner starts hidden until setData decides.
        swipeRefresh = view.findViewById(R.id.pizarra_refreshview);
        UtilGeneric.setColorScheme(swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        listView = view.findViewById(R.id.pizarra_listview);
        listView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new PizarrasAdapter();
        adapter.setCallback(this);
        listView.setAdapter(adapter);
        banner = view.findViewById(R.id.no_data_banner);
        sendButton = view.findViewById(R.id.fab_new_conv);
        sendButton.setOnClickListener(this);
        banner.setVisibility(View.GONE);
    }

    @Override
    public String getControllerTag() {
        return "pizarra.pizarras";
    }

    @Override
    public ViewController<PizarrasView> getControllerInstance(Context context) {
        // This requires the fragment to have been created through getInstance, which stores the
        // Agrupacion under this same key.
        Agrupacion agrupacion = (Agrupacion) getArguments().getSerializable("pizarras.agrupacion");
        PizarrasViewController controller = new PizarrasViewController(context);
        controller.setAgrupacion(agrupacion);
        return controller;
    }

    @Override
    public void setData(final List<Pizarra> data) {
        // The controller is installed as the adapter's selection delegate before the data is
        // posted, so bindHolder can query it. Posting to listView runs the update on the main
        // thread. A null or empty list hides the list and shows the banner; any other list does
        // the opposite.
        adapter.setSelectionDelegate(viewController);
        listView.post(new Runnable() {
            @Override
            public void run() {
                setBusy(false);
                adapter.setData(data);
                if(data == null || data.isEmpty()){
                    listView.setVisibility(View.GONE);
                    banner.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    banner.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setBusy(boolean busy) {
        // The refresh spinner is only changed when its state differs from the request, so repeated
        // calls with the same value do nothing.
        if(busy && !swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(true);
        }else if(!busy && swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void transitionTo(Pizarra pizarra) {
        // Replaces the whole module container with the conversations of the chosen pizarra. Adding
        // the transaction to the back stack as "piz-conv" lets Back return here, and the four
        // animations cover entering, exiting and both pop directions.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(org.dratalia.mobile.sigmacore.R.anim.right_in,org.dratalia.mobile.sigmacore.R.anim.left_out,
                        org.dratalia.mobile.sigmacore.R.anim.left_in,org.dratalia.mobile.sigmacore.R.anim.right_out)
                .replace(R.id.sigma_core_module_container,ConversacionesFragment.getInstanceWithTarget(pizarra))
                .addToBackStack("piz-conv")
                .commit();
    }

    @Override
    public void errorWithRetry(String errorMessage) {
        // The snackbar is anchored to the activity's top coordinator when there is an activity,
        // otherwise to the fragment's own root. If both are missing, nothing is shown.
        View anchor;
        if(getActivity() != null){
            anchor = getActivity().findViewById(R.id.sigma_core_top_coordinator);
        }else{
            anchor = getView();
        }
        if(anchor != null) {
            snack = Snackbar.make(anchor, errorMessage, Snackbar.LENGTH_INDEFINITE);
            snack.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry can be tapped long after the snackbar appeared, so the controller is
                    // checked for null first.
                    if (viewController != null) {
                        viewController.refresh();
                    }
                }
            });
            snack.show();
        }
    }


    @Override
    public void showMultiPostControl(boolean show) {
        if(show){
            sendButton.show();
        }else{
            sendButton.hide();
        }

    }

    @Override
    public void refreshCurrentView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void showCompose(String[] ids) {
        // Any compose dialog already shown under "new_conv" is dismissed first, so only one exists
        // at a time. The new one is given the target ids and this fragment as its callback.
        NewConversationDialog mDialog = (NewConversationDialog) getFragmentManager()
                .findFragmentByTag("new_conv");
        if(mDialog != null){
            mDialog.dismiss();
        }
        mDialog = NewConversationDialog.getInstance(ids);
        mDialog.setCallback(PizarrasFragment.this);
        mDialog.show(getFragmentManager(),"new_conv");

    }

    @Override
    public void onRefresh() {
        // Triggered by the swipe gesture. The spinner is cleared later by setBusy(false) inside
        // setData.
        viewController.refresh();
    }

    @Override
    public void onListItemSelected(View view, int position, Pizarra pizarra) {
        // Passes both the item and its position, so the controller can use either when deciding
        // what to do.
        viewController.itemSelected(pizarra,position);
    }

    /**
     * Builds the fragment with its Agrupacion stored under the key that getControllerInstance
     * reads.
     */
    public static PizarrasFragment getInstance(Agrupacion target){
        Bundle args = new Bundle();
        args.putSerializable("pizarras.agrupacion",target);
        PizarrasFragment instance = new PizarrasFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCancel() {
        //Do nothing
    }

    @Override
    public void onSend(String[] pizarras, String message, String type) {
        // The dialog delivers (ids, message, type), but the controller takes (ids, type, message),
        // so the argument order is swapped here.
        viewController.sendMessage(pizarras,type,message);
    }

    @Override
    public void onClick(View v) {
        // The floating button is the only view registered with this listener.
        if(v.getId() == sendButton.getId()){
            viewController.newConversacion();
        }
    }

    @Override
    public void block(final String blockMessage) {
        // Any previous block alert is dismissed first, so at most one stays on screen. unblock
        // uses the same helper to remove it.
        dismissBlockAlert();
        AlertFragment dialog = AlertFragment.getInstance(false,
                getString(R.string.msg_block_title),blockMessage,null);
        dialog.show(getFragmentManager(),"block_alert");
    }

    @Override
    public void unblock() {
        dismissBlockAlert();
    }

    private void dismissBlockAlert(){
        // Looks up the alert by the tag that block uses when showing it.
        AlertFragment dialog = (AlertFragment) getFragmentManager().findFragmentByTag("block_alert");
        if(dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void errorSendInfoWithRetry(String error) {
        // Works like errorWithRetry, but Retry calls retryLastSend instead of refresh.
        View anchor;
        if(getActivity() != null){
            anchor = getActivity().findViewById(R.id.sigma_core_top_coordinator);
        }else{
            anchor = getView();
        }
        if(anchor != null){
            snack = Snackbar.make(anchor,error,Snackbar.LENGTH_INDEFINITE);
            snack.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(viewController != null){
                        viewController.retryLastSend();
                    }
                }
            });
            snack.show();
        }

    }

    @Override
    public void showSuccessNotification(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMsg(String msg) {
        // Context is null once the fragment is detached, and then the message is dropped.
        if(getContext() != null){
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setSubtitle(final String descripcion) {
        // Delegates to UtilPizarra to set the hosting screen's subtitle from this fragment.
        UtilPizarra.setFragmentSubtitle(this,descripcion);
    }
}
