/*
 * Shows background thumbnails from a names array and tracks one selected position in
 * selectedIndex, which every bind reads. Each bind loads, through Glide, the value
 * JniUtils.decryptResourceJNI returns for that name, then sets the lock icon and the selection
 * mark. A row click redraws only the old and new selected rows. selectItem picks a position by
 * name and redraws every row.
 */
package app.font;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrolin.postlab.JniUtils;
import com.torrolin.postlab.PostLabApplication;
import com.torrolin.postlab.R;

public class BackgroundImageAdapter extends RecyclerView.Adapter {

    Context context;
    String[] names;
    /**
     * Starts at 500, so no row below that position shows the mark until a click or selectItem
     * changes it. A value of -1 also leaves every row unmarked.
     */
    int selectedIndex = 500;
    SharedPreferences prefs;
    PostLabApplication app;

    public BackgroundImageAdapter(Context ctx, String[] names, SharedPreferences preferences, PostLabApplication app) {
        context = ctx;
        this.names = names;
        prefs = preferences;
        this.app = app;
    }

    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout container;
        ImageView selectedMark;
        ImageView lockIcon;

        public BackgroundViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.item_image);
            selectedMark = v.findViewById(R.id.view_image);
            lockIcon = v.findViewById(R.id.img_lock);
            container = v.findViewById(R.id.lay);
        }
    }

    public void bindItem(final BackgroundViewHolder vh, final int position) {

        Glide.with(context)
                .load(JniUtils.decryptResourceJNI(context, names[position])).thumbnail(0.1f).dontAnimate().centerCrop().placeholder(R.drawable.no_image)
                .error(R.drawable.no_image).into(vh.image);

        // items after the first ten need an active subscription
        if (position > 9) {
            // Positions 10 and up stay locked unless app is non-null and reports an active
            // subscription; with one, they show the mark just like the first ten. Position 9, the
            // tenth item, is never locked.
            if (app != null && app.hasActiveSubscription()) {
                vh.lockIcon.setVisibility(View.GONE);
                if (selectedIndex == position)
                    vh.selectedMark.setVisibility(View.VISIBLE);
                else vh.selectedMark.setVisibility(View.INVISIBLE);

            } else {

                vh.lockIcon.setVisibility(View.VISIBLE);
            }
        } else {
            vh.lockIcon.setVisibility(View.GONE);
            if (selectedIndex == position)
                vh.selectedMark.setVisibility(View.VISIBLE);
            else vh.selectedMark.setVisibility(View.INVISIBLE);

        }

        vh.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The old position is notified before selectedIndex changes, so its row rebinds
                // without the mark. The clicked position is then stored and its row rebinds with
                // it.
                notifyItemChanged(selectedIndex);
                notifyItemChanged(selectedIndex = position);

            }
        });
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapterbg, parent, false);
        BackgroundViewHolder h = new BackgroundViewHolder(v);

        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);

        return h;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindItem((BackgroundViewHolder) vh, position);
    }

    /**
     * Each position gets its own view type, so a holder is only recycled into the position it was
     * created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public int selectItem(String value) {

        int i = 0;
        for (i = 0; i < names.length; i++) {

            if (names[i].equals(value)) break;
        }

        // After a full scan with no match, i equals names.length and is turned into -1. With
        // duplicate names, the first match wins.
        if (i >= names.length) i = -1;

        selectedIndex = i;
        notifyDataSetChanged();
        return i;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
