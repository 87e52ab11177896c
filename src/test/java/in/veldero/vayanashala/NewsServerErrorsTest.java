/*
 * Checks how the news jobs handle a failed news request: the stored news and the time of the last
 * good fetch must stay, and the news service must survive the failure without recording an update
 * or posting a notification. Each test sets the status and body fields, and the server's handler
 * reads them on every request. The handler therefore answers whatever the test set last. The
 * server is started before each test and stopped after it.
 */
package in.veldero.vayanashala;

import static in.veldero.vayanashala.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import in.veldero.vayanashala.Activities.HomeActivity;
import in.veldero.vayanashala.IntentServices.SearchNewsService;
import in.veldero.vayanashala.Objects.News;
import in.veldero.vayanashala.Utils.PrefUtils;
import in.veldero.vayanashala.Utils.URLConstants;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The news jobs when the news request fails. A small server of the JDK's stands on the port of the
 * app's server setting and answers every request with the status and body set here; with status 0
 * it drops the connection unanswered, as a broken network does.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsServerErrorsTest {

    static final String ERROR_REPLY = "{\"status\":500,\"message\":\"Database down\"}";

    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    int status;
    String body = "";

    @Before
    public void startServer() throws Exception {
        // The server binds to the port taken from URLConstants.SERVER, so the app's requests reach
        // it; a backlog of 0 lets the JDK pick its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(URLConstants.SERVER).getPort()), 0);
        server.createContext("/", exchange -> {
            // The body is read per request, so a change made between runs takes effect on the next
            // request.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (status > 0) {
                // A length of -1 tells the JDK that no body follows; 0 would instead start a
                // chunked body.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            // With status 0 no headers were sent, so closing drops the connection unanswered.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void failedNewsFetchKeepsStoredNewsAndTheirUpdateTime() throws Exception {
        for (int i = 1; i <= 2; i++) {
            News news = new News();
            news.setTitle("Old news " + i);
            news.setLink("http://news.example/old" + i + ".html");
            news.setSource("Madhyamam");
            news.setDescription("<p>Old</p>");
            news.saveNews(app);
        }
        // Two hours earlier is 7,200,000 ms before now; the assertions check that this exact value
        // survives.
        long stale = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        PrefUtils.setNewsUpdatedTime(app, stale);
        Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_FRAGMENT, HomeActivity.FRAGMENT_NEWS);

        // A broken network, then an error reply: each time the fetch ends, and the stored news and
        // the time of the last good fetch stay.
        for (int reply : new int[]{0, 500}) {
            // The body is set even for status 0, where it is never sent.
            status = reply;
            body = ERROR_REPLY;
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            // The latest dialog closes when the fetch ends; waitUntil runs the main looper
            // meanwhile and fails after 20 seconds.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(stale, PrefUtils.getNewsUpdatedTime(app));
            // Both rows come from the two news items saved above.
            assertEquals(2, ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount());
        }
    }

    @Test
    public void newsServiceOutlivesAnErrorReplyAndAnEmptyBody() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent service = new Intent(app, SearchNewsService.class);
        for (String reply : new String[]{ERROR_REPLY, ""}) {
            // The empty body goes with 200, so the handler sends headers with length -1; the error
            // body goes with 500.
            status = reply.isEmpty() ? 200 : 500;
            body = reply;
            // handleIntent runs the service's work on the test thread, so the fetch is over before
            // the next step.
            Robolectric.buildIntentService(SearchNewsService.class, service).create().handleIntent();
        }
        // Nothing in this test sets the time, so 0 means no fetch counted as good.
        assertEquals(0, PrefUtils.getNewsUpdatedTime(app));
        assertEquals(0, shadowOf(notifications).size());
    }
}
