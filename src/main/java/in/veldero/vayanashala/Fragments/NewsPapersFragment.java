/*
 * Reuses the shared recycler layout as a three-column grid filled by NewsPaperRVAdapter. That
 * adapter is given only a context, so the tiles come from the adapter itself rather than from this
 * fragment.
 */
package in.veldero.vayanashala.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veldero.vayanashala.Adapters.NewsPaperRVAdapter;
import in.veldero.vayanashala.R;

/**
 * Shows the newspaper tiles in a grid.
 */
public class NewsPapersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_recycler, container, false);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        // Three tiles per row. Seven tiles, for example, fill three rows, with one tile alone on
        // the last.
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recycler.setAdapter(new NewsPaperRVAdapter(getActivity()));
        return view;
    }
}
