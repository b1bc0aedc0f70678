package com.quaralia.core.rxjava.bean;

/**
 * The platform envelope {status:{code,text},custom} as Gson reads it. Status code 1 or 200 means
 * success.
 */
public class BaseData<T> {
    private Status status;
    private T custom;

    public Status getStatus() {
        return status;
    }

    public T getCustom() {
        return custom;
    }

    public static class Status {
        private int code;
        private String text;

        public int getCode() {
            return code;
        }

        public String getText() {
            return text;
        }
    }
}
