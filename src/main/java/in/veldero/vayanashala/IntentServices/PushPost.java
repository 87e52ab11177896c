/*
 * Uploads one post to the server. The post arrives as Gson JSON in the EXTRA_POST string extra and
 * is rebuilt as a Post. It is then sent as a JSON body to the add-post endpoint, and the reply is
 * only logged.
 */
package in.veldero.vayanashala.IntentServices;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import in.veldero.sharksdk.Network.HttpRequest;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.Utils.URLConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPost extends IntentService {

    /**
     * Key of the string extra that must hold the post as Gson JSON; SearchNewPost fills it.
     */
    public static String EXTRA_POST = "postExtra";
    Post post;
    private static String LOG_TAG = "PushPost";

    public PushPost() {
        super("PushPost");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                post = new Gson().fromJson(intent.getExtras().getString(EXTRA_POST),Post.class);

                if (post.getImage() == null || post.getImage().isEmpty())
                {
                    post.setImage("Image Not available");
                }

                String blogId = post.getBlogger().get_id();

                Log.d(LOG_TAG, intent.getExtras().getString(EXTRA_POST));
                Log.d(LOG_TAG, blogId);

                // Gson writes the whole nested blogger object under "blogger", and put then
                // overwrites that key, so the server receives only the blogger's _id string.
                JSONObject requestData = new JSONObject(new Gson().toJson(post));
                requestData.put("blogger", blogId);

                Log.d(LOG_TAG, requestData.toString());

                JSONObject json = HttpRequest.execute("POST", URLConstants.POST_ADD_ONE, null, requestData);

                Log.d(LOG_TAG, json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
