/*
 * Pairs a contact value with the index letter it is grouped and sorted under.
 */
package com.quaralia.app.oa.weight.contact;

public class ContactItem {

    private String value;
    private String letter;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
