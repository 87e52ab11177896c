/*
 * Runs BloggerDetailActivity against a StubServer, using the first blog the server lists. The
 * tests check three things: loading that blog's feed saves its posts locally and queues a PushPost
 * upload, pausing hides the loading dialog, and blocking the blog unfollows it and returns to
 * HomeActivity's bloggers list. A DatabaseHelper on the Robolectric application lets the tests
 * read what the activity stored.
 */
package in.veldero.vayanashala.Activities;

import static in.veldero.vayanashala.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import in.veldero.sharksdk.Network.GetRequest;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.IntentServices.PushPost;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.StubServer;
import in.veldero.vayanashala.Utils.URLConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BloggerDetailActivityTest {

    /**
     * JUnit applies the rule around every test method, so each test runs with the server in place.
     */
    @Rule
    public StubServer server = new StubServer();

    /**
     * JUnit makes a new test instance per method, so each test gets these fields fresh.
     */
    Application app = RuntimeEnvironment.getApplication();
    DatabaseHelper data = new DatabaseHelper(app);

    ActivityController<BloggerDetailActivity> buildFirstServerBlog() {
        // Makes a real request to the server's blog list and takes its first entry, which the
        // assertions below treat as blog 1001.
        Blog blog = Blog.getBlogsFromURL(app, URLConstants.BLOG_REFRESH)[0];
        Intent intent = new Intent(app, BloggerDetailActivity.class)
                .putExtra(BloggerDetailActivity.EXTRA_BLOG, new Gson().toJson(blog));
        // Only builds the controller, so each test chooses how far to drive the lifecycle.
        return Robolectric.buildActivity(BloggerDetailActivity.class, intent);
    }

    BloggerDetailActivity openFirstServerBlog() {
        return buildFirstServerBlog().setup().get();
    }

    @Test
    public void staleBlogReadsItsFeedSavesPostsAndPushesTheNewestToServer() throws Exception {
        BloggerDetailActivity detail = openFirstServerBlog();
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler);
        // The feed loads in the background, so the test polls until the list shows all four posts.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // Checks the title of the first post stored for blog 1001.
        assertEquals("Sambar for beginners", data.getPostsFromBlog("1001").get(0).getTitle());
        // A value above the default of 0 shows that the activity stamped the blog's update time
        // after reading its feed.
        assertTrue(data.getLastUpdatedOn("1001") > 0);

        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(PushPost.class.getName(), push.getComponent().getClassName());
        // Before the service runs, the server's post list has no id "5004". This shows that the
        // activity only queues the upload.
        assertFalse(GetRequest.execute(URLConstants.POST_REFRESH, null).toString().contains("\"5004\""));
        // create().handleIntent() runs the service's work on the test thread. The server's post
        // list is fetched again right after it finishes.
        Robolectric.buildIntentService(PushPost.class, push).create().handleIntent();
        assertTrue(GetRequest.execute(URLConstants.POST_REFRESH, null).toString().contains("\"5004\""));
    }

    @Test
    public void leavingWhileTheFeedLoadsTakesItsDialogAway() {
        // Stops at resume without waiting for the feed, so the loading dialog is still showing.
        ActivityController<BloggerDetailActivity> detail = buildFirstServerBlog().create().start().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Pausing while the load is still running must dismiss the dialog.
        detail.pause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void blockUnfollowsBlogAndReturnsToBloggersList() throws Exception {
        BloggerDetailActivity detail = openFirstServerBlog();
        waitUntil(() -> ((RecyclerView) detail.findViewById(R.id.recycler)).getAdapter().getItemCount() == 4);
        shadowOf(detail).clickMenuItem(R.id.action_block);
        // The block item asks for confirmation first. The positive button is what actually
        // unfollows the blog.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main thread by the button click before the asserts below.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(data.ifFollowingBlogger("1001"));
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of matching posts, which
        // is code 0.
        assertEquals(HomeActivity.FRAGMENT_BLOGGERS, home.getIntExtra(HomeActivity.EXTRA_FRAGMENT, -1));
        assertTrue(detail.isFinishing());
    }
}
