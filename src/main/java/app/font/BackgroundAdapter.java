/*
 * Supplies grid cells for an array of background resource paths, each shown as a 150x150
 * center-cropped thumbnail. getView inflates a cell once and keeps its ImageView in a
 * BackgroundHolder stored as the view tag. On every bind it passes the path at that position to
 * loadEncryptedImage. That method gets the image bytes from JniUtils.decryptResourceJNI and hands
 * them to Glide. The item count is the length of the path array given to the constructor.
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
import com.torrolin.postlab.JniUtils;
import com.torrolin.postlab.R;

public class BackgroundAdapter extends BaseAdapter {

    private Context context;
    private final String[] paths;

    public BackgroundAdapter(Context context, String[] names) {
        this.context = context;
        this.paths = names;
    }


    /**
     * Glide skips both disk and memory caching, so each call loads straight from the bytes just
     * returned. no_image is shown while loading and when the load fails.
     */
    void loadEncryptedImage(String path,ImageView imageView){
        byte[] imageBytes = JniUtils.decryptResourceJNI(context, path);
        Glide.with(context).load(imageBytes).thumbnail(0.6f).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().override(150, 150).centerCrop()
                .placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imageView);
    }


    @Override
    public int getCount() {
        return paths.length;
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
        BackgroundHolder backgroundHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.bg_lst_item, parent,
                    false);
            backgroundHolder = new BackgroundHolder();
            backgroundHolder.image = convertView
                    .findViewById(R.id.grid_image);
            // Keeping the holder as the tag lets recycled cells in the else branch skip
            // findViewById.
            convertView.setTag(backgroundHolder);
        } else {
            backgroundHolder = (BackgroundHolder) convertView.getTag();
        }
        loadEncryptedImage(paths[position],backgroundHolder.image);
        return convertView;
    }

    public class BackgroundHolder {
        ImageView image;
    }
}
