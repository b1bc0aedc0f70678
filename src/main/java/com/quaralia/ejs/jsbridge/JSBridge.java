package com.quaralia.ejs.jsbridge;

import android.text.TextUtils;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ejs.view.webview.EJSWebView;

/**
 * Serves the page's calls to native code. A call is a prompt message
 * "&lt;scheme&gt;://&lt;class&gt;:&lt;port&gt;/&lt;method&gt;?&lt;JSON params&gt;": the public static
 * method of that IBridgeImpl class runs and answers the port through its Callback.
 */
public class JSBridge {
    private static final Pattern CALL = Pattern.compile("\\w+://([\\w.$]+):(\\w*)/(\\w+)\\??(.*)", Pattern.DOTALL);

    /**
     * @return what the page's prompt returns: always "", answers go through the port
     */
    public String callJava(EJSPageView view, String message) {
        Matcher call = CALL.matcher(message);
        if (!call.matches()) {
            return "";
        }
        String className = call.group(1);
        String methodName = call.group(3);
        EJSWebView webView = view.getEjsWebView();
        Callback callback = new Callback(call.group(2), webView);
        Method method = findMethod(className, methodName);
        if (method == null) {
            callback.applyNativeError(webView.getUrl(), className + "." + methodName + " is not registered");
            return "";
        }
        try {
            String params = call.group(4);
            // Bridges may take the X5 view or the Android web view inside it.
            Object webArg = method.getParameterTypes()[1].isInstance(webView) ? webView : webView.getView();
            method.invoke(null, view, webArg, new JSONObject(TextUtils.isEmpty(params) ? "{}" : params), callback);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            callback.applyNativeError(webView.getUrl(), String.valueOf(cause));
        }
        return "";
    }

    private static Method findMethod(String className, String methodName) {
        try {
            Class<?> cls = Class.forName(className);
            if (IBridgeImpl.class.isAssignableFrom(cls)) {
                for (Method method : cls.getMethods()) {
                    if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                            && method.getParameterTypes().length == 4) {
                        return method;
                    }
                }
            }
        } catch (ClassNotFoundException ignored) {
        }
        return null;
    }
}
