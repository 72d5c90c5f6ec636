/*
 * Shows one cell per entry of an int array of drawable resource ids, loading each into its cell's
 * image view with Glide. The array reference is kept as given, so its length is the item count and
 * its order the display order.
 */
package com.melneria.photogifmaker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class FilterAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private int[] icons;
    FilterAdapter(Context context, int[] icons) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.icons=icons;
    }
    @Override
    public int getItemCount() {
        return icons.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int selectedItem) {
        bindFilterView((FilterViewHolder)viewHolder,selectedItem);
    }
    public void bindFilterView(FilterViewHolder viewHolder, int pos) {

        // Glide loads the resource against the constructor's context; pos indexes icons directly,
        // so it must be below icons.length.
        Glide.with(context).load(icons[pos]).into(viewHolder.thumbnail);
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View v = inflater.inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(v);
    }
    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        public FilterViewHolder(View view) {
            super(view);
            thumbnail = (ImageView)view.findViewById(R.id.item_filterView);
        }
    }

}
