package com.alteto.reportsdk.http.responsebean;

public class HodoStatusLine {

    private final int statesCode;

    public HodoStatusLine(int statesCode) {
        this.statesCode = statesCode;
    }

    public int getStatesCode() {
        return statesCode;
    }
}
