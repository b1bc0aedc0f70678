/*
 * Describes one page: its code, text lines, background, labels, images, icons, title and
 * thumbnail, plus its current and original bounds. Only the code is set at construction, and every
 * other field stays null until its setter is called. Setting the original bounds also resets the
 * current bounds to the same rectangle. The lists and drawables are stored as given and not
 * copied.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

public class PageInfo {

    private List<String> textLines;   //页面文字
    private Drawable background;  //页面背景
    private List<String> labels;  //页面关联
    private List<Drawable> images;    //页面图片
    private RectF bounds; //页面边界，设置原始边界时一并更新
    private RectF originalBounds; //这是原始大小。
    private List<Drawable> icons; //页面按钮
    private String code;  //页面代码
    private String title; //页面标题
    private Bitmap thumbnail;//页面缩略图

    /**
     * The code is the only value required up front. Getters for every other field return null
     * until set.
     */
    public PageInfo(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getTextLines() {
        return textLines;
    }
    public void setTextLines(List<String> textLines) {
        this.textLines = textLines;
    }
    public Drawable getBackground() {
        return background;
    }
    public void setBackground(Drawable background) {
        this.background = background;
    }
    public List<String> getLabels() {
        return labels;
    }
    public void setLabels(List<String> labels) {
        this.labels = labels;
    }
    public List<Drawable> getImages() {
        return images;
    }
    public void setImages(List<Drawable> images) {
        this.images = images;
    }
    public RectF getBounds() {
        return bounds;
    }
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }
    public RectF getOriginalBounds() {
        return originalBounds;
    }
    public void setOriginalBounds(RectF originalBounds) {
        this.originalBounds = originalBounds;
        // After this call both fields refer to the same RectF. Changing the object returned by
        // getBounds therefore also changes the original bounds, until setBounds assigns a
        // different object.
        this.bounds = originalBounds;
    }

    public List<Drawable> getIcons() {
        return icons;
    }
    public void setIcons(List<Drawable> icons) {
        this.icons = icons;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
