/*
 * Shows a grid of solid color swatches from an array of color strings. Each cell's ImageView gets
 * its background from the string at that position, parsed with Color.parseColor. getItem returns
 * the same parsed int, so a caller reading a selection gets a color value rather than the string.
 * Cells are inflated once and their holder is reused through the view tag.
 */
package app.font;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrolin.postlab.R;

public class ColorAdapter extends BaseAdapter {

    private Context context;
    private final String[] colors;

    public ColorAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int i) {
        // Color.parseColor accepts forms such as "#FF0000", which gives 0xFFFF0000, and throws
        // IllegalArgumentException for a string it cannot parse.
        return Color.parseColor(colors[i]);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.btxt_lst_item, parent, false);
            holder = new ColorHolder();
            holder.colorView = convertView.findViewById(R.id.grid_image);
            convertView.setTag(holder);
        } else {
            holder = (ColorHolder)convertView.getTag();
        }
        holder.colorView.setBackgroundColor(Color.parseColor(colors[position]));
        return convertView;
    }
    public class ColorHolder {
        ImageView colorView;
    }
}
