/*
 * Fetches the latest news from a JSON endpoint, stores each item locally and posts one
 * notification listing the titles of newly stored items. Each run first re-arms an alarm that
 * restarts this same service about three hours later, so once started it keeps rescheduling
 * itself. The request body asks for all columns, 40 rows, newest id first, and Gson parses the
 * reply as a News list. newNews is an instance field reused across runs.
 */
package in.veldero.vayanashala.IntentServices;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import in.veldero.vayanashala.Activities.HomeActivity;
import in.veldero.vayanashala.Helpers.NewsFeedParser;
import in.veldero.vayanashala.Objects.News;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.Utils.AppConstants;
import in.veldero.vayanashala.Utils.PrefUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SearchNewsService extends IntentService {

    private static String LOG_TAG = "SearchNewsService";
    List<News> newsList;
    List<News> newNews;
    Gson gson;
    NewsFeedParser helper;

    public SearchNewsService() {
        super("SearchNewsService");
        gson = new Gson();
        newNews = new ArrayList<>();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        //Starting Alarm manager to open the service after 3 hours
        Log.d(LOG_TAG, "Service opened");
        Intent startAlarm = new Intent(this, SearchNewsService.class);
        // The request code and intent are the same each run, so the cancel flag replaces the
        // previous pending intent rather than leaving an older alarm to start another run.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, startAlarm, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar timeForAlarm = Calendar.getInstance();

        // Only the minutes are zeroed; seconds and milliseconds are kept. At 10:47:12 this gives
        // 10:00:12, and adding 180 minutes schedules the alarm for 13:00:12.
        timeForAlarm.set(Calendar.MINUTE, 00);

        long millisecondsToWait = 1000 * 60 * 180;
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeForAlarm.getTimeInMillis() + millisecondsToWait, pendingIntent);

        Log.d(LOG_TAG, "Service started ");


        long timeStart = System.currentTimeMillis();

        String json = "{\"columns\":[\"*\"], \"limit\":40, \"order_by\": \"-id\"}";
        try {
            String response = post(AppConstants.URL_NEWS_SELECT, json);
            Log.d(LOG_TAG, "response is " + response);
            Type type = new TypeToken<List<News>>() {
            }.getType();
            newsList = gson.fromJson(response, type);
            // The update time is only recorded when more than one item comes back. An empty body
            // parses to null.
            if (newsList != null && newsList.size() > 1)
                PrefUtils.setNewsUpdatedTime(SearchNewsService.this);
        } catch (IOException | JsonSyntaxException e) {
            newsList = null;
            e.printStackTrace();
        }


        // newsList is unset when the request or its reading fails, and then nothing is saved or
        // notified.
        if (newsList != null) {
            Log.d(LOG_TAG, "Total " + newsList.size() + " news");
            newNews.clear();

            for (News news : newsList) {
                news.setSource("Madhyamam");
                // Every item gets the fetch time as its date, not a time taken from the feed.
                news.setDate(System.currentTimeMillis());
                // The regex matches a newline followed by an empty non-breaking-space paragraph
                // and turns each match into a single space.
                news.setDescription(news.getDescription().replaceAll("\\n<p>&nbsp;</p>", " "));


                Log.d(LOG_TAG, news.getTitle());
                long rowId = news.saveNews(SearchNewsService.this);

                // Only a positive row id from saveNews counts as a new item; the News table keeps
                // link UNIQUE.
                if (rowId > 0)
                    newNews.add(news);

            }

            // newNews is emptied for each intent, so it holds only this run's new items.
            if (newNews.size() > 0) {
                String bigText = "";
                for (News news : newNews) {
                    // Titles are joined with a blank-line separator: two items A and B give "A\n
                    // \nB\n \n".
                    bigText = bigText + news.getTitle() + "\n \n";
                }

                // Tapping opens HomeActivity on its news fragment. CLEAR_TOP clears any activities
                // above an existing HomeActivity in the task.
                Intent notificationIntent = new Intent(SearchNewsService.this, HomeActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.putExtra(HomeActivity.EXTRA_FRAGMENT, HomeActivity.FRAGMENT_NEWS);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                sendNotification("പ്രധാന വാർത്തകൾ", bigText, notificationIntent);
            }
            Log.i(LOG_TAG, "XMLParsing completed in " + ((System.currentTimeMillis() - timeStart) / 1000) + "s");
        }
    }

    /**
     * Shows one auto-cancelling notification with the default sound, using the text both as the
     * collapsed line and as the expanded big text. The fixed notification id 0 means each call
     * replaces the previous notification instead of adding another.
     */
    private void sendNotification(String Title, String Content, Intent notificationIntent) {

        // FLAG_ONE_SHOT lets this content intent be used only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(Title)
                        .setContentText(Content)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(Content))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Sends json as a UTF-8 application/json POST and returns the body text synchronously. Non-2xx
     * replies are returned like any other body; only transport failures throw IOException. A new
     * OkHttpClient is built for each call.
     */
    public static String post(String url, String json) throws IOException {

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

}
