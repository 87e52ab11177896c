/*
 * Checks the news detail screen, opened with a News object that Gson serialises into its extra.
 * The HTML description must be rendered as text, the complete-news button must open the article
 * link in WebViewActivity, and the share button must send the title, the link and a fixed trailing
 * line.
 */
package in.veldero.vayanashala.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import in.veldero.vayanashala.Objects.News;
import in.veldero.vayanashala.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsHtmlDescriptionAndOpensCompleteNewsAndShare() {
        News news = new News();
        news.setTitle("Boat race on Sunday");
        news.setLink("http://news.example/3.html");
        news.setDescription("<p><b>Boat race</b> on <i>Sunday</i></p>");
        // The activity reads the news from this JSON extra, so its field names are the ones Gson
        // writes for News.
        Intent intent = new Intent(app, NewsDetailActivity.class).putExtra(NewsDetailActivity.EXTRA_NEWS, new Gson().toJson(news));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();

        // The markup is rendered away, leaving only the text. trim() removes the trailing
        // whitespace that rendering adds after a paragraph.
        assertEquals("Boat race on Sunday", ((TextView) detail.findViewById(R.id.tvContent)).getText().toString().trim());
        assertEquals("Boat race on Sunday", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());

        // The complete-news button hands the news link to WebViewActivity as EXTRA_URL.
        detail.findViewById(R.id.bComplete).performClick();
        Intent complete = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("http://news.example/3.html", complete.getStringExtra(WebViewActivity.EXTRA_URL));

        detail.findViewById(R.id.fabShare).performClick();
        // The shared text is the title, a newline, the link, a newline, and then a fixed line that
        // keeps its trailing space.
        assertEquals("Boat race on Sunday\nhttp://news.example/3.html\n- Via Vayanashala app ",
                shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // The banner is asked for after 10 s; with no ad to be had, nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }
}
