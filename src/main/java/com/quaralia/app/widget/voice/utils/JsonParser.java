/*
 * Joins the recognizer's words: for each entry of "ws" it appends the "w" text of the first
 * candidate in "cw". On any parse error it prints the stack trace and returns the text gathered so
 * far, possibly empty.
 */
package com.quaralia.app.widget.voice.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the speech recognizer's result JSON.
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject result = new JSONObject(tokener);

            JSONArray items = result.getJSONArray("ws");
            for (int i = 0; i < items.length(); i++) {
                JSONArray words = items.getJSONObject(i).getJSONArray("cw");
                // Other candidates after index 0 are ignored.
                sb.append(words.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
