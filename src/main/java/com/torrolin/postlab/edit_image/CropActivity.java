/*
 * Lets the user crop a bitmap handed over through static fields, then writes the cropped result
 * back to the same field and finishes with RESULT_OK. In onCreate, the intent's forRatioCrop flag
 * chooses the mode: a ratio crop reads CreatePictureActivity.pictureBitmap and locks the ratio
 * given in the intent, while a free crop reads PhotoEditor.currentBitmap and shows a footer of
 * preset ratio buttons. The done listener reads that same flag to choose where the result goes.
 * The lifecycle overrides pause, resume, destroy or remove the ad banner, which is dropped once a
 * subscription is active.
 */
package com.torrolin.postlab.edit_image;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.image.ErrorLogger;
import app.image.FontUtils;

import com.torrolin.postlab.CreatePictureActivity;
import com.torrolin.postlab.PostLabApplication;
import com.torrolin.postlab.R;
import com.edmodo.cropper.CropImageView;

import ads.AdBannerHolder;

/**
 * The CropActivity class is responsible to simplify crop image 
 */

public class CropActivity extends Activity {

	Typeface headerTypeface, buttonTypeface;	
	Button doneButton,customButton,squareButton,ratioButton1,ratioButton2,ratioButton3,ratioButton4;	
	Button ratioButton5,ratioButton6,ratioButton7,ratioButton8,ratioButton9,ratioButton10,ratioButton11;
	Button ratioButton12,ratioButton13,ratioButton14,ratioButton15;
	RelativeLayout headerLayout,contentLayout,footerLayout;
	SharedPreferences preferences;
	CropImageView cropImageView;
	TextView headerText;
	Bitmap bitmap;
	Animation slideDownAnimation, slideUpAnimation ;
	/**
	 * Set once in onCreate from the intent. It decides both which static bitmap is cropped and
	 * which one receives the result, so reading and writing always use the same field.
	 */
	private boolean isRatioCrop = false;
	private PostLabApplication postLabApplication = null;
    /**
     * Stays null when the application is not a PostLabApplication, and is reset to null after
     * removal in onResume. This is why every use checks for null.
     */
    private AdBannerHolder adController = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content, so this call
		// and the fullscreen flags must stay ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_crop);

        if (getApplication() instanceof PostLabApplication){
            this.postLabApplication = (PostLabApplication) getApplication();
        }
        if(postLabApplication != null){
            // A banner is only created when the application cast above succeeded.
            adController = postLabApplication.adManager.createBanner(findViewById(R.id.ad_container));
        }
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		headerLayout = findViewById(R.id.header);
		contentLayout = findViewById(R.id.rel);
		footerLayout = findViewById(R.id.footer);
		// The ratio buttons are hidden by default and are revealed only in free-crop mode, so a
		// ratio crop can't be changed by the user.
		footerLayout.setVisibility(View.GONE);
		cropImageView = findViewById(R.id.cropimage);
		doneButton = findViewById(R.id.done);
		customButton = findViewById(R.id.cutom);
		squareButton = findViewById(R.id.square);
		ratioButton1 = findViewById(R.id.ratio1);
		ratioButton2 = findViewById(R.id.ratio2);
		ratioButton3 = findViewById(R.id.ratio3);
		ratioButton4 = findViewById(R.id.ratio4);
		ratioButton5 = findViewById(R.id.ratio5);
		ratioButton6 = findViewById(R.id.ratio6);
		ratioButton7 = findViewById(R.id.ratio7);
		ratioButton8 = findViewById(R.id.ratio8);
		ratioButton9 = findViewById(R.id.ratio9);
		ratioButton10 = findViewById(R.id.ratio10);
		ratioButton11 = findViewById(R.id.ratio11);
		ratioButton12 = findViewById(R.id.ratio12);
		ratioButton13 = findViewById(R.id.ratio13);
		ratioButton14 = findViewById(R.id.ratio14);
		ratioButton15 = findViewById(R.id.ratio15);
		headerText = findViewById(R.id.headertext);
		
		slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
		slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
		
		headerTypeface = FontUtils.getTitleFont(CropActivity.this);
		buttonTypeface = FontUtils.getTypeface(CropActivity.this);
		
		headerText.setTypeface(headerTypeface);
		customButton.setTypeface(buttonTypeface);
		squareButton.setTypeface(buttonTypeface);
		
		// A missing extra counts as false, which selects free-crop mode.
		isRatioCrop = getIntent().getBooleanExtra("forRatioCrop", false);
		if (isRatioCrop) {
			
			// The extra must be present and hold two integers separated by a colon. For example,
			// "4:5" splits into ["4","5"], giving width 4 and height 5. An absent value, a missing
			// colon or non-numeric parts throw here.
			String ratio = getIntent().getExtras().getString("ratio");

			String[] parts = ratio.split(":");
			int width = Integer.parseInt(parts[0]);
			int height = Integer.parseInt(parts[1]);
			bitmap = CreatePictureActivity.pictureBitmap;
			// Fixing the ratio before setting it keeps the crop window at width:height, with no
			// footer buttons to unlock it.
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setAspectRatio(width, height);
		} else {
			
			footerLayout.setVisibility(View.VISIBLE);
			footerLayout.startAnimation(slideUpAnimation);
			// Free-crop mode edits the photo editor's shared bitmap and starts with whatever ratio
			// state the view has by default.
			bitmap = PhotoEditor.currentBitmap;
		}
		
		// With no source image there is nothing to crop. The activity shows an error and returns
		// before any listener is attached, and setResult is never called.
		if (bitmap == null) {

			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_NotImage), Toast.LENGTH_SHORT).show();
		
			finish();

			return;

		} else {
			cropImageView.setImageBitmap(bitmap);
		}


		// Back finishes without setResult, so the caller gets the default RESULT_CANCELED and the
		// shared bitmap is left as it was.
		findViewById(R.id.btn_bck).setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						finish();
					}
				}
				);
		
		doneButton.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						
						try {
							// Exception and Error are handled the same way, so a failure while
							// building the crop (such as an Error from allocating the bitmap)
							// logs, shows a toast and finishes. Because the assignment never
							// completes, the shared field keeps its old image and no OK result is
							// sent.
							bitmap = cropImageView.getCroppedImage();
						} catch (Exception e) {
							e.printStackTrace();
							
							ErrorLogger errorLogger = new ErrorLogger();
							errorLogger.log(e, "Exception");
							
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
							
							finish();
							
							return;
							
						} catch (Error e) {
							
							e.printStackTrace();
							
							ErrorLogger errorLogger = new ErrorLogger();
							errorLogger.log(e, "Exception");
							
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
							
							finish();
							
							return;
						} 
						
						
						
						// The cropped bitmap replaces the source field selected in onCreate, and
						// this is how the caller receives it.
						if (isRatioCrop)
							CreatePictureActivity.pictureBitmap = bitmap;
						else 
							PhotoEditor.currentBitmap = bitmap;

						// The result intent carries no data. The caller is expected to read the
						// new bitmap from the static field after seeing RESULT_OK.
						setResult(RESULT_OK, new Intent());
						finish();
					}
				}
				);
		
		customButton.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						// Unlocks the ratio so the crop window can be resized freely, while the
						// current window shape is kept.
						cropImageView.setFixedAspectRatio(false);
					}
				}
				);
		
		squareButton.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						// Each preset first enables the fixed ratio and then sets width and
						// height. A square is 1, 1.
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(1, 1);
					}
				}
				);
		
		// The presets pass width before height. Here 1, 2 gives a window twice as tall as it is
		// wide, and the next button reverses it.
		ratioButton1.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(1, 2);
					}
				}
				);
		
		ratioButton2.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(2, 1);
					}
				}
				);
		
		ratioButton3.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						// Portrait counterpart of the 3, 2 preset below.
						cropImageView.setAspectRatio(2, 3);
					}
				}
				);
		
		ratioButton4.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(3, 2);
					}
				}
				);
		
		ratioButton5.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						// 3, 4 is a portrait shape; the 4, 3 preset further down is its landscape
						// counterpart.
						cropImageView.setAspectRatio(3, 4);
					}
				}
				);
		
		ratioButton6.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(3, 5);
					}
				}
				);
		
		ratioButton7.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(4, 3);
					}
				}
				);
		
		ratioButton8.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(4, 5);
					}
				}
				);
		
		ratioButton9.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						// Tall preset whose height is 7/4 of its width.
						cropImageView.setAspectRatio(4, 7);
					}
				}
				);
		
		ratioButton10.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(5, 3);
					}
				}
				);
		
		ratioButton11.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(5, 4);
					}
				}
				);
		
		ratioButton12.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(5, 6);
					}
				}
				);
		
		ratioButton13.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						cropImageView.setAspectRatio(5, 7);
					}
				}
				);
		

		ratioButton14.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						// Tall 9, 16 window, with height 16/9 of width.
						cropImageView.setAspectRatio(9, 16);
					}
				}
				);	
		

		ratioButton15.setOnClickListener(
				new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						cropImageView.setFixedAspectRatio(true);
						// Wide 16, 9 window, the landscape mirror of the preset above.
						cropImageView.setAspectRatio(16, 9);
					}
				}
				);	
	}


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when it still exists. After a removal in onResume it is null and
        // this step is skipped.
        if(adController != null)adController.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the banner keeps it from running while the activity is hidden.
        if(adController != null)adController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subscription is checked on every resume, so one that becomes active while the
        // activity is in the background takes effect on the next resume. Removing the banner and
        // setting adController to null makes later pause and destroy calls skip it, and a removed
        // banner is not recreated.
        if(postLabApplication != null && postLabApplication.hasActiveSubscription()){
            if(adController != null){
                adController.remove();
                adController = null;
            }
        }else{
            if(adController != null) adController.resume();
        }
    }
}
