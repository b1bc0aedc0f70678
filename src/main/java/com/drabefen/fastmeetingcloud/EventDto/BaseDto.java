package com.drabefen.fastmeetingcloud.EventDto;

/**
 * An event of the meeting screens sent over EventBus; the code says what happened (217: a video
 * window was tapped, the toolbar is to show).
 */
public class BaseDto {

    private final int code;

    public BaseDto(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
