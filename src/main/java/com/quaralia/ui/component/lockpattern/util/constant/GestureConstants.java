package com.quaralia.ui.component.lockpattern.util.constant;

/**
 * 手势密码界面的请求码。
 */
public class GestureConstants {
    // 作为进入应用的解锁界面打开
    public static final int DEFAULT_REQUEST_CODE = 1000;
    // 校验手势
    public static final int REQUEST_CODE_VERIFY_GESTURE = 1001;
    // 校验后重新设置手势
    public static final int REQUEST_CODE_RESET_GESTURE = 1002;
    // 校验后关闭手势
    public static final int GESTURE_CLOSE = 1003;
}
