/*
 * Shows posts stored in the local database, either in a foldable list or in a RecyclerView
 * depending on the flip-view preference, and on creation checks a server for newer posts and
 * blogs. onCreateView loads the posts, finds the views, lets setUpLists pick the display and then
 * calls fetchLatestData in routine mode. FetchLatestData starts only when the network is
 * available. Its background work fetches posts when the last check is more than a day old and
 * blogs when it is more than two days old, unless the mode is "refresh". On completion,
 * refreshViews rereads the posts and rebuilds the adapter for the active display.
 */
package in.veldero.vayanashala.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alexvasilkov.foldablelayout.FoldableListLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.veldero.sharksdk.Network.Connectivity;
import in.veldero.vayanashala.Adapters.FoldablePostListAdapter;
import in.veldero.vayanashala.Adapters.PostRVAdapter;
import in.veldero.vayanashala.Applications.VayanashalaApplication;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.R;
import in.veldero.vayanashala.Utils.PrefUtils;
import in.veldero.vayanashala.Utils.URLConstants;

import java.util.List;

/**
 * Fragment which shows list of posts by reading from local database. Depending on the flip view
 * preference the posts are shown in a foldable list or in a plain list.
 */
public class PostsFragment extends Fragment {

    private static String LOG_TAG = PostsFragment.class.getSimpleName();

    /**
     * vDisplay records whichever list view setUpLists made visible.
     */
    private View view, vDisplay;

    private Context context;

    /**
     * vAdjust is shown only together with the foldable list.
     */
    private View vAdjust;

    private RecyclerView recyclerView;
    private FoldableListLayout foldableListLayout;

    private List<Post> posts;

    private FetchLatestData fetchLatestData;

    private FoldablePostListAdapter adapter;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter rvAdapter;

    DatabaseHelper data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_main, container, false);

        context = getActivity();

        data = new DatabaseHelper(context);

        posts = data.getAllPosts();

        setUpViews(view);

        fetchLatestData("Routine");

        return view;
    }

    private void setUpViews(View view) {

        foldableListLayout = (FoldableListLayout) view.findViewById(R.id.foldable_list);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        vAdjust = view.findViewById(R.id.vAdjust);

        setUpLists();
    }

    /**
     * Leaves exactly one of the two list views visible, with a new adapter over the current posts
     * field; it does not reload from the database.
     */
    public void setUpLists() {

        // List with fold un-foldable layout manager
        if (PrefUtils.isFlipView(context)) {
            recyclerView.setVisibility(View.GONE);
            foldableListLayout.setVisibility(View.VISIBLE);
            vAdjust.setVisibility(View.VISIBLE);

            adapter = new FoldablePostListAdapter(context, posts);
            foldableListLayout.setAdapter(adapter);
            vDisplay = foldableListLayout;

        } else {
            // shows posts as a list
            recyclerView.setVisibility(View.VISIBLE);
            foldableListLayout.setVisibility(View.GONE);
            vAdjust.setVisibility(View.GONE);

            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            rvAdapter = new PostRVAdapter(context, posts);
            recyclerView.setAdapter(rvAdapter);
            vDisplay = recyclerView;
        }
    }
    /**
     * Unlike setUpLists, this reloads posts from the database first. It only swaps the adapter,
     * leaving visibility and the layout manager as setUpLists set them, so it relies on setUpLists
     * having run with the same preference value.
     */
    public void refreshViews() {
        posts = data.getAllPosts();

        if (PrefUtils.isFlipView(context)) {
            // recreate the adapter with the updated posts
            adapter =  new FoldablePostListAdapter(context, posts);
            foldableListLayout.setAdapter(adapter);
        } else {
            // recreate the adapter with the updated posts
            rvAdapter = new PostRVAdapter(context,posts);
            recyclerView.setAdapter(rvAdapter);
        }
    }

    /**
     * The mode string becomes the task's first parameter. Only the exact, case-sensitive value
     * "refresh" bypasses the time checks, so the "Routine" passed from onCreateView follows them.
     * Without a network a toast is shown and no task starts.
     */
    private void fetchLatestData(String mode) {
        if (Connectivity.isNetworkAvailable(context)) {
            fetchLatestData = new FetchLatestData();
            fetchLatestData.execute(mode);
        } else {
            Toast.makeText(context,"Connect to internet to fetch latest posts",Toast.LENGTH_LONG).show();
        }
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
     * Checking the server for latest post and blog updates
     */
    private class FetchLatestData extends AsyncTask<String, Void, Void> {

        ProgressDialog pDialog;
        Blog[] blogs;
        boolean isOK = false;

        /**
         * The time fields are computed when the task object is created, just before execute, and
         * stay fixed for the run.
         */
        long currentTime = System.currentTimeMillis();

        /**
         * oneDay is 86,400,000 ms and twoDay is 172,800,000 ms, both within int range.
         */
        int oneDay = (1000 * 60 * 60 * 24);
        int twoDay = (1000 * 60 * 60 * 24 * 2);

        // Posts are checked once a day, blogs once in two days
        long yesterday =  currentTime - oneDay;
        /**
         * A blog update time before this cutoff means the last blog check is more than two days
         * old.
         */
        long ereyesterday =  currentTime - twoDay;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Refreshing app data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {

            // Check for updates by using stored time values, unless a refresh is requested
            if (PrefUtils.getPostLastUpdatedTime(context) < yesterday || params[0].equals("refresh")) {
                Post.getPostsFromURL(context, URLConstants.POST_REFRESH + PrefUtils.getPostLatestTime(context));
            }
            // blogs stays null when this check is skipped.
            if (PrefUtils.getBlogLastUpdatedTime(context) < ereyesterday || params[0].equals("refresh")) {
                blogs = Blog.getBlogsFromURL(context, URLConstants.BLOG_REFRESH + PrefUtils.getBlogLatestTime(context));
            }
            // isOK becomes true when blogs were fetched or when the fragment's posts list is
            // non-null.
            if (blogs != null || posts != null) {
                isOK = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is closed before the views are touched, and refreshViews runs only when
            // isOK is set.
            pDialog.cancel();
            if(isOK) {
                refreshViews();
            }
        }
    }
}
