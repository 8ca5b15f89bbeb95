package cn.zalterix.kachang.common.model;

/**
 * One tab of MainActivity's bottom bar: icon selector, label and label colour selector.
 */
public class ToolBarInfo {
    private int drawableId;
    private String text;
    private int textColorId;

    public ToolBarInfo(int drawableId, String text, int textColorId) {
        this.drawableId = drawableId;
        this.text = text;
        this.textColorId = textColorId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getText() {
        return text;
    }
}
