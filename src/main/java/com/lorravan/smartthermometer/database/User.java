/*
 * Holder for one user row: an id that is 0 until set, and a username that is null until set.
 */
package com.lorravan.smartthermometer.database;

import java.io.Serializable;

public class User implements Serializable {
    private long id;
    private String username;

    public long getId() {
        return id;
    }

    public void setUsername(String newUsername) {
        username = newUsername;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }
}
