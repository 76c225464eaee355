/*
 * A plain mutable record. The no-argument constructor leaves every int at 0 and every String at
 * null. Each field then has one getter and one setter that store and return the value unchanged.
 * No setter checks ranges, nulls or how fields relate to each other, so a caller that fills an
 * instance must supply every value itself, and a reader sees exactly what was last set.
 */
package app.component;

/** One row of the TEMPLATES table. */
public class TemplateItem {

    /**
     * The class does not enforce uniqueness, so two instances may carry the same id.
     */
    private int templateId;
    private String thumbUri;
    private String frameUri;
    private String type;
    private String resAddress;
    private String bgType;
    /**
     * Width and height are plain ints with no lower bound, and 0 is what an instance holds before
     * the setter runs.
     */
    private int width;
    private int height;
    private int textureProgress;
    /**
     * Kept as an int, not a boolean: any value set is returned as is, with no mapping to true or
     * false here.
     */
    private int isSquare;
    private int blurProgress;
    /**
     * fieldOne to fieldFour, two ints and two Strings, are stored like the others, with no logic
     * in this class attached to them.
     */
    private int fieldOne;
    private int fieldTwo;
    private String fieldThree;
    private String fieldFour;

    public TemplateItem() {
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public String getFrameUri() {
        return frameUri;
    }

    public void setFrameUri(String frameUri) {
        this.frameUri = frameUri;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResAddress() {
        return resAddress;
    }

    public void setResAddress(String resAddress) {
        this.resAddress = resAddress;
    }

    public String getBgType() {
        return bgType;
    }

    public void setBgType(String bgType) {
        this.bgType = bgType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTextureProgress() {
        return textureProgress;
    }

    public void setTextureProgress(int textureProgress) {
        this.textureProgress = textureProgress;
    }

    public int getIsSquare() {
        return isSquare;
    }

    public void setIsSquare(int isSquare) {
        this.isSquare = isSquare;
    }

    public int getBlurProgress() {
        return blurProgress;
    }

    public void setBlurProgress(int blurProgress) {
        this.blurProgress = blurProgress;
    }

    public int getFieldOne() {
        return fieldOne;
    }

    public void setFieldOne(int fieldOne) {
        this.fieldOne = fieldOne;
    }

    public int getFieldTwo() {
        return fieldTwo;
    }

    public void setFieldTwo(int fieldTwo) {
        this.fieldTwo = fieldTwo;
    }

    public String getFieldThree() {
        return fieldThree;
    }

    public void setFieldThree(String fieldThree) {
        this.fieldThree = fieldThree;
    }

    public String getFieldFour() {
        return fieldFour;
    }

    public void setFieldFour(String fieldFour) {
        this.fieldFour = fieldFour;
    }
}
