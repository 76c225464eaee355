package com.torrolin.postlab;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.font.TextBackgroundAdapter;
import app.font.TextGridAdapter;
import app.component.ComponentInfo;
import app.component.ComponentRepository;
import app.component.ComponentView;
import app.component.StickerView;
import app.component.TemplateItem;
import app.component.TouchHandler;
import app.layout.ActionCallback;
import layout.AdHelper;
import layout.StickerCallback;
import listener.ActionListener;
import app.image.ErrorLogger;
import recycler.RecyclerTouchListener;
import util.BitmapUtils;
import util.DisplayUtils;
import util.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uz.shift.colorpicker.LineColorPicker;

public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TouchHandler.OnTextSelectedListener, View.OnDragListener, StickerCallback, ActionCallback, ComponentRepository.OnTextActionListener, StickerView.StickerListener, ActionListener {
    LinearLayout bottomBar;
    RelativeLayout colorOpacityLayout;
    RelativeLayout bottomLayout;
    private Bitmap backgroundBitmap;
    RelativeLayout canvasContainer;
    RelativeLayout stickerLayerE;
    ImageButton closeButton;
    RelativeLayout extraPanel;
    RelativeLayout stickerContainer;
    TextGridAdapter dataHelper;
    Button doneButton;
    RelativeLayout textPanel;
    RelativeLayout imageLayout;
    RelativeLayout bgImageLayout;
    TextBackgroundAdapter controller;
    RelativeLayout stickerTabStub;
    public AdHelper colorTool;
    RelativeLayout bgTab;
    private Animation slideInAnimation2;
    private Animation slideOutAnimation;
    private Animation fadeAnimation;
    private SeekBar alphaSeekBar;
    ProgressDialog loadingDialog;
    private SeekBar borderSeekBar;
    private SeekBar alphaSeekBar2;
    float canvasWidth2;
    private SeekBar blurSeekBar;
    float canvasHeight2;
    private SeekBar shadowSeekBar;
    private SeekBar backgroundAlphaSeekBar;
    View topSpacer;
    View bottomSpacer;
    ScrollView scrollView;
    RelativeLayout canvasLayout;
    private LinearLayout bottomBar2;
    private ActivityResultLauncher cameraLauncher;
    private LinearLayout editLayout;
    private ActivityResultLauncher galleryLauncher;
    private LinearLayout bgPicker;
    private ActivityResultLauncher cameraLauncher2;
    ImageButton stickerButton;
    private boolean isDirty;
    ImageButton textButton;
    ImageButton bgButton;
    ImageButton alignButton;
    String pendingName;
    LinearLayout editLayoutStub;
    Button doneButton2;
    FrameLayout frameContainer;
    private RelativeLayout canvasArea;
    private LineColorPicker textColorPicker;
    private RelativeLayout canvasLayout2;
    private LineColorPicker shadowColorPicker;
    ImageView previewImage;
    LinearLayout fontsPanel;
    private LineColorPicker bgColorPicker;
    LinearLayout colorsPanel;
    private LineColorPicker bgColorPicker2;
    LinearLayout opacityLayout;
    LinearLayout backgroundOptionsPanel;
    LinearLayout alignLayout;
    LinearLayout opacityPanel;
    LinearLayout shadowLayout;
    LinearLayout bgLayout;
    String currentTextValue;
    LinearLayout fontLayout;
    SeekBar progressSeekBar = null;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    HashMap bitmapCache = new HashMap<>();
    HashMap indexBitmapCache = new HashMap<>();
    private ArrayList cacheKeys = new ArrayList<>();
    private String currentTextureName = "";
    private int actionType = 4;
    private TemplateItem canvasSizeHelper = null;
    private int blurProgress = 0; // 0 for no blur
    private int imageCorner = 100;
    private View[] tabViews = new View[5];
    int selectedIndex = -1;
    int backgroundColor = 0;
    int textAlpha = 100;
    ArrayList redoStack = new ArrayList<>();
    float lastTouchX = 0.0F;
    /**
     * A tap on an empty frame's placeholder makes it the selected view before the image source
     * dialog opens.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedView = (ImageView) v;
            showImageSourceDialog(1);
        }
    };
    /**
     * Touching a placed picture only records it as the selection. Touch-up does nothing.
     */
    TouchHandler.OnTextSelectedListener touchCallback = new TouchHandler.OnTextSelectedListener() {
        @Override
        public void onTouchCallback(View v) {
            selectedView = (ImageView) v;
        }

        @Override
        public void onTouchUpCallback(View v) {
        }
    };

    /**
     * canvasWidth2 must be set before this runs, because the texture seekbar's range derives from
     * it.
     */
    private void initViews() {

        frameContainer = findViewById(R.id.lay_container);
        doneButton2 = (Button) findViewById(R.id.btn_layControls);
        doneButton2.setOnClickListener(this);

        canvasArea = findViewById(R.id.lay_touchremove);
        canvasLayout2 = findViewById(R.id.main_rel);
        canvasLayout = findViewById(R.id.txt_stkr_rel);
        stickerLayerE = findViewById(R.id.lay_sticker);
        extraPanel = findViewById(R.id.lay_handletails);


        bottomBar2 = findViewById(R.id.seekbar_container);
        bgPicker = findViewById(R.id.seekbar_handle);
        canvasContainer = findViewById(R.id.container_handle);
        stickerContainer = findViewById(R.id.shape_rel);
        alphaSeekBar2 = findViewById(R.id.seek_tailys);
        alphaSeekBar = (SeekBar) findViewById(R.id.alpha_seekBar);

        backgroundAlphaSeekBar = findViewById(R.id.seekBar3);
        shadowSeekBar = findViewById(R.id.seekBar_shadow);

        borderSeekBar = findViewById(R.id.hue_seekBar);
        topSpacer = findViewById(R.id.scroll_child);
        bottomSpacer = findViewById(R.id.scroll_child1);

        alphaSeekBar.setOnSeekBarChangeListener(this);
        backgroundAlphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        borderSeekBar.setOnSeekBarChangeListener(this);

        bgLayout = findViewById(R.id.lay_dupliText);
        bottomBar = findViewById(R.id.lay_dupliStkr);
        fontLayout = findViewById(R.id.lay_edit);

        bgLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        fontLayout.setOnClickListener(this);

        stickerButton = findViewById(R.id.btn_up_down);
        textButton = findViewById(R.id.btn_up_down1);
        alignButton = findViewById(R.id.btn_UpContainer);
        closeButton = findViewById(R.id.btn_bck1);
        closeButton.setOnClickListener(this);
        bgButton = findViewById(R.id.btn_Up);

        blurSeekBar = findViewById(R.id.seek_blur);
        borderSeekBar.setProgress(1);
        // Blur range is 0..255. It starts at blurProgress, which is 0, meaning no blur.
        blurSeekBar.setMax(255);

        shadowSeekBar.setProgress(0);
        backgroundAlphaSeekBar.setProgress(0);
        blurSeekBar.setProgress(blurProgress);
        blurSeekBar.setOnSeekBarChangeListener(this);


        // Texture seekbar range is 70% of the canvas width, starting halfway. For example, width
        // 1000 gives max 700 and progress 350.
        int maxTail = (int) (canvasWidth2 * .7);
        alphaSeekBar2.setMax(maxTail);
        int midTail = (int) (maxTail * .5);
        alphaSeekBar2.setProgress(midTail);

        alphaSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Empty currentTextureName means no texture has been picked, so dragging only
                // shows a warning.
                if (currentTextureName.equals("")) {
                    Toast.makeText(CreatePictureActivity.this, getResources().getString(R.string.select_tile_warn), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing happens while the thumb moves. The texture is applied once, on release,
                // and only when a texture has been picked.
                if (!currentTextureName.equals("")) {
                    extraPanel.setVisibility(View.VISIBLE);
                    actionType = 3;

                    new ImageApplyTask(currentTextureName, previewImage, "texture", 0).execute(new String[]{""});
                }
            }
        });

        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        canvasArea.setOnClickListener(this);
        canvasLayout2.setOnClickListener(this);
        editLayout = findViewById(R.id.lay_textEdit);
        textPanel = findViewById(R.id.lay_TextMain);
        imageLayout = findViewById(R.id.lay_StkrMain);
        bgImageLayout = findViewById(R.id.lay_SeekbarMain);
        slideInAnimation2 = AnimationUtils.loadAnimation(CreatePictureActivity.this,
                R.anim.slide_up);
        slideOutAnimation = AnimationUtils.loadAnimation(CreatePictureActivity.this,
                R.anim.slide_down);
        fadeAnimation = AnimationUtils.loadAnimation(CreatePictureActivity.this,
                R.anim.slide_down_up);


        progressSeekBar = findViewById(R.id.seekBar2);
        progressSeekBar.setOnSeekBarChangeListener(this);

        textColorPicker = (LineColorPicker) findViewById(R.id.picker);
        shadowColorPicker = (LineColorPicker) findViewById(R.id.picker1);
        bgColorPicker = (LineColorPicker) findViewById(R.id.pickerShadow);
        bgColorPicker2 = (LineColorPicker) findViewById(R.id.pickerBg);

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes the click
            }
        });


        bottomBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes the click
            }
        });
        bgPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes the click
            }
        });
        canvasContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes the click
            }
        });


        fontsPanel = findViewById(R.id.fontsShow);
        colorsPanel = findViewById(R.id.colorShow);
        opacityLayout = findViewById(R.id.sadowShow);
        backgroundOptionsPanel = findViewById(R.id.bgShow);
        alignLayout = findViewById(R.id.controlsShow);

        // Five tabs in this fixed order. The controls tab starts highlighted.
        tabViews[0] = (RelativeLayout) findViewById(R.id.lay_controls);
        tabViews[1] = (RelativeLayout) findViewById(R.id.lay_fonts);
        tabViews[2] = (RelativeLayout) findViewById(R.id.lay_colors);
        tabViews[3] = (RelativeLayout) findViewById(R.id.lay_shadow);
        tabViews[4] = (RelativeLayout) findViewById(R.id.lay_backgnd);

        highlightTab(R.id.lay_controls);
        dataHelper = new TextGridAdapter(this, getResources().getStringArray(R.array.fonts_array));

        GridView gridView = (GridView) findViewById(R.id.font_gridview);

        gridView.setAdapter(this.dataHelper);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String id2 = (String) dataHelper.getItem(position);
                applyTextFont(id2);
                dataHelper.setSelectedIndex(position);
            }
        });
        // fontNames is both the adapter's data and the lookup for clicks by position, so the two
        // must stay the same array.
        controller = new TextBackgroundAdapter(this, fontNames);
        RecyclerView recyclerView = findViewById(R.id.txtBg_recylr);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(controller);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                applyBackgroundDrawable(fontNames[position]);
            }
        }));

        colorOpacityLayout = findViewById(R.id.lay_colorOpacity);
        bottomLayout = findViewById(R.id.lay_controlStkr);
        opacityPanel = findViewById(R.id.lay_colorOacity);
        shadowLayout = findViewById(R.id.controlsShowStkr);
        colorOpacityLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        // The helper is attached to the container, button and canvas before its fragment is shown.
        colorTool = new AdHelper();
        colorTool.attach(frameContainer, doneButton2, canvasLayout);
        showFragment(colorTool);

    }


    /**
     * Opens the gallery at once when image access is held, otherwise asks for it through
     * galleryLauncher.
     */
    private void checkGalleryPermission(Map<String, Boolean> map) {

        PermissionHelper.PermissionType permissionType = PermissionHelper.PermissionType.IMAGE;
        if (PermissionHelper.hasPermission(this, permissionType)) {
            openGallery();
        } else {
            // isDirty is read before it is set, so the first request passes its current value and
            // every later one passes true.
            PermissionHelper.requestPermission(this, getResources().getString(R.string.app_name), isDirty, permissionType, galleryLauncher);
            isDirty = true;
        }
    }


    /**
     * Same flow for the camera, through cameraLauncher.
     */
    private void checkCameraPermission(Map<String, Boolean> map) {

        PermissionHelper.PermissionType permissionType = PermissionHelper.PermissionType.CAMERA;
        if (PermissionHelper.hasPermission(this, permissionType)) {
            openCamera();
        } else {
            PermissionHelper.requestPermission(this, getResources().getString(R.string.app_name), isDirty, permissionType, cameraLauncher);
            isDirty = true;
        }
    }


    /**
     * Same image permission, but on success it renders the bitmap, and it asks through
     * cameraLauncher2.
     */
    private void checkImagePermission(Map<String, Boolean> map) {

        PermissionHelper.PermissionType permissionType = PermissionHelper.PermissionType.IMAGE;
        if (PermissionHelper.hasPermission(this, permissionType)) {
            renderBitmap();
        } else {
            PermissionHelper.requestPermission(this, getResources().getString(R.string.app_name), isDirty, permissionType, cameraLauncher2);
            isDirty = true;
        }
    }


    /**
     * Places one template frame on stickerContainer and fills it with the saved or picked picture,
     * or a camera/gallery placeholder when there is none.
     */
    private void addComponentView(ComponentInfo callback, PostlabDbHelper postlabDbHelper, int index, int total) {
        float x = callback.getX();
        float y = callback.getY();
        float width = callback.getWidth(), height = callback.getHeight();
        // make the frame square, keeping it centered on the longer side
        if (width > height) {
            // For example, x 10, width 200, height 100 becomes x 60, width 100.
            x += (width - height) / 2;
            width = height;
        } else if (height > width) {
            y += (height - width) / 2;
            height = width;
        }

        // Scaling comes after squaring and uses separate factors, so the frame is square on screen
        // only when scaleX equals scaleY. For example, 100x100 with scales 1.5 and 2 becomes
        // 150x200.
        x = x * scaleX;
        y = y * scaleY;
        // The cast truncates toward zero, so the Math.round calls below always receive a whole
        // number.
        width = (int) (width * scaleX);
        height = (int) (height * scaleY);

        // The ComponentInfo passed in is changed in place to the squared, scaled frame, so running
        // it through here a second time would scale it again.
        callback.setX(x);
        callback.setY(y);
        callback.setWidth(Math.round(width));
        callback.setHeight(Math.round(height));

        backgroundBitmap.getWidth();
        backgroundBitmap.getHeight();

        float textureRotation = callback.getRotation();

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        byte[] me = JniUtils.decryptResourceJNI(this, callback.getPath());
        BitmapDrawable maskDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(me, 0, me.length));
        ComponentView componentView = new ComponentView(this, canvasWidth2, canvasHeight2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(width), Math.round(height));
        int lmarg = 0;
        int tmarg = 0;
        float measuredWidth = stickerContainer.getWidth();
        float measuredHeight = stickerContainer.getHeight();
        // A frame larger than the container gets a negative margin equal to the overflow, and the
        // opposite of that margin is added to X and Y below. For example, width 300 in a 250-wide
        // container gives lmarg -50 and setX(x + 50).
        if (width > measuredWidth) {
            lmarg = (int) (measuredWidth - width);
            layoutParams.leftMargin = lmarg;
        }
        if (height > measuredHeight) {
            tmarg = (int) (measuredHeight - height);
            layoutParams.topMargin = tmarg;
        }

        componentView.setLayoutParams(layoutParams);
        componentView.setMask(maskDrawable);
        componentView.setTag(callback.getPath());
        componentView.setOnDragListener(this);
        componentView.setmComponentInfo(callback);
        int pictureHeight = DisplayUtils.dpToPx(this, 50.0F);
        ImageView previewimageView = new ImageView(this);
        FrameLayout.LayoutParams pictureParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pictureParams.gravity = Gravity.CENTER;
        previewimageView.setLayoutParams(pictureParams);
        float x2;
        float y2;
        float scaleX1;

        // Only the first IMAGE component of the template supplies the picture's offset, scale and
        // rotation. With none, no picture is loaded, offsets and scale are 0, and the placeholder
        // is shown.
        ArrayList<ComponentInfo> check = postlabDbHelper.getComponentsByType(callback.getTemplateId(), "IMAGE");
        if (check.size() > 0) {
            ComponentInfo componentInfo = check.get(0);
            x2 = componentInfo.getX();
            y2 = componentInfo.getY();
            float width1 = componentInfo.getWidth(), height1 = componentInfo.getHeight();
            // The picture's rotation is kept in lastTouchX. It is not reset in the else branch
            // below, so it keeps the value from an earlier call.
            lastTouchX = componentInfo.getRotation();
            scaleX1 = componentInfo.getScale();
            // picture of the frame: from its saved path, from an already picked bitmap or from the picked Uri
            try {

                String path = componentInfo.getPath();

                // Picture source in order: decode from the saved path (also for USER templates),
                // else a bitmap already held for this index, else the Uri at redoStack[index].
                // cacheKeys records ids only for the last two cases.
                if (!path.equals("") || canvasSizeHelper.getTemplateType().equals("USER")) {

                    bitmapCache.put(callback.getId(), BitmapUtils.decodeBitmapFromPath(componentInfo.getPath(), 1, new ErrorLogger()));

                } else if (indexBitmapCache.get(index) != null) {

                    bitmapCache.put(callback.getId(), indexBitmapCache.get(index));
                    cacheKeys.add(callback.getId());
                } else {

                    bitmapCache.put(callback.getId(), BitmapUtils.decodeBitmapFromUri(this, (Uri) redoStack.get(index), 1, new ErrorLogger()));
                    cacheKeys.add(callback.getId());
                }

            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                new ErrorLogger().log(e, "Exception");
            }


        } else {
            x2 = 0.0F;
            scaleX1 = 0.0F;
            y2 = 0.0F;
        }


        stickerContainer.addView(componentView);

        componentView.addView(previewimageView);

        componentView.setX(x + (lmarg * -1));
        componentView.setY(y + (tmarg * -1));
        componentView.setRotation(textureRotation);
        componentView.requestLayout();
        componentView.postInvalidate();

        if (this.bitmapCache.containsKey(callback.getId())) {

            previewimageView.setTag(callback.getId());
            previewimageView.setImageBitmap((Bitmap) this.bitmapCache.get(callback.getId()));
            previewimageView.setOnClickListener(null);

            TouchHandler touchHandler = new TouchHandler();
            previewimageView.setOnTouchListener(touchHandler.setDraggable(true).setScalable(true).setCallback(touchCallback).setGestureDetector(createGestureDetector()).setTouchListener(createTouchListener()));
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap cachedBitmap = (Bitmap) bitmapCache.get(callback.getId());
            float[] scaled = BitmapUtils.getScaledSize(cachedBitmap.getWidth(), cachedBitmap.getHeight(), (int) width, (int) height, new ErrorLogger());

            previewimageView.setLayoutParams(layoutParams2);
            previewimageView.getLayoutParams().width = (int) scaled[0];
            previewimageView.getLayoutParams().height = (int) scaled[1];


            float scalingRatio;
            // Takes the larger of the two ratios so the picture covers the whole frame and the
            // overflow is cropped. For example, a 200x200 frame with a 200x100 scaled size gives
            // ratios 1 and 2, so the scale is 2 and the picture shows at 400x200.
            if (width / scaled[0] > height / scaled[1]) {
                scalingRatio = width / scaled[0];
            } else {
                scalingRatio = height / scaled[1];
            }

            // A user template restores the saved offset and rotation and uses one saved scale for
            // both axes. Other templates center the picture instead.
            if (currentTextValue.equals("userTemplate")) {
                previewimageView.setX(x2);
                previewimageView.setY(y2);
                previewimageView.setPivotX(scaled[0] / 2);
                previewimageView.setPivotY(scaled[1] / 2);
                previewimageView.setScaleX(scaleX1);
                previewimageView.setScaleY(scaleX1);
                previewimageView.setRotation(lastTouchX);

            } else {

                // This centers the picture in the frame. For example, frame width 200 and scaled
                // width 100 give X 50. The pivot at the picture's center keeps it centered while
                // it scales.
                previewimageView.setX((int) (width / 2) - (scaled[0] / 2));
                previewimageView.setY((int) (height / 2) - (scaled[1] / 2));
                previewimageView.setPivotX(scaled[0] / 2);
                previewimageView.setPivotY(scaled[1] / 2);
                previewimageView.setScaleX(scalingRatio);
                previewimageView.setScaleY(scalingRatio);
                previewimageView.setRotation(lastTouchX);
            }


        } else {
            // Placeholder is a 50dp square centered in the frame. For example, 100 px at width 200
            // gives X 50. It is turned against the frame's rotation so it shows upright, and a
            // click opens the source choice.
            int add = pictureHeight / 2;
            previewimageView.setLayoutParams(new FrameLayout.LayoutParams(pictureHeight, pictureHeight));
            previewimageView.setImageResource(R.drawable.cam_gal);
            previewimageView.setTag(callback.getId());
            previewimageView.setRotation(-textureRotation);
            previewimageView.setX(width / 2 - (add));
            previewimageView.setY(height / 2 - (add));
            previewimageView.setOnClickListener(imageClickListener);
        }
        if (!currentTextValue.equals("userTemplate")) {

            // After 500 ms, and only for frame rotations of 0, 90, 180 or 360 in either direction,
            // this overrides the picture rotation set above with the negative of the frame
            // rotation. Other angles keep the earlier rotation.
            previewimageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float rotation1 = 0;
                    rotation1 = Math.abs(textureRotation);
                    if (rotation1 == 90 || rotation1 == 180 || rotation1 == 0 || rotation1 == 360) {

                        previewimageView.setRotation(-textureRotation);
                    }
                }
            }, 500);
        }
        // This call must be the last of a batch numbered 0 to total - 1, with loadingDialog
        // already showing. It closes the dialog and empties indexBitmapCache, so later calls take
        // the picture from redoStack instead.
        if (index == total - 1) {
            indexBitmapCache.clear();
            loadingDialog.dismiss();
        }
    }

}
