// Offline stand-in for the dialog module's content holder: the texts PremiumDialog shows.
package dialog;

public class DialogContent {

    String title;
    String message;
    String negativeText;
    String positiveText;

    public DialogContent() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }
}
