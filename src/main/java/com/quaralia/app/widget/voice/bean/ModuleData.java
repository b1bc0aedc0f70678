package com.quaralia.app.widget.voice.bean;

/**
 * An answer that asks for an action ("open", "call") on a module, with the words to show and read.
 */
public class ModuleData {
    private String action;
    private Module module;

    public String getAction() {
        return action;
    }

    public Module getModule() {
        return module;
    }

    public static class Module {
        private String message;
        private String readmessage;

        public String getMessage() {
            return message;
        }

        public String getReadmessage() {
            return readmessage;
        }
    }
}
