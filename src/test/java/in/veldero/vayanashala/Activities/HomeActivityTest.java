/*
 * Drives the home screen under Robolectric with the StubServer rule in place. Each test starts
 * HomeActivity and then checks what the posts list, the flip view or the newspaper grid shows, and
 * what the app stores or starts. Posts saved with Post.savePost before launch reach the list from
 * the database. Server data arrives in the background, so tests poll with waitUntil and call
 * layOut before reading rows. Robolectric gives every test a fresh application, which the zero and
 * count assertions rely on.
 */
package in.veldero.vayanashala.Activities;

import static in.veldero.vayanashala.StubServer.layOut;
import static in.veldero.vayanashala.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.foldablelayout.FoldableListLayout;
import com.google.gson.Gson;

import in.veldero.vayanashala.Adapters.FoldablePostListAdapter;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.StubServer;
import in.veldero.vayanashala.Utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * JUnit wraps every test in this rule, and the titles, counts and timestamps asserted below
     * come from its data.
     */
    @Rule
    public StubServer server = new StubServer();

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the app the way a device launcher would. It asks the package manager for the
     * manifest's launch intent, asserts that the intent names HomeActivity, and then runs the full
     * lifecycle with setup(), so menus and lists exist before the test touches them.
     */
    HomeActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherOpensPostsListWithStoredPostAndItsDate() throws Exception {
        // Parses the stub's POST JSON into a Post and saves it, so the list has one row before any
        // network call.
        new Gson().fromJson(StubServer.POST, Post.class).savePost(app);
        // A null active network makes the app see no connection, so this launch must fall back to
        // the stored post.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity home = launch();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler);
        // Rows exist as children only after measure and layout. Without this step, getChildAt(0)
        // would return null.
        layOut(list);
        View row = list.getChildAt(0);
        assertEquals("Stored post", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Ammu", ((TextView) row.findViewById(R.id.tvBlogger)).getText().toString());
        assertEquals("20 Feb 2016", ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
        // Without a network nothing is fetched and a toast says so.
        assertEquals("Connect to internet to fetch latest posts", ShadowToast.getTextOfLatestToast());
        // A last-updated time of zero shows that no fetch happened, and the single database row is
        // still only the saved post.
        assertEquals(0, PrefUtils.getPostLastUpdatedTime(app));
        assertEquals(1, new DatabaseHelper(app).getAllPosts().size());
        // No blog is followed, so the new-post check is not started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void firstRunFetchesBlogsAndPostsFromServerAndShowsThem() throws Exception {
        HomeActivity home = launch();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler);
        // Server posts arrive off the main thread, so the test polls until the adapter holds five
        // rows instead of asserting right after launch.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(2, new DatabaseHelper(app).getAllBlogs().size());
        // Checks index 0, so the test depends on the order in which DatabaseHelper returns posts.
        assertEquals("Meen curry", new DatabaseHelper(app).getAllPosts().get(0).getTitle());
        // After a first run, the newest post and blog timestamps are stored as the ISO strings
        // from the server data.
        assertEquals("2016-02-20T09:30:00.000+05:30", PrefUtils.getPostLatestTime(app));
        assertEquals("2016-02-01T10:00:00.000+05:30", PrefUtils.getBlogLatestTime(app));
    }

    @Test
    public void flipSwitchShowsPostsAsFoldingPages() throws Exception {
        // The post is marked liked before it is saved, so the flip page can be checked for the
        // like icon without any tap.
        Post liked = new Gson().fromJson(StubServer.POST, Post.class);
        liked.setFav(true);
        liked.savePost(app);
        HomeActivity home = launch();
        // clickMenuItem returns true only when the item was found and handled, so this also checks
        // that the flip action exists.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_flip));
        // The foldable list appears in the view tree only after the switch is processed, so the
        // test waits for it.
        waitUntil(() -> home.findViewById(R.id.foldable_list) != null);
        FoldableListLayout pages = (FoldableListLayout) home.findViewById(R.id.foldable_list);
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertTrue(pages.getAdapter() instanceof FoldablePostListAdapter);
        layOut(pages);
        assertEquals("Stored post", ((TextView) pages.findViewById(R.id.tvTitle1)).getText().toString());
        // A liked post shows its like at once.
        assertEquals(R.drawable.ic_thumb_up,
                shadowOf(((ImageView) pages.findViewById(R.id.ivFav1)).getDrawable()).getCreatedFromResId());
        // Switching hides the recycler and records the flip choice in preferences.
        assertEquals(View.GONE, home.findViewById(R.id.recycler).getVisibility());
        assertTrue(PrefUtils.isFlipView(app));
    }

    @Test
    public void paperTileOpensPaperSiteInWebView() throws Exception {
        HomeActivity home = launch();
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_newspapers));
        // Idling the main looper runs the pending change, so the recycler read below is the
        // newspaper grid.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler);
        layOut(grid);
        // Nine paper tiles are expected. The tile at position 2 is clicked to check the URL it
        // hands on.
        assertEquals(9, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.madhyamam.com/", opened.getStringExtra(WebViewActivity.EXTRA_URL));
        // Building WebViewActivity from the captured intent checks that the URL extra is actually
        // loaded into its WebView.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        assertEquals("http://www.madhyamam.com/",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
