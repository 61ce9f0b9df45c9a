/*
 * Fills a RecyclerView with one icon tile per MethodModel in the list it is given, inflating
 * group_browse_item for each row. Binding crops the model's drawable into the tile and sets a
 * click handler that passes the model's URL back to the BrowseView. The adapter only displays rows
 * and forwards taps; the host view decides where a tap leads.
 */
package com.ali.nooreddine.videodownloader.browse;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ali.nooreddine.videodownloader.R;

import java.util.List;

public class BrowseAdapter extends RecyclerView.Adapter<BrowseAdapter.ViewHolder> {

    private List<MethodModel> methodModels;
    private Context context;
    private BrowseView view;

    public BrowseAdapter(List<MethodModel> methodModels, BrowseView view, Context context) {
        this.methodModels = methodModels;
        this.view = view;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_browse_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MethodModel model = methodModels.get(position);
        // A null entry still counts in getItemCount, so its row appears but gets no icon and no
        // click listener.
        if (model != null) {
            holder.browse_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.browse_icon.setImageDrawable(ContextCompat.getDrawable(context, model.getIcon()));
            // The lambda captures this row's model, so each tile reports its own URL.
            holder.itemView.setOnClickListener(v -> view.onItemClick(model.getUrl()));
        }
    }

    @Override
    public int getItemCount() {
        return methodModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView browse_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            browse_icon = itemView.findViewById(R.id.browse_icon);
        }
    }
}
