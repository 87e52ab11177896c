/*
 * Shows one news item passed in as Gson JSON under EXTRA_NEWS. Its title goes to the collapsing
 * toolbar and a text view, its image is loaded with Glide, and its HTML description is rendered
 * with remote images. A button opens the item's link in WebViewActivity, and the floating button
 * shares the title and link as plain text. An ad is requested only after a delay posted on a
 * Handler, and onDestroy removes that pending callback.
 */
package in.veldero.vayanashala.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import in.veldero.vayanashala.Applications.VayanashalaApplication;
import in.veldero.vayanashala.Objects.News;
import in.veldero.vayanashala.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NewsDetailActivity extends AppCompatActivity {

    public static final String LOG_TAG = "NewsDetailsActivity";
    public static final String EXTRA_NEWS = "news";

    private Button bContent;
    private FloatingActionButton fabShare;

    private News news;
    private Context context = this;

    private Gson gson = new Gson();

    private long totalTime = 0, timeStart = 0;

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_news);

        String newsString = getIntent().getStringExtra(EXTRA_NEWS);
        // Callers must put the News serialized with Gson. Every view filled below reads from this
        // one object.
        news = gson.fromJson(newsString, News.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On Lollipop and later, the window draws its own status bar background in
        // colorPrimaryDark; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(news.getTitle());

        ImageView imageView = (ImageView) findViewById(R.id.ivImage);
        // centerCrop scales the picture to fill the header image view, cropping whatever overflows
        // its bounds.
        Glide.with(this)
                .load(news.getImage())
                .centerCrop()
                .into(imageView);

        HtmlTextView tvContent = (HtmlTextView) findViewById(R.id.tvContent);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        String content = news.getDescription();

        // RemoteImageGetter lets img tags inside the description load their pictures from the
        // network instead of showing nothing.
        tvContent.setHtmlFromString(content, new HtmlTextView.RemoteImageGetter());

        tvTitle.setText(news.getTitle());

        bContent = (Button) findViewById(R.id.bComplete);
        fabShare = (FloatingActionButton) findViewById(R.id.fabShare);

        bContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full article is opened from news.getLink in the in-app WebViewActivity
                // rather than an external browser.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, news.getLink());
                startActivity(intent);
            }
        });

        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with type text/plain lets the user pick any installed app that
                // accepts shared text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getShareString());
                startActivity(intent);
            }
        });

        // Created in onCreate, this handler runs its callbacks on the main thread, so the delayed
        // task can touch views directly.
        handler = new Handler();
        // Delays the ad request by 10000 milliseconds after creation, so the ad view stays empty
        // at first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "Time reached to show ads");
                AdView mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
            }
        }, 10000);

        VayanashalaApplication application = (VayanashalaApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("NewsDetails");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * For a title T and link L, the result is T, a newline, L, a newline, then the app credit
     * line.
     */
    private String getShareString() {
        return news.getTitle() + "\n" + news.getLink() + "\n- Via Vayanashala app ";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes this screen, returning to the list that opened it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left within the 10 s asks for no ad.
        handler.removeCallbacksAndMessages(null);
    }
}
