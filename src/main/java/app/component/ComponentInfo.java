/*
 * Holds one component's column values as plain mutable fields, with a getter and setter pair for
 * each and no checks or conversion, so a getter returns exactly what its setter received.
 */
package app.component;

/** One row of the COMPONENT_INFO table (a shape, sticker or photo of a template). */
public class ComponentInfo {

    /**
     * compId and templateId are stored side by side; nothing here checks that the template exists.
     */
    private int compId;
    private int templateId;
    /**
     * Position is float while width and height are int, so a fractional position survives a round
     * trip but the size stays whole.
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    /**
     * rotation and yRotation are independent floats; angles are neither normalised nor limited, so
     * values outside 0 to 360 come back as stored.
     */
    private float rotation;
    private float yRotation;
    /**
     * resId is a String, not an int id; a null here stays null.
     */
    private String resId;
    private String type;
    /**
     * order is a plain int; duplicates and gaps are not detected here.
     */
    private int order;
    private int stcColor;
    private int stcOpacity;
    /**
     * An int rather than a boolean, so any value passes through; callers decide what counts as
     * unlocked.
     */
    private int isUnlocked;
    private int leftMargin;
    private int topMargin;
    private String colorType;
    /**
     * The stcColor, stcOpacity and stcHue values are stored as given, with no range applied.
     */
    private int stcHue;
    private String editable;
    /**
     * A single float is stored and nothing here applies it.
     */
    private float scaleXY;
    /**
     * Two ints and two strings carried through unchanged.
     */
    private int fieldOne;
    private int fieldTwo;
    private String fieldThree;
    private String fieldFour;

    /**
     * Sets nothing, so numbers start at zero and strings at null until a caller fills each field
     * it needs.
     */
    public ComponentInfo() {
    }

    public int getCompId() {
        return compId;
    }

    public void setCompId(int compId) {
        this.compId = compId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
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

    public float getYRotation() {
        return yRotation;
    }

    public void setYRotation(float yRotation) {
        this.yRotation = yRotation;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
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

    public int getStcColor() {
        return stcColor;
    }

    public void setStcColor(int stcColor) {
        this.stcColor = stcColor;
    }

    public int getStcOpacity() {
        return stcOpacity;
    }

    public void setStcOpacity(int stcOpacity) {
        this.stcOpacity = stcOpacity;
    }

    public int getIsUnlocked() {
        return isUnlocked;
    }

    public void setIsUnlocked(int isUnlocked) {
        this.isUnlocked = isUnlocked;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public int getStcHue() {
        return stcHue;
    }

    public void setStcHue(int stcHue) {
        this.stcHue = stcHue;
    }

    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public float getScaleXY() {
        return scaleXY;
    }

    public void setScaleXY(float scaleXY) {
        this.scaleXY = scaleXY;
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
