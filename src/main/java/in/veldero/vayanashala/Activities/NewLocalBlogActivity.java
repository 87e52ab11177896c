/*
 * Adds a blog to the user's own list after checking its feed. The first button click parses the
 * feed in the background, and the second stamps the edited blog and hands it to blog.saveBlog.
 * isChecked decides which step a click runs: displayBlogInfo sets it after a parse that found more
 * than three posts, and the save clears it. ParseXMLFromUrl fills the shared blog and posts fields
 * from its worker thread, and the click handler reads blog afterwards, so saving depends on a
 * completed check.
 */
package in.veldero.vayanashala.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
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

import in.veldero.sharksdk.Utils.StringUtils;
import in.veldero.vayanashala.Applications.VayanashalaApplication;
import in.veldero.vayanashala.Helpers.BlogFeedParser;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.Utils.URLConstants;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewLocalBlogActivity extends AppCompatActivity {

    /**
     * The tag matches the one in NewBlogActivity, so log entries from both screens appear under
     * the same name.
     */
    private static String LOG_TAG = "NewBlogActivity";

    Button bCheck;
    Context context;
    EditText etURL;
    EditText etBloggerName;
    EditText etBlogTitle;
    TextView tvBlogPosts;
    TextView tvErrorMsg;
    LinearLayout layoutInfo;
    ArrayList<Post> posts;
    BlogFeedParser helper;
    Blog blog;
    DatabaseHelper data;
    Boolean isChecked = false;

    Gson gson = new Gson();

    ParseXMLFromUrl parseXML = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_new_local_blog);

        bCheck = (Button) findViewById(R.id.bCheck);
        etURL = (EditText) findViewById(R.id.etURL);
        etBloggerName = (EditText) findViewById(R.id.etBloggerName);
        etBlogTitle = (EditText) findViewById(R.id.etBlogTitle);
        tvBlogPosts = (TextView) findViewById(R.id.tvBlogPosts);
        tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
        layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);

        bCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the publish flow, this step sends no server request. It saves on the UI
                // thread and then resets the button.
                if (isChecked) {
                    blog.setTitle(etBlogTitle.getText().toString());
                    blog.setBlogger(etBloggerName.getText().toString());
                    // Both timestamps get the same current UTC time string, so a newly added blog
                    // starts with equal created and updated values.
                    String time = StringUtils.getUTCTimeAsString(System.currentTimeMillis());
                    blog.setCreatedOn(time);
                    blog.setUpdatedOn(time);
                    blog.saveBlog(context);
                    Snackbar.make(etURL, "Blogger added to your Vayanashala. Please reopen bloggers list.", Snackbar.LENGTH_LONG).show();
                    // The button returns to CHECK, but layoutInfo stays visible with the saved
                    // details until the next check hides it.
                    bCheck.setText("CHECK");
                    isChecked = false;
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

        VayanashalaApplication application = (VayanashalaApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("NewLocalBlog");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Runs on the UI thread after a parse with more than three posts. It shows the parsed name,
     * title and post count, and turns the button into the save action.
     */
    private void displayBlogInfo() {
        layoutInfo.setVisibility(View.VISIBLE);
        etBloggerName.setText(blog.getBlogger());
        etBlogTitle.setText(blog.getTitle());
        tvBlogPosts.setText("Total number of posts in the blog - " + blog.getPosts());
        bCheck.setText("Add blog to my Vayanashala");
        isChecked = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
        // A cancelled AsyncTask skips onPostExecute, so a check that is interrupted here shows
        // neither blog info nor the error, and its dialog is dismissed here.
        if (parseXML != null) {
            parseXML.cancel(true);
            parseXML.pDialog.dismiss();
        }
    }

    /**
     * Same check as on the publish screen: it fetches the feed through BlogFeedParser in the
     * background and shows the result or an error afterwards.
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
            // At least four posts are needed. For example, a feed returning three posts leaves
            // successfulParse false and shows tvErrorMsg.
            if (posts.size() > 3) successfulParse = true;
            // blog is replaced on each check, so the save step always works on the latest parsed
            // feed.
            blog = helper.getBlogger();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();

            if (successfulParse) {
                displayBlogInfo();
            } else {
                tvErrorMsg.setVisibility(View.VISIBLE);
            }
        }

    }
}
