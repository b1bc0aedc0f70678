package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's window state of a room: the layout mode (1 standard, 2 training,
 * 3 video), the full-screen area and block, the video split area (id 2) and the data tab area
 * (id 1), each a list of data blocks.
 */
public class RoomWndState implements Cloneable {

    /** The kinds of data a block shows; the value is the position in this list. */
    public enum DataType {
        DATA_TYPE_NONE, DATA_TYPE_WHITEBOARD, DATA_TYPE_APPSHARE, DATA_TYPE_BROWSE, DATA_TYPE_MEDIASHARE,
        DATA_TYPE_VOTE, DATA_TYPE_VIDEO;

        public int getValue() {
            return ordinal();
        }
    }

    public enum AreaLayoutStyle {
        AREA_LAYOUT_STYLE_TILED, AREA_LAYOUT_STYLE_SPLIT, AREA_LAYOUT_STYLE_TABLE;

        public int getValue() {
            return ordinal();
        }
    }

    /** How many video windows the split area shows; 3 is picture in picture. */
    public enum SplitStyle {
        SPLIT_STYLE_1(1), SPLIT_STYLE_2(2), SPLIT_STYLE_P_IN_P(3), SPLIT_STYLE_4(4);

        private final int value;

        SplitStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum LayoutMode {
        LAYOUT_MODE_NORMAL(1), LAYOUT_MODE_DATA(2), LAYOUT_MODE_VIDEO(3);

        private final int value;

        LayoutMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Which areas are full screen: 1 the data area, 2 the video area. */
    public static class FullArea implements Cloneable {
        public byte[] idSet = new byte[0];
        public int style;
        public long userData;

        @Override
        public FullArea clone() {
            try {
                FullArea copy = (FullArea) super.clone();
                copy.idSet = idSet.clone();
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One window: a video (dataID the user, userData the media id) or a shared item; ordered by pos. */
    public static class DataBlock implements Cloneable, Comparable<DataBlock> {
        public int dataType;
        public long dataID;
        public long userData;
        public byte pos;

        @Override
        public int compareTo(DataBlock other) {
            return Byte.compare(pos, other.pos);
        }

        @Override
        public DataBlock clone() {
            try {
                return (DataBlock) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class AreaData implements Cloneable {
        public DataBlock[] dataBlockList = new DataBlock[0];
        public int id;
        public int style;
        public long userData;

        @Override
        public AreaData clone() {
            try {
                AreaData copy = (AreaData) super.clone();
                copy.dataBlockList = new DataBlock[dataBlockList.length];
                for (int i = 0; i < dataBlockList.length; i++) {
                    copy.dataBlockList[i] = dataBlockList[i] == null ? null : dataBlockList[i].clone();
                }
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public int screenID;
    public int layoutMode;
    public FullArea fullArea = new FullArea();
    public DataBlock fullDataBlock = new DataBlock();
    public AreaData splitArea = new AreaData();
    public AreaData tabArea = new AreaData();

    /** A copy that shares nothing with this state. */
    @Override
    public Object clone() {
        try {
            RoomWndState copy = (RoomWndState) super.clone();
            copy.fullArea = fullArea.clone();
            copy.fullDataBlock = fullDataBlock.clone();
            copy.splitArea = splitArea.clone();
            copy.tabArea = tabArea.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
