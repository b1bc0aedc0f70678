// Stand-in for the vendor speech SDK (recognition and synthesis): one recognition result, in the
// SDK's JSON form {"sn":…,"ls":…,"ws":[{"cw":[{"w":word}]}]}.
package com.iflytek.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    /**
     * The result for an utterance: one word entry per character run between spaces.
     */
    static RecognizerResult of(int sn, String text) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : text.split("(?<= )")) {
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word))));
            }
            return new RecognizerResult(new JSONObject().put("sn", sn).put("ls", true).put("ws", ws).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getResultString() {
        return json;
    }
}
