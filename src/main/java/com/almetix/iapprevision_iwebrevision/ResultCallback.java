/*
 * Callback that receives a success flag and a separate completion notice.
 */
package com.almetix.iapprevision_iwebrevision;

public interface ResultCallback {
    void onResult(boolean success);

    void onDone();
}
