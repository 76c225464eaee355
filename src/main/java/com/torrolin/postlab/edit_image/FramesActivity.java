/*
 * Lets the user lay one of thirty frame drawables over the image held in
 * PhotoEditor.currentBitmap, preview the result, compare it with the unframed image, and either
 * commit it or leave without changes. onCreate copies the shared bitmap reference into
 * originalBitmap, which is never redrawn, and wires each frame button to build a fresh composite
 * of that original plus its frame. Because every composite starts from originalBitmap, picking a
 * second frame replaces the first rather than stacking on it. framedBitmap always holds the latest
 * composite, and only the done button writes it back to PhotoEditor.currentBitmap. An ad banner is
 * created when the application is a PostLabApplication, follows the activity's pause, resume and
 * destroy callbacks, and is removed on resume once a subscription is active.
 */
package com.torrolin.postlab.edit_image;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrolin.postlab.PostLabApplication;
import com.torrolin.postlab.R;

import app.image.FontUtils;
import ads.AdBannerHolder;

/**
 * Its fields are shared between onCreate and the anonymous listeners it installs, so the listeners
 * read whatever the fields hold at the moment of each click or touch, not the values seen at
 * registration.
 */
public class FramesActivity extends Activity
{
    /**
     * The contents of the FramesActivity Interface are:
     * 1.findViewById for the UI.
     * 2.Animations at start.
     * 3.Adding Frames to the image.
     * 4.Compare button functionality.
     */

    RelativeLayout headerLayout, contentLayout, footerLayout;
    /**
     * bottomUpAnimation is started on the footer at the end of setup, so the frame strip slides in
     * from below.
     */
    Animation bottomUpAnimation, bottomDownAnimation;
    SharedPreferences preferences;
    /**
     * Each fN button is found by the view id fN, and its listener overlays the drawable of the
     * same name, so button, id and drawable must keep matching numbers.
     */
    Button doneButton, compareButton, frame1Button, frame2Button, frame3Button, frame4Button, frame5Button, frame6Button, frame7Button, frame8Button, frame9Button, frame10Button, frame11Button, frame12Button, frame13Button, frame14Button, frame15Button, frame16Button, frame17Button, frame18Button, frame19Button, frame20Button, frame21Button, frame22Button, frame23Button, frame24Button, frame25Button, frame26Button, frame27Button, frame28Button, frame29Button, frame30Button;
    /**
     * originalBitmap is the editor's image as it was on entry. framedBitmap starts as the very
     * same object and is replaced by a new composite on each frame click, so pressing done before
     * choosing a frame writes the unchanged reference back.
     */
    Bitmap originalBitmap, framedBitmap;
    ImageView imageView;
    TextView headerText;
    Typeface headerTypeface, buttonTypeface;
    /**
     * Stays null when the running Application is not a PostLabApplication; in that case no banner
     * is ever created.
     */
    private PostLabApplication app = null;
    /**
     * Null when there is no app, or after onResume has removed the banner for a subscriber; every
     * lifecycle method checks for null before touching it.
     */
    private AdBannerHolder adController = null;

    /**
     * Returns a new ARGB_8888 bitmap the size of bottom, with top drawn over it; neither input
     * bitmap is drawn into. The layers draw in array order, so index 0 is painted first and the
     * frame lands above the photo, and the alpha channel lets the photo show through the frame's
     * transparent centre. Both layers share one bounds rectangle equal to the canvas, so top is
     * stretched to bottom's size; for example, an 800x800 frame over a 1080x1350 photo is scaled
     * to 1080x1350, and the photo itself is drawn at its own size with no scaling.
     */
    private Bitmap overlayBitmaps(Bitmap bottom, Bitmap top)
    {
        Bitmap bmOverlay = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(bottom);
        layers[1] = new BitmapDrawable(top);

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        Canvas canvas = new Canvas(bmOverlay);
        // A Drawable's bounds are empty until set, so without this call draw would paint nothing
        // and the result would stay fully transparent.
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        return bmOverlay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_frames);

        // The type check keeps the cast from throwing when the activity runs under a different
        // Application class.
        if (getApplication() instanceof PostLabApplication) {
            app = (PostLabApplication) getApplication();
        }
        if (app != null) {
            // The banner is placed in the ad_container view of this layout.
            adController = app.adManager.createBanner((ViewGroup) findViewById(R.id.ad_container));
        }

        headerLayout = (RelativeLayout)findViewById(R.id.header);
        contentLayout = (RelativeLayout)findViewById(R.id.rel);
        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        footerLayout.setVisibility(View.INVISIBLE);

        imageView = (ImageView)findViewById(R.id.image);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        doneButton = (Button)findViewById(R.id.done);
        headerText = (TextView)findViewById(R.id.headertext);
        compareButton = (Button)findViewById(R.id.compare);
        frame1Button = (Button)findViewById(R.id.f1);
        frame2Button = (Button)findViewById(R.id.f2);
        frame3Button = (Button)findViewById(R.id.f3);
        frame4Button = (Button)findViewById(R.id.f4);
        frame5Button = (Button)findViewById(R.id.f5);
        frame6Button = (Button)findViewById(R.id.f6);
        frame7Button = (Button)findViewById(R.id.f7);
        frame8Button = (Button)findViewById(R.id.f8);
        frame9Button = (Button)findViewById(R.id.f9);
        frame10Button = (Button)findViewById(R.id.f10);
        frame11Button = (Button)findViewById(R.id.f11);
        frame12Button = (Button)findViewById(R.id.f12);
        frame13Button = (Button)findViewById(R.id.f13);
        frame14Button = (Button)findViewById(R.id.f14);
        frame15Button = (Button)findViewById(R.id.f15);
        frame16Button = (Button)findViewById(R.id.f16);
        frame17Button = (Button)findViewById(R.id.f17);
        frame18Button = (Button)findViewById(R.id.f18);
        frame19Button = (Button)findViewById(R.id.f19);
        frame20Button = (Button)findViewById(R.id.f20);
        frame21Button = (Button)findViewById(R.id.f21);
        frame22Button = (Button)findViewById(R.id.f22);
        frame23Button = (Button)findViewById(R.id.f23);
        frame24Button = (Button)findViewById(R.id.f24);
        frame25Button = (Button)findViewById(R.id.f25);
        frame26Button = (Button)findViewById(R.id.f26);
        frame27Button = (Button)findViewById(R.id.f27);
        frame28Button = (Button)findViewById(R.id.f28);
        frame29Button = (Button)findViewById(R.id.f29);
        frame30Button = (Button)findViewById(R.id.f30);

        bottomUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        bottomDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

        // The footer was hidden while the views were looked up, and it is now shown and animated
        // upward so that it enters by sliding in.
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.startAnimation(bottomUpAnimation);

        // Only the reference is taken from PhotoEditor's static field. Later composites are new
        // bitmaps, so the shared object is not redrawn unless done assigns a new one.
        originalBitmap = PhotoEditor.currentBitmap;
        framedBitmap = originalBitmap;

        // With no image there is nothing to frame, so the user sees an error toast and the
        // activity closes. Because all listener setup sits in the else branch, none of the buttons
        // are wired in this case.
        if(originalBitmap == null)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_NotImage), Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            // The preview starts as the plain image, matching framedBitmap's initial value.
            imageView.setImageBitmap(originalBitmap);

            //Typefaces
            headerTypeface = FontUtils.getTitleFont(this);
            buttonTypeface = FontUtils.getTypeface(this);
            headerText.setTypeface(headerTypeface);
            compareButton.setTypeface(buttonTypeface);

            // The back button closes the screen without assigning framedBitmap, so any frame
            // picked here is dropped.
            findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

            // The drawable is decoded again on every click and overlaid onto originalBitmap, never
            // onto framedBitmap. The new composite replaces the previous one in framedBitmap and
            // becomes the preview; for example, clicking f1 then f2 yields the photo with only f2
            // on it.
            frame1Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // decodeResource applies the resource's density scaling, but overlayBitmaps
                    // stretches the frame to the photo's size in any case, so the decoded size
                    // does not change the output dimensions.
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f1);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame2Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f2);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame3Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f3);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame4Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f4);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame5Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f5);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame6Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f6);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame7Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f7);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame8Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f8);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame9Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f9);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame10Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f10);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame11Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f11);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame12Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f12);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame13Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f13);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame14Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f14);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame15Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f15);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame16Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f16);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame17Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f17);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame18Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f18);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame19Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f19);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame20Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f20);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame21Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f21);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame22Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f22);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame23Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f23);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame24Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f24);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame25Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f25);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame26Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f26);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame27Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f27);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame28Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f28);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            frame29Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f29);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            // The last of the thirty frame handlers follows the same decode, overlay and preview
            // steps as frame 1.
            frame30Button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.f30);
                    framedBitmap = overlayBitmaps(originalBitmap, top);
                    imageView.setImageBitmap(framedBitmap);
                }
            });

            // Done is the only path that publishes the composite. It hands framedBitmap to
            // PhotoEditor's shared field before finishing, so the editor sees the framed image
            // when it regains focus.
            doneButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PhotoEditor.currentBitmap = framedBitmap;
                    finish();
                }
            });

            // Compare previews the untouched image only while it is held down. ACTION_DOWN shows
            // originalBitmap, and ACTION_UP restores framedBitmap, whichever frame that currently
            // is. Other actions such as ACTION_MOVE leave the preview unchanged.
            compareButton.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imageView.setImageBitmap(originalBitmap);
                            break;
                        case MotionEvent.ACTION_UP:
                            imageView.setImageBitmap(framedBitmap);
                            break;
                    }
                    // Returning true consumes the touch. Without it, the view would not receive
                    // the ACTION_UP that follows ACTION_DOWN, and the framed preview would not
                    // come back.
                    return true;
                }
            });
        }
    }

    /**
     * Releases the banner if one still exists, meaning it was created and not removed for a
     * subscriber.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    /**
     * A subscriber loses the banner the first time the activity resumes with an active
     * subscription. Setting the field to null makes later pause, resume and destroy calls skip it,
     * and no new banner is created in this instance. Without a subscription, the existing banner
     * is resumed instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app != null && app.hasActiveSubscription()) {
            if (adController != null) {
                adController.remove();
                adController = null;
            }
        } else if (adController != null) {
            adController.resume();
        }
    }
}
