/*
 * Tests the new-post check that HomeActivity starts on launch. SearchNewPost compares a followed
 * blog's newest feed post with the posts the server has, and starts PushPost only when the server
 * lacks that post. The test loads the stub server's blogs and posts, then changes which blog is
 * followed with unFollowBlog and saveBlog before each run.
 */
package in.veldero.vayanashala.IntentServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;

import in.veldero.vayanashala.Activities.HomeActivity;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.StubServer;
import in.veldero.vayanashala.Utils.URLConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchNewPostTest {

    @Rule
    public StubServer server = new StubServer();

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the home as the launcher does and runs the new-post check that it starts.
     */
    Intent runCheckFromHome() {
        // Clears earlier starts, so the next started service is the one this launch starts.
        shadowOf(app).clearStartedServices();
        // create() alone is enough, because the check is started while the activity is being
        // created.
        Robolectric.buildActivity(HomeActivity.class).create();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(SearchNewPost.class.getName(), check.getComponent().getClassName());
        // Runs the check synchronously and returns the service it starts in turn, or null when
        // there is nothing to push.
        Robolectric.buildIntentService(SearchNewPost.class, check).create().handleIntent();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void pushesTheNewestFeedPostOnlyWhenTheServerLacksIt() {
        Blog[] blogs = Blog.getBlogsFromURL(app, URLConstants.BLOG_REFRESH);
        Post.getPostsFromURL(app, URLConstants.POST_REFRESH);

        // Mazhakkalam's newest post came from the server: nothing to push.
        blogs[0].unFollowBlog(app);
        assertNull(runCheckFromHome());

        // Ammayude Adukkala's newest feed post is not on the server.
        blogs[1].unFollowBlog(app);
        // Unfollowing blog 1 and saving blog 0 again moves the check to blog 0.
        blogs[0].saveBlog(app);
        Intent push = runCheckFromHome();
        assertEquals(PushPost.class.getName(), push.getComponent().getClassName());
        // PushPost receives the post as Gson JSON, and its blogger reference carries the
        // server-side _id.
        Post post = new Gson().fromJson(push.getStringExtra(PushPost.EXTRA_POST), Post.class);
        assertEquals("5004", post.getPostId());
        assertEquals("b1", post.getBlogger().get_id());
        // The pushed post is also stored locally, and the blog's last-updated time is set above
        // zero.
        assertEquals("Sambar for beginners", new DatabaseHelper(app).getAPost("5004").getTitle());
        assertTrue(new DatabaseHelper(app).getLastUpdatedOn("1001") > 0);
    }
}
