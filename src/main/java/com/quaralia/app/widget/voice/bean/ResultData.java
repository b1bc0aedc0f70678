package com.quaralia.app.widget.voice.bean;

/**
 * The webhook's answer: its text, plain words or a ModuleData as JSON.
 */
public class ResultData {
    private String text;

    public String getText() {
        return text;
    }
}
