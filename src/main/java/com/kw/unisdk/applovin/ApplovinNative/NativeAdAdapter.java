/*
 * Supplies the plain content rows that the ad placer mixes ads into. Each string in the list
 * becomes one row inflated from native_item_row, with the string shown in its textTitle view. The
 * list is kept as given and read at bind and count time, so the row count follows its current
 * size.
 */
package com.kw.unisdk.applovin.ApplovinNative;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kw.unisdk.applovin.R;

import java.util.List;

public class NativeAdAdapter extends RecyclerView.Adapter<NativeAdAdapter.ContentViewHolder> {

    private List<String> items;

    public NativeAdAdapter(List<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.native_item_row, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
        holder.title.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public ContentViewHolder(View view) {
            super(view);
            // The title view is looked up once per holder, so each bind only sets text.
            title = view.findViewById(R.id.textTitle);
        }
    }
}
