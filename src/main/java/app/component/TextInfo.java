/*
 * A mutable holder for one text layer. The no-argument constructor leaves numbers at 0 and Strings
 * at null, and each field has a matching getter and setter that pass the value through untouched.
 * Position and rotation are floats while size, colours and alphas are ints, so a caller converting
 * to or from view properties must cast at that point. Nothing here validates or combines fields;
 * how colour, alpha, shadow and background values are applied is left to the code that reads them.
 */
package app.component;

/** One row of the TEXT_INFO table (a text layer of a template). */
public class TextInfo {

    /**
     * textId names this layer and templateId its template; the class checks neither that the
     * template exists nor that the pair is unique.
     */
    private int textId;
    private int templateId;
    private String text;
    private String fontName;
    /**
     * Colour and alpha are stored apart: setting textAlpha does not change the alpha bits held in
     * textColor, and the same holds for bgColor and bgAlpha.
     */
    private int textColor;
    private int textAlpha;
    private int shadowColor;
    private int shadowProg;
    private String bgDrawable;
    private int bgColor;
    private int bgAlpha;
    /**
     * posX and posY are floats, kept as given with no clamping to any canvas bounds.
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    /**
     * Rotation is stored as set; values past 360 or below 0 are not normalised.
     */
    private float rotation;
    private String type;
    /**
     * order is a plain int with no check for gaps or duplicates among the layers of a template.
     */
    private int order;
    /**
     * Kept as an int rather than a boolean; the setter accepts any value.
     */
    private int isUnlocked;
    private int internalMargin;
    /**
     * editable and gravity are Strings; this class does not parse them into flags or gravity
     * constants.
     */
    private String editable;
    private String gravity;
    private int fieldOne;
    private int fieldTwo;
    private String fieldThree;
    private String fieldFour;

    public TextInfo() {
    }

    public int getTextId() {
        return textId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIsUnlocked() {
        return isUnlocked;
    }

    public void setIsUnlocked(int isUnlocked) {
        this.isUnlocked = isUnlocked;
    }

    public int getInternalMargin() {
        return internalMargin;
    }

    public void setInternalMargin(int internalMargin) {
        this.internalMargin = internalMargin;
    }

    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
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
