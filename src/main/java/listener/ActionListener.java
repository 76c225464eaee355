package listener;

/** Continues after an interstitial ad: called when the ad closes or is not shown. */
public interface ActionListener {
    void onShareRequested();
}
