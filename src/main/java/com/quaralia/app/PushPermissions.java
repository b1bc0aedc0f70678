/*
 * Holds the custom permission names used by the push components as string constants in a nested
 * class, so code refers to them by field instead of repeating the literals.
 */
package com.quaralia.app;

/**
 * 推送模块使用的自定义权限名
 */
public final class PushPermissions {

    public static final class Permissions {

        public static final String mipushReceive = "com.quaralia.base.ncoa.permission.MIPUSH_RECEIVE";
        public static final String message = "com.quaralia.base.ncoa.permission.MESSAGE";
        public static final String c2dMessage = "com.quaralia.base.ncoa.permission.C2D_MESSAGE";
        public static final String processPushMsg = "com.quaralia.base.ncoa.permission.PROCESS_PUSH_MSG";
        public static final String pushProvider = "com.quaralia.base.ncoa.permission.PUSH_PROVIDER";
        public static final String pushWriteProvider = "com.quaralia.base.ncoa.permission.PUSH_WRITE_PROVIDER";
    }
}
