/*
 * Lets a user submit a blog for publishing through a button with two stages. On the first press
 * (isChecked false), the entered URL is checked against the bloggers in the local database and, if
 * it is new, ParseXMLFromUrl reads the blog's feed in the background. More than three posts count
 * as success, and displayBlogInfo then fills editable name and title fields and sets isChecked.
 * The next press copies the edited fields into blog and runs PushNewBlogRequest, which posts the
 * blog as JSON with the user's stored account details and token. On a 2xx status the form is
 * reset. The blog, posts and isChecked fields carry state between these steps.
 */
package in.veldero.vayanashala.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import in.veldero.sharksdk.Network.HttpRequest;
import in.veldero.vayanashala.Activities.BloggerDetailActivity;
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

public class PublishBlogFragment extends Fragment  {

    private static String LOG_TAG = "NewBlogActivity";

    private Context context;
    EditText etURL, etBloggerName, etBlogTitle;
    TextView tvBlogPosts, tvErrorMsg, tvViewDetail;
    LinearLayout layoutInfo;
    Button bCheck;
    BlogFeedParser helper;
    DatabaseHelper data;
    /**
     * Chooses what the bCheck button does: false means check the URL, true means submit the blog
     * parsed last.
     */
    Boolean isChecked = false;
    ArrayList<Post> posts;
    Blog blog;

    Gson gson = new Gson();

    ParseXMLFromUrl parseXML = null;
    PushNewBlogRequest pushNewBlogRequest = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_new_blog, container, false);

        context = getActivity();
        bCheck = (Button) view.findViewById(R.id.bCheck);
        etURL = (EditText) view.findViewById(R.id.etURL);
        etBloggerName = (EditText) view.findViewById(R.id.etBloggerName);
        etBlogTitle = (EditText) view.findViewById(R.id.etBlogTitle);
        tvBlogPosts = (TextView) view.findViewById(R.id.tvBlogPosts);
        tvErrorMsg = (TextView) view.findViewById(R.id.tvErrorMsg);
        tvViewDetail = (TextView) view.findViewById(R.id.tvViewDetail);
        layoutInfo = (LinearLayout) view.findViewById(R.id.layoutInfo);


        bCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited name and title are written into blog only here, right before
                // submission, so the request carries the user's values rather than the parsed
                // ones.
                if (isChecked) {
                    blog.setTitle(etBlogTitle.getText().toString());
                    blog.setBlogger(etBloggerName.getText().toString());
                    pushNewBlogRequest = new PushNewBlogRequest();
                    pushNewBlogRequest.execute();
                } else {
                    data =  new DatabaseHelper(context);
                    // The URL text is used exactly as typed, both for the duplicate check and for
                    // the feed request.
                    if(data.ifBloggerExists(etURL.getText().toString())) {
                        Snackbar.make(etURL, "Blogger already added to Vayanashala", Snackbar.LENGTH_LONG).show();
                    } else {
                        // Hides any earlier error message and result panel before the new parse
                        // starts.
                        tvErrorMsg.setVisibility(View.GONE);
                        bCheck.setText("CHECK");
                        parseXML = new ParseXMLFromUrl();
                        parseXML.execute(etURL.getText().toString());
                        layoutInfo.setVisibility(View.GONE);
                    }
                }
            }
        });

        tvViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with the last parsed blog serialized to JSON under
                // BloggerDetailActivity.EXTRA_BLOG.
                Intent intent = new Intent(context,BloggerDetailActivity.class);
                intent.putExtra(BloggerDetailActivity.EXTRA_BLOG,new Gson().toJson(blog));
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Called only after a successful parse; setting isChecked here is what turns the next button
     * press into a publish request.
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
    public void onResume() {
        super.onResume();
        VayanashalaApplication application = (VayanashalaApplication) getActivity().getApplication();
        Tracker tracker = application.getTracker();
        if (tracker != null) {
            tracker.setScreenName(getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    /**
     * A async task to post new blog registrations to the server
     */
    private class PushNewBlogRequest extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        JSONObject jRequest,json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Sending request to publish blog ...");
            pDialog.setIndeterminate(false);
            // Not cancellable, so the dialog stays up until the server call returns and
            // onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The request starts from Gson's serialization of blog and adds facebookName,
                // facebookId and token, each read from preferences; a JSONException skips the
                // request.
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
                // Integer division accepts any status from 200 to 299. For example, 201 / 100 = 2
                // resets the form to its first stage, while 404 / 100 = 4 leaves the form as it
                // is.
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
     * Reads the feed of the entered blog in the background and stores its posts and blog details
     * in the fragment's fields.
     */
    private class ParseXMLFromUrl extends AsyncTask<String, Void, Void> {

        ProgressDialog pDialog;
        JSONObject json;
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
            // The feed URL is built from the entered address, and posts and blog are then read
            // from the parser.
            helper.get(URLConstants.XMLFeedURL(params[0], 1, 5));
            posts = helper.getPostsList();
            Log.d(LOG_TAG, "Total posts " + posts.size());
            // At least four parsed posts are needed: with 3 the error message is shown, and with 4
            // the info panel is filled.
            if (posts.size() > 3) {
                successfulParse = true;
            }
            // blog is replaced on every parse, whether or not the post count is accepted.
            blog = helper.getBlogger();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            pDialog.dismiss();
            // On failure isChecked stays false, so the button keeps checking URLs.
            if (successfulParse) {
                displayBlogInfo();
            } else {
                tvErrorMsg.setVisibility(View.VISIBLE);
            }
        }
    }
}
