package com.drabefen.manager.model;

/**
 * The room's state as MeetingModel's observers see it: product, layout, full screen, active data,
 * video split and the room's name, id and title.
 */
public class ModelState implements Cloneable {
    public MeetingModel.ProductType productType = MeetingModel.ProductType.PRODUCT_TYPE_NORMAL;
    public MeetingModel.LayoutType layoutType = MeetingModel.LayoutType.VIDEO_LAYOUT;
    public MeetingModel.FullType fullType = MeetingModel.FullType.NOT_FULL_SCREEN;
    public MeetingModel.DataActive dataActive = MeetingModel.DataActive.DATA_DEFAULT;
    public int splitStyle;
    public String roomName;
    public long roomId;
    public String roomTitle;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ModelState{productType=" + productType + ", layoutType=" + layoutType + ", fullType=" + fullType
                + ", dataActive=" + dataActive + ", splitStyle=" + splitStyle + ", roomName=" + roomName
                + ", roomId=" + roomId + ", roomTitle=" + roomTitle + '}';
    }
}
