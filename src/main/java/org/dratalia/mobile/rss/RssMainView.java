package org.dratalia.mobile.rss;

import java.util.List;

import org.dratalia.mobile.rss.model.RssNew;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

/**
 * Calls the controller makes on the news screen.
 */
interface RssMainView extends BaseView {

    /**
     * Shows the news loaded so far (null while the first page is on its way), with the loader row
     * at the end while the server may still have more.
     */
    void update(List<RssNew> news, boolean more);

    /**
     * Takes text ready to show to the user; the controller builds it from the error event.
     */
    void showError(String friendlyMessage);
}
