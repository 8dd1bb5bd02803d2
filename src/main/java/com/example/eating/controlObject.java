/*
 * Runs a callback at a fixed interval and recycles these objects through a static pool; run is
 * given the elapsed seconds on each call.
 */
package com.example.eating;

import java.util.ArrayList;

class controlObject extends baseControlObject {
    /**
     * Objects are taken from the front and returned to the end, and both paths reset them with
     * init.
     */
    protected static ArrayList<controlObject> controlObjPool = new ArrayList<controlObject>();

    public static controlObject getFromPool() {
        controlObject obj;
        if (controlObjPool.size() > 0) {
            obj = controlObjPool.remove(0);
            obj.init();
            return obj;
        } else {
            obj = new controlObject();
            obj.init();
        }
        return obj;
    }

    public static void returnToPool(controlObject obj) {
        if (obj != null) {
            obj.init();
            controlObjPool.add(obj);
        }
    }

    public boolean run(double deltaTime) {

        int cyc = 0;
        boolean isEnd = false;
        // deltaTime is in seconds and is accumulated in milliseconds.
        this.pasttime += deltaTime * 1000;
        this.pastframe += 1;
        if (!this.__canrun) {
            isEnd = true;
            return isEnd;
        }
        // Without both a caller and a callback nothing runs, and false is returned.
        if (this.caller == null || this.callback == null) {

        } else {
            if (this.isOnce) {
                this.__canrun = false;
            }
            // cyc is the number of intervals due but not yet run: with time 100, looptime 2 and
            // pasttime 350, cyc is floor((350 - 200) / 100) = 1, so one call runs and looptime
            // becomes 3.
            if (this.isFrame) {
                cyc = (int) Math.floor((this.pastframe - this.time * this.looptime) / this.time);
            } else {
                cyc = (int) Math.floor((this.pasttime - this.time * this.looptime) / this.time);
            }
            if (this.isOnce && cyc > 0) {
                cyc = 1;
            }

            if (cyc > 0) {
                while ((cyc--) > 0) {
                    if (this.args == null) {
                        this.callback.run();
                    } else {
                        this.callback.run(this.args);

                    }
                    this.looptime++;
                }
            } else {
                // Nothing is due yet, so a one-shot object is allowed to run again and keeps
                // waiting.
                this.__canrun = true;
            }
            // A one-shot object that fired is reset and reports true; repeating ones return false.
            if (!this.__canrun) {
                this.init();
                isEnd = true;
            }
        }
        return isEnd;
    }
}
