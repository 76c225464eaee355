/*
 * Shows template thumbnails in a grid, with every cell's image height forced to thumbnailSize
 * pixels. Each item is a TemplateItem whose thumb string picks the source. Strings starting with
 * "t" are looked up as drawable names in the app package, and anything else is parsed as a Uri and
 * loaded by its string form. Both paths go through Glide with no_image as the error image. Cells
 * are inflated once and their holder is kept in the view tag.
 */
package app.font;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrolin.postlab.R;

import app.component.TemplateItem;

import java.util.ArrayList;

public class GalleryThumbnailAdapter extends ArrayAdapter {

    int thumbnailSize;
    Context context;
    ArrayList items;

    public GalleryThumbnailAdapter(Context context, ArrayList items, int thumbnailSize) {
        super(context, 0, items);
        this.context = context;
        this.thumbnailSize = thumbnailSize;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryThumbnailHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
            holder = new GalleryThumbnailHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GalleryThumbnailHolder)convertView.getTag();
        }
        // This is applied on every bind, so new and recycled cells both end up thumbnailSize
        // pixels tall; the width is left to the layout.
        holder.thumbnail.getLayoutParams().height = thumbnailSize;


        // Paths starting with "t" are drawable resource names, the rest are image URIs
        if(String.valueOf(((TemplateItem)items.get(position)).getThumbUri().charAt(0)).equals("t")){
            int resId = context.getResources().getIdentifier( ((TemplateItem)items.get(position)).getThumbUri(), "drawable", context.getPackageName());

            Glide.with(context).load(resId).
                    error(R.drawable.no_image).
                    into(holder.thumbnail);

        }else{
            Uri path = Uri.parse(((TemplateItem)items.get(position)).getThumbUri());
            // thumbnail(0.1f) first shows a copy at a tenth of the size while the full image
            // loads, and dontAnimate turns off the transition.
            Glide.with(context).load(path.toString()).thumbnail(0.1f).dontAnimate().
                    error(R.drawable.no_image).into(holder.thumbnail);
        }


        return convertView;
    }

    public class GalleryThumbnailHolder {
        ImageView thumbnail;

        public GalleryThumbnailHolder(View v) {
            thumbnail = v.findViewById(R.id.thumbnail_image);

        }
    }

}
