/*
 * Shows a list of news items stored in the local database, and refreshes it from a server when the
 * last recorded fetch is more than an hour old. onCreateView reads the stored news, binds them to
 * a RecyclerView through setUpRecycler and, if they are stale, starts the getNews task. That task
 * posts a query to the news endpoint on a background thread, parses the JSON array with Gson, then
 * stamps and saves each item and records the update time. When it finishes, it reloads all news
 * from the database and rebinds the list. The newsList field is shared by the fragment and the
 * task, which fills it first with server data and then with database rows.
 */
package in.veldero.vayanashala.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import in.veldero.vayanashala.Adapters.NewsRVAdapter;
import in.veldero.vayanashala.Applications.VayanashalaApplication;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Helpers.NewsFeedParser;
import in.veldero.vayanashala.IntentServices.SearchNewsService;
import in.veldero.vayanashala.Objects.News;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.Utils.AppConstants;
import in.veldero.vayanashala.Utils.PrefUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class NewsFragment extends Fragment{

    private static String LOG_TAG = NewsFragment.class.getSimpleName();

    private Context context;

    private RecyclerView recycler;

    private RecyclerView.LayoutManager layoutManager;

    private RecyclerView.Adapter rvAdapter;

    private DatabaseHelper data;

    /**
     * Holds what the list shows: first the stored news, then the parsed server response while
     * getNews runs, then the stored news again after the task ends.
     */
    List<News> newsList;

    Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_recycler, container, false);

        context = getActivity();

        recycler = (RecyclerView) view.findViewById(R.id.recycler);

        data = new DatabaseHelper(context);

        newsList = data.getAllNews();

        setUpRecycler(newsList);

        Log.d(LOG_TAG, "News updated time " + PrefUtils.getNewsUpdatedTime(context));
        Log.d(LOG_TAG, "Current time " + System.currentTimeMillis());

        // Milliseconds since the last recorded fetch. For example, an update 90 minutes ago gives
        // 5,400,000, which exceeds oneHour (3,600,000), so a fetch starts. The stored news are
        // bound before this check, so they are shown while the fetch runs.
        long timeGap = System.currentTimeMillis() - PrefUtils.getNewsUpdatedTime(context);
        long oneHour = 1000 * 60 * 60 * 1;
        if (timeGap > oneHour) {
            new getNews().execute();
        }
        return view;
    }

    /**
     * Each call creates a new layout manager and a new NewsRVAdapter, so calling it again after
     * getNews replaces the adapter with one backed by the reloaded list.
     */
    private void setUpRecycler(List<News> newsList) {
        layoutManager = new LinearLayoutManager(context);
        recycler.setLayoutManager(layoutManager);

        rvAdapter = new NewsRVAdapter(context, newsList);
        recycler.setAdapter(rvAdapter);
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
     * Fetches the latest news off the UI thread while a progress dialog is shown; its Integer
     * params are not read.
     */
    private class getNews extends AsyncTask<Integer, Void, Void> {
        ProgressDialog pDialog;
        JSONObject json;
        NewsFeedParser helper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            if(pDialog != null) {
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            long timeStart = System.currentTimeMillis();

            Log.d(LOG_TAG, "Get news started");

            // The request body asks for all columns, at most 40 rows and ordering by "-id".
            String body = "{\"columns\":[\"*\"], \"limit\":40, \"order_by\": \"-id\"}";

            try {
                String response = SearchNewsService.post(AppConstants.URL_NEWS_SELECT, body);
                Log.d(LOG_TAG, "response is " + response);

                newsList = gson.fromJson(response,
                        new TypeToken<List<News>>() {
                        }.getType());

            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
                // Nothing new came: the stored news and the last update time stay as they are.
                return null;
            }
            // An empty body parses to null.
            if (newsList == null) return null;

            // Each item gets a fixed source name and the current time as its date. The matching
            // paragraph-with-nbsp markup in its description is replaced by a space, and the item
            // is saved through News.saveNews so that the later database reload includes it.
            for (News news : newsList) {
                // Setting channel name
                news.setSource("Madhyamam");
                news.setDate(System.currentTimeMillis());
                news.setDescription(news.getDescription().replaceAll("\\n<p>&nbsp;</p>", " "));
                news.saveNews(context);
                Log.d(LOG_TAG, news.getTitle());
            }

            // Update last date that the news were fetched
            if (newsList.size() > 1) {
                // Only a response of two or more items counts as an update. With one item the news
                // is still saved but the timestamp stays old, so the next onCreateView fetches
                // again once an hour has passed.
                PrefUtils.setNewsUpdatedTime(context);
            }

            Log.i(LOG_TAG, "XMLParsing completed in " + ((System.currentTimeMillis() - timeStart) / 1000) + "s");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // This runs on the UI thread after doInBackground, including after its early returns,
            // so the dialog is closed and the list is rebuilt from the database whether or not the
            // fetch succeeded.
            pDialog.dismiss();

            data = new DatabaseHelper(context);

            newsList = data.getAllNews();

            rvAdapter.notifyDataSetChanged();

            setUpRecycler(newsList);
        }
    }
}
