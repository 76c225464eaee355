// Offline stand-in for the paywall module's premium view: a plain list of the features, one offer
// button per SKU and a close control, in white on the paywall's black screen. Nothing can be
// bought offline, so an offer tap reports a failed purchase.
package premium;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inhouse.android_module_billing.BillingDataSource;

import java.util.List;

public class PremiumView {

    public interface Listener {
        void onBackRequested();

        void onCloseRequested();

        void onPurchaseFailed(String msg);

        void onPurchaseCancelled();
    }

    private final Activity activity;
    private Listener listener;
    private final BillingDataSource billing;
    private final LinearLayout root;
    private final LinearLayout featureList;

    PremiumView(Activity activity, Listener listener, BillingDataSource billing, String[] skus) {
        this.activity = activity;
        this.listener = listener;
        this.billing = billing;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.END);
        close.setPadding(0, 0, 0, padding);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PremiumView.this.listener != null) {
                    PremiumView.this.listener.onCloseRequested();
                }
            }
        });
        root.addView(close);

        featureList = new LinearLayout(activity);
        featureList.setOrientation(LinearLayout.VERTICAL);
        root.addView(featureList);

        for (final String sku : skus) {
            if (sku == null) {
                continue;
            }
            Button offer = new Button(activity);
            offer.setText(sku);
            offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PremiumView.this.listener != null) {
                        PremiumView.this.listener.onPurchaseFailed(PremiumView.this.billing.isPurchased(sku)
                                ? sku + " is already owned" : "Purchases are not available offline (" + sku + ")");
                    }
                }
            });
            root.addView(offer);
        }
    }

    public void setFeatures(List<String> features) {
        featureList.removeAllViews();
        for (String feature : features) {
            TextView item = new TextView(activity);
            item.setText("\u2022 " + feature);
            item.setTextColor(Color.WHITE);
            featureList.addView(item);
        }
    }

    public View getView() {
        return root;
    }

    public void onDestroy() {
        release();
    }

    /** Stops reporting to the listener. */
    public void release() {
        listener = null;
    }
}
