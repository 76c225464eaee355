// Offline stand-in for the paywall module's builder: keeps the activity, listener, billing source and
// the two subscription SKUs; the look-and-feel setters are accepted and ignored (the stand-in view
// is plain).
package premium;

import android.app.Activity;
import android.widget.ImageView;

import com.inhouse.android_module_billing.BillingDataSource;

public class PremiumViewBuilder {

    private final Activity activity;
    private final PremiumView.Listener listener;
    private final BillingDataSource billing;
    private String monthlySku;
    private String yearlySku;

    private PremiumViewBuilder(Activity activity, PremiumView.Listener listener, BillingDataSource billing) {
        this.activity = activity;
        this.listener = listener;
        this.billing = billing;
    }

    public static PremiumViewBuilder create(Activity activity, PremiumView.Listener listener, BillingDataSource billing) {
        return new PremiumViewBuilder(activity, listener, billing);
    }

    public PremiumView build() {
        return new PremiumView(activity, listener, billing, new String[]{monthlySku, yearlySku});
    }

    public PremiumViewBuilder monthlySku(String value) {
        monthlySku = value;
        return this;
    }

    public PremiumViewBuilder yearlySku(String value) {
        yearlySku = value;
        return this;
    }

    public PremiumViewBuilder emailAddress(String value) {
        return this;
    }

    public PremiumViewBuilder primaryColor(int value) {
        return this;
    }

    public PremiumViewBuilder titleFont(String value) {
        return this;
    }

    public PremiumViewBuilder bodyFont(String value) {
        return this;
    }

    public PremiumViewBuilder accentColor(int value) {
        return this;
    }

    public PremiumViewBuilder backgroundDrawable(int value) {
        return this;
    }

    public PremiumViewBuilder scaleType(ImageView.ScaleType value) {
        return this;
    }

    public PremiumViewBuilder headerTextColor(int value) {
        return this;
    }

    public PremiumViewBuilder headerBackgroundColor(int value) {
        return this;
    }

    public PremiumViewBuilder closeTextSize(int value) {
        return this;
    }

    public PremiumViewBuilder closeIconName(String value) {
        return this;
    }

    public PremiumViewBuilder closeIconSize(int width, int height) {
        return this;
    }

    public PremiumViewBuilder closeIconPadding(int left, int top, int right, int bottom) {
        return this;
    }

    public PremiumViewBuilder closeIconColor(int value) {
        return this;
    }

    public PremiumViewBuilder titleColor(int value) {
        return this;
    }

    public PremiumViewBuilder titleText(String value) {
        return this;
    }

    public PremiumViewBuilder subtitleColor(int value) {
        return this;
    }

    public PremiumViewBuilder subtitleSize(int value) {
        return this;
    }

    public PremiumViewBuilder dividerName(String value) {
        return this;
    }

    public PremiumViewBuilder priceColor(int value) {
        return this;
    }

    public PremiumViewBuilder priceSize(int value) {
        return this;
    }

    public PremiumViewBuilder priceLines(int value) {
        return this;
    }

    public PremiumViewBuilder priceGravity(int value) {
        return this;
    }

    public PremiumViewBuilder itemMaxLines(int value) {
        return this;
    }

    public PremiumViewBuilder itemSpacing(int value) {
        return this;
    }

    public PremiumViewBuilder itemPadding(int value) {
        return this;
    }

    public PremiumViewBuilder buttonColor(int value) {
        return this;
    }

    public PremiumViewBuilder bannerName(String value) {
        return this;
    }

    public PremiumViewBuilder bannerTextColor(int value) {
        return this;
    }

    public PremiumViewBuilder actionTextColor(int value) {
        return this;
    }

    public PremiumViewBuilder footerTextColor(int value) {
        return this;
    }

    public PremiumViewBuilder footerColor(int value) {
        return this;
    }

    public PremiumViewBuilder showFooter(boolean value) {
        return this;
    }

    public PremiumViewBuilder ctaColor(int value) {
        return this;
    }

    public PremiumViewBuilder ctaTextColor(int value) {
        return this;
    }

    public PremiumViewBuilder ctaShadowColor(int value) {
        return this;
    }

    public PremiumViewBuilder ctaBorderColor(int value) {
        return this;
    }

    public PremiumViewBuilder ctaIconName(String value) {
        return this;
    }

    public PremiumViewBuilder tagColor(int value) {
        return this;
    }

    public PremiumViewBuilder tagBackgroundName(String value) {
        return this;
    }

    public PremiumViewBuilder tagRadius(int value) {
        return this;
    }

    public PremiumViewBuilder tagPadding(int left, int top, int right, int bottom) {
        return this;
    }

    public PremiumViewBuilder tagTextColor(int value) {
        return this;
    }

    public PremiumViewBuilder tagTextSize(int value) {
        return this;
    }

    public PremiumViewBuilder selectedBackgroundName(String value) {
        return this;
    }

    public PremiumViewBuilder selectedColor(int value) {
        return this;
    }

    public PremiumViewBuilder selectedSize(int value) {
        return this;
    }

    public PremiumViewBuilder selectedTextColor(int value) {
        return this;
    }

    public PremiumViewBuilder selectedRadius(int value) {
        return this;
    }
}
