// Offline stand-in for the ad module: shows no ads, never asks for consent and grants no rewards.
// Flows that wait for an ad to close continue at once.
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import listener.ActionListener;
import reward.RewardCallback;

public class AdManager {

    private boolean premium;

    private AdManager(boolean premium) {
        this.premium = premium;
    }

    public static Builder create(Context context, boolean premium, String packageName) {
        return new Builder(premium);
    }

    public static class Builder {
        private final boolean premium;

        Builder(boolean premium) {
            this.premium = premium;
        }

        public Builder bannerAdUnitId(String id) {
            return this;
        }

        public Builder interstitialAdUnitId(String id) {
            return this;
        }

        public Builder nativeAdUnitId(String id) {
            return this;
        }

        public Builder rewardedVideoAdUnitId(String id) {
            return this;
        }

        public AdManager build() {
            return new AdManager(premium);
        }
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /** A banner holder for the container; it shows nothing. */
    public AdBannerHolder createBanner(ViewGroup container) {
        return new AdBannerHolder();
    }

    public void loadBanner(Activity activity, ViewGroup container, AdStyle.AdStyleBuilder style) {
        // no "more apps" ad offline
    }

    public void loadNativeAd(FrameLayout container, boolean show) {
        // no native ad offline
    }

    /** No interstitial: continues at once. */
    public void showInterstitial(Activity activity, ActionListener listener) {
        listener.onShareRequested();
    }

    /** No rewarded video, so no reward: onRewardEarned is never called. */
    public void showRewardAd(Activity activity, boolean flag, RewardCallback callback) {
        // nothing is shown and nothing is earned
    }

    public void requestConsent(Activity activity) {
        // no ads, so no consent form
    }

    public boolean isPrivacyOptionsRequired() {
        return false;
    }

    public void showPrivacyOptionsForm(Activity activity) {
        // never required offline
    }
}
