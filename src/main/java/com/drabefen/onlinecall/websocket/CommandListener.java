package com.drabefen.onlinecall.websocket;

import android.support.annotation.Nullable;

public interface CommandListener {

    /**
     * 接收到webSocket中发送过来的事件，并添加相对于的处理代码
     * @param cmdId 事件id
     * @param errorCode 返回的错误码
     * @param o 事件结果
     */
    void onCommand(int cmdId, int errorCode, @Nullable Object o);
}
