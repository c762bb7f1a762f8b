/*
 * Holds one task as a plain serializable value: its id, a checked flag kept as an int, its name,
 * its date both as text and as a long, and two time strings. The setters and getters only store
 * and return fields and check no values.
 */
package com.ralrarel.doit;

import java.io.Serializable;

public class Task implements Serializable {

    private int id;
    private int checked;
    private String name;
    private String taskDate;

    /**
     * Both time texts start as "Time is not set", so a task that was never given a time still has
     * text to show.
     */
    private String startTime = "Time is not set",
            displayTime = "Time is not set";
    private long date;

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public void setTaskDate(String taskDate) {
        this.taskDate = taskDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getChecked() {
        return checked;
    }

    public long getDate() {
        return date;
    }
}
