package com.ralrarel.doit;

public class ValueHolder {
    String label;
    int count;
    long time;

    public void setCount(int count) {
        this.count = count;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
