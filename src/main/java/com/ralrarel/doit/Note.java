/*
 * A serializable holder for one note row, filled by DatabaseHelper's loadNotes and
 * loadUnfinishedNotes. displayTime holds the formatted clock text or the not-set label, startTime
 * holds the raw stored text, and date holds the epoch-millisecond value that alarms use.
 */
package com.ralrarel.doit;

import java.io.Serializable;

public class Note implements Serializable {

    private int id;
    private int checked;
    private String title;
    private String inside;
    private String noteDate;

    /**
     * Both start with placeholder text and keep it until their setters run, so a Note built
     * without loading shows that text.
     */
    private String startTime = "Time is not set",
            displayTime = "Time is not set";
    /**
     * Epoch milliseconds; stays 0 until setDate is called.
     */
    private long date;

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getInside() {
        return inside;
    }

    public void setInside(String inside) {
        this.inside = inside;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(String noteDate) {
        this.noteDate = noteDate;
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
