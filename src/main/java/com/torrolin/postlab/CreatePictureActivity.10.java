package com.torrolin.postlab;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import app.component.BitmapEffects;
import app.component.StickerView;
import app.component.TemplateItem;
import component.TextPanel;
import app.component.TouchHandler;
import app.font.BackgroundImageAdapter;
import app.font.ColorPickerAdapter;
import app.image.ErrorLogger;
import app.layout.ActionCallback;
import app.layout.PickCallback;
import listener.ActionListener;
import util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextPanel.OnTextSelectedListener, View.OnDragListener, PickCallback, ActionCallback, StickerView.OnTextActionListener, TouchHandler.ImageChangeListener, ActionListener {

    /**
     * Applies a background chosen by type ("bg", "texture" or "color") on a worker thread, then
     * shows the result on the canvas. It writes backgroundBitmap, sourceBitmap and
     * currentTextureName of the activity, so only one such task should run at a time.
     */
    public class ImageApplyTask extends AsyncTask<String, Object, String> {
        String resourceName;
        ImageView target;
        String type;
        int color;
        Bitmap previewBitmap = null;
        private ProgressDialog progressDialog;

        public ImageApplyTask(String n, ImageView iv, String type, int color) {

            this.resourceName = n;
            this.target = iv;
            this.type = type;
            this.color = color;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CreatePictureActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.plzwait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(String... params) {
            if (this.type.equals("bg")) {
                // A chosen background image replaces any texture, so the texture name is cleared.
                currentTextureName = "";
                // Read only the image bounds first to pick a sample size
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inJustDecodeBounds = true;

                byte[] byteArrray = JniUtils.decryptResourceJNI(CreatePictureActivity.this, this.resourceName);
                BitmapFactory.decodeByteArray(byteArrray, 0, byteArrray.length, o2);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The sample size is based on the shorter canvas side. A 1080x1600 canvas gives
                // reqSize 1080.
                int reqSize = (int) (canvasWidth2 < canvasHeight2 ? canvasWidth2 : canvasHeight2);
                options.inSampleSize = BitmapUtils.calculateSampleSize(o2.outWidth, o2.outHeight, reqSize);

                o2.inJustDecodeBounds = false;
                // This stops the decoder from scaling by screen density, so only inSampleSize
                // affects the decoded size.
                options.inScaled = false;

                // options is a fresh instance, so inJustDecodeBounds is false here and real pixels
                // are decoded. For example, a 2000x3000 image with inSampleSize 4 decodes to about
                // 500x750.
                sourceBitmap = BitmapFactory.decodeByteArray(byteArrray, 0, byteArrray.length, options);
                sourceBitmap = cropToSize(sourceBitmap, columnCount, defaultSpacing);
                sourceBitmap = BitmapUtils.scaleBitmap(sourceBitmap, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());

                // With fill type 1 the grayscale image is rescaled to the template's target size,
                // not the canvas size.
                if (canvasSizeHelper.getFillType() == 1) {
                    sourceBitmap = BitmapEffects.toGrayscale(sourceBitmap);
                    sourceBitmap = BitmapUtils.scaleBitmap(sourceBitmap, canvasSizeHelper.getTargetWidth(), canvasSizeHelper.getTargetHeight(), new ErrorLogger());
                }

                backgroundBitmap = drawStickersOnBitmap(sourceBitmap, canvasSizeHelper.getCorner());

            } else if (this.type.equals("texture")) {

                // Texture and color backgrounds reuse the size of the current backgroundBitmap, so
                // a background must already be loaded before these types run.
                backgroundBitmap = BitmapEffects.loadTexture(CreatePictureActivity.this, resourceName, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), alphaSeekBar2);
                backgroundBitmap = drawStickersOnBitmap(backgroundBitmap, canvasSizeHelper.getCorner());

            } else if (this.type.equals("color")) {
                Bitmap b = BitmapUtils.createColorBitmap(this.color, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                if (canvasSizeHelper.getFillType() == 1) {
                    b = BitmapEffects.toGrayscale(b);
                }

                backgroundBitmap = drawStickersOnBitmap(b, canvasSizeHelper.getCorner());

                if (backgroundBitmap != null) {
                    backgroundBitmap = BitmapUtils.scaleBitmap(backgroundBitmap, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());
                }
            }

            if (backgroundBitmap != null) {
                previewBitmap = BitmapEffects.roundCorners(CreatePictureActivity.this, backgroundBitmap, imageCorner);
            }


            // The result is always "yes". onPostExecute detects failure from a null
            // backgroundBitmap instead.
            return "yes";
        }

        protected void onPostExecute(String result) {

            progressDialog.dismiss();
            if (this.type.equals("bg")) {
                extraPanel.setVisibility(View.GONE);
            } else if (this.type.equals("texture")) {
                extraPanel.setVisibility(View.VISIBLE);
            }

            // Without a background there is nothing to edit, so the activity closes after the
            // error toast.
            if (backgroundBitmap == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                backgroundView.setImageBitmap(backgroundBitmap);

                if (previewBitmap != null) {
                    // blurProgress is used as the image alpha, which setImageAlpha takes in the
                    // range 0 to 255.
                    previewImage.setImageAlpha(blurProgress);
                    previewImage.setImageBitmap(previewBitmap);
                }

                canvasLayout2.getLayoutParams().height = backgroundBitmap.getHeight();
                canvasLayout2.getLayoutParams().width = backgroundBitmap.getWidth();

                canvasLayout2.postInvalidate();
                canvasLayout2.requestLayout();

                // Resize the spacers once the canvas has been laid out
                canvasLayout2.post(new Runnable() {
                    @Override
                    public void run() {
                        topSpacer.getLayoutParams().height = canvasArea.getHeight();
                        topSpacer.requestLayout();
                        topSpacer.postInvalidate();

                        // Half the space left over below the bitmap. An area 1600 high with a
                        // bitmap 1080 high gives 260.
                        bottomSpacer.getLayoutParams().height = (canvasArea.getHeight() - backgroundBitmap.getHeight()) / 2;
                        bottomSpacer.requestLayout();
                        bottomSpacer.postInvalidate();

                    }
                });

            }
        }
    }


    /**
     * Loads the template whose id is params[0] and builds its background bitmap according to its
     * kind.
     */
    private class LoadDesignTask extends AsyncTask<String, Object, Boolean> {
        TemplateItem design;
        Bitmap b = null;

        protected void onPreExecute() {
            super.onPreExecute();
        }


        protected Boolean doInBackground(String... params) {
            // This value is never set to false. A failure shows up as a null b, which leads to the
            // error dialog.
            Boolean ok = Boolean.TRUE;
            try {
                int idTemp = Integer.parseInt(params[0]);

                TemplateDatabase tdb = TemplateDatabase.getInstance(CreatePictureActivity.this);
                this.design = tdb.getTemplate(idTemp);

                tdb.close();

                canvasSizeHelper = design;
                blurProgress = design.getBlur();

                // For templates outside the USER category, cached bitmaps are copied into
                // stickerBitmaps by index, in the order of cacheKeys. This needs one key for each
                // index below bitmapCache.size(). The copy must happen before the clear below.
                if (!design.getCategory().equals("USER")) {
                    if (bitmapCache.size() != 0) {
                        for (int i = 0; i < bitmapCache.size(); i++) {
                            stickerBitmaps.put(i, bitmapCache.get(cacheKeys.get(i)));
                        }
                    }
                }

                // Both caches are emptied for every category.
                bitmapCache.clear();
                cacheKeys.clear();


                if (design.getKind().equals("USER_IMAGE")) {

                    // actionType records the background kind: 1 user image, 2 color, 3 texture, 4
                    // background image.
                    actionType = 1;
                    b = BitmapUtils.loadBitmap(design.getValue(), canvasWidth2, canvasHeight2, new ErrorLogger());
                    b = BitmapUtils.scaleBitmap(b, (int) canvasWidth2, (int)canvasHeight2, new ErrorLogger());

                }

                if (design.getKind().equals("COLOR")) {
                    actionType = 2;
                    bgName = design.getValue();

                    bgAdapter.selectItem(bgName);

                    // Only the adapter that matches the kind keeps a selection. The other adapters
                    // are reset with "".
                    leftTool.selectItem("");
                    bgOption.selectItem("");

                    b = BitmapUtils.createColorBitmap(Integer.parseInt(design.getValue()), design.getTargetWidth(), design.getTargetHeight());

                }
                if (design.getKind().equals("TEXTURE")) {

                    actionType = 3;
                    bgName = design.getValue();



                    leftTool.selectItem(bgName);
                    bgAdapter.selectItem("");
                    bgOption.selectItem("");

                    alphaSeekBar2.setProgress(design.getProgress());

                    currentTextureName = design.getValue();

                    if (design.getFillType() == 1) {
                        b = BitmapEffects.loadTexture(CreatePictureActivity.this, design.getValue(), (int)canvasWidth2, (int)canvasWidth2, alphaSeekBar2);
                    } else {
                        b = BitmapEffects.loadTexture(CreatePictureActivity.this, design.getValue(), design.getTargetWidth(), design.getTargetHeight(), alphaSeekBar2);
                    }
                }

                if (design.getKind().equals("BG_IMAGE")) {

                    actionType = 4;
                    bgName = design.getValue();

                    bgOption.selectItem(bgName);
                    bgAdapter.selectItem("");
                    leftTool.selectItem("");


                    // Read only the image bounds first to pick a sample size
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    o2.inJustDecodeBounds = true;

                    byte[] byteArrray = JniUtils.decryptResourceJNI(CreatePictureActivity.this, design.getValue());
                    BitmapFactory.decodeByteArray(byteArrray, 0, byteArrray.length, o2);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int reqSize = (int) (canvasWidth2 < canvasHeight2 ? canvasWidth2 : canvasHeight2);
                    options.inSampleSize = BitmapUtils.calculateSampleSize(o2.outWidth, o2.outHeight, reqSize);

                    o2.inJustDecodeBounds = false;
                    options.inScaled = false;

                    b = BitmapFactory.decodeByteArray(byteArrray, 0, byteArrray.length, options);
                    b = cropToSize(b, columnCount, defaultSpacing);
                    b = BitmapUtils.scaleBitmap(b, (int) canvasWidth2, (int)canvasHeight2, new ErrorLogger());

                    if (design.getFillType() == 1) {
                        b = BitmapEffects.toGrayscale(b);
                        b = BitmapUtils.scaleBitmap(b, design.getTargetWidth(), design.getTargetHeight(), new ErrorLogger());

                    }
                }


            } catch (Exception|Error e) {
                e.printStackTrace();
                ErrorLogger eLogger = new ErrorLogger();
                eLogger.log(e, "Exception");
            }




            return ok;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (design.getKind().equals("TEXTURE")) {
                extraPanel.setVisibility(View.VISIBLE);
            } else {
                extraPanel.setVisibility(View.GONE);
            }

            blurSeekBar.setProgress(blurProgress);

            if (b != null) {
                loadTemplate(b, design);

            } else {
                // The loading dialog is dismissed here only on failure.
                loadingDialog.dismiss();

                showErrorDialog(design);
            }
        }
    }


    private Bitmap backgroundBitmap;
    private Bitmap sourceBitmap;
    ImageView backgroundView;
    ImageView previewImage;
    private RelativeLayout canvasArea;
    private RelativeLayout canvasLayout2;

    RelativeLayout extraPanel;

    View topSpacer;
    View bottomSpacer;

    float canvasWidth2;
    float canvasHeight2;


    RelativeLayout bottomBarLayout;
    RelativeLayout imageLayout;
    RelativeLayout bgImageLayout;
    RelativeLayout toolStrip;

    private RelativeLayout colorLayer;

    private RelativeLayout colorTab;
    private RelativeLayout backgroundTab;

    private RelativeLayout stickerContainer;
    private RelativeLayout canvasContainer;

    private RelativeLayout backgroundPanel;

    private RelativeLayout colorPanel;

    private RelativeLayout cropLayout;
    private RelativeLayout effectPanel;
    private RelativeLayout optionsPanel;

    LinearLayout menuLayout;


    /**
     * bitmapCache is looked up by the entries of cacheKeys. stickerBitmaps is keyed by integer
     * index.
     */
    HashMap bitmapCache = new HashMap<>();
    HashMap stickerBitmaps = new HashMap<>();

    private ArrayList cacheKeys = new ArrayList<>();


    private String bgName = "";
    private String currentTextureName = "";
    private int actionType = 4;
    private TemplateItem canvasSizeHelper = null;

    private int blurProgress = 0;

    /**
     * The corner value passed to roundCorners for the preview bitmap.
     */
    private int imageCorner = 100;

    ColorPickerAdapter bgAdapter;
    BackgroundImageAdapter leftTool;
    BackgroundImageAdapter bgOption;

    ProgressDialog loadingDialog;

    /**
     * Both image decode paths pass these values to cropToSize.
     */
    int columnCount = 3;
    int defaultSpacing = 4;

    private SeekBar alphaSeekBar2;

    private SeekBar blurSeekBar;

    private ActivityResultLauncher galleryLauncher;
    private ActivityResultLauncher cameraLauncher;
    private ActivityResultLauncher pickerLauncher;

    private boolean isModified = false;
    private boolean isLoaded = false;

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This listener must be set only on ImageViews, because of this cast.
            selectedView = (ImageView) view;
            showImageSourceDialog(1);
        }
    };


}
