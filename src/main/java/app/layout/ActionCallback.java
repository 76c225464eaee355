package app.layout;

/** Told that the photo editor changed the bitmap of the frame at the given index. */
public interface ActionCallback {
    void onBitmapChanged(int index);
}
