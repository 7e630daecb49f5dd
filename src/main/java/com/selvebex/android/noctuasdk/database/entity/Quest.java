/*
 * Room entity for one queued quest event; Room reads and writes each column through the getter and
 * setter pairs, since the fields are private.
 */
package com.selvebex.android.noctuasdk.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A quest event kept until the quest server has taken it.
 */
@Entity(tableName = "quest")
public class Quest {
    /**
     * Left at 0 on insert so that Room generates the id, which QuestDao.insert returns and
     * QuestDao.delete takes.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private int userId;
    private long timestamp;
    private String eventName;
    /**
     * Stored as one double, so an event carries a single numeric value.
     */
    private double eventValues;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public double getEventValues() {
        return eventValues;
    }

    public void setEventValues(double eventValues) {
        this.eventValues = eventValues;
    }
}
