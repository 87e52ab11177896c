/*
 * Shows the page named by the launch intent in a full-screen WebView with JavaScript turned on. It
 * reports a "WebView" screen view to the shared analytics Tracker and closes through the action
 * bar's up arrow.
 */
package in.veldero.vayanashala.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.veldero.vayanashala.Applications.VayanashalaApplication;
import in.veldero.vayanashala.R;

/**
 * Opens the page at EXTRA_URL inside the app.
 */
public class WebViewActivity extends AppCompatActivity {

    public static String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Enables the up arrow that onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The URL is read once, when the activity is created.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));

        // The cast only succeeds when the manifest names VayanashalaApplication as the application
        // class. getTracker creates the Tracker on first use and returns that same object
        // afterwards.
        VayanashalaApplication application = (VayanashalaApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("WebView");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up just finishes this activity, returning to whichever screen started it rather than
            // to a fixed parent screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
