/*
 * Callbacks for the two capsule buttons of EPTH5NavRightView.
 */
package com.quaralia.ui.widget.epth5;

public interface NavRightListener {
    void onMoreClick();

    void onCloseClick();
}
