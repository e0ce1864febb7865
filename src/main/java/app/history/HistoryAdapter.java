/*
 * Displays a list of image paths or URLs as thumbnails and opens a full preview only for members.
 * Callers replace the public items list and call notifyDataSetChanged. onBindViewHolder reads the
 * string at the row's position, ItemHolder loads it through the shared Glide RequestManager, and a
 * click listener checks the SessionHelper created in onCreateViewHolder. Members get an
 * ImagePreviewDialog, while others get a toast and the Premium activity. The context given to the
 * constructor is later cast to Activity and, on a member's click, to AppCompatActivity, so it must
 * be one.
 */
package app.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.preview.ImagePreviewDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.bigprofilephotozoomapp.Activity.Premium;
import com.bigprofilephotozoomapp.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import widget.toast.StyledToast;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callers replace this list as a whole rather than editing it in place, and list order is row
     * order.
     */
    public List<String> items = new ArrayList<>();

    public RequestManager requestManager;
    public Context context;

    public HistoryAdapter(Context context) {
        this.context = context;
        // One RequestManager tied to the given context is reused for every row instead of calling
        // Glide.with on each bind.
        this.requestManager = Glide.with(context);

    }

    /**
     * This stays null until the first holder is created and is replaced with a new instance each
     * time one is; click listeners read the field when clicked, not when bound.
     */
    public SessionHelper helper;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history, viewGroup, false);
            ItemHolder holder = new ItemHolder(view);
            helper = new SessionHelper((Activity) context);

            return holder;

    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemHolder) {

            String imageUrl = items.get(position);

            ((ItemHolder) viewHolder).bindData(requestManager,imageUrl);

            ((ItemHolder) viewHolder).thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership is read at click time, so a change to the stored flag takes
                    // effect without rebinding the row.
                    if (helper.isMember()){

                        ImagePreviewDialog.newInstance(imageUrl,"src",true).show(
                                ((AppCompatActivity) context).getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");

                    }else{
                        StyledToast.info(context, context.getResources().getString(R.string.premiumOlmalisin), Toast.LENGTH_SHORT).show();
                        context.startActivity(new Intent(context,Premium.class));
                    }
                }
            });

        } else {
            ((ProgressHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public ItemHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.profileImage);
            view.findViewById(R.id.itemHistoryLayout);
        }
        /**
         * Cross-fades over 300 ms, caches both the source and the resized image on disk, and shows
         * a copy at half the target size first while the full one loads.
         */
        void bindData(RequestManager requestManager,String imageUrl) {

            try {

                requestManager.load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .thumbnail(0.5f)
                        .into(thumbnail);

            } catch (Exception e) {
                // image load failures are ignored
            }

        }
    }

    public static class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        protected ProgressHolder() {
            super(null);
        }
    }
}
