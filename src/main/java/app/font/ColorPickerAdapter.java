/*
 * Shows color swatches from an array of color strings and lets one be marked as selected. Binding
 * fills each swatch with its parsed color and shows the mark where the position equals
 * selectedIndex. Row clicks and selectItem both update selectedIndex and then redraw. It inflates
 * the same recycler_adapterbg layout as the background adapter.
 */
package app.font;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.postlab.R;

public class ColorPickerAdapter extends RecyclerView.Adapter {

    Context context;
    String[] colors;
    int selectedIndex = 500;


    public ColorPickerAdapter(Context ctx, String[] colors) {
        context = ctx;
        this.colors = colors;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout container;
        ImageView selectedMark;

        public ColorViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.item_image);
            selectedMark = v.findViewById(R.id.view_image);
            container = v.findViewById(R.id.lay);
        }
    }

    public void bindItem(final ColorViewHolder vh, final int position) {

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // entry must be a valid color such as "#FF0000".
        vh.image.setBackgroundColor(Color.parseColor(colors[position]));
        if (selectedIndex == position)
            vh.selectedMark.setVisibility(View.VISIBLE);
        else vh.selectedMark.setVisibility(View.INVISIBLE);
        vh.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Notifying the old position before reassigning lets it rebind unmarked. The new
                // position is then stored and rebinds marked.
                notifyItemChanged(selectedIndex);
                notifyItemChanged(selectedIndex = position);

            }
        });
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapterbg, parent, false);
        ColorViewHolder h = new ColorViewHolder(v);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);

        return h;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindItem((ColorViewHolder) vh, position);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public int selectItem(String value) {

        int i = 0;
        for (i = 0; i < colors.length; i++) {

            // The match is an exact, case-sensitive String.equals, so "#ff0000" will not find
            // "#FF0000". With no match, i ends at colors.length and is stored as -1, so no swatch
            // is marked.
            if (colors[i].equals(value)) break;
        }

        if (i >= colors.length) i = -1;

        selectedIndex = i;
        notifyDataSetChanged();
        return i;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
