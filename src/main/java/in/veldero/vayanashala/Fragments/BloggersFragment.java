/*
 * Fills the shared recycler layout with a vertical list of every blog returned by
 * DatabaseHelper.getAllBlogs. The query runs each time the view is created, so the list reflects
 * the database only as of the moment HomeActivity last showed this fragment.
 */
package in.veldero.vayanashala.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veldero.vayanashala.Adapters.BloggerRVAdapter;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.R;

/**
 * Lists the followed blogs from the local database.
 */
public class BloggersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_recycler, container, false);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The blog query runs on the main thread during view creation. The adapter keeps the
        // returned list as it was at that moment.
        recycler.setAdapter(new BloggerRVAdapter(getActivity(), new DatabaseHelper(getActivity()).getAllBlogs()));
        return view;
    }
}
