package com.drabefen.manager.share;

import com.drabefen.nativeapi.adaptor.RoomWndState;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's shared items in the order they were opened; at most one of them is shown.
 */
public class ShareBeanManager {

    private static final List<BaseShareBean> beans = new ArrayList<>();

    private ShareBeanManager() {
    }

    public static synchronized boolean isEmpty() {
        return beans.isEmpty();
    }

    public static synchronized void clear() {
        beans.clear();
    }

    static synchronized void add(BaseShareBean bean) {
        beans.add(bean);
    }

    static synchronized BaseShareBean getById(long id) {
        for (BaseShareBean bean : beans) {
            if (bean.id == id) {
                return bean;
            }
        }
        return null;
    }

    /** The index of the shown item, 0 when none is shown. */
    public static synchronized int getActiveIndex() {
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).show) {
                return i;
            }
        }
        return 0;
    }

    public static synchronized RoomWndState.DataType getActiveType() {
        for (BaseShareBean bean : beans) {
            if (bean.show) {
                return bean.type;
            }
        }
        return RoomWndState.DataType.DATA_TYPE_NONE;
    }

    public static synchronized List<BaseShareBean> getByType(RoomWndState.DataType type) {
        List<BaseShareBean> found = new ArrayList<>();
        for (BaseShareBean bean : beans) {
            if (bean.type == type) {
                found.add(bean);
            }
        }
        return found;
    }

    /** One data block a shared item, positioned as listed. */
    public static synchronized RoomWndState.DataBlock[] getDataBlock() {
        RoomWndState.DataBlock[] blocks = new RoomWndState.DataBlock[beans.size()];
        for (int i = 0; i < blocks.length; i++) {
            RoomWndState.DataBlock block = new RoomWndState.DataBlock();
            block.dataType = beans.get(i).type.getValue();
            block.dataID = beans.get(i).id;
            block.pos = (byte) i;
            blocks[i] = block;
        }
        return blocks;
    }

    /** Shows the item with this id and hides the others; an unknown id changes nothing. */
    public static synchronized void setShowById(long id) {
        if (getById(id) == null) {
            return;
        }
        for (BaseShareBean bean : beans) {
            bean.show = bean.id == id;
        }
    }
}
