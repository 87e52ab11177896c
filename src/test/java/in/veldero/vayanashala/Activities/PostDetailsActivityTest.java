/*
 * Opens the post details screen the way the posts list does, by tapping a PostRVAdapter row in a
 * separate RecyclerView hosted by a home activity. The tests then check the title, the content
 * loaded into the WebView, the comments button, and the like and share menu actions. Setup saves
 * the post first, so the like action has a database row to update. @Before gives each test its own
 * details activity.
 */
package in.veldero.vayanashala.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;

import in.veldero.vayanashala.Adapters.PostRVAdapter;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.StubServer;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * The post comes from the stub's JSON constant, and the setup below replaces its content.
     */
    Post post = new Gson().fromJson(StubServer.POST, Post.class);
    PostDetailsActivity details;

    @Before
    public void openFromPostsList() {
        // The content holds '#' and '%', which have special meaning in URLs, to check that the
        // page receives it intact.
        post.setContent("<p style=\"color:#c00\">Hi, 100% fresh</p>");
        post.savePost(app);
        // A tap on a post row opens the details, as the posts list does.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A separate RecyclerView with the real adapter avoids waiting for the home's own list to
        // load.
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(home));
        list.setAdapter(new PostRVAdapter(home, Collections.singletonList(post)));
        // layOut makes the adapter bind row 0. Without it there would be no child to click.
        StubServer.layOut(list);
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        details = Robolectric.buildActivity(PostDetailsActivity.class, opened).setup().get();
    }

    @Test
    public void showsPostAndCommentsOpenPostUrlInWebView() {
        assertEquals("Stored post", ((TextView) details.findViewById(R.id.tvPostContent)).getText().toString());
        // The content reaches the page whole, though it holds a '#' and a '%'.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        // endsWith leaves room for any markup the screen places before the post content.
        assertTrue(page.data.endsWith("<p style=\"color:#c00\">Hi, 100% fresh</p>"));
        details.findViewById(R.id.bComments).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The comments button opens the post's own URL in WebViewActivity.
        assertEquals("http://x.blogspot.com/9001.html", opened.getStringExtra(WebViewActivity.EXTRA_URL));
        // The banner is asked for after 10 s; with no ad to be had, nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    @Test
    public void likeMarksAndUnmarksFavouriteAndShareSendsText() {
        DatabaseHelper data = new DatabaseHelper(app);
        // The first tap marks the post as a favourite in the database and the second clears it, so
        // the action toggles instead of setting.
        shadowOf(details).clickMenuItem(R.id.action_like);
        assertTrue(data.getAPost("9001").isFav());
        shadowOf(details).clickMenuItem(R.id.action_like);
        assertFalse(data.getAPost("9001").isFav());

        assertTrue(shadowOf(details).clickMenuItem(R.id.action_share));
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the title, "by", the blogger name, the link and a fixed line, with a
        // space before each newline.
        assertEquals("Stored post by Ammu \nhttp://x.blogspot.com/9001.html \n- Via Vayanashala android app",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
