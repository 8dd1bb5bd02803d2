/*
 * Holds the state of one scheduled callback: whether intervals count frames or milliseconds, the
 * interval, how many calls have run, and the time and frames passed so far. controlObject reads
 * and updates these fields.
 */
package com.example.eating;

import java.util.ArrayList;

class baseControlObject {
    public boolean isFrame = false;
    public boolean isOnce = false;
    public Object caller = null;
    public Action callback = null;

    public ArrayList args = null;
    public long time = 0;
    protected boolean __canrun = true;
    protected long looptime = 0;
    public double pasttime = 0;
    public double pastframe = 0;
    public long errorCheck = -1;

    protected boolean isStop = false;

    protected baseControlObject() {

    }

    /**
     * Resets everything except time and errorCheck, so a pooled or finished object keeps its last
     * interval.
     */
    protected void init() {
        this.isFrame = false;
        this.isOnce = false;
        this.caller = null;
        this.callback = null;
        this.args =null;
        this.__canrun = true;
        this.looptime = 0;
        this.pasttime = 0;
        this.pastframe = 0;
        this.isStop = false;
    }


    void suspend() {
        isStop = true;
    }

    void continues() {
        isStop = false;
    }
}
