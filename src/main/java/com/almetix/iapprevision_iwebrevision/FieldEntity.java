/*
 * Holds one named field together with the bitmap that represents it. Each constructor fixes the
 * type. The text/items constructor gives EX, where getImage rebuilds the bitmap on every call from
 * the name and items through the shared RevisionImageBuilder. The two SVG constructors either keep
 * a given bitmap with its SVG data, or only record a ready flag and an index.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;

import com.almetix.iapprevision.FieldItem;

import java.util.List;
import java.util.Properties;

public class FieldEntity {
    private String name;
    private String text;
    private boolean visible = true;
    private List<FieldItem> items;
    private Properties properties;
    private Bitmap image;
    private boolean ready;
    private FieldType type;

    private String svgData;

    /**
     * Stays -1 unless the name/flag/index constructor or setIndex sets it.
     */
    private int index = -1;

    public FieldEntity(String name, Bitmap image, String svgData) {
        this.image = image;
        this.name = name;
        this.svgData = svgData;
        this.type = FieldType.SVG;
    }

    public FieldEntity(String name, String text, boolean visible, List<FieldItem> items, Properties properties) {
        this.name = name;
        this.text = text;
        this.visible = visible;
        this.properties = properties;
        this.items = items;
        this.type = FieldType.EX;

    }

    /**
     * The boolean parameter is stored as the ready flag. The image is left null.
     */
    public FieldEntity(String name, boolean svg, int index) {
        this.name = name;
        this.ready = svg;
        this.index = index;
        this.type = FieldType.SVG;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }

    public List<FieldItem> getItems() {
        return items;
    }

    public Properties getProperties() {
        return properties;
    }

    public Bitmap getImage() {
        if (type == FieldType.EX) {
            // For EX fields, the cached image is replaced on every call, so a bitmap given to
            // setImage is overwritten the next time getImage runs.
            image = RevisionImageBuilder.getInstance().buildRevisionBitmap(this.name, this.items);
        }
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * Checks only the stored field and does not rebuild. For an EX field whose getImage has not
     * run yet, it reports true.
     */
    public boolean isImageMissing() {
        return image == null;
    }

    public boolean isReady() {
        return ready;
    }

    enum FieldType {
        ORI,
        EX,
        SVG
    }

    public String getSvgData() {
        return svgData;
    }

    public void setSvgData(String svgData) {
        this.svgData = svgData;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
