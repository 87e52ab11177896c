/*
 * Feeds a list view in which each row holds two posts side by side. The row count is the number of
 * posts halved and rounded up, and getView turns row r into list indices 2r and 2r+1, hiding the
 * second card when no partner exists. Tapping a card opens PostDetailsActivity with the post as
 * JSON. The blogger image, blogger name and blog title open BloggerDetailActivity. The thumb icon
 * flips the post's favourite flag both in the shared list and in the local database, so rows built
 * later show the new state.
 */
package in.veldero.vayanashala.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class FoldablePostListAdapter extends BaseAdapter {

    /**
     * The caller's list; favourite taps write into these Post objects directly.
     */
    List<Post> items;
    Context context;
    DatabaseHelper data;
    public FoldablePostListAdapter(Context context,List<Post> items){
        this.items=items;
        this.context=context;
        data =new DatabaseHelper(context);
    }

    @Override
    public int getCount() {
        // Rounds the half upward: 5 posts give 2 + 1 = 3 rows, 4 give 2, and 0 give none.
        return items.size()/2+items.size()%2;
    }

    @Override
    public Post getItem(int position) {
        // Takes a list index, not a row index; getView passes it the doubled position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row number serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Row 2 maps to posts 4 and 5; every later use of position in this call is a list index.
        position=position*2;

        Post item =getItem(position);
        // A new row view is inflated on every call, so no view state carries over from an earlier
        // row.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_post_flip, parent, false);

        //FIRST
        ImageView ivThumbnail1 =(ImageView)convertView.findViewById(R.id.ivThumbnail1);

        ImageView ivBlogger1 =(ImageView)convertView.findViewById(R.id.ivBlogger);
        RelativeLayout firstLayout =(RelativeLayout)convertView.findViewById(R.id.layoutFirst);

        Glide.with(context)
                .load(item.getBlogger().getImage())
                .centerCrop()
                .placeholder(R.drawable.placeholder_blogger)
                .crossFade()
                .into(ivBlogger1);

        Glide.with(context)
                .load(item.getImage())
                .placeholder(R.drawable.temp_post_default_blue)
                .fitCenter()
                .crossFade()
                .into(ivThumbnail1);

        TextView tvTitle1 =(TextView)convertView.findViewById(R.id.tvTitle1);
        TextView tvBlogger1 =(TextView)convertView.findViewById(R.id.tvBlogger1);
        TextView tvBlog1 =(TextView)convertView.findViewById(R.id.tvBlog);
        TextView tvDate1 =(TextView)convertView.findViewById(R.id.tvDate1);
        tvBlogger1.setText(item.getBlogger().getBlogger());
        tvBlog1.setText(item.getBlogger().getTitle());
        tvTitle1.setText(getItem(position).getTitle());
        // StringUtils turns the post's creation string into the shown date.
        tvDate1.setText(StringUtils.getDateFromBlogString(getItem(position).getCreatedOn()));

        // Captured as final so the click listeners keep this exact post even after item is
        // reassigned to the second post below.
        final Post firstItem = item;
        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostDetailsActivity.class);
                intent.putExtra(PostDetailsActivity.EXTRA_POST, new Gson().toJson(firstItem));
                context.startActivity(intent);
            }
        });

        ivBlogger1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBloggerDetail(firstItem.getBlogger());
            }
        });

        tvBlogger1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBloggerDetail(firstItem.getBlogger());
            }
        });

        tvBlog1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBloggerDetail(firstItem.getBlogger());
            }
        });

        final ImageView ivFav1 =(ImageView)convertView.findViewById(R.id.ivFav1);
        // The icon is set from the current flag each time the row is built, so a toggle made
        // earlier shows after scrolling back.
        ivFav1.setImageResource(firstItem.isFav() ? R.drawable.ic_thumb_up : R.drawable.ic_thumb_up_grey);
        // The list index the thumb listener writes back to; it points at the same object as
        // firstItem.
        final int firstPosition = position;
        ivFav1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading firstItem and writing items.get(firstPosition) touch the same Post, so
                // each tap flips the flag that the next tap reads.
                if(firstItem.isFav()){
                    ivFav1.setImageResource(R.drawable.ic_thumb_up_grey);
                    items.get(firstPosition).setFav(false);
                    data.markPostFav(firstItem.getPostId(), 0);
                }else{
                    ivFav1.setImageResource(R.drawable.ic_thumb_up);
                    items.get(firstPosition).setFav(true);
                    data.markPostFav(firstItem.getPostId(), 1);
                }

            }
        });

        //SECOND
        RelativeLayout secondLayout =(RelativeLayout)convertView.findViewById(R.id.layoutSecond);

        // With 5 posts, row 2 has position 4, and 4 + 1 >= 5 hides the second card; with an even
        // count the second card always shows.
        if(position+1>=items.size()){
            secondLayout.setVisibility(View.GONE);
        }else {

            // The second card reuses item, and secondItem below freezes it for its listeners.
            item =getItem(position+1);

            ImageView ivThumbnail2 = (ImageView) convertView.findViewById(R.id.ivThumbnail2);
            ImageView ivBlogger2 =(ImageView)convertView.findViewById(R.id.ivBlogger2);

            Glide.with(context)
                    .load(item.getBlogger().getImage())
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_blogger)
                    .crossFade()
                    .into(ivBlogger2);

            Glide.with(context)
                    .load(item.getImage())
                    .placeholder(R.drawable.temp_post_default_blue)
                    .fitCenter()
                    .crossFade()
                    .into(ivThumbnail2);

            TextView tvTitle2 =(TextView)convertView.findViewById(R.id.tvTitle2);
            TextView tvBlogger2 =(TextView)convertView.findViewById(R.id.tvBlogger2);
            TextView tvBlog2 =(TextView)convertView.findViewById(R.id.tvBlog2);
            TextView tvDate2 =(TextView)convertView.findViewById(R.id.tvDate2);

            tvBlogger2.setText(item.getBlogger().getBlogger());
            tvBlog2.setText(item.getBlogger().getTitle());
            tvTitle2.setText(getItem(position+1).getTitle());
            tvDate2.setText(StringUtils.getDateFromBlogString(getItem(position+1).getCreatedOn()));

            final Post secondItem = item;
            secondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostDetailsActivity.class);
                    intent.putExtra(PostDetailsActivity.EXTRA_POST, new Gson().toJson(secondItem));
                    context.startActivity(intent);
                }
            });

            ivBlogger2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBloggerDetail(secondItem.getBlogger());
                }
            });

            tvBlogger2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBloggerDetail(secondItem.getBlogger());
                }
            });

            tvBlog2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBloggerDetail(secondItem.getBlogger());
                }
            });

            final ImageView ivFav2 = (ImageView) convertView.findViewById(R.id.ivFav2);
            ivFav2.setImageResource(secondItem.isFav() ? R.drawable.ic_thumb_up : R.drawable.ic_thumb_up_grey);
            // As with the first card, this index and secondItem refer to the same Post, so the
            // toggle stays consistent.
            final int secondPosition = position+1;
            ivFav2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (secondItem.isFav()) {
                        ivFav2.setImageResource(R.drawable.ic_thumb_up_grey);
                        items.get(secondPosition).setFav(false);
                        data.markPostFav(secondItem.getPostId(), 0);
                    } else {
                        ivFav2.setImageResource(R.drawable.ic_thumb_up);
                        items.get(secondPosition).setFav(true);
                        data.markPostFav(secondItem.getPostId(), 1);
                    }

                }
            });
        }


        return convertView;
    }


    /**
     * Serializes the blog with Gson under EXTRA_BLOG; the detail screen is expected to parse it
     * back.
     */
    private void openBloggerDetail(Blog blog){
        Intent intent =new Intent(context, BloggerDetailActivity.class);
        intent.putExtra(BloggerDetailActivity.EXTRA_BLOG, new Gson().toJson(blog));
        context.startActivity(intent);
    }

}//Class
