package com.quaralia.ejs.jsbridge;

/**
 * Marks a class whose public static methods pages may call through the JS bridge, by the class's
 * full name. Such a method takes (page view, web view, JSONObject params, Callback) and answers
 * through the Callback.
 */
public interface IBridgeImpl {
}
