/*
 * Holds a list of contacts, each with string ids, a name, phone, email and letter, plus a picture
 * bitmap. It has only getters and setters and does no work of its own.
 */
package com.quaralia.app.widget.calendarcontact.bean;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Phone contacts as ContactAction reports them: one entry per contact, with its phone, email and
 * index letter.
 */
public class ContactData {

    /**
     * This is null until setList is called, and getList hands back the same list object that was
     * set.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Each contact's values are kept as strings, ids included, so no parsing happens here.
     */
    public static class ListBean {
        private String id;
        private String contact_id;
        private String display_name;
        private String phone;
        private String email;
        private String letter;
        /** Read from the contacts provider; not carried through JSON. */
        private transient Bitmap photo;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContact_id() {
            return contact_id;
        }

        public void setContact_id(String contact_id) {
            this.contact_id = contact_id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getLetter() {
            return letter;
        }

        public void setLetter(String letter) {
            this.letter = letter;
        }

        /**
         * This is null unless setPhoto was called on this instance. Because the field is
         * transient, a bean rebuilt by Java serialization also comes back without it.
         */
        public Bitmap getPhoto() {
            return photo;
        }

        public void setPhoto(Bitmap photo) {
            this.photo = photo;
        }
    }
}
