/*
 * Picks one random stored blog, fetches its feed and stores every parsed post tagged with that
 * blog. When the first post is not yet known as uploaded, it is handed to PushPost as JSON. This
 * runs on the IntentService worker thread, so the feed fetch and the database writes are
 * synchronous.
 */
package in.veldero.vayanashala.IntentServices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import in.veldero.vayanashala.Helpers.BlogFeedParser;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.Utils.URLConstants;

import java.util.List;

public class SearchNewPost extends IntentService {

    private static String LOG_TAG = "SearchNewPost";
    Blog blog;
    List<Post> posts;
    BlogFeedParser helper;
    Context context = this;

    public SearchNewPost() {
        super("SearchNewPost");

    }


  @Override
    protected void onHandleIntent(final Intent intent) {
        long timeStart = System.currentTimeMillis();
        DatabaseHelper data = new DatabaseHelper(this);
        blog = data.getRandomBlog();

        // A blog without a server _id is skipped entirely, so nothing is fetched, saved or timed.
        if ( blog.get_id() != null && !blog.get_id().isEmpty()) {

            helper = new BlogFeedParser();
            helper.get(URLConstants.XMLFeedURL(blog.getUrl(), 1, 1));

            Log.d(LOG_TAG, URLConstants.XMLFeedURL(blog.getUrl(), 1, 1));

            posts = helper.getPostsList();


            for (Post post : posts) {

                post.setBlogger(blog);
                post.savePost(context);

            }

            if (posts.size() > 0) {
                // Stored as whole hours since the epoch, which fits Blog's int lastUpdatedOn:
                // 7,200,000 ms gives 2.
                data.saveBlogLastUpdatedTime(blog.getBlogId(), ((System.currentTimeMillis() / (60 * 60 * 1000))));

                // The first parsed post is looked up again by postId. A non-empty _id on the
                // stored copy means it counts as already sent; otherwise it is serialized and
                // pushed.
                Post post = data.getAPost(posts.get(0).getPostId());

                if (post.get_id() != null && !post.get_id().isEmpty()) {
                    Log.d(LOG_TAG, "Blog already updated");

                } else {
                    Log.d(LOG_TAG, "New post found");
                    Intent pushPostIntent = new Intent(context, PushPost.class);
                    pushPostIntent.putExtra(PushPost.EXTRA_POST, new Gson().toJson(posts.get(0)));
                    startService(pushPostIntent);

                }
            }
            Log.i(LOG_TAG, "XMLParsing completed in " + ((System.currentTimeMillis() - timeStart) / 1000) + "s");
        }

    }

}
