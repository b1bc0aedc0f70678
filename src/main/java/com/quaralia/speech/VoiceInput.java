/*
 * Shows the iFlytek speech recognizer dialog and turns its result fragments into one recognized
 * string for a single shared callback. start binds the process-wide instance to a context and
 * rebuilds the dialog when the context changes. It clears the stored fragments whenever a new
 * dialog session opens. Each fragment is parsed, stored under its sn value, and the whole text is
 * joined again in arrival order. Only the final fragment's joined text reaches the callback, under
 * the key voiceString. Init and recognition errors go to the same callback's onFailure.
 */
package com.quaralia.speech;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.google.gson.JsonObject;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceInput {

    private static VoiceInput instance;

    private RecognizerDialog dialog;
    private ResponseCallback<JsonObject> callback;
    private Context context;

    /**
     * LinkedHashMap keeps insertion order, so fragments join in the order they first arrived; a
     * repeated sn replaces its text in place instead of appending.
     */
    private HashMap<String, String> results = new LinkedHashMap<>();

    public static VoiceInput getInstance() {
        if (instance == null) {
            instance = new VoiceInput();
        }
        return instance;
    }

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                // Nulling the dialog after a failed init makes the next start build a fresh one
                // instead of reusing it.
                dialog = null;
                callback.onFailure(code, "语言初始化失败，错误码：" + code, null);
            }
        }
    };

    private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            JsonObject customObj = new JsonObject();
            customObj.addProperty("voiceString", accumulateResult(results).toString());
            // Every fragment is still accumulated into results; only the last one triggers
            // delivery, and it carries the full joined text.
            if (callback != null && isLast) {
                callback.onResponse(customObj);
            }
        }

        @Override
        public void onError(SpeechError error) {
            callback.onFailure(error.getErrorCode(), error.getErrorDescription(), null);
        }

    };

    public void start(Context context, ResponseCallback<JsonObject> callback) {
        // A different context means the old dialog belongs to another screen, so its listener is
        // cleared and it is dismissed and dropped; a new dialog is then created below for the new
        // context.
        if (context != this.context) {
            this.callback = null;
            if (dialog != null) {
                dialog.setListener(null);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            this.context = context;
        }
        this.callback = callback;

        if (dialog == null) {
            dialog = new RecognizerDialog(context, initListener);
            dialog.setParameter("asr_ptt", "0");
            dialog.setListener(dialogListener);
        }
        // If a session is already showing, this call only swaps the callback and keeps the
        // fragments gathered so far.
        if (!dialog.isShowing()) {
            results.clear();
            dialog.show();
        }
    }

    private StringBuilder accumulateResult(RecognizerResult recognizerResult) {
        String text = parseResultText(recognizerResult.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the JSON cannot be parsed, sn stays null, and LinkedHashMap accepts null as one
        // shared key.
        results.put(sn, text);
        StringBuilder resultBuffer = new StringBuilder();

        for (String key : results.keySet()) {
            resultBuffer.append(results.get(key));
        }
        return resultBuffer;
    }

    /**
     * Takes the first candidate word of each ws entry's cw array. For example, ws
     * [{cw:[{w:a},{w:b}]},{cw:[{w:c}]}] yields ac. A parse error keeps whatever was appended
     * before it.
     */
    private String parseResultText(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject result = new JSONObject(tokener);

            JSONArray items = result.getJSONArray("ws");
            for (int i = 0; i < items.length(); i++) {
                JSONArray words = items.getJSONObject(i).getJSONArray("cw");
                sb.append(words.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
