/*
 * Lets a user submit a blog feed URL for publication in two clicks of one button. The first click
 * downloads and parses the feed on a background thread, and the second sends the edited blog
 * details to the server. The isChecked flag picks which step a click runs: displayBlogInfo sets it
 * after a good parse, and a successful push clears it. ParseXMLFromUrl writes the shared blog,
 * posts and helper fields from its worker thread, and PushNewBlogRequest later serializes that
 * same blog, so a push needs a completed check first. onPause cancels an unfinished check and
 * removes its progress dialog.
 */
package in.veldero.vayanashala.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import in.veldero.sharksdk.Network.HttpRequest;
import in.veldero.vayanashala.Applications.VayanashalaApplication;
import in.veldero.vayanashala.Helpers.BlogFeedParser;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.Utils.PrefUtils;
import in.veldero.vayanashala.Utils.URLConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBlogActivity extends AppCompatActivity {

    private static String LOG_TAG = "NewBlogActivity";
    Button bCheck;
    Context context;
    EditText etURL, etBloggerName, etBlogTitle;
    TextView tvBlogPosts, tvErrorMsg, tvViewDetail;
    LinearLayout layoutInfo;
    ArrayList<Post> posts;
    BlogFeedParser helper;
    Blog blog;
    DatabaseHelper data;
    /**
     * False until a feed parse succeeds. While it is true, the button sends the publish request
     * instead of checking the URL again.
     */
    Boolean isChecked = false;

    Gson gson = new Gson();

    /**
     * Kept so onPause can cancel the latest check. Each click creates a new task because an
     * AsyncTask instance can be executed only once.
     */
    ParseXMLFromUrl parseXML = null;
    PushNewBlogRequest pushNewBlogRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_new_blog);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bCheck = (Button) findViewById(R.id.bCheck);
        etURL = (EditText) findViewById(R.id.etURL);
        etBloggerName = (EditText) findViewById(R.id.etBloggerName);
        etBlogTitle = (EditText) findViewById(R.id.etBlogTitle);
        tvBlogPosts = (TextView) findViewById(R.id.tvBlogPosts);
        tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
        tvViewDetail = (TextView) findViewById(R.id.tvViewDetail);
        layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);

        bCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second step. The user may have edited the name and title fields that
                // displayBlogInfo filled, so their current text overwrites the parsed values
                // before the push.
                if (isChecked) {
                    blog.setTitle(etBlogTitle.getText().toString());
                    blog.setBlogger(etBloggerName.getText().toString());
                    pushNewBlogRequest = new PushNewBlogRequest();
                    pushNewBlogRequest.execute();
                } else {
                    data = new DatabaseHelper(context);
                    // A URL for which data.ifBloggerExists returns true stops here with a snackbar
                    // and starts no download.
                    if (data.ifBloggerExists(etURL.getText().toString())) {
                        Snackbar.make(etURL, "Blogger already added to Vayanashala", Snackbar.LENGTH_LONG).show();
                    } else {
                        tvErrorMsg.setVisibility(View.GONE);
                        bCheck.setText("CHECK");
                        parseXML = new ParseXMLFromUrl();
                        parseXML.execute(etURL.getText().toString());
                        // Hides the details of any earlier check so they are not shown while the
                        // new feed loads.
                        layoutInfo.setVisibility(View.GONE);
                    }
                }
            }
        });

        tvViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BloggerDetailActivity.class);
                // Passes blog to the detail screen as Gson JSON under
                // BloggerDetailActivity.EXTRA_BLOG, with whatever values the last check left in
                // it.
                intent.putExtra(BloggerDetailActivity.EXTRA_BLOG, new Gson().toJson(blog));
                context.startActivity(intent);
            }
        });

        // Each creation of this screen sends one screen-view hit named NewBlogger through the
        // application's tracker.
        VayanashalaApplication application = (VayanashalaApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("NewBlogger");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Called on the UI thread from onPostExecute only after a parse that found more than three
     * posts. It fills the editable fields from blog, shows its post count and switches the button
     * to its publish role.
     */
    private void displayBlogInfo() {
        layoutInfo.setVisibility(View.VISIBLE);
        etBloggerName.setText(blog.getBlogger());
        etBlogTitle.setText(blog.getTitle());
        tvBlogPosts.setText("Total number of posts in the blog - " + blog.getPosts());
        bCheck.setText("Request to publish blog on Vayanashala");
        isChecked = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate simply finishes this activity, returning to
            // whatever screen lies beneath it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a check that is
        // interrupted here never shows blog info or the error, and its dialog is dismissed here.
        if (parseXML != null) {
            parseXML.cancel(true);
            parseXML.pDialog.dismiss();
        }
    }

    /**
     * Sends the checked blog to the register-blog endpoint while a non-cancellable dialog blocks
     * the screen until the response arrives.
     */
    private class PushNewBlogRequest extends AsyncTask<Void, Void, Void> {

        JSONObject json;
        JSONObject jRequest;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Sending request to publish blog ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The request body is the Gson form of blog plus three keys from PrefUtils:
                // facebookName, facebookId and token.
                jRequest = new JSONObject(gson.toJson(blog));
                jRequest.put("facebookName", PrefUtils.getFBUserName(context));
                jRequest.put("facebookId", PrefUtils.getFBUserId(context));
                jRequest.put("token", PrefUtils.getGCMToken(context));

                json = HttpRequest.execute("POST", URLConstants.URL_REGISTER_BLOG_REQUEST, null, jRequest);
                Log.d(LOG_TAG, "Response" + json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
            try {
                if (json.getInt("status") / 100 == 2) {
                    Snackbar.make(etURL, R.string.new_blog_success_message, Snackbar.LENGTH_SHORT).show();
                    layoutInfo.setVisibility(View.GONE);
                    etURL.setText("http://");
                    bCheck.setText("CHECK");
                    isChecked = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads and parses the feed for the typed URL on a worker thread, then reports on the UI
     * thread whether it looked like a usable blog.
     */
    private class ParseXMLFromUrl extends AsyncTask<String, Void, Void> {

        JSONObject json;
        ProgressDialog pDialog;
        Boolean successfulParse = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            helper = new BlogFeedParser();
            helper.get(URLConstants.XMLFeedURL(params[0], 1, 5));
            posts = helper.getPostsList();
            Log.d(LOG_TAG, "Total posts " + posts.size());
            // A feed counts as valid only with at least four posts. With three or fewer, the error
            // text shows instead, even though blog is still replaced below.
            if (posts.size() > 3) successfulParse = true;
            // blog is overwritten on every check, so the details shown and later pushed always
            // belong to the most recent feed.
            blog = helper.getBlogger();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
            // successfulParse was set on the worker thread and is read here after doInBackground
            // returns, so the UI sees the final result.
            if (successfulParse) {
                displayBlogInfo();
            } else {
                tvErrorMsg.setVisibility(View.VISIBLE);
            }
        }

    }
}
