/*
 * Mutable year, month and day of a date, read and changed directly through its public fields.
 */
package com.caltemex.editutil;

/** A calendar day; month counts from 1. */
public class CustomDate {
    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }
}
