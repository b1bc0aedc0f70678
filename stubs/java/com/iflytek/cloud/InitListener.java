// Stand-in for the vendor speech SDK (recognition and synthesis): the callback of an engine's start.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
