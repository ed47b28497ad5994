/*
 * Tests the news list opened from the drawer against the stub RSS feed. Rows show title, date and
 * description, and an image only where the item has an image URL. Scrolling to the end asks for
 * the next page until an empty page turns the loader off. A tap starts a view intent for the
 * item's link, and a server error shows its message in a snackbar while the rows already shown
 * stay.
 */
package org.dratalia.mobile.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.junit.Test;

import stubserver.RssEndpoints;

public class RssMainFragmentTest extends ShellTestBase {
    /**
     * The value handed to openFromDrawer for the news entry.
     */
    private static final int RSS = 1;

    private List<RssEndpoints.Item> feed() {
        return RssEndpoints.store(server.state()).items;
    }

    /** Signs in, opens the news from the drawer and waits for the first page. */
    private RecyclerView openNews(MainActivity main) throws Exception {
        openFromDrawer(main, RSS);
        RecyclerView list = main.findViewById(R.id.rss_list);
        // The first page is in once the news rows, not counting the loader, equal PAGE_SIZE.
        waitFor(() -> news(list) == RssEndpoints.PAGE_SIZE);
        return list;
    }

    private static int news(RecyclerView list) {
        RssAdapter adapter = (RssAdapter) list.getAdapter();
        // The loader row is left out: with PAGE_SIZE rows and the loader on, getItemCount is
        // PAGE_SIZE + 1 and this returns PAGE_SIZE.
        return adapter.getItemCount() - (adapter.isLoaderEnabled() ? 1 : 0);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolls to the last position, which is the loader row while it is on; idling then lets
        // the list bind it, and the tests below show this asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newsArePagedUntilNoneAreLeft() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        RecyclerView list = openNews(main);

        RssEndpoints.Item first = feed().get(0);
        assertEquals(first.title, ((TextView) row(list, 0).findViewById(R.id.rss_row_title)).getText().toString());
        assertEquals(first.pubDate, ((TextView) row(list, 0).findViewById(R.id.rss_row_date)).getText().toString());
        assertEquals(first.description, ((TextView) row(list, 0).findViewById(R.id.rss_row_description)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rss_row_image).getVisibility());
        // Item 1 has an empty imageUrl, and its row's image is GONE rather than just INVISIBLE.
        assertEquals("", feed().get(1).imageUrl);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.rss_row_image).getVisibility());

        // Scrolls again on every poll, since each new page moves the end further down; the wait
        // ends once the loader is off.
        waitFor(() -> {
            scrollToEnd(list);
            return !((RssAdapter) list.getAdapter()).isLoaderEnabled();
        });
        assertEquals(feed().size(), news(list));
        // Pages from 0, 10 and 20, then the empty one past the end.
        assertEquals(4, server.state().callCount(RssEndpoints.RSS));
        // The last request's position equals the feed size, the offset just past the last item,
        // which the server answers with the empty page.
        assertEquals(String.valueOf(feed().size()), server.state().lastParams(RssEndpoints.RSS).get("position"));
        // Scrolls once more so the last item's row is laid out before it is read.
        scrollToEnd(list);
        RssEndpoints.Item last = feed().get(feed().size() - 1);
        assertEquals(last.title, ((TextView) row(list, feed().size() - 1).findViewById(R.id.rss_row_title)).getText().toString());
    }

    @Test
    public void tapOpensTheNewsLink() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        RecyclerView list = openNews(main);

        row(list, 1).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(feed().get(1).link), intent.getData());
    }

    @Test
    public void serverErrorShowsItsMessageAndKeepsTheNews() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        RecyclerView list = openNews(main);
        // Revokes all of mgarcia's tokens after the first page, so the next page request fails.
        for (String token : server.state().tokensOf("10001")) {
            server.state().revokeToken(token);
        }

        scrollToEnd(list);
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null);

        assertEquals(stubserver.Answers.MSG_INVALID_TOKEN,
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // After the error the list still holds exactly the first page, and the loader row is gone.
        assertEquals(RssEndpoints.PAGE_SIZE, news(list));
        assertFalse(((RssAdapter) list.getAdapter()).isLoaderEnabled());
    }
}
