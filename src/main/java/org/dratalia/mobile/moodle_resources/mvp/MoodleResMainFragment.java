/*
 * Shows the Moodle resource tree as a list or a grid and passes each user action to a
 * ResourcesPresenter held as viewController. The presenter calls back into the MoodleResMainView
 * methods here to redraw the list and show progress, dialogs and errors. findViews must run before
 * update, setBusy or showBack, since those methods use the views it finds. Two adapters are built
 * lazily and kept, one per view mode, and currentAdapter points at the active one. Dialogs are
 * found by tag: onStart rebinds the download dialog, onResume reattaches the delete callback, and
 * onPause drops both snackbars.
 */
package org.dratalia.mobile.moodle_resources.mvp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.dratalia.mobile.moodle_resources.DeleteDialog;
import org.dratalia.mobile.moodle_resources.DownloadDialog;
import org.dratalia.mobile.moodle_resources.R;
import org.dratalia.mobile.moodle_resources.UtilMoodleResources;
import org.dratalia.mobile.moodle_resources.model.ResourceFile;
import org.dratalia.mobile.sigmacore.integration.BackAwareView;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Fragmento que muestra la interfaz de usuario para permitir
 * seleccionar un archivo o carpeta de los disponibles en Moodle.
 *
 */
public class MoodleResMainFragment extends
		ControlledFragment<MoodleResMainView, ResourcesPresenter> implements
		OnClickListener, DeleteDialog.DeleteCallback,
        UtilMoodleResources.OpenErrorCallback, MoodleResMainView,
        ResourceListAdapter.ResourceActionListener, BackAwareView {

    private RecyclerView recyclerView;

    private View        progressView;
    private View        backButton;
    private View        coordinatorView;

    /**
     * The row whose delete was requested; updateStorageMarks pulses it once and then clears it.
     */
    private View        pendingDeleteView;

    private TextView pathText;

    private MenuItem toggleMenuItem;
    private Animation pulseAnimation;

    private Snackbar permissionSnackbar;
    private Snackbar retrySnackbar;
    private DownloadDialog downloadDialog;
    /**
     * Each adapter is created at most once, in update, then reused on every switch between modes.
     */
    private ResourceListAdapter listAdapter;
    private ResourceListAdapter gridAdapter;
    /**
     * The adapter now attached to recyclerView, or null before the first update.
     */
    private ResourceListAdapter currentAdapter;

    /**
     * Tag for the download dialog in the child fragment manager; showDownloading, onStart and
     * dismissDownloadDialog all use it.
     */
    private String downloadTag = "moodle_download";

    @Override
    protected void findViews(View root){
        progressView = root.findViewById(R.id.moodle_resources_main_progress);
        recyclerView = root.findViewById(R.id.moodle_resources_list);
        backButton   = root.findViewById(R.id.moodle_resources_up);
        pathText     = root.findViewById(R.id.moodle_resources_path);
        coordinatorView = root.findViewById(R.id.coordinator);
        // Registers this fragment as the path bar's listener, which is why onClick goes straight
        // to the parent folder.
        root.findViewById(R.id.moodle_resources_pathlayout).setOnClickListener(this);
        // Loaded once here and played on the pending delete row by updateStorageMarks.
        pulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sigma_core_pulse);
    }

    @Override
    protected Class<ResourcesPresenter> getControllerClass() {
        return ResourcesPresenter.class;
    }

    @Override
    public ResourcesPresenter getControllerInstance(Context context) {
        return new ResourcesPresenter(context);
    }

    @Override
    public String getControllerTag() {
        return "moodle.resources.main";
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.moodle_resource_main_fragment;
    }

    private void dismissPermissionSnackbar(){
        if(permissionSnackbar != null){
            // Dismissing and then nulling the field makes a second call a no-op.
            permissionSnackbar.dismiss();
            permissionSnackbar = null;
        }
    }

    private void dismissRetrySnackbar(){
        if(retrySnackbar != null){
            retrySnackbar.dismiss();
            retrySnackbar = null;
        }
    }

    /**
     * Looks the dialog up by tag, not by the field, so a dialog restored after a configuration
     * change is dismissed too. A show still pending is carried out first: a download that ends at
     * once (refused, or already complete) may report before the dialog's show was applied.
     */
    private void dismissDownloadDialog(){
        getChildFragmentManager().executePendingTransactions();
        Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag(downloadTag);
        if (fragmentByTag != null) {
            ((DownloadDialog)fragmentByTag).dismiss();
        }

        downloadDialog = null;
    }

    @Override
    public void deleteConfirmed(String targetUUID) {
        viewController.onResourceDeleteConfirmed(targetUUID);
    }

    @Override
    public void hideDownloadDialog() {
        dismissDownloadDialog();
    }

    @Override
    public void hidePermissionError() {
        dismissPermissionSnackbar();
    }

    @Override
    public void onClick(View view) {
        viewController.navigateToParent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_resources, menu);

        // Kept so onOptionsItemSelected and updateMenuIcon can use it; it stays null until the
        // menu is built.
        toggleMenuItem = menu.findItem(R.id.resources_opt_menu_toggle);
    }

    @Override
    public void onError(@NonNull File unopenable) {
        viewController.onFileOpenFailed(unopenable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == toggleMenuItem.getItemId()){
            viewController.toggleViewMode();

        } else if (item.getItemId() == R.id.resources_opt_menu_delete_all){
            viewController.deleteAllLocalFiles();

        } else {
            return super.onOptionsItemSelected(item);
        }

        // Returning true tells the system the selection was handled.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both snackbars are indefinite, so they are dismissed here and their fields nulled.
        // Nothing in this class shows them again on resume.
        dismissPermissionSnackbar();
        dismissRetrySnackbar();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Fetched again because the menu may have been rebuilt, then the presenter is asked to
        // refresh the icon on it.
        toggleMenuItem = menu.findItem(R.id.resources_opt_menu_toggle);
        viewController.refreshMenuIcon();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // 4 matches the request code in requestWritePermission. Only the first result is read
        // because one permission is requested, and an empty result array, as after a cancelled
        // request, is ignored.
        if (requestCode == 4 && grantResults.length > 0) {
            viewController.onPermissionResult(grantResults[0]);
        }
    }

    @Override
    public void onResourceDelete(ResourceFile toDel, View view) {
        // Saved so the row can be pulsed once updateStorageMarks runs.
        pendingDeleteView = view;
        viewController.confirmDelete(toDel);
    }

    @Override
    public void onResourceSelected(@NonNull ResourceFile resource) {
        viewController.onResourceSelected(resource);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses getFragmentManager, the same manager showDeleteDialog shows on, so a dialog that
        // outlived the old fragment instance now calls back into this one.
        DeleteDialog deleteDialog = (DeleteDialog) getFragmentManager().findFragmentByTag("resources.delete");
        if(deleteDialog != null){
            deleteDialog.setCallback(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Fragment downloadFragment =  getChildFragmentManager().findFragmentByTag(downloadTag);
        if(downloadFragment != null){
            // Rebinds the field to a dialog the child manager restored, since a new fragment
            // instance starts with the field unset.
            downloadDialog = (DownloadDialog)downloadFragment;
        }
    }

    @Override
    public void open(@NonNull File file) {
        UtilMoodleResources.openFile(file, getContext(), this);
    }

    @Override
    public void openUrl(@NonNull String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The URL is handed to whatever app handles ACTION_VIEW for it.
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public boolean processBack() {
        return viewController.goBack();
    }

    @Override
    public void refreshList() {
        if(currentAdapter != null){
            currentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void requestWritePermission(){
        requestPermissions( new String[]{WRITE_EXTERNAL_STORAGE}, 4);
    }

    @Override
    public void setBusy(boolean isBusy){
        // INVISIBLE keeps the spinner's space in the layout, whereas the back button below uses
        // GONE, which frees that space.
        progressView.setVisibility(isBusy ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showBack(boolean show){
        backButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDeleteDialog(ResourceFile toDel) {
        FragmentManager fragmentManager = getFragmentManager();

        DeleteDialog previous = (DeleteDialog) fragmentManager
                .findFragmentByTag("resources.delete");
        // Limpiamos anteriores
        if(previous != null) {
            // The callback is cut before dismiss so the old dialog cannot report back into this
            // fragment.
            previous.setCallback(null);
            previous.dismiss();
        }

        // Mostramos nuevo
        DeleteDialog deleteDialog = DeleteDialog.getInstance(toDel);
        deleteDialog.setCallback(this);
        deleteDialog.show(fragmentManager, "resources.delete");
    }

    @Override
    public void showDownloading(ResourceFile rf) {
        Log.d("MoodleResMainFragment", "showDownloading: ");
        // Any earlier download dialog is removed first, so at most one sits under downloadTag.
        dismissDownloadDialog();
        downloadDialog = DownloadDialog.getInstance(rf.getName(), rf.getSize());
        downloadDialog.show(getChildFragmentManager(), downloadTag);
    }

    @Override
    public void showError(String errorMessage) {
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showErrorWithRetry(String msg) {
        // The snackbar stays until its action is tapped or onPause dismisses it; the action runs
        // the load again through the presenter.
        retrySnackbar = Snackbar.make(coordinatorView, msg, Snackbar.LENGTH_INDEFINITE);
        retrySnackbar.setAction(R.string.reintentar, new OnClickListener() {
            @Override
            public void onClick(View view) {
                viewController.retryLoad();
            }
        });

        retrySnackbar.show();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPermissionError() {
        permissionSnackbar = Snackbar.make(coordinatorView, R.string.moodle_permission_error, Snackbar.LENGTH_INDEFINITE);
        permissionSnackbar.setAction(R.string.moodle_solve, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This returns false when the user has barred further prompts or has never been
                // asked; in that case the app details settings screen opens. A true result means
                // the system dialog can still be shown, so the request is made again.
                if(!shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                    Intent appInfo = new Intent();
                    appInfo.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    appInfo.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    getActivity().startActivity(appInfo);

                } else {
                    requestWritePermission();
                }

                // Nulled after dismissing so a later dismissPermissionSnackbar does nothing.
                permissionSnackbar.dismiss();
                permissionSnackbar = null;
            }
        });

        permissionSnackbar.show();
    }

    @Override
	public void update(ResourceFile folder, String dataMode, String subpath) {
		RecyclerView.LayoutManager manager = null;

		// Only the two view-mode strings are accepted; any other value throws before a view is
		// touched.
		switch (dataMode) {
		case "moodle.resources.view_mode:list":
			if (listAdapter == null) {
				listAdapter = new ResourceListAdapter(new ListItemDelegate(), getContext());
			}

			currentAdapter = listAdapter;
			// A fresh layout manager is built on every call, even when the mode is unchanged.
			manager = new LinearLayoutManager(getContext());

			break;
		case "moodle.resources.view_mode:grid":
			if (gridAdapter == null) {
				gridAdapter = new ResourceListAdapter(new GridItemDelegate(), getContext());
			}

			currentAdapter = gridAdapter;
			// The column count comes from a resource, so it can differ by screen configuration.
			manager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.moodle_resources_grid_cols));
			break;
		default:
			throw new IllegalArgumentException("Not a valid viewMode: " + dataMode);
		}

		// Set on every call, which also covers the first creation of either adapter.
		currentAdapter.setListener(this);

		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(currentAdapter);
		// The folder is handed over after the adapter is attached, and then the path text and menu
		// icon are brought into line with it.
		currentAdapter.setFolder(folder);

        pathText.setText(subpath);
        updateMenuIcon(dataMode);
	}

    @Override
    public void updateMenuIcon(String datamode) {
        if(toggleMenuItem != null) {
            // The icon shows the mode a tap would switch to: in grid mode it offers the list icon,
            // and otherwise the grid one. The update is skipped while the menu does not exist yet.
            if (datamode.equals("moodle.resources.view_mode:grid")) {
                toggleMenuItem.setIcon(R.drawable.ic_view_list_white_36dp);
            } else {
                toggleMenuItem.setIcon(R.drawable.ic_view_module_white_36dp);
            }
        }
    }

    @Override
    public void updateStorageMarks() {
        // Both adapters drop their caches so the hidden one is fresh when the user switches back;
        // only the attached one is redrawn.
        if(gridAdapter != null){
            gridAdapter.clearCaches();
        }

        if (listAdapter != null) {
            listAdapter.clearCaches();
        }

        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }

        if(pendingDeleteView != null) {
            // Pulses the row the user asked to delete, once, then forgets it.
            pendingDeleteView.startAnimation(pulseAnimation);
            pendingDeleteView = null;
        }
    }

}
