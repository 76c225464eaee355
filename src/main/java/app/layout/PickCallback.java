package app.layout;

/**
 * Receives the chosen path and image together with the needability flag.
 */
public interface PickCallback {

	public void onSelected(String path, String img, boolean needability);
}
