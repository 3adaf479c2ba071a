/*
 * An EventBus message that carries one string, curPlaying, through a plain getter and setter.
 */
package com.tallerex.auglev.vdemo;

public class StopOtherVideosEvent {
    private String curPlaying;

    public String getCurPlaying() {
        return curPlaying;
    }

    public void setCurPlaying(String curPlaying) {
        this.curPlaying = curPlaying;
    }
}
