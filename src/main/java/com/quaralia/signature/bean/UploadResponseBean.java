package com.quaralia.signature.bean;

/**
 * The reply of uploadattach_v7: custom.attachguid is the guid of the stored attachment.
 */
public class UploadResponseBean {
    private Custom custom;

    public Custom getCustom() {
        return custom;
    }

    public static class Custom {
        private String attachguid;

        public String getAttachguid() {
            return attachguid;
        }
    }
}
