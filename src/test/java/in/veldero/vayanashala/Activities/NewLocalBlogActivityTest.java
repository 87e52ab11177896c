/*
 * Follows adding a blog locally from the home menu. The test checks a URL, cancels a check by
 * leaving the screen, saves the checked blog, and then finds it in the home's bloggers list, whose
 * row opens the blogger detail with the blog as JSON. The home launched first also runs its
 * first-run fetch against the stub server, so the database ends with three blogs. The saved blog
 * is therefore found by id, not by position.
 */
package in.veldero.vayanashala.Activities;

import static in.veldero.vayanashala.StubServer.layOut;
import static in.veldero.vayanashala.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewLocalBlogActivityTest {

    @Rule
    public StubServer server = new StubServer();

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checkedBlogIsSavedThenListedAndOpensItsDetail() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_add_blog);
        ActivityController<NewLocalBlogActivity> controller = Robolectric.buildActivity(NewLocalBlogActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        NewLocalBlogActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.etURL)).setText("http://yathrakal.blogspot.com");
        // Leaving the screen while the check loads cancels it and takes its dialog away.
        screen.findViewById(R.id.bCheck).performClick();
        // The check started by the click above is still loading when the screen is paused.
        controller.pause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Resuming makes the screen usable again, so the same button can start a fresh check.
        controller.resume();
        screen.findViewById(R.id.bCheck).performClick();
        // The info layout shows only once the feed check has succeeded.
        waitUntil(() -> screen.findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.etBlogTitle)).setText("Yathrakal, travels");
        // With the info shown, the same button saves the blog under the edited title.
        screen.findViewById(R.id.bCheck).performClick();

        // The home's first run has fetched the server's two blogs meanwhile.
        waitUntil(() -> new DatabaseHelper(app).getAllBlogs().size() == 3);
        // Searching by blog id keeps the test independent of where the saved blog sits among the
        // three.
        Blog saved = new DatabaseHelper(app).getAllBlogs().stream()
                .filter(blog -> blog.getBlogId().equals("1003")).findFirst().get();
        assertEquals("Yathrakal, travels", saved.getTitle());
        assertEquals("1003", saved.getBlogId());
        // The saved URL ends with a slash although the typed one did not, so the screen normalises
        // it before saving.
        assertEquals("http://yathrakal.blogspot.com/", saved.getUrl());

        // EXTRA_FRAGMENT chooses which fragment home opens, here the bloggers list.
        Intent bloggers = new Intent(app, HomeActivity.class)
                .putExtra(HomeActivity.EXTRA_FRAGMENT, HomeActivity.FRAGMENT_BLOGGERS);
        HomeActivity list = Robolectric.buildActivity(HomeActivity.class, bloggers).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler);
        layOut(rows);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Row 2, the third of three, is expected to be the locally saved blog.
        View row = rows.getChildAt(2);
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.tvBlogger)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BloggerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the blog as a Gson JSON string, which is parsed back here to
        // compare its id.
        assertEquals("1003", new Gson().fromJson(detail.getStringExtra(BloggerDetailActivity.EXTRA_BLOG), Blog.class).getBlogId());
    }
}
