/*
 * Shows one blog's saved posts from the local database and refreshes them from the blog's feed on
 * a background task. The blog arrives as JSON in an intent extra. onCreate starts a fetch with the
 * arguments 1 and 10 when the stored update time is more than 24 hours old, then binds the
 * database's posts to the list. ParseXMLFromUrl parses the feed, saves each post, records the
 * update time and, on a first-page fetch, may start PushPost; afterwards it reloads the list from
 * the database. An interstitial ad timer runs from onResume until onPause and tries to show an ad
 * every 45 seconds.
 */
package in.veldero.vayanashala.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import in.veldero.vayanashala.Adapters.PostRVAdapter;
import in.veldero.vayanashala.Applications.VayanashalaApplication;
import in.veldero.vayanashala.Helpers.BlogFeedParser;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.IntentServices.PushPost;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.Utils.URLConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BloggerDetailActivity extends AppCompatActivity {
    private static String LOG_TAG="BloggerDetailActivity";
    public static String EXTRA_FROM="from";
    public static int FROM_NOTIFICATION=1;
    /**
     * Callers must supply this extra, holding the Blog as Gson JSON; onCreate reads it with no
     * fallback.
     */
    public static String EXTRA_BLOG="blogger";
    Context context=this;
    String blogString;
    BlogFeedParser helper;
    Blog blog;
    List<Post> posts;
    RecyclerView recyclerView;
    ParseXMLFromUrl parseXML=null;
    Gson gson=new Gson();
    DatabaseHelper data=new DatabaseHelper(context);
    long timeDiffLastUpdatedOn;
    long oneDay=24*60*60*1000;

    private RecyclerView.Adapter rvAdapter;
    private InterstitialAd mInterstitialAd;
    private CountDownTimer mCountDownTimer;
    /**
     * totalTime and timeStart measure the visible session in milliseconds between onResume and
     * onPause; numAdsShown counts interstitials that were closed.
     */
    private long totalTime=0;
    private long timeStart=0;
    private int numAdsShown=0;
    /**
     * The delay between ad attempts, in milliseconds: 45,000 ms is 45 seconds.
     */
    private long ADS_INTERVAL=45000;
    private int from=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blogString=getIntent().getExtras().getString(EXTRA_BLOG);
        Log.d(LOG_TAG,blogString);
        blog=gson.fromJson(blogString,Blog.class);
        setContentView(R.layout.activity_blogger_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hours since this blog's feed was last fetched
        timeDiffLastUpdatedOn=(System.currentTimeMillis()/(60*60*1000))-data.getLastUpdatedOn(blog.getBlogId());
        // Both the stored value and the current time are whole hours since the epoch. The fetch
        // runs only once more than 24 whole hours have passed: a gap of 25 hours triggers it, and
        // exactly 24 does not.
        if(timeDiffLastUpdatedOn>24){
            parseXML=new ParseXMLFromUrl();
            // The two integers go to URLConstants.XMLFeedLink as its second and third arguments; a
            // first value of 1 or less marks a first-page fetch in doInBackground.
            parseXML.execute(1,10);
        }
        // Stored posts are shown at once, while the task started above runs in the background and
        // replaces the adapter when it finishes.
        posts=data.getPostsFromBlog(blog.getBlogId());
        recyclerView=(RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        rvAdapter=new PostRVAdapter(context,posts);
        recyclerView.setAdapter(rvAdapter);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstisial_ad_bloggerdetail_interval));
        // Closing an ad restarts the full interval, so the next ad waits 45 seconds from the
        // close, not from the moment the ad was shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                createTimer(ADS_INTERVAL);
                numAdsShown++;
            }
        });

        VayanashalaApplication application = (VayanashalaApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("BloggerDetails");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onResume(){
        super.onResume();
        // createTimer calls loadAd again, and the isLoading/isLoaded check in loadAd stops that
        // second call from sending a duplicate request.
        loadAd();
        createTimer(ADS_INTERVAL);
        timeStart=System.currentTimeMillis();
    }

    private void loadAd() {
        // Requests a new ad only when none is loading or waiting to be shown, so the calls made on
        // each timer cycle do not stack requests.
        if(!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showAd() {
        // If the interval ends before an ad has loaded, nothing is shown for this cycle, and the
        // next timer tries again.
        if(mInterstitialAd!=null&&mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }else{
            Log.d(LOG_TAG,"Ad did not load");
        }
    }

    /**
     * Cancels any running timer before replacing it, so only one countdown is live; without the
     * cancel, each restart from onAdClosed or onResume would add another chain of ads. onTick does
     * nothing, and onFinish schedules the next round, so the countdown repeats until onPause
     * cancels it.
     */
    private void createTimer(long milliseconds) {
        if(mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }
        loadAd();
        mCountDownTimer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUnitFinished) {
            }

            @Override
            public void onFinish() {
                showAd();
                createTimer(ADS_INTERVAL);
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blog_detail,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_refresh:
                parseXML=new ParseXMLFromUrl();
                // Refresh starts from 1, so it counts as a first-page fetch and resets the stored
                // update time.
                parseXML.execute(1,25);
                break;
            case R.id.action_block:
                blockBlogger();
                break;
            case R.id.action_load_more:
                parseXML=new ParseXMLFromUrl();
                // Load more starts at the current list size; with 20 posts shown, it passes 20 and
                // 35. A start above 1 skips the update-time save and the push in doInBackground.
                parseXML.execute(posts.size(),posts.size()+15);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void blockBlogger() {
        // Confirm unfollows the blog through Blog.unFollowBlog, opens HomeActivity with its
        // bloggers fragment selected and finishes this screen; Cancel only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("Block blogger")
                .setMessage("Are you sure you want to block "+blog.getBlogger()+"? You will not be able to view his/her blog and will not notified about latest posts anymore if you click confirm")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blog.unFollowBlog(context);
                        Intent openMainActivity=new Intent(context,HomeActivity.class);
                        openMainActivity.putExtra(HomeActivity.EXTRA_FRAGMENT,HomeActivity.FRAGMENT_BLOGGERS);
                        openMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(openMainActivity);
                        finish();
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Takes two Integers for the feed URL and shares the outer fields helper, blog, data, posts,
     * rvAdapter and recyclerView. doInBackground runs on a worker thread, while onPreExecute and
     * onPostExecute run on the UI thread.
     */
    private class ParseXMLFromUrl extends AsyncTask<Integer, Void, Void> {
        ProgressDialog pDialog;
        JSONObject json;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading ...");
            pDialog.setIndeterminate(false);
            // Back can dismiss this dialog, but no cancel listener is set, so the task itself
            // keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Integer... params) {
            long timeStart=System.currentTimeMillis();
            helper=new BlogFeedParser();
            helper.get(URLConstants.XMLFeedLink(blog.getBlogId(),params[0],params[1]));
            // A local list, so the field that the UI thread reads is left alone. onPostExecute
            // reloads the field from the database.
            List<Post> posts=helper.getPostsList();
            // Each parsed post is linked to this blog and saved one at a time; the list is read
            // from helper after get has filled it.
            for(Post post:posts){
                post.setBlogger(blog);
                post.savePost(context);
            }
            // The update time and the push apply only to a first-page fetch that returned posts,
            // for a blog whose _id is non-empty. Load-more pages start above 1, so they leave the
            // 24-hour check untouched.
            if(posts.size()>0 && blog.get_id()!=null&&!blog.get_id().isEmpty()&&params[0]<=1) {
                data.saveBlogLastUpdatedTime(blog.getBlogId(), System.currentTimeMillis() / (60 * 60 * 1000));
                // posts.get(0) is looked up by its post id in the database; the log treats an
                // empty _id on the stored copy as a post not yet added to the server, and PushPost
                // receives it as JSON.
                String id=data.getAPost(posts.get(0).getPostId()).get_id();
                Log.d(LOG_TAG,"Get id "+id);
                if(id==null ||id.isEmpty()){
                    Log.d(LOG_TAG,"Add latest post to server");
                    Intent intent=new Intent(context, PushPost.class);
                    intent.putExtra(PushPost.EXTRA_POST,new Gson().toJson(posts.get(0)));
                    startService(intent);
                }
            }
            // Integer division logs whole seconds; for example, 2,900 ms prints 2s.
            Log.i(LOG_TAG, "XMLParsing completed in "+(System.currentTimeMillis()-timeStart)/(1000)+"s");
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
            // Reloads from the database, not from the parsed list, so the view includes earlier
            // pages and every post saved so far.
            posts=data.getPostsFromBlog(blog.getBlogId());
            rvAdapter=new PostRVAdapter(context,posts);
            rvAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(rvAdapter);
        }
    }
    @Override
    protected void onPause() {
        // onResume always calls createTimer, so the timer is set whenever onPause follows
        // onResume.
        mCountDownTimer.cancel();
        // Session length in milliseconds: resumed at 10,000 and paused at 70,000 gives 60,000,
        // stored as 60 seconds below.
        totalTime=System.currentTimeMillis()-timeStart;
        try {
            JSONObject props = new JSONObject();
            props.put("Activity", "HomeActivity");
            props.put("Number of ads shown",numAdsShown);
            props.put("Time on session",totalTime/1000);
        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
        super.onPause();
        if (parseXML != null) {
            // Once cancelled, onPostExecute is skipped, so the list is not reloaded after leaving,
            // and the dialog is dismissed here.
            parseXML.cancel(true);
            parseXML.pDialog.dismiss();
        }
    }
}
