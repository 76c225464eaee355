package com.torrolin.postlab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.component.ComponentRepository;
import com.torrolin.postlab.app.component.HoldRepeatListener;
import app.component.StickerView;
import app.component.TemplateItem;
import app.component.TouchHandler;
import app.font.BackgroundImageAdapter;
import app.font.ColorPickerAdapter;
import app.font.TemplateListAdapter;
import app.image.ErrorLogger;
import app.image.FontUtils;
import app.layout.ActionCallback;
import app.layout.PickCallback;
import com.torrolin.postlab.edit_image.CropActivity;
import com.torrolin.postlab.utility.ActionListener;
import com.torrolin.postlab.utility.BitmapLoadCallback;
import com.torrolin.postlab.utility.BitmapUtils;
import com.torrolin.postlab.utility.ColorChangeListener;
import com.torrolin.postlab.utility.DisplayUtils;
import com.torrolin.postlab.utility.GuidelineImageView;
import com.torrolin.postlab.utility.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uz.shift.colorpicker.LineColorPicker;

/**
 * Editor screen for a design at a fixed aspect ratio. It hosts the template list, the colour,
 * texture and background lists, the text colour pickers and the nudge buttons.
 */
public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TouchHandler.OnTextSelectedListener, View.OnDragListener, PickCallback, ActionCallback, ComponentRepository.OnTextActionListener, StickerView.StickerListener, ActionListener {
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static Activity sourceActivity;
    /**
     * temparory result data
     */
    public static Bitmap pictureBitmap;
    LinearLayout opacityLayout;
    private Animation slideInAnimation;
    private Animation animationOut;
    Button doneButton;
    RelativeLayout canvasLayout4;
    RelativeLayout canvasLayout3;
    SharedPreferences prefs;
    RelativeLayout backgroundPanel;
    RelativeLayout artTabView;
    ColorPickerAdapter bgAdapter;
    RelativeLayout textTabLayout;
    BackgroundImageAdapter leftTool;
    RelativeLayout bgTab;
    BackgroundImageAdapter bgOption;
    ProgressDialog loadingDialog;
    private Typeface boldTypeface;
    Typeface bodyFont;
    float canvasWidth2;
    private SeekBar shadowSeekBar;
    float canvasHeight2;
    private SeekBar backgroundAlphaSeekBar;
    private BitmapLoadCallback fontLoader;
    private SeekBar alphaSeekBar3;
    private BitmapLoadCallback premiumRewardCallback;
    ScrollView scrollView;
    RelativeLayout containerLayout;
    /**
     * free version text view
     */
    TextView hintText;
    private RelativeLayout canvasLayout;
    SharedPreferences.Editor prefsEditor;
    private ActivityResultLauncher permissionsLauncher;
    /**
     * header
     */
    TextView titleText;
    private LinearLayout colorOptionsLayout;
    private ActivityResultLauncher storagePermissionLauncher;
    private RelativeLayout bottomBarLayout;
    private ActivityResultLauncher cameraPermissionLauncher;
    private RelativeLayout resContainer;
    private RelativeLayout galleryTab;
    private RelativeLayout colorTab;
    private RelativeLayout textureTab;
    LinearLayout toolsLayout;
    GuidelineImageView guidelineView;
    private RelativeLayout backgroundTab;
    LinearLayout shapesLayout;
    String backgroundName;
    private RelativeLayout colorPanel3;
    LinearLayout toolStrip;
    private RelativeLayout cropLayout;
    private RelativeLayout backgroundPanel2;
    boolean isPremium;
    private RelativeLayout colorLayer;
    private LineColorPicker textColorPicker;
    ImageView backgroundImage;
    private RelativeLayout canvasLayout2;
    private LineColorPicker shadowColorPicker;
    ImageView previewImage;
    private LineColorPicker bgColorPicker;
    ImageView selectedView;
    private LineColorPicker bgColorPicker2;
    /**
     * templates list
     */
    private RecyclerView stickerList;
    LinearLayout textToolsLayout;
    private RecyclerView bgTabList;
    private RecyclerView fontList;
    private RecyclerView colorList;
    private TemplateListAdapter adapter;
    String currentTextValue;
    /**
     * Empty until onCreate loads either user templates or SHAPE templates.
     */
    private List<TemplateItem> items = new ArrayList<TemplateItem>();
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    HashMap bitmapCache = new HashMap();
    HashMap tagBitmaps = new HashMap();
    private String bgName = "";
    private String currentTextureName = "";
    private int actionType = 4;
    private int blurProgress = 0;
    private int imageCorner = 100;
    private View activeView = null;
    boolean isEditing = false;
    String bgColorHex = "0";
    int currentTextColor = Color.parseColor("#ffffff");
    int backgroundColorValue = Color.parseColor("#ffffff");
    int columnCount = 3;
    int defaultSpacing = 4;
    int pendingRewardPosition = 0;
    ArrayList redoStack = new ArrayList();
    PostLabApplication appInstance = null;
    /**
     * Records the last touched view. The touch-up callback does nothing.
     */
    TouchHandler.OnTextSelectedListener touchCallback = new TouchHandler.OnTextSelectedListener() {
        @Override
        public void onTouchCallback(View v) {
            // Every touched view must be an ImageView. The last one touched becomes the target of
            // fontLoader.
            selectedView = (ImageView) v;
        }

        @Override
        public void onTouchUpCallback(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_create_picture);

        //get the premium status
        if (getApplication() instanceof PostLabApplication) {
            appInstance = (PostLabApplication) getApplication();
        }


        // Initialize permission launchers
        storagePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> onStoragePermissionResult(permissions)
        );
        permissionsLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> onPermissionsResult(permissions)
        );
        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> onCameraPermissionResult(permissions)
        );


        //set canvas height and width
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager w = getWindowManager();
        w.getDefaultDisplay().getMetrics(dm);
        canvasWidth2 = dm.widthPixels;
        // The usable canvas height is the screen height minus DisplayUtils.toPixels(this, 100.0F).
        // The width is the full screen width.
        canvasHeight2 = dm.heightPixels - DisplayUtils.toPixels(this, 100.0F);
        Bundle bundle = getIntent().getExtras();
        backgroundName = bundle.getString("ratio");
        // The launching intent must carry a "ratio" extra of the form "a:b" with two integers,
        // such as "4:5", giving columnCount 4 and defaultSpacing 5. A missing extra, a missing
        // colon or a non-integer part throws here.
        String[] ratioBits = backgroundName.split(":");
        columnCount = Integer.parseInt(ratioBits[0]);
        defaultSpacing = Integer.parseInt(ratioBits[1]);
        // Called only after both ratio parts have been stored.
        initRatioSize();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //sets boolen of content purchase
        isPremium = appInstance != null && appInstance.hasActiveSubscription();
        Log.i("CreatePictureActivity", "onCreate");
        hintText = (TextView) this.findViewById(R.id.watermark);
        // Subscribers get the watermark hint hidden straight away.
        if (appInstance != null && appInstance.hasActiveSubscription()) {
            hideStatusText();
        }
        // Applied after a bitmap finishes loading. A null bitmap shows the error dialog and
        // changes nothing.
        fontLoader = new BitmapLoadCallback() {
            @Override

            public void onBitmapLoaded(final Bitmap b) {
                // Writes the loaded bitmap into whichever ImageView touchCallback last recorded.
                // The view's tag must be an Integer, because it becomes the cache key. The colour
                // filter and translation are reset so earlier edits don't carry over to the new
                // image.
                if (b != null) {
                    bitmapCache.put((Integer) selectedView.getTag(), b);
                    pictureBitmap = null;
                    selectedView.setColorFilter(0);
                    selectedView.setTranslationX(0);
                    selectedView.setTranslationY(0);
                    selectedView.setImageBitmap(b);
                    selectedView.setOnClickListener(null);
                    // The plain click listener is replaced by a touch handler that allows scaling
                    // and rotation, so the placed image can be moved with gestures.
                    selectedView.setOnTouchListener(new TouchHandler().setScalable(true).setRotatable(true).setTouchCallback(touchCallback).setGestureDetector(createGestureDetector()).setMoveListener(createTouchListener()));
                    // These params first take the raw bitmap size. The fitted width and height
                    // below overwrite them on the same params object. The parent must be a
                    // FrameLayout, because it is cast to one just below.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(b.getWidth(), b.getHeight());
                    selectedView.setLayoutParams(lp);

                    //fit the image into the container
                    FrameLayout parent = ((FrameLayout) selectedView.getParent());
                    int pw = parent.getWidth();
                    int ph = parent.getHeight();
                    float[] fitresult = BitmapUtils.fitBitmapSize(b.getWidth(), b.getHeight(), pw, ph, new ErrorLogger());

                    selectedView.getLayoutParams().width = (int) fitresult[0];
                    selectedView.getLayoutParams().height = (int) fitresult[1];

                    float sx = 1.0f;
                    if (pw / fitresult[0] > ph / fitresult[1]) {
                        // Cover-fit: take the larger of the two ratios so the scaled view fills
                        // the parent in both directions. For example, a 1000x500 parent and a
                        // 500x500 fitted size give ratios 2 and 1, so sx is 2 and the view becomes
                        // 1000x1000, covering the parent and overflowing vertically.
                        sx = pw / fitresult[0];
                    } else sx = ph / fitresult[1];
                    selectedView.setX(pw / 2 - fitresult[0] / 2);
                    selectedView.setY(ph / 2 - fitresult[1] / 2);

                    // The pivot is the centre of the fitted size, so the scale set below grows the
                    // view around its centre and it stays centred in the parent.
                    selectedView.setPivotX(fitresult[0] / 2);
                    selectedView.setPivotY(fitresult[1] / 2);
                    selectedView.setScaleX(sx);
                    selectedView.setScaleY(sx);

                } else {
                    showErrorDialog();
                }
            }

        };

        // Runs after a bitmap is picked for the background. A null bitmap shows the error dialog
        // and skips cropping.
        premiumRewardCallback = new BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {

                if (bitmap != null) {
                    // The bitmap is resized to the canvas only when it is strictly smaller in both
                    // dimensions. If it is equal or larger in either dimension, it is used as is.
                    if (canvasWidth2 > bitmap.getWidth() && canvasHeight2 > bitmap.getHeight()) {
                        pictureBitmap = BitmapUtils.resizeBitmap(bitmap, (int) canvasWidth2, (int) canvasHeight2, new ErrorLogger());
                    } else
                        pictureBitmap = bitmap;

                    // The intent carries no image. pictureBitmap holds it when the crop screen
                    // starts. Request code 9083 marks this crop result.
                    Intent intent = new Intent(CreatePictureActivity.this, CropActivity.class);
                    intent.putExtra("forRatioCrop", true);
                    intent.putExtra("ratio", backgroundName);
                    startActivityForResult(intent, 9083);
                } else {
                    showErrorDialog();
                }
            }
        };

        prefsEditor = prefs.edit();

        //store current activity
        sourceActivity = this;

        //initialize all fonts
        bodyFont = FontUtils.loadBodyTypeface(this);
        boldTypeface = FontUtils.loadBoldTypeface(this);


        //initialize all transition effects and animations
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.scale_anim1);
        // With inScaled false, bitmaps decoded with these options are not rescaled for screen
        // density.
        decodeOptions.inScaled = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Replaces the empty default list. Its size selects which SHAPE templates are listed
            // further down.
            redoStack = extras.getParcelableArrayList("arrayListUri");
        }

        //prepare Scroll view for tab; it consumes all touches so the user cannot scroll it
        scrollView = (ScrollView) findViewById(R.id.lay_scroll);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RelativeLayout.LayoutParams scL = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scL.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(scL);
        scrollView.postInvalidate();
        scrollView.requestLayout();


        //containers for background, frames and resources
        canvasLayout = (RelativeLayout) findViewById(R.id.bg_container);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.frames_container);
        resContainer = (RelativeLayout) findViewById(R.id.res_container);
        ((RelativeLayout) findViewById(R.id.lay_editBottom)).setOnClickListener(this);


        backgroundPanel = (RelativeLayout) findViewById(R.id.lay_frame);
        backgroundPanel.setOnClickListener(this);
        artTabView = (RelativeLayout) findViewById(R.id.lay_art);
        artTabView.setOnClickListener(this);
        textTabLayout = (RelativeLayout) findViewById(R.id.lay_text);
        textTabLayout.setOnClickListener(this);
        bgTab = (RelativeLayout) findViewById(R.id.lay_bg);
        bgTab.setOnClickListener(this);

        //get layout variables of all headers

        galleryTab = (RelativeLayout) findViewById(R.id.tabcamgal);
        colorTab = (RelativeLayout) findViewById(R.id.tabcolor);
        textureTab = (RelativeLayout) findViewById(R.id.tabtexture);
        backgroundTab = (RelativeLayout) findViewById(R.id.tabbg);

        colorPanel3 = (RelativeLayout) findViewById(R.id.color_list_container);
        cropLayout = (RelativeLayout) findViewById(R.id.texture_list_container);
        backgroundPanel2 = (RelativeLayout) findViewById(R.id.bg_list_container);
        colorLayer = (RelativeLayout) findViewById(R.id.camgal_container);

        bgAdapter = new ColorPickerAdapter(CreatePictureActivity.this, presetColors);
        colorList = (RecyclerView) findViewById(R.id.color_listview);
        LinearLayoutManager bgLayoutManager
                = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(bgLayoutManager);
        colorList.setHasFixedSize(true);
        colorList.setAdapter(bgAdapter);
        colorList.addOnItemTouchListener(new RecyclerTouchListener(CreatePictureActivity.this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The colour, texture and background lists are mutually exclusive. Choosing a
                // colour clears the selection in the other two.
                resetBitmaps("remove");
                applyColor(Color.parseColor(presetColors[position]));
                leftTool.selectItem("");
                bgOption.selectItem("");
            }
        }));

        //create texture adapter
        leftTool = new BackgroundImageAdapter(CreatePictureActivity.this, FontUtils.textureNames, prefs, appInstance);
        fontList = (RecyclerView) findViewById(R.id.texture_listview);
        LinearLayoutManager bglm
                = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        fontList.setLayoutManager(bglm);
        fontList.setHasFixedSize(true);
        fontList.setAdapter(leftTool);
        fontList.addOnItemTouchListener(new RecyclerTouchListener(CreatePictureActivity.this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions above 9, from the eleventh item on, need an active subscription.
                // Otherwise the tapped position is remembered and PremiumActivity opens with the
                // reward dialog under request code 1111, and nothing is applied.
                if (position > 9) {
                    if (!(appInstance != null && appInstance.hasActiveSubscription())) {

                        pendingRewardPosition = position;
                        //launch PremiumActivity
                        Intent intent = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.TEXTURE);
                        startActivityForResult(intent, 1111);

                        return;
                    }

                }

                resetBitmaps("remove");
                bgName = FontUtils.textureNames[position];
                // actionType 3 marks texture mode and 4 marks background mode. Only texture mode
                // also records currentTextureName.
                actionType = 3;
                currentTextureName = FontUtils.textureNames[position];
                bgAdapter.selectItem("");
                bgOption.selectItem("");
                // ImageApplyTask is an inner class, so it is created through this instance. Its
                // only execute argument is a placeholder empty string.
                CreatePictureActivity.this.new ImageApplyTask(FontUtils.textureNames[position], previewImage, "texture", 0).execute(new String[]{""});
            }
        }));

        bgOption = new BackgroundImageAdapter(CreatePictureActivity.this, FontUtils.backgroundNames, prefs, appInstance);
        bgTabList = (RecyclerView) findViewById(R.id.bg_listview);
        LinearLayoutManager bgtabl
                = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        bgTabList.setLayoutManager(bgtabl);
        bgTabList.setHasFixedSize(true);
        bgTabList.setAdapter(bgOption);
        bgTabList.addOnItemTouchListener(new RecyclerTouchListener(CreatePictureActivity.this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same gate as the texture list, with the BACKGROUND dialog type.
                if (position > 9) {
                    if (!(appInstance != null && appInstance.hasActiveSubscription())) {

                        pendingRewardPosition = position;
                        //launch PremiumActivity
                        Intent intent = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.BACKGROUND);
                        startActivityForResult(intent, 1111);

                        return;
                    }
                }
                resetBitmaps("remove");
                bgName = FontUtils.backgroundNames[position];
                // Background mode, which is also the initial value of actionType.
                actionType = 4;
                bgAdapter.selectItem("");
                leftTool.selectItem("");
                CreatePictureActivity.this.new ImageApplyTask(FontUtils.backgroundNames[position], previewImage, "bg", 0).execute(new String[]{""});
            }
        }));

        //done button
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);

        backgroundImage = (ImageView) findViewById(R.id.frame);
        previewImage = (ImageView) findViewById(R.id.frame_blur);
        titleText = (TextView) findViewById(R.id.txtheader);
        titleText.setTypeface(bodyFont);
        ((TextView) findViewById(R.id.txt1)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt2)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt3)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt4)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt5)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt6)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt7)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt8)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt9)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt10)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt11)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt12)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt13)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt14)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt15)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt16)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt17)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt18)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt19)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt20)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt21)).setTypeface(boldTypeface);
        ((TextView) findViewById(R.id.txt22)).setTypeface(boldTypeface);
        setupViewPager();


        //update intent variables
        currentTextValue = getIntent().getStringExtra("categoryName");
        // The starting selection index. For "defaultTemplate" it is replaced by the index of the
        // matching template id, and it stays at this value if no item matches.
        int temp = getIntent().getIntExtra("positionTemp", 0);

        PostlabDbHelper helper = PostlabDbHelper.getInstance(getApplicationContext());

        // "categoryName" is required. Without it the screen shows an error and closes. The return
        // stops the rest of setup, which dereferences this value.
        if (currentTextValue == null) {
            Toast.makeText(CreatePictureActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        if (currentTextValue.equals("userTemplate")) {
            items = helper.getTemplatesByTypeDesc("USER");
        } else {
            items = helper.getTemplatesWithComponentCount("SHAPE", redoStack.size());
        }

        // Both queries have already returned their lists, so the helper can be closed here.
        helper.close();

        final int templateId = getIntent().getIntExtra("template_id", 0);
        // Posting defers the load until after the first layout pass. The non-cancelable dialog
        // blocks input until it is dismissed.
        canvasLayout2.post(new Runnable() {
            @Override
            public void run() {

                loadingDialog = new ProgressDialog(CreatePictureActivity.this); //show loading progress
                loadingDialog.setMessage(getResources().getString(R.string.plzwait));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // The template id goes to the task as a string. It is "0" when the intent has no
                // "template_id".
                new LoadDesignTask().execute(templateId + ""); //load the existing template
            }
        });


        adapter = new TemplateListAdapter(this, items); //create adapter for templates
        stickerList = (RecyclerView) findViewById(R.id.design_recyclerview); //template list
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        stickerList.setLayoutManager(horizontalLayoutManagaer);
        stickerList.setHasFixedSize(true);
        stickerList.setAdapter(adapter);


        // The default template is located by id rather than by the passed position.
        if (currentTextValue.equals("defaultTemplate")) {      //if the default template is selected
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getTemplateId() == templateId) {
                    temp = i;
                    break;
                }
            }
        }
        adapter.setSelectedIndex(temp); //selects the choosen template

        stickerList.addOnItemTouchListener(new RecyclerTouchListener(CreatePictureActivity.this, new RecyclerTouchListener.OnItemClickListener() {

            public void onItemClick(View view, int position) {

                // Each tap opens a fresh blocking dialog and clears pictureBitmap before the
                // chosen template loads by its id.
                loadingDialog = new ProgressDialog(CreatePictureActivity.this);
                loadingDialog.setMessage(getResources().getString(R.string.plzwait));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                pictureBitmap = null;
                adapter.setSelectedIndex(position);
                new LoadDesignTask().execute(items.get(position).getTemplateId() + "");
            }
        }));

        // Scrolls the list so the selected template is visible.
        stickerList.scrollToPosition(temp);

        toolsLayout = (LinearLayout) findViewById(R.id.lay_txtleft);
        shapesLayout = (LinearLayout) findViewById(R.id.lay_txtright);
        toolStrip = (LinearLayout) findViewById(R.id.lay_txtcenter);
        toolsLayout.setOnClickListener(this);
        shapesLayout.setOnClickListener(this);
        toolStrip.setOnClickListener(this);

        // Set colours into the color pickers
        int[] colourArray = new int[presetColors.length];
        // Every entry in presetColors must be a colour string that Color.parseColor accepts, or it
        // throws IllegalArgumentException.
        for (int i = 0; i < colourArray.length; i++) {
            colourArray[i] = Color.parseColor(presetColors[i]);
        }

        textColorPicker.setColors(colourArray);
        shadowColorPicker.setColors(colourArray);
        bgColorPicker.setColors(colourArray);
        bgColorPicker2.setColors(colourArray);
        textColorPicker.setSelectedColor(currentTextColor);
        shadowColorPicker.setSelectedColor(backgroundColorValue);
        // Index 5 requires at least six preset colours.
        bgColorPicker.setSelectedColor(colourArray[5]);
        bgColorPicker2.setSelectedColor(colourArray[5]);

        // Colours are read back from the pickers after selection, so the initial styling matches
        // what each picker shows.
        int color = textColorPicker.getColor();
        int color1 = shadowColorPicker.getColor();
        int color2 = bgColorPicker.getColor();
        int color3 = bgColorPicker2.getColor();

        applyTextColor(color);
        applyTextColor(color1);
        applyTextShadow(color2);
        applyBackgroundColor(color3);

        // Create listeners
        ColorChangeListener colorListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                applyTextColor(color);
            }
        };

        ColorChangeListener shadowListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                applyTextShadow(color);
            }
        };

        ColorChangeListener bgColorListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                applyBackgroundColor(color);
            }
        };

        textColorPicker.setOnColorChangedListener(colorListener);
        shadowColorPicker.setOnColorChangedListener(colorListener);
        bgColorPicker.setOnColorChangedListener(shadowListener);
        bgColorPicker2.setOnColorChangedListener(bgColorListener);


        //nudge buttons: UP Down Left Right
        ImageButton leftButton = (ImageButton) findViewById(R.id.btnLeft);
        ImageButton rightButton = (ImageButton) findViewById(R.id.btnRight);
        ImageButton upButton = (ImageButton) findViewById(R.id.btnUp);
        ImageButton downButton = (ImageButton) findViewById(R.id.btnDown);

        ImageButton scaleLeftButton = (ImageButton) findViewById(R.id.btnLeftS);
        ImageButton scaleRightButton = (ImageButton) findViewById(R.id.btnRightS);
        ImageButton scaleUpButton = (ImageButton) findViewById(R.id.btnUpS);
        ImageButton scaleDownButton = (ImageButton) findViewById(R.id.btnDownS);

        guidelineView = (GuidelineImageView) findViewById(R.id.guidelines);

        // Each arrow button repeats its nudge while held. guidelineView is passed to every
        // repeater.
        leftButton.setOnTouchListener(new HoldRepeatListener(200, 100
                , guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nudgeSelected("decX");
            }
        }));      //Left

        rightButton.setOnTouchListener(new HoldRepeatListener(200, 100
                , guidelineView, new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                nudgeSelected("incrX");
            }
        }));   //Right

        upButton.setOnTouchListener(new HoldRepeatListener(200, 100
                , guidelineView, new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                nudgeSelected("decY");
            }
        }));        //UP

        downButton.setOnTouchListener(new HoldRepeatListener(200, 100,
                guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nudgeSelected("incrY");
            }
        }));     //Down

        scaleLeftButton.setOnTouchListener(new HoldRepeatListener(200, 100
                , guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nudgeSelected("decX");
            }
        }));      //Left

        scaleRightButton.setOnTouchListener(new HoldRepeatListener(200, 100
                , guidelineView, new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                nudgeSelected("incrX");
            }
        }));   //Right

        scaleUpButton.setOnTouchListener(new HoldRepeatListener(200, 100
                , guidelineView, new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                nudgeSelected("decY");
            }
        }));        //UP

        scaleDownButton.setOnTouchListener(new HoldRepeatListener(200, 100,
                guidelineView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nudgeSelected("incrY");
            }
        }));     //Down


        RelativeLayout topHeader = (RelativeLayout) findViewById(R.id.header);

        // On each new touch the toolbar resets. Returning false leaves the event unconsumed, so
        // this listener does not claim the gesture.
        canvasLayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()== MotionEvent.ACTION_DOWN) {
                    resetToolbar();

                }
                return false;
            }
        });

        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When either canvasLayout3 or canvasLayout4 is showing, all tab highlights and
                // the selection are cleared before the premium screen opens.
                if (canvasLayout3.getVisibility() == View.VISIBLE
                        || canvasLayout4.getVisibility() == View.VISIBLE) {

                    backgroundPanel.setBackgroundResource(R.drawable.trans);
                    artTabView.setBackgroundResource(R.drawable.trans);
                    textTabLayout.setBackgroundResource(R.drawable.trans);
                    bgTab.setBackgroundResource(R.drawable.trans);
                    scrollToTop();
                    clearSelection();


                }

                //launch PremiumActivity
                Intent intent = new Intent(CreatePictureActivity.this, PremiumActivity.class);
                intent.putExtra("showRewardVideoDialog", true);
                intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.WATERMARK);
                startActivityForResult(intent, 1111);
            }
        });


        // The header click does the same panel reset as the watermark, then always runs
        // resetBitmaps("remove").
        topHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canvasLayout3.getVisibility() == View.VISIBLE
                        || canvasLayout4.getVisibility() == View.VISIBLE) {

                    backgroundPanel.setBackgroundResource(R.drawable.trans);
                    artTabView.setBackgroundResource(R.drawable.trans);
                    textTabLayout.setBackgroundResource(R.drawable.trans);
                    bgTab.setBackgroundResource(R.drawable.trans);
                    scrollToTop();
                    clearSelection();


                }
                resetBitmaps("remove");
            }
        });

    }
}
