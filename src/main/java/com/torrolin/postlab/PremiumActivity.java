/*
 * Premium screen that hosts a configurable purchase view and, when the caller asks for it, offers
 * a rewarded video instead. onCreate reads the intent extras, builds the purchase view from the
 * application's billing source and prepares a reward dialog whose text depends on the reward type.
 * Backing out without a subscription hides the purchase view and shows that dialog; watching the
 * ad goes through the application's ad manager and onRewardEarned. The exits shown here go through
 * finishWithResult, which hands the reward flag and type back to the caller.
 */
package com.torrolin.postlab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ErrorLogger;

import dialog.DialogContent;
import dialog.DialogFactory;
import dialog.PremiumDialog;

import premium.PremiumView;
import premium.PremiumViewBuilder;

import reward.RewardCallback;

import util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends Activity implements PremiumView.Listener, RewardCallback {

  private PremiumView premiumView;
  private PostLabApplication postLabApp = null;
  /**
   * Set from the intent; when true and no subscription is active, backing out offers the reward
   * video instead of closing.
   */
  private boolean showRewardVideoDialog = false;
  /**
   * Flipped by onRewardEarned and returned to the caller as isGetRewarded.
   */
  private boolean isRewarded = false;
  /**
   * Decides the reward dialog text and is echoed back in the result; stays WATERMARK if the extra
   * is absent or of another type.
   */
  private RewardVideoDialogType rewardType = RewardVideoDialogType.WATERMARK;

  private PremiumDialog.Listener premiumListener;
  private PremiumDialog premiumDialog = null;

  /**
   * Which locked item the reward video unlocks; callers pass one as the rewardVideoDialogType
   * extra and get the same value back in the result.
   */
  public enum RewardVideoDialogType {
    WATERMARK,
    STICKER,
    BACKGROUND,
    TEXTURE
  }

  @SuppressLint("SourceLockedOrientationActivity")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_premium);

    // Portrait is forced only below Android O (API 26); from O on, the orientation is left
    // unchanged here.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    if(getIntent() != null && getIntent().getExtras() != null) {
      showRewardVideoDialog = getIntent().getBooleanExtra("showRewardVideoDialog", false);

      // The instanceof check also rejects null, so a missing or mistyped extra keeps the default
      // type.
      Object typeExtra = getIntent().getSerializableExtra("rewardVideoDialogType");
      if(typeExtra instanceof RewardVideoDialogType) {
        rewardType = ((RewardVideoDialogType) typeExtra);
      }
    }

    if (getApplication() instanceof PostLabApplication) {
      postLabApp = (PostLabApplication) getApplication();
    }

    List<String> featureList = new ArrayList<>();
    Resources resources = getResources();
    featureList.add(getResources().getString(R.string.txt_3));
    featureList.add(getResources().getString(R.string.txt_2));
    featureList.add(getResources().getString(R.string.txt_1));
    // The purchase view needs the application's billing source, so it is only built when the
    // application is a PostLabApplication.
    if (postLabApp != null) {
      premiumView = PremiumViewBuilder.create(this, this, postLabApp.billingDataSource)
              .monthlySku(resources.getString(R.string.monthly_subs))
              .yearlySku(resources.getString(R.string.yearly_subs))
              .emailAddress(resources.getString(R.string.email_id))
              .primaryColor(resources.getColor(R.color.yellow))
              .titleFont("OpenSans-Regular.ttf")
              .bodyFont("PICOWA_.TTF")
              .accentColor(resources.getColor(R.color.colorGreen))
              .backgroundDrawable(R.drawable.backbg)
              .scaleType(ImageView.ScaleType.CENTER_CROP)
              .headerTextColor(resources.getColor(R.color.white))
              .headerBackgroundColor(resources.getColor(R.color.colorBlack))
              .closeTextSize(18)
              .closeIconName("ic_close")
              .closeIconSize(30, 30)
              .closeIconPadding(10, 0, 0, 0)
              .closeIconColor(0)
              .titleColor(resources.getColor(R.color.white))
              .titleText(resources.getString(R.string.inapp_tittle))
              .subtitleColor(resources.getColor(R.color.colorBlack))
              .subtitleSize(18)
              .dividerName("dot")
              .priceColor(resources.getColor(R.color.colorBlack))
              .priceSize(16)
              .priceLines(3)
              .priceGravity(0)
              .itemMaxLines(2)
              .itemSpacing(0)
              .itemPadding(0)
              .buttonColor(resources.getColor(R.color.colorBlack))
              .bannerName("offer_banner")
              .bannerTextColor(resources.getColor(R.color.colorBlack))
              .actionTextColor(resources.getColor(R.color.white))
              .footerTextColor(resources.getColor(R.color.white))
              .footerColor(resources.getColor(R.color.white))
              .showFooter(true)
              .ctaColor(resources.getColor(R.color.colorBlack))
              .ctaTextColor(resources.getColor(R.color.white))
              .ctaShadowColor(Color.GRAY)
              .ctaBorderColor(resources.getColor(R.color.colorBlack))
              .ctaIconName(null)
              .tagColor(resources.getColor(R.color.white))
              .tagBackgroundName("round_solid_bg_yellow_border")
              .tagRadius(35)
              .tagPadding(5, 5, 5, 5)
              .tagTextColor(resources.getColor(R.color.colorBlack))
              .tagTextSize(18)
              .selectedBackgroundName("round_solid_bg_yellow_border")
              .selectedColor(resources.getColor(R.color.yellow))
              .selectedSize(20)
              .selectedTextColor(resources.getColor(R.color.colorBlack))
              .selectedRadius(15)
              .build();
      premiumView.setFeatures(featureList);
      RelativeLayout premiumViewContainer = findViewById(R.id.premiumViewContainer);
      // The built view goes into the layout's container; hidePremiumView later hides this same
      // container.
      premiumViewContainer.addView(premiumView.getView());
    } else {
      // Without the application's billing source there is nothing to sell, so an error dialog is
      // shown whose buttons either finish or send a report.
      showErrorDialog(getResources().getString(R.string.no_internet), getResources().getString(R.string.purchase_report_message), "ERROR CODE:4444");
    }

    // Both dialog buttons dismiss the dialog first; only No thanks finishes here, while Watch now
    // shows a rewarded ad with this activity as the reward callback.
    premiumListener = new PremiumDialog.Listener() {
      @Override
      public void onNoThanks() {
        if (premiumDialog != null) {
          premiumDialog.dismiss();
        }
        finishWithResult();
      }

      @Override
      public void onWatchNow() {
        if (premiumDialog != null) {
          premiumDialog.dismiss();
        }
        if (postLabApp != null) {
          postLabApp.adManager.showRewardAd(PremiumActivity.this, true, PremiumActivity.this);
        }
      }
    };
    // The dialog is built on every create but only shown from hidePremiumView.
    premiumDialog = DialogFactory.create(this, premiumListener)
            .setTitleFont("OpenSans-Regular.ttf")
            .setBodyFont("PICOWA_.TTF")
            .setTitleColor(getResources().getColor(R.color.black))
            .setTitleGravity(Gravity.NO_GRAVITY)
            .setMessageSize(20)
            .setMessageColor(getResources().getColor(R.color.colorPrimary))
            .setMessageGravity(Gravity.NO_GRAVITY)
            .setButtonColor(getResources().getColor(R.color.black))
            .setButtonSize(18)
            .setButtonTextColor(getResources().getColor(R.color.white))
            .setBackgroundColor(getResources().getColor(R.color.black))
            .setBackgroundSize(16)
            .setBackgroundName("round_solid_bg_yellow_border")
            .setButtonBackgroundName("round_solid_bg_yellow_border")
            .setPadding(DisplayUtils.dpToPx(this, 10.0F), DisplayUtils.dpToPx(this, 5.0F), DisplayUtils.dpToPx(this, 10.0F), DisplayUtils.dpToPx(this, 5.0F))
            .setCornerRadius(DisplayUtils.dpToPx(this, 30.0F))
            .build();
    DialogContent dialogContent = new DialogContent();
    // Each reward type gets its own title and message; TEXTURE also uses a different negative
    // label (no1) than the others.
    if (rewardType == RewardVideoDialogType.WATERMARK) {
      dialogContent.setTitle(getString(R.string.remove_watermark));
      dialogContent.setMessage(getString(R.string.remove_watermark_vid_msg));
      dialogContent.setNegativeText(getString(R.string.no_thanks));
      dialogContent.setPositiveText(getString(R.string.watchnow));
    } else if (rewardType == RewardVideoDialogType.BACKGROUND) {
      dialogContent.setTitle(getString(R.string.useart));
      dialogContent.setMessage(getString(R.string.use_background));
      dialogContent.setNegativeText(getString(R.string.no_thanks));
      dialogContent.setPositiveText(getString(R.string.watchnow));
    } else if (rewardType == RewardVideoDialogType.STICKER) {
      dialogContent.setTitle(getString(R.string.useart));
      dialogContent.setMessage(getString(R.string.useart_msg));
      dialogContent.setNegativeText(getString(R.string.no_thanks));
      dialogContent.setPositiveText(getString(R.string.watchnow));
    } else if (rewardType == RewardVideoDialogType.TEXTURE) {
      dialogContent.setTitle(getString(R.string.useart));
      dialogContent.setMessage(getString(R.string.use_texture));
      dialogContent.setNegativeText(getString(R.string.no1));
      dialogContent.setPositiveText(getString(R.string.watchnow));
    }
    premiumDialog.setContent(dialogContent);
  }

  @Override
  protected void onDestroy() {
    // The purchase view is torn down before the base class finishes destroying the activity; it is
    // null when the error dialog path was taken.
    if (premiumView != null) {
      premiumView.onDestroy();
    }
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Matches the mail intent started from the error dialog's report button, so returning from the
    // mail app closes this screen with the usual result.
    if (requestCode == this.requestCode) {
      finishWithResult();
    }
  }

  @Override
  public void onBackRequested() {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    // The ad manager's premium flag is refreshed first, so a purchase made on this screen is
    // reflected there before leaving.
    if (postLabApp != null) {
      postLabApp.adManager.setPremium(postLabApp.hasActiveSubscription());
    }
    // Only a non-subscriber who was sent here for a reward gets the reward dialog; everyone else,
    // including when the application is not a PostLabApplication, leaves straight away.
    if (postLabApp != null && !postLabApp.hasActiveSubscription() && showRewardVideoDialog) {
      hidePremiumView();
    } else {
      finishWithResult();
    }
  }

  @Override
  public void onCloseRequested() {
    finishWithResult();
  }

  @Override
  public void onPurchaseFailed(String result) {

  }

  @Override
  public void onPurchaseCancelled() {

  }

  @Override
  public void onRewardEarned() {
    // Only records the reward; the result is delivered later when the activity finishes through
    // finishWithResult.
    isRewarded = true;
  }

  /**
   * Common exit path: releases the purchase view, then always reports RESULT_OK with isGetRewarded
   * and the reward type, so callers must read isGetRewarded rather than the result code to see
   * whether a reward was earned.
   */
  private void finishWithResult() {
    if (premiumView != null) {
      premiumView.release();
    }
    Intent resultIntent = new Intent();
    resultIntent.putExtra("isGetRewarded", isRewarded);
    resultIntent.putExtra("rewardVideoDialogType", rewardType);
    setResult(Activity.RESULT_OK, resultIntent);
    finish();
  }

  /**
   * Request code for the report mail intent, checked in onActivityResult.
   */
  private final int requestCode = 4444;

  /**
   * Shows a non-cancellable dialog, so the user has to pick one of its two buttons: the first
   * finishes the activity, the second opens a mail app with the message, details and device info.
   */
  private void showErrorDialog(String title, String message, final String details) {
    //error dialog
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.error_dialog);

    TextView txtHead = dialog.findViewById(R.id.header_text);
    txtHead.setText(title);
    TextView txtDes = dialog.findViewById(R.id.msg);
    txtDes.setText(message);

    Button btn_ok = dialog.findViewById(R.id.btn_ok);
    btn_ok.setText(getResources().getString(R.string.no1));
    btn_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        finishWithResult();
      }
    });
    Button btn_conti = dialog.findViewById(R.id.btn_conti);
    btn_conti.setText(getResources().getString(R.string.report));
    btn_conti.setVisibility(View.VISIBLE);
    btn_conti.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        //send error report by e-mail
        Intent sendMail = new Intent(Intent.ACTION_SENDTO);
        sendMail.setData(Uri.parse("mailto:")); // only email apps should handle this
        sendMail.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_id)});
        sendMail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " V1.5 8");
        // details sits in the mail body between the report message and the device info block.
        sendMail.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.purchase_report_message) + "\n\n" +
                        details + "\n\n" +
                        getResources().getString(R.string.do_not_edit_info) + "\n" +
                        DisplayUtils.getDeviceInfo(PremiumActivity.this)
        );
        // If no app handles mailto, the exception is logged and the activity stays open with the
        // dialog already dismissed.
        try {
          startActivityForResult(sendMail, requestCode);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
          new ErrorLogger().log(e, "Exception");
        }
      }
    });

    // The transparent window background lets the layout's own shape show instead of the default
    // dialog frame.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
    }
    dialog.show();
  }

  /**
   * Hides the purchase view's container and shows the prepared reward dialog in its place.
   */
  private void hidePremiumView() {
    findViewById(R.id.premiumViewContainer).setVisibility(View.GONE);
    if (premiumDialog != null) {
      premiumDialog.show();
    }
  }
}
