// Offline stand-in for the dialog module's builder of the reward offer dialog: the look-and-feel
// setters are accepted and ignored; build() gives a plain PremiumDialog.
package dialog;

import android.app.Activity;

public class DialogFactory {

    private final Activity activity;
    private final PremiumDialog.Listener listener;

    private DialogFactory(Activity activity, PremiumDialog.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static DialogFactory create(Activity activity, PremiumDialog.Listener listener) {
        return new DialogFactory(activity, listener);
    }

    public PremiumDialog build() {
        return new PremiumDialog(activity, listener);
    }

    public DialogFactory setTitleFont(String value) {
        return this;
    }

    public DialogFactory setBodyFont(String value) {
        return this;
    }

    public DialogFactory setTitleColor(int value) {
        return this;
    }

    public DialogFactory setTitleGravity(int value) {
        return this;
    }

    public DialogFactory setMessageSize(int value) {
        return this;
    }

    public DialogFactory setMessageColor(int value) {
        return this;
    }

    public DialogFactory setMessageGravity(int value) {
        return this;
    }

    public DialogFactory setButtonColor(int value) {
        return this;
    }

    public DialogFactory setButtonSize(int value) {
        return this;
    }

    public DialogFactory setButtonTextColor(int value) {
        return this;
    }

    public DialogFactory setBackgroundColor(int value) {
        return this;
    }

    public DialogFactory setBackgroundSize(int value) {
        return this;
    }

    public DialogFactory setBackgroundName(String value) {
        return this;
    }

    public DialogFactory setButtonBackgroundName(String value) {
        return this;
    }

    public DialogFactory setPadding(int left, int top, int right, int bottom) {
        return this;
    }

    public DialogFactory setCornerRadius(int value) {
        return this;
    }
}
