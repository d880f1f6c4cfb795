/*
 * Plain holder for one temperature reading: row id, owning user id, timestamp and integer value.
 * Every field starts at 0, and the table code treats a 0 as an unset field when it builds filters.
 */
package com.lorravan.smartthermometer.database;

import java.io.Serializable;

public class TemperatureRecord implements Serializable {
    public long timestamp;
    public int value;
    private long id;
    private long userId;

    public long getId() {
        return id;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getValue() {
        return value;
    }

}
