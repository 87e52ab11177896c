/*
 * Feeds a bundled RSS file to NewsFeedParser with a NewsFeedConfig that names the item tag and the
 * tag for each field, then checks how each item maps onto News.
 */
package in.veldero.vayanashala.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.veldero.vayanashala.Objects.News;
import in.veldero.vayanashala.Objects.NewsFeedConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedParserTest {

    @Test
    public void readsEachItemOfAnRssFeedIntoNews() {
        String feed = getClass().getResource("/news-feed.xml").toString();
        // After the feed URL and the source name, the config lists the tag names the parser reads
        // for item, title, link, thumbnail, description, category and date.
        NewsFeedParser parser = new NewsFeedParser(new NewsFeedConfig(feed, "Sample", "item", "title", "link",
                "thumbnail", "description", "category", "pubDate", "", 1));
        parser.get();
        List<News> news = parser.getNewsList();

        assertEquals(2, news.size());
        assertEquals("Monsoon reaches Kerala", news.get(0).getTitle());
        // The description keeps its HTML markup as text.
        assertEquals("<p>Rain all over the state.</p>", news.get(0).getDescription());
        assertEquals("http://news.example/1.png", news.get(0).getImage());
        // Every item gets its source from the config's source name, not from the feed.
        assertEquals("Sample", news.get(1).getSource());
        assertEquals("http://news.example/3.html", news.get(1).getLink());
        assertEquals("Sports", news.get(1).getCategory());
        // The second item has no thumbnail, which leaves its image null, while its description
        // still counts as available.
        assertNull(news.get(1).getImage());
        assertEquals(1, news.get(1).getIsDescriptionAvailable());
    }
}
