// Offline stand-in for the ad module's banner: no ad is loaded or shown, so the calls have nothing
// to act on.
package ads;

public class AdBannerHolder {

    public void destroy() {
        // no banner was created
    }

    public void pause() {
        // no banner was created
    }

    public void resume() {
        // no banner was created
    }

    public void remove() {
        // no banner was created
    }
}
