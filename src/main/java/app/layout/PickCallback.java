package app.layout;

/**
 * Receives the chosen sticker path, its color scheme and whether a subscription taken out just
 * now unlocked it.
 */
public interface PickCallback {

	public void onSelected(String path, String colorScheme, boolean unlockedNow);
}
