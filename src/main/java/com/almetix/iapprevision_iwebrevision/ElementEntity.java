/*
 * Holds, as strings, the details read from one revision SVG through plain getters and setters; the
 * density, fill and font size setters ignore null so their defaults stay.
 */
package com.almetix.iapprevision_iwebrevision;

/** What a revision SVG says about itself: its kg mark's attributes and its first text's fill and size. */
public class ElementEntity {
    private String user;
    private String areaRect;
    private String platform;
    private String text;
    private String textUser;
    private String textTime;
    /**
     * Defaults that a null passed to their setters keeps: density "1", fill black "#000000", font
     * size "0". The other fields stay null until set.
     */
    private String density = "1";
    private String fill = "#000000";
    private String fontSize = "0";

    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getAreaRect() { return areaRect; }
    public void setAreaRect(String areaRect) { this.areaRect = areaRect; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getTextUser() { return textUser; }
    public void setTextUser(String textUser) { this.textUser = textUser; }
    public String getTextTime() { return textTime; }
    public void setTextTime(String textTime) { this.textTime = textTime; }
    public String getDensity() { return density; }
    /**
     * A null leaves the current value, so setDensity(null) after setDensity("2") still reads "2".
     */
    public void setDensity(String density) { if (density != null) this.density = density; }
    public String getFill() { return fill; }
    public void setFill(String fill) { if (fill != null) this.fill = fill; }
    public String getFontSize() { return fontSize; }
    public void setFontSize(String fontSize) { if (fontSize != null) this.fontSize = fontSize; }
}
