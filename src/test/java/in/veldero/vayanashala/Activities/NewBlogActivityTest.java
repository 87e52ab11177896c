/*
 * Walks through the publish-a-blog screen reached from the home menu. A URL is checked against its
 * feed, the details shown are edited and sent as a publish request, and blogs with too few posts
 * or already in the app are refused. Each step waits on view visibility, because checks run in the
 * background and report back on the main thread. The request is then read back from the stub
 * server with GetRequest, so the test sees exactly what the screen sent.
 */
package in.veldero.vayanashala.Activities;

import static in.veldero.vayanashala.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.veldero.sharksdk.Network.GetRequest;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.StubServer;
import in.veldero.vayanashala.Utils.URLConstants;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewBlogActivityTest {

    @Rule
    public StubServer server = new StubServer();

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checksFeedThenSendsPublishRequestAndRefusesShortOrKnownBlogs() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_publish_blog);
        // The screen is built from the intent that home actually started, and its controller is
        // kept so the lifecycle can be paused at the end.
        ActivityController<NewBlogActivity> controller = Robolectric.buildActivity(NewBlogActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        NewBlogActivity screen = controller.get();
        EditText url = (EditText) screen.findViewById(R.id.etURL);
        View check = screen.findViewById(R.id.bCheck);
        View info = screen.findViewById(R.id.layoutInfo);
        View error = screen.findViewById(R.id.tvErrorMsg);

        url.setText("http://yathrakal.blogspot.com/");
        check.performClick();
        // The info layout becomes visible only after a successful feed check, and it then holds
        // the blogger name and the post count.
        waitUntil(() -> info.getVisibility() == View.VISIBLE);
        assertEquals("Ravi", ((EditText) screen.findViewById(R.id.etBloggerName)).getText().toString());
        assertEquals("Total number of posts in the blog - 5",
                ((TextView) screen.findViewById(R.id.tvBlogPosts)).getText().toString());
        ((EditText) screen.findViewById(R.id.etBloggerName)).setText("Ravi K");
        // With the details shown, the same button sends the publish request instead of checking
        // again.
        check.performClick();
        // The URL field resetting to its bare scheme shows that the request succeeded and the form
        // was cleared.
        waitUntil(() -> "http://".equals(url.getText().toString()));
        assertEquals(View.GONE, info.getVisibility());
        // Reads the stored requests back from the server. Entry 0 is the one just sent, carrying
        // the edited name, the feed's blog id and a facebookId key.
        JSONObject request = GetRequest.execute(URLConstants.SERVER + "blogs/requests", null)
                .getJSONObject("data").getJSONArray("response").getJSONObject(0);
        assertEquals("Ravi K", request.getString("blogger"));
        assertEquals("1003", request.getString("blogId"));
        assertTrue(request.has("facebookId"));

        // Two posts are too few.
        url.setText("http://kurippukal.blogspot.com/");
        // Waiting on the error view shows that the refusal comes back from the background check,
        // while the info layout stays hidden.
        check.performClick();
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.getVisibility());

        // A blog already in the app is refused before any check.
        Blog.getBlogsFromURL(app, URLConstants.BLOG_REFRESH);
        url.setText("http://mazhakkalam.blogspot.com/");
        check.performClick();
        // One idle is enough here, because a known blog is refused without starting any background
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Blogger already added to Vayanashala",
                ((TextView) screen.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        // Leaving the screen while a check loads cancels the check and takes its dialog away.
        url.setText("http://yathrakal.blogspot.com/");
        check.performClick();
        // pause() is called without waiting, so the check is still running when the screen leaves.
        controller.pause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
