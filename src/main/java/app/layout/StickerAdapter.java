/*
 * Supplies the cells of a sticker grid, one per entry of the path array, loading each image into a
 * square thumbnail with Glide. Cells from the tenth onward show a lock overlay unless the
 * application reports an active subscription. getView reuses cells through a ViewHolder kept in
 * the view tag, so the lookups by id run only when a cell is first inflated.
 */
package app.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torrolin.postlab.JniUtils;
import com.torrolin.postlab.PostLabApplication;
import com.torrolin.postlab.R;
import com.torrolin.postlab.utility.CustomSquareFrameLayout;
import com.torrolin.postlab.utility.CustomSquareImageView;

public class StickerAdapter extends BaseAdapter {
    String[] paths;
    SharedPreferences prefs;
    private Context context;
    LayoutInflater inflater;
    private PostLabApplication app = null;

    public StickerAdapter(Context context,
                          SharedPreferences prefs, String[] paths, PostLabApplication app) {
        this.context = context;
        this.paths = paths;
        this.prefs = prefs;
        inflater = LayoutInflater.from(context);
        this.app = app;
    }

    /**
     * Glide loads whatever JniUtils.decryptResourceJNI returns for the path, first as a 10%
     * thumbnail, cropped to fill the square. The no_image drawable shows while loading and on
     * failure, and animation is off so recycled cells switch images without a fade.
     */
    void loadImage(final String path, final ImageView target) {

         RequestBuilder requestBuilder = Glide
                .with(context)
                .load(JniUtils.decryptResourceJNI(context, path)).thumbnail(0.1f).dontAnimate();
        ((RequestBuilder) requestBuilder.centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image))

                .into(target);
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is a reused view, create a new one if null is passed
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_snap, null);
            viewHolder = new ViewHolder();
            viewHolder.root = convertView.findViewById(R.id.root);
            viewHolder.thumbnail = convertView.findViewById(R.id.thumbnail_image);
            viewHolder.lock = convertView.findViewById(R.id.img_lock);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The image is requested on every bind, including for reused cells, so a recycled cell
        // always shows the image for its new path.
        loadImage(paths[position], viewHolder.thumbnail);
        // Positions 0 to 8 are always unlocked; from 9 on, the lock shows unless app is non-null
        // and has an active subscription. Every branch sets the visibility because a recycled cell
        // may still carry the lock state of its previous position.
        if(position > 8 ) {
            if(app != null && app.hasActiveSubscription()){
                viewHolder.lock.setVisibility(View.GONE);
            }else{
                viewHolder.lock.setVisibility(View.VISIBLE);
            }
        }else{
            viewHolder.lock.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the child views found once per inflated cell; it is stored in the cell's tag and read
     * back when the cell is reused.
     */
    public class ViewHolder {
        CustomSquareFrameLayout root;
        CustomSquareImageView thumbnail;
        ImageView lock;
    }
}
