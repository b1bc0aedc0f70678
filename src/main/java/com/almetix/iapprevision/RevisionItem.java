package com.almetix.iapprevision;

import android.graphics.RectF;

/**
 * One saved revision of a field: the SVG (zipped, Base64) as its value, the rendered image
 * (Base64 PNG), typed text, the stamp codes and where it lies. It is what the server saves.
 */
public class RevisionItem {
    private final String fieldName;
    private final String fieldValue;
    private final String imagePath;
    private final String image;
    private final String text;
    private final String codeX;
    private final String codeY;
    private final RectF bounds;
    private String signerName = "";
    private boolean saveSuccess;

    public RevisionItem(String fieldName, String fieldValue, String imagePath, String image, String text, String codeX, String codeY, RectF bounds) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        this.imagePath = imagePath;
        this.image = image;
        this.text = text;
        this.codeX = codeX;
        this.codeY = codeY;
        this.bounds = bounds;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    /** The view knows no page; the host's document places the field. */
    public String getPageNo() {
        return "";
    }

    /** left,top,right,bottom; empty when the revision has no place. */
    public String getBounds() {
        return bounds == null ? "" : bounds.left + "," + bounds.top + "," + bounds.right + "," + bounds.bottom;
    }

    public String getRemark() {
        return text;
    }

    /** The stamp codes, "x,y". */
    public String getExtraData() {
        return codeX + "," + codeY;
    }

    public boolean isSaveSuccess() {
        return saveSuccess;
    }

    public void setSaveSuccess(boolean saveSuccess) {
        this.saveSuccess = saveSuccess;
    }
}
