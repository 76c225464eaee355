/*
 * Displays the image named by the launching intent's data URI in a zoomable view, and offers
 * share, home, "more apps" and a three-choice rating panel. onCreate wires views, fonts and the ad
 * banner, loads the image, and pops a confirmation dialog when the "from" extra is
 * "CreatePicture". Sharing goes through the ad manager's interstitial with this activity as
 * listener, and onShareRequested does the actual share. Rating taps either preview a choice
 * (highlight and hint) or persist the "feedBack" flag and launch mail or the store page with
 * request code 2299, after which onActivityResult swaps the feedback panel for the more-apps
 * container. The banner follows onPause, onResume and onDestroy, and is dropped once a
 * subscription is active.
 */
package com.torrolin.postlab;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import app.image.ErrorLogger;
import app.image.FontUtils;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import listener.ActionListener;

import ads.AdBannerHolder;
import ads.AdStyle;

import util.BitmapUtils;
import util.ImageSaver;

/**
 * Implements OnClickListener for the rating views registered in onCreate, and ActionListener so it
 * can be handed to the ad manager's showInterstitial as the share callback.
 */
public class ShareActivity extends Activity implements View.OnClickListener, ActionListener {
	
	RelativeLayout backgroundLayout;

	SubsamplingScaleImageView imageView;
	
	LinearLayout helpFeedbackLayout, instructionsLayout;

	private Uri imageUri;

	Button shareButton, moreButton;

	ImageButton homeButton;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	private Typeface headerTypeface, bodyTypeface;

	/**
	 * Value of the "from" extra; stays null when the intent carries no data URI, which skips the
	 * save dialog.
	 */
	private String source = null;

	/**
	 * Index 0 is bad, 1 is good, 2 is excellent in all three arrays, filled in onCreate; onClick
	 * relies on this order when swapping drawables.
	 */
	View[] imageViews = new View[3];

	RelativeLayout[] useLayouts = new RelativeLayout[3];

	TextView[] labels = new TextView[3];

	private PostLabApplication app = null;

	private AdBannerHolder adBanner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, because the platform rejects
		// feature requests once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);

		// app stays null under any other Application class, and every ad and subscription path
		// checks for that.
		if (getApplication() instanceof PostLabApplication) {
			app = (PostLabApplication) getApplication();
		}

		if (null != app) {
			// Kept in adBanner so the lifecycle methods can pause, resume, remove or destroy it.
			adBanner = app.adManager.createBanner((ViewGroup) findViewById(R.id.ad_container));
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// One editor reused by onClick; each put is followed by commit, so the write completes
		// before mail or the store is launched.
		prefsEditor = prefs.edit();

		if (null != app) {
			AdStyle.AdStyleBuilder builder = new AdStyle.AdStyleBuilder();
			builder.primaryColor = getResources().getColor(R.color.theme);
			builder.headerFontFile = "PICOWA_.TTF";
			builder.backgroundColor = getResources().getColor(R.color.back_color);
			builder.bodyFontFile = "OpenSans-Regular.ttf";
			builder.textColor = getResources().getColor(R.color.white);
			// Styled ad goes into moreAppAd_rel, the container that takes the feedback panel's
			// place once feedback has been given.
			app.adManager.loadBanner(this, (ViewGroup) findViewById(R.id.moreAppAd_rel), builder);
		}

		headerTypeface = FontUtils.getTitleFont(ShareActivity.this);
		bodyTypeface = FontUtils.getTypeface(ShareActivity.this);

		findViewById(R.id.lay_good).setOnClickListener(this);
		findViewById(R.id.lay_bad).setOnClickListener(this);
		findViewById(R.id.lay_excellent).setOnClickListener(this);

		findViewById(R.id.lay_good_Hide).setOnClickListener(this);
		findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
		findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);

		findViewById(R.id.lay_TabBad).setOnClickListener(this);
		findViewById(R.id.lay_TabGood).setOnClickListener(this);
		findViewById(R.id.lay_TabExcelent).setOnClickListener(this);

		imageViews[0] = findViewById(R.id.img_b);
		imageViews[1] = findViewById(R.id.img_g);
		imageViews[2] = findViewById(R.id.img_e);

		labels[0] = findViewById(R.id.txt_b);
		labels[1] = findViewById(R.id.txt_g);
		labels[2] = findViewById(R.id.txt_e);

		useLayouts[0] = findViewById(R.id.lay_UseBad);
		useLayouts[1] = findViewById(R.id.lay_UseGood);
		useLayouts[2] = findViewById(R.id.lay_UseExcellent);

		useLayouts[0].setOnClickListener(this);
		useLayouts[1].setOnClickListener(this);
		useLayouts[2].setOnClickListener(this);

		helpFeedbackLayout = findViewById(R.id.lay_helpFeedback);
		instructionsLayout = findViewById(R.id.lay_instructions);

		// "feedBack" becomes true after any Tab choice in onClick, so from then on each onCreate
		// shows the more-apps container instead of the rating panel.
		if (prefs.getBoolean("feedBack", false) == true) {
			helpFeedbackLayout.setVisibility(View.GONE);
			findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
		} else {
			helpFeedbackLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.txt_helpTitle)).setTypeface(headerTypeface);
		((TextView) findViewById(R.id.txt_g)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_b)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_e)).setTypeface(bodyTypeface);

		((TextView) findViewById(R.id.txt_g_h)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_b_h)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_e_h)).setTypeface(bodyTypeface);

		((TextView) findViewById(R.id.txt1)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt2)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt3)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt4)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt5)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt6)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt7)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt8)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt9)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt10)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt11)).setTypeface(bodyTypeface);

		imageView = findViewById(R.id.image);
		homeButton = findViewById(R.id.home);
		shareButton = findViewById(R.id.share);
		moreButton = findViewById(R.id.more);

		((TextView) findViewById(R.id.headertext)).setTypeface(headerTypeface);
		((TextView) findViewById(R.id.txt_more)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_share)).setTypeface(bodyTypeface);

		// Both the URI and the source are read only when data is present; otherwise imageUri stays
		// null when it is passed to setImage below.
		if (getIntent() != null && getIntent().getData() != null) {
			imageUri = getIntent().getData();
			source = getIntent().getStringExtra("from");
		}

		// Catching Error as well as Exception means a failed load, for example an OutOfMemoryError
		// while decoding, is logged and the activity stays open.
		try {
			imageView.setImage(ImageSource.uri(imageUri));

		} catch (Error | Exception e) {
			e.printStackTrace();
			new ErrorLogger().log(e, "Exception");
		}

		// The match ignores case, so "createpicture" also shows the dialog.
		if (source != null && source.equalsIgnoreCase("CreatePicture")) {

			final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
			dialog.setContentView(R.layout.exitalert_dialog);
			dialog.setCancelable(true);

			final TextView headerText = dialog.findViewById(R.id.header_text);
			headerText.setTypeface(headerTypeface);

			final TextView dialogMsg = dialog.findViewById(R.id.msg);
			dialogMsg.setTypeface(bodyTypeface);

			final TextView dialogYes = dialog.findViewById(R.id.yes);
			dialogYes.setTypeface(bodyTypeface);

			final TextView dialogNo = dialog.findViewById(R.id.no);
			dialogNo.setTypeface(bodyTypeface);

			final Resources res = getResources();
			headerText.setText(res.getString(R.string.save_img_title));
			// Message is the "saved" string, the platform's Pictures directory name, then a fixed
			// "-> PostLab" suffix.
			dialogMsg.setText(getString(R.string.saved) + " " + Environment.DIRECTORY_PICTURES + " -> PostLab");
			dialogNo.setText(res.getString(R.string.ok));
			// The layout's yes button is hidden, so the single button labelled with the ok string
			// only dismisses the dialog.
			dialogYes.setVisibility(View.GONE);

			dialogNo.setOnClickListener(new View.OnClickListener() {

				@Override
				@RequiresApi(api = Build.VERSION_CODES.M)
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The animation is set on the window attributes before show() so that it applies to
			// the dialog's entrance.
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
			dialog.show();
		}

		findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity by closing
				// everything above it, without creating a new instance; finish() then removes this
				// screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an app, the share waits on the interstitial call and this activity is
				// passed as its ActionListener; without one, onShareRequested runs at once.
				if (null != app) {
					app.adManager.showInterstitial(ShareActivity.this, ShareActivity.this);
				} else {
					onShareRequested();
				}
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Developer page address is built from the dev_name string resource.
				String url = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});

		backgroundLayout = findViewById(R.id.main_background);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the banner at the end of the lifecycle; it is null here if onResume already
		// removed it for a subscriber.
		if (adBanner != null) {
			adBanner.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (adBanner != null) {
			adBanner.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so a subscription bought elsewhere removes the banner; nulling
		// it makes onPause and onDestroy skip it, and it is never recreated in this activity.
		if (null != app && app.hasActiveSubscription()) {
			if (adBanner != null) {
				adBanner.remove();

				adBanner = null;
			}
		} else {
			if (adBanner != null) {
				adBanner.resume();
			}
		}
	}

	@Override
	public void onShareRequested() {
		// Treated as not ad-free when app is null.
		boolean adFree = app == null ? false : app.hasActiveSubscription();

		String shareText = getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1);

		// Shares the same URI that was displayed, with the app name as title and the composed
		// sharetext + app name + sharetext1 string as text.
		BitmapUtils.shareImage(this, imageUri, getString(R.string.app_name), shareText, adFree, ImageSaver.ShareMediaType.IMAGE, new ErrorLogger());
	}

	/**
	 * Shows only the use layout whose view id equals id and hides the rest; e.g.
	 * showUseLayout(R.id.lay_UseGood) makes index 1 visible and indexes 0 and 2 GONE, and an
	 * unmatched id hides all three.
	 */
	public void showUseLayout(int id) {
		for (int n = 0; n < useLayouts.length; n++) {
			if (useLayouts[n].getId() == id) {
				useLayouts[n].setVisibility(View.VISIBLE);
			} else {
				useLayouts[n].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same matching scheme as showUseLayout, but for label colour: the matching label turns green1
	 * and the others white.
	 */
	public void highlightLabel(int id) {
		for (int n = 0; n < labels.length; n++) {
			if (labels[n].getId() == id) {
				labels[n].setTextColor(ContextCompat.getColor(this, R.color.green1));
			} else {
				labels[n].setTextColor(ContextCompat.getColor(this, R.color.white));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked, so coming back from either the mail app or the store page by
		// any means swaps the feedback panel for the more-apps container.
		if (requestCode == 2299) {
			helpFeedbackLayout.setVisibility(View.GONE);
			findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void sendFeedbackEmail() {

		// Builds a mailto URI with an empty cc and a URI-encoded subject and body, so spaces and
		// symbols in the resources survive parsing.
		String mailtoUri = "mailto:" + getResources().getString(R.string.email_id) + "?cc=" + "&subject=" + Uri.encode(getResources().getString(R.string.app_name) + " " + "V 1.5 8") + "&body=" + Uri.encode(getResources().getString(R.string.email_msg));

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse(mailtoUri));

		try {
			// Request code 2299 is the one onActivityResult waits for to hide the feedback panel.
			startActivityForResult(emailIntent, 2299);

		} catch (ActivityNotFoundException e) {
			// When no app handles mailto, the user gets a toast, but the caller has already
			// committed "feedBack", so the next onCreate still hides the rating panel.
			Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
			new ErrorLogger().log(e, "Exception");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Bad and Good tabs both record feedback and open mail; only Excellent opens the store
		// listing instead.
		case R.id.lay_TabBad:
			prefsEditor.putBoolean("feedBack", true);
			prefsEditor.commit();
			sendFeedbackEmail();
			break;

		case R.id.lay_TabGood:
			prefsEditor.putBoolean("feedBack", true);
			prefsEditor.commit();
			sendFeedbackEmail();
			break;

		case R.id.lay_TabExcelent:

			prefsEditor.putBoolean("feedBack", true);
			prefsEditor.commit();

			// Store page is looked up by this app's own package name, and is also started with
			// 2299 so the panels swap on return.
			String url = "https://play.google.com/store/apps/details?id=" + getPackageName();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivityForResult(intent, 2299);

			break;

		// The visible and _Hide variants share one handler: hide the instructions, give the chosen
		// face its _2 drawable, reset the other two, then highlight its label and show its use
		// layout.
		case R.id.lay_good_Hide:
		case R.id.lay_good:
			instructionsLayout.setVisibility(View.GONE);
			imageViews[0].setBackgroundResource(R.drawable.bad);
			imageViews[1].setBackgroundResource(R.drawable.good_2);
			imageViews[2].setBackgroundResource(R.drawable.excellent);
			highlightLabel(R.id.txt_g);
			showUseLayout(R.id.lay_UseGood);
			break;

		case R.id.lay_bad_Hide:
		case R.id.lay_bad:
			instructionsLayout.setVisibility(View.GONE);
			imageViews[0].setBackgroundResource(R.drawable.bad_2);
			imageViews[1].setBackgroundResource(R.drawable.good);
			imageViews[2].setBackgroundResource(R.drawable.excellent);
			highlightLabel(R.id.txt_b);
			showUseLayout(R.id.lay_UseBad);
			break;

		case R.id.lay_excellent_Hide:
		case R.id.lay_excellent:
			instructionsLayout.setVisibility(View.GONE);
			imageViews[0].setBackgroundResource(R.drawable.bad);
			imageViews[1].setBackgroundResource(R.drawable.good);
			imageViews[2].setBackgroundResource(R.drawable.excellent_2);
			highlightLabel(R.id.txt_e);
			showUseLayout(R.id.lay_UseExcellent);
			break;

		// Any other registered view id is ignored.
		default:
			break;
		}

	}
}
