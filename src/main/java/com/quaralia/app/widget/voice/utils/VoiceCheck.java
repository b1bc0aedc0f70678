/*
 * Sends recognized speech text to the voice webhook, shows both sides of the exchange through a
 * MessageListener, speaks the reply and, for some replies, opens a module page. One shared
 * instance is used: init must be called with a page control and listener before getAiResult, and a
 * later init replaces them. The reply's text field is parsed as ModuleData. For an open action
 * whose module message matches a known key, the module is looked up in the local database and its
 * H5 entry opened; a parse failure falls back to speaking the raw text.
 */
package com.quaralia.app.widget.voice.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.app.db.DatabaseHelper;
import com.quaralia.app.util.PageOpener;
import com.quaralia.app.widget.voice.bean.ModuleData;
import com.quaralia.app.widget.voice.bean.ResultData;
import com.quaralia.app.widget.voice.kdxf.bridge.SpeechUtil;
import com.quaralia.app.widget.voice.restapi.WebHookCall;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.Gson;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoiceCheck {
    private static final String TAG = "VoiceCheck";

    public static final String KEY_H5_ENTER = "h5-enter";
    public static final String KEY_ANDROID_ENTER = "android-enter";
    private static final String SPEAK_RESULT = "无法识别您的对话！";

    private Context context;
    /**
     * Used as parallel arrays with localModule: the reply message at index i selects the module
     * name at the same index, so both need the same length and order.
     */
    private String[] resultMessage = {
            "mail",
            "kaoqin"
    };

    private String[] localModule = {
            "公务邮件",
            "考勤签到"
    };

    private MessageListener messageListener;
    private ActivityControl pageControl;
    private SpeechUtil speechUtil;

    private static VoiceCheck instance;

    private ResultData resultData;
    private ModuleData moduleData;

    /**
     * Creates the shared instance lazily, checking again inside the class lock so that concurrent
     * first calls build only one object.
     */
    public static VoiceCheck getInstance() {
        if (instance == null) {
            synchronized (VoiceCheck.class) {
                if (instance == null) {
                    instance = new VoiceCheck();
                }
            }
        }
        return instance;
    }

    /**
     * Returns this so the caller can chain getAiResult after init.
     */
    public VoiceCheck init(ActivityControl pageControl, MessageListener messageListener) {
        this.context = pageControl.getContext();
        this.pageControl = pageControl;
        this.messageListener = messageListener;
        return this;
    }

    public void getAiResult(String text) {
        // Empty or null text shows a toast and sends no request.
        if (TextUtils.isEmpty(text)) {
            ToastUtils2.show(context, "没有指令");
            return;
        }
        Call<ResponseBody> data = WebHookCall.getVoiceRerult(text);
        // A null call means the webhook service could not be created; nothing is shown to the
        // user.
        if (data == null) {
            return;
        }
        if (speechUtil == null) {
            // The speech helper is created once, from the context of the first init that reaches
            // this point.
            speechUtil = new SpeechUtil(context);
        }
        // The user's own text is added on the left before the request; the reply is added on the
        // right later.
        messageListener.addReturnMessage(text, "left");
        final Gson gson = new Gson();
        data.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = "";
                try {
                    // A missing body or unparsable JSON goes to the catch, which clears resultData
                    // and shows a toast, so nothing is spoken.
                    resultData = gson.fromJson(response.body().string(), ResultData.class);
                    json = resultData.getText();
                } catch (Exception e) {
                    resultData = null;
                    ToastUtils2.show(context, "webhook接口没有正常返回");
                }
                if (resultData != null) {
                    try {
                        //json是否能解析成ModuleData实体
                        moduleData = gson.fromJson(json, ModuleData.class);
                        // If json does not parse, or its action or module is missing, the
                        // exception jumps to the fallback that speaks json as it is.
                        doActionWithResult();
                        // Prefers readmessage, then message, then the raw text: an empty
                        // readmessage with message "mail" speaks "mail".
                        String speakJson = TextUtils.isEmpty(moduleData.getModule().getReadmessage()) ? moduleData.getModule().getMessage() : moduleData.getModule().getReadmessage();
                        speakJson = TextUtils.isEmpty(speakJson) ? json : speakJson;
                        speechUtil.play(speakJson);
                        messageListener.addReturnMessage(speakJson, "right");
                    } catch (Exception e) {
                        speechUtil.play(json);
                        messageListener.addReturnMessage(json, "right");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils2.show(context, "webhook接口没有正常返回");
            }
        });
    }

    private void doActionWithResult() {
        // Only "open" has an effect here; a null action throws, and the caller's catch handles it.
        switch (moduleData.getAction()) {
            case "open":
                //                开启应用相关
                openAction();
                break;
            case "call":
//                有特殊动作相关--待实现
                break;
        }
    }

    private void openAction() {
        // Each key that matches looks up the module by the name at the same index; the keys are
        // different, so at most one matches.
        for (int i = 0; i < resultMessage.length; i++) {
            if (resultMessage[i].equals(moduleData.getModule().getMessage())) {
                Map<String, String> map = getModuleByName(localModule[i]);
                if (map != null) {
                    // An H5 entry value is opened as a page through PageOpener with the page
                    // control from init.
                    if (!TextUtils.isEmpty(map.get(KEY_H5_ENTER))) {
                        //                        H5相关
                        new PageOpener(pageControl).openPage(map.get(KEY_H5_ENTER), false);
                    }
                    if (!TextUtils.isEmpty(map.get(KEY_ANDROID_ENTER))) {
                        //                        info相关
                    }
                }
            }
        }
    }

    private void callAction() {
    }

    /**
     * Reads the parameters of the module with this name whose key is one of the two entry keys.
     * The map is empty, not null, when nothing matches, and holds at most one value per key, with
     * later rows overwriting earlier ones.
     */
    private Map<String, String> getModuleByName(String name) {
        SQLiteDatabase data = DatabaseHelper.getInstance().getWritableDatabase();
        String key = KEY_H5_ENTER;
        String key2 = KEY_ANDROID_ENTER;
        String sql = "select key,value from frame_moduleparam where moduleid = (select moduleid from frame_module where name = ?) " +
                "and (key = '" + key + "' or key = '" + key2 + "')";
        Log.e(TAG, "getModuleByName: " + sql);
        // The module name is bound as a selection argument.
        Cursor cursor = data.rawQuery(sql, new String[]{name});
        Map<String, String> result = new HashMap<>(2);
        while (cursor.moveToNext()) {
            result.put(cursor.getString(0), cursor.getString(1));
        }
        // The cursor is closed before the map is returned.
        cursor.close();
        return result;
    }


    /**
     * Receives each message to display, with "left" for the user's text and "right" for the reply.
     */
    public interface MessageListener {
        void addReturnMessage(String message, String position);
    }
}
