package in.veldero.vayanashala;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import in.veldero.vayanashala.Utils.URLConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

/**
 * Runs stubs/server.py with its sample data, for one test, on the port of the app's server
 * setting; and waits for the app's background work.
 */
public class StubServer extends ExternalResource {

    /**
     * A post as the server sends it.
     */
    public static final String POST = "{\"postId\":\"9001\",\"_id\":\"p9\",\"title\":\"Stored post\",\"content\":\"<p>Hi</p>\","
            + "\"url\":\"http://x.blogspot.com/9001.html\",\"createdOn\":\"2016-02-20T09:30:00.000+05:30\","
            + "\"blogger\":{\"_id\":\"b1\",\"blogId\":\"1001\",\"blogger\":\"Ammu\",\"title\":\"Ammayude Adukkala\"}}";

    private Process process;

    @Override
    protected void before() throws Exception {
        int port = new URL(URLConstants.SERVER).getPort();
        process = new ProcessBuilder("python3", "stubs/server.py", "--port", String.valueOf(port))
                .redirectErrorStream(true).start();
        // The server prints its first line once it listens.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("Serving")) {
            throw new IllegalStateException("Stub server did not start: " + line);
        }
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the main looper until done answers true, for at most 20 seconds.
     */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Lays a view out on a phone-sized screen, so that lists bind their rows.
     */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
