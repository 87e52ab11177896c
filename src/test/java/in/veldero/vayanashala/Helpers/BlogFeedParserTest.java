/*
 * Parses a bundled RSS file with BlogFeedParser and checks the blog's id and URL and its single
 * post.
 */
package in.veldero.vayanashala.Helpers;

import static org.junit.Assert.assertEquals;

import in.veldero.vayanashala.Objects.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlogFeedParserTest {

    @Test
    public void readsTheBlogAndItsPostsFromAnRssFeed() {
        BlogFeedParser parser = new BlogFeedParser();
        // The resource URL is passed as a string, so the parser reads the local file through the
        // same get call it would use for a web feed.
        parser.get(getClass().getResource("/blog-feed.rss").toString());

        assertEquals("1001", parser.getBlogger().getBlogId());
        assertEquals("http://ammu.blogspot.com/", parser.getBlogger().getUrl());
        // The file holds one item, so the list has exactly one post.
        assertEquals(1, parser.getPostsList().size());
        Post post = parser.getPostsList().get(0);
        assertEquals("5001", post.getPostId());
        assertEquals("Meen curry", post.getTitle());
        assertEquals("http://ammu.blogspot.com/2016/02/meen-curry.html", post.getUrl());
    }
}
