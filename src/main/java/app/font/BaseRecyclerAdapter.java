/*
 * Base for RecyclerView adapters that hold a raw List of items and forward each bind to the
 * subclass's bindItem. setItems replaces the whole list and calls notifyDataSetChanged, so every
 * visible row is rebound. Until setItems is called the list is null, getItemCount reports 0 and
 * getItem returns null.
 */
package app.font;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    protected List items;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public Object getItem(int position){
        if (items == null)
            return null;
        return this.items.get(position);
    }

    public abstract void bindItem(@NonNull RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
