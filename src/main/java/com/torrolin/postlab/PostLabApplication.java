/*
 * Application object that builds the shared billing source and ad manager once at process start.
 * Activities reach both through the public fields and use hasActiveSubscription to decide premium
 * behaviour.
 */
package com.torrolin.postlab;

import android.app.Application;

import com.inhouse.android_module_billing.BillingDataSource;

import ads.AdManager;

public class PostLabApplication extends Application {

  public BillingDataSource billingDataSource;
  public AdManager adManager;

  /**
   * True if either of the two subscription SKUs or the one-time remove-ads SKU is reported
   * purchased, so buying remove-ads counts as premium too.
   */
  public boolean hasActiveSubscription() {
    return billingDataSource.isPurchased(getResources().getString(R.string.monthly_subs)) ||
            billingDataSource.isPurchased(getResources().getString(R.string.yearly_subs)) ||
            billingDataSource.isPurchased(getResources().getString(R.string.sku_remove_ads));
  }

  /** True once onCreate has set up billing and ads. */
  public boolean isReady() {
    return billingDataSource != null && adManager != null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    billingDataSource = BillingDataSource.getInstance(this,
            new String[]{getResources().getString(R.string.sku_remove_ads)},
            new String[]{getResources().getString(R.string.monthly_subs), getResources().getString(R.string.yearly_subs)},
            null,
            getResources().getString(R.string.base64EncodedPublicKey));
    // Runs after billing is set up because the ad manager's initial premium flag comes from
    // hasActiveSubscription.
    adManager = AdManager.create(this, hasActiveSubscription(),getPackageName())
            .bannerAdUnitId(getString(R.string.banner_ad_unit_id))
            .interstitialAdUnitId(getString(R.string.interstitial_ad_unit_id))
            .nativeAdUnitId(getString(R.string.native_ad_unit_id))
            .rewardedVideoAdUnitId(getString(R.string.rewardedvideo_ad_unit_id))
            .build();
  }
}
