/*
 * Checks how Post rows are saved and read through DatabaseHelper, using posts parsed by Gson from
 * StubServer.POST. A second save of a known post must keep the existing row together with its
 * favourite mark and server id. Posts are also looked up by the blog id of their blogger.
 */
package in.veldero.vayanashala.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import in.veldero.vayanashala.StubServer;
import in.veldero.vayanashala.Helpers.DatabaseHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    Application app = RuntimeEnvironment.getApplication();
    DatabaseHelper data = new DatabaseHelper(app);

    @Test
    public void savingAKnownPostAgainKeepsOneRowWithItsFavouriteAndServerId() {
        Post fromServer = new Gson().fromJson(StubServer.POST, Post.class);
        assertTrue(fromServer.savePost(app) > 0);
        // The favourite is marked by postId, not by the server id.
        data.markPostFav("9001", 1);

        // The same post read again from its feed has no server id and no mark.
        Post fromFeed = new Gson().fromJson(StubServer.POST, Post.class);
        fromFeed.set_id(null);
        // Saving a known postId again answers -1 and leaves the stored row unchanged.
        assertEquals(-1, fromFeed.savePost(app));

        List<Post> posts = data.getAllPosts();
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).isFav());
        assertEquals("p9", posts.get(0).get_id());
    }

    @Test
    public void postsOfOneBlogAreFoundByBlogIdWithTheirBlogger() {
        new Gson().fromJson(StubServer.POST, Post.class).savePost(app);
        // This post differs in postId and in blog id; the replace also changes the 9001 inside the
        // url.
        Post other = new Gson().fromJson(StubServer.POST.replace("9001", "9002").replace("1001", "2002"), Post.class);
        other.savePost(app);

        List<Post> posts = data.getPostsFromBlog("1001");
        assertEquals(1, posts.size());
        assertEquals("9001", posts.get(0).getPostId());
        assertEquals("Ammayude Adukkala", posts.get(0).getBlogger().getTitle());
        assertEquals("b1", posts.get(0).getBlogger().get_id());
    }
}
