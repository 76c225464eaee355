// Offline stand-in for the dialog module's reward offer dialog: a plain dialog with the content's
// title and message; the negative button reports onNoThanks, the positive one onWatchNow.
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class PremiumDialog {

    public interface Listener {
        void onNoThanks();

        void onWatchNow();
    }

    private final Activity activity;
    private final Listener listener;
    private DialogContent content = new DialogContent();
    private AlertDialog dialog;

    PremiumDialog(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setContent(DialogContent content) {
        this.content = content;
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(content.title)
                .setMessage(content.message)
                .setNegativeButton(content.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onNoThanks();
                    }
                })
                .setPositiveButton(content.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onWatchNow();
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
