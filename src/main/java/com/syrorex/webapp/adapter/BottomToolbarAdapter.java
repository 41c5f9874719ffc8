/*
 * Binds toolbar entries to square icon views for a RecyclerView. Each icon shows a placeholder
 * drawable, then the image from imgurl loaded through SwingUtils. A tap sends the entry's value as
 * the name extra of a local handle_intent broadcast, the channel the web screen and the side menu
 * also use.
 */
package com.syrorex.webapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;
import com.syrorex.webapp.datamember.DataMembers_Toolbar;

import java.util.List;

/**
 * The bottom toolbar: each item's icon (imgurl); a tap hands the item's value to WebActivity.HandleIntent.
 */
public class BottomToolbarAdapter extends RecyclerView.Adapter<BottomToolbarAdapter.ViewHolder> {
    private final Context context;
    private final List<DataMembers_Toolbar> toolbarItems;

    public BottomToolbarAdapter(Context context, List<DataMembers_Toolbar> toolbarItems) {
        this.context = context;
        this.toolbarItems = toolbarItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        imageView.setPadding(padding, padding, padding, padding);
        // The view is a 54 dp square; at density 2.0 that is 108 px with 24 px padding on each
        // side, leaving 60 px for the icon.
        imageView.setLayoutParams(new RecyclerView.LayoutParams((int) (54 * density), (int) (54 * density)));
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DataMembers_Toolbar item = toolbarItems.get(position);
        // value also serves as the icon's accessibility description.
        holder.imageView.setContentDescription(item.value);
        // The placeholder is set first, replacing any icon a recycled view still holds from its
        // earlier item.
        holder.imageView.setImageResource(R.drawable.toolbar_icon_placeholder);
        SwingUtils.loadImage(holder.imageView, item.imgurl);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("handle_intent").putExtra("name", item.value));
            }
        });
    }

    @Override
    public int getItemCount() {
        return toolbarItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
