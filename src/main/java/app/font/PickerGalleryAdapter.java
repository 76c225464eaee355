/*
 * Fills the image picker's gallery grid from a list of Uris, showing each photo's thumbnail, a
 * selection marker and its pixel and file size. The context must be an ImagePickerActivity,
 * because each bind asks it whether the Uri is selected. A recycled holder reloads its thumbnail
 * only when it last showed a different Uri. The size line reads the file's bounds and length
 * directly from the Uri's path. Any failure there is printed and passed to ErrorLogger without
 * stopping the bind.
 */
package app.font;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.image.ErrorLogger;

import com.bumptech.glide.Glide;
import com.torrolin.postlab.ImagePickerActivity;
import com.torrolin.postlab.R;
import com.torrolin.postlab.utility.CustomSquareFrameLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class PickerGalleryAdapter extends ArrayAdapter {

    Context context;

    public PickerGalleryAdapter(Context context, List items) {
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PickerGalleryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
            holder = new PickerGalleryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PickerGalleryHolder) convertView.getTag();
        }

        Uri path = (Uri) getItem(position);
        boolean selected = ((ImagePickerActivity) context).isPhotoSelected(path);
        View view = holder.root;
        // Only a FrameLayout root can carry a foreground here. Passing null clears the marker left
        // on a recycled cell that showed a selected photo.
        if (view instanceof FrameLayout) {
            ((FrameLayout) view).setForeground(selected ? ResourcesCompat.getDrawable(context.getResources(), R.drawable.selected, null) : null);
        }

        // Reload the thumbnail only when the holder shows a different image
        if (holder.lastUri == null || !holder.lastUri.equals(path)) {
            Glide.with(context).load(path.toString()).thumbnail(0.1f).dontAnimate().centerCrop()
                    .placeholder(R.drawable.place_holder_gallery)
                    .error(R.drawable.no_image)
                    .into(holder.thumbnail);
            // Remembering the Uri means that rebinding the same photo, for example to refresh its
            // selection marker, does not restart the Glide load.
            holder.lastUri = path;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels. If the file cannot be decoded, both are set to -1.
            options.inJustDecodeBounds = true;
            File file = new File(path.getPath().toString());
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            long filesize = file.length();
            // The thresholds are binary. A 2,621,440-byte file reads like "4000*3000px (~2.5MB)",
            // and a 51,200-byte file shows "~50KB". A file of 1,024 bytes or less shows only its
            // dimensions. The "##.##" pattern keeps at most two decimals.
            if (filesize > (1024 * 1024)) {
                DecimalFormat df = new DecimalFormat("##.##");
                holder.sizeText.setText(imageWidth + "*" + imageHeight + "px (~" + df.format((float) (filesize) / (float) (1024 * 1024)) + "MB)");
            } else if (filesize > (1024)) {
                DecimalFormat df = new DecimalFormat("##.##");
                holder.sizeText.setText(imageWidth + "*" + imageHeight + "px (~" + df.format((float) (filesize) / (float) (1024)) + "KB)");
            } else {
                holder.sizeText.setText(imageWidth + "*" + imageHeight + "px");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.log(e, "Exception");
        }

        return convertView;
    }

    class PickerGalleryHolder {
        ImageView thumbnail;
        CustomSquareFrameLayout root;
        Uri lastUri;
        TextView sizeText;

        public PickerGalleryHolder(View v) {
            root = v.findViewById(R.id.root);
            thumbnail = v.findViewById(R.id.thumbnail_image);
            sizeText = v.findViewById(R.id.txt_Size);
        }
    }
}
