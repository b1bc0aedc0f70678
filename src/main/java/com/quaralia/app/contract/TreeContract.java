/*
 * A tree view, presenter and model, with the tree stored as a list of lists of string maps. The
 * same nested type is returned by the model's getTreeData and accepted by the view's showTree and
 * the presenter's bindTree.
 */
package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * tree module contract - MVP pattern
 */
public interface TreeContract {

    interface TreeView extends PageControl {
        void showTree(List<List<Map<String, String>>> datasList);
    }

    interface TreePresenter extends BasePresenter {
        void loadTree();
        void onTreeNodeClick();
        /**
         * Receives the LinearLayout container directly along with the nodes.
         */
        void bindTree(LinearLayout container, List<List<Map<String, String>>> nodes);
        void release();
    }

    interface TreeModel {
        List<List<Map<String, String>>> getTreeData();
        String getTreeTitle();
    }
}
