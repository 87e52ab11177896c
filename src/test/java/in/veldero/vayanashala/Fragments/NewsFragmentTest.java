/*
 * Checks that the news fragment refreshes only when its stored update time is stale. A time two
 * hours old triggers a fetch, while one thirty minutes old shows the stored news without fetching.
 * Both tests open HomeActivity on FRAGMENT_NEWS and steer the decision only through
 * PrefUtils.setNewsUpdatedTime.
 */
package in.veldero.vayanashala.Fragments;

import static in.veldero.vayanashala.StubServer.layOut;
import static in.veldero.vayanashala.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import in.veldero.vayanashala.Activities.HomeActivity;
import in.veldero.vayanashala.Activities.NewsDetailActivity;
import in.veldero.vayanashala.Objects.News;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.StubServer;
import in.veldero.vayanashala.Utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Rule
    public StubServer server = new StubServer();

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void staleNewsAreFetchedShownAndARowOpensItsDetail() throws Exception {
        // 2 * 60 * 60 * 1000 = 7,200,000 ms, which puts the last update two hours back, so the
        // news counts as stale.
        PrefUtils.setNewsUpdatedTime(app, System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_FRAGMENT, HomeActivity.FRAGMENT_NEWS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The fetch runs in the background, so the test waits for the four stub news items to
        // reach the adapter.
        waitUntil(() -> ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() == 4);
        // A successful fetch writes a fresh update time, here within the last 60,000 ms.
        assertTrue(System.currentTimeMillis() - PrefUtils.getNewsUpdatedTime(app) < 60000);

        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler);
        layOut(list);
        View row = list.getChildAt(0);
        assertEquals("Monsoon reaches Kerala", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row hands the news on as Gson JSON, and parsing it back shows which item was opened.
        News news = new Gson().fromJson(detail.getStringExtra(NewsDetailActivity.EXTRA_NEWS), News.class);
        assertEquals("http://news.example/1.html", news.getLink());
    }

    @Test
    public void recentNewsAreShownWithoutFetching() throws Exception {
        // 30 * 60 * 1000 = 1,800,000 ms, which puts the last update half an hour back. That counts
        // as fresh, and with an empty database the list must stay at zero rows.
        PrefUtils.setNewsUpdatedTime(app, System.currentTimeMillis() - 30 * 60 * 1000);
        Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_FRAGMENT, HomeActivity.FRAGMENT_NEWS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The sleep gives any background fetch time to finish, and the idle delivers its result,
        // so zero rows shows that no fetch ran.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }
}
