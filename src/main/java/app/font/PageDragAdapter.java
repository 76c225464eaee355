/*
 * Feeds a drag-and-drop reorderable list in which each entry is a Pair of a Long id and an editor
 * View. For each row it builds a thumbnail and caption from that view: a cropped snapshot of a
 * StickerView's image, or the text, font and background of a ComponentRepository. It also shows
 * and toggles each view's lock state. After a toggle it hides the color tool or controls panel of
 * the hosting CreatePictureActivity or CreateFrameActivity.
 */
package app.font;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.postlab.CreateFrameActivity;
import com.torrolin.postlab.CreatePictureActivity;
import com.torrolin.postlab.R;
import com.torrolin.postlab.utility.AutoResizeTextView;
import com.woxthebox.draglistview.DragItemAdapter;

import app.component.BitmapEffects;
import app.component.ComponentRepository;
import app.component.StickerView;
import app.image.ErrorLogger;

import java.util.ArrayList;

public class PageDragAdapter extends DragItemAdapter {

    /**
     * These are the layout to inflate, the id of the drag handle inside it, and whether dragging
     * starts on long press. The last two are passed to every PageViewHolder.
     */
    private int layoutRes, dragHandleId;
    private boolean dragEnabled;
    Activity activity;

    public PageDragAdapter(Activity activity, ArrayList<Pair<Long, View>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        layoutRes = layoutId;
        dragHandleId = grabHandleId;
        this.activity = activity;
        dragEnabled = dragOnLongPress;
        setItemList(list);
    }


    @Override
    public long getUniqueItemId(int position) {
        // The Long in the Pair is the row's id, so reordering keeps ids with their views rather
        // than with positions.
        return (long) ((Pair) mItemList.get(position)).first;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindPage((PageViewHolder) holder, position);
    }

    public void bindPage(PageViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        View item = (View) ((Pair) mItemList.get(position)).second;
        try {

            if (item instanceof StickerView) {

                ImageView imageView = (ImageView) ((StickerView) item).getChildAt(0);
                // The first child ImageView is drawn at its on-screen size into a new ARGB_8888
                // bitmap. A width or height of 0 makes createBitmap throw, which ends in the catch
                // below.
                Bitmap b = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                imageView.draw(c);

                float[] matrixValues = new float[9];
                imageView.getImageMatrix().getValues(matrixValues);
                float scaleX = matrixValues[Matrix.MSCALE_X];
                float scaleY = matrixValues[Matrix.MSCALE_Y];

                Drawable d = imageView.getDrawable();
                int origW = d.getIntrinsicWidth();
                int origH = d.getIntrinsicHeight();

                // calcuate the scaled dimensions
                int scaledWidth = Math.round(origW * scaleX);
                int scaledHeight = Math.round(origH * scaleY);
                // The image is taken as centred, because only the matrix scale is read, not its
                // translation. Example: a 400x300 view shows a 200x100 drawable at scale 1.5. The
                // scaled size is 300x150, so the crop starts at (50, 75). A scaled image larger
                // than the view puts the crop outside the bitmap, and createBitmap throws.
                int startX = (b.getWidth() - scaledWidth) / 2;
                int startY = (b.getHeight() - scaledHeight) / 2;


                holder.thumbnail.setImageBitmap(Bitmap.createBitmap(b, startX, startY, scaledWidth, scaledHeight));
                // Copying rotationY makes a mirrored sticker look mirrored in its thumbnail too.
                holder.thumbnail.setRotationY(imageView.getRotationY());
                // The tag holds the row's Pair, which links the thumbnail back to its id and
                // editor view.
                holder.thumbnail.setTag(mItemList.get(position));
                holder.thumbnail.setAlpha(1f);
                holder.caption.setText(" ");

            }

            if (item instanceof ComponentRepository) {

                // The text view is taken from child index 2 of the ComponentRepository. Its text,
                // typeface and color list are copied onto the caption.
                holder.caption.setText(((AutoResizeTextView) ((ComponentRepository) item).getChildAt(2)).getText());
                holder.caption.setTypeface(((AutoResizeTextView) ((ComponentRepository) item).getChildAt(2)).getTypeface());
                holder.caption.setTextColor(((AutoResizeTextView) ((ComponentRepository) item).getChildAt(2)).getTextColors());
                holder.caption.setTextSize(400f);
                holder.caption.setGravity(Gravity.CENTER);
                holder.caption.setMinTextSize(10f);

                // A background color of 0, fully transparent in ARGB, counts as no color. The
                // drawable name is checked next, and "0" there means no drawable.
                if (((ComponentRepository) item).getTextInfo().getBgColor() != 0) {
                    Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    c.drawColor(((ComponentRepository) item).getTextInfo().getBgColor());
                    holder.thumbnail.setImageBitmap(b);
                    // Background alpha is stored from 0 to 255 and scaled to a view alpha from 0
                    // to 1, so 128 gives about 0.5.
                    holder.thumbnail.setAlpha(((ComponentRepository) item).getTextInfo().getBgAlpha() / 255f);
                } else if (!((ComponentRepository) item).getTextInfo().getBgDrawable().equals("0")) {

                    // The drawable is found by name, and getIdentifier returns 0 when the app
                    // package has no drawable of that name. The size passed is 150 by 150,
                    // matching the color bitmap above.
                    holder.thumbnail.setImageBitmap(BitmapEffects.decodeSampledBitmapFromResource(activity, activity.getResources().getIdentifier(((ComponentRepository) item).getTextInfo().getBgDrawable(), "drawable", activity.getPackageName()), 150, 150));
                    holder.thumbnail.setAlpha(((ComponentRepository) item).getTextInfo().getBgAlpha() / 255f);

                } else {
                    // With neither a color nor a drawable, alpha is reset to 1, so a reused row
                    // does not keep the previous item's alpha.
                    holder.thumbnail.setAlpha(1f);
                    holder.thumbnail.setImageResource(R.drawable.trans);
                }

            }

        } catch (Exception | OutOfMemoryError ex) {
            // Thumbnail failures, including OutOfMemoryError from the bitmaps, are logged and
            // swallowed, so the lock icon below still gets set. A reused row drops the previous
            // item's thumbnail, alpha and caption.
            holder.thumbnail.setImageDrawable(null);
            holder.thumbnail.setAlpha(1f);
            holder.caption.setText(" ");
            ex.printStackTrace();
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.log(ex, "Exception");
        }

        // getUnlocked() returning 1 shows the unlock image, and any other value shows the lock
        // image.
        if (item instanceof StickerView) {
            if (((StickerView) item).getUnlocked() == 1) {
                holder.lockIcon.setImageResource(R.drawable.unlock);
            } else {
                holder.lockIcon.setImageResource(R.drawable.lock);
            }
        }
        if (item instanceof ComponentRepository) {

            if (((ComponentRepository) item).getUnlocked() == 1) {
                holder.lockIcon.setImageResource(R.drawable.unlock);
            } else {
                holder.lockIcon.setImageResource(R.drawable.lock);
            }
        }

        holder.lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click reads the current getUnlocked() value. It calls setTouchEnabled with
                // the opposite state, stores the result in touchEnabled and swaps the icon to
                // match.
                if (item instanceof StickerView) {
                    if (((StickerView) item).getUnlocked() == 1) {
                        ((StickerView) item).touchEnabled = ((StickerView) item).setTouchEnabled(false);
                        holder.lockIcon.setImageResource(R.drawable.lock);
                    } else {
                        ((StickerView) item).touchEnabled = ((StickerView) item).setTouchEnabled(true);
                        holder.lockIcon.setImageResource(R.drawable.unlock);
                    }
                }

                if (item instanceof ComponentRepository) {

                    if (((ComponentRepository) item).getUnlocked() == 1) {
                        ((ComponentRepository) item).touchEnabled = ((ComponentRepository) item).setTouchEnabled(false);
                        holder.lockIcon.setImageResource(R.drawable.lock);
                    } else {
                        ((ComponentRepository) item).touchEnabled = ((ComponentRepository) item).setTouchEnabled(true);
                        holder.lockIcon.setImageResource(R.drawable.unlock);
                    }
                }

                // After the toggle, the hosting activity's color tool or controls fragment is
                // hidden, whichever applies.
                if (activity instanceof CreatePictureActivity)
                    ((CreatePictureActivity) activity).colorTool.setVisible(false);

                if (activity instanceof CreateFrameActivity) {

                    ((CreateFrameActivity) activity).controlsFragment.setVisible(false);
                }

            }
        });

    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // bindPage uses image1, auto_fit_edit_text and img_lock from this layout without null
        // checks.
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new PageViewHolder(view);
    }

    /**
     * Non-static so it can pass the adapter's dragHandleId and dragEnabled to
     * DragItemAdapter.ViewHolder.
     */
    class PageViewHolder extends DragItemAdapter.ViewHolder {
        TextView title;
        ImageView thumbnail;
        AutoResizeTextView caption;
        ImageView lockIcon;

        PageViewHolder(final View itemView) {
            super(itemView, dragHandleId, dragEnabled);
            title = itemView.findViewById(android.R.id.text1);
            thumbnail = itemView.findViewById(R.id.image1);
            caption = itemView.findViewById(R.id.auto_fit_edit_text);
            lockIcon = itemView.findViewById(R.id.img_lock);
        }

        @Override
        public void onItemClicked(View view) {
        }

        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }
}
