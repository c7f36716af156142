/*
 * Drives the News & info tab of TabFragmentActivity under Robolectric against synced community
 * data. newsTab starts a tab screen, switches to the NewsInfo tag and waits until the fragment's
 * news list has an adapter. openTile clicks an info tile, catches the intent it fires and starts
 * InformationDetailActivity with that intent. The test checks the news rows and tiles and the copy
 * cached in shared preferences, then checks that a second tab screen shows the cached data and
 * that a refresh reply reaching a destroyed screen fails nothing.
 */
package com.lorlanix.deliva.community.fragment;

import static com.lorlanix.deliva.community.TestSupport.communitySynced;
import static com.lorlanix.deliva.community.TestSupport.nextStarted;
import static com.lorlanix.deliva.community.TestSupport.prefs;
import static com.lorlanix.deliva.community.TestSupport.settled;
import static com.lorlanix.deliva.community.TestSupport.start;
import static com.lorlanix.deliva.community.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.deliva.community.R;
import com.lorlanix.deliva.community.activity.InformationDetailActivity;
import com.lorlanix.deliva.community.activity.TabFragmentActivity;
import com.lorlanix.deliva.community.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

    /** The News & info tab of a new tab screen, once its news list is filled. */
    private static View newsTab() {
        TabFragmentActivity tabs = start(TabFragmentActivity.class);
        tabs.getmTabHost().setCurrentTabByTag("NewsInfo");
        // The fragment is added and its adapter is set later, so both are checked; calling
        // getView() on a fragment that is not yet found would throw.
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("NewsInfo") != null
                && ((ListView) tabs.getSupportFragmentManager().findFragmentByTag("NewsInfo").getView()
                        .findViewById(R.id.list_news)).getAdapter() != null);
        return tabs.getSupportFragmentManager().findFragmentByTag("NewsInfo").getView();
    }

    /** Taps an info tile and opens the info page it asks for. */
    private static InformationDetailActivity openTile(View tab, int index, String title) {
        // The tiles sit two levels below infor_content: its first child is the row group and index
        // picks a tile in it, and child 2 of a tile is its title text.
        ViewGroup tile = (ViewGroup) ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.infor_content)).getChildAt(0)).getChildAt(index);
        assertEquals(title, ((TextView) tile.getChildAt(2)).getText().toString());
        tile.performClick();
        // Under Robolectric the click only records the intent. nextStarted returns it, and the
        // test starts the page itself so the title extra can be checked through to the page.
        Intent page = nextStarted();
        assertEquals(InformationDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra("title"));
        InformationDetailActivity info = start(InformationDetailActivity.class, page);
        assertEquals(title, ((TextView) info.findViewById(R.id.txt_title)).getText().toString());
        return info;
    }

    @Test
    public void newsAndInfoTilesComeFromTheServerAndTheCacheAndOpenTheirPages() {
        communitySynced();
        View tab = newsTab();
        ListView news = (ListView) tab.findViewById(R.id.list_news);
        assertEquals(2, news.getAdapter().getCount());
        assertEquals("Water works", ((News) news.getAdapter().getItem(1)).getTitle());
        View row = news.getAdapter().getView(0, null, news);
        assertEquals("Night market this Saturday", ((TextView) row.findViewById(R.id.txt_news_title)).getText().toString());
        // The news info reply is kept as JSON under the CommunityNewsInfo preference, which is
        // what the later tab screen reads.
        assertTrue(prefs().getString("CommunityNewsInfo", "").contains("Reception is open every day"));

        // A linkable tile opens its address; another shows its own HTML content.
        InformationDetailActivity map = openTile(tab, 0, "Community map");
        // Tile 0 is linkable, so its page loads a URL; tile 1 carries HTML, so its page loads that
        // HTML as data.
        assertEquals("https://app.example/images/community-map.png",
                shadowOf((WebView) map.findViewById(R.id.content_information)).getLastLoadedUrl());
        InformationDetailActivity reception = openTile(tab, 1, "Reception");
        assertEquals("<p>Reception is open every day from 7 am to 10 pm.</p><p>Phone: 028 1234 5678</p>",
                shadowOf((WebView) reception.findViewById(R.id.content_information)).getLastLoadDataWithBaseURL().data);

        // The next tab screen shows the cached news and tiles.
        View cached = newsTab();
        assertEquals(2, ((ListView) cached.findViewById(R.id.list_news)).getAdapter().getCount());
        // The cached screen also holds a single row group under infor_content, so the tiles come
        // back in the same layout.
        assertEquals(1, ((ViewGroup) cached.findViewById(R.id.infor_content)).getChildCount());

        // A pull to refresh whose reply comes after the tab screen is closed changes nothing.
        ActivityController<TabFragmentActivity> closed = Robolectric.buildActivity(TabFragmentActivity.class).setup();
        closed.get().getmTabHost().setCurrentTabByTag("NewsInfo");
        waitFor(() -> true);
        View pulled = closed.get().getSupportFragmentManager().findFragmentByTag("NewsInfo").getView().findViewById(R.id.sv_new_info);
        // Each pair is a motion action and a y coordinate: a press at 0, a drag to 200 and a
        // release at 200. They are fed straight to the scroll view's touch listener to set off a
        // pull to refresh.
        for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } }) {
            shadowOf(pulled).getOnTouchListener().onTouch(pulled, MotionEvent.obtain(0, 0, touch[0], 0, touch[1], 0));
        }
        // The activity is destroyed before settled() lets the refresh reply arrive, so the test
        // passes only if handling that reply on a gone screen throws nothing.
        closed.pause().stop().destroy();
        settled();
    }
}
