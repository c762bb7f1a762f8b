/*
 * Plain data holder for one list entry: a text label, an integer count and an integer id, each
 * read and written only through its own getter and setter.
 */
package com.ralrarel.doit;

public class ListItem {

    private String label;
    private int count, id;

    public String getLabel() {
        return label;
    }

    public void setCount(int count) { this.count = count; }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() { return count; }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
