/*
 * Immutable pair of an attendance code and the day it belongs to; both are set once in the
 * constructor and are only read back afterwards.
 */
package com.zalriza.customclasses;

import java.util.Date;

/**
 * One day's attendance code ("P", "H", "WO", "L", "LWP", "HD", ...) on the month calendar.
 */
public class EventObjects {
    private final String message;
    private final Date date;

    public EventObjects(String message, Date date) {
        this.message = message;
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }
}
