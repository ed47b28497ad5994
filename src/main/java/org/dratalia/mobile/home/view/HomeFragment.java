/*
 * Hosts the home grid and connects it to HomeViewController. findViews creates a HomeAdapter and a
 * GridLayoutManager with max_home_cols columns, and attaches an ItemTouchHelper that allows
 * dragging only in edit mode. As HomeView, it receives data, edit mode and item-change notices
 * from the controller. As AdapterCallbacks, it passes taps, resizes, hides and moves back to the
 * controller. The options menu holds an edit toggle, a restore item and a submenu of hidden
 * widgets whose item IDs are module IDs.
 */
package org.dratalia.mobile.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.List;

import org.dratalia.mobile.home.R;
import org.dratalia.mobile.home.UtilHome;
import org.dratalia.mobile.home.presenter.HomeViewController;
import org.dratalia.mobile.sigmacore.integration.BackAwareView;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

public class HomeFragment extends ControlledFragment<HomeView, HomeViewController> implements HomeView, HomeAdapter.AdapterCallbacks, BackAwareView {
    private static final String TAG = "HomeFragment";

    private RecyclerView mList;
    private HomeAdapter adapter;
    /**
     * Kept here as well as in the adapter because the touch helper and menu creation read it.
     */
    private boolean editMode;
    private SubMenu subAdd;
    private MenuItem toggleEdit;
    private MenuItem restore;

    @Override
    @NonNull
    protected HomeViewController retrieveControllerFromManager() {
        return ControllerManager
                .getInstance(getContext())
                .getSecureController(this, HomeViewController.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home_fragment, menu);

        // The submenu is created in code, and its visibility follows the current editMode, so a
        // menu rebuilt during editing shows it correctly.
        subAdd  = menu.addSubMenu(Menu.NONE, R.id.home_add_submenu, 0, R.string.anadir);
        subAdd.setIcon(R.drawable.ic_add_white_24dp);
        subAdd.setHeaderIcon(R.drawable.ic_add_white_24dp);
        subAdd.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        subAdd.getItem().setVisible(editMode);

        toggleEdit = menu.findItem(R.id.toggle_edit);
        restore = menu.findItem(R.id.reset);
        restore.setVisible(editMode);

        // tell view controller that menu is available
        if (viewController != null) viewController.menuAvailable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = true;

        // Order of checks: edit toggle, then restore, then any other id is tried as a module id
        // through addWidget. Ids the controller does not claim go to the default handling.
        if (item.getItemId() == toggleEdit.getItemId()) {
            viewController.toggleEditMode();
        } else if (item.getItemId() == restore.getItemId()) {
            viewController.restoreAll();
        } else if (!viewController.addWidget(item.getItemId())) {
            selected = super.onOptionsItemSelected(item);
        }

        return selected;
    }

    @Override
    protected Class<? extends BaseViewController<HomeView>> getControllerClass() {
        return HomeViewController.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.home;
    }

    @Override
    protected void findViews(View view) {
        mList = view.findViewById(R.id.home_list);

        adapter = new HomeAdapter(UtilHome.getWidgetDecorator(view.getContext()));
        adapter.setCallback(this);

        // The same column count sets the adapter's maxSpan and the grid's span count, so
        // SIZE_MATCH widgets fill exactly one row.
        int maxColumns = view.getResources().getInteger(R.integer.max_home_cols);
        adapter.setMaxSpan(maxColumns);
        GridLayoutManager gridManager = new GridLayoutManager(view.getContext(), maxColumns);
        gridManager.setSpanSizeLookup(adapter.getSpanLookup());
        mList.setLayoutManager(gridManager);
        mList.setAdapter(adapter);

        setupTouchHelper();
    }

    private void setupTouchHelper() {
        ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Dragging in all four directions is allowed only in edit mode. Swipe flags are 0,
                // so onSwiped is never needed.
                int dragFlags = !editMode ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The result tells ItemTouchHelper whether the move was accepted. The adapter
                // returns false when no callback is set.
                return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // don't care about this event...
            }
        };

        ItemTouchHelper helper = new ItemTouchHelper(touchCallback);
        helper.attachToRecyclerView(mList);
    }

    @Override
    public String getControllerTag() {
        return "home";
    }

    @Override
    public ViewController<HomeView> getControllerInstance(Context context) {
        return new HomeViewController(context);
    }

    @Override
    public void setData(List<HomeWidget> widgets) {
        adapter.setData(widgets);
    }

    @Override
    public void update() {
        // The refresh is posted through runOnUiThread, since adapter notifications must run on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                adapter.refresh();
            }
        });
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Stored before the adapter is updated, so the touch helper reads the new mode at the next
        // drag.
        this.editMode = editMode;
        adapter.setEditMode(editMode);

        if (toggleEdit != null) {
            // The toggle shows a closed lock while editing and an open lock otherwise. It is null
            // before the menu has been created.
            toggleEdit.setIcon(editMode ? R.drawable.ic_lock_outline_white_24dp : R.drawable.ic_lock_open_white_24dp);
        }
    }

    @Override
    public void updateEditMenu(boolean editMode) {
        // The submenu is rebuilt from scratch on each call. For example, 2 hidden widgets produce
        // 2 entries.
        subAdd.clear();
        restore.setVisible(editMode);

        List<HomeWidget> hiddenItems = viewController.getHiddenItems();
        if (editMode && hiddenItems != null && !hiddenItems.isEmpty()) {
            subAdd.getItem().setVisible(true);

            for (HomeWidget hiddenItem : hiddenItems) {
                // Group 1, with the module ID as item ID. Picking an entry sends that ID to
                // addWidget in onOptionsItemSelected.
                MenuItem subItem = subAdd.add(1, hiddenItem.getModule().getModuleID(), 0, hiddenItem.getModule().getModuleName());
                Drawable icon = ContextCompat.getDrawable(getContext(), hiddenItem.getModule().getModuleIcon());
                DrawableCompat.setTint(icon, Color.BLACK);
                subItem.setIcon(icon);
            }
        } else {
            subAdd.getItem().setVisible(false);
        }
    }

    @Override
    public void itemUpdated(int position) {
        // This and the next two methods notify the adapter of changes the controller has made to
        // the list.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void itemMoved(int fromPosition, int toPosition) {
        Log.d(TAG, "itemMoved: " + fromPosition + ", " + toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void itemDeleted(int position) {
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void itemSelected(HomeWidget widget, int position) {
        viewController.itemSelected(widget, position);
    }

    @Override
    public void itemHide(List<HomeWidget> data, HomeWidget widget, int position) {
        viewController.itemHidden(data, widget, position);
    }

    @Override
    public void itemResize(HomeWidget widget, int position) {
        viewController.itemResized(widget, position);
    }

    @Override
    public void itemMoved(List<HomeWidget> data, int fromPosition, int toPosition) {
        Log.d(TAG, "itemMoved: " + fromPosition + ", " + toPosition);
        viewController.itemMoved(data, fromPosition, toPosition);
    }

    @Override
    public boolean processBack() {
        return viewController.backPressed();
    }
}
