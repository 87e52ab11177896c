/*
 * Binds each post in a list to a card showing blogger name, title, thumbnail, blogger image and a
 * formatted date. Tapping the card opens PostDetailsActivity with the post as Gson JSON. Tapping
 * the blogger image or name opens BloggerDetailActivity with the post's blog as JSON.
 */
package in.veldero.vayanashala.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import in.veldero.sharksdk.Utils.StringUtils;
import in.veldero.vayanashala.Activities.BloggerDetailActivity;
import in.veldero.vayanashala.Activities.PostDetailsActivity;
import in.veldero.vayanashala.Helpers.DatabaseHelper;
import in.veldero.vayanashala.Objects.Blog;
import in.veldero.vayanashala.Objects.Post;
import in.veldero.vayanashala.R;

import java.util.List;

public class PostRVAdapter  extends RecyclerView.Adapter<PostRVAdapter.ViewHolder>{

    Context context;
    /**
     * The caller's list; the item count and each bind read it directly.
     */
    List<Post> posts;
    DatabaseHelper data;
    public PostRVAdapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
        data=new DatabaseHelper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post_temp_2, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Final so the click listeners created during this bind use this post, even after the
        // holder is rebound to another position.
        final Post post =posts.get(position);

        holder.tvBlogger.setText(post.getBlogger().getBlogger());
        holder.tvTitle.setText(post.getTitle());
        // Glide shows the placeholder until the thumbnail arrives, then cross-fades it in.
        Glide.with(context)
                .load(post.getImage())
                .placeholder(R.drawable.temp_post_default_blue)
                .fitCenter()
                .crossFade()
                .into(holder.ivThumbnail);
        Glide.with(context)
                .load(post.getBlogger().getImage())
                .fitCenter()
                .placeholder(R.drawable.placeholder_blogger)
                .crossFade()
                .into(holder.ivBlogger);
        // StringUtils turns the post's creation string into the shown date.
        holder.tvDate.setText(StringUtils.getDateFromBlogString(post.getCreatedOn()));

        // The whole card opens the post, while the blogger views below have their own listeners
        // and open the blogger instead.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostDetailsActivity.class);
                intent.putExtra(PostDetailsActivity.EXTRA_POST, new Gson().toJson(post));
                context.startActivity(intent);
            }
        });

        holder.ivBlogger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBloggerDetail(post.getBlogger());
            }
        });
        holder.tvBlogger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBloggerDetail(post.getBlogger());
            }
        });

    }

    /**
     * Serializes the blog with Gson under EXTRA_BLOG for BloggerDetailActivity.
     */
    private void openBloggerDetail(Blog blog){
        Intent intent =new Intent(context, BloggerDetailActivity.class);
        intent.putExtra(BloggerDetailActivity.EXTRA_BLOG, new Gson().toJson(blog));
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // One card per post, so an empty list shows no cards.
        return posts.size();
    }

    /**
     * Looks up the five child views once per inflated card, so rebinding only sets their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvBlogger, tvTitle, tvDate;
        ImageView ivBlogger, ivThumbnail;

        public ViewHolder(View itemView) {
            super(itemView);

            tvBlogger =(TextView)itemView.findViewById(R.id.tvBlogger);
            tvTitle =(TextView)itemView.findViewById(R.id.tvTitle);
            tvDate =(TextView)itemView.findViewById(R.id.tvDate);
            ivBlogger =(ImageView)itemView.findViewById(R.id.ivBlogger);
            ivThumbnail =(ImageView)itemView.findViewById(R.id.ivThumbnail);

        }
    }
}
