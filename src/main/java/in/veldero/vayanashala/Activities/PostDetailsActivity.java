/*
 * Shows one blog post that arrives as Gson JSON in the launching intent. The title goes into the
 * action bar and a text view, and the HTML content goes into a WebView with a style block placed
 * in front of it. A comments button passes the post URL and the same JSON on to WebViewActivity. A
 * banner ad request is scheduled ten seconds after creation and cancelled in onDestroy. The
 * options menu toggles the favourite flag in the local database and swaps the like icon, shares a
 * text summary, and on Up opens HomeActivity first when the screen was launched from a
 * notification.
 */
package in.veldero.vayanashala.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import in.veldero.vayanashala.Applications.VayanashalaApplication;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.R;

/**
 * This activity is for showing the post details
 */
public class PostDetailsActivity extends AppCompatActivity {

    //VARIABLES
    public static String EXTRA_POST ="postExtra";
    /**
     * Int extra telling where the screen was opened from; FROM_NOTIFICATION (1) makes Up start
     * HomeActivity, while any other value only finishes.
     */
    public static String EXTRA_FROM ="contextFrom";
    public static int FROM_NOTIFICATION =1;
    Button bComments;
    TextView tvContent;
    Post post;
    Context context =this;
    Gson gson =new Gson();
    DatabaseHelper data;
    boolean isFav;
    /**
     * Kept from onCreateOptionsMenu so the like handler can swap the icon; it stays null until the
     * menu has been created.
     */
    private Menu menu;
    private String LOG_TAG ="PostDetailsActivity";
    int from =0;
    /**
     * Counts interstitial closes; it is raised only in the interstitial listener's onAdClosed.
     */
    private int numAdsShown =0;

    private InterstitialAd interstitialFinal;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);

        data = new DatabaseHelper(context);

        // The launching intent must carry the post JSON under EXTRA_POST; the raw string is kept
        // so the comments button can forward it unchanged.
        final String extraPostString  =getIntent().getExtras().getString(EXTRA_POST);
        post=gson.fromJson(extraPostString, Post.class);
        // The favourite state starts from the flag stored in the JSON and is then flipped locally
        // by the like action.
        isFav =post.isFav();

        try {
            // Bundle.getInt returns 0 when the key is absent, so callers that send no origin leave
            // from at 0, and Up then only finishes.
            from = getIntent().getExtras().getInt(EXTRA_FROM);
            Log.d(LOG_TAG, "FRom : " + from);
        }catch (Exception e){
            e.printStackTrace();
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(post.getTitle());

        tvContent = (TextView)findViewById(R.id.tvPostContent);
        post=gson.fromJson(extraPostString, Post.class);
        // Html.fromHtml renders tags and entities in the title, so for example "&amp;" shows as
        // "&".
        tvContent.setText(Html.fromHtml(post.getTitle()));
        //CONTENT
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The HTML is loaded from a string rather than fetched, and it passes through alignImages
        // first so the style rules come before the post markup.
        webView.loadDataWithBaseURL(null, alignImages(post.getContent()), "text/html", "UTF-8", null);

        //COMMENTS
        bComments =(Button)findViewById(R.id.bComments);
        bComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, post.getUrl());
                intent.putExtra(PostDetailsActivity.EXTRA_POST, extraPostString);
                startActivity(intent);
            }
        });

        // The interstitial takes its unit id from resources; loading and showing go through
        // loadFinalAd and showFinalAd.
        interstitialFinal = new InterstitialAd(this);
        interstitialFinal.setAdUnitId(getString(R.string.interstisial_ad_unit));
        interstitialFinal.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                Log.d(LOG_TAG, "Final Ad closed ");
                numAdsShown++;
            }
        });

        handler = new Handler();
        // The banner request waits 10000 ms. The AdView is looked up only when the runnable fires,
        // and onDestroy removes the runnable, so leaving sooner sends no request.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {

                Log.d(LOG_TAG, "Time reached to show ads");
                AdView mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }, 10000);

        //GOOGLE ANALYTICS
        VayanashalaApplication application = (VayanashalaApplication) getApplication();
        // Sends one screen-view hit named PostDetails on each onCreate.
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("PostDetails");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }//onCreate

    /**
     * Prepends CSS so that images and iframes shrink to at most 90% of the width while keeping
     * their aspect ratio, and body text is justified at 140% line height. For example, "<p>Hi</p>"
     * becomes the style block followed by "<p>Hi</p>".
     */
    private String alignImages(String content){
        content = "  <style type=\"text/css\"> \n" +
                " img{display: inline; height: auto; max-width: 90%;}" +
                "  iframe{display: inline; height: auto; max-width: 90%;}   " +
                " body { \n" +
                "       text-align: justify; \n" +
                " line-height: 140%;\n" +
                "   } \n" +
                "  </style> \n"+
                content;
        return content;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The like handler later reaches the like action as menu.getItem(1), so menu_post_detail
        // must keep it as its second item.
        this.menu=menu;
        getMenuInflater().inflate(R.menu.menu_post_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result= true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // A notification launch starts HomeActivity before finishing, so Up lands on the
                // home screen.
                if(from ==FROM_NOTIFICATION){
                    Intent intent = new Intent(context, HomeActivity.class);
                    startActivity(intent);
                }

                finish();
                break;
            case R.id.action_like:
                // The icon, the database flag (1 or 0) and the isFav field are changed together,
                // so the next tap reverses exactly this one.
                if(isFav){
                    menu.getItem(1).setIcon(R.drawable.ic_thumb_up_grey);
                    data.markPostFav(post.getPostId(), 0);
                    isFav =false;
                }else{
                    menu.getItem(1).setIcon(R.drawable.ic_thumb_up_white_48dp);
                    data.markPostFav(post.getPostId(), 1);
                    isFav =true;
                }
                result =super.onOptionsItemSelected(item);
                break;
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getShareString());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

            default:
                result =super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private String getShareString(){
        // With title "T", blogger name "B" and URL "U", this gives "T by B \nU \n- Via Vayanashala
        // android app".
        return post.getTitle()+" by "+post.getBlogger().getBlogger()+" \n"+post.getUrl()+" \n- Via Vayanashala android app";
    }

    private void loadFinalAd(){
        Log.d(LOG_TAG, "Loading ad");
        // A new request is made only when no load is in flight and no ad is already waiting, so
        // repeated calls don't pile up requests.
        if (!interstitialFinal.isLoading() && !interstitialFinal.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialFinal.loadAd(adRequest);
        }
    }

    private void showFinalAd(){
        Log.d(LOG_TAG, "Showing ad");
        // Only an ad that has finished loading is shown; otherwise the call only logs.
        if(interstitialFinal!=null && interstitialFinal.isLoaded()){
            interstitialFinal.show();
        }
        else {
            Log.d(LOG_TAG,"Ad did not load");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left within the 10 s asks for no ad.
        handler.removeCallbacksAndMessages(null);
    }

}
