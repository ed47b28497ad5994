/*
 * Shows the news feed in a RecyclerView and links it to RssMainViewController. The controller
 * pushes pages through update and errors through showError, while the adapter's end-of-list loader
 * calls loadMore, which asks the controller for the next page. findViews builds the adapter, so it
 * has to run before update or loadMore reach it. Tapping an entry opens its link with an
 * ACTION_VIEW intent.
 */
package org.dratalia.mobile.rss;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.List;

import org.dratalia.mobile.rss.model.RssNew;
import org.dratalia.mobile.sigmacore.tools.InfiniteScrollAdapter;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

/**
 * The news screen: the feed page by page, the next one asked for when the end of the list shows;
 * a tap opens the entry's link.
 */
public class RssMainFragment extends ControlledFragment<RssMainView, RssMainViewController>
        implements RssMainView, InfiniteScrollAdapter.DataLoader, RssAdapter.ClickCallback {

    private static final String TAG = "RssMainFragment";
    private Handler handler;
    private RecyclerView list;
    private RssAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapter changes asked for by loadMore are posted, not run during the list's layout.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void findViews(View v) {
        list = v.findViewById(R.id.rss_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fragment acts as both the adapter's DataLoader and its click callback; 5 is the
        // threshold handed to the base adapter.
        adapter = new RssAdapter(this, 5);
        adapter.setClickCallback(this);
        list.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.rss_main_fragment;
    }

    @Override
    protected Class<? extends BaseViewController<RssMainView>> getControllerClass() {
        return RssMainViewController.class;
    }

    @Override
    public ViewController<RssMainView> getControllerInstance(Context context) {
        return new RssMainViewController(context);
    }

    @Override
    public String getControllerTag() {
        return "rss.main_view";
    }

    /**
     * The controller passes more as false after an error or once a page comes back empty, which
     * removes the loader row.
     */
    @Override
    public void update(List<RssNew> news, boolean more) {
        adapter.setData(news);
        adapter.setLoaderEnabled(more);
    }

    @Override
    public void showError(String friendlyMessage) {
        Snackbar.make(list, friendlyMessage, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void loadMore() {
        // requestMore starts a request only when the last page arrived successfully and the server
        // may have more. After an error it asks for nothing and returns false, so the loader row
        // is switched off.
        final boolean willLoad = viewController.requestMore();
        // When the loader row is already in the wanted state nothing is posted, so repeated calls
        // while a page loads queue no work.
        if (adapter.isLoaderEnabled() != willLoad)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setLoaderEnabled(willLoad);
                }
            });
    }

    @Override
    public void onClick(RssNew item) {
        try {
            // If no installed app can handle the link, the tap is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "onClick: ", e);
        }
    }
}
