/*
 * Carries one text line's layout metrics and style from BitmapHelper.buildStampLine, which fills
 * it in, to SvgBuilder.createText, which writes it out as an SVG text element. Values are set one
 * by one, and nothing checks them.
 */
package com.almetix.iapprevision;

/** One laid-out line of stamp or typed text and the style it is drawn with. */
public class StampLine {
    /**
     * Row number. createText uses it only when baseline is not positive, placing the line at
     * height times (index + 1).
     */
    private int index;
    private String text;
    private float width;
    private float height;
    /**
     * Distance from the top of the layout to the first line's baseline; createText uses it
     * whenever it is above zero.
     */
    private int baseline;
    /**
     * The text as given, before each \r was turned into a space in text.
     */
    private String sourceText;
    private int maxWidth;
    private int layoutHeight;
    private int textColor;
    private float textSize;
    private String fontName;
    /**
     * Positive distance from the baseline to the top of the font.
     */
    private float ascent;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
    public int getBaseline() { return baseline; }
    public void setBaseline(int baseline) { this.baseline = baseline; }
    public String getSourceText() { return sourceText; }
    public void setSourceText(String sourceText) { this.sourceText = sourceText; }
    public int getMaxWidth() { return maxWidth; }
    public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; }
    public int getLayoutHeight() { return layoutHeight; }
    public void setLayoutHeight(int layoutHeight) { this.layoutHeight = layoutHeight; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public String getFontName() { return fontName; }
    public void setFontName(String fontName) { this.fontName = fontName; }
    public float getAscent() { return ascent; }
    public void setAscent(float ascent) { this.ascent = ascent; }
}
