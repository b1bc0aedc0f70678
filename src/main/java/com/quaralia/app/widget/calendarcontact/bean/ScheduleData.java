/*
 * Holds a list of calendar events as plain string fields, set one by one through setters.
 */
package com.quaralia.app.widget.calendarcontact.bean;

import java.util.List;

/**
 * Calendar events as ScheduleAction reports them; every column is carried as a string.
 */
public class ScheduleData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Event fields have setters but no getters, so other code reads them back only through
     * reflection, as a field-based JSON serializer does. Renaming a field changes its key there.
     */
    public static class ListBean {
        private String id;
        private String title;
        private String description;
        private String dtstart;
        private String dtend;
        private String rrule;
        private String rdate;
        /**
         * allDay and the time fields stay strings, and nothing in this class converts them, so
         * their format is whatever the caller set.
         */
        private String allDay;
        private String location;
        private String duration;

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDtstart(String dtstart) {
            this.dtstart = dtstart;
        }

        public void setDtend(String dtend) {
            this.dtend = dtend;
        }

        public void setRrule(String rrule) {
            this.rrule = rrule;
        }

        public void setRdate(String rdate) {
            this.rdate = rdate;
        }

        public void setAllDay(String allDay) {
            this.allDay = allDay;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }
}
