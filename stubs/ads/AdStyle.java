// Offline stand-in for the ad module's style holder of the "more apps" ad (nothing reads it offline).
package ads;

public class AdStyle {

    public static class AdStyleBuilder {
        public int primaryColor;
        public String headerFontFile;
        public int backgroundColor;
        public String bodyFontFile;
        public int textColor;
    }
}
