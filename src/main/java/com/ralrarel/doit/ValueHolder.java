/*
 * Mutable holder for a name, an int id and a long time, set through setters; the fields have
 * package access and no getters.
 */
package com.ralrarel.doit;

public class ValueHolder {
    String name;
    int id;
    long time;

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }
}
