/*
 * Shows the profile list and the save action, and relays user actions to a ProfileViewController:
 * typed changes arrive through the adapter's callback and go to itemChanged, and the save menu
 * item goes to save. The controller drives the screen back through ProfileView, pushing data,
 * toggling the save action and showing a busy dialog, an error dialog or a snackbar. setData posts
 * its work to the UI thread, while the dialog methods act on the fragment managers directly.
 */
package org.dratalia.mobile.perfil.mvp.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import org.dratalia.mobile.perfil.AlertFragment;
import org.dratalia.mobile.perfil.R;
import org.dratalia.mobile.perfil.mvp.controller.ProfileViewController;
import org.dratalia.mobile.perfil.mvp.model.ProfileItem;
import org.dratalia.mobile.sigmacore.tools.UtilGeneric;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

public class ProfileFragment extends ControlledFragment<ProfileView, ProfileViewController>
        implements ProfileView, ProfileAdapter.ModificationCallback{
    private static final String TAG = "ProfileFragment";
    private MenuItem saveOp;
    private AlertFragment currentAlert;
    private ProfileAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options menu callbacks below are not invoked and saveOp stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_ops, menu);
        saveOp = menu.findItem(R.id.profile_save);
        // Tells the controller that saveOp now exists, since setSendVisibility does nothing before
        // this point.
        viewController.menuAvailable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if(item.getItemId() == R.id.profile_save){
            Log.d(TAG, "onOptionsItemSelected: save plz");
            if(getActivity() != null){
                // Hides the keyboard through the currently focused view; getActivity is null once
                // the fragment is detached.
                UtilGeneric.hideKeyboard(getActivity().getCurrentFocus());
            }
            viewController.save();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Class<? extends BaseViewController<ProfileView>> getControllerClass() {
        return ProfileViewController.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.profile_fragment;
    }

    @Override
    protected void findViews(View view) {
        // The layout root is the RecyclerView itself, so this cast depends on profile_fragment
        // keeping that shape.
        RecyclerView list = (RecyclerView) view;
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new ProfileAdapter();
        // The fragment receives each reported item change and passes it on in itemChanged.
        adapter.setModificationCallback(this);
        list.setAdapter(adapter);
    }

    @Override
    public String getControllerTag() {
        return "controller.profile";
    }

    @Override
    public ViewController<ProfileView> getControllerInstance(Context context) {
        return new ProfileViewController(context);
    }

    @Override
    public void setData(List<ProfileItem> profileItems, final String userName,
                        final String profilesDescription, final String profilePic) {

        // The adapter and menu are touched on the UI thread; the save action is hidden each time
        // fresh data arrives, before the card and rows are set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSendVisibility(false);
                adapter.setUserData(userName, profilesDescription, profilePic);
                adapter.setData(profileItems);
            }
        });
    }

    @Override
    public void setSendVisibility(boolean visible) {
        // saveOp is null until the menu is inflated, and the call is then ignored.
        if(saveOp != null){
            saveOp.setVisible(visible);
        }
    }

    @Override
    public void setBusy() {
        FragmentManager fm = getFragmentManager();
        // Any alert this fragment tracks and any busy alert already registered under the tag are
        // dismissed first, so only one busy dialog is shown at a time.
        if(currentAlert != null){
            currentAlert.dismiss();
            currentAlert = null;
        }
        AlertFragment alert = (AlertFragment) fm.findFragmentByTag("busy");
        if(alert != null)
            alert.dismiss();
        // The busy alert passes null where the error alert passes an OK label.
        alert = AlertFragment.getInstance(true,
                getString(R.string.wait_title),
                getString(R.string.wait_msg),
                null);
        alert.show(fm, "busy");
        currentAlert = alert;
    }

    @Override
    public void setIdle() {
        // Dismisses the same two alerts setBusy clears but shows nothing new; the error dialog,
        // kept in the child fragment manager, stays open.
        FragmentManager fm = getFragmentManager();
        if(currentAlert != null){
            currentAlert.dismiss();
            currentAlert = null;
        }
        AlertFragment alert = (AlertFragment) fm.findFragmentByTag("busy");
        if(alert != null)
            alert.dismiss();
    }

    @Override
    public void showError(String error) {
        // Error alerts use the child fragment manager, unlike the busy alert, and a previous error
        // alert is dismissed before the new one is shown.
        FragmentManager fm = getChildFragmentManager();
        AlertFragment alert = (AlertFragment) fm.findFragmentByTag("error");
        if(alert != null)
            alert.dismiss();
        alert = AlertFragment.getInstance(true,
                getString(R.string.error_title),
                error,
                getString(R.string.ok));
        alert.show(fm, "error");
    }

    @Override
    public void showMessage(String msg) {
        final View view = getView(); // May be null
        // No view exists before the view is created or after it is destroyed, and the message is
        // then dropped.
        if(view != null){
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void itemChanged(ProfileItem item) {
        viewController.itemChanged(item);
    }
}
