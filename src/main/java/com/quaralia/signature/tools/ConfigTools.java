/*
 * Holds, in one lazily created instance, the state shared with the JavaScript bridge: the current
 * callback, a mutable data map and fixed key strings. getInstance is synchronized, so concurrent
 * first calls get the same instance.
 */
package com.quaralia.signature.tools;

import com.quaralia.core.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class ConfigTools {
    private static ConfigTools instance;

    public ResponseCallback currentCallBack;//js回调Callback

    public String TO_DO_DETAIL_BEAN = "todoDetailBean";

    //JSbride传递的数据集合
    public Map<String, Object> JS_BRIDE_DATA = new HashMap<>();
    public String waitFormUpload = "waitformupload";// 需要保存的待办的表单
    public String debug_h5_todohtml = "ejs_localhtmlpath";//调试模式下本地写单HTML地址

    public static synchronized ConfigTools getInstance() {
        if (instance == null) {
            instance = new ConfigTools();
        }
        return instance;
    }

}
