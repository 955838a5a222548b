/*
 * Launches the app to the home screen and types queries into the home toolbar's SearchView, then
 * into the results screen's own field. After each query it waits until the window texts show the
 * expected headlines. AppHost supplies the launcher and the shared StubServer, whose recorded
 * requests show which search parameter left the app. Config.instance is cleared before the test
 * and AppHost.reset runs after it. The last step holds AsyncTask work back until the results
 * screen has been left, so its results arrive with no screen to show them.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.appcompat.widget.SearchView;

import com.zalverel.config.Config;
import com.zalverel.ui.homepage.HomepageActivity;
import com.zalverel.ui.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The toolbar search of the home screen and the results screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static final String BRIDGE = "Harbour bridge reopens after two years of repairs";
    private static final String ORCHID = "Rare orchid found in the northern woods";
    private final StubServer server = AppHost.server();
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Clearing the cached config in the static field stops a config built by an earlier test
        // from being reused at launch.
        Config.instance = null;
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /**
     * Reads the texts AppHost finds under the activity's whole decor view, so toolbar titles, list
     * rows and empty-state messages are all searched.
     */
    private static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    @Test
    public void toolbarSearch() {
        host.launchApp(null);
        Activity home = host.runUntil(HomepageActivity.class);
        SearchView homeSearch = AppHost.findView(home.getWindow().getDecorView(), SearchView.class);
        // The field is expanded first, as a tap on the icon would do; setQuery with submit true
        // then sends the query as pressing Enter would.
        homeSearch.setIconified(false);
        homeSearch.setQuery("harbour", true);
        // The wait asks for a SearchActivity that already shows the bridge headline, and the
        // orchid check then shows the results are filtered and not the whole feed.
        Activity search = host.runUntil(a -> a instanceof SearchActivity && texts(a).contains(BRIDGE), 20000);
        assertFalse(texts(search).contains(ORCHID));

        SearchView field = AppHost.findView(search.getWindow().getDecorView(), SearchView.class);
        field.setQuery("orchid", true); // a second query replaces the results
        // Both conditions are needed, because seeing the orchid alone could pass while the old
        // bridge row still sits in the list.
        host.runUntil(a -> texts(a).contains(ORCHID) && !texts(a).contains(BRIDGE), 20000);

        field.setQuery("zeppelin", true);
        // The empty-state message together with the vanished orchid shows that an empty result
        // clears the list instead of keeping the last results.
        host.runUntil(a -> texts(a).contains("Nothing found") && !texts(a).contains(ORCHID), 20000);

        // Clearing the recorded requests leaves only this query's requests, plus any late ones
        // from earlier queries, for the loop below to inspect.
        server.clearRequests();
        field.setQuery("fish & chips", true);
        // The ampersand and the space test that the value travels as one parameter and is not
        // split at the "&". The test waits for the request first and then for the empty state, so
        // the loop runs after the app has both asked and shown its answer.
        host.runUntil(a -> server.requests().stream().anyMatch(r -> r.params().containsKey("search")), 20000);
        host.runUntil(a -> texts(a).contains("Nothing found"), 20000);
        // The query reaches the server whole, and no page of an earlier query follows it.
        for (StubServer.Request r : server.requests())
            if (r.params().containsKey("search")) assertEquals("fish & chips", r.params().get("search"));

        host.leave(search); // back home, then a search left before its results come
        List<Runnable> held = new ArrayList<>(); // background work waits until the user has left
        // Routing AsyncTask execution into the list keeps background work from starting, so the
        // results screen opened below is left with its load still pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        homeSearch.setIconified(false);
        homeSearch.setQuery("bridge", true);
        // The condition excludes the earlier results screen, so this waits for the newly opened
        // one and then leaves it at once.
        host.leave(host.runUntil(a -> a instanceof SearchActivity && a != search, 20000));
        // The override is removed before replaying, so the held tasks go to the real thread pool.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        host.settle(2000); // the late results find no list: no crash
    }
}
