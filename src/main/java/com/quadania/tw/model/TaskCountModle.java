/*
 * Holds eight task counters as plain ints behind getters and setters. No method derives one count
 * from another or checks that they add up, and each reads 0 until its setter runs.
 */
package com.quadania.tw.model;

public class TaskCountModle {

    private int alls;
    private int delay;
    private int done;
    private int notSpecified;
    private int proceeding;
    private int toDay;
    private int tomorrow;
    /**
     * notFinished is a separately stored value, not computed from alls and done. It changes only
     * through setNotFinished.
     */
    private int notFinished;

    public int getAlls() {
        return alls;
    }

    public void setAlls(int alls) {
        this.alls = alls;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getNotSpecified() {
        return notSpecified;
    }

    public void setNotSpecified(int notSpecified) {
        this.notSpecified = notSpecified;
    }

    public int getProceeding() {
        return proceeding;
    }

    public void setProceeding(int proceeding) {
        this.proceeding = proceeding;
    }

    public int getToDay() {
        return toDay;
    }

    public void setToDay(int toDay) {
        this.toDay = toDay;
    }

    public int getTomorrow() {
        return tomorrow;
    }

    public void setTomorrow(int tomorrow) {
        this.tomorrow = tomorrow;
    }

    public int getNotFinished() {
        return notFinished;
    }

    public void setNotFinished(int notFinished) {
        this.notFinished = notFinished;
    }
}
