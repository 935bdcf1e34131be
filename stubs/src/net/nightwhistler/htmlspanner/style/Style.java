// Stand-in for the htmlspanner library (not served by any registry): the text style of one
// element (alignment, weight, slant, display, size, colour). Setters change this object and
// return it, so calls can be chained.
package net.nightwhistler.htmlspanner.style;

public class Style {

    public enum TextAlignment { LEFT, CENTER, RIGHT, JUSTIFY }

    public enum FontWeight { NORMAL, BOLD }

    public enum FontStyle { NORMAL, ITALIC }

    public enum DisplayStyle { BLOCK }

    private TextAlignment textAlignment;
    private FontWeight fontWeight;
    private FontStyle fontStyle;
    private DisplayStyle displayStyle;
    private StyleValue fontSize;
    private Integer color;

    public Style() {
    }

    public Style(Style other) {
        if (other != null) {
            textAlignment = other.textAlignment;
            fontWeight = other.fontWeight;
            fontStyle = other.fontStyle;
            displayStyle = other.displayStyle;
            fontSize = other.fontSize;
            color = other.color;
        }
    }

    public Style setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
        return this;
    }

    public Style setFontWeight(FontWeight fontWeight) {
        this.fontWeight = fontWeight;
        return this;
    }

    public Style setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
        return this;
    }

    public Style setDisplayStyle(DisplayStyle displayStyle) {
        this.displayStyle = displayStyle;
        return this;
    }

    public Style setFontSize(StyleValue fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /** An RGB value without alpha (0xRRGGBB) is taken as opaque. */
    public Style setColor(int color) {
        this.color = color;
        return this;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public FontWeight getFontWeight() {
        return fontWeight;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public DisplayStyle getDisplayStyle() {
        return displayStyle;
    }

    public StyleValue getFontSize() {
        return fontSize;
    }

    public Integer getColor() {
        return color;
    }
}
