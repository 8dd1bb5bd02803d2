/*
 * Frame timer that schedules callbacks on one background thread. Main lazily creates the root
 * controller and starts a thread that calls update and then waits about 1000/frame ms, forever.
 * loop, frameLoop, delayFrame, delayTime and callLater fill a pooled controlObject and append it
 * to actionList. update runs every entry once per pass, drops the ones whose run reports true,
 * then updates bound children. remove and recover take entries out again, and every method that
 * adds to or removes from actionList is synchronized on the controller.
 */
package com.example.eating;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// 项目中的计时器
class BaseController {

    /**
     * Root controller shared by the whole process; it is assigned only in Main while still null,
     * and recover refuses to reset it.
     */
    private static BaseController mainController = null;
    /**
     * Thread driving the root's update; its monitor is also the object waited on between ticks.
     */
    private static Thread loopThread;
    public double getScale() {
        return scale;
    }
    public void setScale(double scale) {
        this.scale = scale;
    }
    /**
     * Passes per tick: update turns it into a whole number of passes and carries the remainder, so
     * 2 runs two passes each tick and 0.5 runs one pass every second tick.
     */
    private double scale = 1.0;//真实时长 = 刷新频率 / 系数

    /**
     * Creates the root and starts its loop thread only on the first call; later calls just return
     * the root.
     */
    public static BaseController Main() {
        if (mainController == null) {
            mainController = new BaseController();
            loopThread = new Thread(()->{
                    mainController.loopThreadStart();
            });
            loopThread.start();
        }
        return mainController;
    }
    /**
     * Ticks per second of the loop thread. The wait is 1000 / frame in integer ms, so 30 gives 33
     * ms, and frame must be nonzero.
     */
    private int frame = 60;
    public int getFrame() {
        return frame;
    }
    public void setFrame(int frame) {
        this.frame = frame;
    }

    /**
     * Loop thread body: one update(0) per tick, then a timed wait. It never returns, so the thread
     * lives until the process ends.
     */
    private void loopThreadStart() {
        while (true) {
            update(0);
            synchronized (loopThread) {
                try {
                    // wait requires the monitor to be held, hence the synchronized block on the
                    // same thread object.
                    loopThread.wait(1000 / frame);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parent this controller is bound to, set only by createNewController(true); recover uses it
     * to unregister.
     */
    private BaseController relyOn;
    private BaseController() {
        actionList = new ArrayList<controlObject>();
    }

    /**
     * 全局递增的控制器编号，保证每个控制器的id唯一
     */
    private static int controllerIndex = 0;
    /**
     * Bound children keyed by id; each is updated once per pass of this controller's update.
     */
    private HashMap<String, BaseController> childController = new HashMap<>();
    /**
     * The initializer runs per instance, so each controller gets the next counter value as text,
     * starting at "1".
     */
    private String _id = "" + getNewControllerId();
    public String id() {return _id;}

    /**
     * 生成新控制器
     * @param bindChild 绑定的父组件，如果为true，这个新组件将会受父组件更新事件的影响
     *                  如果为false，这个新组件将需要手动去更新
     * @return 新组件
     */
    public BaseController createNewController(boolean bindChild) {
        BaseController ret = new BaseController();
        // With bindChild the new controller is registered and linked back to this one; without it,
        // whoever holds it must call update itself.
        if (bindChild) {
            String  retId = ret.id();
            childController.remove(retId);
            childController.put(retId, ret);
            ret.relyOn = this;
        }
        return ret;
    }

    /**
     * 还原组件，这将清空所有子组件以及依赖项
     */
    public synchronized void recover() {
        // The root is never reset, so its entries and children survive.
        if (this == mainController)
            return;

        actionList.clear();
        childController.clear();
        if (relyOn != null) {
            // Unregistering from the parent stops the parent's update from reaching this
            // controller; relyOn itself stays set.
            relyOn.childController.remove(id());
        }
    }

    /**
     * 移除回调对象
     * 一旦移除，那么在即将调用之前该回调将被取消
     * @param caler
     */
    public void remove(Object caler) {
        this.remove(caler,null);
    }
    /**
     * 移除回调对象
     * 一旦移除，那么在即将调用之前该回调将被取消
     * @param caler
     */
    public synchronized void remove(Object caler, Action call) {
        // Matches are collected and removed after the scan so indexes stay valid while walking,
        // and each match goes back to the pool before it leaves the list.
        ArrayList<controlObject> changeObjects = new ArrayList<>();
        for (int i = 0; i < actionList.size(); i++) {
            controlObject obj = actionList.get(i);
            // Identity comparison: caller must be the same object passed when scheduling, and a
            // null call matches every callback of that caller.
            if (obj.caller == caler) {
                if (call == obj.callback || call == null) {
                    controlObject.returnToPool(obj);
                    changeObjects.add(obj);
                }
            }
        }

        for (int i = 0; i < changeObjects.size(); i++) {
            controlObject obj = changeObjects.get(i);
            actionList.remove(obj);
        }
    }

    /**
     * 重复执行
     * @param time
     * @param caller
     * @param callback
     * @return
     */
    public synchronized baseControlObject loop(int time, Object caller, Action callback, ArrayList<Object> args) {
        // Non-positive time or a null caller or callback returns null and schedules nothing.
        if (time <= 0 || caller == null || callback == null) {
            return null;
        }

        // Repeating entry counted in time steps (isFrame false); args may be null.
        controlObject loop = controlObject.getFromPool();
        loop.isFrame = false;
        loop.caller = caller;
        loop.callback = callback;
        loop.args = args;
        loop.time = time;
        actionList.add(loop);
        return loop;
    }
    /**
     * 重复执行
     * @param time
     * @param caller
     * @param callback
     * @return
     */
    public baseControlObject frameLoop(int time, Object caller, Action callback) {
        return this.frameLoop(time, caller, callback, null);
    }
    /**
     * 重复执行
     * @param time
     * @param caller
     * @param callback
     * @return
     */
    public synchronized baseControlObject frameLoop(int time, Object caller, Action callback, ArrayList<Object> args) {
        if (time <= 0 || caller == null || callback == null) {
            return null;
        }
        controlObject frameLoop = controlObject.getFromPool();
        // Same as loop but counted in frames (isFrame true).
        frameLoop.isFrame = true;
        frameLoop.caller = caller;
        frameLoop.callback = callback;
        frameLoop.args = args;
        frameLoop.time = time;
        actionList.add(frameLoop);
        return frameLoop;
    }

    /**
     * 延迟帧
     * @param time 经过多少帧之后执行callback
     * @param caller
     * @param callback
     * @return
     */
    public synchronized baseControlObject delayFrame(int time, Object caller, Action callback, ArrayList<Object> args) {
        controlObject obj = null;
        // Negative time or a null caller or callback leaves obj null and schedules nothing.
        if (time >= 0 && caller != null && callback != null) {
            // A delay of 0 runs the callback at once on the caller's thread, with args if given,
            // and returns null, so here null does not mean rejection.
            if (time == 0) {
                if (args != null)
                    callback.run(args);
                else
                    callback.run();
                return null;
            }
            obj = controlObject.getFromPool();
            obj.isFrame = true;
            obj.time = Math.max(time, 0);
            obj.caller = caller;
            obj.callback = callback;
            obj.args = args;
            obj.isOnce = true;
            actionList.add(obj);
        }
        return obj;
    }

    /**
     * 延迟时间
     * @param time 经过多少时间步长之后执行callback
     * @param caller
     * @param callback
     * @return
     */
    public synchronized baseControlObject delayTime(int time, Object caller, Action callback, ArrayList<Object> args) {
        controlObject obj = null;
        if (time >= 0 && caller != null && callback != null) {
            // Same as delayFrame but counted in time steps; 0 again runs immediately and returns
            // null.
            if (time == 0) {
                if (args != null)
                    callback.run(args);
                else
                    callback.run();
                return null;
            }
            obj = controlObject.getFromPool();
            obj.isFrame = false;
            obj.time = Math.max(time, 0);
            obj.caller = caller;
            obj.callback = callback;
            obj.args = args;
            obj.isOnce = true;
            actionList.add(obj);
        }
        return obj;
    }

    /**
     * 在下一帧执行
     * @param caller
     * @param callback
     * @return 要在下一帧执行一次的Action
     */
    public baseControlObject callLater(Object caller, Action callback) {
        return this.callLater(caller, callback, null);
    }
    /**
     * 在下一帧执行
     * @param caller
     * @param callback
     * @return 要在下一帧执行一次的Action
     */
    public synchronized baseControlObject callLater(Object caller, Action callback, ArrayList<Object> args) {
        if (caller == null || callback == null) {
            return null;
        }
        controlObject obj = controlObject.getFromPool();
        obj.isFrame = true;
        obj.time = 1;
        obj.caller = caller;
        obj.callback = callback;
        obj.args = args;
        obj.isOnce = true;
        actionList.add(obj);
        return obj;
    }
    private ArrayList<controlObject> actionList ;

    /**
     * Fractional pass count carried between ticks.
     */
    private double accumulatedFrame = 0;
    /**
     * 执行更新
     */
    synchronized void update(double updateTime) {
        // Scale is read once so a concurrent setScale cannot change this tick midway.
        double sp = scale;
        accumulatedFrame++;
        // At scale 0.5 the first tick gives acc 1 and floor(0.5) = 0 passes; the second gives acc
        // 2, floor(1.0) = 1 pass, and acc drops back to 0. At scale 3 one tick gives 3 passes and
        // acc returns to 0.
        int nextFrame = (int) Math.floor(sp * accumulatedFrame);
        accumulatedFrame -= nextFrame / sp;
        while (nextFrame > 0) {
            nextFrame--;

            // Null slots are skipped, and entries whose run returns true are removed only after
            // the scan.
            ArrayList<controlObject> changeObjects = new ArrayList<>();
            for (int i = 0; i < actionList.size(); i++) {
                controlObject obj = actionList.get(i);
                if (obj == null)
                    continue;

                if (obj.run(updateTime))
                    changeObjects.add(obj);
            }
            for (int i = 0; i < changeObjects.size(); i++) {
                controlObject obj = changeObjects.get(i);
                actionList.remove(obj);
            }

            // Children are updated once per pass, each applying its own scale and carry, while
            // this controller's lock is held.
            for (Map.Entry<String, BaseController> baseController : childController.entrySet()) {
                if (baseController.getValue() != null) {
                    baseController.getValue().update(updateTime);
                }
            }
        }
    }
    /**
     * Static counter shared by all controllers; pre-increment makes ids start at 1.
     */
    private int getNewControllerId() {
        return ++controllerIndex;
    }
}
