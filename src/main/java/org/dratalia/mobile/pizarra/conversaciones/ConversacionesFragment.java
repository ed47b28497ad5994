/*
 * Shows the conversations of one Pizarra as a refreshable list and forwards every user action
 * (refresh, tap, long-press, menu choice, compose button, dialog send) to a
 * ConversacionesViewController, which answers through the ConversacionesView methods implemented
 * here. The Pizarra travels in the fragment arguments and is read both for the fragment's own use
 * and to build the controller. Selection mode, busy state, blocking alerts and retry snackbars are
 * all driven by the controller; this class only turns those calls into widget changes, dialogs and
 * fragment transactions.
 */
package org.dratalia.mobile.pizarra.conversaciones;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import java.util.List;

import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.agrupaciones.view.PizarraGenericAdapter;
import org.dratalia.mobile.pizarra.conversacion.ConversacionDetalleFragment;
import org.dratalia.mobile.pizarra.conversaciones.controller.ConversacionesViewController;
import org.dratalia.mobile.pizarra.conversaciones.view.ConversacionesAdapter;
import org.dratalia.mobile.pizarra.conversaciones.view.ConversacionesView;
import org.dratalia.mobile.pizarra.conversaciones.view.NewConversationDialog;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.entity.Pizarra;
import org.dratalia.mobile.pizarra.utils.UtilPizarra;
import org.dratalia.mobile.sigmacore.tools.AlertFragment;
import org.dratalia.mobile.sigmacore.tools.UtilGeneric;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

/**
 * Controlador de la vista
 */

public class ConversacionesFragment extends ControlledFragment<ConversacionesView,ConversacionesViewController> implements ConversacionesView,SwipeRefreshLayout.OnRefreshListener,PizarraGenericAdapter.Callback<Conversacion>,View.OnClickListener,NewConversationDialog.Callback{

    private static final String TAG="ConversacionesFragment";

    private AppCompatActivity activity;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView listView;
    private  View banner;
    private Pizarra current;
    private ConversacionesAdapter adapter;
    private FloatingActionButton fab;
    private Snackbar snack;
    private Animation fabAnimation;
    private Menu mMenu;

    /**
     * Stores the target under "conversaciones.pizarra", the same key that onCreate and
     * getControllerInstance read back, so both sides see the same Pizarra.
     */
    public static ConversacionesFragment getInstanceWithTarget(@NonNull Pizarra target){
        Bundle b=new Bundle();
        b.putSerializable("conversaciones.pizarra",target);
        ConversacionesFragment f=new ConversacionesFragment();
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Used later by showCompose to pass the Pizarra id to the compose dialog.
        current=(Pizarra)getArguments().getSerializable("conversaciones.pizarra");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity=(AppCompatActivity) getActivity();
    }

    private void updateSubtitle(){
        if(current!=null){
            UtilPizarra.setFragmentSubtitle(this,current.getNombre());
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu reference is kept so setOptMenuVisibility can change it later; the controller
        // is asked right away because a selection may already exist when the menu is built.
        inflater.inflate(R.menu.menu_conv,menu);
        mMenu=menu;
        viewController.menuAvailable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // Only these four ids are handled here; each maps to a selection or read-status call on
        // the controller, and any other item falls through to the superclass.
        if(id==R.id.select_all){
            viewController.setAllSelected(true);
        }else if(id==R.id.unselect_all){
            viewController.setAllSelected(false);
        }else if(id==R.id.mark_read){
            viewController.setSelectionRead(true);
        }else if(id==R.id.mark_unread){
            viewController.setSelectionRead(false);
        }else{
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Retry snackbars are LENGTH_INDEFINITE, so they stay on screen until dismissed; this
        // drops the last one when the fragment is destroyed.
        if(snack!=null && snack.isShown()){
            snack.dismiss();
            snack=null;
        }
    }

    @Override
    protected void findViews(View root) {
        swipeRefresh=root.findViewById(R.id.pizarra_refreshview);
        UtilGeneric.setColorScheme(swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);

        listView=root.findViewById(R.id.pizarra_listview);
        listView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // The adapter reports taps and long-presses back to this fragment through setCallback; its
        // selection delegate is set later in setData.
        adapter=new ConversacionesAdapter(root.getContext());
        adapter.setCallback(this);
        listView.setAdapter(adapter);

        banner=root.findViewById(R.id.no_data_banner);

        fab=root.findViewById(R.id.fab_new_conv);
        fab.setOnClickListener(this);


        // The empty-data banner starts hidden and is only shown by setData when the list is null
        // or empty.
        banner.setVisibility(View.GONE);
        fabAnimation= AnimationUtils.loadAnimation(getContext(),R.anim.sigma_core_pulse);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pizarra_coord_fragment;
    }

    @Override
    protected Class<? extends BaseViewController<ConversacionesView>> getControllerClass() {
        return ConversacionesViewController.class;
    }

    @Override
    public String getControllerTag() {
        return "pizarras.conversaciones";
    }

    @Override
    public ViewController<ConversacionesView> getControllerInstance(Context context) {
        ConversacionesViewController mController=new ConversacionesViewController(context);
        // setPizarra also loads the locally cached conversations, so the controller has data
        // before the first server reply.
        mController.setPizarra((Pizarra)getArguments().getSerializable("conversaciones.pizarra"));
        return mController;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==fab.getId()){
            // Clearing first makes a repeated tap restart the pulse instead of being ignored while
            // it still runs.
            fab.clearAnimation();
            fab.startAnimation(fabAnimation);
            viewController.newConversacion();
        }
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "onDeleteCancel: ");
    }

    @Override
    public void onSend(String[] idPizarra, String message, String type) {
        // The dialog reports (ids, message, type) while the controller takes (ids, type, message),
        // so the last two arguments swap places here.
        viewController.sendMessage(idPizarra,type,message);

    }

    @Override
    public void showMsg(String msg) {
        if(getContext()!=null)Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setSubtitle(String nombre) {
        UtilPizarra.setFragmentSubtitle(this,nombre);
    }

    @Override
    public void setData(List<Conversacion> mData) {
        Log.d(TAG, "setData: "+(mData==null || mData.isEmpty()));
        // The controller's success handler has no main-thread mode, so this may be called off the
        // UI thread; posting to the list view runs all widget changes on the UI thread.
        listView.post(new Runnable() {
            @Override
            public void run() {
                setBusy(false);
                adapter.setSelectionDelegate(viewController);
                adapter.setData(mData);
                // Null and empty are treated alike: the list is hidden and the no-data banner is
                // shown in its place.
                if(mData==null || mData.isEmpty()){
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
    public void transitionTo(Conversacion conversacion) {
        FragmentManager fm=getActivity().getSupportFragmentManager();
        // Replaces the shared module container with the detail fragment and adds it to the back
        // stack as "conv-det", so Back returns to this list.
        fm.beginTransaction()
                .setCustomAnimations(org.dratalia.mobile.sigmacore.R.anim.right_in,org.dratalia.mobile.sigmacore.R.anim.left_out,org.dratalia.mobile.sigmacore.R.anim.left_in,org.dratalia.mobile.sigmacore.R.anim.right_out)
                .replace(R.id.sigma_core_module_container,ConversacionDetalleFragment.getInstanceWithTarget(conversacion))
                .addToBackStack("conv-det")
                .commit();
    }

    @Override
    public void setBusy(boolean busy) {
        // The spinner is only touched when its state differs, so repeated calls with the same
        // value do nothing.
        if(busy && !swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(true);
        }else if(!busy && swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-links a compose dialog already present under "new_conv" so its send and cancel
        // results keep reaching this fragment.
        NewConversationDialog mDialog=(NewConversationDialog) getFragmentManager().findFragmentByTag("new_conv");
        if(mDialog!=null)mDialog.setCallback(this);
    }

    @Override
    public void onRefresh() {
        viewController.refresh();
    }

    @Override
    public void onListItemSelected(View view, int position, Conversacion conversacion) {
        viewController.itemSelected(conversacion,position);
    }

    @Override
    public void errorGetInfoWithRetry(String errorMessage) {
        View anchor;
        // Anchors to the activity's top coordinator when attached, else to this fragment's root;
        // with neither, no snackbar is shown.
        if(getActivity()!=null){
            anchor=getActivity().findViewById(R.id.sigma_core_top_coordinator);
        }else{
            anchor=getView();
        }
        if(anchor!=null){
            // Assigned to the field so onDestroy can dismiss it; the retry action calls refresh,
            // which the controller ignores while a fetch is already waiting.
            snack=Snackbar.make(anchor, errorMessage, Snackbar.LENGTH_INDEFINITE);
            snack.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(viewController!=null)viewController.refresh();
                }
            });
            snack.show();
        }
    }

    @Override
    public void showCompose() {
        NewConversationDialog mDialog=(NewConversationDialog) getFragmentManager().findFragmentByTag("new_conv");
        // Any dialog under "new_conv" is dismissed first so only one compose dialog is shown at a
        // time.
        if(mDialog!=null)mDialog.dismiss();
        mDialog=NewConversationDialog.getInstance(String.valueOf(current.getId()));
        mDialog.setCallback(this);
        mDialog.show(getFragmentManager(),"new_conv");
    }

    @Override
    public void errorSendInfoWithRetry(String error) {

        View anchor;
        if(getActivity()!=null){
            anchor=getActivity().findViewById(R.id.sigma_core_top_coordinator);
        }else{
            anchor=getView();
        }
        if(anchor!=null){
            // Same anchoring as the fetch error, but the retry action resends the last failed
            // message through retryLastSend.
            snack=Snackbar.make(anchor, error , Snackbar.LENGTH_INDEFINITE);
            snack.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(viewController!=null)viewController.retryLastSend();
                }
            });
            snack.show();
        }
    }

    @Override
    public void block(String blockMessage) {
        // Removing the previous alert first keeps a single non-cancelable "block_alert" on screen
        // when block is called again.
        dismissBlockAlert();
        AlertFragment dialog=AlertFragment.getInstance(false,getString(R.string.msg_block_title),blockMessage,null);
        dialog.show(getFragmentManager(),"block_alert");

    }

    @Override
    public void unblock() {
        dismissBlockAlert();
    }

    @Override
    public void refreshCurrentView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshItem(int position) {
        // Redraws one row only, used when a toggle does not change whether selection mode is on.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void setPostVisibility(boolean visible) {
        if(visible){
            fab.show();
        }else{
            fab.hide();
        }
    }

    @Override
    public void setOptMenuVisibility(boolean readVisibility, boolean refreshVisibility) {
        Log.d(TAG, "setOptMenuVisibility: "+readVisibility);
        if(mMenu!=null){
            Log.d(TAG, "setOptMenuVisibility: ok");
            // The open menu is closed before the read/unread group is shown or hidden; nothing
            // happens if the menu was not created yet.
            mMenu.close();
            mMenu.setGroupVisible(R.id.read_opts_group,readVisibility);
        }
    }

    @Override
    public void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    private void dismissBlockAlert(){
        // Looks the alert up by tag, so it also finds one restored by the fragment manager.
        AlertFragment dialog=(AlertFragment) getFragmentManager().findFragmentByTag("block_alert");
        if(dialog!=null)dialog.dismiss();
    }
}
