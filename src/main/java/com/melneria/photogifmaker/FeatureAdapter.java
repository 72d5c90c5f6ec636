/*
 * Shows a list of FeatureItem entries, each as an icon and a title inflated from list_items. The
 * adapter keeps the caller's list reference, so the list's size and contents at bind time decide
 * what appears. On bind, the holder looks up its icon and text views from the stored root view and
 * fills them from the item at that position.
 */
package com.melneria.photogifmaker;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FeatureAdapter extends RecyclerView.Adapter {

    private ArrayList<FeatureItem> items;

    public FeatureAdapter(ArrayList<FeatureItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFeatureViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int selectedItem) {
        bindFeatureView((FeatureViewHolder)viewHolder,selectedItem);
    }
    public void bindFeatureView(FeatureViewHolder viewHolder, int pos) {
        FeatureItem featureItem = items.get(pos);
        viewHolder.setIcon(featureItem.getIconRes());
        viewHolder.setTitle(featureItem.getTitle());
    }

    public FeatureViewHolder createFeatureViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_items,
                        parent, false);

        return new FeatureViewHolder(view);
    }
    /**
     * Holds the inflated root view; the title and icon fields stay null until setTitle and setIcon
     * first look them up, and each call repeats the lookup.
     */
    public class FeatureViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View view;
        ImageView icon;

        public FeatureViewHolder(View view) {
            super(view);
            this.view=view;
        }

        public void setTitle(String featureName) {
            title = (TextView) view.findViewById(R.id.textView);
            title.setText(featureName);
        }

        public void setIcon(int drawId) {
            icon = (ImageView) view.findViewById(R.id.iconView);
            // The icon is set as the view's background, not its image source; a null theme
            // resolves the drawable without theme attributes.
            Drawable drawable = android.support.v4.content.res.ResourcesCompat.getDrawable(view.getContext()
                    .getResources(), drawId, null);
            icon.setBackgroundDrawable(drawable);
        }
    }
}
