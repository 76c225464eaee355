/*
 * Displays drawable resources, chosen by name, as 150x150 center-cropped thumbnails in a grid. The
 * constructor keeps the array of names. getView looks up each name's resource id at bind time and
 * loads it through Glide with disk and memory caching turned off. Inflated cells are reused
 * through a DrawableHolder kept in the view tag.
 */
package app.font;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrolin.postlab.R;

public class DrawableAdapter extends BaseAdapter {

    private Context context;
    private final String[] names;

    public DrawableAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.length;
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
        DrawableHolder drawableHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.btxt_lst_item, parent,
                    false);
            drawableHolder = new DrawableHolder();
            drawableHolder.image = convertView
                    .findViewById(R.id.grid_image);
            convertView.setTag(drawableHolder);
        } else {
            drawableHolder = (DrawableHolder) convertView.getTag();
        }
        // getIdentifier searches the drawable type of the app's own package and returns 0 when no
        // drawable has that name. The lookup is repeated on every bind rather than stored.
        int resId = context.getResources().getIdentifier( names[position], "drawable", context.getPackageName());
        Glide.with(context).load(resId).thumbnail(0.6f).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().override(150, 150).centerCrop()
                .placeholder(R.drawable.no_image).error(R.drawable.no_image).into(drawableHolder.image);

        return convertView;
    }

    public class DrawableHolder {
        ImageView image;
    }
}
