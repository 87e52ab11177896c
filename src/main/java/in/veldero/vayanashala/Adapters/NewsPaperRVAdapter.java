/*
 * Fills a RecyclerView with newspaper logos, and each logo opens WebViewActivity at its site. URLs
 * and images are parallel arrays matched by index, and the item count comes from URLs, so images
 * needs at least as many entries.
 */
package in.veldero.vayanashala.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import in.veldero.vayanashala.Activities.WebViewActivity;
import in.veldero.vayanashala.R;

public class NewsPaperRVAdapter extends RecyclerView.Adapter<NewsPaperRVAdapter.ViewHolder> {

    /**
     * Index-aligned with images: entry i is the site opened when logo i is tapped.
     */
    String[] URLs ={
            "http://www.mathrubhumi.com/",
            "http://www.manoramaonline.com/",
            "http://www.madhyamam.com/",
            "http://www.deshabhimani.com/",
            "http://suprabhaatham.com/",
            "http://news.keralakaumudi.com/beta/mobile/",
            "http://www.chandrikadaily.com/",
            "http://www.janmabhumidaily.com/",
            "http://www.kvartha.com/?m=1"
    };

    String[] titles ={
            "മലയാള മനോരമ"
    };

    /**
     * Drawable ids in the same order as URLs.
     */
    int[] images ={
            R.drawable.paper_mathrbhoomi,
            R.drawable.paper_manorama,
            R.drawable.paper_madhyamam,
            R.drawable.paper_dheshabimani,
            R.drawable.paper_suprabham,
            R.drawable.paper_keralakamudhi,
            R.drawable.paper_chandrika,
            R.drawable.paper_janmabumi,
            R.drawable.paper_kvartha
    };

    Context context;
    public NewsPaperRVAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_newspaper, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Glide loads the drawable resource id for this slot into the logo.
        Glide.with(context)
                .load(images[position])
                .into(holder.ivLogo);

        // The bind-time position is captured as final, so each listener opens the URL for the slot
        // it was bound to.
        holder.ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, URLs[position]);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // URLs sets the count, so adding a site needs a matching drawable at the same index.
        return URLs.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLogo;

        public ViewHolder(View itemView) {
            super(itemView);

            ivLogo =(ImageView)itemView.findViewById(R.id.ivLogo);

        }
    }
}
