package org.dratalia.mobile.rss;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.rss.model.RssNew;
import org.dratalia.mobile.rss.rest.RssClient;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

/**
 * Controller for the news list: asks the server for one page at a time, each from the number of
 * news already held, until a page comes back empty. Only one request is on its way at a time, so
 * a success (which carries no position) always answers the last page asked for.
 */
public class RssMainViewController extends BaseViewController<RssMainView> {

    private static final String TAG = "RssMainController";
    private RssClient client;

    // null hasta que llega la primera página.
    private List<RssNew> news;
    /**
     * Starts true so the first page is asked for. Only an empty page sets it to false, and nothing
     * sets it back.
     */
    private boolean serverHasMore = true;

    RssMainViewController(Context context) {
        super(context);
        client = new RssClient(context);
    }

    @Override
    protected void onViewAvailable() {
        // The first page is asked for on the first bind; a page that failed is asked for again
        // when the view comes back.
        if ((news == null && mayCallServer()) || status == STATUS_SERVER_ERROR) {
            requestPage();
        }
        // Runs even while the first page is pending, showing null news with the loader row.
        view.update(news, mayLoadMore());
    }

    @Override
    protected void onRelease() {
        // With the client gone, no page may be requested after release.
        client = null;
        news = null;
    }

    /**
     * Asks for the next page once the last one has arrived, if the server may have more. After an
     * error nothing is asked for here: each answer rebinds the list, which would ask again at once.
     *
     * @return whether more news may still come
     */
    boolean requestMore() {
        // news != null and succeeded() keep a second request from starting while one is on its
        // way.
        if (news != null && succeeded() && serverHasMore) {
            requestPage();
        }
        return mayLoadMore();
    }

    private boolean mayLoadMore() {
        return serverHasMore && status != STATUS_SERVER_ERROR;
    }

    private void requestPage() {
        status = STATUS_SERVER_WAITING;
        // The offset is the count held: with 20 news loaded, the next page starts at 20.
        client.requestRss(news == null ? 0 : news.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRssSuccess(ServerEvents.RssSuccessEvent event) {
        List<RssNew> items = event.getData().getItems();
        // The first answer creates the list even when it is empty, so onViewAvailable does not ask
        // for the first page again.
        if (news == null) {
            news = new ArrayList<>();
        }
        // Una página vacía indica el final del listado.
        if (items == null || items.isEmpty()) {
            serverHasMore = false;
        } else {
            news.addAll(items);
        }
        // Set before update, so a loadMore started by the rebind sees success and may ask for the
        // next page.
        status = STATUS_SERVER_SUCCESS;
        if (view != null) {
            view.update(news, serverHasMore);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRssError(ServerEvents.RssErrorEvent event) {
        Log.e(TAG, "onRssError: position " + event.fromPos + " " + event);
        // The error state makes mayLoadMore false, and onViewAvailable asks for the page again on
        // the next bind.
        status = STATUS_SERVER_ERROR;
        if (view != null) {
            // The loader row goes away until the view comes back and asks for the page anew.
            view.update(news, false);
            view.showError(UtilFormat.parse(getContext(), event, getContext().getString(R.string.rss_error)));
        }
    }
}
