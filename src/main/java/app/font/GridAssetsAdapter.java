/*
 * Builds a grid of text labels, each drawn in a font loaded from the app's assets. The list holds
 * asset paths, and getView creates a Typeface from the path at that position on every bind. The
 * typeface goes on the cell's TextView, which keeps whatever text the grid_assets layout gives it.
 * Cells are inflated once and their holder is reused through the view tag.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrolin.postlab.R;

import java.util.ArrayList;

public class GridAssetsAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList paths;

    public GridAssetsAdapter(Context context, ArrayList fileNamePaths) {
        this.context = context;
        this.paths = fileNamePaths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridAssetsHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_assets, null);
            holder = new GridAssetsHolder();
            holder.label = convertView.findViewById(R.id.grid_text);
            convertView.setTag(holder);
        } else {
            holder = (GridAssetsHolder)convertView.getTag();
        }
        // Typeface.createFromAsset throws a RuntimeException when the path does not name a font
        // asset it can read.
        holder.label.setTypeface(Typeface.createFromAsset(context.getAssets(), (String) paths.get(position)));
        return convertView;
    }
    public class GridAssetsHolder {
        TextView label;
    }
}
